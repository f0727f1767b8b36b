/*
 * Stores chat contacts and their match-history entries through a ContentResolver and offers a few
 * view and context helpers. Contact rows use the String.hashCode() of the contact's handle as
 * their _id. refreshBuddy writes those rows and loadBuddy reads them back, and both read the
 * cursor by the column positions fixed in BUDDY_COLUMNS. History rows are keyed by handle in the
 * hino column. insertMessage adds them, hasHistory checks for them and deleteMessage removes them.
 */
package app.call;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renlevik.plugin.moxi.R;

import java.util.Objects;

import app.common.AppUtils;
import app.data.BuddyNotesContract;
import app.data.MatchHistoryNotesContract;
import app.model.Buddy;
import app.model.BuddySnapshot;
import live.aha.chat.TrackingInstant;

public final class BuddyStore extends AppUtils {

   public static final int DEFAULT_FLAG = 0;

   /**
    * Cursor index order used by refreshBuddy and loadBuddy: 0 img, 1 gender, 2 name, 3 ls, 4 ut, 5
    * status, 6 nn, 7 pt, 8 c. Reordering these breaks every getString or getLong by index below.
    */
   private static final String[] BUDDY_COLUMNS = new String[]{
      "img", "gender", "name", "ls", "ut", "status", "nn", "pt", "c"};

   /**
    * Copies the snapshot's fields into history columns and returns the Uri that insert gives back.
    * The l and r flags always start false, dur receives the snapshot's state and type receives its
    * pendingCount.
    */
   public static Uri insertMessage(ContentResolver contentResolver,
                                   BuddySnapshot msg) {
      ContentValues values = new ContentValues();
      values.put("hino", msg.handle);
      values.put("name", msg.maskedName);
      values.put("created", msg.timestamp);
      values.put("title", msg.comment);
      values.put("l", false);
      values.put("img", msg.imageUrl);
      values.put("gender", msg.gender);
      values.put("r", false);
      values.put("dur", msg.state);
      values.put("type", msg.pendingCount);
      return contentResolver.insert(MatchHistoryNotesContract.CONTENT_URI,
         values);
   }

   public static void deleteMessage(ContentResolver cr, String id) {
      // A null id passes no selection, which deletes every history row. Otherwise the id is placed
      // directly into an "_id=" clause.
      if (id == null)
         cr.delete(MatchHistoryNotesContract.CONTENT_URI, null,
            null);
      else
         cr.delete(MatchHistoryNotesContract.CONTENT_URI, "_id=" + id, null);
   }

