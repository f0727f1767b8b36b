/*
 * Stores buddies in local content providers and hosts a report-abuse dialog. refreshBuddy writes a
 * Buddy into BuddyNotes under the hash of its id, and retrieveBuddy reads it back with the same
 * key and column order. hasBuddy and deleteBuddy work on MatchHistoryContract instead. setHino
 * fills a static id that the dialog reads on submit, so it must be set before the user sends a
 * report.
 */
package live.alohanow;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.renlevik.plugin.moxi.R;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import app.buddy.Buddy;
import app.common.AppUtils;
import app.db.BuddyNotes;
import app.db.MatchHistoryContract;
import ui.ChatCache;
import ui.DelayedAnimationRunnable;
import ui.GiftCache;

public final class BuddyDataHelper extends AppUtils {
    /**
     * Shared projection. Both readers index cursors by position (0 img, 1 gender, 2 name, 3 ls, 4
     * ut, 5 status, 6 nn, 7 pt, 8 c), so reordering this array changes what every read returns.
     */
    private static final String[] columns = {
            "img",
            "gender",
            "name",
            "ls",
            "ut",
            "status",
            "nn",
            "pt",
            "c"
    };

    public static final ExecutorService executor3 = AppUtils.executor;
    private static String hino = "";

    static final class ReportAbuseDialog extends Dialog implements View.OnClickListener {
        private final Activity activity;
        private String report;

