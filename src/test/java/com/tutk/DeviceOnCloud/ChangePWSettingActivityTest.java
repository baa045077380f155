/*
 * Drives the Change Password screen end to end: openChangePassword creates a logged-in account and
 * walks to the screen, and fill types the old, new and confirm passwords and submits. One test
 * checks that a change reaches the cloud and becomes the saved password for a second change. The
 * other feeds invalid inputs and checks that each shows its message while the cloud password stays
 * the original.
 */
package com.tutk.DeviceOnCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tutk.SmartHome.R;
import com.tutk.SmartHome.host.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing the account's password: hub menu, Settings, Change Password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePWSettingActivityTest {

	private static AppDriver openChangePassword(String email) {
		LoginPageActivityTest.account(email, true);
		AppDriver d = LoginPageActivityTest.logIn(email, LoginPageActivityTest.PASSWORD);
		assertTrue(d.screen(), LoginPageActivityTest.waitForHub(d));
		d.click("bar_left_btn").click("Settings").click("changePasswordSection");
		assertTrue(d.screen(), d.current() instanceof ChangePWSettingActivity);
		return d;
	}

	private static AppDriver fill(AppDriver d, String old, String pw, String confirm) {
		// Fields are found by view id, and the update_area tap submits even when fields are empty,
		// which the first case of the checks test needs.
		return d.type("old_pw", old).type("new_pw", pw).type("confirm_new_pw", confirm).click("update_area");
	}

	@Test
	public void changePasswordUpdatesTheCloudAndTheSavedPassword() throws Exception {
		String email = "change@password.test";
		AppDriver d = fill(openChangePassword(email), LoginPageActivityTest.PASSWORD, "password2", "password2");
		String updated = d.current().getString(R.string.change_updated);
		assertTrue(d.screen(), d.waitFor(() -> d.shows(updated), 5000));
		d.click("OK");

		assertTrue(d.screen(), d.current() instanceof AccountSettingActivity);
		// The new password must not be kept as a plain value in the "Login Email" preferences.
		assertFalse(d.current().getSharedPreferences("Login Email", Context.MODE_PRIVATE).getAll().containsValue("password2"));
		// The cloud itself now accepts the new password: its login reply carries code "1".
		assertEquals("1", new JSONObject(VSaaS_JSON_API.UserAPI_login(email, "password2")).getString("code"));

		// the saved password is the new one: it is taken as the old one in a second change
		fill(d.click("changePasswordSection"), "password2", "password3", "password3");
		assertTrue(d.screen(), d.waitFor(() -> d.shows(updated), 5000));
		assertEquals("1", new JSONObject(VSaaS_JSON_API.UserAPI_login(email, "password3")).getString("code"));
	}

	@Test
	public void changePasswordChecksTheFields() throws Exception {
		String email = "checks@password.test";
		AppDriver d = openChangePassword(email);
		Activity a = d.current();
		String old = LoginPageActivityTest.PASSWORD;
		// Each row is the old, new and confirm passwords and the expected message: new fields left
		// empty, a six-character new password, a mismatch, a wrong old password, and the old
		// password reused.
		String[][] cases = {
				{ old, "", "", a.getString(R.string.tips_all_field_can_not_empty) },
				{ old, "short2", "short2", a.getString(R.string.tips_pwd_len) },
				{ old, "password2", "password3", a.getString(R.string.tips_new_passwords_do_not_match) },
				{ "password0", "password2", "password2", a.getString(R.string.tips_email_effective_judge_3) },
				{ old, old, old, a.getString(R.string.tips_email_effective_judge_4) }, };
		for (String[] c : cases) {
			fill(d, c[0], c[1], c[2]);
			assertTrue(d.screen(), d.shows(c[3]));
			// OK closes the message, so the next case starts on the same screen with the fields
			// retyped.
			d.click("OK");
		}
		assertTrue(d.current() instanceof ChangePWSettingActivity);
		assertEquals("1", new JSONObject(VSaaS_JSON_API.UserAPI_login(email, old)).getString("code"));
	}
}
