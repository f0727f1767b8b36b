/*
 * Draws profile pictures and a five-heart row into ImageViews. loadAvatar finds the current user
 * id, then tries the in-memory bitmap, then a cached file named by RemoteConfig.userToken, and
 * finally a background fetch whose callback reruns loadAvatar. The default avatar is shown on any
 * miss. Each avatar is wrapped in a StateTintDrawable, and isLarge selects a circular drawable.
 */
package app.battle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import app.common.RemoteConfig;
import app.ui.CircularBitmapDrawable;
import app.ui.StateTintDrawable;
import util.AppUtils;
import app.theme.ViewHelper;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import live.brainbattle.customview.HPHeartsView;

public final class AvatarLoader {
	/**
	 * Set when a fetch starts and never cleared, so each loader issues at most one fetch however
	 * often loadAvatar is rerun.
	 */
	private boolean loading = false;

	/**
	 * Does nothing without a session or a view. An HPHeartsView is told to refresh itself after
	 * 10000 ms, while a plain view gets a composed drawable.
	 */
	public static void  showHearts(Context ctx, ImageView imgView) {
		if (BuddyCache.hasSession() && imgView != null) {
			if(imgView instanceof HPHeartsView){
				((HPHeartsView)(imgView)).scheduleUpdate(10000);
				return;
			}
			// The first level hearts are full and the rest are empty, so level must lie in 0..5 or
			// the array indexing throws.
			int level = (int) (BuddySync.getBoostLevel());
			int baseRes = R.drawable.like_full;
			int fillRes = R.drawable.like_empty;
			Drawable[] drawableArr = new Drawable[5];
			for (int i = 0; i < level; i++)
				drawableArr[i] = ctx.getResources().getDrawable(baseRes);

			for (int i = level; i < 5; i++)
				drawableArr[i] = ctx.getResources().getDrawable(fillRes);

			LayerDrawable ld = new LayerDrawable(drawableArr);
			int width = drawableArr[0].getIntrinsicWidth();

			// lay the five icons out side by side
			int total = 5 * width + 0;
			// Layer i has left inset i*width and the rest is cut from the right. With width 20 and
			// total 100, layer 1 gets insets 20 and 60, so it spans 20..40.
			for (int i = 0; i < 5; i++) {
				if (i < 4)
					ld.setLayerInset(i, i * width, 0, total - width * (i + 1), 0);
				else
					ld.setLayerInset(i, Math.max(i, 1) * width, 0, 0, 0);
			}
			imgView.setImageDrawable(ld);
		}
	}

	public final void loadAvatar(Activity activity, ImageView view, boolean isLarge) {
		try {
			String userId = BuddyManager.getCurrentUserId();
			// Falls back to RemoteConfig.userName and then to a stored preference; with no id at
			// all, nothing is drawn.
			if (userId == null || userId.length() == 0) {
				userId = RemoteConfig.userName;
				if (userId == null)
					userId = PreferenceManager.getDefaultSharedPreferences(activity).getString("chrl.dt10", null);
				if (userId == null || userId.length() == 0)
					return;
			}


			Bitmap mainBitmap = BitmapCache.getBitmap(userId);
			if (mainBitmap != null) {
				Drawable drawable = isLarge
						? new CircularBitmapDrawable(mainBitmap)
						: new BitmapDrawable(activity.getResources(), mainBitmap);
				StateTintDrawable cDrawable = new StateTintDrawable(drawable);
				view.setImageDrawable(cDrawable);
			} else {
				String iconLink;
				try {
					// An exception while reading the token is logged and handled like an empty
					// token.
					iconLink = RemoteConfig.userToken;
				} catch (Exception e3) {
					android.util.Log.e("IMWrap", "ERROR in getMyIconLink");
					iconLink = "";
				}
				if (iconLink == null || iconLink.length() == 0) {
					mainBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_unknown_default);
					Drawable drawable = isLarge
							? new CircularBitmapDrawable(mainBitmap)
							: new BitmapDrawable(activity.getResources(), mainBitmap);
					StateTintDrawable cDrawable = new StateTintDrawable(drawable);
					view.setImageDrawable(cDrawable);
					return;
				}
				// The cached image is the file of that name inside RemoteConfig.cacheDir.
				File directory = new File(RemoteConfig.cacheDir, iconLink);
				if (directory.exists()) {
					BufferedInputStream imageStream = new BufferedInputStream(new FileInputStream(directory));
					Bitmap decodedBitmap = BitmapFactory.decodeStream(imageStream);
					// Cached under the user id before the null check and before the stream is
					// closed.
					app.core.BitmapCache.put(userId, decodedBitmap);
					try {
						imageStream.close();
					} catch (Exception e) {
					}

					if (decodedBitmap != null) {
						Drawable drawable = isLarge
								? new CircularBitmapDrawable(decodedBitmap)
								: new BitmapDrawable(activity.getResources(), decodedBitmap);
						StateTintDrawable cDrawable = new StateTintDrawable(drawable);
						view.setImageDrawable(cDrawable);
					} else {
						Drawable drawable = ViewHelper.resolveDrawable(activity, R.drawable.avatar_unknown_default);
						view.setImageDrawable(new StateTintDrawable(drawable));
					}
				} else {
					Drawable fallbackDrawable = ViewHelper.resolveDrawable(activity, R.drawable.avatar_unknown_default);
					view.setImageDrawable(new StateTintDrawable(fallbackDrawable));
					// The default avatar is shown at once; the fetch's callback reruns this
					// method, which looks for the file again.
					if (!this.loading) {
						this.loading = true;
						BuddyManager buddyMgr = BuddyManager.getInstance();
						app.battle.AvatarLoadCallback callback = new app.battle.AvatarLoadCallback(this, activity, view, isLarge);
						BuddyCache.fetchBuddy(activity, iconLink, callback);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as an unreadable file, is logged and ends the call.
			AppUtils.logError("ReqViewWrap", e);
		}
	}

}
