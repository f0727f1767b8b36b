package provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The quiz players seen in battles (table "buddies" of BattleProvider's database). Columns: _id
 * (hino's hash), hino, name, gender, img, status, ls, nn, ut, pt, c.
 */
public final class BuddyContract implements BaseColumns {
    /**
     * BuddyProvider appends new row ids to this uri, e.g. .../notes/5.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://live.brainbattle.moxiprovider.BuddyPad/notes");
}
