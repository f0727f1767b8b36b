/*
 * Represents one gift image by name, looks up its price in a resource array, and binds the image
 * into a two-child view group. The image is read from an MD5-named file in the cache directory and
 * kept as a drawable after the first decode. When that file is missing, the image is requested
 * from GiftCache.
 */
package app.buddy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.common.RemoteConfig;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;

import ui.GiftCache;

public final class GiftItem {
   private static int[] giftPrices;
   public static String[] tags;
   private final String photoName;
   private BitmapDrawable cachedDrawable = null;

   static {
      new HashMap<>();
   }

   public GiftItem(Context context, String photoName) {
      this.photoName = photoName;
      getGiftPrice(context, photoName);
   }

   /**
    * Loads the price array on the first call and keeps it in a static field. The number after the
    * first underscore, or the whole name, is a 1-based index: g-st_3 reads entry 2. Numbers past
    * the end of the array give 0, and a non-numeric part throws NumberFormatException.
    */
   public static int getGiftPrice(Context context, String name) {
      if(giftPrices == null) {
         giftPrices = context.getResources().getIntArray(R.array.gift_price);
      }

      int number;
      int separator = name.indexOf("_");
      if(separator != -1) {
         number = Integer.parseInt(name.substring(separator + 1));
      } else {
         number = Integer.parseInt(name);
      }

      int index = number - 1;
      if(giftPrices.length > index) {
         return giftPrices[index];
      }

      return 0;
   }

   public final void bindView(Context context, ViewGroup group, UpdateListener listener) {
      // Child 0 shows the gift image and child 1 a loading indicator.
      if(this.cachedDrawable != null) {
         group.getChildAt(1).setVisibility(View.GONE);
         group.getChildAt(0).setBackgroundDrawable(this.cachedDrawable);
      } else {
         // Cache files are named by the MD5 of photoName.
         File file = new File(RemoteConfig.cacheDir, AppUtils.md5(this.photoName));
         Bitmap bitmap = null;
         if(file.exists()) {
            try {
               InputStream input = new BufferedInputStream(new FileInputStream(file));
               bitmap = BitmapFactory.decodeStream(input);
               input.close();
            } catch (FileNotFoundException e) {
               e.printStackTrace();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if(bitmap != null) {
            // The drawable is kept so that later binds of this item skip the file read and decode.
            this.cachedDrawable = new BitmapDrawable(context.getResources(), bitmap);
            group.getChildAt(1).setVisibility(View.GONE);
            group.getChildAt(0).setBackgroundDrawable(this.cachedDrawable);
         } else {
            // On a miss the loader shows, any old image is cleared, and GiftCache is asked to load
            // the gift with listener.
            group.getChildAt(1).setVisibility(View.VISIBLE);
            group.getChildAt(0).setBackgroundDrawable(null);
            GiftCache.getInstance().loadGift(context, this.photoName, listener);
         }
      }

   }

   @Override
   public final boolean equals(Object other) {
      // A null or an object of another type makes the cast or field read throw, which yields
      // false.
      try {
         return this.photoName.equals(((GiftItem)other).photoName);
      } catch (Exception e) {
         return false;
      }
   }

   public final String getPhotoName() {
      return this.photoName;
   }
}
