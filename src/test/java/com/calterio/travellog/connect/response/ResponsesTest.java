/*
 * Checks how the response classes turn server JSON text into values. Each test builds an answer in
 * the {"data":{"ret","message"}} envelope, then either reads it back through a response class's
 * getters or expects ResponseDataException. The ad test instead goes through ConnectMannager after
 * TestHost.start(), so its expected titles, link and picture width come from what that host
 * serves. LogInfo and ResponseAd are expected to give empty lists, not exceptions, on bad or
 * refused input.
 */
package com.calterio.travellog.connect.response;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;

import com.calterio.travellog.TestHost;
import com.calterio.travellog.connect.ConnectMannager;
import com.calterio.travellog.connect.request.GetAd;
import com.calterio.travellog.global.Global;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

	/**
	 * The message is pasted in as raw JSON, so callers quote strings themselves ("\"busy\"") and
	 * pass objects or arrays as JSON text.
	 */
	private static String envelope(String ret, String message) {
		return "{\"data\":{\"ret\":\"" + ret + "\",\"message\":" + message + "}}";
	}

	/**
	 * fail sits inside the try, and its AssertionError is not a ResponseDataException, so a
	 * constructor that accepts the text makes the test fail instead of being caught here.
	 */
	private static void assertRefused(String text) {
		try {
			new ResponseData(text);
			fail(text);
		} catch (ResponseDataException expected) {
		}
	}

	@Test
	public void envelopeRetAndError() throws Exception {
		// Both "1" and "2" must read as success; with "0" the message string becomes the error.
		assertTrue(new ResponseData(envelope("1", "{}")).getRet());
		assertTrue(new ResponseData(envelope("2", "{}")).getRet());
		ResponseData refused = new ResponseData(envelope("0", "\"busy\""));
		assertFalse(refused.getRet());
		assertEquals("busy", refused.getError());
		assertRefused(null);
		assertRefused("");
		assertRefused("not json");
		// Valid JSON without the outer "data" object must be refused, as must null, empty and
		// non-JSON text.
		assertRefused("{\"ret\":\"1\"}");
	}

	@Test
	public void kindsReadTheirMessage() throws Exception {
		CheckUpdate update = new CheckUpdate(envelope("1",
				"{\"ver\":\"7\",\"url\":\"http://www.travelnotes.example/a.apk\",\"new\":\"新\"}"));
		assertEquals("7", update.getVer());
		assertEquals("http://www.travelnotes.example/a.apk", update.getUrl().toString());
		assertEquals("新", update.getIntro());
		try {
			// A url that cannot be parsed (it holds a space) must make the whole CheckUpdate
			// constructor throw.
			new CheckUpdate(envelope("1", "{\"ver\":\"7\",\"url\":\"http://a b\",\"new\":\"x\"}"));
			fail("bad url");
		} catch (ResponseDataException expected) {
		}

		LoginResult login = new LoginResult(envelope("1", "{\"uid\":\"42\",\"uname\":\"小林\"}"));
		assertEquals("42", login.getUid());
		assertEquals("小林", login.getName());
		try {
			new LoginResult(envelope("1", "{\"uid\":\"42\"}"));
			fail("no uname");
		} catch (ResponseDataException expected) {
		}

		// The content text is split at {imgid:N} markers: "{imgid:0}山{imgid:1}水" must give "",
		// "山", "水", and the leading empty piece goes with isImgFirst true. "山{imgid:0}" starts
		// with text and so gives false.
		Content content = new Content(envelope("1", "{\"id\":\"9\",\"img_width\":200,"
				+ "\"content\":\"{imgid:0}山{imgid:1}水\",\"img_list\":[\"p0\",\"p1\"]}"));
		assertTrue(content.isImgFirst());
		assertEquals("9", content.getContentId());
		assertEquals(Arrays.asList("", "山", "水"), Arrays.asList(content.getContent()));
		assertEquals(Arrays.asList("p0", "p1"), Arrays.asList(content.getImgUrl()));
		assertFalse(new Content(envelope("1", "{\"id\":\"9\",\"img_width\":200,\"content\":\"山{imgid:0}\","
				+ "\"img_list\":[\"p0\"]}")).isImgFirst());
	}

	@Test
	public void logInfoKeepsTheBooksBeforeABadOne() {
		String book = "{\"id\":\"1\",\"img\":\"i\",\"title\":\"t\",\"using_date\":3,\"post_date\":\"p\","
				+ "\"username\":\"u\",\"mddname\":\"m\"}";
		// The middle entry has only an id. Only the first book is kept, so reading stops at the
		// bad entry and the valid third copy after it is dropped.
		assertEquals(1, new LogInfo(envelope("1", "[" + book + ",{\"id\":\"2\"}," + book + "]")).getList().size());
		assertEquals("m", new LogInfo(envelope("1", "[" + book + "]")).getList().get(0).getMddName());
		// Neither bad text nor null may throw (the test declares no exceptions); the list must
		// just be empty.
		assertEquals(0, new LogInfo("not json").getList().size());
		assertEquals(0, new LogInfo(null).getList().size());
	}

	@Test
	public void adsComeReversedWithTheirPictures() throws Exception {
		TestHost.start();
		ArrayList<ResponseAd> ads = new ConnectMannager().getAd(new GetAd(Global.CHANNEL)).getList();
		assertEquals("写游记赢相机", ads.get(0).getmAdTitle());
		assertEquals(0, ads.get(0).getIs_outer());
		assertEquals("冬季自由行", ads.get(1).getmAdTitle());
		assertEquals("http://www.travelnotes.example/ad/winter.html", ads.get(1).getmAdUrl());
		// A width of 320 shows that the ad picture was fetched and decoded into a BitmapDrawable,
		// not only its link stored.
		assertEquals(320, ((BitmapDrawable) ads.get(1).getmAdIcon()).getBitmap().getWidth());

		ResponseAd refused = new ResponseAd(envelope("0", "\"no channel given\""));
		assertFalse(refused.getRet());
		assertEquals("no channel given", refused.getError());
		// A refused answer must still give an empty list, not null.
		assertTrue(refused.getList().isEmpty());
	}
}
