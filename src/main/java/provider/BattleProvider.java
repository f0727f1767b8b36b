/*
 * Backs several content providers with one SQLite database, battle.db, opened once through a
 * static helper that every subclass shares; each subclass names its table and content uri. A uri
 * with more than one path segment is taken as a row uri whose last segment is the _id, which where
 * and args turn into a leading "_id = ?" and its parameter. Writes notify the resolver with the
 * uri they served.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The battle's content providers over one database, "battle.db": BuddyProvider serves
 * BuddyContract's rows and HistoryProvider HistoryContract's. A uri ending in a number names the
 * row with that _id.
 */
public abstract class BattleProvider extends ContentProvider {
    /**
     * Static, so all subclasses share one helper; only db() creates it, under the class lock.
     */
    private static Database database;
    private final String table;
    private final Uri contentUri;

    protected BattleProvider(String table, Uri contentUri) {
        this.table = table;
        this.contentUri = contentUri;
    }

    private static final class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // The helper lives in a static field beyond any one provider call, so it keeps the
            // application context.
            super(context.getApplicationContext(), "battle.db", null, 1);
        }

        /**
         * onCreate runs only when battle.db is first created; an existing file keeps the tables it
         * already has.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE buddies (_id INTEGER PRIMARY KEY, hino TEXT, name TEXT, gender TINYINT,"
                    + " img TEXT, status TEXT, ls INTEGER, nn INTEGER, ut INTEGER, pt INTEGER, c TEXT);");
            db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, hino TEXT, name TEXT, created INTEGER,"
                    + " title TEXT, l TINYINT, img TEXT, gender TINYINT, r TINYINT, dur INTEGER, type TINYINT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        // Locking the class, not the instance, keeps two different providers from each creating a
        // helper on their first call.
        synchronized (BattleProvider.class) {
            if (database == null) database = new Database(getContext());
            return database.getWritableDatabase();
        }
    }

    private String where(Uri uri, String selection) {
        // There is no check of authority or segment name: notes/12 gives id "12", and any
        // two-segment uri counts as a row.
        String id = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
        if (id == null) return selection;
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /** The row id of an item uri goes in as the first parameter. */
    private String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() <= 1) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        // Parsing rejects a non-numeric id with NumberFormatException and normalises a numeric
        // one, so "007" binds as "7".
        all[0] = String.valueOf(Long.parseLong(uri.getLastPathSegment()));
        if (n > 0) System.arraycopy(selectionArgs, 0, all, 1, n);
        return all;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (uri.getPathSegments().size() > 1 ? "item" : "dir") + "/vnd.brainbattle." + table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null sortOrder is passed through, leaving the row order to SQLite.
        Cursor c = db().query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any uri is accepted here, a row uri included; the new row's uri is built on contentUri.
        long rowId = db().insert(table, null, values);
        if (rowId == -1) throw new SQLException("Failed to insert row into " + uri);
        Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A collection uri with a null selection deletes every row; the uri is notified even when
        // count is 0.
        int count = db().delete(table, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(table, values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
