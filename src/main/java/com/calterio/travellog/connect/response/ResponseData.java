/*
 * Base for single-object replies: the constructor checks the text, parses the root, reads data.ret
 * into mRet and passes a data.message object to processJsonMessage, which subclasses override to
 * fill their fields; if message is a string, it becomes the error text instead.
 */
package com.calterio.travellog.connect.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {
	protected boolean mRet;
	protected String error = "";
	
	public ResponseData(String responseText) throws ResponseDataException
	{
		if(responseText == null || responseText.length() == 0){
			throw new ResponseDataException("No response data from service");
		}
		
		// Both hooks run inside this constructor, before subclass field initializers, and those
		// initializers would overwrite any values the hooks set.
		this.onInit();

		JSONObject json = null;
		try
		{
			json = new JSONObject(responseText);
		}
		catch (JSONException e)
		{
			throw new ResponseDataException("Response root json format error :" + e.getMessage());
		}
		
		JSONObject data = null;
		try
		{
			data = json.getJSONObject("data");
			mRet = Integer.parseInt(data.getString("ret")) >= 1;
		}
		catch (JSONException e)
		{
			throw new ResponseDataException("Response data json format error :" + e.getMessage());
		}
		
		JSONObject message = null;
		try
		{
			// If message is missing, the subclass hook is skipped and its fields stay at their
			// defaults.
			message = data.getJSONObject("message");
		}
		catch (JSONException e)
		{
			try
			{
				error = data.getString("message");
				return;
			}
			catch (JSONException e1)
			{
				return;
			}
		}
		
		try
		{
			this.processJsonMessage(message);
		}
		catch (JSONException e)
		{
			throw new ResponseDataException("Message data json format error : " + e.getMessage());
		}
	}
	
	
	public boolean getRet()
	{
		return this.mRet;
	}
	
	public String getError()
	{
		return this.error;
	}
	
	protected void onInit()
	{
		
	}
	
	protected void processJsonMessage(JSONObject message) throws JSONException
	{
		
	}
	
	
	@Override
	public String toString()
	{
		return String.format("[ResponseData][ret=%s, error=%s]", this.mRet, this.error);
	}
}
