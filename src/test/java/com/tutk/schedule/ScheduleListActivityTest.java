package com.tutk.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.Devices;

/**
 * Schedules of Dayang lights and plugs, reached from the hub's side menu: picking the device, its
 * weekly chart read from the device, editing the slot list or one slot and sending them to the
 * device. A slot is {id, weekday bits (1 = Sunday), start hour, start minute, end hour, end minute}.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListActivityTest {
	// each test has its own devices
	private static final String LAMP1 = "SCLIGHT0000000000001", LAMP2 = "SCLIGHT0000000000002",
			LAMP3 = "SCLIGHT0000000000003", FULL = "SCLIGHT0000000000004", PLUG1 = "SCPLUG00000000000005",
			PLUG2 = "SCPLUG00000000000006";

	@BeforeClass
	public static void devices() throws Exception {
		StringBuilder ten = new StringBuilder();
		for (int i = 1; i <= 10; i++) ten.append(i == 1 ? "" : ",").append(i).append(",1,").append(i).append(",0,").append(i).append(",30");
		StringBuilder sb = new StringBuilder();
		for (String lamp : new String[] { LAMP1, LAMP2, LAMP3 }) {
			sb.append("device|" + lamp + "|pw1234|Light_1_Dayang|Smart Light|Lamp\n");
			sb.append("accessory|0|Light_1_Dayang|Lamp|1=1; 3=100; 151=1,62,8,30,10,0\n");
		}
		for (String plug : new String[] { PLUG1, PLUG2 }) {
			sb.append("device|" + plug + "|pw1234|Plug_1_Dayang|Smart Plug|Fan plug\n");
			sb.append("accessory|0|Plug_1_Dayang|Fan plug|1=0\n");
		}
		sb.append("device|" + FULL + "|pw1234|Light_1_Dayang|Smart Light|Hall lamp\n");
		sb.append("accessory|0|Light_1_Dayang|Hall lamp|1=1; 151=" + ten + "\n");
		StandInData.use(sb.toString());
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	/** Logs in with the devices, opens Schedule from the side menu and the device's chart. */
	private static AppDriver chart(String email, String device, String... uids) {
		AppDriver d = AppDriver.loginWith(email, uids);
		assertTrue(d.waitFor(() -> AllDeviceList.getAcclist(java.util.Arrays.asList(
				com.tutk.smarthome.dev.Accessory.AccessoryType.Light_1_Dayang,
				com.tutk.smarthome.dev.Accessory.AccessoryType.Plug_1_Dayang)).size() == uids.length, 10000));
		d.click("Menu").click("Schedule");
		assertTrue(d.waitFor(() -> d.shows(device), 5000));
		d.click(device);
		assertTrue(d.current() instanceof Schedule_Activity);
		read(d);
		return d;
	}

	/** Waits until the chart has the device's answer (its busy dialog is gone). */
	private static void read(AppDriver d) {
		assertTrue(d.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	/** The slots the device keeps, as the values of its schedule function. */
	private static int[] slots(String uid) {
		byte[] v = Devices.get(uid).accessory(0).functions.get(151);
		int[] out = new int[v.length / 2];
		for (int i = 0; i < out.length; i++) out[i] = (v[2 * i] & 0xFF) | (v[2 * i + 1] & 0xFF) << 8;
		return out;
	}

	/** On the slot screen: the start and end times through their pickers, then the weekdays. */
	private static void times(AppDriver d, int sh, int sm, int eh, int em, String... days) {
		d.click("stat_time_text").setTime("stat_time", sh, sm);
		d.click("end_time_text").setTime("end_time", eh, em);
		for (String day : days) d.click(day);
	}

	@Test
	public void pickADeviceAndSeeItsWeek() {
		AppDriver d = chart("sched-chart@t.example", "Lamp", LAMP1, PLUG1);
		// Monday to Friday, 08:30 to 10:00: one bar a day
		assertEquals(5, d.findAll("img_schedule").size());
		d.back().click("Fan plug");
		read(d);
		assertTrue(d.findAll("img_schedule").isEmpty());
	}

	@Test
	public void addAndDeleteSlotsThenSendThem() {
		AppDriver d = chart("sched-edit@t.example", "Lamp", LAMP2);
		d.click("Edit");
		assertTrue(d.shows("8:30AM - 10:00AM"));
		d.click("Add time");
		times(d, 18, 5, 22, 45, "Mon", "Sat");
		d.click("Save");
		assertTrue(d.shows("6:05PM - 10:45PM"));
		assertTrue(d.shows("on  Mon Sat"));
		d.clickIn("8:30AM - 10:00AM", "imageView_schedule_del");
		assertFalse(d.shows("8:30AM - 10:00AM"));
		d.click("Save");

		assertTrue(d.waitFor(() -> slots(LAMP2).length == 6, 5000));
		int[] slot = slots(LAMP2);
		assertArrayEquals(new int[] { 2 | 64, 18, 5, 22, 45 }, java.util.Arrays.copyOfRange(slot, 1, 6));
		// the chart shows what the device now keeps
		assertTrue(d.waitFor(() -> d.findAll("img_schedule").size() == 2, 5000));
	}

	@Test
	public void changeOneSlotFromTheChart() {
		AppDriver d = chart("sched-one@t.example", "Lamp", LAMP3);
		d.click("img_schedule");
		assertTrue(d.current() instanceof ScheduleSettingTimeActivity);
		d.click("end_time_text").setTime("end_time", 11, 15).click("Save");
		assertTrue(d.current() instanceof Schedule_Activity);
		assertTrue(d.waitFor(() -> slots(LAMP3)[5] == 15, 5000));
		assertArrayEquals(new int[] { 1, 62, 8, 30, 11, 15 }, slots(LAMP3));
	}

	@Test
	public void aSlotNeedsItsEndAfterItsStartAndAWeekday() {
		AppDriver d = chart("sched-checks@t.example", "Fan plug", PLUG2);
		d.click("Edit").click("Add time");
		times(d, 10, 0, 9, 30, "Tue");
		d.click("Save");
		assertEquals("Cannot set schedoule, end time must be greater than start time", ShadowToast.getTextOfLatestToast());
		d.click("Tue").setTime("end_time", 12, 0).click("Save");
		assertEquals("Choose a week day", ShadowToast.getTextOfLatestToast());
		assertTrue(d.current() instanceof ScheduleSettingTimeActivity);
	}

	@Test
	public void tenSlotsAreTheMost() {
		AppDriver d = chart("sched-full@t.example", "Hall lamp", FULL);
		d.click("Edit");
		assertTrue(d.shows("1:00AM - 1:30AM"));
		assertFalse(d.shows("Add time"));
		d.clickIn("1:00AM - 1:30AM", "imageView_schedule_del");
		assertTrue(d.shows("Add time"));
	}
}
