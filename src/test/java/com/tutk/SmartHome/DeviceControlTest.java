/*
 * Builds devices with SmartDevFactory, drives them through IOTCHomeAutomationCtrl against what
 * StandInData and Devices provide, and records each callback in the test's lists. connectGateway
 * and readAccessories follow the hub's order: load Devices, start IOTC, create the gateway with
 * its listener, attach the sensor listener, then request the version, the types and each type's
 * accessory list. The two listener classes only append to the shared lists or set flags, and
 * waitFor polls these while running the main looper. After each test its devices are disconnected
 * and taken out of the static AllDeviceList.
 */
package com.tutk.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import general.CheckDeviceAlive;
import general.CheckRDTDevListener;
import standin.Devices;

/**
 * The device-control core as the app joins it: devices made by SmartDevFactory and connected the
 * way the device hub connects them, the add flow's password check, plug switching and LAN search,
 * against the device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
	/**
	 * One gateway with three accessories, a four-switch power strip and an outlet, all registered
	 * once in devices().
	 */
	private static final String GW = "CTGATEWAY00000000001", STRIP = "CTSTRIP0000000000002",
			OUTLET = "CTOUTLET000000000003";

	/**
	 * Every device a test creates, so disconnect() can close each one.
	 */
	private final List<SmartDevBase> devices = new ArrayList<>();
	/**
	 * Filled by listener callbacks while waitFor reads them; CopyOnWriteArrayList lets a read
	 * iterate while an append is going on.
	 */
	private final List<DevConnStatus> states = new CopyOnWriteArrayList<>();
	private final List<Accessory> listed = new CopyOnWriteArrayList<>();
	private final List<Integer> types = new CopyOnWriteArrayList<>();
	private final List<Accessory[]> edits = new CopyOnWriteArrayList<>();
	/**
	 * Volatile so the loop in waitFor sees the flags the callbacks set.
	 */
	private volatile boolean versionRead, listDone;

	@BeforeClass
	public static void devices() throws Exception {
		StandInData.use("device|" + GW + "|gw-pass|TUTKGateway|Smart Gateway|Test gateway",
				"accessory|1|PIR_SENSOR|Hall|1=1; 3=0; 5=0; 7=1; 9=0; 11=90",
				"accessory|2|DOOR_SENSOR|Door|1=1; 3=0; 5=0; 7=1; 9=0; 11=80",
				"accessory|5|PLUG|Desk plug|1=0; 3=0,0; 5=0,0; 7=110,0",
				"device|" + STRIP + "|pass|SmartPowerStrip|Power Strip|Strip|switches=4",
				"device|" + OUTLET + "|pass|SmartOutlet_STT_TypeA|Powerline Outlet|Outlet|on load=60");
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void disconnect() {
		for (SmartDevBase d : devices) d.disconnect();
		// AllDeviceList.mDeviceList is static, so any device left in it would carry over into the
		// next test.
		AllDeviceList.mDeviceList.removeAll(devices);
	}

	private void waitFor(BooleanSupplier cond, String what) throws InterruptedException {
		// Fifteen seconds in all. Each turn runs ten milliseconds of main-looper work, so handlers
		// posted by the device code fire, then sleeps as long again so other threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Makes and connects the gateway as the device hub's initDeviceList does. */
	private TUTK_Gateway connectGateway() throws InterruptedException {
		Devices.load();
		IOTCHomeAutomationCtrl.initIOTC();
		TUTK_Gateway gw = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(GW, ClassCode.TUTKGateway, "gw-pass",
				"Smart Gateway", "Test gateway", 0, new DevListener());
		devices.add(gw);
		// Set before the version command so its reply reaches SensorListener and sets versionRead.
		gw.delegate_Gateway_Sensor = new SensorListener();
		gw.cmd29QueryDeviceVersionFunction();
		AllDeviceList.mDeviceList.add(gw);
		waitFor(() -> versionRead && states.contains(DevConnStatus.DevConnected), "connection");
		assertEquals(DevConnStatus.DevConnected, gw.mConnStatus);
		// Exactly two status changes, Connecting then Connected, with no error in between.
		assertEquals(Arrays.asList(DevConnStatus.DevConnecting, DevConnStatus.DevConnected), states);
		return gw;
	}

	/** The hub's chain after connecting: version (29), then the types (17), then each type's list (24). */
	private void readAccessories(TUTK_Gateway gw) throws InterruptedException {
		gw.cmdGetAllType();
		waitFor(() -> !types.isEmpty(), "types");
		// One list request per reported type: PIR, door and plug make 3.
		int requests = AllDeviceList.get17CMDInfo(gw.delegate_Gateway_Sensor, GW, types, 0);
		assertEquals(3, requests);
		// Each type has one accessory here, so three listed items mean every list arrived.
		waitFor(() -> listed.size() == 3, "accessory lists");
	}

	@Test
	public void gatewayConnectsAndListsTheStandInsAccessories() throws Exception {
		TUTK_Gateway gw = connectGateway();
		readAccessories(gw);
		assertEquals(new TreeSet<>(Arrays.asList(AccessoryType.PIR_SENSOR.getTypeID(), AccessoryType.DOOR_SENSOR.getTypeID(),
				AccessoryType.PLUG.getTypeID())), new TreeSet<>(types));
		TreeSet<String> got = new TreeSet<>();
		for (Accessory a : listed) got.add(a.getUID() + "/" + a.getAID() + "/" + a.getType() + "/" + a.getName());
		assertEquals(new TreeSet<>(Arrays.asList(GW + "/1/PIR_SENSOR/Hall", GW + "/2/DOOR_SENSOR/Door",
				GW + "/5/PLUG/Desk plug")), got);
	}

	@Test
	public void anOfflineGatewayEndsInAConnectionError() throws Exception {
		Devices.load();
		// Taken offline before the factory starts connecting, so the first attempt fails.
		Devices.setOnline(GW, false);
		SmartDevBase gw = SmartDevFactory.onStart_NewSmartDev(GW, ClassCode.TUTKGateway, "gw-pass", "Smart Gateway", "Test gateway",
				0, new DevListener());
		devices.add(gw);
		waitFor(() -> states.size() == 2, "connection result");
		assertEquals(Arrays.asList(DevConnStatus.DevConnecting, DevConnStatus.DevConntError), states);
		// The device keeps the failure as its last IOTC error code, here ER_DEVICE_OFFLINE.
		assertEquals(IOTCAPIs.ER_DEVICE_OFFLINE, gw.mLastIotcErrCode);
	}

	@Test
	public void switchingAPlugChangesTheDeviceAndComesBackParsed() throws Exception {
		TUTK_Gateway gw = connectGateway();
		readAccessories(gw);
		Accessory plug = null;
		for (Accessory a : listed) if (a.getType() == AccessoryType.PLUG) plug = a;
		assertEquals(0, plug.getSmartPlugOpenStatus());
		// as the sensor list's power button does
		plug.setIotcHACtrl(gw.mIotcHACtrl);
		// Flips the state: from 0 the ternary sends 1.
		plug.sendChangeSmartPlugOpenStatus(plug.getSmartPlugOpenStatus() == 1 ? 0 : 1);
		waitFor(() -> !edits.isEmpty(), "edit reply");
		// On the device, the first value of function 1 for AID 5 is now 1, and the edit reply
		// carries the same accessory parsed back with status 1.
		assertEquals(1, Devices.get(GW).accessory(5).functions.get(1)[0]);
		Accessory[] back = edits.get(0);
		assertEquals(1, back.length);
		assertEquals(5, back[0].getAID());
		assertEquals(1, back[0].getSmartPlugOpenStatus());
	}

	@Test
	public void aGatewayDroppedFromTheNetworkReconnectsAndTakesCommandsAgain() throws Exception {
		TUTK_Gateway gw = connectGateway();
		readAccessories(gw);
		// Cleared so the wait below sees only statuses from the reconnection.
		states.clear();
		Devices.setOnline(GW, false);
		Devices.setOnline(GW, true);
		// the session check (every 5 s) finds the session ended and reconnects
		waitFor(() -> states.contains(DevConnStatus.DevConnected), "reconnection");
		Accessory plug = null;
		for (Accessory a : listed) if (a.getType() == AccessoryType.PLUG) plug = a;
		plug.setIotcHACtrl(gw.mIotcHACtrl);
		plug.sendChangeSmartPlugOpenStatus(1);
		// A command sent through the same mIotcHACtrl after reconnecting still reaches the device.
		waitFor(() -> Devices.get(GW).accessory(5).functions.get(1)[0] == 1, "the plug switched after reconnecting");
	}

	@Test
	public void addFlowPasswordCheckReportsRightAndWrongPasswords() throws Exception {
		Devices.load();
		for (String pwd : new String[] { "gw-pass", "wrong" }) {
			// A new list for each password, so each round reads only its own result.
			final List<Object[]> done = new CopyOnWriteArrayList<>();
			CheckDeviceAlive check = new CheckDeviceAlive(RuntimeEnvironment.getApplication(), new CheckRDTDevListener() {
				@Override
				public void getRDTDeviceCompleted(String prodName, ClassCode classCode, short passResponse, int wifi, char[] ver) {
					done.add(new Object[] { prodName, classCode, passResponse });
				}

				@Override
				public void getRDTCheckingErr(int main, int sub, int type) {
					// An error is recorded as three numbers, which can never equal the expected
					// list, so any error fails the round.
					done.add(new Object[] { main, sub, type });
				}
			}, null, "Test gateway", GW, pwd);
			check.startCheck();
			waitFor(() -> !done.isEmpty(), "password check");
			// The right password must give 1 and the wrong one 0; both results arrive through
			// getRDTDeviceCompleted.
			short expected = (short) (pwd.equals("gw-pass") ? 1 : 0);
			assertEquals(Arrays.asList("Smart Gateway", ClassCode.TUTKGateway, expected), Arrays.asList(done.get(0)));
		}
	}

	@Test
	public void lanSearchFindsTheStandInDevicesOfTheSearchedClasses() throws Exception {
		Devices.load();
		final List<String> found = new CopyOnWriteArrayList<>();
		// A one-element array so the anonymous observer can set it from inside.
		final boolean[] completed = { false };
		// the classes Activity_Search_Device searches for; the strip is already added (under another name)
		List<SmartDevBase> added = new ArrayList<>();
		// STRIP goes into the already-added list with My strip as its name, which is the name the
		// result below reports for it.
		added.add(new SmartDevFactory().createSmartDev(STRIP, ClassCode.SmartPowerStrip, "My strip", "Strip", "pass", 0));
		new IOTCHomeAutomationCtrl().beginLanSearch(30000, new LanSearchResultObserver() {
			@Override
			public void timeoutLanSearch() {
			}

			@Override
			public void lanSearchUpdate(SIOTCDEVINFO dev) {
				found.add(dev.uid + "/" + dev.dev_class_code + "/" + dev.dev_product_name + "/" + dev.bAlreadyInDevList);
			}

			@Override
			public void lanSearchCompleted() {
				completed[0] = true;
			}
		}, new int[] { 255, 254, 253, 252, 251, 250, 249 }, added);
		waitFor(() -> completed[0], "search");
		// Order follows the callbacks: the added strip is reported with its name from the added
		// list and true, the outlet with its own product name and false, and the gateway does not
		// appear.
		assertEquals(Arrays.asList(STRIP + "/SmartPowerStrip/My strip/true", OUTLET + "/SmartOutlet_STT_TypeA/Powerline Outlet/false"), found);
	}

	private class DevListener implements IRegisterSmartDevListener {
		@Override
		public void didResponse_queryDevicePassword(String uid, short res) {
		}

		@Override
		public void connectionStatusChanged(String uid, DevConnStatus status, int err) {
			// Only the status is kept; the UID and error code are dropped.
			states.add(status);
		}

		@Override
		public void didCompleteReadData(String uid, int ch, int type, int len, Object response) {
		}

		@Override
		public void didCompleteWriteData(int sid, String uid, int ch, int code, int len, Object paras) {
		}
	}

	private class SensorListener implements IRegisterGatewaySensorListener {
		@Override
		public void receiveSensorAllType(String uid, ArrayList<Integer> all) {
			// The type IDs that cmdGetAllType reports, later passed to get17CMDInfo.
			types.addAll(all);
		}

		@Override
		public void receive_29_DevVer(String uid) {
			versionRead = true;
		}

		@Override
		public void receive_27_28_AccessoryUpdate(String uid, int type, Accessory[] items) {
			// Replies to accessory edits such as the plug switch; a null array is not recorded.
			if (items != null) edits.add(items);
		}

		@Override
		public void receive_27_28_Only_N_DataInfo(String uid, int type, byte[] data, boolean last) {
		}

		@Override
		public void receive_30_Device_Report() {
		}

		@Override
		public void receiveAccessoryAll(String uid, int status, int index, Accessory[] items, boolean last) {
			// Each list reply's items are added as they arrive, null arrays are skipped, so listed
			// counts accessories rather than replies.
			if (items != null) listed.addAll(Arrays.asList(items));
		}

		@Override
		public void receiveDeleteAccessory(String uid, int type, int[] aids) {
		}

		@Override
		public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> items) {
		}

		@Override
		public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> items) {
		}
	}
}
