package live.aha.chat;

import android.view.MotionEvent;
import android.view.View;

final class SmileyTouchListener implements View.OnTouchListener {
    final SmileySettingsActivity.SmileyAdapter adapter;
    final SmileySettingsActivity.SmileyViewHolder holder;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 0 is a press; it starts the touch helper on this row and consumes the event.
        if (event.getAction() == 0) {
            this.adapter.touchHelper.startDrag(this.holder);
            return true;
        } else {
            return false;
        }
    }

    SmileyTouchListener(SmileySettingsActivity.SmileyAdapter adapter, SmileySettingsActivity.SmileyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
