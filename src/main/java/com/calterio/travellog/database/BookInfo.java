/*
 * Plain holder for one travel log entry, filled from a LogInfo reply or from a bookinfo row by
 * DbMannager, and written back by DbMannager.updateBookInfo.
 */
package com.calterio.travellog.database;

public class BookInfo
{
	private String mId;
	private String mImgUrl;
	private String mTitle;
	/**
	 * Sort key for DbMannager's queries, newest first.
	 */
	private int mUsingDate;
	private String mPostDate;
	private String mUserName;
	private String mMddName;
	/**
	 * 1 once the entry is marked downloaded, else 0; it is filled only when the entry is read from
	 * the database.
	 */
	private int mIsDown;
	
	public String getId()
	{
		return mId;
	}
	
	public void setId(String id)
	{
		mId = id;
	}
	
	public String getImgUrl()
	{
		return mImgUrl;
	}
	
	public void setImgUrl(String url)
	{
		mImgUrl = url;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public int getUsingDate()
	{
		return mUsingDate;
	}
	
	public void setUsingDate(int date)
	{
		mUsingDate = date;
	}
	
	public String getPostDate()
	{
		return mPostDate;
	}
	
	public void setPostDate(String date)
	{
		mPostDate = date;
	}
	
	public String getUserName()
	{
		return mUserName;
	}
	
	public void setUserName(String name)
	{
		mUserName = name;
	}
	
	public String getMddName()
	{
		return mMddName;
	}
	
	public void setMddName(String name)
	{
		mMddName = name;
	}
	
	public void setIsDown(int isDown)
	{
		mIsDown = isDown;
	}
	
	public int getIsDown()
	{
		return mIsDown;
	}
}
