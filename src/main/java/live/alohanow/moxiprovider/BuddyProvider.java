/*
 * Exposes the users table through a content provider under its own authority, with notes
 * addressing the whole table (code 1) and notes/<number> one row (code 2). Every operation matches
 * the URI first and throws IllegalArgumentException for anything else. Row URIs have their id
 * folded into the where clause. Each operation asks DatabaseHelper.getInstance for the helper
 * itself, because onCreate opens nothing. Inserts, updates and deletes notify observers, and query
 * cursors watch the URI they were opened on.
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

import app.db.BuddyNotes;
import app.db.DatabaseHelper;

public class BuddyProvider extends ContentProvider {

	/**
	 * Name of the table that every operation uses.
	 */
	public static String table = "users";

	private static final UriMatcher uriMatcher;
	/**
	 * Columns a query may request, each mapped to itself; with a null projection the builder
	 * returns all eleven.
	 */
	private static HashMap<String, String> projectionMap;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The # wildcard accepts only digits, so code 2 URIs always hold the row id at path
		// segment 1.
		uriMatcher.addURI("live.alohanow.moxiprovider.BuddyPad", "notes", 1);
		uriMatcher.addURI("live.alohanow.moxiprovider.BuddyPad", "notes/#", 2);

		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("name", "name");
		projectionMap.put("gender", "gender");
		projectionMap.put("hino", "hino");
		projectionMap.put("img", "img");
		projectionMap.put("ls", "ls");
		projectionMap.put("nn", "nn");
		projectionMap.put("ut", "ut");
		projectionMap.put("pt", "pt");
		projectionMap.put("status", "status");
		projectionMap.put("c", "c");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The helper is looked up on each call rather than kept from onCreate.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String finalWhere;

		int count;

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete(table, // The database
														// table name
					selection, // The incoming where
									// clause column
					selectionArgs // The incoming where
									// clause values
					);
			break;

		case 2:
			// notes/12 with selection "gender=?" becomes "_id=12 AND (gender=?)"; selectionArgs
			// still bind to the caller's placeholders.
			finalWhere = "_id=" + uri.getPathSegments().get(1);

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND " + "(" + selection + ")";
			}
			count = db.delete(table, finalWhere, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies observers of the incoming URI even if the count is zero.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public String getType(Uri uri) {

		switch (uriMatcher.match(uri)) {
		case 1:
			// Directory type for the table URI, item type for a single row.
			return "vnd.android.cursor.dir/vnd.google.buddy";
		case 2:
			return "vnd.android.cursor.item/vnd.google.buddy";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the table URI accepts inserts; a row URI is rejected.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;

		if (initialValues != null) {
			// The caller's map is copied, and a null map becomes an empty one.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		long rowId = db.insert(table, null, values);

		// A return of -1 from insert means no row was written, and it becomes an SQLException.
		if (rowId == -1) {

			throw new SQLException("Failed to insert row into " + uri);
		}

		// The returned and notified URI is built on BuddyNotes.CONTENT_URI with the new row id,
		// not on the incoming URI.
		Uri buddyUri = ContentUris.withAppendedId(BuddyNotes.CONTENT_URI, rowId);

		getContext().getContentResolver().notifyChange(buddyUri, null);

		return buddyUri;
	}

	/**
	 * Reports success without opening anything; the database is reached through the helper in each
	 * operation.
	 */
	@Override
	public boolean onCreate() {

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String orderBy) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String finalWhere;

		switch (uriMatcher.match(uri)) {

		case 1:

			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			break;
		case 2:

			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			// The builder combines this id condition with the caller's selection.
			finalWhere = "_id=" + uri.getPathSegments().get(1);

			qb.appendWhere(finalWhere);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String order;

		if (TextUtils.isEmpty(orderBy)) {
			// Without a caller ordering, rows are sorted by name, one of the mapped columns.
			order = "name ASC";
		} else {
			order = orderBy;
		}

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, order);

		// Registers the cursor on the requested URI so later notifyChange calls on it reach the
		// cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String finalWhere;

		int count;

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update(table, // The database
														// table name.
					values, // A map of column names, and
									// the values to go into them
					selection, // The where column names
					selectionArgs // The where column values
			);
			break;

		case 2:
			// Same id-plus-selection where clause as delete, so a row URI can only touch that row.
			finalWhere = "_id=" + uri.getPathSegments().get(1);

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND " + "(" + selection + ")";
			}

			count = db.update(table, values, finalWhere, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies observers of the incoming URI whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

}
