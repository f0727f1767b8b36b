/*
 * Shared SQLite open helper for the aloha.db database at schema version 1; on first creation it
 * builds the buddy, block and match-history tables, taking the table names from the provider
 * classes.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import live.alohanow.moxiprovider.BlockProvider;
import live.alohanow.moxiprovider.BuddyProvider;
import live.alohanow.moxiprovider.MatchHistoryProvider;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	/**
	 * Synchronized so concurrent first calls still create one helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context);

		return instance;
	}

	private DatabaseHelper(Context context) {
		// The application context keeps the singleton from holding the caller's activity.
		super(context.getApplicationContext(), "aloha.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Plain CREATE TABLE, so running it again on the same database throws; each _id is an INTEGER
	 * PRIMARY KEY, so SQLite uses it as the row id.
	 */
	public final void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + BuddyProvider.table + " ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "hino TEXT,"
			+ "name TEXT,"
			+ "gender TINYINT,"
			+ "img TEXT,"
			+ "ls INTEGER,"
			+ "nn INTEGER,"
			+ "ut INTEGER,"
			+ "pt INTEGER,"
			+ "c TEXT,"
			+ "status TEXT);");

		db.execSQL("CREATE TABLE " + BlockProvider.table + " ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "hino TEXT,"
			+ "img TEXT,"
			+ "name TEXT);");

		db.execSQL("CREATE TABLE " + MatchHistoryProvider.tableName + " ("
			+ "_id INTEGER PRIMARY KEY,"
			+ "hino TEXT,"
			+ "name TEXT,"
			+ "img TEXT,"
			+ "l TINYINT,"
			+ "gender TINYINT,"
			+ "r TINYINT,"
			+ "title TEXT,"
			+ "created INTEGER,"
			+ "type TINYINT,"
			+ "dur INTEGER,"
			+ "pl TEXT);");
	}
}
