package com.tutk.kalaySmartHome.SmartPlug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import java.util.List;
import java.util.stream.Collectors;

import standin.Devices;

/** The plug list, the plug detail and its electricity statistics, against the plug stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlugTest {
	static final String PLUG = "PTPLUG00000000000001", DOWN = "PTPLUG00000000000002",
			PLUG2 = "PTPLUG00000000000003", PLUG3 = "PTPLUG00000000000004";

	@BeforeClass
	public static void devices() {
		// The detail test expects 3=850,0 to show as "850.000 W", 7=110,0 as "110.000 V" and
		// 5=7,72 as "7.072 A".
		StandInData.use("device|" + PLUG + "|pw|TUTK_Plug|Wi-Fi Plug|Heater plug",
				"accessory|1|PLUG|Heater plug|1=1; 3=850,0; 5=7,72; 7=110,0",
				"device|" + PLUG2 + "|pw|TUTK_Plug|Wi-Fi Plug|Heater plug",
				"accessory|1|PLUG|Heater plug|1=1; 3=850,0; 5=7,72; 7=110,0",
				"device|" + PLUG3 + "|pw|TUTK_Plug|Wi-Fi Plug|Heater plug",
				"accessory|1|PLUG|Heater plug|1=1; 3=850,0; 5=7,72; 7=110,0",
				"device|" + DOWN + "|pw|TUTK_Plug|Wi-Fi Plug|Fan plug|offline",
				"accessory|1|PLUG|Fan plug|1=1; 3=0,0; 5=0,0; 7=110,0");
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	static int power(String uid) {
		return Devices.get(uid).accessory(1).functions.get(1)[0];
	}

	/** Logs in with the plugs and opens their list once the hub counts them all. */
	static AppDriver openList(String email, String... uids) {
		AppDriver d = AppDriver.loginWith(email, uids);
		// The count is compared as label text, so two plugs must show exactly "2".
		String n = String.valueOf(uids.length);
		assertTrue(d.screen(), d.waitFor(() -> d.findAll("textView_smartplug_count").stream()
				.anyMatch(v -> AppDriver.label(v).equals(n)), 5000));
		return d.click("Smart Plug");
	}

	@Test
	public void listTogglesPowerOfOnlinePlugOnly() {
		AppDriver d = openList("plugs-list@b.example", PLUG, DOWN);
		assertTrue(d.screen(), d.shows("Heater plug") && d.shows("Fan plug"));
		pressLivePower(d);
		assertTrue(d.waitFor(() -> power(PLUG) == 0, 5000));
		pressLivePower(d);
		assertTrue(d.waitFor(() -> power(PLUG) == 1, 5000));
		// an offline row opens no detail
		d.click("Fan plug");
		// Clicking the offline row opens no detail, so the list stays the current screen.
		assertTrue(d.current() instanceof Activity_SmartPlug_List);
	}

	/** Presses the one power image that takes a click: the offline plug's takes none. */
	private static void pressLivePower(AppDriver d) {
		// Only the online plug's power image has a click listener. The assertion fails if the
		// offline plug's image would also take clicks.
		List<View> live = d.findAll("Power").stream().filter(View::hasOnClickListeners).collect(Collectors.toList());
		assertEquals(d.screen(), 1, live.size());
		live.get(0).performClick();
		d.settle(500);
	}

	@Test
	public void detailShowsReadingsAndSwitchesPower() {
		AppDriver d = openList("plugs-detail@b.example", PLUG2);
		d.click("Heater plug");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("850.000 W") && d.shows("110.000 V") && d.shows("7.072 A"), 5000));

		d.click("Power");
		assertTrue(d.waitFor(() -> power(PLUG2) == 0, 5000));
		// Once the plug is off, the power reading drops to "0.0 W".
		assertTrue(d.screen(), d.waitFor(() -> d.shows("0.0 W"), 5000));

		// detailButtons then favourites PLUG2, opens Schedule and Settings, and removes the plug
		// until the hub returns.
		StandInData.detailButtons(d, PLUG2);
	}

	@Test
	public void chartOpensElectricityStatistics() {
		AppDriver d = openList("plugs-stats@b.example", PLUG3);
		d.click("Heater plug").click("Chart");
		assertTrue(d.current() instanceof Activity_DeviceElectricityStatistics);
		assertTrue(d.shows("Day") && d.shows("Month") && d.shows("Year"));
		d.click("Chart");
		assertTrue(d.current() instanceof Activity_EveryDeviceElectricityStatistics);
		// Two backs: from the per-device statistics to the device statistics, then on to the plug
		// detail.
		d.back().back();
		assertTrue(d.current() instanceof view_device_abocom_outlet);
	}
}
