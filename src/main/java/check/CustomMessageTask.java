package check;

import android.app.Activity;

import org.json.JSONObject;
import org.webrtc.SessionDescription;

import live.brainbattle.BattleCallView;
import live.brainbattle.BattleVideoChat;
import live.brainbattle.MatchFlipActivityApp;
import live.brainbattle.ProfileOthersNewActivity;
import quiz.AnswerRecord;
import quiz.BattleInfo;
import quiz.CallEventListener;

/**
 * Hands a result to the screen it belongs to, by kind; the target and payload must be of the
 * kind's types. The two-argument form shows a server's own message (code 118, its "d").
 */
public final class CustomMessageTask implements Runnable {
    private final Object target;
    private final Object payload;
    private final int kind;

    /**
     * Argument order is reversed from the three-argument form: the JSON comes first, the activity
     * second.
     */
    public CustomMessageTask(Object json, Activity activity) {
        // Kind -1 falls to the default branch, which shows the reply's "d" as a long toast.
        this(activity, json, -1);
    }

    public CustomMessageTask(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every cast is unchecked: a target or payload of the wrong type for its kind throws
        // ClassCastException on the thread running this task.
        switch (kind) {
            // Falls back to the unlocalized name; when the code is in neither map the view gets
            // null text, shown empty.
            case 1:
                // app.common.CallbackAdapter: the country name for the code, localized once loaded.
                final String country = app.common.CountryAdapter.localizedNames.get((String) target);
                ((android.widget.TextView) payload).setText(country != null ? country : app.common.CountryAdapter.countryNames.get((String) target));
                break;
            case 3:
                // app.chat.gift.BaseMatchView: a sent text is shown as the own message.
                ((app.chat.gift.BaseMatchView) target).addMessage(((app.chat.gift.BaseMatchView) target).buddy, (String) payload, true);
                break;
            case 4:
                live.aha.chat.VideoChatViewHelper.sendStartEvent((live.aha.chat.VideoChatViewHelper) target, (String) payload);
                break;
            case 5:
                // live.aha.chat.MatchFlipChatView: the peer's text message.
                ((app.chat.gift.BaseMatchView) target).addMessage(((app.chat.gift.BaseMatchView) target).buddy, (String) payload, false);
                break;
            case 6:
                live.alohanow.MatchFlipPanel.bindCurrentUser((live.alohanow.MatchFlipPanel) target, (app.buddy.Buddy) payload);
                break;
            case 7:
                MatchFlipActivityApp.handleStats((MatchFlipActivityApp) target, (AnswerRecord) payload);
                break;
            case 8:
                ProfileOthersNewActivity.onUserLoaded((ProfileOthersNewActivity) target, (CallEventListener) payload);
                break;
            case 9:
                BattleVideoChat.sendSdp((BattleVideoChat) target, (SessionDescription) payload);
                break;
            case 10:
                BattleCallView.populateBattleViews((BattleCallView) target, (BattleInfo) payload);
                break;
            default:
                // Kinds 0 and 2 and any unlisted kind land here as well, so they need an Activity
                // target and a JSONObject payload.
                app.filters.AppUtils.showLongToastSafe((Activity) target, ((JSONObject) payload).optString("d"));
                break;
        }
    }
}
