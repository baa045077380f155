package com.tutk.kalaySmartHome.KalayCamera;

import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Devices;

/** The hub's camera tile: cameras with their connection state, and live view. */
@RunWith(RobolectricTestRunner.class)
public class MultiViewActivityTest {
	private static final String CAM = "MVCAMERA000000000001", OFFLINE = "MVCAMERA000000000002";
	private static String saved;
	private static File data;
	private AppDriver d;

	@BeforeClass
	public static void devices() throws Exception {
		data = File.createTempFile("devices", ".txt");
		Files.write(data.toPath(), ("device|" + CAM + "|admin1234|IP_Camera|IP Camera|Front camera\n"
				+ "device|" + OFFLINE + "|admin1234|IP_Camera|IP Camera|Porch camera|offline\n").getBytes(StandardCharsets.UTF_8));
		saved = System.setProperty(Devices.PROPERTY, data.getPath());
	}

	@AfterClass
	public static void restore() {
		if (saved == null)
			System.clearProperty(Devices.PROPERTY);
		else
			System.setProperty(Devices.PROPERTY, saved);
		data.delete();
	}

	/** Closes the screens the test opened, so that no later test's devices reach them. */
	@After
	public void backToHub() {
		for (int i = 0; i < 5 && !(d.current() instanceof ActivityDevicesMain_Gi); i++)
			d.back();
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
