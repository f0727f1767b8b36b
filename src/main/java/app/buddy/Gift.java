/*
 * Parses one received gift from JSON and pairs it with a GiftItem for its image and price.
 */
package app.buddy;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class Gift {
   public final int categoryId;
   public final int count;
   public final GiftItem photo;
   public final String senderName;
   public final long timestamp;

   private Gift(Context context, String senderName, int count, int categoryId, String photoName, long timestamp) {
      this.photo = new GiftItem(context, photoName);
      this.count = count;
      this.senderName = senderName;
      this.timestamp = timestamp;
      this.categoryId = categoryId;
   }

   /**
    * Keys d, f, num and ts are required and throw JSONException when missing, while c1 defaults to
    * -1. A name without an underscore gets the g-st_ prefix, so 12 becomes g-st_12, which
    * GiftItem.getGiftPrice still reads as number 12.
    */
   public static Gift fromJson(Context context, JSONObject json) throws JSONException {
      String giftName = json.getString("d");
      if(giftName.indexOf('_') == -1) {
         StringBuilder builder = new StringBuilder("g-st_");
         builder.append(giftName);
         giftName = builder.toString();
      }

      int categoryId = json.optInt("c1", -1);
      String senderName = json.getString("f");
      json.optString("n");
      int count = json.getInt("num");
      long timestamp = json.getLong("ts");
      json.optInt("gt", 0);
      return new Gift(context, senderName, count, categoryId, giftName, timestamp);
   }

   @Override
   public final boolean equals(Object other) {
      Gift gift = (Gift)other;
      boolean same;
      if(gift.senderName.equals(this.senderName) && gift.timestamp == this.timestamp && gift.photo.getPhotoName().equals(this.photo.getPhotoName())) {
         same = true;
      } else {
         same = false;
      }

      return same;
   }
}
