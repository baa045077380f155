package com.tutk.DeviceOnCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging out from Settings and from the hub's menu. (Groups and Automation log out the same way
 * but then end the process, which would end the test run.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

	@Test
	public void logOutFromSettingsAndFromTheHubMenu() {
		String email = "logout@settings.test";
		LoginPageActivityTest.account(email, true);
		AppDriver d = LoginPageActivityTest.logIn(email, LoginPageActivityTest.PASSWORD);
		assertTrue(d.screen(), LoginPageActivityTest.waitForHub(d));

		d.click("bar_left_btn").click("Settings").click("optLogout").click("OK");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof LoginActivity, 5000));

		d.click("Log in").type("edit_email", email).type("edit_password", LoginPageActivityTest.PASSWORD).click("login_btn");
		assertTrue(d.screen(), LoginPageActivityTest.waitForHub(d));
		d.click("bar_left_btn").click("Log out").click("Log out");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof LoginActivity, 5000));
		assertEquals("", DatabaseManager.getLoginAccount());
		d.click("Log in");
		assertTrue(d.screen(), d.shows("Email") && d.shows("Password"));
	}
}
