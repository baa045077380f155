/*
 * Logs in with five gateways and opens one gateway's sensor list per test. The tests pull to
 * refresh, switch a light and a plug from their rows, delete a sensor from the list or from its
 * detail, and pair sensors. Changes are checked on the device through standin.Devices and
 * StandInData.values, in the local database, and on the screen. The pairing gateway offers one
 * water sensor marked pairable; after it is added, a second pairing finds nothing.
 */
package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.smarthome.dev.AllDeviceList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.Devices;

/** A gateway's sensor list: pull to refresh, quick control, deleting and pairing sensors. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySensorListTest {
	/**
	 * Accessory lines for aids 4, 5 and 6; the water sensor is marked pairable rather than
	 * accessory, so it is the one that pairing adds.
	 */
	private static final String LIGHT = "accessory|4|LIGHT|Ceiling light|1=0; 3=80; 5=255,200,120; 9=30; 11=60; 13=50",
			PLUG = "accessory|5|PLUG|Desk plug|1=0; 3=0,0; 5=0,0; 7=110,0",
			WATER = "pairable|6|WATERLEAK_SENSOR|Kitchen water|1=1; 3=1; 5=0; 11=100";

	@BeforeClass
	public static void devices() {
		StandInData.use(StandInData.gateway("GSLREFRESH0000000001", StandInData.PIR), StandInData.gateway("GSLCONTROL0000000002", LIGHT, PLUG),
				StandInData.gateway("GSLDELETE00000000003", StandInData.PIR, LIGHT), StandInData.gateway("GSLPAIR0000000000004", StandInData.PIR, WATER),
				StandInData.gateway("GSLDETAIL00000000005", StandInData.PIR));
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void forget() {
		StandInData.end();
	}

	@Test
	public void pullingDownReadsTheSensorsAgain() {
		String uid = "GSLREFRESH0000000001";
		AppDriver d = StandInData.sensorList("gsl-refresh@x.example", uid, "Hall motion");
		// Renames accessory 1 on the device only, as UTF-16LE in function 253, so the list can
		// show the new name only by reading the sensors again.
		Devices.get(uid).accessory(1).functions.put(253, "Porch".getBytes(StandardCharsets.UTF_16LE));
		d.pull("lstGatewayList", 300);
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Porch"), 5000));
	}

	@Test
	public void switchesALightAndAPlugFromTheList() {
		String uid = "GSLCONTROL0000000002";
		AppDriver d = StandInData.sensorList("gsl-control@x.example", uid, "Ceiling light");
		assertTrue(d.shows("Desk plug"));
		// The first power button belongs to the light (aid 4) and the second to the plug (aid 5),
		// as the two waits below require.
		d.findAll("img_powerStatus").get(0).performClick();
		assertTrue(d.waitFor(() -> StandInData.values(uid, 4, 1)[0] == 1, 3000));
		d.findAll("img_powerStatus").get(1).performClick();
		assertTrue(d.waitFor(() -> StandInData.values(uid, 5, 1)[0] == 1, 3000));
		// Moving the seekbar to 20 must set the light's function 3 on the device to 20.
		d.slide("seekbar", 20);
		assertTrue(d.waitFor(() -> StandInData.values(uid, 4, 3)[0] == 20, 3000));
	}

	@Test
	public void deletesASensor() {
		String uid = "GSLDELETE00000000003";
		AppDriver d = StandInData.sensorList("gsl-delete@x.example", uid, "Hall motion");
		// Enters select mode, ticks Hall motion's checkbox, deletes it and confirms.
		d.click("Select").clickIn("Hall motion", "cbx").click("Delete").click("OK");
		assertTrue(d.waitFor(() -> Devices.get(uid).accessory(1) == null, 3000));
		assertNull(new DatabaseManager(d.current()).getAccessoryByUIDAID(uid, 1));
		assertFalse(d.shows("Hall motion"));
		// the gateway stays, with its light
		assertTrue(d.shows("Ceiling light"));
		assertTrue(new DatabaseManager(d.current()).haveSmartDevBase(uid));
		// Back must return to the gateway list, which still shows the gateway.
		assertTrue(d.back().shows("Home gateway"));
	}

	@Test
	public void removesASensorFromItsDetail() {
		String uid = "GSLDETAIL00000000005";
		AppDriver d = StandInData.sensorList("gsl-detail@x.example", uid, "Hall motion");
		d.click("Hall motion").click("Remove").click("OK");
		// Waits for the return to the list, with the sensor's row gone and the loading message
		// cleared, so the checks after it see the final list.
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_Gateway_Sensor_List && !d.shows("Hall motion") && !d.shows("Loading"), 5000));
		assertTrue(new DatabaseManager(d.current()).haveSmartDevBase(uid));
		assertTrue(d.back().shows("Home gateway"));
	}

	@Test
	public void pairsANewSensorAndTimesOutWhenNoneAnswers() {
		String uid = "GSLPAIR0000000000004";
		AppDriver d = StandInData.sensorList("gsl-pair@x.example", uid, "Hall motion");
		d.click("Add Sensor").click("view_device_abocom_outlet_0_imageView");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_Gateway_Sensor_List && d.shows("Kitchen water"), 5000));
		assertEquals("added success", ShadowToast.getTextOfLatestToast());
		assertTrue(new DatabaseManager(d.current()).haveAccessory(uid, 6, com.tutk.smarthome.dev.Accessory.AccessoryType.WATERLEAK_SENSOR));

		// nothing left to pair: the device says so, and the screen gives up after its time-out
		d.click("Add Sensor").click("view_device_abocom_outlet_0_imageView");
		// The timeout toast must come within three seconds, well before the screen's own wait
		// ends.
		assertTrue(d.waitFor(() -> "paired time out".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// Moves the main looper's clock on by 25 seconds so the screen's timer fires without real
		// waiting; the screen then reports failure and stays on the pairing activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals("pairing failed", ShadowToast.getTextOfLatestToast());
		assertTrue(d.current() instanceof Activity_Add_Sensor_Pairing);
	}
}
