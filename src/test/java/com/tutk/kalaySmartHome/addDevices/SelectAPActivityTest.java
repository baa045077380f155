/*
 * Tests the Wi-Fi picker opened from the add form's SSID field. Robolectric's WifiManager shadow
 * is given three scan results, two of which share the SSID HomeNet on different BSSIDs and bands.
 * The picker should list HomeNet once, and tapping Garden should return to the form with Garden
 * shown in tvSSID.
 */
package com.tutk.kalaySmartHome.addDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** Picking the home Wi-Fi for a new device from the networks the phone sees. */
@RunWith(RobolectricTestRunner.class)
public class SelectAPActivityTest {
	@Test
	public void listsEachNetworkOnceAndTakesThePickedOne() {
		AppDriver d = AppDriver.loginWith("select-ap@x.example");
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Each result's arguments are SSID, BSSID, capabilities, level in dBm and frequency in
		// MHz. Here 2412 and 2437 are 2.4 GHz channels and 5180 is a 5 GHz channel.
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("Garden", "02:00:00:00:00:02", "[WPA-PSK-TKIP][ESS]", -70, 2437),
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -60, 5180)));
		d.click("Add").click("Enter UID").click("tvSSID");
		assertTrue(d.screen(), d.current() instanceof SelectAPActivity);
		// The two HomeNet results collapse into a single row.
		assertEquals(1, d.findAll("HomeNet").size());

		d.click("Garden");
		assertTrue(d.screen(), d.current() instanceof Activity_AddDevice_Gi);
		assertEquals("Garden", AppDriver.label(d.find("tvSSID")));
	}
}
