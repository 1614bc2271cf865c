/*
 * Checks ZipFileHandler.unzipFile on zips built in memory. Entries must land under the target
 * folder, directories included, and the listener must hear start and then finished. An entry whose
 * name climbs out of the folder must end in IOException after the start call alone, with nothing
 * written outside. Listener calls are recorded as text in events, which JUnit creates anew for
 * each test.
 */
package com.calterio.travellog.zip;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipFileHandlerTest {
	private final List<String> events = new ArrayList<String>();

	private ZipFileHandler handler() {
		ZipFileHandler handler = new ZipFileHandler();
		handler.setZipFileListener(new ZipFileHandler.ZipFileListener() {
			public void onStart(ZipFileHandler.ZipType type, String info) {
				events.add("start " + type + " " + info);
			}

			public void onException() {
				events.add("exception");
			}

			public void onFinished(ZipFileHandler.ZipType type, String info) {
				events.add("finished " + type + " " + info);
			}
		});
		return handler;
	}

	/**
	 * Arguments come as name, text pairs. A null text writes the entry with no data, which is used
	 * for a directory name ending in "/".
	 */
	private static ByteArrayInputStream zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
			if (namesAndTexts[i + 1] != null) {
				zos.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
			zos.closeEntry();
		}
		zos.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void unzipsIntoTheFolderAndTellsTheListener() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		handler().unzipFile(zip("empty/", null, "a/b/c.txt", "西湖", "top.txt", "top"), dir.getPath());
		assertEquals("西湖", new String(Files.readAllBytes(new File(dir, "a/b/c.txt").toPath()), "UTF-8"));
		assertEquals("top", new String(Files.readAllBytes(new File(dir, "top.txt").toPath()), "UTF-8"));
		assertTrue(new File(dir, "empty").isDirectory());
		// start carries null as its info and finished carries the destination path; no exception
		// event is expected.
		assertEquals("[start Unzip null, finished Unzip " + dir.getPath() + "]", events.toString());
	}

	@Test
	public void refusesEntriesOutsideTheFolder() throws Exception {
		File parent = Files.createTempDirectory("unzip").toFile();
		File dir = new File(parent, "out");
		dir.mkdir();
		// "../out2/evil.txt" resolves to a sibling folder whose path text begins with the target
		// folder's own path, so a check comparing paths as plain string prefixes would let it
		// through.
		for (String name : new String[] { "../evil.txt", "../out2/evil.txt" }) {
			events.clear();
			try {
				handler().unzipFile(zip("ok.txt", "ok", name, "evil"), dir.getPath());
				fail(name);
			} catch (IOException expected) {
			}
			// When a bad entry is refused, neither onException nor onFinished is called; the
			// IOException goes to the caller instead.
			assertEquals("[start Unzip null]", events.toString());
		}
		assertFalse(new File(parent, "evil.txt").exists());
		assertFalse(new File(parent, "out2/evil.txt").exists());
	}
}
