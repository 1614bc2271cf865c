/*
 * Form-encodes one feedback message once, at construction, for ConnectMannager.sendFeedback to
 * POST; a null argument drops its pair from the body.
 */
package com.calterio.travellog.push;

import com.calterio.travellog.connect.ConnectMannager;

/**
 * One feedback message that this device sends to the server.
 */
public class RequestFeedback {
	private String mParams;

	public RequestFeedback(String deviceId, String app, String appVersion, String content) {
		mParams = ConnectMannager.params("device_id", deviceId, "app", app, "app_ver", appVersion,
				"content", content);
	}

	public String getParams() {
		return mParams;
	}
}
