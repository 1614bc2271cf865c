/*
 * Shared setup for the Robolectric tests. start wipes the picture folder, sets the device id,
 * marks the network online and starts a TravelServer over stubs/. serve keeps one server in
 * sServer; data makes edited copies of the stub data; waitFor drives the main looper, so messages
 * posted by worker threads get handled.
 */
package com.calterio.travellog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.calterio.travellog.connect.ConnectMannager;
import com.calterio.travellog.database.DbCreate;
import com.calterio.travellog.database.DbMannager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import travelserver.TravelServer;

/**
 * What the device and the world give the app in the tests and the start command: the replacement
 * server, an empty /sdcard/mfw/travelDiary, a network and an ANDROID_ID.
 */
public final class TestHost {
	public static final String ROOT = "/sdcard/mfw/travelDiary";
	public static final String DEVICE_ID = "a1b2c3d4e5f60718";

	/**
	 * The running server; serve stops it before starting the next, so there is only ever one.
	 */
	private static TravelServer sServer;

	/** A fresh server with the data that stubs/ ships, and a device that is online. */
	public static TravelServer start() throws Exception {
		// Wiped so pictures saved by an earlier run don't change what the app finds on the card.
		delete(new File(ROOT));
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		setOnline(true);
		return serve(new File("stubs"));
	}

	/** The database, with the server's books stored as the main page stores them. */
	public static DbMannager storeBooks() {
		new DbCreate().createDb();
		DbMannager db = new DbMannager();
		// Fetches the list through the same server the app uses, so the stored books match the
		// stub data.
		db.updateBookInfo(new ConnectMannager().getList("http://www.travelnotes.example/mobile/travelnotes/getlist.php").getList());
		return db;
	}

	/** Puts a server for dir/data.json in place of the one before. */
	public static TravelServer serve(File dir) throws Exception {
		if (sServer != null) {
			sServer.stop();
		}
		sServer = new TravelServer(dir);
		sServer.useAsProxy();
		return sServer;
	}

	/**
	 * A folder with the pictures of stubs/ and its data.json changed by the given edit.
	 */
	public static File data(Edit edit) throws Exception {
		// A new temporary folder on each call; the edit changes the parsed JSON before it is
		// written there.
		File dir = Files.createTempDirectory("travelserver").toFile();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
		edit.apply(data);
		Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes("UTF-8"));
		// A link to the stub pictures rather than a copy, so every edited data set serves the same
		// images.
		Files.createSymbolicLink(new File(dir, "pic").toPath(), new File("stubs/pic").getAbsoluteFile().toPath());
		return dir;
	}

	public interface Edit {
		void apply(JSONObject data) throws Exception;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees the device as offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper, as the device would, until the condition holds; fails after 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 20000 ms away. Each pass runs queued main-thread work and then checks,
		// so a condition already true returns on the first pass, and otherwise it polls every 20
		// ms.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	private static void delete(File f) {
		// Children go first, because File.delete fails on a folder that isn't empty; listFiles is
		// null for a plain or missing file, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// The result is ignored, so a missing ROOT is no error.
		f.delete();
	}
}
