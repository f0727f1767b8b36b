/*
 * Acts only while the activity's session id still equals the match id it was built with, so a task
 * queued for an earlier match does nothing. It then makes bt_zan visible. If translation is
 * enabled for the buddy's language and the hint preference allows it, it shows a hint popup by
 * bt_chat, keeps it in popupWindows, and removes it 8 seconds later.
 */
package live.alohanow;

import android.view.View;
import android.widget.PopupWindow;

import com.renlevik.plugin.moxi.R;

import app.buddy.Buddy;
import callback.MatchViewCallback;

final class TranslationHintRunnable implements Runnable {
    final String matchId;
    final Buddy buddy;
    final VideoChatViewHelper host;

    @Override
    public final void run() {
        String currentMatchId = ((MatchViewCallback) this.host.activity).getSessionId();
        // A null session id also skips everything.
        if (null != currentMatchId && currentMatchId.equals(this.matchId)) {
            try {
                View fab = this.host.activity.findViewById(R.id.bt_zan);
                if (fab != null) {
                    fab.setVisibility(View.VISIBLE);
                }

                // The || short-circuits, so the hint preference is not consulted when translation
                // is off for that language.
                if (!app.common.AppPreferences.isTlsEnabled(this.host.activity, this.buddy.getLanguage()) || !app.common.AppPreferences.consumeTranslationHint(this.host.activity)) {
                    return;
                }
                final PopupWindow popup = VideoChatViewHelper.showHintPopup(this.host.activity, this.host.activity.findViewById(R.id.bt_chat), this.host.activity.getString(R.string.translation_hint));
                this.host.popupWindows.add(popup);
                this.host.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            popup.dismiss();
                            TranslationHintRunnable.this.host.popupWindows.remove(popup);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 8000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    TranslationHintRunnable(VideoChatViewHelper host, String matchId, Buddy buddy) {
        this.host = host;
        this.matchId = matchId;
        this.buddy = buddy;
    }
}
