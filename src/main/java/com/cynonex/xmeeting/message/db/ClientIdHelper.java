/*
 * Opens the client_id.db SQLite file at schema version 2 and defines its single client table, with
 * one row per conference number, client id, email, user name and numeric time. Both database
 * getters turn on write-ahead logging unless the device model string contains one excluded model.
 */
package com.cynonex.xmeeting.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class ClientIdHelper extends SQLiteOpenHelper {


	public ClientIdHelper(Context context) {
		super(context, "client_id.db", null, 2);

	}

	/**
	 * 提升写入速度,中兴 U930HD 机型不打开日志模式
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {

		SQLiteDatabase db = super.getReadableDatabase();

		// The contains test on Build.MODEL is case-sensitive, so only model strings holding that
		// exact text skip WAL.
		if (!Build.MODEL.contains("ZTE U930HD")) {
			db.enableWriteAheadLogging();
		}

		return db;
	}

	/**
	 * 提升写入速度,中兴 U930HD 机型不打开日志模式
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {

		SQLiteDatabase db = super.getWritableDatabase();

		if (!Build.MODEL.contains("ZTE U930HD")) {
			db.enableWriteAheadLogging();
		}

		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlString = "CREATE table IF NOT EXISTS client (_id INTEGER PRIMARY KEY AUTOINCREMENT,conf_number TEXT,client_id TEXT,email TEXT,userName TEXT,time INTEGER);";
		db.execSQL(sqlString);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 2 is passed to the constructor, so newVersion is always 2 here, and every
		// upgrade from version 1 drops the table and its rows before rebuilding it.
		if(newVersion >= 2){
			db.execSQL("DROP TABLE IF EXISTS client");
			onCreate(db);
		}


	}

	/**
	 * This empty override replaces the default, which throws on a lower version, so a downgrade
	 * opens the file with the table left as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
