/*
 * Serves the SQLite table named by tableName through the ContentProvider interface, taking every
 * database handle from the DatabaseHelper singleton at call time. Under the MatchHistoryPad
 * authority, the path "notes" addresses the whole table and "notes/#" addresses one row by _id.
 * Each method branches on that match code and rejects any other URI with IllegalArgumentException.
 * Delete and update notify observers of the request URI, and insert notifies on the new row's URI.
 * Query registers its cursor on the request URI so it hears those changes.
 */
package live.alohanow.moxiprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import app.db.DatabaseHelper;
import app.db.MatchHistoryContract;

public class MatchHistoryProvider extends ContentProvider {
    /**
     * Maps request paths to match codes: 1 for the whole table, 2 for a single row whose id is the
     * last path segment.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Identity column map given to SQLiteQueryBuilder. A null projection selects all twelve
     * columns listed here, and a plain column name absent from it makes the query throw.
     */
    private static HashMap<String, String> projectionMap;
    /**
     * Public and non-final, and every operation reads it at call time, so a reassignment changes
     * the table that all later queries and writes touch.
     */
    public static String tableName;

    static {
        tableName = "match";
        // NO_MATCH is returned by match() for any URI not registered below, so every method falls to
        // its "Unknown URI" branch for it.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher = matcher;
        matcher.addURI("live.alohanow.moxiprovider.MatchHistoryPad", "notes", 1);
        uriMatcher.addURI("live.alohanow.moxiprovider.MatchHistoryPad", "notes/#", 2);
        HashMap<String, String> hashMap = new HashMap<>();
        projectionMap = hashMap;
        hashMap.put("_id", "_id");
        projectionMap.put("hino", "hino");
        projectionMap.put("name", "name");
        projectionMap.put("img", "img");
        projectionMap.put("gender", "gender");
        projectionMap.put("r", "r");
        projectionMap.put("l", "l");
        projectionMap.put("title", "title");
        projectionMap.put("created", "created");
        projectionMap.put("type", "type");
        projectionMap.put("dur", "dur");
        projectionMap.put("pl", "pl");
    }

    @Override
    public final int delete(Uri uri, String str, String[] strArr) 
	{
        String p;
        DatabaseHelper helper = DatabaseHelper.getInstance( getContext() );
        SQLiteDatabase sQLiteDatabase =  helper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        int count;
        if (match == 1)
		{
            // The caller's selection is used unchanged, so a null selection makes SQLiteDatabase
            // delete every row.
            count = sQLiteDatabase.delete(tableName, str, strArr);
        }
		else if (match == 2)
		{
            // Segment 0 is "notes" and segment 1 is the id, so a URI ending in notes/42 yields
            // "42".
            p = ((String) uri.getPathSegments().get(1));
            StringBuilder sb = new StringBuilder();
            sb.append("_id=");
			sb.append( p );
            // An extra selection is wrapped in parentheses and ANDed with the id. For example, id
            // 42 with "type=?" gives "_id=42 AND (type=?)", and strArr binds only the caller's
            // placeholders.
            sb.append(!TextUtils.isEmpty(str) ? " AND (" + str + ")" : "");

            count = sQLiteDatabase.delete(tableName, sb.toString(), strArr);
        }
		else
            throw new IllegalArgumentException("Unknown URI " + uri);

        // Sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public final String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == 1) {
            return "vnd.android.cursor.dir/vnd.google.note";
        }
        if (match == 2) {
            return "vnd.android.cursor.item/vnd.google.note";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        if (uriMatcher.match(uri) == 1) {
            // A null argument becomes an empty ContentValues before the insert.
            ContentValues values = contentValues != null ? new ContentValues(contentValues) : new ContentValues();
            long insert = DatabaseHelper.getInstance(getContext()).getWritableDatabase().insert(tableName, null, values);
            if (insert != -1) {
                // The returned URI is built on MatchHistoryContract.CONTENT_URI with the new row
                // id, and observers of that row URI are notified.
                Uri withAppendedId = ContentUris.withAppendedId(MatchHistoryContract.CONTENT_URI, insert);
                getContext().getContentResolver().notifyChange(withAppendedId, null);
                return withAppendedId;
            }
            // SQLiteDatabase.insert reports failure as -1, which is turned into an exception
            // naming the request URI.
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Only the table URI accepts inserts; a row URI such as one ending in notes/5 falls
        // through to here.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public final boolean onCreate() {
        // Nothing is opened here; each operation fetches the database from the helper when it is
        // called.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        SQLiteQueryBuilder sQLiteQueryBuilder = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);
        if (match == 1) {
            sQLiteQueryBuilder.setTables(tableName);
            sQLiteQueryBuilder.setProjectionMap(projectionMap);
        } else if (match == 2) {
            sQLiteQueryBuilder.setTables(tableName);
            sQLiteQueryBuilder.setProjectionMap(projectionMap);
            // The builder ANDs this id condition with any selection passed in str.
            sQLiteQueryBuilder.appendWhere("_id=" + ((String) uri.getPathSegments().get(1)));
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // When the sort order is null or empty, rows come back newest first by the created column.
        if (TextUtils.isEmpty(str2)) {
            str2 = "created DESC";
        }
        DatabaseHelper helper = DatabaseHelper.getInstance( getContext() );
        SQLiteDatabase sQLiteDatabase = helper.getReadableDatabase();
        Cursor query = sQLiteQueryBuilder.query(sQLiteDatabase, strArr, str, strArr2, null, null, str2);
        query.setNotificationUri(getContext().getContentResolver(), uri);
        return query;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        String p;
        DatabaseHelper helper = DatabaseHelper.getInstance( getContext() );
        SQLiteDatabase sQLiteDatabase = helper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        int count;
        if (match == 1) {
            count = sQLiteDatabase.update(tableName, contentValues, str, strArr);
        } else if (match == 2) {
            p = (String) uri.getPathSegments().get(1);
            StringBuilder sb = new StringBuilder();
            sb.append("_id=");
            sb.append(p);
            // Same id-plus-selection combination as in delete.
            sb.append(!TextUtils.isEmpty(str) ? " AND (" + str + ")" : "");

            count = sQLiteDatabase.update(tableName, contentValues, sb.toString(), strArr);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
