/*
 * Builds the query for ConnectMannager.getAd: one channel pair, left out entirely when the channel
 * is null.
 */
package com.calterio.travellog.connect.request;

import com.calterio.travellog.connect.ConnectMannager;

/**
 * Asks the server for the ads of a channel.
 */
public class GetAd {
	private String mChannel;

	public GetAd(String channel) {
		mChannel = channel;
	}

	public String getParams() {
		return ConnectMannager.params("channel", mChannel);
	}
}
