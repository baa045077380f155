package com.tutk.Automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Devices;

/**
 * Automation rules, reached from the hub's side menu: listing them, creating and editing one
 * (trigger sensor and event, actions, name), switching one on and off and deleting it, against
 * the rules server stand-in. Each test has its own trigger sensors, so it sees only its own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAutomationTest {
	private static final String PIR1 = "ATPIR000000000000001", PIR2 = "ATPIR000000000000002",
			PIR3 = "ATPIR000000000000003", PIR4 = "ATPIR000000000000004", PIR5 = "ATPIR000000000000005",
			PLUG = "ATPLUG00000000000006", LIGHT = "ATLIGHT0000000000007";
	private static String savedProperty;
	private static File data;

	@BeforeClass
	public static void devices() throws Exception {
		StringBuilder sb = new StringBuilder();
		String[] pirs = { PIR1, PIR2, PIR3, PIR4, PIR5 };
		for (int i = 0; i < pirs.length; i++) {
			sb.append("device|").append(pirs[i]).append("|pw1234|PIR_1_Dayang|Motion Sensor|Motion ").append(i + 1)
					.append("\naccessory|0|PIR_1_Dayang|Motion ").append(i + 1).append("|1=0\n");
		}
		sb.append("device|" + PLUG + "|pw1234|Plug_1_Dayang|Smart Plug|Fan plug\naccessory|0|Plug_1_Dayang|Fan plug|1=0\n");
		sb.append("device|" + LIGHT + "|pw1234|Light_1_Dayang|Smart Light|Lamp\naccessory|0|Light_1_Dayang|Lamp|1=1; 3=100\n");
		data = File.createTempFile("automation", ".txt");
		Files.write(data.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		savedProperty = System.setProperty(Devices.PROPERTY, data.getPath());
		// before JsonUtil reads the server's address
		standin.RulesServer.start();
	}

	@AfterClass
	public static void restore() {
		if (savedProperty == null) System.clearProperty(Devices.PROPERTY);
		else System.setProperty(Devices.PROPERTY, savedProperty);
		Devices.load();
		data.delete();
	}

	private static AppDriver automation(String email, String... uids) {
		AppDriver d = AppDriver.loginWith(email, uids);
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
	private static String addRule(String name, String sensor, int event) throws Exception {
		String rule = new JSONObject().put("name", name)
				.put("condition", new JSONArray().put(new JSONObject().put("uid", sensor).put("event", event)))
				.put("action", new JSONArray().put(new JSONObject().put("uid", PLUG)
						.put("control", ControlByteArray.getByteArray(AccessoryType.Plug_1_Dayang, 1)))).toString();
		return new JSONObject(NetUtil.postJson("POST", JsonUtil.getRulesCodeUrl((String) null), rule)).getString("id");
	}

	@Test
	public void withoutAMotionOrDoorSensorThereAreNoRules() {
		AppDriver d = automation("auto-none@t.example", PLUG);
		assertTrue(d.shows("You Must Have a Motion or a Sensor To Activate This Function"));
		d.click("Yes");
		assertTrue(d.current() instanceof ActivityDevicesMain_Gi);
	}

	@Test
	public void createARuleThenRenameIt() throws Exception {
		AppDriver d = automation("auto-create@t.example", PIR1, PLUG, LIGHT);
		d.click("Add");
		pickTrigger(d, "Motion 1", "Non-Trigger");
		assertTrue(d.shows("Non-Trigger"));
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done");
		d.type("Name", "Porch fan").click("Save");
		assertTrue(d.waitFor(() -> d.current() instanceof ActivityAutomation && d.shows("Porch fan"), 5000));

		JSONObject rule = rules(PIR1).getJSONObject(0);
		assertEquals("Porch fan", rule.getString("name"));
		JSONObject condition = rule.getJSONArray("condition").getJSONObject(0);
		assertEquals(PIR1, condition.getString("uid"));
		assertEquals(7, condition.getInt("event"));
		JSONArray action = rule.getJSONArray("action");
		assertEquals(1, action.length());
		assertEquals(PLUG, action.getJSONObject(0).getString("uid"));
		assertEquals(ControlByteArray.getByteArray(AccessoryType.Plug_1_Dayang, 1), action.getJSONObject(0).getString("control"));

		d.click("Porch fan");
		assertTrue(d.waitFor(() -> d.shows("Fan plug"), 5000));
		d.type("Porch fan", "Porch fan at night").click("Save");
		assertTrue(d.waitFor(() -> d.current() instanceof ActivityAutomation && d.shows("Porch fan at night"), 5000));
		assertEquals(1, rules(PIR1).length());
		assertEquals(rule.getString("id"), rules(PIR1).getJSONObject(0).getString("id"));
	}

	@Test
	public void switchARuleOffAndOn() throws Exception {
		addRule("Hall light", PIR2, 6);
		AppDriver d = automation("auto-switch@t.example", PIR2, PLUG);
		assertTrue(d.shows("Hall light"));
		d.clickIn("Hall light", "nOn_Off");
		assertTrue(d.waitFor(() -> !enabled(PIR2), 5000));
		d.clickIn("Hall light", "nOn_Off");
		assertTrue(d.waitFor(() -> enabled(PIR2), 5000));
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
		addRule("Stairs", PIR3, 6);
		String gone = addRule("Cellar", PIR3, 7);
		AppDriver d = automation("auto-delete@t.example", PIR3, PLUG);
		d.click("Edit").clickIn("Stairs", "nDelete").click("Yes");
		assertTrue(d.waitFor(() -> !d.shows("Stairs") && d.shows("Cellar"), 5000));
		assertEquals(1, rules(PIR3).length());

		JsonUtil.deleteRules(gone);
		d.clickIn("Cellar", "nDelete").click("Yes");
		assertTrue(d.waitFor(() -> d.shows("Delete failed!"), 5000));
	}

	@Test
	public void saveNeedsATriggerAnActionAndAName() throws Exception {
		AppDriver d = automation("auto-checks@t.example", PIR4, PLUG);
		d.click("Add").click("Save");
		assertEquals("Choose the trigger device", ShadowToast.getTextOfLatestToast());
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done").click("Save");
		assertEquals("Choose the trigger device", ShadowToast.getTextOfLatestToast());

		pickTrigger(d, "Motion 4", "Trigger");
		d.clickIn("mThen", "mTaby").click("Done").click("Save");
		assertEquals("Please choose the controlled equipment", ShadowToast.getTextOfLatestToast());
		d.clickIn("mThen", "mTaby").clickIn("Fan plug", "img_del").click("Done").click("Save");
		assertEquals("Please fill in the name", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rules(PIR4).length());
	}

	@Test
	public void aSensorAndEventUsedByARuleCannotTriggerAnother() throws Exception {
		addRule("Garage", PIR5, 6);
		AppDriver d = automation("auto-used@t.example", PIR5, PLUG);
		d.click("Add");
		pickTrigger(d, "Motion 5", "Trigger");
		assertTrue(d.shows("Trigger already linked to device"));
		d.click("Yes").clickIn("Non-Trigger", "mTaby").click("Done");
		assertTrue(d.current() instanceof ActivityAutomationIfThan);
		assertTrue(d.shows("Non-Trigger"));
		assertFalse(d.shows("Trigger already linked to device"));
	}
}
