/*
 * Opens call.db at schema version 1 and creates its one table on first use; onUpgrade does
 * nothing, so raising the version changes no table.
 */
package com.zennonia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 通话记录(异常挂断后补报),与CallNumberHelper分开的数据库文件
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context) {
		super(context, "call.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Three columns: an integer room key and two times kept as text.
		db.execSQL("create table call_one (room_key INTEGER, jt_time TEXT, call_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
