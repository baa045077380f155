package com.tutk.kalaySmartHome;

import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchHubTest {
	@Test
	public void explore() {
		AppDriver d = AppDriver.loginWith(System.getProperty("email","scratch-hub@x.example"), System.getProperty("uids","SHGATEWAY00000000001").split(","));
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
			} catch (Throwable t) { System.out.println("FAIL " + t); t.printStackTrace(System.out); }
			System.out.print(d.screen());
		}
		for (com.tutk.smarthome.dev.Accessory.Accessory a : com.tutk.smarthome.dev.AllDeviceList.mAccessoryList) System.out.println("ACC " + a.getUID() + " " + a.getAID() + " " + a.getType() + " " + a.getName());
		for (com.tutk.smarthome.dev.SmartDevBase b : com.tutk.smarthome.dev.AllDeviceList.mDeviceList) System.out.println("DEV " + b.mstrUid + " " + b.mstrName + " " + (b instanceof com.tutk.smarthome.dev.TUTK_Gateway ? ((com.tutk.smarthome.dev.TUTK_Gateway) b).delegate_Gateway_Sensor : null));
	}
}
