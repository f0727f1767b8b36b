/*
 * Listener adapter whose kind picks the target. Kind 0 posts a CustomMessageTask for a text view
 * on success. Kind 1 forwards everything to BaseMatchView.sendMessage, and any other kind forwards
 * to MatchFlipChatView.onAvatarLoaded. The three stored objects are cast differently in each
 * branch, so their order must match the kind.
 */
package app.common;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.gift.BaseMatchView;
import check.CustomMessageTask;
import app.model.Buddy;
import app.recycler.ui.UpdateListener;
import live.aha.chat.MatchFlipChatView;

import org.json.JSONObject;

public final class CallbackAdapter implements UpdateListener {
    public final int kind;
    public final Object first, second, third;

    @Override
    public void onUpdate(int i, Object obj) {
        switch (kind) {
            case 0:
                Activity activity = (Activity) this.first;
                String url = (String) this.second;
                TextView textView = (TextView) this.third;
                // Only a zero code posts the UI update; other codes are ignored.
                if (i == 0) {
                    activity.runOnUiThread(new CustomMessageTask(url, textView, 1));
                    return;
                }
                return;
            case 1:
                BaseMatchView.sendMessage((BaseMatchView) this.first, (String) this.second, (JSONObject) this.third, i, obj);
                return;
            // Reached for any kind other than 0 and 1, with the code and data passed through
            // unchanged.
            default:
                MatchFlipChatView.onAvatarLoaded((MatchFlipChatView) this.first, (Buddy) this.second, (ImageView) this.third, i, obj);
                return;
        }
    }

    public CallbackAdapter(Object a1, Object a2, Object a3, int k) {
        kind = k;
        first = a1;
        second = a2;
        third = a3;
    }
}
