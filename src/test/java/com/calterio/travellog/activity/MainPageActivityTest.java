/*
 * Robolectric tests of MainPageActivity, the launcher page. It shows three big covers in a looping
 * pager, a small list with search and refresh, a flipping ad strip, and update and push dialogs.
 * open() is shared with the other test classes. It waits until the first cover has a title, the
 * database holds five books and the updating dialog is gone, so every later step sees a settled
 * page. Dialogs are found through ShadowDialog's list of shown dialogs: the progress dialog by its
 * type, alert dialogs by their title. idle() runs the main looper's pending work after clicks and
 * key events, whose effects are posted rather than applied at once.
 */
package com.calterio.travellog.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calterio.travellog.R;
import com.calterio.travellog.TestHost;
import com.calterio.travellog.connect.response.CheckUpdate;
import com.calterio.travellog.database.DbMannager;
import com.calterio.travellog.push.ResponsePush;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	/** The main page as the launcher starts it, once the list and the covers have come. */
	static MainPageActivity open(Intent intent) throws Exception {
		ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class, intent).setup();
		final MainPageActivity a = c.get();
		TestHost.waitFor("the big covers", () -> text(a, R.id.cover_title1).length() > 0
				&& new DbMannager().getInfoList(1).size() == 5 && !updating());
		return a;
	}

	private static String text(Object parent, int id) {
		// Takes either a row view or the activity, since each has its own findViewById.
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((MainPageActivity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The "updating" dialog, once it has shown. */
	private static ProgressDialog updatingDialog() {
		// Returns the first ProgressDialog ever shown, showing or not; updating() adds the
		// isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				return (ProgressDialog) d;
			}
		}
		return null;
	}

	private static boolean updating() {
		return updatingDialog() != null && updatingDialog().isShowing();
	}

	private static AlertDialog dialogTitled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; only a dialog
			// still showing, with exactly this title, matches.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static View row(MainPageActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.small_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static void idle() {
		// Runs every task queued on the main looper, so UI work posted from clicks or background
		// threads is applied before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listAndCovers() throws Exception {
		MainPageActivity a = open(null);
		assertEquals("洱海骑行记", text(a, R.id.cover_title1));
		assertEquals("米粒", text(a, R.id.author_text1));
		assertEquals("大理", text(a, R.id.mdd_text1));
		assertEquals("胡同里的冬天", text(a, R.id.cover_title2));
		assertEquals("海风与骑楼", text(a, R.id.cover_title3));
		// the frame is the picture's size, with the cover drawn into it
		ImageView cover = (ImageView) a.findViewById(R.id.cover_image1);
		// 240 is the width of the cover picture, which sets the frame's size.
		assertEquals(240, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		for (String id : new String[] { "1001", "1002", "1003", "1004", "1005" }) {
			assertTrue(id, new File(TestHost.ROOT + "/" + id + "/cover.png").isFile());
			// cover.tmp is the file written during the download; once the cover is in place it
			// must be gone.
			assertFalse(id, new File(TestHost.ROOT + "/" + id + "/cover.tmp").exists());
		}
		assertEquals("正在更新游记…", String.valueOf(shadowOf(updatingDialog()).getMessage()));
		// the pager loops over the three covers, and its dots follow it
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager);
		// The pager is moved to a position far from zero, so the dots must follow the position's
		// place among the three covers rather than its raw value.
		pager.setCurrentItem(499 + 3);
		idle();
		assertEquals(R.drawable.indicator_on, shadowOf(((ImageView) a.findViewById(R.id.indicator2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.indicator_off, shadowOf(((ImageView) a.findViewById(R.id.indicator1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void openBookFromBigCover() throws Exception {
		MainPageActivity a = open(null);
		((View) a.findViewById(R.id.cover_title2).getParent()).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1004", i.getStringExtra("id"));
		assertEquals("胡同里的冬天", i.getStringExtra("title"));
		// The default of -1 makes a missing extra fail; 0 means the book is not downloaded.
		assertEquals(0, i.getIntExtra("isDown", -1));
		assertEquals("老周", i.getStringExtra("author"));
		assertEquals("2026-12-08", i.getStringExtra("postDate"));
		assertEquals("北京", i.getStringExtra("mdd"));
	}

	@Test
	public void listAndNewButtonsSwitchViews() throws Exception {
		MainPageActivity a = open(null);
		// Marking 1004 as downloaded before switching views makes its mark show in the small list.
		new DbMannager().updateBookDownState("1004", true);
		a.findViewById(R.id.list_bt).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.small_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.big_layout).getVisibility());
		// The button of the view now shown is disabled.
		assertFalse(a.findViewById(R.id.list_bt).isEnabled());
		// search row, then today's row of the three newest, then yesterday's row of the rest
		View today = row(a, 1);
		assertNotNull(today.findViewById(R.id.today_divider));
		assertEquals("\"洱海骑行记\"", text(today, R.id.info1));
		assertEquals("大理", text(today, R.id.mdd1));
		assertEquals(View.GONE, today.findViewById(R.id.isdown1).getVisibility());
		// Only the second book of today's row, 1004, shows the downloaded mark.
		assertEquals(View.VISIBLE, today.findViewById(R.id.isdown2).getVisibility());
		View yesterday = row(a, 2);
		assertNotNull(yesterday.findViewById(R.id.yesterday_divider));
		assertEquals("\"西湖边的三天\"", text(yesterday, R.id.info2));
		// Five books leave two for yesterday's row, so its third slot is hidden.
		assertEquals(View.GONE, yesterday.findViewById(R.id.img3).getVisibility());
		// a book of the small list opens too
		today.findViewById(R.id.image3).performClick();
		assertEquals("1003", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		a.findViewById(R.id.new_bt).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.big_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.small_layout).getVisibility());
		assertTrue(a.findViewById(R.id.list_bt).isEnabled());
	}

	private static void search(MainPageActivity a, String text) {
		idle();
		EditText bar = (EditText) a.findViewById(R.id.search_bar);
		// the user is typing in the search row, so it holds the focus
		shadowOf(a).setCurrentFocus(bar);
		bar.setText(text);
		// The search runs on Enter through the activity's key dispatch, and the idle() after it
		// applies the new list.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void searchByTitleOrPlace() throws Exception {
		MainPageActivity a = open(null);
		a.findViewById(R.id.list_bt).performClick();
		ListView list = (ListView) a.findViewById(R.id.small_list);

		search(a, "大理");
		View found = row(a, 1);
		// A search result has no day divider and hides the row's empty slots.
		assertNull(found.findViewById(R.id.today_divider));
		assertEquals("\"洱海骑行记\"", text(found, R.id.info1));
		assertEquals(View.GONE, found.findViewById(R.id.img2).getVisibility());
		// The clear button shows while the search bar holds text.
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_bar_del).getVisibility());

		search(a, "胡同");
		assertEquals("\"胡同里的冬天\"", text(row(a, 1), R.id.info1));

		// no match: a toast, and the whole list
		search(a, "巴黎");
		assertEquals("没有您要找的游记", ShadowToast.getTextOfLatestToast());
		// After a failed search the whole list returns, with yesterday's row again at position 2.
		assertEquals("\"西湖边的三天\"", text(row(a, 2), R.id.info2));

		a.findViewById(R.id.search_bar_del).performClick();
		idle();
		assertEquals("", text(a, R.id.search_bar));
		assertNotNull(row(a, 1).findViewById(R.id.today_divider));
		// Footer views are left out, so the count is the search row, today's row and yesterday's
		// row: three.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void refreshDownloadsNewBooks() throws Exception {
		final MainPageActivity a = open(null);
		// A sixth, newest book is served, whose cover is an existing stub picture, so only the
		// list changes.
		TestHost.serve(TestHost.data(data -> data.getJSONArray("books").put(new JSONObject()
				.put("id", "1006").put("img", "cover_1002.png").put("title", "鼓浪屿的猫").put("using_date", 20261215)
				.put("post_date", "2026-12-15").put("username", "阿青").put("mddname", "厦门"))));
		a.findViewById(R.id.list_bt).performClick();
		// footer_text at the end of the small list starts the refresh.
		a.findViewById(R.id.footer_text).performClick();
		// The new book must become the first big cover, and the updating dialog must be gone.
		TestHost.waitFor("the new book", () -> "鼓浪屿的猫".equals(text(a, R.id.cover_title1)) && !updating());
		assertTrue(new File(TestHost.ROOT + "/1006/cover.png").isFile());
		assertEquals("\"鼓浪屿的猫\"", text(row(a, 1), R.id.info1));
	}

	@Test
	public void refreshWithNothingNewSaysSo() throws Exception {
		MainPageActivity a = open(null);
		a.findViewById(R.id.footer_text).performClick();
		TestHost.waitFor("the toast", () -> "没有要更新的游记，请耐心等待。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionOffersUpgrade() throws Exception {
		MainPageActivity a = open(null);
		// The served version check reports a newer version, so the upgrade dialog appears some
		// time after the page opens.
		TestHost.waitFor("the upgrade dialog", () -> dialogTitled("升级提示") != null);
		AlertDialog d = dialogTitled("升级提示");
		assertEquals("2.0：游记可以离线阅读，相册更快了。", String.valueOf(shadowOf(d).getMessage()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts an ACTION_VIEW for the download link given with the update.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.travelnotes.example/download/travellog-2.apk", i.getDataString());
	}

	private static void touch(View v, long down, int action, float x, long at) {
		// y stays at 40 and metaState at 0; eventTime is down plus at, so the gesture detector
		// sees the time each step takes.
		MotionEvent e = MotionEvent.obtain(down, down + at, action, x, 40, 0);
		// The event is recycled only after dispatch, since the view is done with it by then.
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void adsPageAndOpen() throws Exception {
		final MainPageActivity a = open(null);
		final ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.ad_flipper);
		// Two ads are served, with one indicator dot each.
		TestHost.waitFor("the ads", () -> flipper.getChildCount() == 2);
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.ad_indicator)).getChildCount());
		// Robolectric's ViewAnimator shadow doesn't wrap setDisplayedChild's index as a device does,
		// so the last ad added shows first: the outer one, which a tap opens
		long t = SystemClock.uptimeMillis();
		touch(flipper, t, MotionEvent.ACTION_DOWN, 100, 0);
		touch(flipper, t, MotionEvent.ACTION_UP, 100, 30);
		assertEquals("http://www.travelnotes.example/ad/winter.html", shadowOf(a).getNextStartedActivity().getDataString());
		// a fling to the left shows the other ad and moves the dot to it
		int shown = flipper.getDisplayedChild();
		// Starting a second later keeps this gesture apart from the tap before it.
		t = SystemClock.uptimeMillis() + 1000;
		touch(flipper, t, MotionEvent.ACTION_DOWN, 300, 0);
		touch(flipper, t, MotionEvent.ACTION_MOVE, 200, 10);
		touch(flipper, t, MotionEvent.ACTION_MOVE, 100, 20);
		// 250 pixels to the left within 30 ms counts as a leftward fling.
		touch(flipper, t, MotionEvent.ACTION_UP, 50, 30);
		// With two ads, the shown index flips between 0 and 1.
		assertEquals(1 - shown, flipper.getDisplayedChild());
		// Each ad view's id is its index in the indicator row, so the dot is found by the current
		// view's id.
		View dot = ((android.view.ViewGroup) a.findViewById(R.id.ad_indicator)).getChildAt(flipper.getCurrentView().getId());
		assertEquals(R.drawable.indicator_on, shadowOf(dot.getBackground()).getCreatedFromResId());
		// the inner ad doesn't open
		t = SystemClock.uptimeMillis() + 2000;
		touch(flipper, t, MotionEvent.ACTION_DOWN, 100, 0);
		touch(flipper, t, MotionEvent.ACTION_UP, 100, 30);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void oneBookAndNoAds() throws Exception {
		// Only the book at index 4 is kept, and the ad list is emptied.
		TestHost.serve(TestHost.data(data -> data.put("books", new JSONArray().put(data.getJSONArray("books").get(4)))
				.put("ads", new JSONArray())));
		// Built directly rather than through open(), whose wait needs five books.
		final MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		TestHost.waitFor("the book", () -> "洱海骑行记".equals(text(a, R.id.cover_title1)) && !updating());
		// a tap and a fling on the empty ad flipper, and a tap on a cover page without a book, do nothing
		View flipper = a.findViewById(R.id.ad_flipper);
		long t = SystemClock.uptimeMillis();
		touch(flipper, t, MotionEvent.ACTION_DOWN, 100, 0);
		touch(flipper, t, MotionEvent.ACTION_UP, 100, 30);
		t = SystemClock.uptimeMillis() + 1000;
		touch(flipper, t, MotionEvent.ACTION_DOWN, 300, 0);
		touch(flipper, t, MotionEvent.ACTION_MOVE, 100, 10);
		touch(flipper, t, MotionEvent.ACTION_UP, 50, 20);
		((View) a.findViewById(R.id.cover_title2).getParent()).performClick();
		// With one book, the second cover page has none, so its click starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storedBooksGetTheirMissingCoversBack() throws Exception {
		// the newest book's cover is gone from the server too
		TestHost.serve(TestHost.data(data -> data.getJSONArray("books").getJSONObject(4).put("img", "gone.png")));
		// The books are in the database before the page opens, so the page starts from records
		// whose cover files are absent.
		TestHost.storeBooks();
		// Robolectric's BitmapFactory.decodeFile leaves an empty file where it finds none, which a
		// device doesn't: here the book's folder goes as soon as a download into it has failed
		final File gone = new File(TestHost.ROOT + "/1005");
		// Every millisecond, the thread deletes cover.png and deletes the folder once it holds no
		// cover.tmp; interrupting it ends the loop.
		Thread device = new Thread(() -> {
			while (true) {
				new File(gone, "cover.png").delete();
				if (!new File(gone, "cover.tmp").exists()) {
					gone.delete();
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The previous default handler is restored in finally, so later tests report their own
		// crashes as usual.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions that no thread catches are collected here.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		device.start();
		try {
			MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class).setup().get();
			TestHost.waitFor("the covers", () -> new File(TestHost.ROOT + "/1003/cover.png").isFile()
					&& new File(TestHost.ROOT + "/1004/cover.png").isFile());
			// the cover that can't come isn't asked for again and again, redrawing the page each time
			ImageView cover = (ImageView) a.findViewById(R.id.cover_image1);
			Thread.sleep(500);
			idle();
			Bitmap drawn = ((BitmapDrawable) cover.getDrawable()).getBitmap();
			Thread.sleep(500);
			idle();
			// The same Bitmap object half a second later shows that the page stopped redrawing for
			// the failed cover.
			assertSame(drawn, ((BitmapDrawable) cover.getDrawable()).getBitmap());
		} finally {
			device.interrupt();
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// a device stops the app at an exception that no thread catches
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void offlineHidesAds() throws Exception {
		// With TestHost offline, the page hides the ad strip.
		TestHost.setOnline(false);
		MainPageActivity a = open(null);
		assertEquals(View.GONE, a.findViewById(R.id.ad_flipper).getVisibility());
	}

	@Test
	public void pushMessagesShow() throws Exception {
		ResponsePush push = new ResponsePush();
		push.setMsgContent("冬季游记大赛开始了");
		push.setCommand("url:http://www.travelnotes.example/contest");
		// A command starting with url: makes the dialog's positive button open the rest of the
		// command as a link.
		Intent intent = new Intent().putExtra("push_action", "travelnotes.notification").putExtra("data", push);
		MainPageActivity a = open(intent);
		AlertDialog d = dialogTitled("提示");
		assertEquals("冬季游记大赛开始了", String.valueOf(shadowOf(d).getMessage()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://www.travelnotes.example/contest", shadowOf(a).getNextStartedActivity().getDataString());

		// a later push reaches the running page
		CheckUpdate update = new CheckUpdate("{\"data\":{\"ret\":\"1\",\"message\":{\"ver\":\"3\","
				+ "\"url\":\"http://www.travelnotes.example/v3.apk\",\"new\":\"3.0 来了\"}}}");
		// onNewIntent is called directly, as for an activity that is already running.
		a.onNewIntent(new Intent().putExtra("push_action", "travelnotes.checkupdate").putExtra("data", update));
		d = dialogTitled("有新版上线啦");
		assertEquals("3.0 来了", String.valueOf(shadowOf(d).getMessage()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://www.travelnotes.example/v3.apk", shadowOf(a).getNextStartedActivity().getDataString());

		// any other command only shows the message
		push.setCommand("hello");
		a.onNewIntent(new Intent().putExtra("push_action", "travelnotes.notification").putExtra("data", push));
		// This dialog has no title to search by, so the latest dialog is taken.
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A command without the url: prefix starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
