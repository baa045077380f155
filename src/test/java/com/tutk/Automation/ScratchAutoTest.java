package com.tutk.Automation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.tutk.SmartHome.host.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchAutoTest {
	void p(AppDriver d, String s) { System.out.println("> " + s + "\n" + d.screen()); }
	static View in(View c, String what, AppDriver d) {
		if (!(c instanceof ViewGroup)) while (!(c.getParent() instanceof AdapterView)) c = (View) c.getParent();
		java.util.List<View> all = new java.util.ArrayList<>();
		for (View v : d.shownViews()) { for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) if (x == c) { all.add(v); break; } }
		for (View v : all) {
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			if (what.equals(AppDriver.label(v)) || what.equals(id)) return v;
		}
		throw new AssertionError("no " + what);
	}
	void clickIn(AppDriver d, String c, String what) {
		View v = in(d.find(c), what, d);
		View cur = v;
		while (cur != null && !cur.hasOnClickListeners() && !(cur == v && v.isClickable()) && !(cur.getParent() instanceof AdapterView))
			cur = cur.getParent() instanceof View ? (View) cur.getParent() : null;
		if (cur != null && !cur.hasOnClickListeners() && cur.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) cur.getParent();
			int pos = list.getPositionForView(cur);
			list.performItemClick(cur, pos, list.getItemIdAtPosition(pos));
		} else (cur == null ? v : cur).performClick();
		d.settle(1000);
	}
	@Test
	public void sched() {
		System.setProperty("smarthome.devices", "/tmp/auto/dev.txt");
		standin.Devices.load();
		AppDriver d = AppDriver.loginWith("scratch5@x.example", "DYLIGHT0000000000002", "DYPLUG00000000000003"); p(d, "hub0"); System.out.println("DEVACC " + System.identityHashCode(standin.Devices.get("DYLIGHT0000000000002")) + " " + standin.Devices.class.getClassLoader() + " " + standin.Devices.get("DYLIGHT0000000000002").accessories.size() + " " + System.getProperty("smarthome.devices")); System.out.println("N " + com.tutk.smarthome.dev.AllDeviceList.mAccessoryList.size());
		d.settle(2000);
		d.click("Menu"); d.click("Schedule"); d.settle(2000); p(d, "schedule"); android.widget.ListView lv = (android.widget.ListView) d.current().findViewById(com.tutk.SmartHome.R.id.activity_schedule_List); for (com.tutk.smarthome.dev.Accessory.Accessory a : com.tutk.smarthome.dev.AllDeviceList.mAccessoryList) System.out.println("ACC " + a.getUID() + " " + a.getAID() + " " + a.getType() + " " + a.getName()); System.out.println("LV " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight() + " shown " + lv.isShown());
		d.click("Lamp"); p(d, "lamp");
		d.settle(2000); p(d, "lamp2");
		System.out.println("SCHED " + Schedule_Activity_size());
		d.click("Edit"); p(d, "edit");
		d.click("add_time"); p(d, "add");
		d.click("stat_time_text"); tp(d, com.tutk.SmartHome.R.id.stat_time, 9, 15);
		d.click("end_time_text"); tp(d, com.tutk.SmartHome.R.id.end_time, 11, 0);
		d.click("Mon"); d.click("Mon"); p(d, "times");
		d.click("Save"); p(d, "saved");
		d.click("Save"); p(d, "saved2");
		d.settle(2000);
		System.out.println("DEV " + java.util.Arrays.toString(standin.Devices.get("DYLIGHT0000000000002").accessory(0).functions.get(151)));
	}
	static void tp(AppDriver d, int id, int h, int m) { android.widget.TimePicker t = (android.widget.TimePicker) d.current().findViewById(id); t.setHour(h); t.setMinute(m); d.settle(100); }
	static int Schedule_Activity_size() { return com.tutk.schedule.Schedule_Activity.mSchedule.size(); }
	public void explore() {
		System.setProperty("smarthome.devices", "/tmp/auto/dev.txt");
		standin.Devices.load();
		AppDriver d = AppDriver.loginWith("scratch3@x.example", "DYPIR000000000000001", "DYLIGHT0000000000002", "DYPLUG00000000000003");
		d.settle(3000);
		d.click("Menu"); d.click("Automation"); p(d, "automation");
		d.click("Add"); p(d, "add");
		clickIn(d, "mIf", "mTaby"); p(d, "if");
		clickIn(d, "Porch motion", "mTaby"); p(d, "sensor");
		clickIn(d, "Non-Trigger", "mTaby"); p(d, "event");
		d.click("Done"); p(d, "done");
		clickIn(d, "mThen", "mTaby"); p(d, "then");
		clickIn(d, "Fan plug", "img_del"); p(d, "tick");
		d.click("Done"); p(d, "done");
		d.type("Name", "Porch fan"); d.click("Save"); p(d, "save");
		clickIn(d, "Porch fan", "nOn_Off"); p(d, "toggle");
		d.click("Porch fan"); p(d, "open");
		d.back(); d.click("Edit"); p(d, "edit");
		clickIn(d, "Porch fan", "nDelete"); p(d, "del");
		d.click("Yes"); p(d, "yes");
	}
}
