/*
 * With TestHost started and stopped at once, no server answers, and each ConnectMannager call
 * shows how it reports that: checkUpdate returns null, getList returns an empty list, and getAd
 * throws.
 */
package com.calterio.travellog.connect;

import static org.junit.Assert.*;

import com.calterio.travellog.TestHost;
import com.calterio.travellog.connect.request.GetAd;
import com.calterio.travellog.connect.request.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectMannagerTest {

	@Test
	public void noServer() throws Exception {
		TestHost.start().stop();
		ConnectMannager conn = new ConnectMannager();
		assertNull(conn.checkUpdate(new Update()));
		assertTrue(conn.getList("http://www.travelnotes.example/mobile/travelnotes/getlist.php").getList().isEmpty());
		try {
			// getAd passes the failure on, and any Exception type passes the test.
			conn.getAd(new GetAd("travelnotes"));
			fail("no server");
		} catch (Exception expected) {
		}
	}
}
