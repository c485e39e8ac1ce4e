/*
 * Fixes the SQLite file name, table and column names and schema version, and builds the create
 * statement from them, so the helper and DAO share one definition.
 */
package com.easemob.easeui.db;

import android.provider.BaseColumns;

/**
 * 记录已呼叫过的号码的DB，数据库表的结构定义
 *
 */
public interface CallNumberDBInfo {
	String DB_NAME = "ouliao.db";
	String TABLE_NAME = "callnumber";
	String COLUMN_ID = BaseColumns._ID;
	String COLUMN_NUMBER = "number";
	String COLUMN_TYPE = "type";
	int START_VERSION = 1;
	String SQL_DB_CREATE = "create table " + TABLE_NAME + " (" + COLUMN_ID
			+ " integer primary key autoincrement," + COLUMN_NUMBER + " varchar,"
			+ COLUMN_TYPE + " integer)";

}