        public ReportAbuseDialog(Activity contextActivity) {
            super(contextActivity, R.style.dialog);
            app.filters.AppUtils.setupDialogWindow(this);
            this.activity = contextActivity;
            setContentView(R.layout.z_dialog_report_abuse);
            findViewById(android.R.id.button1).setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    // Saved in the report field because sendReport reads the text from there.
                    String report = this.report = ((EditText) findViewById(R.id.et)).getText().toString().trim();
                    // Copied to a local so that a later setHino call cannot change the id passed
                    // to the background task.
                    String reportedHino = hino;
                    if (null != report && report.length() > 0) {
                        // With no network the click does nothing: no toast is shown, and the
                        // dialog stays open.
                        if (!app.filters.AppUtils.isNetworkConnected(activity)) {
                            return;
                        }
                        // onClick runs on the UI thread, so runOnUiThread runs the
                        // DispatchRunnable at once, without waiting for the executor task.
                        ChatCache.executor.execute(new DualDispatchRunnable(this, reportedHino, 0));
                        activity.runOnUiThread(new DispatchRunnable(this, 0));
                    } else {
                        app.filters.AppUtils.showLongToastResId(activity, R.string.group_error_should_not_be_empty);
                    }
                    break;
                case android.R.id.button2:
                    try {
                        this.dismiss();
                    } catch (Exception ignored) {
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Shows the submitted toast only when ChatCache reports a connection, then dismisses the
         * dialog. If the first block throws, the stack trace is printed and the dialog stays open.
         */
        public static void submitReport(ReportAbuseDialog dialog) {
            try {
                // Throws when GiftCache.getInstance() returns null, which skips both the toast and
                // the dismiss.
                Objects.requireNonNull(GiftCache.getInstance());
                if (ChatCache.isConnected()) {
                    app.filters.AppUtils.showShortToastResId(dialog.activity, R.string.abuse_submitted);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }

        /**
         * Sends the text that onClick saved, about reportedId. A result other than 0 is only
         * logged under the tag Crossing, and nothing is shown to the user.
         */
        public static void sendReport(ReportAbuseDialog dialog, String reportedId) {
            requests.ReportRequest req = new requests.ReportRequest(dialog.activity, reportedId, dialog.report);
            int ret = req.execute();
            if (ret != 0) {
                Log.e("Crossing", "ERROR in report abuse!!");
            }
        }
    }

    /**
     * A null rowId passes no selection, which by ContentResolver convention targets every row.
     * Otherwise rowId "7" gives the selection _id=7.
     */
    public static void deleteBuddy(ContentResolver resolver, String rowId) {
        if (rowId == null) {
            resolver.delete(MatchHistoryContract.CONTENT_URI, null, null);
        } else {
            resolver.delete(MatchHistoryContract.CONTENT_URI, "_id=" + rowId, null);
        }
    }

    /**
     * Returns true when at least one MatchHistoryContract row has hino equal to buddyId. A null
     * cursor, no rows or any exception gives false, and a returned cursor is always closed.
     */
    public static boolean hasBuddy(ContentResolver resolver, String buddyId) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MatchHistoryContract.CONTENT_URI, null, "hino=?", new String[]{buddyId}, "created DESC");

            if (cursor != null && cursor.getCount() != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }

    public static void refreshBuddy(ContentResolver resolver, Buddy buddy) {
        String buddyId = buddy.buddyId;
        // The key is the String hash of the id; for example "a" hashes to 97 and gives the
        // selection _id=97. retrieveBuddy must use the same hash to find the row.
        int _id = buddyId.hashCode();
        Cursor cursor = resolver.query(BuddyNotes.CONTENT_URI, columns, "_id=" + _id, null, "name ASC");

        try {
            // No row, or no cursor, leads to an insert of all eleven values. The status column
            // holds the language, and c holds the status text.
            if (cursor == null || cursor.getCount() == 0) {
                ContentValues insertValues = new ContentValues();
                insertValues.put("_id", _id);
                insertValues.put("hino", buddyId);
                insertValues.put("name", buddy.getDisplayName());
                insertValues.put("gender", buddy.gender);
                insertValues.put("img", buddy.imageUrl);
                insertValues.put("status", buddy.getLanguage());
                insertValues.put("ls", buddy.getLastSeen());
                insertValues.put("nn", buddy.notifications);
                insertValues.put("ut", buddy.getUpdateTime());
                insertValues.put("pt", buddy.presence);
                insertValues.put("c", buddy.getStatusText());
                resolver.insert(BuddyNotes.CONTENT_URI, insertValues);
            } else {
                cursor.moveToFirst();
                boolean needs = false;
                // && binds tighter than ||, so the image counts only when the new URL is non-empty
                // and differs. A changed image, an ls of 0, or a changed name, status text or
                // language triggers the write. Changes to gender, ut, nn or pt alone are not
                // stored.
                if (buddy.imageUrl.length() > 0 && !buddy.imageUrl.equals(cursor.getString(0))
                        || cursor.getLong(3) == 0L
                        || !buddy.getDisplayName().equals(cursor.getString(2))
                        || !buddy.getStatusText().equals(cursor.getString(8))
                        || !buddy.getLanguage().equals(cursor.getString(5))) {
                    needs = true;
                }

                if (needs) {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("_id", _id);
                    updateValues.put("gender", buddy.gender);
                    updateValues.put("hino", buddyId);
                    updateValues.put("name", buddy.getDisplayName());
                    updateValues.put("img", buddy.imageUrl);
                    updateValues.put("status", buddy.getLanguage());
                    updateValues.put("ls", buddy.getLastSeen());
                    updateValues.put("nn", buddy.notifications);
                    updateValues.put("ut", buddy.getUpdateTime());
                    updateValues.put("pt", buddy.presence);
                    updateValues.put("c", buddy.getStatusText());
                    resolver.update(BuddyNotes.CONTENT_URI, updateValues, "_id=" + _id, null);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so callers get no sign that the write was skipped.
            util.AppUtils.logErrorMessage("Crossing", "ERROR in refreshBuddy!!!!!!!!!!", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Rebuilds a Buddy from the BuddyNotes row keyed by hino.hashCode(). Returns null when there
     * is no cursor, no matching row, or a read throws, and the finally block closes the cursor on
     * those early returns too.
     */
    public static Buddy retrieveBuddy(ContentResolver resolver, String hino) {
        Cursor cursor = resolver.query(BuddyNotes.CONTENT_URI, columns, "_id=" + hino.hashCode(), null, "name ASC");
        if (cursor != null) {
            Buddy buddy;
            try {
                if (cursor.getCount() == 0) {
                    return null;
                }

                cursor.moveToFirst();
                buddy = new Buddy(hino, cursor.getString(2), cursor.getInt(1));
                String storedImageUrl = cursor.getString(0);
                if (storedImageUrl != null && !buddy.imageUrl.equals(storedImageUrl)) {
                    buddy.imageUrl = storedImageUrl;
                }

                buddy.setLanguage(cursor.getString(5));
                buddy.setStatusText(cursor.getString(8));
                buddy.setUpdateTime(cursor.getLong(4));
                buddy.notifications = cursor.getLong(6);
                buddy.presence = cursor.getLong(7);
                buddy.setLastSeen(cursor.getLong(3));
            } catch (Exception e) {
                util.AppUtils.logErrorMessage("Crossing", "ERROR occurs!!! in _retrieveDataFromProvider", e);
                return null;
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }

            return buddy;
        } else {
            return null;
        }
    }

    public static void animatePushUp(Activity activity, View view) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);

        // Defaults to 3, so if reading SDK_INT throws NumberFormatException the pre-Lollipop
        // branch is taken.
        int version = 3;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }

        // Below Lollipop the animation starts at once. Otherwise the view is hidden, and the view
        // and animation go to a DelayedAnimationRunnable on ChatCache.executor.
        if (version < android.os.Build.VERSION_CODES.LOLLIPOP) {
            view.startAnimation(animation);
        } else {
            view.setVisibility(View.INVISIBLE);
            ChatCache.executor.execute(new DelayedAnimationRunnable(activity, view, animation, 0));
        }
    }

    /**
     * The value set here is the one ReportAbuseDialog passes on at its next submit click.
     */
    public static void setHino(String hino) {
        BuddyDataHelper.hino = hino;
    }
}
