/*
 * Runnable that does one of four jobs, chosen by kind, and casts target to the type that job
 * needs. Kind 0 ends a call and notifies the host, kind 1 shows an alert on a MoxiActivity, kind 2
 * shows a success toast and hearts on a MoxiMainActivity, and any other kind releases an
 * RtcCallStub. If the kind does not match the target's type, the cast throws ClassCastException.
 */
package com.renlevik.plugin.moxi;

import android.app.AlertDialog;
import android.widget.ImageView;

import app.battle.AvatarLoader;
import app.filters.AppUtils;

import java.util.Objects;

public final class DispatchTask implements Runnable {

        public final int kind;
        public final Object target;

        @Override
        public final void run() {
            switch (kind) {
                case 0:
                    RtcCallStub.PeerEventsListener peerEventsListeners = (RtcCallStub.PeerEventsListener) this.target;
                    Objects.requireNonNull(peerEventsListeners.owner);
                    Objects.requireNonNull(peerEventsListeners.owner);
                    // true makes disconnect report status 103 with the room id to the host's
                    // callback.
                    peerEventsListeners.owner.disconnect(true);
                    return;
                case 1:
                    MoxiActivity activity = (MoxiActivity) this.target;
                    Objects.requireNonNull(activity);
                    try {
                        // Any exception from building or showing the alert is printed and
                        // swallowed, so the task still ends normally.
                        new AlertDialog.Builder(activity).setTitle(R.string.title_not_in_hotlist).setMessage(R.string.text_not_in_hotlist).setPositiveButton(R.string.ok, new HotlistOkListener(activity)).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    return;
                case 2:
                    MoxiMainActivity activity2 = (MoxiMainActivity) this.target;
                    Objects.requireNonNull(activity2);
                    try {
                        AppUtils.showShortToastResId(activity2, R.string.action_succeed);
                        // The hearts image is looked up by the id iv_hearts in the activity's
                        // current layout; a failure from the toast or the hearts is printed.
                        AvatarLoader.showHearts(activity2, (ImageView) activity2.findViewById(R.id.iv_hearts));
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                default:
                    // release clears the process's default uncaught exception handler, then
                    // disconnects without notifying the host.
                    RtcCallStub.release((RtcCallStub) this.target);
                    return;
            }
        }

        public DispatchTask(Object obj, int i) {
            this.kind = i;
            this.target = obj;
        }
    }
