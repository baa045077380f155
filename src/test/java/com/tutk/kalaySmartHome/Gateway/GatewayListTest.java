/*
 * Logs in with gateways that each hold a motion sensor, opens the gateway list and drives arming,
 * arm mode, reconnecting and local removal. Results are checked on the device through
 * standin.Devices, or in the app's database and AllDeviceList. Each test uses its own gateway, so
 * no arm state carries over from one test to the next.
 */
package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.dev.AllDeviceList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Devices;

/** The gateway list from the hub's tile: status, arming, arm mode, reconnect and removal. */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest {

	@BeforeClass
	public static void devices() {
		// The last gateway's function values are altered so that it starts armed, so a single Arm
		// click must disarm it.
		StandInData.use(StandInData.gateway("GLTARM00000000000001", StandInData.PIR), StandInData.gateway("GLTDISARMED000000002", StandInData.PIR),
				StandInData.gateway("GLTRECONNECT00000003", StandInData.PIR), StandInData.gateway("GLTREMOVE00000000004", StandInData.PIR),
				StandInData.gateway("GLTALARMING000000005", StandInData.PIR).replace("3=0,0; 5=0", "3=1,0; 5=1"));
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void forget() {
		StandInData.end();
	}

	/** The gateway's arm state and mode as the device holds them. */
	static int[] armOf(String uid) {
		byte[] v = Devices.get(uid).accessory(0).functions.get(3);
		// Reads at least four bytes of function 3 on accessory 0. The first two bytes give the arm
		// state and the next two the mode, each pair OR-ed so either byte set counts as set. For
		// example, {0,1,1,0} gives {1,1}.
		return new int[] { v[0] | v[1], v[2] | v[3] };
	}

	@Test
	public void armsAndSetsTheModeWhileArmed() {
		String uid = "GLTARM00000000000001";
		AppDriver d = StandInData.gatewayList("gl-arm@x.example", uid);
		assertTrue(d.shows(uid));
		d.click("Arm");
		assertTrue(d.waitFor(() -> armOf(uid)[0] == 1, 3000));
		d.click("Arm phone");
		assertTrue(d.waitFor(() -> armOf(uid)[1] == 1, 3000));
		assertEquals(1, armOf(uid)[0]);
		d.click("Arm");
		assertTrue(d.waitFor(() -> armOf(uid)[0] == 0, 3000));
		assertEquals("disarming keeps the mode", 1, armOf(uid)[1]);
	}

	@Test
	public void disarmsAnAlarmingGateway() {
		String uid = "GLTALARMING000000005";
		AppDriver d = StandInData.gatewayList("gl-alarming@x.example", uid);
		d.click("Arm");
		assertTrue(d.waitFor(() -> armOf(uid)[0] == 0, 3000));
	}

	@Test
	public void armModeIsIgnoredWhileDisarmed() {
		String uid = "GLTDISARMED000000002";
		AppDriver d = StandInData.gatewayList("gl-disarmed@x.example", uid);
		d.click("Arm alarm and phone");
		// Gives the app half a second to send anything, then checks that neither the state nor the
		// mode moved.
		d.settle(500);
		assertEquals(0, armOf(uid)[0]);
		assertEquals(0, armOf(uid)[1]);
	}

	@Test
	public void reconnectsALostGateway() {
		String uid = "GLTRECONNECT00000003";
		AppDriver d = StandInData.gatewayList("gl-reconnect@x.example", uid);
		Devices.setOnline(uid, false);
		// Allows up to 15 seconds for the list to notice the loss and offer Reconnect; the device
		// is back online before the click.
		assertTrue(d.screen(), d.waitFor(() -> !d.shows("Online") && !d.findAll("Reconnect").isEmpty(), 15000));
		Devices.setOnline(uid, true);
		d.click("Reconnect");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Online"), 10000));
	}

	@Test
	public void removesAGatewayLocally() {
		String uid = "GLTREMOVE00000000004";
		AppDriver d = StandInData.gatewayList("gl-remove@x.example", uid);
		d.click("Select");
		d.click("cbx");
		d.click("Delete");
		d.click("OK");
		// After the delete the app returns to the hub, and the gateway must then be gone from the
		// table, from its accessories and from AllDeviceList.
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof ActivityDevicesMain_Gi, 3000));
		DatabaseManager db = new DatabaseManager(d.current());
		assertFalse(db.haveSmartDevBase(uid));
		assertTrue(db.getAccessoriesByUID(uid).isEmpty());
		assertNull(AllDeviceList.getGatewayByUID(uid));
	}
}
