/*
 * Checks that saved books appear in AlbumActivity and open in GalleryActivity. The test stores the
 * server's books, marks four as downloaded and copies stub pictures into their folders. It then
 * reads the album's rows, taps two slots and builds the gallery from the intent that the album
 * started.
 */
package com.calterio.travellog.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.travellog.R;
import com.calterio.travellog.TestHost;
import com.calterio.travellog.database.DbMannager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	private static void put(String pic, String book, String name) throws Exception {
		new File(TestHost.ROOT + "/" + book).mkdirs();
		// Files.copy fails when the target exists; TestHost.start has already emptied ROOT, so
		// each test starts with no files.
		Files.copy(Paths.get("stubs/pic/" + pic), Paths.get(TestHost.ROOT + "/" + book + "/" + name));
	}

	private static Bitmap bitmap(View parent, int id) {
		return ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void downloadedBooksOpenTheirGallery() throws Exception {
		TestHost.start();
		DbMannager db = TestHost.storeBooks();
		for (String id : new String[] { "1001", "1002", "1003", "1004" }) {
			db.updateBookDownState(id, true);
		}
		put("photo_1.png", "1001", "0.png");
		put("photo_2.png", "1001", "1.png");
		put("photo_3.png", "1002", "0.png");
		put("photo_4.png", "1003", "0.png");
		// a book without pictures shows its cover
		put("cover_1004.png", "1004", "cover.png");

		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		ListView list = (ListView) album.findViewById(R.id.album_list);
		// Four books give four images, three in the first row and one in the second, as the checks
		// below expect.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		for (int id : new int[] { R.id.image1, R.id.image2, R.id.image3 }) {
			// framed: the portrait frame is 150 wide, the landscape one 200
			assertTrue(bitmap(first, id).getWidth() >= 150);
		}
		View last = list.getAdapter().getView(1, null, list);
		// This picture belongs to 1001, whose 0.png is 200 wide, so framed it is at least 200.
		assertTrue(bitmap(last, R.id.image1).getWidth() >= 200);
		assertNull(bitmap(last, R.id.image2));
		last.findViewById(R.id.image2).performClick();
		// Tapping the empty slot starts nothing.
		assertNull(shadowOf(album).getNextStartedActivity());
		last.findViewById(R.id.image1).performClick();
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1001", intent.getStringExtra("id"));

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		assertEquals("西湖边的三天", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
		ListView pictures = (ListView) gallery.findViewById(R.id.gallery);
		assertEquals(2, pictures.getAdapter().getCount());
		// The gallery shows the files unframed and in number order: 0.png is 200 wide and 1.png is
		// 150.
		assertEquals(200, ((BitmapDrawable) ((ImageView) pictures.getAdapter().getView(0, null, pictures)).getDrawable()).getBitmap().getWidth());
		assertEquals(150, ((BitmapDrawable) ((ImageView) pictures.getAdapter().getView(1, null, pictures)).getDrawable()).getBitmap().getWidth());
	}
}
