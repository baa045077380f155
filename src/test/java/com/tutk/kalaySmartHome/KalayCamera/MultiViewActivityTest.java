package com.tutk.kalaySmartHome.KalayCamera;

import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Devices;

/** The hub's camera tile: cameras with their connection state, and live view. */
@RunWith(RobolectricTestRunner.class)
public class MultiViewActivityTest {
	/**
	 * Both UIDs are 20 characters. The second record ends in "offline", so after log-in its row
	 * reads "Connection failed".
	 */
	private static final String CAM = "MVCAMERA000000000001", OFFLINE = "MVCAMERA000000000002";
	private AppDriver d;

	@BeforeClass
	public static void devices() {
		StandInData.use("device|" + CAM + "|admin1234|IP_Camera|IP Camera|Front camera",
				"device|" + OFFLINE + "|admin1234|IP_Camera|IP Camera|Porch camera|offline");
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void end() {
		// Assign the driver before end(): StandInData.end closes only the driver it holds, so
		// skipping this would leave the app run open.
		StandInData.driver = d;
		StandInData.end();
	}

	@Test
	public void listsCamerasAndOpensLiveView() {
		d = AppDriver.loginWith("cam-tile@t.example", CAM);
		d.click("IP Camera");
		assertTrue(d.waitFor(() -> d.shows(CAM + "  Online"), 5000));

		d.click("Front camera");
		assertTrue(d.current() instanceof LiveViewActivity);
		assertTrue(d.shows("Channel 0: connected"));
		d.back();
		assertTrue(d.current() instanceof MultiViewActivity);
	}

	@Test
	public void aCameraThatFailedConnectsAgainWhenTapped() {
		d = AppDriver.loginWith("cam-retry@t.example", OFFLINE);
		d.click("IP Camera");
		assertTrue(d.shows(OFFLINE + "  Connection failed"));

		Devices.setOnline(OFFLINE, true);
		d.click("Porch camera");
		assertTrue(d.current() instanceof MultiViewActivity);
		assertTrue(d.waitFor(() -> d.shows(OFFLINE + "  Online"), 5000));
	}
}
