/*
 * Robolectric tests of ContentActivity, the book reader. Each test starts it with the extras the
 * main page sends, waits for the served content to fill its list, and then checks the rows, the
 * loading layer, the error toast or the picture download. setUp starts TestHost and keeps the
 * DbMannager that TestHost.storeBooks returns, so the download tests can ask whether the book was
 * marked. rows() is the shared wait: it polls until the list has more than its head row and every
 * picture row holds a bitmap. download() calls it first, so the download button is pressed only
 * after every picture has loaded.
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
import com.calterio.travellog.ui.DownProgressDialog;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
	/**
	 * Queried through getInfoList(2) after a download: its first entry must be the downloaded
	 * book, and it stays empty when a picture failed.
	 */
	private DbMannager mDb;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		mDb = TestHost.storeBooks();
	}

	/** The reader as the main page opens it, for a book of the server's list. */
	private ContentActivity open(String id, int isDown) {
		// isDown is passed through as given: 0 here for a book not yet downloaded, 1 for one
		// already stored, which hides the download button.
		Intent intent = new Intent().putExtra("id", id).putExtra("title", "西湖边的三天").putExtra("isDown", isDown)
				.putExtra("author", "小林").putExtra("postDate", "2026-12-01").putExtra("mdd", "杭州");
		// setup() runs the activity through create, start and resume, so the content request is
		// already on its way when this returns.
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	/** The rows under the head, as text or as a picture's width; waits until every picture is in. */
	private static String rows(final ContentActivity a) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.content_listview);
		TestHost.waitFor("the content", () -> {
			// Row 0 is the head, so a count of one or less means the content has not arrived yet.
			if (list.getAdapter().getCount() <= 1) {
				return false;
			}
			for (int i = 1; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// A picture row whose drawable still has no bitmap is loading; the cast assumes
				// every ImageView row carries a BitmapDrawable.
				if (row instanceof ImageView && ((BitmapDrawable) ((ImageView) row).getDrawable()).getBitmap() == null) {
					return false;
				}
			}
			return true;
		});
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with a null convertView; text rows add their text and picture
		// rows their bitmap width in brackets, so book 1001 reads text, [200], text, [150], text.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(row instanceof TextView ? ((TextView) row).getText()
					: "[" + ((BitmapDrawable) ((ImageView) row).getDrawable()).getBitmap().getWidth() + "]").append(' ');
		}
		// trim drops the space left after the last row.
		return sb.toString().trim();
	}

	@Test
	public void showsTheBookInItsOrder() throws Exception {
		ContentActivity a = open("1001", 0);
		assertEquals("西湖边的三天", ((TextView) a.findViewById(R.id.content_title_txt)).getText().toString());
		assertEquals("小林  2026-12-01  杭州", ((TextView) a.findViewById(R.id.content_info_txt)).getText().toString());
		// The widths 200 and 150 tell which picture landed at each place, so this checks that text
		// and pictures interleave in the book's order.
		assertEquals("清晨的苏堤没有什么人。 [200] 断桥边的柳树已经黄了。 [150] 傍晚去吃了一碗片儿川。", rows(a));
		assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
		// a book that starts with a picture
		assertEquals("[200] 玉龙雪山在云里，古城的水很凉。", rows(open("1002", 0)));
		a.findViewById(R.id.back_bt).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void contentThatCantBeHad() throws Exception {
		ContentActivity a = open("9999", 0);
		// Any toast ends the wait, and the next line then checks that it is the content error
		// string.
		TestHost.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.geting_content_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
	}

	private static DownProgressDialog download(final ContentActivity a) throws Exception {
		rows(a);
		a.findViewById(R.id.down_bt).performClick();
		// The latest shown dialog is the download progress dialog; the wait ends once it is
		// dismissed.
		final DownProgressDialog d = (DownProgressDialog) ShadowDialog.getLatestDialog();
		TestHost.waitFor("the download", () -> !d.isShowing());
		return d;
	}

	@Test
	public void downloadStoresThePicturesAndMarksTheBook() throws Exception {
		ContentActivity a = open("1003", 0);
		DownProgressDialog d = download(a);
		assertEquals("100%", ((TextView) d.findViewById(R.id.progress_text)).getText().toString());
		// Pictures are saved in list order as 0.png, 1.png in the book's folder; equal lengths
		// with the stub files show each was copied whole and into its place.
		assertEquals(new File("stubs/pic/photo_4.png").length(), new File(TestHost.ROOT + "/1003/0.png").length());
		assertEquals(new File("stubs/pic/photo_1.png").length(), new File(TestHost.ROOT + "/1003/1.png").length());
		assertEquals("1003", mDb.getInfoList(2).get(0).getId());
		assertEquals(View.GONE, a.findViewById(R.id.down_bt).getVisibility());
		// a downloaded book isn't offered again
		ContentActivity again = open("1003", 1);
		assertEquals(View.GONE, again.findViewById(R.id.down_bt).getVisibility());
		// The stored book must still render all its rows when reopened as downloaded.
		rows(again);
	}

	@Test
	public void aMissingPictureLeavesTheBookUnmarked() throws Exception {
		TestHost.serve(TestHost.data(data -> data.getJSONArray("books").getJSONObject(0)
				.put("img_list", new JSONArray().put("missing.png").put("photo_1.png"))));
		final ContentActivity a = open("1001", 0);
		final ListView list = (ListView) a.findViewById(R.id.content_listview);
		// the pictures load in order, so once the second shows, the first has failed
		TestHost.waitFor("the pictures", () -> list.getAdapter().getCount() > 4 && ((BitmapDrawable) ((ImageView) list
				.getAdapter().getView(4, null, list)).getDrawable()).getBitmap() != null);
		a.findViewById(R.id.down_bt).performClick();
		final DownProgressDialog d = (DownProgressDialog) ShadowDialog.getLatestDialog();
		TestHost.waitFor("the download", () -> !d.isShowing());
		// With picture 0 missing, only 1.png is saved, no book is marked as downloaded, and the
		// button stays visible so the download can be tried again.
		assertFalse(new File(TestHost.ROOT + "/1001/0.png").exists());
		assertTrue(new File(TestHost.ROOT + "/1001/1.png").exists());
		assertTrue(mDb.getInfoList(2).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.down_bt).getVisibility());
	}
}
