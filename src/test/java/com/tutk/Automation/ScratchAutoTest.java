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
