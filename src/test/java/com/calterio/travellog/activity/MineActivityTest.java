/*
 * Robolectric test of MineActivity, the list of downloaded books. The main page is opened first,
 * and one book is then marked as downloaded directly in the database. The test checks that only
 * that book is listed, with its title, place and stored cover. Tapping it must open
 * ContentActivity with isDown 1 and the same details the main page would pass.
 */
package com.calterio.travellog.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.travellog.R;
import com.calterio.travellog.TestHost;
import com.calterio.travellog.database.DbMannager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

	@Test
	public void listsTheDownloadedBooksAndOpensThem() throws Exception {
		TestHost.start();
		// the main page stores the books and their covers
		MainPageActivityTest.open(null);
		new DbMannager().updateBookDownState("1002", true);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// This page disables its own tab button and leaves the other one enabled.
		assertFalse(mine.findViewById(R.id.mine_bt).isEnabled());
		assertTrue(mine.findViewById(R.id.youji_bt).isEnabled());
		ListView list = (ListView) mine.findViewById(R.id.mine_list_view);
		// Only the book marked as downloaded is listed, though five are stored.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("雪山下的古城", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		assertEquals("丽江", ((TextView) row.findViewById(R.id.item_info)).getText().toString());
		// 120 is the width of that book's stored cover.
		assertEquals(120, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap().getWidth());

		// performItemClick with position 0 runs the list's item click listener for the first row.
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("id"));
		assertEquals("雪山下的古城", intent.getStringExtra("title"));
		// The default of 0 makes a missing extra fail, since the downloaded book must carry 1.
		assertEquals(1, intent.getIntExtra("isDown", 0));
		assertEquals("阿青", intent.getStringExtra("author"));
		assertEquals("2026-12-03", intent.getStringExtra("postDate"));
		assertEquals("丽江", intent.getStringExtra("mdd"));
	}
}
