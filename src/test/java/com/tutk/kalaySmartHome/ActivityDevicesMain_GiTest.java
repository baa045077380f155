/*
 * Logs in under Robolectric with the devices listed in hub_devices.txt, checks the count on each
 * hub tile, then opens every side-menu item in turn and logs out. Each test points the
 * standin.Devices property at that file first. Afterwards it puts the earlier value back and
 * reloads the devices, so later tests do not start from this list.
 */
package com.tutk.kalaySmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hub after log-in: its tile counts and its side menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDevicesMain_GiTest {
	/** Stand-in devices that no other test binds. */
	public static final String DEVICES = "src/test/resources/com/tutk/kalaySmartHome/hub_devices.txt";
	/**
	 * The property's value before this class changed it, or null when it was unset; restoreDevices
	 * needs the null case to clear the property instead of setting it.
	 */
	private String saved;

	@Before
	public void useOwnDevices() {
		saved = System.getProperty(standin.Devices.PROPERTY);
		System.setProperty(standin.Devices.PROPERTY, DEVICES);
	}

	@After
	public void restoreDevices() {
		if (saved == null)
			System.clearProperty(standin.Devices.PROPERTY);
		else
			System.setProperty(standin.Devices.PROPERTY, saved);
		// Reloads standin.Devices after the property is back, so the loaded list matches the
		// restored setting.
		standin.Devices.load();
	}

	static String count(AppDriver d, String tile) {
		return AppDriver.label(d.find(tile));
	}

	/** Every device's accessories count, each gateway's as well as a Wi-Fi device's own. */
	@Test
	public void tilesCountTheAccessoriesOfEveryDevice() {
		AppDriver d = AppDriver.loginWith("hub-counts@x.example",
				"HUBGATEWAY0000000011", "HUBGATEWAY0000000012", "HUBLIGHT000000000013");
		// Waits up to ten seconds for a single lighting count reading 3; the other counts are read
		// only after that, once the tiles have filled.
		assertTrue(d.screen(), d.waitFor(() -> d.findAll("textView_lighting_count").size() == 1
				&& "3".equals(count(d, "textView_lighting_count")), 10000));
		assertEquals("2", count(d, "textView_gateway_count"));
		assertEquals("1", count(d, "textView_smartplug_count"));
		assertEquals("1", count(d, "textView_doorsensor_count"));
		assertEquals("1", count(d, "textView_pir_count"));
		assertEquals("1", count(d, "textView_siren_count"));
		// The smoke count's view must be absent altogether, not just showing 0.
		assertTrue(d.findAll("textView_smoke_count").isEmpty());

		d.click("Door");
		assertTrue(d.screen(), d.current() instanceof com.tutk.kalaySmartHome.Door.Activity_Door_List);
	}

	/** The title's menu button opens the menu; each item opens its screen, back returns to the hub. */
	@Test
	public void sideMenuOpensEachItem() {
		AppDriver d = AppDriver.loginWith("hub-menu@x.example");
		assertTrue(d.findAll("Groups").isEmpty());
		d.click("Menu");
		assertTrue(d.screen(), d.shows("Log out"));
		d.click("All Devices");
		assertTrue(d.findAll("Groups").isEmpty());

		String[][] items = { { "Groups", "Activity_GroupList" }, { "Favorites", "Activity_FavoritesList" },
				{ "Automation", "ActivityAutomation" }, { "Schedule", "ScheduleListActivity" },
				{ "About", "AboutActivity" }, { "Settings", "AccountSettingActivity" } };
		for (String[] item : items) {
			// After back, the menu may be open or closed, so it is opened only when the item's
			// text is not found.
			if (d.findAll(item[0]).isEmpty())
				d.click("Menu");
			d.click(item[0]);
			assertEquals(item[1], d.current().getClass().getSimpleName());
			// One item answers with a dialog asking for a motion sensor, and its Yes leads back to
			// the hub; the other items are left with back.
			if (d.shows("You Must Have a Motion"))
				d.click("Yes");
			else
				d.back();
			assertTrue(d.screen(), d.current() instanceof ActivityDevicesMain_Gi);
		}

		if (d.findAll("Log out").isEmpty())
			d.click("Menu");
		// The second click confirms the log-out dialog.
		d.click("Log out").click("Log out");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof com.tutk.DeviceOnCloud.LoginActivity, 5000));
	}
}
