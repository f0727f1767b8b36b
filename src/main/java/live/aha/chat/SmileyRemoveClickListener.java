/*
 * Click handler that removes this holder's row from the adapter's items and notifies the adapter
 * of that single removal.
 */
package live.aha.chat;

import android.view.View;

final class SmileyRemoveClickListener implements View.OnClickListener {
    final SmileySettingsActivity.SmileyAdapter adapter;
    final SmileySettingsActivity.SmileyViewHolder holder;

    @Override
    public final void onClick(View view) {
        int position = this.holder.getAdapterPosition();
        // -1 is the value returned when the holder has no adapter position, such as while it is
        // being removed, so such a click is dropped.
        if (position != -1 && position >= 0) {
            this.adapter.items.remove(position);
            this.adapter.notifyItemRemoved(position);
        }

    }

    SmileyRemoveClickListener(SmileySettingsActivity.SmileyAdapter adapter, SmileySettingsActivity.SmileyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
