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
		System.out.print(d.screen());
	}
}
