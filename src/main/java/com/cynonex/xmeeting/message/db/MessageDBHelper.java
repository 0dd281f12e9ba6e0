/*
 * Opens message.db at schema version 4 and defines the ipvideotalk_msg table for chat messages,
 * with columns for the sender number and name, direction, to-all, delivery, delete and file
 * details. Any version change, up or down, drops the table and rebuilds it empty, so stored
 * messages are not migrated. Both getters enable write-ahead logging except on one excluded device
 * model.
 */
package com.cynonex.xmeeting.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import app.common.Logger;

public class MessageDBHelper extends SQLiteOpenHelper {

	public MessageDBHelper(Context context) {
		super(context, "message.db", null, 4);
	}

	/**
	 * 提升写入速度,中兴 U930HD 机型不打开日志模式
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {

		SQLiteDatabase db = super.getReadableDatabase();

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
		// These local names only feed the SQL text below. Renaming one changes the column in newly
		// created tables but not in existing files, since onCreate runs only when the file is
		// first created or after a drop.
		String HTTP_SIP_NUMBER = "sip_number";
		String SIP_NAME = "name";
		String TIME = "time";
		String MESSAGE = "message";
		String ISCOME = "iscome";
		String ISTOALL = "isToAll";
		String ISNEW = "isnew";
		String SEND_SUCCESS = "send_success";
		String FILE_SIZE = "file_size";
		String FILE_NAME = "file_name";
		// Column types are mixed: time and isnew are TEXT, while iscome, isToAll, send_success,
		// isDelete, anonymous_number and participant_number are INTEGER.
		String sqlString =
				"CREATE table IF NOT EXISTS ipvideotalk_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_type INTEGER,"
						+ HTTP_SIP_NUMBER + " TEXT," + SIP_NAME + " TEXT," + TIME + " TEXT," + ISCOME + " INTEGER ,"
						+ ISTOALL + " INTEGER," + MESSAGE + " TEXT,"

						+ ISNEW + " TEXT," + "web_file_path" + " TEXT ," + SEND_SUCCESS
						+ " INTEGER," + "isDelete" + " INTEGER,"
						+ "anonymous_number" + " INTEGER,"
						+ "file_path" + " TEXT," + FILE_SIZE + " TEXT," + FILE_NAME + " TEXT,"
						+ "participant_number" + " INTEGER);";
		db.execSQL(sqlString);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Runs when the stored version is above 4. Dropping first means onCreate always builds a
		// fresh table instead of keeping the old layout.
		db.execSQL("DROP TABLE IF EXISTS ipvideotalk_msg");
		onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("onUpgrade===========");
		// The drop must come before onCreate, because its IF NOT EXISTS would otherwise leave the
		// old table and columns in place.
		db.execSQL("DROP TABLE IF EXISTS ipvideotalk_msg");
		onCreate(db);
	}

}
