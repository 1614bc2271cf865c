/*
 * Reads and writes the bookinfo table that DbCreate makes; each public method opens the database,
 * does its work and closes it, and all are synchronized on the instance, so they use mDb one at a
 * time.
 */
package com.calterio.travellog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DbMannager
{
	/**
	 * Non-null only between openDb and closeDb.
	 */
	private SQLiteDatabase mDb;
	
	public synchronized boolean updateBookInfo(ArrayList<BookInfo> list)
	{
		boolean isSuccess = true;
		try
		{
			this.openDb();
			
			if(mDb != null)
			{
				// If any step throws before setTransactionSuccessful, endTransaction in finally
				// rolls back every insert of the batch.
				mDb.beginTransaction();
				
				for(BookInfo info : list)
				{
					ContentValues values = new ContentValues();
					values.put("id", info.getId());
					values.put("url", info.getImgUrl());
					values.put("title", info.getTitle());
					values.put("usingDate", info.getUsingDate());
					values.put("postDate", info.getPostDate());
					values.put("username", info.getUserName());
					values.put("mdd", info.getMddName());
					values.put("isDown", 0);
					
					// insert returns -1 instead of throwing on a duplicate id, so an existing row
					// is left as it was.
					mDb.insert("bookinfo", null, values);
				}
				
				mDb.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isSuccess = false;
		}
		finally
		{
			if (mDb != null)
			{
				mDb.endTransaction();
				this.closeDb();
			}
		}
		
		return isSuccess;
	}
	
	public synchronized ArrayList<BookInfo> getInfoList(int type)
	{
		this.openDb();
		
		String sql = null;
		switch (type)
		{
			// Type 0 gives the three rows with the highest usingDate, type 1 gives all rows, and
			// type 2 gives only rows with isDown=1.
			case 0:
				sql = "select * from bookinfo order by usingDate Desc limit 3";
				break;
				
			case 1:
				sql = "select * from bookinfo order by usingDate Desc";
				break;
				
			case 2:
				sql = "select * from bookinfo where isDown=1 order by usingDate Desc";
				break;
				
			default:
				break;
		}
		
		Cursor cursor = mDb.rawQuery(sql, null);
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		while (cursor.moveToNext())
		{
			BookInfo info = new BookInfo();
			// These indexes follow the column order of DbCreate's schema.
			info.setId(cursor.getString(0));
			info.setImgUrl(cursor.getString(1));
			info.setTitle(cursor.getString(2));
			info.setUsingDate(cursor.getInt(3));
			info.setPostDate(cursor.getString(4));
			info.setUserName(cursor.getString(5));
			info.setMddName(cursor.getString(6));
			info.setIsDown(cursor.getInt(7));
			
			list.add(info);
		}
		
		if(cursor != null)
		{
			cursor.close();
		}
		this.closeDb();
		
		return list;
	}
	
	public synchronized void updateBookDownState(String id, boolean isDown)
	{
		ContentValues value = new ContentValues();
		value.put("isDown", isDown ? 1 : 0);
		this.openDb();

		mDb.update("bookinfo", value, "id=?", new String[] { String.valueOf(id) });
		this.closeDb();
	}
	
	private synchronized void openDb() {
		if (mDb == null) {
			// OPEN_READWRITE is zero, so these flags open the database read-write; without
			// CREATE_IF_NECESSARY, a missing file makes this throw.
			mDb = SQLiteDatabase.openDatabase("/sdcard/mfw/travelDiary/data/data",
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}
	
	private synchronized void closeDb() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			mDb = null;
		}
	}
}
