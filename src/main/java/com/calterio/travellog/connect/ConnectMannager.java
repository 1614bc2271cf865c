/*
 * Sends the app's requests to its server and wraps each text answer in a response type. Every
 * public call builds a URL under SERVER and goes through request, which sends a GET with a query
 * string or a POST with a form body. params form-encodes the pairs, and the request types call it
 * too. The calls differ on failure: checkUpdate and getContent return null, getList still returns
 * a result, and the rest throw to their caller.
 */
package com.calterio.travellog.connect;

import com.calterio.travellog.connect.request.GetAd;
import com.calterio.travellog.connect.request.Update;
import com.calterio.travellog.connect.response.CheckUpdate;
import com.calterio.travellog.connect.response.Content;
import com.calterio.travellog.connect.response.LogInfo;
import com.calterio.travellog.connect.response.ResponseAd;
import com.calterio.travellog.connect.response.ResponseData;
import com.calterio.travellog.push.RequestFeedback;
import com.calterio.travellog.push.RequestPush;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's calls to its server. Each call blocks, so it must run off the main thread.
 */
public class ConnectMannager {
	private static final String SERVER = "http://www.travelnotes.example/mobile/travelnotes/";

	private static ConnectMannager sInstance;

	/**
	 * Creates the one shared instance on first use; synchronized so two threads can't both create
	 * it.
	 */
	public static synchronized ConnectMannager getInstance() {
		if (sInstance == null) {
			sInstance = new ConnectMannager();
		}
		return sInstance;
	}

	/**
	 * Null when the server can't be reached or its answer can't be read.
	 */
	public CheckUpdate checkUpdate(Update update) {
		try {
			return new CheckUpdate(request(SERVER + "checkupdate.php", update.getParams(), false));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A book's text and pictures; null when they can't be had.
	 */
	public Content getContent(String id) {
		try {
			Content content = new Content(request(SERVER + "getcontent.php", params("id", id), false));
			// A response counts only when ret is true and both arrays are present, so callers such
			// as ContentActivity can index them without null checks.
			return content.getRet() && content.getContent() != null && content.getImgUrl() != null ? content : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * An unreachable server gives an empty list.
	 */
	public LogInfo getList(String url) {
		String text = null;
		try {
			// text stays null on failure and is still handed to LogInfo.
			text = request(url, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new LogInfo(text);
	}

	public ResponseAd getAd(GetAd ad) throws Exception {
		return new ResponseAd(request(SERVER + "getad.php", ad.getParams(), false));
	}

	public ResponseData sendFeedback(RequestFeedback feedback) throws Exception {
		return new ResponseData(request(SERVER + "sendfeedback.php", feedback.getParams(), true));
	}

	/**
	 * The server's answer as it comes: the conversation of the device that the request names.
	 */
	public String requestfeedback(RequestPush push) throws Exception {
		return request(SERVER + "getfeedback.php", push.getParams(), true);
	}

	/**
	 * Form-encodes name and value pairs; a pair whose value is null is left out.
	 */
	public static String params(String... pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs alternate name and value, and only values are encoded. Example: params("id",
			// "7", "x", null, "q", "a b") gives id=7&q=a+b, and the & goes in only when a pair is
			// already written.
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] != null) {
					sb.append(sb.length() > 0 ? "&" : "").append(pairs[i]).append('=')
							.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private String request(String url, String params, boolean post) throws Exception {
		// A GET puts params after "?"; a POST, or null params, uses the bare URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(post || params == null ? url : url
				+ "?" + params).openConnection();
		// Connecting gives up after 6 s and each read after 15 s, with an exception that the
		// public calls catch or pass on.
		conn.setConnectTimeout(6 * 1000);
		conn.setReadTimeout(15 * 1000);
		try {
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(params.getBytes("UTF-8"));
				os.close();
			}
			// Any status but 200 becomes an IOException, so an error page is never parsed as data.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// The whole body is read and decoded as UTF-8; the finally block disconnects on every
			// path.
			return new String(ResponseAd.readStream(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
