/*
 * A value holder that DownloadThread is given and hands back in its listener callbacks;
 * ContentActivity sets tmpPath to path plus ".tmp".
 */
package com.calterio.travellog.connect.download;

/**
 * One file to download: it is written to tmpPath and renamed to path once complete.
 */
public class DownloadInfo {
	private String mId;
	private String mUrl;
	private String mTmpPath;
	private String mPath;

	public DownloadInfo(String id, String url, String tmpPath, String path) {
		mId = id;
		mUrl = url;
		mTmpPath = tmpPath;
		mPath = path;
	}

	public String getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTmpPath() {
		return mTmpPath;
	}

	public String getPath() {
		return mPath;
	}
}
