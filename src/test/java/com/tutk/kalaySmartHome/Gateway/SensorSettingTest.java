/*
 * Covers the settings screen reached from a gateway's sensor list, from a gateway sensor's detail
 * or from a Wi-Fi motion sensor's detail, and the change-password screen started directly. Each
 * test logs in with its own device, acts on a screen, then checks the result where it applies: the
 * SmartDevBase table through DatabaseManager, AllDeviceList and favorites, and the device or cloud
 * account. The devices are set up once for the class and restored after it, and StandInData.end()
 * runs after every test.
 */
package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.tutk.DeviceOnCloud.VSaaS_JSON_API;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.smarthome.dev.AllDeviceList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.Devices;
import standin.PushServer;

/** The settings of a gateway or sensor: rename and save, push on/off, and removal. */
@RunWith(RobolectricTestRunner.class)
public class SensorSettingTest {

	/** A Wi-Fi motion sensor of its own. */
	static String wifiPir(String uid) {
		// A device line followed by its accessory 0, the sensor itself, with no gateway in
		// between.
		return "device|" + uid + "|pir-pass1|PIR_1_Dayang|Motion Sensor|Porch motion\n"
				+ "accessory|0|PIR_1_Dayang|Porch motion|1=1; 3=1; 5=0; 7=1; 9=0; 11=100";
	}

