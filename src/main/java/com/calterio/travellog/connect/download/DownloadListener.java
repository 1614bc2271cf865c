/*
 * In each run, onStarted comes first, then any onProgressUpdate calls, then one of onException or
 * onComplete.
 */
package com.calterio.travellog.connect.download;

/**
 * Called on the download thread.
 */
public interface DownloadListener {
	void onStarted(DownloadInfo info);

	/** length is -1 when the server does not tell it. */
	void onProgressUpdate(long current, long length);

	void onException(DownloadInfo info, String message);

	void onComplete(DownloadInfo info);
}
