package com.tutk.SmartHome;

import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreScratchTest {
	@Test
	public void run() {
		AppDriver d = AppDriver.launch();
		d.click("Create Account");
		d.type("Email", "core1@example.com"); d.type("Password", "secret12"); d.type("Confirm", "secret12");
		d.click("Agree"); d.click("Create Account"); d.settle(1500);
		System.out.print(d.screen());
		standin.CloudServer.verify("core1@example.com");
		d.back(); System.out.print(d.screen()); if (!d.shows("Email")) d.click("Log in");
		d.settle(500);
		System.out.print(d.screen());
		if (d.shows("Email")) { d.type("Email", "core1@example.com"); d.type("Password", "secret12"); }
		d.click("Log in"); d.settle(3000);
		d.click("Add"); d.settle(500);
		d.click("Enter UID"); d.settle(500);
		d.type("UID", "SHGATEWAY00000000001"); d.type("Security code", "wrongpass"); d.type("Name", "Home gw");
		d.click("Wired"); d.click("OK"); d.settle(4000);
		System.out.print(d.screen());
		d.click("OK");
		d.type("wrongpass", "admin1234"); d.click("OK"); d.settle(6000);
		System.out.print(d.screen());
		d.settle(6000);
		System.out.print(d.screen());

	}
}
