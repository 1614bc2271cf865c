/*
 * Holds the result of an update check: the ResponseData constructor parses the reply and calls
 * processJsonMessage, which fills the version string, download URI and intro text that the getters
 * return.
 */
package com.calterio.travellog.connect.response;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckUpdate extends ResponseData implements Serializable{
	
	//新版本号
	private String ver;
	//新版本下载地址
	private URI url;
	
	private String mNewVerIntro;

	public CheckUpdate(String responseText) throws ResponseDataException
	{
		super(responseText);
	}
	
	public String getVer()
	{
		return this.ver;
	}
	
	public URI getUrl()
	{
		return this.url;
	}
	
	public String getIntro()
	{
		return this.mNewVerIntro;
	}
	
	
	@Override
	protected void processJsonMessage(JSONObject message) throws JSONException
	{
		// All three keys are required; a malformed url is rethrown as JSONException, which
		// ResponseData wraps in ResponseDataException.
		try
		{
			// 更新Url数据
			this.url = new URI(message.getString("url"));
			this.ver = message.getString("ver");
			this.mNewVerIntro = message.getString("new");
		}
		catch (URISyntaxException e)
		{
			// 转换错误
			throw new JSONException("check update url format error");
		}
	}
	
	@Override
	public String toString() {
		return String.format("[ResponseData][CheckUpdate][ver=%s, url=%s]", this.ver, this.url);
	}
}
