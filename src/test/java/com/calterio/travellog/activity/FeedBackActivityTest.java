/*
 * Robolectric tests of FeedBackActivity, the conversation reached from the More page
 * (SettingActivity). setUp starts TestHost and opens the main page, because that page sets the
 * device id that feedback requests carry. open() goes through the More page's feedback button and
 * waits until the conversation list holds the given number of rows. send() types a message,
 * presses submit and waits for the answer dialog showing the expected string. It then dismisses
 * that dialog, so the next send can't mistake it for its own answer.
 */
package com.calterio.travellog.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.travellog.R;
import com.calterio.travellog.TestHost;
import com.calterio.travellog.global.Global;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		// the app starts at the main page, which takes the device's id
		MainPageActivityTest.open(null);
	}

	/** Feedback as the More page opens it, once its conversation has come. */
	private static FeedBackActivity open(final int rows) throws Exception {
		SettingActivity more = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The More page disables the button of the page it is, leaving the others enabled.
		assertFalse(more.findViewById(R.id.more_bt).isEnabled());
		more.findViewById(R.id.feedback_bt).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		final FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		// The adapter is absent until the conversation arrives and is then replaced, so the wait
		// checks both the adapter and its row count.
		TestHost.waitFor("the conversation", () -> list(f).getAdapter() != null && list(f).getAdapter().getCount() == rows);
		return f;
	}

	private static ListView list(FeedBackActivity f) {
		return (ListView) f.findViewById(R.id.feedback_list);
	}

	private static String row(FeedBackActivity f, int position, int id) {
		// Each row view is built fresh from the adapter with a null convertView.
		return ((TextView) list(f).getAdapter().getView(position, null, list(f)).findViewById(id)).getText().toString();
	}

	private static void send(FeedBackActivity f, String text, final int answer) throws Exception {
		((TextView) f.findViewById(R.id.feedback_text)).setText(text);
		f.findViewById(R.id.feedback_submit).performClick();
		final String expected = f.getString(answer);
		TestHost.waitFor(expected, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A dialog lacking download_dialog_text, or showing other text, doesn't end the wait.
			return d != null && d.isShowing() && d.findViewById(R.id.download_dialog_text) != null
					&& expected.equals(((TextView) d.findViewById(R.id.download_dialog_text)).getText().toString());
		});
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void showsThisDevicesConversation() throws Exception {
		assertEquals(TestHost.DEVICE_ID, Global.DEVICE_ID);
		FeedBackActivity f = open(2);
		assertEquals("希望能离线看游记。", row(f, 0, R.id.feedback_list_msg));
		assertTrue(row(f, 0, R.id.feedback_list_from).startsWith("我  2025-12-"));
		assertEquals("谢谢反馈，离线阅读已经在 2.0 里了。", row(f, 1, R.id.feedback_list_msg));
		assertTrue(row(f, 1, R.id.feedback_list_from).startsWith("示例团队回复  2025-12-"));
		f.findViewById(R.id.feedback_back).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void sendsAndShows() throws Exception {
		FeedBackActivity f = open(2);
		// Whitespace alone counts as empty: the need-content answer comes, and the list keeps its
		// two rows.
		send(f, "   ", R.string.feedback_need_content);
		assertEquals(2, list(f).getAdapter().getCount());
		send(f, "相册很好看", R.string.feedback_success);
		assertEquals(3, list(f).getAdapter().getCount());
		assertEquals("相册很好看", row(f, 2, R.id.feedback_list_msg));
		assertEquals("", ((TextView) f.findViewById(R.id.feedback_text)).getText().toString());
		long sent = f.getSharedPreferences("app_setting", Context.MODE_PRIVATE).getLong("lastTime_feedback", 0);
		// lastTime_feedback is stored in seconds, so the current time in milliseconds is divided
		// by 1000 before the one-minute comparison.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sent) < 60);
		// the server keeps it: it is the newest of the conversation
		assertEquals("相册很好看", row(open(3), 2, R.id.feedback_list_msg));
	}

	@Test
	public void refusalOrNoServerFails() throws Exception {
		FeedBackActivity f = open(2);
		// a device without an id is refused
		Global.DEVICE_ID = null;
		send(f, "你好", R.string.feedback_failed);
		// With the server stopped, this send fails on the connection rather than on a refusal.
		TestHost.start().stop();
		send(f, "你好", R.string.feedback_failed);
		// Both failed messages still join the list: two rows from the server plus the two unsent
		// ones.
		assertEquals(4, list(f).getAdapter().getCount());
	}

	@Test
	public void sendBeforeTheConversationCame() throws Exception {
		final FeedBackActivity f;
		final ListAdapter shown;
		// a server that takes the requests and answers none until it closes
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// Setting http.proxyPort to the silent socket's port sends the app's requests there,
			// so they hang until the socket closes.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
			((TextView) f.findViewById(R.id.feedback_text)).setText("你好");
			f.findViewById(R.id.feedback_submit).performClick();
			// The typed message shows at once, before any conversation has come.
			assertEquals("你好", row(f, 0, R.id.feedback_list_msg));
			shown = list(f).getAdapter();
		}
		// the conversation that then comes, empty here, keeps the message
		TestHost.waitFor("the conversation", () -> list(f).getAdapter() != shown);
		assertEquals(1, list(f).getAdapter().getCount());
		assertEquals("你好", row(f, 0, R.id.feedback_list_msg));
	}
}