	@BeforeClass
	public static void devices() {
		// Nine devices, one for each test; GSSBARE0000000000007 is built with no accessories for
		// the bare-gateway removal.
		StandInData.use(StandInData.gateway("GSSRENAME00000000001", StandInData.PIR), StandInData.gateway("GSSLOCALDEL000000002", StandInData.PIR),
				StandInData.gateway("GSSEMPTY000000000005", StandInData.PIR), StandInData.gateway("GSSSENSORNAME0000006", StandInData.PIR),
				StandInData.gateway("GSSBARE0000000000007"), StandInData.gateway("GSSPWOFFLINE00000008", StandInData.PIR), StandInData.gateway("GSSPWCHANGE000000009", StandInData.PIR),
				wifiPir("GSSPUSHPIR0000000003"), wifiPir("GSSCLOUDDEL000000004"));
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@Before
	public void newProcess() {
		// The field is static, so without this a token set in one test would remain for the next
		// one.
		DatabaseManager.s_GCM_token = null; // no push token of an earlier run
	}

	@After
	public void forget() {
		StandInData.end();
	}

	/** The settings of the gateway, opened from its sensor list. */
	static AppDriver gatewaySettings(String email, String uid) {
		// Opens the sensor list first, because its Settings button leads to the gateway's own
		// settings.
		AppDriver d = StandInData.sensorList(email, uid, "Hall motion");
		d.click("Settings");
		assertTrue(d.current() instanceof Activity_Gateway_Sensor_Setting);
		return d;
	}

	/** The settings of a Wi-Fi motion sensor, opened from the hub's PIR tile and its detail. */
	static AppDriver wifiSensorSettings(String email, String uid) {
		AppDriver d = StandInData.driver = AppDriver.loginWith(email, uid);
		d.click("PIR");
		assertTrue(d.screen(), d.current() instanceof Activity_Pir_List && d.shows("Porch motion"));
		d.click("Porch motion").click("Settings");
		assertTrue(d.screen(), d.current() instanceof Activity_Gateway_Sensor_Setting);
		return d;
	}

	/** The gateway's change-password screen, started with the extras it reads, with the fields filled in. */
	static AppDriver changePassword(String email, String uid) {
		AppDriver d = StandInData.gatewayList(email, uid);
		Intent intent = new Intent(d.current(), Activity_Gateway_Change_Password.class);
		intent.putExtra("dev_uid", uid);
		intent.putExtra("dev_password", "gw-pass1");
		intent.putExtra("accessoryAID", 0);
		// Started for a result from the gateway list, then given half a second to come up before
		// the check.
		d.current().startActivityForResult(intent, 1);
		d.settle(500);
		assertTrue(d.screen(), d.current() instanceof Activity_Gateway_Change_Password);
		// Each type call returns the driver, so the fields fill in order: old, new, confirm.
		return d.type("editText_old_password", "gw-pass1").type("editText_new_password", "gw-pass2").type("editText_confirm_password", "gw-pass2");
	}

	/**
	 * Reads the name column straight from SmartDevBase and returns null when no row has the uid;
	 * the cursor closes on return.
	 */
	static String storedName(String uid) {
		try (Cursor c = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT mstrName FROM SmartDevBase WHERE mstrUid = ?", new String[] { uid })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void savesANewNameLocallyAndInTheCloud() throws Exception {
		String uid = "GSSRENAME00000000001", email = "gss-rename@x.example";
		AppDriver d = gatewaySettings(email, uid);
		// Done saves the name and returns to the sensor list. The name must then be in the table
		// and in the favorites entry, and, once the upload lands, in the cloud's device listing as
		// the JSON nickname.
		d.type("editTextName", "Garage gateway").click("Done");
		assertTrue(d.screen(), d.current() instanceof Activity_Gateway_Sensor_List);
		assertEquals("Garage gateway", storedName(uid));
		assertEquals("Garage gateway", ActivityDevicesMain_Gi.getFavoritesDBByUID(uid).getNickName());
		assertTrue(d.waitFor(() -> VSaaS_JSON_API.DevicecAPI_My(email).contains("\"nickname\":\"Garage gateway\""), 3000));
	}

	@Test
	public void aGatewaySensorShowsAndSavesItsOwnName() {
		String uid = "GSSSENSORNAME0000006", email = "gss-sensorname@x.example";
		AppDriver d = StandInData.sensorList(email, uid, "Hall motion");
		d.click("Hall motion").click("Settings").settle(1000); // the sensor's data has come
		assertTrue(d.screen(), d.shows("Hall motion") && !d.shows("Home gateway"));
		d.type("editTextName", "Sump sensor").click("Done");
		// The new name goes only to the sensor, in function 253 of accessory 1 decoded as
		// UTF-16LE. The gateway's stored name, its password and the cloud listing stay as they
		// were.
		assertTrue(d.waitFor(() -> "Sump sensor".equals(new String(Devices.get(uid).accessory(1).functions.get(253), StandardCharsets.UTF_16LE)), 3000));
		assertEquals("Home gateway", storedName(uid));
		assertEquals("gw-pass1", new DatabaseManager(d.current()).getDevicePasswordByDeviceUID(uid));
		assertFalse(VSaaS_JSON_API.DevicecAPI_My(email).contains("Sump sensor"));
	}

	@Test
	public void anOfflineGatewayKeepsItsPassword() {
		String uid = "GSSPWOFFLINE00000008";
		AppDriver d = changePassword("gss-pwoffline@x.example", uid);
		// The gateway goes offline after the fields are filled and before OK, so the change cannot
		// reach it, and both stored copies must stay gw-pass1.
		Devices.setOnline(uid, false);
		d.click("OK").settle(1000);
		assertEquals("gw-pass1", new DatabaseManager(d.current()).getDevicePasswordByDeviceUID(uid));
		assertEquals("gw-pass1", AllDeviceList.getGatewayByUID(uid).mstrPwd);
	}

	@Test
	public void changesTheGatewayPassword() {
		String uid = "GSSPWCHANGE000000009";
		AppDriver d = changePassword("gss-pwchange@x.example", uid);
		d.click("OK");
		// The new password must reach the database, the gateway in AllDeviceList and the device
		// itself.
		assertTrue(d.screen(), d.waitFor(() -> "gw-pass2".equals(new DatabaseManager(d.current()).getDevicePasswordByDeviceUID(uid)), 3000));
		assertEquals("gw-pass2", AllDeviceList.getGatewayByUID(uid).mstrPwd);
		assertEquals("gw-pass2", Devices.get(uid).password);
	}

	@Test
	public void aGatewayNeedsANameAndAPassword() {
		String uid = "GSSEMPTY000000000005";
		AppDriver d = gatewaySettings("gss-empty@x.example", uid);
		// An empty name, and then an empty password, must each stop Done with a Please enter
		// dialog; OK only closes the dialog, so the screen stays open and the stored name is
		// unchanged.
		d.type("editTextName", "").click("Done");
		assertTrue(d.shows("Please enter"));
		d.click("OK").type("editTextName", "Garage").type("editTextPassword", "").click("Done");
		assertTrue(d.shows("Please enter"));
		d.click("OK");
		assertTrue(d.current() instanceof Activity_Gateway_Sensor_Setting);
		assertEquals("Home gateway", storedName(uid));
	}

	@Test
	public void turnsPushOffAndOnAgain() {
		String uid = "GSSPUSHPIR0000000003";
		Bundle alarm = new Bundle();
		alarm.putString("uid", uid);
		alarm.putString("alert", "Porch motion");
		AppDriver d = wifiSensorSettings("gss-push@x.example", uid);
		// Retries delivery for up to ten seconds, until the app has registered for push and an
		// alarm gets through.
		assertTrue(d.waitFor(() -> PushServer.deliver(d.current(), alarm), 10000));
		d.click("Push notification");
		// Turning push off makes getUNGCMUID return the uid, and deliveries must then fail;
		// turning it on again makes it return an empty string, and deliveries succeed again.
		assertEquals(uid, new DatabaseManager(d.current()).getUNGCMUID(uid));
		assertTrue(d.waitFor(() -> !PushServer.deliver(d.current(), alarm), 5000));
		d.click("Push notification");
		assertEquals("", new DatabaseManager(d.current()).getUNGCMUID(uid));
		assertTrue(d.waitFor(() -> PushServer.deliver(d.current(), alarm), 5000));
	}

	@Test
	public void removesAGatewaySensorLocally() {
		String uid = "GSSLOCALDEL000000002";
		AppDriver d = StandInData.sensorList("gss-localdel@x.example", uid, "Hall motion");
		// Removing a gateway sensor stays within the gateway: the device loses accessory 1 and the
		// database its row, while the gateway stays in SmartDevBase and in AllDeviceList.
		d.click("Hall motion").click("Settings").click("Remove device").click("OK");
		assertTrue(d.waitFor(() -> Devices.get(uid).accessory(1) == null, 3000));
		assertNull(new DatabaseManager(d.current()).getAccessoryByUIDAID(uid, 1));
		assertFalse(d.current() instanceof Activity_Gateway_Sensor_Setting);
		assertTrue(new DatabaseManager(d.current()).haveSmartDevBase(uid));
		assertNotNull(AllDeviceList.getGatewayByUID(uid));
	}

	@Test
	public void removesAGatewayWithNoSensorsFromTheCloud() {
		String uid = "GSSBARE0000000000007", email = "gss-bare@x.example";
		AppDriver d = StandInData.driver = AppDriver.loginWith(email, uid);
		// A gateway with no sensors is opened from the Gateway tile; its Remove deletes it from
		// the cloud account, and the success dialog's OK returns to the hub.
		d.click("Gateway").click("Home gateway").click("Settings").click("Remove").click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Delete success"), 5000));
		assertFalse(VSaaS_JSON_API.DevicecAPI_My(email).contains(uid));
		d.click("OK");
		assertTrue(d.current() instanceof ActivityDevicesMain_Gi);
	}

	@Test
	public void removesAWifiSensorFromTheCloud() {
		String uid = "GSSCLOUDDEL000000004", email = "gss-clouddel@x.example";
		AppDriver d = wifiSensorSettings(email, uid);
		d.click("Remove").click("OK");
		// Removal reaches both the cloud account and the local table; after the dialog's OK, the
		// settings screen is no longer current.
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Delete success"), 5000));
		assertFalse(VSaaS_JSON_API.DevicecAPI_My(email).contains(uid));
		assertFalse(new DatabaseManager(d.current()).haveSmartDevBase(uid));
		d.click("OK");
		assertFalse(d.current() instanceof Activity_Gateway_Sensor_Setting);
	}
}
