/*
 * Runnable whose work is chosen by kind, with the three Object fields cast differently in each
 * case. Kind 0 downloads a file into the cache and notifies a listener. Kind 1 waits briefly, then
 * hides or shows a view on the UI thread. Kind 2 delegates to a gift download, kind 3 plays a gift
 * animation, and kind 4 sends a block-user request. Callers must pass objects whose types match
 * the chosen kind, and any other kind value does nothing.
 */
package app.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;

import app.battle.NoOpUpdateListener;
import app.call.HideShowViewTask;
import app.core.VideoEffect;
import app.filters.AnimationPlayer;
import app.model.GiftImage;
import app.recycler.ui.UpdateListener;
import requests.BlockUserRequest;

import com.renlevik.plugin.moxi.R;

import java.io.File;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object first, second, third;

    /**
     * kind selects the branch in run; the three objects are stored by position and read back with
     * casts there.
     */
    public BackgroundTask(Object obj, Object obj2, Object obj3, int k) {
        this.kind = k;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    public final void run() {
        switch (kind) {
            // The URL is dropped from pendingUrls after the download and listener, or on failure.
            case 0:
                String name = (String) first;
                String url = (String) second;
                UpdateListener listener = (UpdateListener) third;
                try {
                    // The download blocks this thread, and the listener receives the cache file
                    // name with code 0 only after it completes.
                    AppUtils.downloadFile(RemoteConfig.cacheDir, name, url);
                    listener.onUpdate(0, name);
                    AppUtils.pendingUrls.remove(url);
                } catch (Exception e1) {
                    util.AppUtils.logError("BaseCrossing", e1);
                    AppUtils.pendingUrls.remove(url);
                }
                return;
            case 1:
                Activity activity = (Activity) first;
                View view = (View) second;
                Animation anim = (Animation) third;
                try {
                    // The 100 ms pause happens on this thread, and the view change is handed to
                    // the UI thread. If the sleep is interrupted, the method returns without
                    // posting.
                    Thread.sleep(100);
                    activity.runOnUiThread(new HideShowViewTask(view, anim, 0));
                    return;
                } catch (Exception e2) {
                    return;
                }
            case 2:
                GiftImage.downloadGift((String) first, (File) second, (UpdateListener) third);
                return;
            case 3:
                Activity activityToShowUser = (Activity) second;
                VideoEffect videoEffect = (VideoEffect) third;
                String username = (String) first;
                try {
                    View giftView = activityToShowUser.findViewById(R.id.iv_anim);
                    // If the animation view is not in the layout yet, the ViewStub is inflated and
                    // replaces itself with that view, so later calls find iv_anim directly.
                    if (giftView == null) {
                        ViewStub stub = activityToShowUser.findViewById(R.id.stub_anim);
                        giftView = stub.inflate();
                    }
                    // The package prefix plus the effect key forms the URI passed to the player.
                    String giftUri = "com.renlevik.plugin." + videoEffect.getKey();
                    AnimationPlayer animationPlayer = new AnimationPlayer(activityToShowUser);
                    animationPlayer.startAnimation(username, giftView, activityToShowUser, giftUri, false, NoOpUpdateListener.instance);
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            case 4:
                Activity currentActivity = (Activity) second;
                String uid = (String) first;
                UpdateListener callback = (UpdateListener) third;
                try {
                    // The callback fires only when execute returns 0 and a callback was supplied;
                    // any other result is silently ignored.
                    if (new BlockUserRequest(currentActivity, uid, false).execute() == 0 && callback != null) {
                        callback.onUpdate(0, null);
                        return;
                    }
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return;
                }
        }
    }

    /**
     * Constructor for kind 4, equivalent to the generic constructor called with (uid, activity,
     * callback, 4).
     */
    public BackgroundTask(Activity activity, String uid, UpdateListener callback) {
        this.kind = 4;
        this.second = activity;
        this.first = uid;
        this.third = callback;
    }

    /**
     * Constructor for kind 3; it stores the username first and the activity second, matching the
     * casts in run.
     */
    public BackgroundTask(Activity activity, VideoEffect videoEffect, String username) {
        this.kind = 3;
        this.second = activity;
        this.third = videoEffect;
        this.first = username;
    }
}
