/*
 * Form-encodes, once at construction, the parameters that ConnectMannager.requestfeedback POSTs.
 * since always goes as decimal text, so "since=0" asks for everything; a null string argument,
 * such as the token, drops its pair.
 */
package com.calterio.travellog.push;

import com.calterio.travellog.connect.ConnectMannager;

/**
 * Asks the server for this device's messages of one type (such as "feedback") since a time in
 * seconds; 0 asks for all of them.
 */
public class RequestPush {
	private String mParams;

	public RequestPush(String deviceId, String app, String appVersion, String model, String type,
			long since, String token) {
		mParams = ConnectMannager.params("device_id", deviceId, "app", app, "app_ver", appVersion,
				"model", model, "type", type, "since", String.valueOf(since), "token", token);
	}

	public String getParams() {
		return mParams;
	}
}
