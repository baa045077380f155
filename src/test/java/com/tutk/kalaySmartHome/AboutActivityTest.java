/*
 * Logs in an account with no devices, opens About from the hub's menu, checks that the app's and
 * SDK's four version strings are shown, then taps the two links and checks which URIs were opened.
 */
package com.tutk.kalaySmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void aboutShowsVersionsAndOpensLinks() {
		AppDriver d = AppDriver.loginWith("about@b.example");
		d.click("Menu").click("About");
		assertTrue(d.screen(), d.current() instanceof AboutActivity);
		// the app's version, then the stand-in SDK's IOTC, AV and RDT versions
		for (String v : new String[] {"1.0.1.53", "1.10.0.0", "1.5.0.0", "1.3.0.0"}) {
			assertTrue(v + " on\n" + d.screen(), d.shows(v));
		}
		// opened() holds the URIs the app tried to open, so this also checks that the policy link
		// came before the mail link.
		d.click("Privacy Policy").click("Email");
		assertEquals(Arrays.asList("http://www.vendor.example/privacypolicy.aspx", "mailto:support@vendor.example"),
				d.opened());
	}
}
