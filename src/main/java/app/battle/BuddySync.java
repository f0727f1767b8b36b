/*
 * Static helpers over two content providers: battle history rows under HistoryContract, and buddy
 * profile rows under BuddyContract whose _id is the hashCode of the hiNo. refreshBuddy upserts a
 * profile and loadBuddy reads one back, and both use the same column order. A second group of
 * static fields records the slot and stage of the latest-stamped result, and the highest score
 * with its expiry time. Boost level and remaining seconds are both derived from that expiry time.
 * The executor is shared with BuddyCache for network fetches.
 */
package app.battle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.common.AppUtils;
import java.util.concurrent.ExecutorService;
import provider.BuddyContract;
import provider.HistoryContract;
import quiz.BattleInfo;
import quiz.BattleRecord;

public final class BuddySync extends AppUtils {
    /**
     * Alias of AppUtils.executor; BuddyCache.fetchBuddy queues its fetch tasks here.
     */
    public static final ExecutorService executor2;

    /**
     * Projection order fixes the cursor indexes used below: 0 img, 1 gender, 2 name, 3 ls, 4 ut, 5
     * status, 6 nn, 7 pt, 8 c. Reordering it breaks refreshBuddy and loadBuddy.
     */
    private static final String[] columns;

    /**
     * Starts at -1, and insertRecord increments it only once it holds some other value.
     */
    private static int sequence;

    private static int bestSlot;

    private static int bestStage;

    private static long bestStamp;

    private static long bestScore;

    private static long expiryTime;

    /**
     * Keeps the slot and stage from the call with the newest stamp. An equal or older stamp leaves
     * them unchanged.
     */
    public static void recordBest(int slot, int stage, long stamp) {
        if (stamp > bestStamp) {
            bestStamp = stamp;
            bestSlot = slot;
            bestStage = stage;
        }
    }

