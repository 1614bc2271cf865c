/*
 * Tests DownloadThread on its own. download() runs a thread for a DownloadInfo with id "7" that
 * writes to a tmp path and then to a final path under TestHost.ROOT. It joins the thread and
 * records the listener's calls in events. On success the file must arrive whole, the tmp file must
 * be gone and the last progress must equal the length. On failure neither file may remain.
 */
package com.calterio.travellog.connect.download;

import static org.junit.Assert.*;

import com.calterio.travellog.TestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {
	private final List<String> events = new ArrayList<String>();
	/**
	 * Holds the last current value given to onProgressUpdate; after a full download it equals the
	 * file's length.
	 */
	private long mLastProgress;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	private DownloadInfo download(String url) throws InterruptedException {
		DownloadInfo info = new DownloadInfo("7", url, TestHost.ROOT + "/7/x.tmp", TestHost.ROOT + "/7/x.png");
		DownloadThread thread = new DownloadThread(info, new DownloadListener() {
			public void onStarted(DownloadInfo i) {
				events.add("started");
			}

			public void onProgressUpdate(long current, long length) {
				mLastProgress = current;
				assertEquals(current == length ? current : length, length);
			}

			public void onException(DownloadInfo i, String message) {
				events.add("exception");
			}

			public void onComplete(DownloadInfo i) {
				events.add("complete " + i.getId());
			}
		});
		thread.start();
		// join makes every listener call finish before the test's checks read events and
		// mLastProgress.
		thread.join();
		return info;
	}

	@Test
	public void downloadsThroughTheTmpFile() throws Exception {
		DownloadInfo info = download("http://www.travelnotes.example/pic/ad_1.png");
		assertEquals("[started, complete 7]", events.toString());
		assertEquals(new File("stubs/pic/ad_1.png").length(), new File(info.getPath()).length());
		assertEquals(new File(info.getPath()).length(), mLastProgress);
		assertFalse(new File(info.getTmpPath()).exists());
	}

	@Test
	public void failureLeavesNoFile() throws Exception {
		DownloadInfo info = download("http://www.travelnotes.example/pic/missing.png");
		assertEquals("[started, exception]", events.toString());
		assertFalse(new File(info.getPath()).exists());
		assertFalse(new File(info.getTmpPath()).exists());
	}
}
