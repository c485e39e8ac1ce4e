/*
 * Opens the call-number database at version one and runs the shared create statement when the file
 * is first made.
 */
package com.easemob.easeui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 记录已呼叫过的号码的DB
 *
 */
public class CallNumberHelper extends SQLiteOpenHelper {

	public CallNumberHelper(Context context) {
		super(context, CallNumberDBInfo.DB_NAME, null,
				CallNumberDBInfo.START_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CallNumberDBInfo.SQL_DB_CREATE);
	}

	/**
	 * Empty, so raising START_VERSION would open the database with the old table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
