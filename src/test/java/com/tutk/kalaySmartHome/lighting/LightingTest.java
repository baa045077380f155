/*
 * Exercises the light list and the adjusting screen through AppDriver against four devices
 * registered once for the class. These are two plain lights, a colour light and a gateway that
 * carries a light as accessory 4. Each test logs in with its own email and one device, then opens
 * the list with openList. It then acts on a control and polls the device record through fn until
 * the sent value arrives. No state is reset between tests, so each test works on a different UID.
 */
package com.tutk.kalaySmartHome.lighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.Devices;

/** The light list and the adjusting screen, against a Wi-Fi light and a colour light stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightingTest {
	/**
	 * Four UIDs, one per test, so values changed in one test never reach another.
	 */
	static final String LIGHT = "PTLIGHT0000000000001", COLOUR = "PTDYLIGHT00000000002", LIGHT2 = "PTLIGHT0000000000003",
			GW = "PTLIGHTGW00000000004";

	@BeforeClass
	public static void devices() {
		// Each device line is followed by its accessory line, whose values are code=value pairs
		// split by "; ". The gateway's light is passed as an extra line to StandInData.gateway.
		StandInData.use("device|" + LIGHT + "|pw|TUTK_Light|Wi-Fi Light|Bedroom light",
				"accessory|1|LIGHT|Bedroom light|1=1; 3=100; 5=255,255,255; 9=0; 11=0; 13=50",
				"device|" + LIGHT2 + "|pw|TUTK_Light|Wi-Fi Light|Hall light",
				"accessory|1|LIGHT|Hall light|1=1; 3=100; 5=255,255,255; 9=0; 11=0; 13=50",
				"device|" + COLOUR + "|pw|Light_1_Dayang|Colour Light|Desk lamp",
				"accessory|1|Light_1_Dayang|Desk lamp|1=1; 3=80; 5=255,128,0; 9=30; 11=100; 13=50; 153=0",
				StandInData.gateway(GW, StandInData.PIR, "accessory|4|LIGHT|Porch light|1=1; 3=80; 5=255,255,255; 9=0; 11=0; 13=50"));
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	/**
	 * Reads a function of accessory 1 as two bytes, low byte first. Each byte is masked to 0..255
	 * so it is not sign-extended, and {0x2C, 0x01} gives 44 + 256 = 300. It reads only accessory
	 * 1, so it does not serve the gateway's accessory 4.
	 */
	static int fn(String uid, int code) {
		byte[] v = Devices.get(uid).accessory(1).functions.get(code);
		return (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
	}

	/** Opens the light list once the hub counts the light. */
	static void openList(AppDriver d) {
		// The hub's count view must read exactly "1" before Lighting is clicked, allowing up to
		// 5000 ms.
		assertTrue(d.screen(), d.waitFor(() -> d.findAll("textView_lighting_count").stream()
				.anyMatch(v -> AppDriver.label(v).equals("1")), 5000));
		d.click("Lighting");
		// "Online" showing marks the list as loaded.
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Online"), 5000));
	}

	@Test
	public void listSetsBrightnessWhileOnAndSwitchesPower() {
		AppDriver d = AppDriver.loginWith("lights-list@b.example", LIGHT);
		openList(d);
		d.slide("seekbar", 30);
		// The slider value 30 must arrive as function 3.
		assertTrue(d.waitFor(() -> fn(LIGHT, 3) == 30, 5000));
		d.click("Power");
		assertTrue(d.waitFor(() -> fn(LIGHT, 1) == 0, 5000));
		// an unlit light's slider sends nothing
		d.settle(500);
		// Moved while the light is off, so function 3 must keep the earlier 30.
		d.slide("seekbar", 70);
		d.settle(500);
		assertEquals(30, fn(LIGHT, 3));
	}

	@Test
	public void adjustingSendsEachControlOfAColourLight() {
		AppDriver d = AppDriver.loginWith("lights-adjust@b.example", COLOUR);
		openList(d);
		d.click("Desk lamp");
		// Clicking the light's name opens the adjusting screen at once, so no wait is used.
		assertTrue(d.current() instanceof Activity_Lighting_Adjusting);
		d.settle(500);

		d.touch("picker", 0, 0.5f);	// the ring's left side: cyan, hue 180 of 360
		// The expected 50 equals 180 of 360 taken as a percentage.
		assertTrue(d.waitFor(() -> fn(COLOUR, 9) == 50, 5000));
		// Halfway along the bar gives saturation 0.5, which SaturationBar reports as round(0.5 *
		// 100) = 50.
		d.touch("saturationbar", 0.5f, 0.5f);
		assertTrue(d.waitFor(() -> fn(COLOUR, 11) == 50, 5000));
		d.slide("seekBarBrightness", 40);
		assertTrue(d.waitFor(() -> fn(COLOUR, 3) == 40, 5000));
		d.slide("seekBarTemperature", 70);
		assertTrue(d.waitFor(() -> fn(COLOUR, 13) == 70, 5000));
		// Function 153 starts at 0 in the setup and must become 1.
		d.click("autoColorOff");
		assertTrue(d.waitFor(() -> fn(COLOUR, 153) == 1, 5000));

		d.click("Power");
		assertTrue(d.waitFor(() -> fn(COLOUR, 1) == 0, 5000));
		// switched off, the colour controls are covered
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Color locked") && d.shows("Brightness locked"), 5000));
	}

	@Test
	public void deletingAGatewaysLightKeepsTheGateway() {
		AppDriver d = AppDriver.loginWith("lights-delete@b.example", GW);
		openList(d);
		// Enters selection, ticks the checkbox, deletes and confirms.
		d.click("Select").click("cbx").click("btnDeleteAccessory").click("OK");
		// Only accessory 4 must disappear from the gateway's record.
		assertTrue(d.waitFor(() -> Devices.get(GW).accessory(4) == null, 5000));
		// The gateway itself must still be known to the local database after the delete.
		assertTrue(new DatabaseManager(d.current()).haveSmartDevBase(GW));
	}

	@Test
	public void adjustingScreenButtons() {
		AppDriver d = AppDriver.loginWith("lights-buttons@b.example", LIGHT2);
		openList(d);
		d.click("Hall light");
		// StandInData.detailButtons runs the adjusting screen's button checks against LIGHT2.
		StandInData.detailButtons(d, LIGHT2);
	}
}
