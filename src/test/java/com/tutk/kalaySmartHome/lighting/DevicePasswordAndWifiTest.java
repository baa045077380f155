/*
 * Drives a gateway's device settings through AppDriver: changing its password, refusing bad
 * password input, and listing and choosing a Wi-Fi network. The three gateways are registered once
 * for the class. Per-test state is dropped by end() after each test, and restore() runs after the
 * class. Each test uses its own UID and email, so no test sees another's changes. Results are
 * checked on screen, in the Devices record and, for the password, in DatabaseManager.
 */
package com.tutk.kalaySmartHome.lighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Devices;

/** A device's password and Wi-Fi, changed from its settings. */
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordAndWifiTest {
	/**
	 * Network lines for the third gateway, one per line, with fields split by '|'.
	 */
	private static final String NETWORKS = "wifi|HomeNet|WPA2-PSK|80\nwifi|Neighbour|WPA2-PSK|35";

	@BeforeClass
	public static void devices() {
		StandInData.use(StandInData.gateway("DPWCHANGE00000000001", StandInData.PIR), StandInData.gateway("DPWREFUSE00000000002", StandInData.PIR),
				StandInData.gateway("DPWWIFI0000000000003", StandInData.PIR, NETWORKS));
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void forget() {
		StandInData.end();
	}

	static AppDriver settings(String email, String uid) {
		// Logs in with the email and device, then opens the "Hall motion" entry before Settings is
		// clicked.
		AppDriver d = StandInData.sensorList(email, uid, "Hall motion");
		return d.click("Settings");
	}

	@Test
	public void changesTheDevicePassword() {
		String uid = "DPWCHANGE00000000001";
		AppDriver d = settings("dpw-change@x.example", uid).click("Change Password");
		d.type("Old", "gw-pass1").type("New", "new-pass2").type("Confirm new", "new-pass2").click("OK");
		// Polls for up to 3000 ms and, on failure, reports d.screen() as the message.
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_Gateway_Sensor_Setting, 3000));
		// The new password must reach both the device record and the app's local database.
		assertEquals("new-pass2", Devices.get(uid).password);
		assertEquals("new-pass2", new DatabaseManager(d.current()).getDevicePasswordByDeviceUID(uid));
		assertTrue(d.shows("new-pass2"));
	}

	@Test
	public void refusesAnEmptyFieldAWrongOldPasswordAndAMismatch() {
		String uid = "DPWREFUSE00000000002";
		AppDriver d = settings("dpw-refuse@x.example", uid).click("Change Password");
		// The confirm field is still empty, so the missing-field toast is expected rather than the
		// mismatch one.
		d.type("editText_old_password", "gw-pass1").type("editText_new_password", "new-pass2").click("OK");
		assertEquals("All fields must be filled in.", ShadowToast.getTextOfLatestToast());
		// Confirm now equals new and only the old password is wrong, yet the same mismatch toast
		// is expected.
		d.type("editText_old_password", "wrong-pass").type("editText_confirm_password", "new-pass2").click("OK");
		assertEquals("The new passwords do not match.", ShadowToast.getTextOfLatestToast());
		// The next expected text equals the latest toast, so without this reset the assertion
		// could pass on the old toast.
		ShadowToast.reset();
		d.type("editText_old_password", "gw-pass1").type("editText_confirm_password", "new-pass3").click("OK");
		assertEquals("The new passwords do not match.", ShadowToast.getTextOfLatestToast());
		// After a short settle the screen must still be the change-password one, and the device
		// keeps gw-pass1.
		d.settle(500);
		assertTrue(d.current() instanceof Activity_Lighting_Change_Password);
		assertEquals("gw-pass1", Devices.get(uid).password);
	}

	@Test
	public void listsTheNetworksAndSetsOne() {
		String uid = "DPWWIFI0000000000003";
		AppDriver d = settings("dpw-wifi@x.example", uid).click("Wi-Fi network");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("HomeNet") && d.shows("Neighbour"), 3000));
		// Exactly one img_whichOne view must appear among the listed networks.
		assertTrue("the current network is marked", d.waitFor(() -> d.findAll("img_whichOne").size() == 1, 3000));
		d.click("Neighbour");
		// Sets every shown EditText instead of one found by its label.
		for (View v : d.shownViews()) {
			if (v instanceof EditText) ((EditText) v).setText("neighbour-pass");
		}
		d.click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Saved."), 3000));
		assertEquals("Neighbour", Devices.get(uid).ssid);
		assertEquals("neighbour-pass", Devices.get(uid).wifiPassword);
		// Dismissing the "Saved." message must land on sensor settings at once, without waiting.
		d.click("OK");
		assertTrue(d.current() instanceof Activity_Gateway_Sensor_Setting);
	}
}
