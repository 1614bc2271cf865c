/*
 * Checks NetStatusHelper while TestHost.setOnline switches connectivity. Offline, checkNetStatus
 * returns false and shows a dialog only when passed true, and the dialog's positive button starts
 * the wireless settings screen for a result. Online, both checks return true and no dialog
 * appears.
 */
package com.calterio.travellog.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.calterio.travellog.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NetStatusHelperTest {

	@Test
	public void offlineOffersTheSettings() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestHost.setOnline(false);
		NetStatusHelper helper = new NetStatusHelper(activity);
		assertFalse(helper.checkNetStatus(false));
		// Passed false, the helper must return without asking the user anything.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(helper.checkNetStatus(true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so that any work the click queued has run before the next line
		// looks for the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		// Only activities started with startActivityForResult are found here; a plain
		// startActivity would leave this empty.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.settings.WirelessSettings", settings.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, settings.getAction());
	}

	@Test
	public void onlineAsksNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestHost.setOnline(true);
		assertTrue(new NetStatusHelper(activity).checkNetStatus(true));
		assertTrue(NetStatusHelper.checkNetwork(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
