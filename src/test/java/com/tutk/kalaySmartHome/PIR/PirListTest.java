package com.tutk.kalaySmartHome.PIR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.StandInData;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Devices;

/** The list of one sensor type (the hub's Water and Siren tiles): detail, siren switch, delete. */
@RunWith(RobolectricTestRunner.class)
public class PirListTest {
	private static final String WATER = "accessory|6|WATERLEAK_SENSOR|Kitchen water|1=1; 3=1; 5=0; 11=100";

	@BeforeClass
	public static void devices() {
		// gateway(uid, ...) puts the gateway's own accessory 0 before the given ones, so each
		// gateway here holds two or three accessories.
		StandInData.use(StandInData.gateway("PLTWATER000000000001", WATER), StandInData.gateway("PLTDELETE00000000002", WATER),
				StandInData.gateway("PLTKEEPGW00000000004", WATER, "accessory|7|WATERLEAK_SENSOR|Bath water|1=1; 3=1; 5=0; 11=100"),
				StandInData.gateway("PLTKEEPFAV0000000005", WATER),
				"device|PLTSIREN000000000003|siren-pass|Siren_1_Dayang|Siren|Yard siren",
				"accessory|0|Siren_1_Dayang|Yard siren|1=1; 3=1; 5=0; 11=100");
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void forget() {
		StandInData.end();
	}

	/** Logs in with the device and opens the hub's tile once the hub has read its sensors. */
	static AppDriver typeList(String email, String uid, String tile, String sensor) {
		// Stored in StandInData.driver so that forget() closes this run after the test.
		AppDriver d = StandInData.driver = AppDriver.loginWith(email, uid);
		// Polls the shared accessory list by name. Clicking the tile before this could open a list
		// without the sensor.
		assertTrue(d.waitFor(() -> AllDeviceList.mAccessoryList.stream().anyMatch(a -> sensor.equals(a.getName())), 5000));
		d.click(tile);
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_Pir_List && d.shows(sensor), 3000));
		return d;
	}

	@Test
	public void listsTheSensorsOfOneTypeAndOpensOne() {
		AppDriver d = typeList("plt-water@x.example", "PLTWATER000000000001", "Water", "Kitchen water");
		d.click("Kitchen water");
		assertTrue(d.screen(), d.current() instanceof view_device_all_sensor);
		assertTrue(d.shows("Settings"));
	}

	@Test
	public void switchesASirenOnAndOff() {
		String uid = "PLTSIREN000000000003";
		AppDriver d = typeList("plt-siren@x.example", uid, "Siren", "Yard siren");
		d.click("Next");
		// values(uid, 0, 5) reads function 5 of accessory 0 as 16-bit little-endian words. The
		// record starts it at 0, so the first Next should turn it to 1 and the second back to 0.
		assertTrue(d.waitFor(() -> StandInData.values(uid, 0, 5)[0] == 1, 3000));
		d.click("Next");
		assertTrue(d.waitFor(() -> StandInData.values(uid, 0, 5)[0] == 0, 3000));
	}

	@Test
	public void deletesAGatewaySensorFromTheList() {
		String uid = "PLTDELETE00000000002";
		AppDriver d = typeList("plt-delete@x.example", uid, "Water", "Kitchen water");
		// The list has one row here, so the only "cbx" selects Kitchen water. The two-sensor
		// gateway needs clickIn instead.
		d.click("Select").click("cbx");
		d.click("Delete").click("OK");
		assertTrue(d.waitFor(() -> Devices.get(uid).accessory(6) == null, 3000));
		assertNull(new DatabaseManager(d.current()).getAccessoryByUIDAID(uid, 6));
		// No sensor is left, so the list has already closed back to the hub.
		assertTrue("the list closes with no sensor left", d.current() instanceof ActivityDevicesMain_Gi);
		assertFalse(d.shows("Kitchen water"));
	}

	@Test
	public void deletingOneSensorKeepsItsGateway() {
		String uid = "PLTKEEPGW00000000004";
		AppDriver d = typeList("plt-keepgw@x.example", uid, "Water", "Kitchen water");
		// clickIn ticks only the checkbox in Kitchen water's row. Bath water stays, so the gateway
		// still has a sensor.
		d.click("Select").clickIn("Kitchen water", "cbx").click("Delete").click("OK");
		assertTrue(d.waitFor(() -> Devices.get(uid).accessory(6) == null, 3000));
		assertTrue(new DatabaseManager(d.current()).haveSmartDevBase(uid));
	}

	@Test
	public void deletingOneSensorKeepsItsGatewaysFavourite() {
		String uid = "PLTKEEPFAV0000000005";
		AppDriver d = typeList("plt-keepfav@x.example", uid, "Water", "Kitchen water");
		DatabaseManager db = new DatabaseManager(d.current());
		// AID 0 is the gateway's own accessory record. The favourite is written straight to the
		// database before the delete.
		db.addFavorites("Home gateway", uid, 0, "", AccessoryType.GATEWAY);
		d.click("Select").clickIn("Kitchen water", "cbx").click("Delete").click("OK");
		assertTrue(d.waitFor(() -> Devices.get(uid).accessory(6) == null, 3000));
		assertEquals(1, db.getFavoritesUID(uid));
	}
}
