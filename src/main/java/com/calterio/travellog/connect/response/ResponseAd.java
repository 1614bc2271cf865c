/*
 * Parses an ad-list reply the way ResponseData does, except that data.message must be an array:
 * the constructor checks ret, then calls processJsonMessage for each element, which builds a child
 * ResponseAd and downloads its icon through getImage and readStream. The parsing instance holds
 * the list, and each child holds one ad's fields. Downloads run inside the constructor, one per
 * ad, so building an instance blocks on the network.
 */
package com.calterio.travellog.connect.response;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.calterio.travellog.util.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAd implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * True when data.ret parses to 1 or more.
	 */
	protected boolean ret;
	protected String error = "";
	
	private String mAdTitle;
	private Drawable mAdIcon;
	private String  mAdUrl;
	private String mCtime;
	private int sort;
	private int is_outer;
	
	/**
	 * Set only by the parsing constructor or setList; children made with the no-arg constructor
	 * leave it null.
	 */
	private ArrayList<ResponseAd> list;
	
	public ResponseAd()
	{
		
	}
	
	/**
	 * Throws ResponseDataException for empty text, bad JSON, a missing data or ret, or a bad
	 * message entry; network errors from getImage pass through unwrapped.
	 */
	public ResponseAd(String responseText) throws Exception
	{
		if(responseText == null || responseText.length() == 0){
			throw new ResponseDataException("No response data from service");
		}
		list = new ArrayList<ResponseAd>();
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
			// Example: "0" gives false and "3" gives true; a non-numeric value throws
			// NumberFormatException, which is not wrapped.
			ret = Integer.parseInt(data.getString("ret")) >= 1;
			Log.e("Main","----------"+ ret);
		}
		catch (JSONException e)
		{
			throw new ResponseDataException("Response data json format error :" + e.getMessage());
		}
		
		JSONArray message = null;
		try
		{
			message = data.getJSONArray("message");
		}
		catch (JSONException e)
		{
			// A non-array message is taken as the error string; if it is neither, the list stays
			// empty and error keeps its initial value.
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
			// Walks the array backwards, so message [A, B, C] yields list [C, B, A].
			for (int i = message.length() - 1; i >= 0; i--) {
				this.processJsonMessage(message.getJSONObject(i));
			}
			
		}
		catch (JSONException e)
		{
			throw new ResponseDataException("Message data json format error : " + e.getMessage());
		}
	}
	
	public ArrayList<ResponseAd> getList(){
		return list;
	}
	
	public boolean getRet()
	{
		return this.ret;
	}
	
	public String getError()
	{
		return this.error;
	}
	
	protected void onInit()
	{
		
	}
	
	
	@Override
	public String toString()
	{
		return String.format("[ResponseData][ret=%s, error=%s]", this.ret, this.error);
	}
	
	public void setRet(boolean ret)
	{
		this.ret = ret;
	}
	
	public void setError(String error)
	{
		this.error = error;
	}

	public String getmCtime() {
		return mCtime;
	}

	public void setmCtime(String mCtime) {
		this.mCtime = mCtime;
	}

	public String getmAdTitle() {
		return mAdTitle;
	}

	public Drawable getmAdIcon() {
		return mAdIcon;
	}

	public String getmAdUrl() {
		return mAdUrl;
	}

	public int getSort() {
		return sort;
	}

	public int getIs_outer() {
		return is_outer;
	}

	public void setmAdTitle(String mAdTitle) {
		this.mAdTitle = mAdTitle;
	}

	public void setmAdIcon(Drawable mAdIcon) {
		this.mAdIcon = mAdIcon;
	}

	public void setmAdUrl(String mAdUrl) {
		this.mAdUrl = mAdUrl;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setIs_outer(int is_outer) {
		this.is_outer = is_outer;
	}

	public void setList(ArrayList<ResponseAd> list) {
		this.list = list;
	}

	protected void processJsonMessage(JSONObject message) throws Exception
	{
		ResponseAd ad = new ResponseAd();
		ad.setmAdTitle(message.getString("title"));
		
		// Fetches the image synchronously over HTTP; on Android this must not run on the main
		// thread.
		ad.setmAdIcon(new BitmapDrawable(ImageHelper.bytesToBitmap(ResponseAd.getImage(message.getString("img")))));
		ad.setSort(message.getInt("sort"));
		ad.setmCtime(message.getString("ctime"));
		ad.setIs_outer(message.getInt("is_outer"));
		ad.setmAdUrl(message.getString("url"));
		
		// The child goes into this instance's list, not its own.
		list.add(ad);
	}
	/**
	 * Returns null for any status other than 200. The connect timeout is 6000 ms and no read
	 * timeout is set. The connection is released whatever the outcome.
	 */
	public static byte[] getImage(String urlpath) throws Exception {  
		 URL url = new URL(urlpath);  
		 	byte[] data=null;
		 HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		 try {
			 conn.setRequestMethod("GET");  
			 conn.setConnectTimeout(6 * 1000);  
			 if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
				 InputStream inputStream = conn.getInputStream();  
				 data = readStream(inputStream);  
			 }  
		 } finally {
			 conn.disconnect();
		 }
		 return data;
	}
	
	/**
	 * Copies the stream into memory in reads of up to 1024 bytes until read returns -1, then
	 * closes both streams; a 2500-byte body takes at least three reads.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {  
		 ByteArrayOutputStream outstream = new ByteArrayOutputStream();  
		 byte[] buffer = new byte[1024];  
		 int len = -1;  
		 while ((len = inStream.read(buffer)) != -1) {  
			 outstream.write(buffer, 0, len);  
		 }  
		 outstream.close();  
		 inStream.close();  
		 return outstream.toByteArray();  
	}
}
