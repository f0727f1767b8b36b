/*
 * Shows the current user's avatar in an ImageView, trying an in-memory bitmap from TrackingInstant
 * first, then a file in RemoteConfig.cacheDir named by RemoteConfig.userToken, then a placeholder
 * drawable. When the file is missing it sets the placeholder and schedules a download, whose
 * AvatarLoadCallback reruns loadAvatar on the UI thread to pick up the file. A found bitmap is
 * wrapped in a CircularBitmapDrawable or BitmapDrawable, and every image shown is wrapped in a
 * StateTintDrawable. The callbackPending flag keeps one loader instance from scheduling more than
 * one download.
 */
package app.call;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.ui.CircularBitmapDrawable;
import app.ui.StateTintDrawable;
import com.renlevik.plugin.moxi.R;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import live.aha.chat.TrackingInstant;

/**
 * Loads the user's own avatar into an ImageView.
 */
public final class AvatarViewLoader {

    /** Prevents duplicate download requests. */
    private boolean callbackPending = false;

    /**
     * Loads the current user's avatar into the given ImageView.
     * Handles in-memory cache, disk cache, and download fallback.
     *
     * @param activity the hosting activity (for context and UI thread)
     * @param imageView the target ImageView
     * @param circular whether the avatar should be clipped to a circle
     */
    public void loadAvatar(final Activity activity, final ImageView imageView, final boolean circular) {
        try {
            // A null or empty userName becomes "", so the branch below runs for both.
            String iconToken = TextUtils.isEmpty(RemoteConfig.userName) ? "" : RemoteConfig.userName;
            // Try to read from SharedPreferences if not in memory
            if (iconToken == null || iconToken.length() == 0) {
                // Re-reading userName turns the "" back into null only when userName was null; an
                // empty userName stays "" and leads to the return below.
                iconToken = RemoteConfig.userName;
                if (iconToken == null) {
                    // The preference lookup runs only when userName is null; a missing key gives
                    // null.
                    iconToken = PreferenceManager.getDefaultSharedPreferences(activity)
                            .getString("chrl.dt10", null);
                }
                // With no token at all the method returns and leaves the view's current image
                // untouched.
                if (iconToken == null || iconToken.length() == 0) return;
            }

            // The token keys the in-memory lookup; a hit is shown at once and skips both disk and
            // download.
            Bitmap bitmap = TrackingInstant.loadBitmap(iconToken);
            if (bitmap != null) {
                final Drawable drawable = circular
                        ? new CircularBitmapDrawable(bitmap)
                        : new BitmapDrawable(activity.getResources(), bitmap);
                imageView.setImageDrawable(new StateTintDrawable(drawable));
                return;
            }
            // The "" default keeps the empty check below working if reading userToken throws.
            String avatarUrl = "";
            try {
                // Get the image url
                avatarUrl = RemoteConfig.userToken;
            } catch (Exception e) {
                Log.e("IMWrap", "ERROR in getMyIconLink");
            }
            // With no avatar link the placeholder is decoded as a bitmap, so it gets the same
            // circular or plain wrapping as a real avatar.
            if (avatarUrl == null || avatarUrl.length() == 0) {
                BuddyStore.verifyAppContextB(activity);
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_unknown_default);
                final Drawable drawable = circular
                        ? new CircularBitmapDrawable(bitmap)
                        : new BitmapDrawable(activity.getResources(), bitmap);
                imageView.setImageDrawable(new StateTintDrawable(drawable));
                return;
            }
            // The link is used as a file name relative to the cache directory.
            final File avatarFile = new File(RemoteConfig.cacheDir, avatarUrl);
            if (!avatarFile.exists()) {
                BuddyStore.verifyAppContextB(activity);
                final Drawable defaultDrawable = ContextCompat.getDrawable(activity, R.drawable.avatar_unknown_default);
                imageView.setImageDrawable(new StateTintDrawable(defaultDrawable));
                // Only the first miss on this loader schedules a download; the flag stays true in
                // this class, so later calls with the file still missing only set the placeholder.
                if (!callbackPending) {
                    callbackPending = true;
                    // schedule download
                    AvatarLoadCallback callback = new AvatarLoadCallback
                            (this, activity, imageView, circular);
                    // When the download finishes, the callback loads the avatar again
                    TrackingInstant.scheduleLoad(activity, avatarUrl, callback);
                }

                return;
            }
            // decodeStream returns null when the file's bytes are not a readable image, which the
            // check below handles.
            final FileInputStream fileStream = new FileInputStream(avatarFile);
            final BufferedInputStream bis = new BufferedInputStream(fileStream);
            bitmap = BitmapFactory.decodeStream(bis);
            BitmapCache.put(iconToken, bitmap);
            try {
                bis.close();
            } catch (Exception ignored) {
            }

            // A failed decode falls back to the placeholder drawable, without the circular
            // wrapper.
            if (bitmap != null) {
                final Drawable drawable = circular
                        ? new CircularBitmapDrawable(bitmap)
                        : new BitmapDrawable(activity.getResources(), bitmap);
                imageView.setImageDrawable(new StateTintDrawable(drawable));
            } else {
                BuddyStore.verifyAppContextB(activity);
                final Drawable defaultDrawable = ContextCompat.getDrawable(activity, R.drawable.avatar_unknown_default);
                imageView.setImageDrawable(new StateTintDrawable(defaultDrawable));
            }
        } catch (Exception e) {
            // Any exception from the steps above is logged and leaves the view as it was at that
            // point.
            util.AppUtils.logError("ReqViewWrap", e);
        }
    }
}
