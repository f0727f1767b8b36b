package accessibility;

import android.view.View;

import androidx.core.view.accessibility.g_2;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import app.recycler.ui.UpdateListener;

/**
 * One adapter serving two roles; each entry point casts the target to the type it needs, so a
 * wrong target fails at call time.
 */
public final class DragHandleAccessibility implements g_2, UpdateListener {
    public final Object target;

    public DragHandleAccessibility(Object target) {
        this.target = target;
    }

    @Override
    public final boolean a(View view, g_2.a_2 arguments) {
        // Accessibility action handler that forwards to the drag handle view and returns its
        // result.
        return BottomSheetDragHandleView.c((BottomSheetDragHandleView) this.target);
    }

    /**
     * The incoming payload is dropped, and only the code reaches the target with null.
     */
    @Override
    public final void onUpdate(int i, Object obj) {
        ((UpdateListener) this.target).onUpdate(i, (Object) null);
    }
}
