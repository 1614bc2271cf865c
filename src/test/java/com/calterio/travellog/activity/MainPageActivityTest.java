package com.calterio.travellog.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.calterio.travellog.R;
import com.calterio.travellog.TestHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	@Test
	public void listAndCovers() throws Exception {
		final MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		TestHost.waitFor("covers", () -> ((TextView) a.findViewById(R.id.cover_title1)).getText().length() > 0);
		assertEquals("洱海骑行记", ((TextView) a.findViewById(R.id.cover_title1)).getText().toString());
		assertTrue(new File(TestHost.ROOT + "/1001/cover.png").exists());
	}
}
