/*
 * A Thread that fetches one URL into a file and reports to a DownloadListener as it goes. run
 * calls onStarted, then onProgressUpdate after each block, and ends with onException or
 * onComplete.
 */
package com.calterio.travellog.connect.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into its temporary path, then renames it to its path, so a file at the path
 * is always whole. A failed download leaves no file behind.
 */
public class DownloadThread extends Thread {
	private DownloadInfo mInfo;
	private DownloadListener mListener;

	public DownloadThread(DownloadInfo info, DownloadListener listener) {
		mInfo = info;
		mListener = listener;
	}

	@Override
	public void run() {
		mListener.onStarted(mInfo);
		File tmp = new File(mInfo.getTmpPath());
		try {
			// Creates the book folder, so the first download into a new folder works.
			tmp.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
			conn.setConnectTimeout(6 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + mInfo.getUrl());
			}
			long length = conn.getContentLength();
			long current = 0;
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				// 4096-byte blocks, with progress after each: a 10000-byte file reports 4096,
				// 8192, then 10000.
				for (int n; (n = is.read(buffer)) != -1;) {
					os.write(buffer, 0, n);
					current += n;
					mListener.onProgressUpdate(current, length);
				}
			} finally {
				os.close();
				is.close();
			}
			File file = new File(mInfo.getPath());
			file.getParentFile().mkdirs();
			// Removes an older file first, since File.renameTo can fail when the target already
			// exists.
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("Can't rename " + tmp + " to " + file);
			}
		} catch (Exception e) {
			// Drops the partial temporary file; the listener's message can be null for exceptions
			// that have none.
			tmp.delete();
			mListener.onException(mInfo, e.getMessage());
			return;
		}
		mListener.onComplete(mInfo);
	}
}