   public static boolean hasHistory(ContentResolver cr, String buddyId) {
      Cursor cur = null;
      try {
         // The handle is bound as a selection argument. Any matching row makes the result true,
         // and a null cursor or any exception gives false.
         cur = cr.query(MatchHistoryNotesContract.CONTENT_URI, null, "hino=?",
            new String[]{buddyId}, "created DESC");
         if (cur == null || cur.getCount() == 0) {
            return false;
         }
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         if (cur != null) {
            try {
               cur.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   public static void refreshBuddy(ContentResolver cr, Buddy buddy) {
      String hino = buddy.handle;
      // The row key is the handle's hash code, the same key loadBuddy computes, so both methods
      // must keep deriving it the same way.
      int key = hino.hashCode();
      Cursor cur = cr.query(BuddyNotesContract.CONTENT_URI, BUDDY_COLUMNS,
         "_id=" + key, null, "name ASC");
      try {
         // With no stored row, a full row is inserted and the method returns without reaching the
         // comparison below.
         if (cur == null || cur.getCount() == 0) {
            ContentValues v = new ContentValues();
            v.put("_id", key);
            v.put("hino", hino);
            v.put("name", buddy.getName());
            v.put("gender", buddy.gender);
            v.put("img", buddy.imageUrl);
            v.put("status", buddy.getLanguage());
            v.put("ls", buddy.getLastSeen());
            v.put("nn", buddy.newCount);
            v.put("ut", buddy.getStatusFlags());
            v.put("pt", buddy.points);
            v.put("c", buddy.getComment());
            cr.insert(BuddyNotesContract.CONTENT_URI, v);
            return;
         }

         cur.moveToFirst();
         // Updates only if one of these holds: a non-empty new image differs from the stored one,
         // the stored last-seen (ls) is 0, or the name, comment or language changed. An empty
         // imageUrl never triggers a write. For example, a change in points alone with a non-zero
         // stored ls leaves the row untouched.
         if ((buddy.imageUrl.length() > 0 && !buddy.imageUrl.equals(cur
            .getString(0)))
            || cur.getLong(3) == 0
            || !buddy.getName().equals(cur.getString(2))
            || !buddy.getComment().equals(cur.getString(8))
            || !buddy.getLanguage().equals(cur.getString(5))) {
            ContentValues v = new ContentValues();
            v.put("_id", key);
            v.put("gender", buddy.gender);
            v.put("hino", hino);
            v.put("name", buddy.getName());
            v.put("img", buddy.imageUrl);
            v.put("status", buddy.getLanguage());
            v.put("ls", buddy.getLastSeen());
            v.put("nn", buddy.newCount);
            v.put("ut", buddy.getStatusFlags());
            v.put("pt", buddy.points);
            v.put("c", buddy.getComment());
            cr.update(BuddyNotesContract.CONTENT_URI, v,
               "_id=" + key, null);
         }
      } catch (Exception e) {
         // Any failure, including a null name, comment or language reaching equals, is logged and
         // swallowed, so callers get no signal.
         util.AppUtils.logErrorMessage("Crossing", "ERROR in refreshBuddy!!!!!!!!!!", e);
      } finally {
         if (cur != null) {
            try {
               cur.close();
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Rebuilds a Buddy from the row keyed by hino.hashCode(). It returns null when there is no row
    * or when any exception occurs.
    */
   public static Buddy loadBuddy(ContentResolver cr, String hino) {
      Cursor cur = null;
      try {
         int buddyId = hino.hashCode();
         cur = cr.query(BuddyNotesContract.CONTENT_URI,
            BUDDY_COLUMNS, "_id=" + buddyId, null, "name ASC");

         if (cur == null || cur.getCount() == 0) {
            return null;
         }
         cur.moveToFirst();
         int gender = cur.getInt(1);
         Buddy b = new Buddy(hino, cur.getString(2), gender);
         String img = cur.getString(0);
         // The stored image replaces the one set by the constructor only when it is non-null and
         // different.
         if (img != null && !b.imageUrl.equals(img)) {
            b.imageUrl = img;
         }
         b.setLanguage(cur.getString(5));
         b.setComment(cur.getString(8));
         b.setStatusFlags(cur.getLong(4));
         b.newCount = cur.getLong(6);
         b.points = cur.getLong(7);
         b.setLastSeen(cur.getLong(3));
         cur.close();
         return b;
      } catch (Exception e) {
         util.AppUtils.logErrorMessage("Crossing", "ERROR occurs!!! in _retrieveDataFromProvider", e);
      } finally {
         if (cur != null) {
            try {
               cur.close();
            } catch (Exception e) {
            }
         }
      }

      return null;
   }

   /**
    * Slides a view in with push_up_in. Below API 21 it animates at once. Otherwise the view is
    * hidden and an AnimationDelayTask is queued on the shared executor to run the animation.
    */
   public static void animateIn(final Activity activity, final View view) {
      Animation inAnimation = AnimationUtils.loadAnimation(
         activity, R.anim.push_up_in);

      int osVer = 3;
      try {
         osVer = Build.VERSION.SDK_INT;
      } catch (NumberFormatException nfe) {
      }

      if (osVer < 21) {
         view.startAnimation(inAnimation);
      } else {
         view.setVisibility(View.INVISIBLE);
         executor.execute(new AnimationDelayTask(activity, view, inAnimation, 0));
      }
   }

   /**
    * Fails fast with ClassCastException if the application context is not a TrackingInstant, or
    * with NullPointerException if it is null.
    */
   public static void verifyAppContextA(Context ctx) {
      Objects.requireNonNull((TrackingInstant) ctx.getApplicationContext());
   }

   public static void verifyAppContextB(Context ctx) {
      Objects.requireNonNull((TrackingInstant) ctx.getApplicationContext());
   }
}
