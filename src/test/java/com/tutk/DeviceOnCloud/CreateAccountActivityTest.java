/*
 * Drives the sign-up screen through AppDriver from the launcher's Create Account button and checks
 * what CloudServer receives and what the screen shows. form fills the three fields but does not
 * submit. assertDialog confirms one refusal and dismisses it, so the ordering test can keep
 * working on the same screen and walk through each check in turn. Mails are read from
 * CloudServer.sentMails, which holds each one as its kind followed by the address.
 */
package com.tutk.DeviceOnCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.tutk.SmartHome.R;
import com.tutk.SmartHome.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.CloudServer;

/** Creating an account from the launcher, its checks in their order, and the terms pages. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	/**
	 * Leaves the terms box unticked and the form unsent, so each caller decides both.
	 */
	private static AppDriver form(String email, String password, String confirm) {
		AppDriver d = AppDriver.launch().click("Create Account");
		return d.type("create_email", email).type("create_password", password).type("create_confirmpw", confirm);
	}

	/**
	 * Waits up to five seconds, with the screen dump as the failure message, then taps OK and
	 * checks the app stayed on CreateAccountActivity instead of moving on.
	 */
	private static void assertDialog(AppDriver d, String message) {
		assertTrue(d.screen(), d.waitFor(() -> d.shows(message), 5000));
		d.click("OK");
		assertTrue(d.current() instanceof CreateAccountActivity);
	}

	@Test
	public void createAccountSendsTheActivationMail() {
		String email = "new@create.test";
		// termofuse_off is the agreement box; without this tap the submit stops at the terms
		// dialog, as the ordering test shows.
		AppDriver d = form(email, "password1", "password1").click("termofuse_off").click("create_btn");

		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof AccountCreatedActivity, 5000));
		assertTrue(CloudServer.sentMails().contains("activate " + email));
		d.click("resend_btn");
		// The sign-up sent the first mail, so the resend brings the count for this address to two.
		assertTrue(d.waitFor(() -> Collections.frequency(CloudServer.sentMails(), "activate " + email) == 2, 5000));
		String sent = d.current().getString(R.string.send_another);
		assertTrue(d.screen(), d.waitFor(() -> d.shows(sent), 5000));
	}

	@Test
	public void createAccountChecksTheFormInOrder() {
		AppDriver d = form("taken@create.test", "", "");
		// Kept so the expected strings are read from the sign-up activity while the driver moves
		// on.
		Activity a = d.current();
		d.click("create_btn");
		assertDialog(d, a.getString(R.string.tips_all_field_can_not_empty));
		// Each step fixes only the field the last dialog refused, so the next dialog shows which
		// check comes next: empty fields, password length, terms box, match, e-mail format,
		// existing account.
		d.type("create_password", "short1").type("create_confirmpw", "short1").click("create_btn");
		assertDialog(d, a.getString(R.string.tips_pwd_len));
		// Long enough but mismatched, so this try stops at the unticked terms box before the
		// passwords are compared.
		d.type("create_password", "password1").type("create_confirmpw", "password2").click("create_btn");
		assertDialog(d, "Click box to agree to Terms of Use.");
		d.click("termofuse_off").click("create_btn");
		assertDialog(d, a.getString(R.string.tips_new_passwords_do_not_match));
		d.type("create_confirmpw", "password1").type("create_email", "taken@create.example").click("create_btn");
		assertDialog(d, a.getString(R.string.tips_email_effective_judge));

		// Registers the address straight through the cloud API, so the submit below is refused as
		// an existing account.
		VSaaS_JSON_API.UserAPI_Signup("taken@create.test", "password9");
		d.type("create_email", "taken@create.test").click("create_btn");
		assertDialog(d, "existing user account select other login info.");
	}

	private static boolean shown(AppDriver d, String field) {
		// A field counts as shown only when its input type is exactly plain text with the
		// visible-password variation.
		return ((EditText) d.find(field)).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}

	/** Each Show toggle shows its own field on the first tap and hides it on the next. */
	@Test
	public void eachShowToggleShowsAndHidesItsOwnField() {
		AppDriver d = form("show@create.test", "password1", "password1").click("show_password");
		assertTrue(shown(d, "create_password"));
		assertFalse(shown(d, "create_confirmpw"));
		d.click("show_confirmpw");
		assertTrue(shown(d, "create_confirmpw"));
		d.click("show_password");
		assertFalse(shown(d, "create_password"));
		assertTrue(shown(d, "create_confirmpw"));
	}

	@Test
	public void termsAndPrivacyOpenTheirPages() {
		// Both launcher links open outside the app, and d.opened() lists their addresses in tap
		// order.
		AppDriver d = AppDriver.launch().click("Privacy Policy").click("Terms of Use");
		assertEquals(Arrays.asList("http://www.terms.example/privacypolicy.aspx",
				"http://www.terms.example/EndUserLicenseAgreement.aspx"), d.opened());

		// From the sign-up screen the terms link opens WebViewActivity instead, and the loaded
		// address is read from the WebView that is the first child of its content view.
		d.click("Create Account").click("termofuse");
		assertTrue(d.current() instanceof WebViewActivity);
		assertEquals("http://www.terms.example/EndUserLicenseAgreement.aspx",
				org.robolectric.Shadows.shadowOf((android.webkit.WebView) ((android.view.ViewGroup) d.current()
						.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
	}
}
