package com.tutk.DeviceOnCloud;

import com.tutk.SmartHome.host.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchAccountTest {
	@Test
	public void back() throws Exception {
		AppDriver d = AppDriver.launch();
		d.click("Log in");
		java.lang.reflect.Field f = AppDriver.class.getDeclaredField("stack"); f.setAccessible(true);
		System.out.println("depth=" + ((java.util.Deque<?>) f.get(d)).size());
		android.app.Activity a = d.current();
		a.onBackPressed();
		System.out.println("finishing=" + a.isFinishing() + " root=" + a.isTaskRoot());
		d.settle(500);
		System.out.println("same=" + (a==d.current()) + " fin=" + d.current().isFinishing());
		System.out.println(d.screen());
	}
}
