/*
 * A Robolectric run that launches MainPageActivity against the server TestHost starts and prints
 * the three big covers and each row of the small list, asserting nothing. It waits by pumping the
 * main looper until the first cover title has text, then reads the text straight from the views.
 */
package com.calterio.travellog;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.travellog.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app at its launcher, MainPageActivity, with the replacement server running, the
 * device online and its ANDROID_ID set, and prints what the main page shows once the list and the
 * covers have come. Not one of the tests: README.md says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Fails with an exception when the id is missing or isn't a TextView, so a changed layout
	 * stops the run at once.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		TestHost.start();
		final MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		final View page = a.getWindow().getDecorView();
		TestHost.waitFor("the list and the covers", () -> text(page, R.id.cover_title1).length() > 0);
		System.out.println("== big covers ==");
		int[][] covers = { { R.id.cover_title1, R.id.author_text1, R.id.mdd_text1 },
				{ R.id.cover_title2, R.id.author_text2, R.id.mdd_text2 },
				{ R.id.cover_title3, R.id.author_text3, R.id.mdd_text3 } };
		for (int[] cover : covers) {
			System.out.println(text(page, cover[0]) + " / " + text(page, cover[1]) + " / " + text(page, cover[2]));
		}
		System.out.println("== small list ==");
		ListView list = (ListView) a.findViewById(R.id.small_list);
		ListAdapter rows = list.getAdapter();
		// Row 0 and the footer rows are not printed; each row printed holds three books.
		for (int i = 1; i < rows.getCount() - list.getFooterViewsCount(); i++) {
			View row = rows.getView(i, null, list);
			// A row's kind is the divider it carries, or empty when it has neither.
			String kind = row.findViewById(R.id.today_divider) != null ? "today"
					: row.findViewById(R.id.yesterday_divider) != null ? "yesterday" : "";
			System.out.println(kind + "\t" + text(row, R.id.info1) + " " + text(row, R.id.mdd1) + "\t"
					+ text(row, R.id.info2) + " " + text(row, R.id.mdd2) + "\t"
					+ text(row, R.id.info3) + " " + text(row, R.id.mdd3));
		}
	}
}
