/*
 * Packs one of several small jobs into a Runnable: two untyped payloads plus a type code that run
 * switches on to pick the job and cast the payloads. Codes 0 to 4 show a long toast, echo a chat
 * line, send a session description, do nothing, or run a day-point request; any other code runs a
 * recover request. Each case casts first and second to fixed types, so a wrong pairing fails with
 * a ClassCastException only when the task runs.
 */
package app.filters;

import android.app.Activity;
import android.content.Context;

import app.chat.gift.BaseMatchView;
import app.model.Buddy;
import app.recycler.ui.UpdateListener;
import api.DayPointRequest;
import api.RecoverRequest;
import live.alohanow.VideoChatViewHelper;

import org.webrtc.SessionDescription;

public final class DispatchTask implements Runnable {
    public final Object first;
    public final Object second;
    /**
     * Selects the case in run and so fixes which types first and second must hold.
     */
    public final int type;

    public DispatchTask(Object value, Object value2, int type) {
        this.type = type;
        this.first = value;
        this.second = value2;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // For code 0, first must be the Activity and second the text to show.
                AppUtils.showLongToastSafe((Activity) first, (String) second);
                return;
            // Echoes the sent line only while a buddy is set; errors are printed, not rethrown.
            case 1: {
                BaseMatchView matchView = (BaseMatchView) this.first;
                String value = (String) this.second;
                try {
                    Buddy buddy = matchView.buddy;
                    if (buddy != null) {
                        matchView.addMessage(buddy, value, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 2:
                VideoChatViewHelper.sendDescription((VideoChatViewHelper) this.first, (SessionDescription) this.second);
                return;
            // A peer's chat line on the battle screen, which shows no chat: nothing to do.
            case 3:
                return;
            case 4:
                DayPointRequest.execute((String) this.second, (UpdateListener) this.first);
                return;
            // Every code outside 0 to 4 lands here, with first as the Context and second as the
            // listener.
            default:
                RecoverRequest.execute((Context) first, (UpdateListener) this.second);
                return;
        }
    }

    /**
     * Shortcut for code 4: the listener goes into first and the string into second, matching the
     * casts in case 4.
     */
    public DispatchTask(String value, UpdateListener value2) {
        type = 4;
        second = value;
        first = value2;
    }
}
