/*
 * Loads one icon on a worker thread in one of three ways, chosen by which constructor built the
 * task. The three constructors reuse the same fields with different meanings. Type 0 downloads the
 * bytes from a CDN, writes them to a private file, caches the decoded bitmap and posts it as a
 * view background. Type 1 fetches the icon file, decodes it, stores the drawable in a shared map
 * and sets it on an ImageView. Type 2 hands its arguments to MatchFlipActivity.loadImageSafely.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import live.aha.chat.MatchFlipActivity;


import app.ui.StateTintDrawable;

import util.AppUtils;

import app.common.RemoteConfig;


import util.IconFetcher;

public final class IconLoadTask implements Runnable {

    /**
     * Holds 0, 1 or 2, set only by the constructor. The meaning of data, target, key and view
     * depends on this value.
     */
    public final int type;
    public final Object data;
    public final KeyEvent.Callback target;
    public final String key;
    public final View view;

    /**
     * Builds a type 2 task: data is the activity, target is the ImageView and view is the floating
     * container.
     */
    public IconLoadTask(final MatchFlipActivity activity, final String key, final ImageView imageView,
                 final ViewGroup floatView) {
        this.type = 2;
        this.data = activity;
        this.key = key;
        this.target = imageView;
        this.view = floatView;
    }

    /**
     * Builds a type 0 task: key is the remote path, target is the activity, data is the cache key
     * and view receives the background. It is told apart from the type 1 constructor only by
     * parameter order.
     */
    public IconLoadTask(final String urlPath, final Activity activity, final String path, final View iconView) {
        this.type = 0;
        this.key = urlPath;
        this.target = activity;
        this.data = path;
        this.view = iconView;
    }

    /**
     * Builds a type 1 task: data is the local file name that the icon is fetched into and read
     * back from.
     */
    public IconLoadTask(final Activity activity, final String urlPath, final String path, final ImageView iconView) {
        this.type = 1;
        this.target = activity;
        this.key = urlPath;
        this.data = path;
        this.view = iconView;
    }

    @Override
    public void run() {
        final int type = this.type;
        if (type == 0) {
            final String urlPath = this.key;
            final Activity activity = (Activity) this.target;
            final String path = (String) this.data;
            final View iconView = this.view;
            // Marks the url in progress; it is removed again on every exit below.
            app.common.AppUtils.pendingUrls.add(urlPath);
            byte[] data = null;
            try {
                final String[] arr = AppUtils.splitBucketName(urlPath);
                // The CDN address is a configured host followed by the second element of the split
                // path.
                final String cdnUrl = RemoteConfig.cdnHostSenary + arr[1];
                data = app.common.AppUtils.downloadBytes(cdnUrl);
                if (data != null && data.length > 0) {
                    // The downloaded bytes are saved in a private file named after the remote path
                    // itself.
                    final FileOutputStream fos = activity.openFileOutput(urlPath, Context.MODE_PRIVATE);
                    fos.write(data);
                    fos.close();
                } else {
                    Log.e("PluginItem", "ERROR in get data is null!!!");
                    app.common.AppUtils.pendingUrls.remove(urlPath);
                    return;
                }
            } catch (final Exception e) {
                // If writing the file fails after a successful download, data is still set, so the
                // bitmap is still decoded and shown below.
                AppUtils.logErrorMessage("PluginItem", "ERROR in fetchPluginIcon", e);
            }
            if (data != null) {
                final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp != null) {
                    // The bitmap is cached under the path, not the URL, and put leaves any bitmap
                    // already cached there unchanged.
                    BitmapCache.put(path, bmp);
                    final StateTintDrawable drawable = new StateTintDrawable(new BitmapDrawable(activity.getResources(), bmp));
                    activity.runOnUiThread(new BackgroundSetter(iconView, drawable));
                }
            } else {
                Log.e("PluginItem", "ERROR in fetchPluginIcon!! data");
            }
            app.common.AppUtils.pendingUrls.remove(urlPath);
        } else if (type == 1) {
            final Activity activity = (Activity) this.target;
            final String key = this.key;
            final String data = (String) this.data;
            final ImageView view = (ImageView) this.view;
            try {
                // The fetch runs first so that the file exists before openFileInput reads it.
                IconFetcher.fetchIconFile(activity, key, data);
                final FileInputStream stream = activity.openFileInput(data);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                final BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                // The drawable is shared through ViewHelper.drawableMap under the same file name.
                app.theme.ViewHelper.drawableMap.put(data, drawable);
                activity.runOnUiThread(() -> {
                    view.setImageDrawable(drawable);
                });
            } catch (Exception e) {
                // Any failure in fetching, reading or decoding clears the ImageView rather than
                // leaving an old image.
                activity.runOnUiThread(() -> {
                    view.setImageDrawable(null);
                });
            }
        } else {
            MatchFlipActivity.loadImageSafely((MatchFlipActivity) this.data, this.key, (ImageView) this.target,
                    (ViewGroup) this.view);
        }
    }
}
