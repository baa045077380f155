package com.tutk.SmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Devices;

@RunWith(RobolectricTestRunner.class)
public class GiSherlockActivityTest {
	/**
	 * Counts AlertDialogs still on screen; the isShowing filter drops dialogs already dismissed,
	 * which the shown-dialog list keeps.
	 */
	private static long reportDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
				.filter(dlg -> dlg instanceof AlertDialog).count();
	}

	@Test
	public void devicePushShowsReportDialogAndOkReturnsToHub() {
		String uid = "SHGATEWAY00000000001";
		AppDriver d = AppDriver.loginWith("report@b.example", uid);
		assertTrue(d.screen(), d.waitFor(() -> !d.findAll("textView_gateway_count").isEmpty(), 10000));
		d.click("Gateway");
		assertTrue(d.screen(), d.current() instanceof Activity_Gateway_List);
		// a report with status 0 shows nothing; one with status 1 shows the dialog
		assertTrue(d.waitFor(() -> Devices.push(uid, 32, 1, 0, 1) > 0, 10000));
		Devices.push(uid, 32, 1, 1, 2);
		assertTrue(d.screen(), d.waitFor(() -> d.shows("A device reported an alarm."), 5000));
		// Exactly one dialog, so the first report added none of its own.
		assertEquals(1, reportDialogs());

		d.click("OK");
		assertTrue(d.screen(), d.current() instanceof ActivityDevicesMain_Gi);
	}
}
