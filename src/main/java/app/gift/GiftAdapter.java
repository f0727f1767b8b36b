/*
 * The constructor builds one GiftImage per entry of the gift_price array. Each bind loads a gift's
 * image into the cell's container and shows its price from getGiftPrice. The adapter is the click
 * listener of every cell and finds the tapped gift through the tag set at bind. A tap requires the
 * activity to be a MatchFlipActivity whose controller holds a buddy. RemoteConfig.savedVersion
 * serves as the balance in the points check, and the reply to the request is handled on the UI
 * thread.
 */
package app.gift;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlevik.plugin.moxi.R;

import app.common.AppUtils;
import app.common.RemoteConfig;
import app.model.Buddy;
import app.model.GiftImage;
import app.recycler.ui.UpdateListener;
import app.request.PointsRequest;
import live.aha.chat.MatchFlipActivity;

/**
 * The send-gift list of the aha call screen: one cell per gift ("g-st_N", N from 1 to the size of
 * the gift_price array) with its price. A tap closes the dialog and spends the gift's points for
 * the matched peer; on success the gift is played and the points count refreshed, with too few
 * points the buy-points screen opens instead.
 */
public final class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftHolder> implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialog dialog;
    private final GiftImage[] gifts;

    public GiftAdapter(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        // Only the array's length is used here, since prices are looked up per gift by file name;
        // for example, three prices give g-st_1, g-st_2 and g-st_3.
        int count = activity.getResources().getIntArray(R.array.gift_price).length;
        gifts = new GiftImage[count];
        for (int i = 0; i < count; i++) {
            gifts[i] = new GiftImage(activity, "g-st_" + (i + 1));
        }
    }

    @Override
    public int getItemCount() {
        return gifts.length;
    }

    @Override
    public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.sub_video_gift_item, parent, false);
        // Set once per created view; which gift it acts on changes with each bind through the tag.
        view.setOnClickListener(this);
        return new GiftHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftHolder holder, int position) {
        GiftImage gift = gifts[position];
        // The tag links a recycled view to its current gift for onClick.
        holder.itemView.setTag(gift);
        gift.loadInto(activity, holder.container, new UpdateListener() {
            @Override
            public void onUpdate(int code, Object data) {
                // Any load result redraws the whole list on the UI thread.
                activity.runOnUiThread(GiftAdapter.this::notifyDataSetChanged);
            }
        });
        holder.price.setText(String.valueOf(GiftImage.getGiftPrice(activity, gift.getFileName())));
    }

    @Override
    public void onClick(View view) {
        final GiftImage gift = (GiftImage) view.getTag();
        // The dialog closes first, so it is gone even when no peer exists and nothing is sent.
        dialog.dismiss();
        final MatchFlipActivity match = (MatchFlipActivity) activity;
        // With no controller or no buddy there is no one to send to, and the tap ends without a
        // message.
        Buddy peer = match.controller == null ? null : match.controller.buddy;
        if (peer == null) {
            return;
        }
        // A local check comes before any request; for example, a savedVersion of 50 against a
        // price of 80 opens the buy-points screen without calling the server.
        if (RemoteConfig.savedVersion < GiftImage.getGiftPrice(activity, gift.getFileName())) {
            AppUtils.openBuyPoints(activity);
            return;
        }
        // The callback may arrive off the UI thread, so its handling is posted with runOnUiThread.
        PointsRequest.requestPoints(activity, peer.handle, gift.getFileName(), new UpdateListener() {
            @Override
            public void onUpdate(final int code, Object data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            // On code 0, the local broadcast lets listeners refresh the points
                            // count, and then the gift is shown.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("aha.ptschngd"));
                            match.showProfile(gift, true);
                        } else if (code == 120) {
                            AppUtils.openBuyPoints(activity);
                        } else {
                            app.filters.AppUtils.showShortToastSafe(activity, "ERROR:" + code);
                        }
                    }
                });
            }
        });
    }

    static final class GiftHolder extends RecyclerView.ViewHolder {
        final ViewGroup container;
        final TextView price;

        GiftHolder(View itemView) {
            super(itemView);
            // The item layout must contain views with the ids container and tv, and tv must be a
            // TextView.
            container = itemView.findViewById(R.id.container);
            price = itemView.findViewById(R.id.tv);
        }
    }
}
