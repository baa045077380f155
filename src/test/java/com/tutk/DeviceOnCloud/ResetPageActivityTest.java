/*
 * Drives the reset page opened by Forgot on the log-in screen. A malformed address is refused at
 * once. A known address gets a reset mail, recorded by CloudServer, plus a button back to log-in.
 * An unknown address is refused after the server replies, and the page stays open.
 */
package com.tutk.DeviceOnCloud;

import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.R;
import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/** Resetting a forgotten password from the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPageActivityTest {

	@Test
	public void resetMailsTheAccountAndReturnsToLogIn() {
		String email = "forgot@reset.test";
		LoginPageActivityTest.account(email, true);
		AppDriver d = AppDriver.launch().click("Log in").click("Forgot");
		String bad = d.current().getString(R.string.tips_email_effective_judge_2);
		// Checked with no wait, so this refusal is showing as soon as the tap returns.
		d.type("edit_email", "forgot@reset").click("reset_btn");
		assertTrue(d.screen(), d.shows(bad));

		d.click("OK").type("edit_email", email).click("reset_btn");
		String sent = d.current().getString(R.string.send_mail);
		assertTrue(d.screen(), d.waitFor(() -> d.shows(sent), 5000));
		assertTrue(CloudServer.sentMails().contains("reset " + email));
		// The button is found by its label, read from the app's strings as the page shows it.
		d.click(d.current().getString(R.string.login));
		assertTrue(d.screen(), d.current() instanceof LoginPageActivity);
	}

	@Test
	public void aFailedResetShowsWhyAndStaysOnTheResetPage() {
		AppDriver d = AppDriver.launch().click("Log in").click("Forgot");
		d.type("edit_email", "nobody@reset.test").click("reset_btn");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("The account does not exist."), 5000));
		d.click("OK");
		assertTrue(d.screen(), d.current() instanceof ResetPageActivity);
	}
}
