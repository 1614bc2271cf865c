/*
 * Builds checkUpdate's query, a single ver pair with Global.VER_CODE as decimal text; for the
 * current value that is ver=1.
 */
package com.calterio.travellog.connect.request;

import com.calterio.travellog.connect.ConnectMannager;
import com.calterio.travellog.global.Global;

/**
 * Asks the server for the newest app version, telling it the version this app runs.
 */
public class Update {

	public String getParams() {
		return ConnectMannager.params("ver", String.valueOf(Global.VER_CODE));
	}
}
