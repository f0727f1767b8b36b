package accessibility;

import app.recycler.ui.UpdateListener;

/**
 * Forwards an update's code to the wrapped listener. (The accessibility half that R8 merged into
 * this class belongs to Material's BottomSheetDragHandleView, which this build does not have.)
 */
public final class DragHandleAccessibility implements UpdateListener {
    public final Object target;

    public DragHandleAccessibility(Object target) {
        this.target = target;
    }

    /**
     * The incoming payload is dropped, and only the code reaches the target with null.
     */
    @Override
    public final void onUpdate(int i, Object obj) {
        ((UpdateListener) this.target).onUpdate(i, null);
    }
}
