/*
 * Serves one SQLite table from DatabaseHelper's database through the ContentProvider calls; a
 * subclass supplies the authority, table, content uri and default order. The UriMatcher tells the
 * collection (code 1) from one row (code 2). where and args turn a row uri into a leading "_id =
 * ?" bound to its id, and each write notifies the resolver so watching cursors reload.
 */
package live.aha.moxiprovider;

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

import app.data.DatabaseHelper;

/**
 * One table of aha.db behind content://AUTHORITY/notes (all rows) and notes/# (one row by _id).
 */
abstract class NotesProvider extends ContentProvider {
	private final String table;
	private final Uri contentUri;
	/**
	 * Used by query whenever the caller's orderBy is null or empty.
	 */
	private final String defaultOrder;
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * "#" matches digits only, so notes/abc gets NO_MATCH and where rejects it.
	 */
	NotesProvider(String authority, String table, Uri contentUri, String defaultOrder) {
		this.table = table;
		this.contentUri = contentUri;
		this.defaultOrder = defaultOrder;
		uriMatcher.addURI(authority, "notes", 1);
		uriMatcher.addURI(authority, "notes/#", 2);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The database is fetched here on each call rather than in onCreate; reads use the writable
	 * handle too.
	 */
	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
	}

	/** Adds "_id = ?" for a notes/# uri; the id goes in as a parameter. */
	private String where(Uri uri, String selection) {
		switch (uriMatcher.match(uri)) {
			case 1:
				return selection;
			case 2:
				// The caller's selection is wrapped so an OR in it can't escape the id filter:
				// "a=1 OR b=2" becomes "_id = ? AND (a=1 OR b=2)".
				return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The id must come first to bind to the "_id = ?" that where puts first: notes/7 with {"x"}
	 * gives {"7", "x"}.
	 */
	private String[] args(Uri uri, String[] selectionArgs) {
		if (uriMatcher.match(uri) != 2) return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = uri.getPathSegments().get(1);
		if (n > 0) System.arraycopy(selectionArgs, 0, all, 1, n);
		return all;
	}

	@Override
	public String getType(Uri uri) {
		// Unknown uris get the dir type here instead of an exception.
		return uriMatcher.match(uri) == 2 ? "vnd.android.cursor.item/vnd.aha." + table
				: "vnd.android.cursor.dir/vnd.aha." + table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		Cursor c = qb.query(db(), projection, where(uri, selection), args(uri, selectionArgs), null, null,
				TextUtils.isEmpty(orderBy) ? defaultOrder : orderBy);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = db().insert(table, null, values == null ? new ContentValues() : values);
		if (rowId == -1) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// Built on contentUri, not on the uri the caller passed.
		Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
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
