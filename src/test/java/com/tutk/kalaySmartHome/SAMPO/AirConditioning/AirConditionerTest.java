package com.tutk.kalaySmartHome.SAMPO.AirConditioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.Devices;

/** Adding an air conditioner leads to its list; its screen sends power, mode and temperature. */
@RunWith(RobolectricTestRunner.class)
public class AirConditionerTest {
	static final String AC = "PTAIRCON000000000001";
	static final String AC2 = "PTAIRCON000000000002";

	@BeforeClass
	public static void devices() {
		StandInData.use("device|" + AC + "|pw|Sampo_AIR_CONDITIONER|Air Conditioner|AC",
				"accessory|1|AIR_CONDITIONER|AC|1=0; 15=0; 25=26,0",
				"device|" + AC2 + "|pw|Sampo_AIR_CONDITIONER|Air Conditioner|AC",
				"accessory|1|AIR_CONDITIONER|AC|1=0; 15=0; 25=26,0");
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	static int fn(int code) {
		return Devices.get(AC).accessory(1).functions.get(code)[0];
	}

	/** A new account adds the air conditioner by UID, wired, and goes on to its list. */
	static AppDriver addFromNewAccount(String email, String uid, String name) {
		AppDriver d = AppDriver.loginWith(email);
		d.click("Add").click("Enter UID").type("UID", uid).type("Security code", "pw").type("Name", name)
				.click("Wired").click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("The device was added."), 30000));
		d.click("Next");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_SAMPO_AirConditioning_List, 10000));
		return d;
	}

	@Test
	public void addedAirConditionerIsSwitchedAndSetNoLowerThan16() {
		AppDriver d = addFromNewAccount("aircon@b.example", AC, "Living room AC");
		d.click("Living room AC");
		assertTrue(d.screen(), d.current() instanceof view_device_sampo_airconditioner);

		// switched off, a mode sends nothing
		d.click("Cool");
		assertEquals(0, fn(15));
		d.click("Power");
		assertTrue(d.waitFor(() -> fn(1) == 1, 5000));
		d.click("Cool");
		assertTrue(d.waitFor(() -> fn(15) == 1, 5000));
		d.click("Higher");
		assertTrue(d.waitFor(() -> fn(25) == 27, 5000));
		for (int i = 0; i < 14; i++) d.find("Lower").performClick();
		assertTrue(d.screen(), d.waitFor(() -> fn(25) == 16, 5000));
		assertTrue(d.shows("16"));
		d.click("Power");
		assertTrue(d.waitFor(() -> fn(1) == 0, 5000));

		// a long press on its row removes it from the list
		d.back().longClick("Living room AC").click("OK");
		assertFalse(d.screen(), d.shows("Living room AC"));
	}

	@Test
	public void listRowShowsOnlineAgainAfterTheAirConditionerReconnects() {
		AppDriver d = addFromNewAccount("aircon-back@b.example", AC2, "Bedroom AC");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Bedroom AC") && d.shows("Online"), 10000));

		// dropped from the network and back: the session check finds the session ended and reconnects
		Devices.setOnline(AC2, false);
		Devices.setOnline(AC2, true);
		assertTrue(d.screen(), d.waitFor(() -> !d.shows("Online"), 15000));
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Online"), 10000));
	}
}
