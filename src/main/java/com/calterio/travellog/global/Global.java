/*
 * Values the whole app shares. DEVICE_ID is null until it is set, and params drops any pair whose
 * value is null.
 */
package com.calterio.travellog.global;

public final class Global {
	/** The versionCode that the manifest gives; a server version above it asks for an upgrade. */
	public static final int VER_CODE = 1;
	/** The channel that the ads are asked for. */
	public static final String CHANNEL = "travelnotes";
	/** This device's ANDROID_ID, set when the main page starts. */
	public static String DEVICE_ID;
}
