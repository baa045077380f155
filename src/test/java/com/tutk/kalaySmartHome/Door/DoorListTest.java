/*
 * Builds five Wi-Fi door sensors and a gateway with one door accessory, sets each door's last
 * event in the cloud, then opens the hub's Door list and checks what it shows. Online or offline,
 * open or closed and low battery come from the event's age, type and battery value; the device
 * line itself marks each door offline. Each test logs in with its own account and doors, and
 * StandInData.end() runs after every test.
 */
package com.tutk.kalaySmartHome.Door;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.Gateway.StandInData;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
import com.tutk.smarthome.dev.AllDeviceList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.Devices;

/** The door list and a door's detail, both read from the doors' last records in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DoorListTest {
	/**
	 * One hour in milliseconds, used to back-date events.
	 */
	private static final long HOUR = 3600 * 1000;

	/** A Wi-Fi door sensor, asleep as battery doors are: only its cloud records tell of it. */
	static String door(String uid, String name) {
		return "device|" + uid + "|door-pass|Door_1_Dayang|Door Sensor|" + name + "|offline\n"
				+ "accessory|0|Door_1_Dayang|" + name + "|1=1; 3=1; 5=0; 7=1; 9=0; 11=100";
	}

	@BeforeClass
	public static void devices() {
		StandInData.use(door("DLTQUIET000000000001", "Cellar door"), door("DLTRECENT00000000002", "Back door"),
				door("DLTOPEN0000000000003", "Front door"), door("DLTCLOSED00000000004", "Side door"),
				door("DLTREVIVED0000000005", "Garden door"),
				StandInData.gateway("DLTGATEWAY0000000006", "accessory|1|Door_1_Dayang|Porch door|1=1; 3=1; 5=0; 7=1; 9=0; 11=100"));
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void forget() {
		StandInData.end();
	}

	static AppDriver doorList(String email, String... uids) {
		AppDriver d = StandInData.driver = AppDriver.loginWith(email, uids);
		d.click("Door");
		assertTrue(d.screen(), d.current() instanceof Activity_Door_List);
		return d;
	}

	@Test
	public void aDoorQuietForFourHoursShowsOffline() {
		long now = System.currentTimeMillis();
		// An event five hours old must read Offline and one three hours old Online, so the cut-off
		// lies between the two.
		CloudServer.setEvent("DLTQUIET000000000001", 14, 3000, "1.0.0", now - 5 * HOUR);
		CloudServer.setEvent("DLTRECENT00000000002", 14, 3000, "1.0.0", now - 3 * HOUR);
		AppDriver d = doorList("dlt-quiet@x.example", "DLTQUIET000000000001", "DLTRECENT00000000002");
		assertTrue(d.screen(), d.waitFor(() -> d.screen().contains("Cellar door\n  TextView: Offline"), 3000));
		assertTrue(d.screen(), d.screen().contains("Back door\n  TextView: Online"));
	}

	@Test
	public void theDetailShowsTheDoorStateAndLowBattery() {
		long now = System.currentTimeMillis();
		// Type 13 with battery 2500 must show Open and Low battery; type 14 with 3000 must show
		// Closed and no battery warning.
		CloudServer.setEvent("DLTOPEN0000000000003", 13, 2500, "1.0.0", now - HOUR);
		CloudServer.setEvent("DLTCLOSED00000000004", 14, 3000, "1.0.0", now - HOUR);
		AppDriver d = doorList("dlt-detail@x.example", "DLTOPEN0000000000003", "DLTCLOSED00000000004");
		d.click("Front door");
		assertTrue(d.current() instanceof view_device_all_sensor);
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Open") && d.shows("Low battery"), 5000));
		d.back().click("Side door");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Closed"), 5000));
		assertFalse(d.shows("Low battery"));
	}

	@Test
	public void aFreshEventShowsTheDoorOnlineAfterBack() {
		String uid = "DLTREVIVED0000000005";
		CloudServer.setEvent(uid, 14, 3000, "1.0.0", System.currentTimeMillis() - 5 * HOUR);
		AppDriver d = doorList("dlt-revived@x.example", uid);
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Offline"), 3000));
		// Reopening the list after a fresh event must pick up the new record and show the door
		// Online.
		CloudServer.setEvent(uid, 14, 3000, "1.0.0", System.currentTimeMillis());
		d.back().click("Door");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Online"), 3000));
	}

	@Test
	public void deletingAGatewaysDoorKeepsTheGateway() {
		String uid = "DLTGATEWAY0000000006";
		AppDriver d = StandInData.driver = AppDriver.loginWith("dlt-gateway@x.example", uid);
		// Waits until the app's AllDeviceList holds the gateway's accessory 1, so the Door list
		// has the porch door to select.
		assertTrue(d.waitFor(() -> AllDeviceList.getAccByUIDAID(uid, 1) != null, 5000));
		// Enters select mode, ticks the porch door's checkbox, deletes it and confirms.
		d.click("Door").click("Select").clickIn("Porch door", "cbx").click("btnDeleteAccessory").click("OK");
		assertTrue(d.waitFor(() -> Devices.get(uid).accessory(1) == null, 3000));
		// The accessory is gone from the device, yet the gateway's own row stays in the local
		// database.
		assertTrue(new DatabaseManager(d.current()).haveSmartDevBase(uid));
	}
}
