/*
 * Forwards a click on one gift item to MatchFlipPanel.GiftAdapter.onItemClicked, passing the
 * adapter and view holder it was created for. The clicked view itself is not used.
 */
package live.alohanow;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final MatchFlipPanel.GiftAdapter owner;
    public final MatchFlipPanel.GiftViewHolder item;

    public ItemClickListener(MatchFlipPanel.GiftAdapter adapter, MatchFlipPanel.GiftViewHolder holder) {
        owner = adapter;
        item = holder;
    }

    @Override
    public final void onClick(View view) {
        MatchFlipPanel.GiftAdapter.onItemClicked(owner, item);
    }
}
