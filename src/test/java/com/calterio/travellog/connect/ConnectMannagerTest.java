package com.calterio.travellog.connect;

import static org.junit.Assert.*;

import com.calterio.travellog.TestHost;
import com.calterio.travellog.connect.request.GetAd;
import com.calterio.travellog.connect.request.Update;
import com.calterio.travellog.connect.response.CheckUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectMannagerTest {

	@Test
	public void serverAnswers() throws Exception {
		TestHost.start();
		ConnectMannager conn = ConnectMannager.getInstance();
		CheckUpdate update = conn.checkUpdate(new Update());
		assertTrue(update.getRet());
		assertEquals("2", update.getVer());
		assertEquals(5, conn.getList("http://www.travelnotes.example/mobile/travelnotes/getlist.php").getList().size());
	}

	@Test
	public void noServer() throws Exception {
		TestHost.start().stop();
		ConnectMannager conn = new ConnectMannager();
		assertNull(conn.checkUpdate(new Update()));
		assertTrue(conn.getList("http://www.travelnotes.example/mobile/travelnotes/getlist.php").getList().isEmpty());
		try {
			conn.getAd(new GetAd("travelnotes"));
			fail("no server");
		} catch (Exception expected) {
		}
	}
}
