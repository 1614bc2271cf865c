/*
 * A stand-in for the travel-log app's server (www.travelnotes.example), for the tests and the start
 * command: a small replacement, not the real server. It answers the app's calls from data.json
 * beside it (the book list, each book's content, the newest app version, the ads), serves the
 * pictures in pic/ that those answers point to, and keeps the feedback that each device sends,
 * starting from the conversations that data.json holds. It listens on a loopback port; the app
 * reaches it through the JVM's HTTP proxy settings, so the app's URLs stay as they are.
 */
package travelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelServer {
	public static final String HOST = "http://www.travelnotes.example";
	private static final String API = "/mobile/travelnotes/";

	private final File mDir;
	private final JSONObject mData;
	/** Each device's conversation, oldest first. */
	private final Map<String, List<JSONObject>> mFeedback = new HashMap<String, List<JSONObject>>();
	private final HttpServer mServer;

	/** Serves dir/data.json and dir/pic on a free loopback port. */
	public TravelServer(File dir) throws IOException, JSONException {
		mDir = dir;
		mData = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
				StandardCharsets.UTF_8));
		JSONObject conversations = mData.getJSONObject("feedback");
		for (Iterator<String> devices = conversations.keys(); devices.hasNext();) {
			String device = devices.next();
			JSONArray messages = conversations.getJSONArray(device);
			for (int i = 0; i < messages.length(); i++) {
				conversation(device).add(messages.getJSONObject(i));
			}
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** Sends this JVM's plain HTTP requests, and so the app's, to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange);
			String answer = null;
			if (path.startsWith("/pic/")) {
				File pic = new File(mDir, "pic/" + new File(path).getName());
				body = pic.isFile() ? Files.readAllBytes(pic.toPath()) : null;
				type = "image/png";
			} else {
				switch (path) {
				case API + "getlist.php":
					answer = list();
					break;
				case API + "getcontent.php":
					answer = content(params.get("id"));
					break;
				case API + "checkupdate.php":
					answer = checkUpdate(params.get("ver"));
					break;
				case API + "getad.php":
					answer = ads(params.get("channel"));
					break;
				case API + "sendfeedback.php":
					answer = sendFeedback(params.get("device_id"), params.get("content"));
					break;
				case API + "getfeedback.php":
					answer = feedback(params.get("device_id"));
					break;
				}
				body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The query's parameters, and a form body's. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** The envelope that every answer comes in: {"data": {"ret": "1" or "0", "message": ...}}. */
	private static String envelope(boolean ret, Object message) throws JSONException {
		return new JSONObject().put("data", new JSONObject().put("ret", ret ? "1" : "0")
				.put("message", message)).toString();
	}

	private static String picUrl(String name) {
		return HOST + "/pic/" + name;
	}

	private String list() throws JSONException {
		JSONArray books = mData.getJSONArray("books");
		JSONArray list = new JSONArray();
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			list.put(new JSONObject().put("id", book.getString("id"))
					.put("img", picUrl(book.getString("img")))
					.put("title", book.getString("title"))
					.put("using_date", book.getInt("using_date"))
					.put("post_date", book.getString("post_date"))
					.put("username", book.getString("username"))
					.put("mddname", book.getString("mddname")));
		}
		return envelope(true, list);
	}

	private String content(String id) throws JSONException {
		JSONArray books = mData.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if (book.getString("id").equals(id)) {
				JSONArray pics = book.getJSONArray("img_list");
				JSONArray urls = new JSONArray();
				for (int j = 0; j < pics.length(); j++) {
					urls.put(picUrl(pics.getString(j)));
				}
				return envelope(true, new JSONObject().put("id", id)
						.put("img_width", book.getInt("img_width"))
						.put("content", book.getString("content")).put("img_list", urls));
			}
		}
		return envelope(false, "no such book: " + id);
	}

	/** The newest version, when it is above the one that the app runs. */
	private String checkUpdate(String ver) throws JSONException {
		JSONObject newest = mData.getJSONObject("version");
		try {
			if (Integer.parseInt(newest.getString("ver")) <= Integer.parseInt(ver)) {
				return envelope(false, "no newer version");
			}
		} catch (NumberFormatException e) {
			return envelope(false, "no version given");
		}
		return envelope(true, newest);
	}

	private String ads(String channel) throws JSONException {
		if (channel == null) {
			return envelope(false, "no channel given");
		}
		JSONArray ads = mData.getJSONArray("ads");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
			list.put(ad.put("img", picUrl(ad.getString("img"))));
		}
		return envelope(true, list);
	}

	private synchronized List<JSONObject> conversation(String device) {
		List<JSONObject> messages = mFeedback.get(device);
		if (messages == null) {
			messages = new ArrayList<JSONObject>();
			mFeedback.put(device, messages);
		}
		return messages;
	}

	private String sendFeedback(String device, String content) throws JSONException {
		if (device == null || content == null || content.trim().length() == 0) {
			return envelope(false, "a device and a message are needed");
		}
		List<JSONObject> messages = conversation(device);
		synchronized (this) {
			messages.add(new JSONObject().put("from_user", true).put("msg_content", content)
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		}
		return envelope(true, "ok");
	}

	/** The device's conversation, newest first; of two at the same second, the later sent first. */
	private String feedback(String device) throws JSONException {
		if (device == null) {
			return envelope(false, "no device given");
		}
		List<JSONObject> messages;
		synchronized (this) {
			messages = new ArrayList<JSONObject>(conversation(device));
		}
		Collections.reverse(messages);
		messages.sort((a, b) -> Long.compare(Long.parseLong(b.optString("timestamp")),
				Long.parseLong(a.optString("timestamp"))));
		return envelope(true, new JSONArray(messages));
	}
}
