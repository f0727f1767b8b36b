/*
 * Backs the send-gift grid. The constructor builds one GiftItem per entry of the gift_price array,
 * and binding shows each gift with its price. A tap closes the dialog, checks the balance and then
 * sends a points request to the target user. The request's result code chooses between three
 * outcomes: refreshing the points display and showing the gift, opening the buy-points screen, or
 * showing an error toast.
 */
package gift;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import app.buddy.GiftItem;
import app.common.AppUtils;
import app.common.RemoteConfig;
import app.recycler.ui.UpdateListener;
import app.request.PointsRequest;
import live.alohanow.MatchFlipActivity;

/**
 * The send-gift grid of the aloha call screen. Each cell is one gift ("g-st_N", N from 1 to the
 * size of the gift_price array) with its price. A tap spends the gift's points for the target
 * user (the points request, gt = gift name); on success the gift is shown and the points count
 * refreshed, with too few points the buy-points screen opens instead. The dialog is closed either
 * way.
 */
public final class GiftSendListener extends RecyclerView.Adapter<GiftSendListener.GiftHolder> implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialog dialog;
    private final String targetId;
    private final GiftItem[] gifts;

    public GiftSendListener(Activity activity, AlertDialog dialog, String targetId) {
        this.activity = activity;
        this.dialog = dialog;
        this.targetId = targetId;
        // The gift count is the length of the price array, so three prices give the gifts g-st_1,
        // g-st_2 and g-st_3.
        int count = activity.getResources().getIntArray(R.array.gift_price).length;
        gifts = new GiftItem[count];
        for (int i = 0; i < count; i++) {
            gifts[i] = new GiftItem(activity, "g-st_" + (i + 1));
        }
    }

    @Override
    public final int getItemCount() {
        return gifts.length;
    }

    @Override
    public final GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.sub_video_gift_item, parent, false);
        view.setOnClickListener(this);
        return new GiftHolder(view);
    }

    @Override
    public final void onBindViewHolder(GiftHolder holder, int position) {
        GiftItem gift = gifts[position];
        // The tag carries the gift to onClick, because this one listener serves every cell.
        holder.itemView.setTag(gift);
        // bindView reports back through this callback, which redraws the whole grid on the UI
        // thread.
        gift.bindView(activity, holder.container, new UpdateListener() {
            @Override
            public void onUpdate(int code, Object data) {
                activity.runOnUiThread(GiftSendListener.this::notifyDataSetChanged);
            }
        });
        holder.price.setText(String.valueOf(GiftItem.getGiftPrice(activity, gift.getPhotoName())));
    }

    @Override
    public final void onClick(View view) {
        final GiftItem gift = (GiftItem) view.getTag();
        dialog.dismiss();
        // The balance in RemoteConfig.savedVersion is checked before any request is made: with 50
        // points and a price of 80, the buy-points screen opens and nothing is sent.
        if (RemoteConfig.savedVersion < GiftItem.getGiftPrice(activity, gift.getPhotoName())) {
            AppUtils.openBuyPoints(activity);
            return;
        }
        PointsRequest.requestPoints(activity, targetId, gift.getPhotoName(), new UpdateListener() {
            @Override
            public void onUpdate(final int code, Object data) {
                // The result is handled on the UI thread, where toasts, broadcasts to screens and
                // view changes are made.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            // Code 0: the aha.ptschngd broadcast lets listening screens refresh
                            // their points count, and a MatchFlipActivity host also shows the
                            // gift.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("aha.ptschngd"));
                            if (activity instanceof MatchFlipActivity) {
                                ((MatchFlipActivity) activity).showGift(gift, false);
                            }
                        } else if (code == 120) {
                            // Code 120 sends the user to buy points, like the check before the
                            // request; any other code is shown as an error toast.
                            AppUtils.openBuyPoints(activity);
                        } else {
                            app.filters.AppUtils.showShortToastSafe(activity, "ERROR:" + code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the cell's gift container and price text once, so that binding does not look them up
     * again.
     */
    static final class GiftHolder extends RecyclerView.ViewHolder {
        final ViewGroup container;
        final android.widget.TextView price;

        GiftHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            price = itemView.findViewById(R.id.tv);
        }
    }
}
