/*
 * Once an update succeeds, posts an IconLoadTask to the activity's UI thread to load the icon for
 * the given title into the image view and container.
 */
package app.call;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Objects;

import app.core.IconLoadTask;
import app.recycler.ui.UpdateListener;
import live.aha.chat.MatchFlipActivity;

public final class ImageUpdateListener implements UpdateListener {

   public final MatchFlipActivity activity;
   public final String title;
   public final ImageView imageView;
   public final ViewGroup container;

   public ImageUpdateListener(MatchFlipActivity activity, String title, ImageView imageView, ViewGroup container) {
      this.activity = activity;
      this.title = title;
      this.imageView = imageView;
      this.container = container;
   }

   @Override
   public final void onUpdate(int result, Object data) {
      MatchFlipActivity activity = this.activity;
      String title = this.title;
      ImageView imageView = this.imageView;
      ViewGroup container = this.container;
      // Throws NullPointerException for a null activity on every result, not only on success.
      Objects.requireNonNull(activity);
      if (result == 0x0) {
         activity.runOnUiThread(new IconLoadTask(activity, title, imageView, container));
      }
   }
}
