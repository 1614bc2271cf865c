/*
 * Creates the SQLite file and the bookinfo table on external storage when the file is absent;
 * DbMannager opens the same path without create flags, so this must run first.
 */
package com.calterio.travellog.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DbCreate
{
	/**
	 * The column order fixes the cursor indexes that DbMannager.getInfoList reads, 0 for id
	 * through 7 for isDown.
	 */
	private final String DB_SCHEMAS = "create table bookinfo (id varchar(20) primary key, "
			+ "url text, title text, usingDate text, postDate text, username text, mdd text, isDown int);";
	
	private SQLiteDatabase mDb;
	
	public DbCreate()
	{
	}
	
	public synchronized void createDb() {
		// 检查数据库文件夹是否存在
		File path = new File("/sdcard/mfw/travelDiary/data/");
		if (!path.exists()) {
			path.mkdirs();
		}

		// 检测数据库是否存在
		File file = new File("/sdcard/mfw/travelDiary/data/", "data");
		if (!file.exists()) {
			// 如果不存在，就创建数据
			mDb = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.CREATE_IF_NECESSARY
							| SQLiteDatabase.OPEN_READWRITE
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// 创建表
			mDb.execSQL(DB_SCHEMAS);
			mDb.close();
		} else {
			if (mDb != null) {
				mDb.close();
			}
		}
	}
}
