/*
 * Opens one shared SQLite database at version 1. On first creation it builds three tables, for
 * buddies, blocked users and match history, whose names come from the provider classes.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import live.aha.moxiprovider.BlockProvider;
import live.aha.moxiprovider.BuddyProvider;
import live.aha.moxiprovider.MatchHistoryProvider;

public final class DatabaseHelper extends SQLiteOpenHelper
{
	private static DatabaseHelper instance;

	/**
	 * Builds the one instance lazily. The method is synchronized so two threads calling at the
	 * same moment cannot create two helpers.
	 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	private DatabaseHelper(Context context)
	{
		// The application context is kept instead of the caller's, so an activity passed in is not
		// held by the static instance.
		super(context.getApplicationContext(), "aha.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{}

	/**
	 * Each statement is a plain CREATE TABLE. Running this against a database that already holds
	 * these tables throws an SQLException.
	 */
	public void createTables(SQLiteDatabase db)
	{
		String str;

		str = "CREATE TABLE " + BuddyProvider.TABLE_NAME +
			" (" + "_id" + " INTEGER PRIMARY KEY," +
			"hino" + " TEXT," +
			"name" + " TEXT," +
			"gender" + " TINYINT," +
			"img" + " TEXT," +
			"ls" + " INTEGER," +
			"nn" + " INTEGER," +
			"ut" + " INTEGER," +
			"pt" + " INTEGER," +
			"c" + " TEXT," +
			"status" + " TEXT);";
		db.execSQL(str);

		str = "CREATE TABLE " + BlockProvider.TABLE_NAME +
			" (" + "_id" + " INTEGER PRIMARY KEY," +
			"hino" + " TEXT," +
			"img" + " TEXT," +
			"name" + " TEXT);";
		db.execSQL(str);

		str = "CREATE TABLE " + MatchHistoryProvider.TABLE_NAME +
			" (" + "_id" + " INTEGER PRIMARY KEY," +
			"hino" + " TEXT," +
			"name" + " TEXT," +
			"img" + " TEXT," +
			"l" + " TINYINT," +
			"gender" + " TINYINT," +
			"r" + " TINYINT," +
			"title" + " TEXT," +
			"created" + " INTEGER," +
			"type" + " TINYINT," +
			"dur" + " INTEGER," +
			"pl" + " TEXT);";
		db.execSQL(str);
	}
}
