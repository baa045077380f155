package com.tutk.kalaySmartHome.Gateway;

import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.Devices;

/**
 * Test support for the gateway and sensor screens: a device data file of the test's own, and the
 * end of a test's device sessions so that the next test's log-in finds no screen of this one
 * still listening.
 */
public class StandInData {
	/** A motion sensor on a gateway. */
	public static final String PIR = "accessory|1|PIR_SENSOR|Hall motion|1=1; 3=1; 5=0; 7=1; 9=0; 11=90";
	private static String saved;
	private static File data;

	/** Points the device stand-ins at a data file holding these records. */
	public static void use(String... records) {
		try {
			data = File.createTempFile("devices", ".txt");
			Files.write(data.toPath(), String.join("\n", records).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		saved = System.setProperty(Devices.PROPERTY, data.getPath());
	}

	public static void restore() {
		if (saved == null) System.clearProperty(Devices.PROPERTY);
		else System.setProperty(Devices.PROPERTY, saved);
		Devices.load();
		data.delete();
	}

	/** The app run of the current test, if any. */
	public static AppDriver driver;

	/**
	 * Ends the test's app run and the sessions of the devices the app holds, with nothing
	 * listening any more.
	 */
	public static void end() {
		if (driver != null) driver.close();
		driver = null;
		for (SmartDevBase dev : new ArrayList<>(AllDeviceList.mDeviceList)) {
			dev.listener = null;
			if (dev instanceof TUTK_Gateway) {
				TUTK_Gateway g = (TUTK_Gateway) dev;
				g.delegate_Gateway_Sensor = null;
				g.delegate_Gateway_Setting = null;
				g.delegate_Gateway_Wifi = null;
			}
			dev.disconnect();
		}
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList.clear();
	}

	/**
	 * On a device's detail screen: Favorite stores it, Schedule and Settings open their screens,
	 * Remove deletes it, and the last such device gone closes its list back to the hub.
	 */
	public static void detailButtons(AppDriver d, String uid) {
		d.click("Favorite");
		org.junit.Assert.assertEquals(1, new com.tutk.SmartHome.DatabaseManager(d.current()).getFavoritesUID(uid));
		d.click("Schedule");
		assertTrue(d.current() instanceof com.tutk.schedule.Schedule_Activity);
		d.back().click("Settings");
		assertTrue(d.current() instanceof Activity_Gateway_Sensor_Setting);
		d.back().click("Remove").click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Delete success"), 5000));
		d.click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof com.tutk.kalaySmartHome.ActivityDevicesMain_Gi, 5000));
	}

	/** Logs in with the gateway and opens the gateway list from the hub's tile. */
	public static AppDriver gatewayList(String email, String uid) {
		AppDriver d = driver = AppDriver.loginWith(email, uid);
		// the hub has read the gateway's sensors
		assertTrue(d.waitFor(() -> AllDeviceList.getAcclist(AccessoryType.GATEWAY).size() < AllDeviceList.mAccessoryList.size(), 5000));
		d.click("Gateway");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Home gateway") && d.shows("Online"), 5000));
		return d;
	}

	/** Logs in with the gateway and opens its sensor list from the gateway list. */
	public static AppDriver sensorList(String email, String uid, String firstSensor) {
		AppDriver d = gatewayList(email, uid);
		d.click("Home gateway");
		assertTrue(d.screen(), d.waitFor(() -> d.shows(firstSensor), 5000));
		return d;
	}

	/** A gateway named "Home gateway" holding the accessory records given after it. */
	public static String gateway(String uid, String... accessories) {
		return "device|" + uid + "|gw-pass1|TUTKGateway|Smart Gateway|Home gateway|ssid=HomeNet\n"
				+ "accessory|0|GATEWAY|Home gateway|3=0,0; 5=0; 249=\"1.1.0\"\n" + String.join("\n", accessories);
	}

	/** The values of a function of an accessory as the device holds them (16-bit little-endian). */
	public static int[] values(String uid, int aid, int code) {
		byte[] v = Devices.get(uid).accessory(aid).functions.get(code);
		int[] out = new int[v.length / 2];
		for (int i = 0; i < out.length; i++) out[i] = (v[2 * i] & 0xFF) | (v[2 * i + 1] & 0xFF) << 8;
		return out;
	}
}
