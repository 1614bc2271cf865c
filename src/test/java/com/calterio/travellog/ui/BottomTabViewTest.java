/*
 * Opens AlbumActivity and clicks each bottom tab in turn. Each click must start the matching page
 * and store that page's id in the static BottomTabView.sCurrentPageId.
 */
package com.calterio.travellog.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calterio.travellog.R;
import com.calterio.travellog.TestHost;
import com.calterio.travellog.activity.AlbumActivity;
import com.calterio.travellog.activity.MainPageActivity;
import com.calterio.travellog.activity.MineActivity;
import com.calterio.travellog.activity.SettingActivity;
import com.calterio.travellog.database.DbCreate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomTabViewTest {

	private static void assertOpens(Activity from, int tab, Class<?> page, int pageId) {
		from.findViewById(tab).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// the activity that its own click started.
		assertEquals(page.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertEquals(pageId, BottomTabView.sCurrentPageId);
	}

	@Test
	public void tabsOpenTheFourPages() throws Exception {
		TestHost.start();
		new DbCreate().createDb();
		Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		// The tab of the page being shown is disabled; the others stay enabled.
		assertFalse(album.findViewById(R.id.album_bt).isEnabled());
		assertTrue(album.findViewById(R.id.youji_bt).isEnabled());
		assertOpens(album, R.id.mine_bt, MineActivity.class, BottomTabView.MY_BOOK_PAGE_ID);
		assertOpens(album, R.id.more_bt, SettingActivity.class, BottomTabView.MORE_PAGE_ID);
		assertOpens(album, R.id.youji_bt, MainPageActivity.class, BottomTabView.HOME_PAGE_ID);
		// performClick runs the click listener without checking isEnabled, so the disabled album
		// tab still fires here and must open AlbumActivity again.
		assertOpens(album, R.id.album_bt, AlbumActivity.class, BottomTabView.ALBUM_PAGE_ID);
	}
}