    /**
     * Each record is inserted with the l and r flags set to false.
     */
    public static Uri insertRecord(ContentResolver contentResolver, BattleRecord record) {
        if (sequence != -1) {
            sequence++;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("hino", record.hiNo);
        contentValues.put("name", record.name);
        contentValues.put("created", record.created);
        contentValues.put("title", record.title);
        contentValues.put("l", false);
        contentValues.put("img", record.img);
        contentValues.put("gender", record.gender);
        contentValues.put("r", false);
        contentValues.put("dur", record.duration);
        contentValues.put("type", record.type);
        return contentResolver.insert(HistoryContract.CONTENT_URI, contentValues);
    }

    // One level below the maximum of 5 for every 30 minutes left until expiryTime.
    public static double getBoostLevel() {
        long cur = currentTime();
        long t = expiryTime;
        // At or within one second of expiry, or past it, the boost is full. For example, 90
        // minutes left gives 5 - 5400000/1800000 = 2.0, and 3 hours left gives -1, which is
        // clamped to 0.
        if (cur >= t - 1000) {
            return 5.0D;
        }
        return Math.max(0.0D, 5.0D - ((double) (t - cur)) / 1800000);
    }

    public static int getRemainingSeconds() {
        // Subtracts two hours (7200 s) from the seconds until expiry. For example, expiry 3 hours
        // away gives 10800 - 7200 = 3600, and anything under two hours gives 0.
        return Math.max(0, (int) ((expiryTime - currentTime()) / 1000 - 7200L));
    }

    /**
     * A null hiNo clears every history row. Otherwise the given text is matched directly against
     * _id.
     */
    public static void deleteRecord(ContentResolver contentResolver, String hiNo) {
        if (hiNo == null) {
            contentResolver.delete(HistoryContract.CONTENT_URI, null, null);
        } else {
            contentResolver.delete(HistoryContract.CONTENT_URI, "_id=" + hiNo, null);
        }
    }

    /**
     * Upserts a buddy row keyed by hiNo.hashCode(). A null or empty cursor leads to a full insert,
     * and an existing row is rewritten only when the checked fields differ. Errors are logged and
     * swallowed, and the cursor is closed in finally.
     */
    public static void refreshBuddy(ContentResolver contentResolver, BattleInfo buddy) {
        Cursor query = contentResolver.query(BuddyContract.CONTENT_URI, columns,
                "_id=" + buddy.hiNo.hashCode(), null, "name ASC");
        try {
            if (query == null || query.getCount() == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", buddy.hiNo.hashCode());
                contentValues.put("hino", buddy.hiNo);
                contentValues.put("name", buddy.getName());
                contentValues.put("gender", buddy.gender);
                contentValues.put("img", buddy.img);
                contentValues.put("status", buddy.getStatus());
                contentValues.put("ls", buddy.getLastSeen());
                contentValues.put("nn", buddy.nn);
                contentValues.put("ut", buddy.getUpdateTime());
                contentValues.put("pt", buddy.pt);
                contentValues.put("c", buddy.getCountry());
                contentResolver.insert(BuddyContract.CONTENT_URI, contentValues);
            } else {
                query.moveToFirst();
                // An update happens when a non-empty img differs from the stored one, when the
                // stored last-seen is 0, or when name, country or status differ. Changes to
                // gender, nn, pt or ut alone do not cause a write.
                if (((buddy.img.length() > 0 && !buddy.img.equals(query.getString(0)))
                        || query.getLong(3) == 0) || !buddy.getName().equals(query.getString(2))
                        || !buddy.getCountry().equals(query.getString(8))
                        || !buddy.getStatus().equals(query.getString(5))) {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("_id", buddy.hiNo.hashCode());
                    updateValues.put("gender", buddy.gender);
                    updateValues.put("hino", buddy.hiNo);
                    updateValues.put("name", buddy.getName());
                    updateValues.put("img", buddy.img);
                    updateValues.put("status", buddy.getStatus());
                    updateValues.put("ls", buddy.getLastSeen());
                    updateValues.put("nn", buddy.nn);
                    updateValues.put("ut", buddy.getUpdateTime());
                    updateValues.put("pt", buddy.pt);
                    updateValues.put("c", buddy.getCountry());
                    contentResolver.update(BuddyContract.CONTENT_URI, updateValues,
                            "_id=" + buddy.hiNo.hashCode(), null);
                }
            }
        } catch (Exception e) {
            util.AppUtils.logErrorMessage("Crossing", "ERROR in refreshBuddy!!!!!!!!!!", e);
        } finally {
            if (query != null) {
                try {
                    query.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns null for a null cursor, no matching row, or any exception while reading. The
     * constructor takes hiNo, name and gender, and the remaining columns are laid over the new
     * object.
     */
    public static BattleInfo loadBuddy(ContentResolver contentResolver, String hiNo) {
        BattleInfo battleInfo = null;
        Cursor query = contentResolver.query(BuddyContract.CONTENT_URI, columns,
                "_id=" + hiNo.hashCode(), null, "name ASC");
        if (query != null) {
            try {
                if (query.getCount() != 0) {
                    query.moveToFirst();
                    battleInfo = new BattleInfo(hiNo, query.getString(2), query.getInt(1));
                    String img = query.getString(0);
                    // The stored image replaces the default only when it is non-null and
                    // different.
                    if (img != null && !battleInfo.img.equals(img)) {
                        battleInfo.img = img;
                    }
                    battleInfo.setStatus(query.getString(5));
                    battleInfo.setCountry(query.getString(8));
                    battleInfo.setUpdateTime(query.getLong(4));
                    battleInfo.nn = query.getLong(6);
                    battleInfo.pt = query.getLong(7);
                    battleInfo.setLastSeen(query.getLong(3));
                    query.close();
                }
            } catch (Exception e) {
                util.AppUtils.logErrorMessage("Crossing",
                        "ERROR occurs!!! in _retrieveDataFromProvider", e);
                battleInfo = null;
            } finally {
                try {
                    query.close();
                } catch (Exception ignored) {
                }
            }
        }
        return battleInfo;
    }

    /**
     * The expiry moves only together with a new best score. Because bestScore starts at 0, only a
     * positive score is recorded.
     */
    public static void recordScore(long expiryMs, long score) {
        if (score > bestScore) {
            bestScore = score;
            expiryTime = expiryMs;
        }
    }

    public static int getBestStage() {
        return bestStage;
    }

    /**
     * One-based display text; for example, stage 0 becomes "1".
     */
    public static String getBestStageText() {
        return String.valueOf(bestStage + 1);
    }

    public static long currentTime() {
        // Clock used by getBoostLevel and getRemainingSeconds.
        return System.currentTimeMillis() - 0L;
    }

    public static int getBestSlot() {
        return bestSlot;
    }

    static {
        executor2 = AppUtils.executor;
        columns = new String[]{"img", "gender", "name", "ls", "ut", "status", "nn", "pt", "c"};
        bestScore = 0L;
        sequence = -1;
    }
}
