/*
 * Keeps a local SQLite list of called numbers, each row a number with an integer type. Every
 * method gets a writable database from the helper, runs one statement or query, and closes the
 * database before returning, so no connection is held between calls. The number column has no
 * unique constraint, so repeated adds store duplicates, and remove and update act on every
 * matching row.
 */
package com.easemob.easeui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录最近所呼叫过的号码的DAO类，仅本地数据
 *
 */
public class CallNumberDao {

	/**
	 * Creates the database file and table on first open; each DAO instance has its own helper.
	 */
	private CallNumberHelper helper;

	public CallNumberDao(Context context) {
		helper = new CallNumberHelper(context);
	}

	public void add(CallNumberInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(CallNumberDBInfo.COLUMN_NUMBER, info.getNumber());
			values.put(CallNumberDBInfo.COLUMN_TYPE, info.getType());

			// The id comes from the autoincrement column; a number already stored gets a second
			// row.
			db.insert(CallNumberDBInfo.TABLE_NAME, null, values);
			db.close();
		}
	}

	public void remove(String number) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String selection = CallNumberDBInfo.COLUMN_NUMBER + "=?";
			String[] selectionArgs = new String[] { number };
			// Deletes every row holding this number, including duplicates added earlier.
			db.delete(CallNumberDBInfo.TABLE_NAME, selection, selectionArgs);
			db.close();
		}
	}

	public void update(CallNumberInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(CallNumberDBInfo.COLUMN_TYPE, info.getType());

			String whereClause = CallNumberDBInfo.COLUMN_NUMBER + "=?";
			String[] whereArgs = { info.getNumber() };
			// Only the type changes; every row with this number gets the new type, and an unknown
			// number changes nothing.
			db.update(CallNumberDBInfo.TABLE_NAME, values, whereClause,
					whereArgs);
			db.close();
		}
	}

	public List<CallNumberInfo> queryAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			List<CallNumberInfo> lst = new ArrayList<CallNumberInfo>();
			// No ORDER BY is given, so the row order is unspecified.
			Cursor cursor = db.query(CallNumberDBInfo.TABLE_NAME, new String[] {
					CallNumberDBInfo.COLUMN_NUMBER,
					CallNumberDBInfo.COLUMN_TYPE }, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				int type = cursor.getInt(1);
				CallNumberInfo info = new CallNumberInfo(number, type);
				lst.add(info);
			}
			cursor.close();
			db.close();
			return lst;
		}
		// Null, not an empty list, means the database was not open, so callers must check for it.
		return null;
	}

	/**
	 * 判断是否已经存在于DB数据中了
	 * 
	 * @param number
	 *            要判断的号码
	 * @return 是否存在于DB中
	 */
	public boolean isExistsInDB(String number) {
		boolean result = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String selection = CallNumberDBInfo.COLUMN_NUMBER + "=?";
			String[] selectionArgs = new String[] { number };
			Cursor cursor = db.query(CallNumberDBInfo.TABLE_NAME,
					new String[] { CallNumberDBInfo.COLUMN_ID }, selection,
					selectionArgs, null, null, null);
			// Any matching row sets the flag; the loop only reads through the matches.
			while (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	
	public List<CallNumberInfo> queryByPage(int pageIndex, int pageCount) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			List<CallNumberInfo> lst = new ArrayList<CallNumberInfo>();
			// Rows come newest first by id. The limit string is offset,count, so pageIndex is a
			// row offset: pageIndex 20 with pageCount 10 skips the 20 newest rows and returns the
			// next 10.
			Cursor cursor = db.query(CallNumberDBInfo.TABLE_NAME, new String[] {
					CallNumberDBInfo.COLUMN_NUMBER,
					CallNumberDBInfo.COLUMN_TYPE }, null, null, null, null,
					CallNumberDBInfo.COLUMN_ID + " desc", pageIndex+","+pageCount);
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				int type = cursor.getInt(1);
				CallNumberInfo info = new CallNumberInfo(number, type);
				lst.add(info);
			}
			cursor.close();
			db.close();
			return lst;
		}
		return null;
	}

	/**
	 *  从本地数据库中得到某个号码对应的type值
	 * @param number
	 * @return 号码对应的type值，不存在时返回-1
	 */
	public int getTypeFromDB(String number){
		int result = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String selection = CallNumberDBInfo.COLUMN_NUMBER + "=?";
			String[] selectionArgs = new String[] { number };
			Cursor cursor = db.query(CallNumberDBInfo.TABLE_NAME,
					new String[] { CallNumberDBInfo.COLUMN_TYPE }, selection,
					selectionArgs, null, null, null);
			// If the number is stored more than once, the first row returned supplies the type,
			// and no order is set.
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
			cursor.close();
			db.close();
		}
		return result;
	}
}
