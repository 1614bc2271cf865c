/*
 * Builds a list of BookInfo from a reply whose data.message is a JSON array; unlike the
 * ResponseData subclasses it never throws, and it logs parse errors while keeping whatever books
 * were read.
 */
package com.calterio.travellog.connect.response;

import com.calterio.travellog.database.BookInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInfo
{
	private ArrayList<BookInfo> mBookList = new ArrayList<BookInfo>();
	
	public LogInfo(String responseText)
	{
		// Null or empty text leaves the list empty.
		if(responseText != null && responseText.length() > 0)
		{
			JSONObject json = null;
			try
			{
				json = new JSONObject(responseText);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return;
			}
			
			JSONArray message = null;
			JSONObject data;
			try
			{
				data = json.getJSONObject("data");
				message = data.getJSONArray("message");
				this.processJsonMessage(message);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<BookInfo> getList()
	{
		return mBookList;
	}
	
	protected void processJsonMessage(JSONArray msgs) throws JSONException
	{
		int i = 0;
		// Reads entries by index until getJSONObject throws, either past the end of the array or
		// on a bad entry; the constructor logs that exception, and books added before it stay in
		// the list.
		while (msgs.getJSONObject(i) != null) {
			JSONObject json = msgs.getJSONObject(i);
			BookInfo bookInfo = new BookInfo();
			bookInfo.setId(json.getString("id"));
			bookInfo.setImgUrl(json.getString("img"));
			bookInfo.setTitle(json.getString("title"));
			bookInfo.setUsingDate(json.getInt("using_date"));
			bookInfo.setPostDate(json.getString("post_date"));
			bookInfo.setUserName(json.getString("username"));
			bookInfo.setMddName(json.getString("mddname"));
			
			mBookList.add(bookInfo);
			i++;
		}
	}
}
