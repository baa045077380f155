/*
 * Logs in with no device, opens Search LAN from the add screen and waits for the strip to be
 * found. It then checks that picking the strip opens Activity_AddDevice_Gi with the UID filled in
 * and the field locked. The device set comes from ActivityDevicesMain_GiTest: applied before each
 * test and restored after.
 */
package com.tutk.SmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_GiTest;
import com.tutk.kalaySmartHome.addDevices.Activity_AddDevice_Gi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The add screen's LAN search: the devices found on the home network, one picked for adding. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Search_DeviceTest {
	/**
	 * Used only for its device setup and restore methods.
	 */
	private final ActivityDevicesMain_GiTest devices = new ActivityDevicesMain_GiTest();

	@Before
	public void useOwnDevices() {
		devices.useOwnDevices();
	}

	@After
	public void restore() {
		devices.restoreDevices();
	}

	@Test
	public void picksAFoundDeviceForAdding() {
		AppDriver d = AppDriver.loginWith("lan-search@x.example");
		d.click("Add").click("Search LAN");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("HUBSTRIP000000000031"), 10000));
		assertTrue(d.shows("Power Strip"));

		d.click("HUBSTRIP000000000031");
		assertTrue(d.screen(), d.current() instanceof Activity_AddDevice_Gi);
		assertEquals("HUBSTRIP000000000031", AppDriver.label(d.find("edtUID")));
		assertFalse(d.find("edtUID").isEnabled());
	}
}
