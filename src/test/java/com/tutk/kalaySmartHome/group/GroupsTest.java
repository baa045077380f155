/*
 * Tests of groups reached from the hub's side menu. Before the class, one camera record and four
 * gateways go into one data file. The gateways are GW1 to GW4, each with a siren at AID 3 and a
 * plug at AID 5. Each test logs in with its own gateway, and after each test end() hands the app
 * run to StandInData.end. login waits until the database holds the gateway's three accessories.
 * key turns a UID and AID into the database primary key that group membership stores. The tests
 * cover creating and renaming a group, the empty state, the save checks, deleting, and the
 * dashboard.
 */
package com.tutk.kalaySmartHome.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.StandInData;
import com.tutk.kalaySmartHome.KalayCamera.LiveViewActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Devices;

/** Groups, reached from the hub's side menu: the list, the settings screen and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/** A device belongs to one account, so each test has its own gateway: GW + the test's digit. */
	private static final String GW = "GTGATEWAY0000000000", CAM = "GTCAMERA000000000001";

	private AppDriver d;
	private DatabaseManager db;

	@BeforeClass
	public static void devices() {
		// Five records: index 0 holds the camera, and 1 to 4 hold the gateways.
		String[] records = new String[5];
		records[0] = "device|" + CAM + "|admin1234|IP_Camera|IP Camera|Front camera";
		// GW is 19 characters, so GW + 1 gives the 20-character UID "GTGATEWAY00000000001".
		for (int n = 1; n <= 4; n++)
			records[n] = StandInData.gateway(GW + n, "accessory|3|SIREN_SENSOR|Siren|1=1; 3=1; 5=0; 11=100",
					"accessory|5|PLUG|Desk plug|1=0; 3=0,0; 5=0,0; 7=110,0");
		StandInData.use(records);
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void end() {
		StandInData.driver = d;
		StandInData.end();
	}

	/** Logs in holding the devices and waits until the hub has stored the gateway's accessories. */
	private void login(String gw, String... uids) {
		// The email is built from the lower-cased UID, so each test has an account of its own.
		d = AppDriver.loginWith(gw.toLowerCase() + "@t.example", uids);
		db = new DatabaseManager(d.current());
		// Three accessories: the gateway's own accessory 0 added by gateway(), plus the siren and
		// the plug.
		assertTrue(d.waitFor(() -> db.getAccessoriesByUID(gw).size() == 3, 10000));
	}

	private int key(String uid, int aid) {
		// The cast makes Arrays.asList(key(...)) a list of Integer. A list of Long would not equal
		// a list of Integer ids.
		return (int) db.getAccessoryByUIDAID(uid, aid).getDatabasePrimaryKey();
	}

	@Test
	public void createAGroupThenRenameIt() {
		String gw = GW + 1;
		login(gw, gw);
		d.click("Menu").click("Groups").click("Add Group").type("Group name", "Living");
		assertTrue("a new group has nothing to delete", d.findAll("Delete").isEmpty());
		// The first Save closes the device chooser and the second saves the group.
		d.click("Choose devices").click("Desk plug (" + gw + ")").click("Save").click("Save");
		assertTrue(d.current() instanceof Activity_GroupList);
		assertTrue(d.shows("Living"));

		d.click("Living").click("bar_right_text_btn").type("editTextGroupName", "Lounge").click("Save");
		assertTrue(d.current() instanceof Activity_GroupDetail);
		d.back();
		assertTrue(d.shows("Lounge"));
		// The group keeps only the plug's primary key, looked up by AID 5.
		assertEquals(Arrays.asList(key(gw, 5)), db.getAccessoryIDByGroupID(db.getAllGroups().get(0).getGroupID()));
	}

	@Test
	public void withNoDeviceTheListOffersShoppingOrAddingOne() {
		d = AppDriver.loginWith("groups-none@t.example");
		d.click("Menu").click("Groups").click("Shop");
		// The Shop button should open exactly one URL, the shop page.
		assertEquals(Arrays.asList("http://www.baidu.com"), d.opened());
		d.click("Add Device");
		assertTrue(d.current() instanceof ActivityDevicesMain_Gi);
	}

	@Test
	public void saveNeedsANameAndMembersAndAnEditAChange() {
		String gw = GW + 2;
		login(gw, gw);
		d.click("Menu").click("Groups").click("Add Group").type("Group name", "Hall").click("Save");
		// Saving with no members leaves the settings screen open.
		assertTrue("no members", d.current() instanceof Activity_GroupSetting);
		d.type("editTextGroupName", "").click("Choose devices").click("Siren (" + gw + ")").click("Save").click("Save");
		assertTrue("no name", d.current() instanceof Activity_GroupSetting);
		// Neither of the two refused saves stored a group.
		assertTrue(db.getAllGroups().isEmpty());

		// The group is then saved with a name and the siren, reopened, and saved again without any
		// edit.
		d.type("Group name", "Hall").click("Save").click("Hall").click("bar_right_text_btn").click("Save");
		assertTrue("no change", d.current() instanceof Activity_GroupSetting);
	}

	@Test
	public void deleteAGroup() {
		String gw = GW + 3;
		login(gw, gw);
		// Creates the group straight in the database with the siren's key, skipping the settings
		// screen.
		db.addGroup("Attic", null, Arrays.asList(key(gw, 3)));
		d.click("Menu").click("Groups").click("Attic").click("bar_right_text_btn").click("Delete").click("OK");
		assertTrue(d.current() instanceof Activity_GroupList);
		assertFalse(d.shows("Attic"));
		assertTrue(db.getAllGroups().isEmpty());
	}

	@Test
	public void dashboardShowsAndControlsMembersAndOpensTheCamera() {
		String gw = GW + 4;
		login(gw, gw, CAM);
		// Den holds the siren, the plug and the camera's accessory 0.
		db.addGroup("Den", null, Arrays.asList(key(gw, 3), key(gw, 5), key(CAM, 0)));
		d.click("Menu").click("Groups").click("Den");
		// At first nothing reads "Offline", and only the plug shows a Power control.
		assertTrue(d.screen(), d.waitFor(() -> !d.shows("Offline") && d.findAll("Power").size() == 1, 5000));

		// Reports value 0 for function 3 of the siren at AID 3, whose record starts at 3=1. The
		// dashboard should then show "Offline".
		Devices.report(gw, 3, 3, 0);
		assertTrue("the siren's report", d.waitFor(() -> d.shows("Offline"), 5000));
		d.click("Power");
		// The plug's function 1 starts at 0 in its record, so one Power tap should make it 1.
		assertTrue(d.waitFor(() -> StandInData.values(gw, 5, 1)[0] == 1, 5000));

		assertTrue(d.shows("Channel 0: connected"));
		d.click("Channel 0: connected");
		assertTrue(d.current() instanceof LiveViewActivity);
		d.back();
		// Back from live view returns to the dashboard, which still shows the camera as connected.
		assertTrue(d.current() instanceof Activity_GroupDetail);
		assertTrue(d.shows("Channel 0: connected"));
	}
}
