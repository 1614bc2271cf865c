/*
 * Reads the uid and uname strings from a login reply's message object; both keys are required, and
 * a missing one ends in ResponseDataException from the ResponseData constructor.
 */
package com.calterio.travellog.connect.response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends ResponseData {
	private String mUid;
	private String mName;

	public LoginResult(String responseText) throws ResponseDataException {
		super(responseText);
	}
	
	public String getUid() {
		return mUid;
	}

	public String getName() {
		return mName;
	}

	@Override
	protected void processJsonMessage(JSONObject message) throws JSONException 
	{
		mUid = message.getString("uid");
		mName = message.getString("uname");
	}
}
