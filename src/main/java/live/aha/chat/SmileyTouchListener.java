/*
 * Touch handler that starts a drag of its own row through the adapter's touch helper when pressed.
 * All other touch actions are left unhandled.
 */
package live.aha.chat;

import android.view.MotionEvent;
import android.view.View;

final class SmileyTouchListener implements View.OnTouchListener {
    final SmileySettingsActivity.SmileyAdapter adapter;
    final SmileySettingsActivity.SmileyViewHolder holder;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A press starts the touch helper on this row and consumes the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.adapter.touchHelper.startDrag(this.holder);
            return true;
        } else {
            // Returning false lets move, up and cancel events go to other handlers.
            return false;
        }
    }

    SmileyTouchListener(SmileySettingsActivity.SmileyAdapter adapter, SmileySettingsActivity.SmileyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
