package provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The battle history (table "history"). Columns: _id, hino, name, created, title, l, img, gender,
 * r, dur, type.
 */
public final class HistoryContract implements BaseColumns {
    /**
     * HistoryProvider appends new row ids to this uri.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://live.brainbattle.moxiprovider.HistoryPad/notes");
}
