package com.tutk.kalaySmartHome.SmartPlug;

import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchPlugsTest {
	@Test
	public void explore() {
		String f = System.getProperty("devfile", "");
		if (!f.isEmpty()) System.setProperty("smarthome.devices", f);
		AppDriver d = AppDriver.loginWith("scratch-pl" + System.nanoTime() + "@x.example", java.util.Arrays.stream(System.getProperty("uids", "SHPLUG00000000000003").split(",")).filter(x -> !x.isEmpty()).toArray(String[]::new));
		System.out.print(d.screen());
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
				else if (s.startsWith("touch:")) { String[] a = s.substring(6).split(","); d.touch(a[0], Float.parseFloat(a[1]), Float.parseFloat(a[2])); }
				else if (s.startsWith("slide:")) { int eq = s.indexOf('='); d.slide(s.substring(6, eq), Integer.parseInt(s.substring(eq + 1))); }
				else if (s.startsWith("dev:")) System.out.println(dump(s.substring(4)));
			} catch (Throwable t) { System.out.println("FAIL " + t); t.printStackTrace(System.out); }
			System.out.print(d.screen());
		}
	}

	static String dump(String uid) {
		standin.Devices.Device dev = standin.Devices.get(uid);
		StringBuilder sb = new StringBuilder("DEV " + uid + " switches=" + java.util.Arrays.toString(dev.switches) + " outletOn=" + dev.outletOn + "\n");
		for (standin.Devices.Accessory a : dev.accessories) {
			sb.append("  aid ").append(a.aid).append(" type ").append(a.type);
			for (java.util.Map.Entry<Integer, byte[]> e : a.functions.entrySet()) sb.append(" ").append(e.getKey()).append("=").append(java.util.Arrays.toString(e.getValue()));
			sb.append("\n");
		}
		return sb.toString();
	}
}
