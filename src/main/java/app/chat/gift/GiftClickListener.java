/*
 * Forwards a click on a gift cell to GiftAdapter.onGiftClicked with the adapter and holder
 * captured at creation, so the position is read at click time.
 */
package app.chat.gift;

import android.view.View;

public final class GiftClickListener implements View.OnClickListener {
    public final BaseMatchView.GiftAdapter adapter;
    public final BaseMatchView.GiftViewHolder holder;

    public GiftClickListener(BaseMatchView.GiftAdapter a, BaseMatchView.GiftViewHolder h) {
        this.adapter = a;
        this.holder = h;
    }

    @Override
    public final void onClick(View unused) {
        BaseMatchView.GiftAdapter.onGiftClicked(adapter, holder);
    }
}
