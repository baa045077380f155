/*
 * Drives the log-in screen, its refusals and the unverified path, and checks the local
 * DatabaseManager store against the cloud device list after each log-in. account signs an address
 * up through VSaaS_JSON_API and can mark it verified. logIn then types the address in from the
 * launcher. ResetPageActivityTest reuses account. StandInData gets this class's gateway before the
 * first test and is restored after the last.
 */
package com.tutk.DeviceOnCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.StandInData;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;

import standin.CloudServer;

/** Log in, the activation e-mail and the local store brought in line with the cloud list. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageActivityTest {
	/**
	 * The password account signs up with and that the log-in tests type.
	 */
	static final String PASSWORD = "password1";

	/** A device belongs to one account, so this class has its own gateway. */
	static final String GATEWAY = "LOGINGATEWAY00000001";

	@BeforeClass
	public static void devices() {
		StandInData.use(StandInData.gateway(GATEWAY, StandInData.PIR));
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	/** Signs the e-mail up with the cloud stand-in, as the app's sign-up does, verified or not. */
	static void account(String email, boolean verified) {
		// Started first so the sign-up call below has the services it reaches running.
		standin.StandIns.startAll();
		VSaaS_JSON_API.UserAPI_Signup(email, PASSWORD);
		// An unverified account's log-in stops on NotVerificationActivity instead of the hub.
		if (verified)
			CloudServer.verify(email);
	}

	/** From the launcher: Log in, the fields, the Log in button. */
	static AppDriver logIn(String email, String password) {
		AppDriver d = AppDriver.launch();
		return d.click("Log in").type("edit_email", email).type("edit_password", password).click("login_btn");
	}

	static boolean waitForHub(AppDriver d) {
		return d.waitFor(() -> d.current() instanceof ActivityDevicesMain_Gi, 10000);
	}

	@Test
	public void logInOpensTheHubWithTheCloudsDevices() {
		String email = "sync@login.test";
		account(email, true);
		// Three cases: added exists only on the cloud, gone only in the local store, and known in
		// both with different passwords.
		String added = "LOGINADDED0000000001", known = "LOGINKNOWN0000000001", gone = "LOGINGONE00000000001";
		for (String uid : new String[] { added, known })
			VSaaS_JSON_API.DevicecAPI_Add(email, "admin", "cloudpw", "Plug", uid, "0",
					String.valueOf(AccessoryType.PLUG.getTypeID()), String.valueOf(ClassCode.TUTK_Plug.getValue()));
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		for (String uid : new String[] { known, gone }) {
			db.addAccessory(uid, 0, AccessoryType.PLUG, null);
			db.addSmartDevBase(uid, ClassCode.TUTK_Plug, "", "Old", "oldpw", 0, "");
		}

		// Log-in must bring the store in line: added gets a local entry, known takes the cloud
		// password, and gone loses both its device entry and its accessories.
		AppDriver d = logIn(email, PASSWORD);

		assertTrue(d.screen(), waitForHub(d));
		assertEquals(email, DatabaseManager.getLoginAccount());
		assertTrue(db.haveSmartDevBase(added));
		assertEquals("cloudpw", db.getDevicePasswordByDeviceUID(known));
		assertFalse(db.haveSmartDevBase(gone));
		assertTrue(db.getAccessoriesByUID(gone).isEmpty());
	}

	/** A gateway's sensors share its UID: logged out and in again, the hub still counts the gateway and them. */
	@Test
	public void logInAgainKeepsAGatewayWithItsSensors() {
		String email = "relog@login.test";
		// AppDriver.loginWith signs in with the gateway; the wait then needs the single motion
		// sensor's count to appear on the hub.
		AppDriver d = AppDriver.loginWith(email, GATEWAY);
		assertTrue(d.screen(), d.waitFor(() -> d.findAll("textView_pir_count").size() == 1, 10000));
		// The second Log out confirms the first.
		d.click("Menu").click("Log out").click("Log out");
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof LoginActivity, 5000));

		// Uses AppDriver.PASSWORD, the password loginWith signed up with, not this class's
		// PASSWORD.
		d.click("Log in").type("edit_email", email).type("edit_password", AppDriver.PASSWORD).click("login_btn");
		assertTrue(d.screen(), waitForHub(d));
		assertTrue(d.screen(), d.waitFor(() -> d.findAll("textView_pir_count").size() == 1, 10000));
		// The gateway count stays 1 even though its sensor shares its UID, so signing in again
		// neither dropped the gateway nor counted it twice.
		assertEquals("1", AppDriver.label(d.find("textView_gateway_count")));
		assertTrue(new DatabaseManager(d.current()).haveSmartDevBase(GATEWAY));
		// StandInData.end takes no driver, so the driver is handed over through the static field
		// first.
		StandInData.driver = d;
		StandInData.end();
	}

	@Test
	public void logInWithNoCloudDevicesEmptiesTheLocalStore() {
		String email = "empty@login.test";
		account(email, true);
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addAccessory("LOGINLOCAL0000000001", 0, AccessoryType.PLUG, null);
		db.addSmartDevBase("LOGINLOCAL0000000001", ClassCode.TUTK_Plug, "", "Local", "pw", 0, "");

		AppDriver d = logIn(email, PASSWORD);

		assertTrue(d.screen(), waitForHub(d));
		// This account has no cloud devices, so the plug added locally and its accessory are both
		// removed.
		assertFalse(db.haveAnyDevice());
		assertTrue(db.getAccessories().isEmpty());
	}

	@Test
	public void logInKeepsNoPlainPassword() {
		String email = "plain@login.test";
		account(email, true);
		AppDriver d = logIn(email, PASSWORD);

		assertTrue(d.screen(), waitForHub(d));
		// Checks every stored value in the log-in preferences, so the password may not sit under
		// any key.
		assertFalse(d.current().getSharedPreferences("Login Email", Context.MODE_PRIVATE).getAll().containsValue(PASSWORD));
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPasswords() {
		String email = "wrong@login.test";
		account(email, true);
		AppDriver d = logIn(email, "");
		// Asserted without a wait: the empty-field refusal is already showing when the tap
		// returns.
		assertTrue(d.screen(), d.shows("Account / password can not be empty"));

		d.click("OK").type("edit_password", "password2").click("login_btn");
		// A wrong password needs the server's reply, so this refusal is waited for, and the app
		// must stay on the log-in page.
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Wrong account or password."), 5000));
		assertTrue(d.current() instanceof LoginPageActivity);
	}

	@Test
	public void unverifiedAccountLeadsToResendingTheActivationMail() {
		String email = "unverified@login.test";
		account(email, false);
		AppDriver d = logIn(email, PASSWORD);
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof NotVerificationActivity, 5000));

		d.click("resend_btn");
		String sent = d.current().getString(R.string.send_another);
		assertTrue(d.screen(), d.waitFor(() -> d.shows(sent), 5000));
		// One activation mail came from the sign-up in account and one from the resend.
		assertEquals(2, Collections.frequency(CloudServer.sentMails(), "activate " + email));
	}

	@Test
	public void noServerShowsNoInternet() throws Exception {
		AppDriver d = AppDriver.launch();
		String url = System.getProperty("smarthome.cloud.url");
		// Binding port 0 picks a free port. Closing the socket when the block ends leaves nothing
		// listening there, so the log-in request cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("smarthome.cloud.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			d.click("Log in").type("edit_email", "none@login.test").type("edit_password", PASSWORD).click("login_btn");
			assertTrue(d.screen(), d.waitFor(() -> d.shows("no internet"), 5000));
		} finally {
			// Restored in finally so later tests reach the cloud again even when the assertion
			// fails.
			System.setProperty("smarthome.cloud.url", url);
		}
	}
}
