/*
 * Runs DbMannager against a database made by DbCreate. It checks what getInfoList returns for
 * kinds 0, 1 and 2, how the mark set by updateBookDownState shows up, and that storing a book id a
 * second time leaves its first row in place.
 */
package com.calterio.travellog.database;

import static org.junit.Assert.*;

import com.calterio.travellog.TestHost;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbMannagerTest {

	private static BookInfo book(String id, int usingDate) {
		BookInfo b = new BookInfo();
		b.setId(id);
		b.setTitle("t" + id);
		b.setUsingDate(usingDate);
		return b;
	}

	/**
	 * Joins the ids with spaces; the trim makes an empty list give "".
	 */
	private static String ids(ArrayList<BookInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (BookInfo b : list) {
			sb.append(b.getId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void newestDownloadedAndStoredOnce() throws Exception {
		TestHost.start();
		new DbCreate().createDb();
		DbMannager db = new DbMannager();
		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		for (int i = 1; i <= 4; i++) {
			books.add(book("b" + i, 20261200 + i));
		}
		assertTrue(db.updateBookInfo(books));
		// Kind 0 is the newest three by usingDate, kind 1 is every book newest first, and kind 2
		// is only books marked downloaded.
		assertEquals("b4 b3 b2", ids(db.getInfoList(0)));
		assertEquals("b4 b3 b2 b1", ids(db.getInfoList(1)));
		assertEquals("", ids(db.getInfoList(2)));

		db.updateBookDownState("b2", true);
		assertEquals("b2", ids(db.getInfoList(2)));
		assertEquals(1, db.getInfoList(2).get(0).getIsDown());
		// storing a book again keeps the first row, and its download mark
		ArrayList<BookInfo> again = new ArrayList<BookInfo>();
		again.add(book("b2", 20261299));
		again.add(book("b5", 20261205));
		db.updateBookInfo(again);
		// b2 comes back with the highest usingDate yet still sits between b3 and b1, so its old
		// usingDate was kept rather than overwritten.
		assertEquals("b5 b4 b3 b2 b1", ids(db.getInfoList(1)));
		assertEquals("b2", ids(db.getInfoList(2)));
		db.updateBookDownState("b2", false);
		assertEquals("", ids(db.getInfoList(2)));
	}
}
