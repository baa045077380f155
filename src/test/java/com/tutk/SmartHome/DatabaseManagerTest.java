/*
 * Calls DatabaseManager directly on the Robolectric application context, in the same order the
 * screens and the hub use. keys reduces each Accessory to a string that can be compared. pk reads
 * an accessory's row key, which groups and deleteAccessoryByDBID both take. The tests cover device
 * entries, accessories, favourites, groups, the push-off list and the stored log-in account.
 */
package com.tutk.SmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.tutk.Favorites.FavoritesDB;
import com.tutk.kalaySmartHome.group.GroupDB;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local store's rules, used the way the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
	/**
	 * Their first four characters differ, and keys relies on that to tell the three devices apart.
	 */
	private static final String GW = "DBGATEWAY00000000001", CAM = "DBCAMERA000000000002", PLUG = "DBPLUG00000000000003";
	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseManager db = new DatabaseManager(context);

	private static List<String> keys(List<Accessory> list) {
		List<String> out = new ArrayList<>();
		// The first four UID characters, then the AID and the type name: the gateway's AID 0 entry
		// becomes DBGA0GATEWAY.
		for (Accessory a : list) out.add(a.getUID().substring(0, 4) + a.getAID() + a.getType());
		return out;
	}

	private long pk(String uid, int aid) {
		// The accessory's row key in the store: the id groups keep and deleteAccessoryByDBID
		// takes.
		return db.getAccessoryByUIDAID(uid, aid).getDatabasePrimaryKey();
	}

	@Test
	public void devicesAndAccessoriesAreAddedFoundAndRemoved() {
		db.addSmartDevBase(GW, ClassCode.TUTKGateway, "Smart Gateway", "Home", "pw1", 0, "");
		assertTrue(db.haveSmartDevBase(GW));
		assertFalse(db.haveSmartDevBase(PLUG));
		assertEquals("pw1", db.getDevicePasswordByDeviceUID(GW));
		// The class code comes back as a short, and a UID with no device entry gives null.
		assertEquals(Short.valueOf((short) 0xF4), db.getClassCodeByDeviceUId(GW));
		assertNull(db.getClassCodeByDeviceUId(PLUG));

		// as the hub stores a gateway's reply: its own entry at AID 0, then the reported sensors
		db.addAccessory(GW, 0, AccessoryType.GATEWAY, null);
		// Checking before each add keeps a sensor that is already stored from being added twice
		// when a reply lists it again.
		for (int aid = 1; aid <= 4; aid++)
			if (!db.haveAccessory(GW, aid, AccessoryType.PIR_SENSOR)) db.addAccessory(GW, aid, AccessoryType.PIR_SENSOR, null);
		db.addAccessory(PLUG, 0, AccessoryType.PLUG, "/pic");
		assertTrue(db.haveAccessory(GW, 2, AccessoryType.PIR_SENSOR));
		assertFalse(db.haveAccessory(GW, 2, AccessoryType.DOOR_SENSOR));
		assertEquals("/pic", db.getAccessoryPicPathByUIDAID(PLUG, 0));
		assertEquals(Arrays.asList("DBGA0GATEWAY", "DBGA1PIR_SENSOR", "DBGA2PIR_SENSOR", "DBGA3PIR_SENSOR", "DBGA4PIR_SENSOR"),
				keys(db.getAccessoriesByUID(GW)));

		// a later reply lists sensors 2 and 4 only: 1 and 3 go, the gateway's own entry stays
		ArrayList<Accessory> reported = new ArrayList<>();
		reported.add(AccessoryFactory.newAccessory(GW, 2, AccessoryType.PIR_SENSOR, 0));
		reported.add(AccessoryFactory.newAccessory(GW, 4, AccessoryType.PIR_SENSOR, 0));
		// Every entry at this UID that is missing from the reported list is removed except AID 0,
		// which leaves 0, 2 and 4.
		db.deleteDisconnectAccessoryByAccList(GW, reported);
		assertEquals(Arrays.asList("DBGA0GATEWAY", "DBGA2PIR_SENSOR", "DBGA4PIR_SENSOR"), keys(db.getAccessoriesByUID(GW)));

		// Two removal paths, one by UID and AID and one by row key; both leave the AID 0 entry in
		// place.
		db.deleteAccessoryByUIDAID(GW, 2, false);
		db.deleteAccessoryByDBID((int) pk(GW, 4));
		assertEquals(Arrays.asList("DBGA0GATEWAY"), keys(db.getAccessoriesByUID(GW)));
		assertNull(db.getAccessoryByUIDAID(GW, 4));

		db.addAccessory(GW, 5, AccessoryType.PLUG, null);
		db.deleteAccessoryByUIDAID(GW, 5, true);	// the whole device goes
		// Removes the device entry, after which the plug's accessory is the only one left in the
		// store.
		db.removeDeviceByUID(GW);
		assertFalse(db.haveSmartDevBase(GW));
		assertEquals(Arrays.asList("DBPL0PLUG"), keys(db.getAccessories()));
	}

	@Test
	public void favouritesAreKeptPerDevice() {
		db.addSmartDevBase(PLUG, ClassCode.TUTK_Plug, "Plug", "Heater", "plugpw", 0, "");
		db.addAccessory(PLUG, 0, AccessoryType.PLUG, null);
		db.addAccessory(CAM, 0, AccessoryType.IPCAM, null);
		db.addAccessory(GW, 1, AccessoryType.DOOR_SENSOR, null);
		assertEquals(0, db.getFavoritesUID(PLUG));

		db.addFavorites("Heater", PLUG, 0, "", AccessoryType.PLUG);
		db.addFavorites("Front", CAM, 0, "", AccessoryType.IPCAM);
		assertEquals(1, db.getFavoritesUID(PLUG));
		// Both favourites come back, the camera included, in the order they were added.
		assertEquals(Arrays.asList("DBPL0PLUG", "DBCA0IPCAM"), keys(db.getAccessoriesByFavoritesNotIncludeIPCam()));
		FavoritesDB fav = db.getAllFavoritesDevice().get(0);
		// The view account comes back as admin, and the view password is the one from the plug's
		// device entry above.
		assertEquals(Arrays.asList(PLUG, 0, "admin", "plugpw", AccessoryType.PLUG),
				Arrays.asList(fav.getUID(), fav.getAID(), fav.getView_Account(), fav.getView_Password(), fav.getType()));

		db.deleteFavoritesUID(PLUG);
		assertEquals(0, db.getFavoritesUID(PLUG));
		// Only the plug's favourite is removed; the camera's stays.
		assertEquals(1, db.getAllFavoritesDevice().size());
	}

	@Test
	public void aGroupKeepsItsMembersAndGoesWithItsLastOne() {
		db.addAccessory(GW, 1, AccessoryType.LIGHT, null);
		db.addAccessory(GW, 2, AccessoryType.PLUG, null);
		db.addAccessory(CAM, 0, AccessoryType.IPCAM, null);
		// Groups hold members by row key, so each key is read after its accessory is stored.
		int light = (int) pk(GW, 1), plug = (int) pk(GW, 2), cam = (int) pk(CAM, 0);
		db.addGroup("Living", "/living.png", Arrays.asList(light, plug, cam));
		db.addGroup("Hall", null, Arrays.asList(plug));
		List<GroupDB> groups = db.getAllGroups();
		assertEquals(2, groups.size());
		// getAllGroups returns the groups in the order they were added, so index 0 is Living and
		// index 1 is Hall.
		int living = groups.get(0).getGroupID(), hall = groups.get(1).getGroupID();
		assertEquals("Living", db.getGroupByGroupID(living).getGroupName());
		assertEquals(Arrays.asList(light, plug, cam), db.getAccessoryIDByGroupID(living));
		// The two queries split the members: the camera appears only in the IP camera query, the
		// light and plug only in the other.
		assertEquals(Arrays.asList("DBGA1LIGHT", "DBGA2PLUG"), keys(db.getAccessoriesByGroupIDNotIncludeIPCam(living)));
		assertEquals(Arrays.asList("DBCA0IPCAM"), keys(db.getIPCamAccessoriesByGroupID(living)));

		// renamed with the members chosen anew; a null picture keeps the stored one
		db.updateGroup(living, "Lounge", null, Arrays.asList(light, cam));
		assertEquals("/living.png", db.getGroupByGroupID(living).getPicFilePath());
		assertEquals(Arrays.asList(light, cam), db.getAccessoryIDByGroupID(living));

		// a plug deleted from the screens: out of its groups, then the empty ones dropped
		db.deleteGroupAccessory(plug);
		// Hall held only the plug, so it is dropped. Living had already lost the plug through
		// updateGroup and keeps its new name.
		db.deleteNoUsedGroup();
		db.deleteAccessoryByUIDAID(GW, 2, false);
		assertNull(db.getGroupByGroupID(hall));
		assertEquals("Lounge", db.getGroupByGroupID(living).getGroupName());

		// accessories gone at log-in sync, the empty groups dropped afterwards
		db.deleteAccessoryByUIDAID(GW, 1, false);
		// Living still holds the camera, so one group remains. Once the camera is deleted too,
		// deleteNoUsedGroup drops the group.
		db.deleteNoUsedGroup();
		assertEquals(1, db.getAllGroups().size());
		db.deleteAccessoryByUIDAID(CAM, 0, false);
		db.deleteNoUsedGroup();
		assertTrue(db.getAllGroups().isEmpty());

		db.addGroup("Spare", null, new ArrayList<Integer>());
		// A group with no members is removed here by its id.
		db.deleteGroupByGroupID(db.getAllGroups().get(0).getGroupID());
		assertTrue(db.getAllGroups().isEmpty());
	}

	@Test
	public void pushOffListAndLoginAccount() {
		// the sensor settings' push switch: on is "", off is the UID itself
		assertEquals("", db.getUNGCMUID(GW));
		// The value is kept per UID: setting it for GW leaves PLUG at "".
		db.setUNGCMUID(GW, GW);
		assertEquals(GW, db.getUNGCMUID(GW));
		assertEquals("", db.getUNGCMUID(PLUG));
		db.setUNGCMUID(GW, "");
		assertEquals("", db.getUNGCMUID(GW));

		// the log-in screen stores the account; the next DatabaseManager reads it
		SharedPreferences prefs = context.getSharedPreferences("Login Email", Context.MODE_PRIVATE);
		prefs.edit().putString("loginEmail", "core@db.example").putString("Password", "secret").commit();
		// Constructing a DatabaseManager reads the stored account into the static getLoginAccount.
		new DatabaseManager(context);
		assertEquals("core@db.example", DatabaseManager.getLoginAccount());
		// Logout clears the account and removes the Password key, and a DatabaseManager built
		// afterwards reads the account as "" too.
		db.Logout();
		assertEquals("", DatabaseManager.getLoginAccount());
		assertEquals("", new DatabaseManager(context).getLoginAccount());
		assertFalse(prefs.contains("Password"));
	}
}
