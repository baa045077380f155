package com.tutk.kalaySmartHome.group;

import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchGroupsTest {
	@Test
	public void explore() {
		AppDriver d = AppDriver.loginWith("scratch-grp" + System.nanoTime() + "@x.example", System.getProperty("uids", "SHGATEWAY00000000001").split(","));
		System.out.print(d.screen());
		for (int i = 0; i < 8; i++) { d.settle(1000); for (com.tutk.smarthome.dev.Accessory.Accessory a : new com.tutk.SmartHome.DatabaseManager(d.current()).getAccessories()) System.out.print(a.getUID() + "/" + a.getAID() + "/" + a.getType() + " "); System.out.println(); }
		String[] steps = System.getProperty("steps", "").split(";;");
		for (String s : steps) {
			if (s.isEmpty()) continue;
			System.out.println("> " + s);
			try {
				if (s.startsWith("click:")) d.click(s.substring(6));
				else if (s.startsWith("long:")) d.longClick(s.substring(5));
				else if (s.startsWith("type:")) { int eq = s.indexOf('='); d.type(s.substring(5, eq), s.substring(eq + 1)); }
				else if (s.equals("back")) d.back();
				else if (s.startsWith("wait:")) d.settle(Long.parseLong(s.substring(5)));
			} catch (Throwable t) { System.out.println("FAIL " + t); t.printStackTrace(System.out); }
			System.out.print(d.screen());
			if (d.current() instanceof Activity_GroupDetail) try {
				java.lang.reflect.Field f = Activity_GroupDetail.class.getDeclaredField("list"); f.setAccessible(true);
				for (Object o : (java.util.List<?>) f.get(d.current())) { com.tutk.smarthome.dev.Accessory.Accessory a = (com.tutk.smarthome.dev.Accessory.Accessory) o;
					System.out.println("ACC " + a.getClass().getSimpleName() + " " + a.getUID() + " " + a.getAID() + " " + a.getType() + " st=" + a.getStatus() + " fs=" + a.getFunctionStatus().size()); }
				for (Object o : com.tutk.smarthome.dev.AllDeviceList.mAccessoryList) { com.tutk.smarthome.dev.Accessory.Accessory a = (com.tutk.smarthome.dev.Accessory.Accessory) o;
					System.out.println("ALL " + a.getClass().getSimpleName() + " " + a.getUID() + " " + a.getAID() + " " + a.getType() + " st=" + a.getStatus() + " fs=" + a.getFunctionStatus().size()); }
			} catch (Exception e) { e.printStackTrace(System.out); }
		}
	}
}
