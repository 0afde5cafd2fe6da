/*
 * Opens or creates tracker.db at schema version 1 through SQLiteOpenHelper, whose first open runs
 * onCreate to make tracker_table with an auto-numbered id and one text column per row.
 */
package com.symenix.gpscartracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/** The local store of positions not yet sent: table tracker_table. */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "tracker.db";

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tracker_table (id INTEGER PRIMARY KEY AUTOINCREMENT, massage_string TEXT)");
	}

	/**
	 * The version passed to the super constructor is fixed at 1, so SQLiteOpenHelper never calls
	 * this empty method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Both this and openDataBase only force an open, which runs onCreate when the file is new;
	 * neither keeps the returned database.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void openDataBase() {
		getWritableDatabase();
	}
}
