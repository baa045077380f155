/*
 * Tests of adding a device from the hub's Add button. Before each test,
 * ActivityDevicesMain_GiTest's helper installs its own device data. A default uncaught-exception
 * handler also records any throwable whose stack trace mentions ".addDevices.". After each test,
 * the handler and the scan camera are reset and the devices restored, and the test fails if
 * anything was recorded. The tests cover a wired add by typed UID with a photo, and a Wi-Fi add by
 * scanned QR code followed by a password change. They also cover the code kept for a wired device,
 * a pause during Wi-Fi setup, one password per Wi-Fi device, adds started from a list, and the
 * input checks ahead of a cloud refusal.
 */
package com.tutk.kalaySmartHome.addDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.ActivityDevicesMain_GiTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a device from the hub's "+": by typed UID (wired), by scanned QR code (Wi-Fi), and the checks before. */
@RunWith(RobolectricTestRunner.class)
public class Activity_AddDevice_GiTest {
	/**
	 * Another test class, used here only for its device data setup and restore.
	 */
	private final ActivityDevicesMain_GiTest devices = new ActivityDevicesMain_GiTest();

	/** What ended a thread of the add screens; on a phone that ends the app. */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
	private Thread.UncaughtExceptionHandler savedHandler;

	@Before
	public void useOwnDevices() {
		devices.useOwnDevices();
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Replaces the process-wide handler. It keeps only throwables whose frames mention
		// ".addDevices." and does nothing with the rest.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (java.util.Arrays.toString(e.getStackTrace()).contains(".addDevices."))
				crashes.add(e);
		});
	}

	@After
	public void restore() {
		// The old handler comes back before the assertion, so a failed test does not leave this
		// handler installed.
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
		// Puts a null frame on the scan camera, where the QR test had shown its code.
		standin.ScanCamera.putFrame(null);
		devices.restoreDevices();
		// Compared as text: an empty list prints "[]", and on failure the message lists every
		// recorded throwable.
		assertEquals("no app thread crashed", "[]", crashes.toString());
	}

	private static void fill(AppDriver d, String uid, String code, String name) {
		d.type("edtUID", uid).type("edtSecurityCode", code).type("edtNickName", name);
	}

	@Test
	public void addsGatewayByTypedUidWired() throws java.io.IOException {
		String email = "add-gw@x.example";
		AppDriver d = AppDriver.loginWith(email);
		d.click("Add").click("Enter UID").click("btnWired");
		fill(d, "HUBGATEWAY0000000021", "admin1234", "Garage gateway");
		// The picture option starts another app. Its intent's EXTRA_OUTPUT URI is the path where
		// the photo has to be written.
		d.click("Picture").click("Take a picture"); // the camera app saves its photo where asked
		java.io.File photo = new java.io.File(((android.net.Uri) d.otherApp().getParcelableExtra(
				android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a 40x30 JPEG to that path, as a camera app would, before reporting RESULT_OK.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		d.returnFromOtherApp(android.app.Activity.RESULT_OK, null);
		assertTrue(((android.widget.ImageView) d.find("devicePic")).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		d.click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_AddDeviceSuccess, 25000));
		// The database keeps the same path that was handed to the camera app.
		assertEquals(photo.getAbsolutePath(), new DatabaseManager(RuntimeEnvironment.getApplication()).getPicPathByDeviceUID("HUBGATEWAY0000000021"));
		// The cloud's device list for this account now includes the new UID.
		assertTrue(com.tutk.DeviceOnCloud.VSaaS_JSON_API.DevicecAPI_My(email).contains("HUBGATEWAY0000000021"));

		d.click("Next");
		assertTrue(d.screen(), d.current() instanceof com.tutk.kalaySmartHome.Gateway.Activity_Add_Sensor_Pairing);
		d.click("Later");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List, 10000));
		assertTrue(d.screen(), d.shows("HUBGATEWAY0000000021"));

		d.back();
		// Back on the hub, waits until the siren count view appears, then expects the gateway and
		// door-sensor tiles each to count one.
		assertTrue(d.screen(), d.waitFor(() -> d.findAll("textView_siren_count").size() == 1, 10000));
		assertEquals("1", AppDriver.label(d.find("textView_gateway_count")));
		assertEquals("1", AppDriver.label(d.find("textView_doorsensor_count")));
	}

	@Test
	public void addsWifiLightByScannedCodeAndChangesItsPassword() {
		standin.ScanCamera.showQrCode("HUBLIGHT000000000022");
		AppDriver d = AppDriver.loginWith("add-light@x.example");
		d.click("Add").click("Scan QR code");
		assertEquals("HUBLIGHT000000000022", AppDriver.label(d.find("edtUID")));
		// A scanned UID fills the field and locks it against editing.
		assertFalse(d.find("edtUID").isEnabled());
		d.type("edtSecurityCode", "admin1234").type("edtNickName", "Desk").type("Wi-Fi", "homenet123");
		d.click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_AddDeviceSuccess, 25000));
		standin.Devices.Device light = standin.Devices.get("HUBLIGHT000000000022");
		assertEquals("HomeNet", light.ssid);
		assertEquals("homenet123", light.wifiPassword);

		d.click("Change");
		// New and Confirm differ in their last digit. The message checked is the one asking for
		// the security code, and after OK the confirm field is typed again to match.
		d.type("New", "lamp2468").type("Confirm", "lamp2469").click("Change");
		assertTrue(d.screen(), d.shows("Please enter the security code."));
		d.click("OK");
		d.type("edittext_confirm_password", "lamp2468").click("Change");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof com.tutk.kalaySmartHome.lighting.Activity_Lighting_List, 10000));
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Desk"), 5000));
		assertEquals("lamp2468", new DatabaseManager(RuntimeEnvironment.getApplication()).getDevicePasswordByDeviceUID("HUBLIGHT000000000022"));
		assertEquals("the device takes the new password", "lamp2468", light.password);
	}

	/** Wired, the device keeps the typed code, so that is what the phone and the cloud keep. */
	@Test
	public void keepsTheTypedCodeOfAWiredDevice() throws org.json.JSONException {
		String email = "add-wired-code@x.example";
		AppDriver d = AppDriver.loginWith(email);
		d.click("Add").click("Enter UID").click("btnWired");
		fill(d, "HUBPLUG0000000000028", "admin1234", "Lamp");
		d.click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_AddDeviceSuccess, 25000));
		assertEquals("admin1234", new DatabaseManager(RuntimeEnvironment.getApplication()).getDevicePasswordByDeviceUID("HUBPLUG0000000000028"));
		// Reads entry 0 of the cloud's "result" array, the one device this account added.
		assertEquals("admin1234", new org.json.JSONObject(com.tutk.DeviceOnCloud.VSaaS_JSON_API.DevicecAPI_My(email))
				.getJSONArray("result").getJSONObject(0).getString("password"));
	}

	/** The phone's screen goes off and on while the Wi-Fi setup runs: the setup goes on. */
	@Test
	public void goesOnWithTheWifiSetupWhenTheScreenTurnsOffAndOn() {
		AppDriver d = AppDriver.loginWith("add-screen-off@x.example");
		d.click("Add").click("Enter UID");
		fill(d, "HUBLIGHT000000000029", "admin1234", "Reading lamp");
		d.type("Wi-Fi", "homenet123").find("OK").performClick();
		// A bare Instrumentation drives the pause and resume callbacks that a screen going off and
		// on would cause, while the setup started by OK is still running.
		android.app.Instrumentation screen = new android.app.Instrumentation();
		screen.callActivityOnPause(d.current());
		screen.callActivityOnResume(d.current());
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_AddDeviceSuccess, 25000));
	}

	/** Two Wi-Fi devices added one after the other: each gets a password of its own. */
	@Test
	public void givesEachWifiDeviceItsOwnPassword() {
		AppDriver d = AppDriver.loginWith("add-two-wifi@x.example");
		d.click("Add");
		// Both UIDs go through the same add screens. Going back returns to the choice of how to
		// add, so the loop can click Enter UID again.
		for (String uid : new String[] { "HUBLIGHT000000000032", "HUBLIGHT000000000033" }) {
			d.click("Enter UID");
			fill(d, uid, "admin1234", "Lamp");
			d.type("Wi-Fi", "homenet123").click("OK");
			assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_AddDeviceSuccess, 25000));
			d.back(); // back to the choice of how to add
			assertTrue(d.screen(), d.waitFor(() -> d.shows("Enter UID"), 10000));
		}
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		// Both devices were typed with "admin1234", so their stored passwords can differ only if
		// the Wi-Fi add replaces the typed code.
		assertNotEquals(db.getDevicePasswordByDeviceUID("HUBLIGHT000000000032"), db.getDevicePasswordByDeviceUID("HUBLIGHT000000000033"));
		assertNotEquals(standin.Devices.get("HUBLIGHT000000000032").password, standin.Devices.get("HUBLIGHT000000000033").password);
	}

	/**
	 * From a list's "Add": a wired device by typed UID, its password changed on the add's last
	 * screen; back on the hub, that tile counts it.
	 */
	private static void addWiredFromListWithNewPassword(String email, String owned, String list, String uid, String tile) {
		// The account already owns one device of the list's type, so after the add the tile must
		// count "2".
		AppDriver d = AppDriver.loginWith(email, owned);
		d.click(list).click("Add").click("Enter UID").click("btnWired");
		fill(d, uid, "admin1234", "New one");
		d.click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_AddDeviceSuccess, 25000));
		d.click("Change").type("New", "new2468").type("Confirm", "new2468").click("Change");
		// Waits for the hub, for exactly one view with the tile's id, and for that view to read
		// "2".
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof ActivityDevicesMain_Gi
				&& d.findAll(tile).size() == 1 && "2".equals(AppDriver.label(d.find(tile))), 10000));
		assertEquals("new2468", standin.Devices.get(uid).password);
		assertEquals("new2468", new DatabaseManager(RuntimeEnvironment.getApplication()).getDevicePasswordByDeviceUID(uid));
	}

	@Test
	public void addsAWiredLightFromTheLightingList() {
		addWiredFromListWithNewPassword("add-from-lights@x.example", "HUBLIGHT000000000025", "Lighting",
				"HUBLIGHT000000000024", "textView_lighting_count");
	}

	@Test
	public void addsAWiredGatewayFromTheGatewayList() {
		addWiredFromListWithNewPassword("add-from-gateways@x.example", "HUBGATEWAY0000000026", "Gateway",
				"HUBGATEWAY0000000027", "textView_gateway_count");
	}

	/** The checks in their order, then a device that another account holds. */
	@Test
	public void checksTheEntriesAndRefusesADeviceOfAnotherAccount() {
		// A second account signs up and gets the plug straight through the cloud API before this
		// test's account logs in.
		standin.StandIns.startAll();
		com.tutk.DeviceOnCloud.VSaaS_JSON_API.UserAPI_Signup("owner@x.example", "secret123");
		com.tutk.DeviceOnCloud.VSaaS_JSON_API.DevicecAPI_Add("owner@x.example", "admin", "admin1234", "Fan",
				"HUBPLUG0000000000023", "0", "3", String.valueOf(com.tutk.smarthome.dev.ClassCode.TUTK_Plug.getValue()));
		AppDriver d = AppDriver.loginWith("add-checks@x.example");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no Wi-Fi network info, the Wi-Fi path stops at its prompt before any other check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // the phone is off Wi-Fi
		d.click("Add").click("Enter UID");
		fill(d, "HUBPLUG0000000000023", "admin1234", "Fan");
		d.click("OK");
		assertTrue(d.screen(), d.shows("Please choose a Wi-Fi network."));

		d.click("btnWired");
		// Each case breaks one rule and expects its message: a 9-character UID, a 20-character UID
		// containing "-", an empty security code, or an empty name.
		String[][] cases = { { "HUBPLUG23", "admin1234", "Fan", "The UID must be 20 characters." },
				{ "HUBPLUG-000000000023", "admin1234", "Fan", "The UID must not contain special characters." },
				{ "HUBPLUG0000000000023", "", "Fan", "Please enter the security code." },
				{ "HUBPLUG0000000000023", "admin1234", "", "Please enter a name." } };
		for (String[] c : cases) {
			fill(d, c[0], c[1], c[2]);
			d.click("OK");
			assertTrue(d.screen(), d.shows(c[3]));
		}
		// Dismisses the last case's message before the valid entries are typed.
		d.click("OK");
		fill(d, "HUBPLUG0000000000023", "admin1234", "Fan");
		d.click("OK");
		// The valid entries pass every check, and the cloud then refuses the UID as bound to
		// another account. The form stays open and no local device record is written.
		assertTrue(d.screen(), d.waitFor(() -> d.shows("The device has been bound to other users."), 25000));
		assertTrue(d.current() instanceof Activity_AddDevice_Gi);
		assertFalse(new DatabaseManager(RuntimeEnvironment.getApplication()).haveSmartDevBase("HUBPLUG0000000000023"));
	}
}
