/*
 * Creates and opens the trackDatabase.db SQLite file at schema version 1 and defines its single
 * log table. BiliDataBaseManager's insert statement and cursor indexes depend on the column order
 * declared here.
 */
package com.base.track.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BiliDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "trackDatabase.db";
	public static final String TB_NAME = "BaseBean";
	private static final int DB_VER = 1;

	public BiliDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _logid autoincrements and is the key used by batch update and delete. The 17 columns
		// after it are read back at cursor indexes 1 to 17 in exactly this order.
		String create_table_sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "(_logid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"eventId VARCHAR," +
				"trackDetail VARCHAR, " +
				"pageName VARCHAR, " +
				"logType VARCHAR, " +
				"user_id VARCHAR, " +
				"deviceInfo VARCHAR, " +
				"logLevel VARCHAR, " +
				"trace_id VARCHAR, " +
				"server_id VARCHAR, " +
				"game_id VARCHAR, " +
				"sdk_ver VARCHAR, " +
				"app_id VARCHAR, " +
				"model_name VARCHAR, " +
				"is_focus INTAGER, " +
				"Uploaded INTAGER, " +
				"logTime LONG, " +
				"trackSn INTAGER)";
		db.execSQL(create_table_sql);
	}

	/**
	 * While DB_VER stays 1 this is not invoked. A higher version would reach this empty body and
	 * leave the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
