/*
 * Parses an article reply into text pieces, image URLs and an id through processJsonMessage, which
 * the ResponseData constructor calls; a caller interleaves getContent and getImgUrl, using
 * isImgFirst to know which comes first.
 */
package com.calterio.travellog.connect.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content extends ResponseData{
	private String[] mContent;
	private String[] mImgUrl;
	private int mImageWidth;
	// No initializer: it would run after ResponseData's constructor and undo processJsonMessage.
	private boolean mPicFirst;

	private String mContentId;
	
	public Content(String responseText) throws ResponseDataException {
		super(responseText);
	}
	
	public String[] getContent() {
		return mContent;
	}
	
	public String[] getImgUrl() {
		return mImgUrl;
	}
	
	public boolean isImgFirst() {
		return mPicFirst;
	}
	
	public String getContentId() {
		return mContentId;
	}
	
	@Override
	protected void processJsonMessage(JSONObject message) throws JSONException 
	{
		try
		{
			mContentId = message.getString("id");
			mImageWidth = message.getInt("img_width");
			// Example: "{imgid:1}abc{imgid:2}def" sets mPicFirst and splits into "", "abc", "def";
			// split keeps a leading empty piece but drops trailing empty pieces.
			String content = message.getString("content");
			// the text starts with an image placeholder
			if(content.startsWith("{imgid:")) {
				mPicFirst = true;
			}
			// text pieces between the image placeholders
			mContent = content.split("\\{imgid:[0-9]+\\}");
			JSONArray ja = message.getJSONArray("img_list");
			mImgUrl = new String[ja.length()];
			for(int i = 0; i < ja.length(); i++) {
				mImgUrl[i] = ja.getString(i);
			}
		}
		catch(Exception e) {
			// Errors here are only logged, so any field not yet set stays null or 0.
			e.printStackTrace();
		}
	}
}
