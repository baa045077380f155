package com.tutk.Automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.tutk.SmartHome.R;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Devices;

/**
 * Automation rules, reached from the hub's side menu: listing them, creating and editing one
 * (trigger sensor and event, actions, name), switching one on and off and deleting it, against
 * the rules server stand-in. Each test has its own trigger sensors, so it sees only its own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAutomationTest {
	// each test has its own devices: a motion sensor ATPIRn, a plug ATPLUGn and a lamp ATLIGHTn
	// (test 7 a gateway with a motion and a door sensor instead of the motion sensor), n up to 8
	private static final String GATEWAY = "ATGATEWAY00000000007";

	private static String pir(int n) {
		return String.format("ATPIR%015d", n);
	}

	private static String plug(int n) {
		return String.format("ATPLUG%014d", n);
	}

	private static String lamp(int n) {
		return String.format("ATLIGHT%013d", n);
	}

	@BeforeClass
	public static void devices() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int n = 1; n <= 8; n++) {
			sb.append("device|" + pir(n) + "|pw1234|PIR_1_Dayang|Motion Sensor|Motion " + n + "\n");
			sb.append("accessory|0|PIR_1_Dayang|Motion " + n + "|1=0\n");
			sb.append("device|" + plug(n) + "|pw1234|Plug_1_Dayang|Smart Plug|Fan plug\n");
			sb.append("accessory|0|Plug_1_Dayang|Fan plug|1=0\n");
			sb.append("device|" + lamp(n) + "|pw1234|Light_1_Dayang|Smart Light|Lamp\n");
			sb.append("accessory|0|Light_1_Dayang|Lamp|1=1; 3=100\n");
		}
		StandInData.use(sb.toString(), StandInData.gateway(GATEWAY, StandInData.PIR,
				"accessory|2|DOOR_SENSOR|Front door|1=1; 3=1; 5=0; 7=1; 9=0; 11=80"));
		// before JsonUtil reads the server's address
		standin.RulesServer.start();
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	/** No rules of earlier runs: the rules server may outlive a test run. */
	@Before
	public void noRules() throws Exception {
		for (int n = 1; n <= 8; n++) {
			JSONArray old = rules(n != 7 ? pir(n) : GATEWAY);
			for (int i = 0; i < old.length(); i++) JsonUtil.deleteRules(old.getJSONObject(i).getString("id"));
		}
	}

	private static AppDriver automation(String email, String... uids) {
		AppDriver d = AppDriver.loginWith(email, uids);
		// the hub has each device's own list (names come from the devices; a gateway names its sensors)
		assertTrue(d.waitFor(() -> Arrays.stream(uids).allMatch(uid -> AllDeviceList.mAccessoryList.stream()
				.anyMatch(a -> a.getUID().equals(uid) && a.getName() != null)), 10000));
		d.click("Menu").click("Automation");
		assertTrue(d.waitFor(() -> !d.shows("Searching..."), 10000));
		return d;
	}

	/** The trigger sensor and event of the rule editor: IF, the sensor's icon, the event's icon, Done. */
	private static void pickTrigger(AppDriver d, String sensor, String event) {
		d.clickIn("mIf", "mTaby").clickIn(sensor, "mTaby").clickIn(event, "mTaby").click("Done");
	}

	/** The rules the server keeps for the sensor. */
	private static JSONArray rules(String sensor) throws Exception {
		return new JSONObject(JsonUtil.getAllRulesCode(new String[] { sensor }, new String[0])).getJSONArray("rules");
	}

	/** A rule made earlier (e.g. from another phone): when the sensor raises the event, the plug goes on. */
	private static String addRule(String name, String sensor, int event, String plug) throws Exception {
		String rule = new JSONObject().put("name", name)
				.put("condition", new JSONArray().put(new JSONObject().put("uid", sensor).put("event", event)))
				.put("action", new JSONArray().put(new JSONObject().put("uid", plug)
						.put("control", ControlByteArray.getByteArray(AccessoryType.Plug_1_Dayang, 1)))).toString();
		return new JSONObject(NetUtil.postJson("POST", JsonUtil.getRulesCodeUrl((String) null), rule)).getString("id");
	}

	@Test
	public void withoutAMotionOrDoorSensorThereAreNoRules() {
		AppDriver d = automation("auto-none@t.example", plug(1));
		assertTrue(d.shows("You Must Have a Motion or a Sensor To Activate This Function"));
		d.click("Yes");
		assertTrue(d.current() instanceof ActivityDevicesMain_Gi);
	}

	@Test
	public void createARuleThenRenameIt() throws Exception {
		AppDriver d = automation("auto-create@t.example", pir(2), plug(2), lamp(2));
		d.click("Add");
		pickTrigger(d, "Motion 2", "Non-Trigger");
		assertTrue(d.shows("Non-Trigger"));
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done");
		d.type("Name", "Porch fan").click("Save");
		assertTrue(d.waitFor(() -> d.current() instanceof ActivityAutomation && d.shows("Porch fan"), 5000));

		JSONObject rule = rules(pir(2)).getJSONObject(0);
		assertEquals("Porch fan", rule.getString("name"));
		JSONObject condition = rule.getJSONArray("condition").getJSONObject(0);
		assertEquals(pir(2), condition.getString("uid"));
		assertEquals(7, condition.getInt("event"));
		JSONArray action = rule.getJSONArray("action");
		assertEquals(1, action.length());
		assertEquals(plug(2), action.getJSONObject(0).getString("uid"));
		assertEquals(ControlByteArray.getByteArray(AccessoryType.Plug_1_Dayang, 1), action.getJSONObject(0).getString("control"));

		d.click("Porch fan");
		assertTrue(d.waitFor(() -> d.shows("Fan plug"), 5000));
		d.type("Porch fan", "Porch fan at night").click("Save");
		assertTrue(d.waitFor(() -> d.current() instanceof ActivityAutomation && d.shows("Porch fan at night"), 5000));
		assertEquals(1, rules(pir(2)).length());
		assertEquals(rule.getString("id"), rules(pir(2)).getJSONObject(0).getString("id"));
	}

	/** A gateway's motion and door sensors offer their events; a rule on the door is saved and listed. */
	@Test
	public void aGatewaysSensorTriggersARule() throws Exception {
		AppDriver d = automation("auto-gateway@t.example", GATEWAY, plug(7));
		d.click("Add").clickIn("mIf", "mTaby").clickIn("Hall motion", "mTaby");
		assertTrue(d.screen(), d.shows("Trigger") && d.shows("Non-Trigger"));
		d.clickIn("Front door", "mTaby").clickIn("Door Open", "mTaby").click("Done");
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done");
		d.type("Name", "Door fan").click("Save");
		assertTrue(d.waitFor(() -> d.current() instanceof ActivityAutomation && d.shows("Door fan"), 5000));

		JSONObject condition = rules(GATEWAY).getJSONObject(0).getJSONArray("condition").getJSONObject(0);
		assertEquals(Arrays.asList(GATEWAY, 13), Arrays.asList(condition.getString("uid"), condition.getInt("event")));
	}

	@Test
	public void switchARuleOffAndOn() throws Exception {
		addRule("Hall light", pir(3), 6, plug(3));
		AppDriver d = automation("auto-switch@t.example", pir(3), plug(3));
		assertTrue(d.shows("Hall light"));
		d.clickIn("Hall light", "nOn_Off");
		assertTrue(d.waitFor(() -> !enabled(pir(3)), 5000));
		d.click("Edit").click("Cancel");
		assertFalse(((ToggleButton) d.current().findViewById(R.id.nOn_Off)).isChecked());
		d.clickIn("Hall light", "nOn_Off");
		assertTrue(d.waitFor(() -> enabled(pir(3)), 5000));
	}

	private static boolean enabled(String sensor) {
		try {
			return rules(sensor).getJSONObject(0).getBoolean("enabled");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void deleteARuleAndOneAlreadyGone() throws Exception {
		addRule("Stairs", pir(4), 6, plug(4));
		String gone = addRule("Cellar", pir(4), 7, plug(4));
		AppDriver d = automation("auto-delete@t.example", pir(4), plug(4));
		d.click("Edit").clickIn("Stairs", "nDelete").click("Yes");
		assertTrue(d.waitFor(() -> !d.shows("Stairs") && d.shows("Cellar"), 5000));
		assertEquals(1, rules(pir(4)).length());

		JsonUtil.deleteRules(gone);
		d.clickIn("Cellar", "nDelete").click("Yes");
		assertTrue(d.waitFor(() -> d.shows("Delete failed!"), 5000));
	}

	@Test
	public void saveNeedsATriggerAnActionAndAName() throws Exception {
		AppDriver d = automation("auto-checks@t.example", pir(5), plug(5));
		d.click("Add").click("Save");
		assertEquals("Choose the trigger device", ShadowToast.getTextOfLatestToast());
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done").click("Save");
		assertEquals("Choose the trigger device", ShadowToast.getTextOfLatestToast());

		pickTrigger(d, "Motion 5", "Trigger");
		d.clickIn("mThen", "mTaby").click("Done").click("Save");
		assertEquals("Please choose the controlled equipment", ShadowToast.getTextOfLatestToast());
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done").click("Save");
		assertEquals("Please fill in the name", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rules(pir(5)).length());
	}

	@Test
	public void aSensorAndEventUsedByARuleCannotTriggerAnother() throws Exception {
		addRule("Garage", pir(6), 6, plug(6));
		AppDriver d = automation("auto-used@t.example", pir(6), plug(6));
		d.click("Add");
		pickTrigger(d, "Motion 6", "Trigger");
		assertTrue(d.shows("Trigger already linked to device"));
		d.click("Yes").clickIn("Non-Trigger", "mTaby").click("Done");
		assertTrue(d.current() instanceof ActivityAutomationIfThan);
		assertTrue(d.shows("Non-Trigger"));
		assertFalse(d.shows("Trigger already linked to device"));
	}

	/** A rule deleted meanwhile (e.g. from another phone) can't be opened; what is built instead is saved. */
	@Test
	public void aRuleGoneBeforeItOpensIsSavedAsANewOne() throws Exception {
		String gone = addRule("Shed", pir(8), 6, plug(8));
		AppDriver d = automation("auto-gone@t.example", pir(8), plug(8));
		JsonUtil.deleteRules(gone);
		d.click("Shed");
		assertTrue(d.waitFor(() -> d.shows("Loading failed!"), 5000));
		d.click("Yes");
		pickTrigger(d, "Motion 8", "Non-Trigger");
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done");
		d.type("Name", "Shed fan").click("Save");
		assertTrue(d.waitFor(() -> d.current() instanceof ActivityAutomation && d.shows("Shed fan"), 5000));
		assertEquals(1, rules(pir(8)).length());
	}
}
