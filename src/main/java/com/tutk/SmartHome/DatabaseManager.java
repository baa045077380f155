package com.tutk.SmartHome;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tutk.Favorites.FavoritesDB;
import com.tutk.kalaySmartHome.group.GroupDB;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store: devices (SmartDevBase), their accessories, favourites, groups and their members,
 * the push-off list (UNGCM) and the remove list. The login account is read from the "Login Email"
 * preferences by the constructor. Every method opens the database and closes it again.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "smarthome.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_DEVICE = "SmartDevBase";
	private static final String TABLE_ACCESSORY = "Accessory";
	private static final String TABLE_FAVORITES = "Favorites";
	private static final String TABLE_GROUP = "GroupList";
	private static final String TABLE_GROUP_ACCESSORY = "GroupAccessory";
	private static final String TABLE_UNGCM = "UNGCM";
	private static final String TABLE_REMOVE_LIST = "remove_list";

	private static final String ACCESSORY_COLUMNS = "_id, uid, aid, type, avator_path";

	public static String s_GCM_token;
	private static String s_LoginAccount = "";

	private Context mContext;

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		s_LoginAccount = context.getSharedPreferences("Login Email", Context.MODE_PRIVATE).getString("loginEmail", "");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The first eleven SmartDevBase columns are read by index in this order by raw queries.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mstrUid TEXT, musClassCode INTEGER, "
				+ "mstrProdName TEXT, mstrName TEXT, mstrPwd TEXT, mnSmartLoc INTEGER, event_notification INTEGER, "
				+ "camera_channel INTEGER, snapshot BLOB, ask_format_sdcard INTEGER, mstrPicPath TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_ACCESSORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, aid INTEGER, type INTEGER, avator_path TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nick_name TEXT, uid TEXT, aid INTEGER, status TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, pic_path TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_GROUP_ACCESSORY + " (group_id INTEGER, accessory_id INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_UNGCM + " (uid TEXT PRIMARY KEY, ungcm_uid TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_REMOVE_LIST + " (uid TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The logged-in account, as last loaded by a constructor; "" when nobody is logged in. */
	public static String getLoginAccount() {
		return s_LoginAccount;
	}

	public void Logout() {
		mContext.getSharedPreferences("Login Email", Context.MODE_PRIVATE).edit()
				.remove("loginEmail").remove("Password").remove("PasswordDigest").commit();
		s_LoginAccount = "";
	}

	public static Bitmap getBitmapFromByteArray(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/* ---- devices (SmartDevBase) ---- */

	/** Returns the new row id. The channel goes to camera_channel. */
	public long addSmartDevBase(String uid, ClassCode classCode, String prodName, String name, String pwd, int channel, String picPath) {
		ContentValues values = new ContentValues();
		values.put("mstrUid", uid);
		values.put("musClassCode", classCode.getValue());
		values.put("mstrProdName", prodName);
		values.put("mstrName", name);
		values.put("mstrPwd", pwd);
		values.put("camera_channel", channel);
		values.put("mstrPicPath", picPath);
		SQLiteDatabase db = getWritableDatabase();
		long id = db.insertOrThrow(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	public boolean haveSmartDevBase(String uid) {
		return count(TABLE_DEVICE, "mstrUid = ?", uid) > 0;
	}

	public boolean haveAnyDevice() {
		return count(TABLE_DEVICE, null) > 0;
	}

	public void delateSmartDevBase() {
		delete(TABLE_DEVICE, null);
	}

	public void deleteDeviceByDeviceUID(String uid) {
		delete(TABLE_DEVICE, "mstrUid = ?", uid);
	}

	/** Deletes the device row and puts the uid on the remove list. */
	public void removeDeviceByUID(String uid) {
		deleteDeviceByDeviceUID(uid);
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		SQLiteDatabase db = getWritableDatabase();
		db.insertWithOnConflict(TABLE_REMOVE_LIST, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	public void delete_remove_list(String uid) {
		delete(TABLE_REMOVE_LIST, "uid = ?", uid);
	}

	public void updateSmartHomeDeviceInfoByUID(String uid, String name, String pwd) {
		ContentValues values = new ContentValues();
		values.put("mstrName", name);
		values.put("mstrPwd", pwd);
		update(TABLE_DEVICE, values, "mstrUid = ?", uid);
	}

	public void updateSmartHomeDeviceNameByUID(String uid, String name) {
		ContentValues values = new ContentValues();
		values.put("mstrName", name);
		update(TABLE_DEVICE, values, "mstrUid = ?", uid);
	}

	public void updateDevicePasswordByDeviceUId(String uid, String pwd) {
		ContentValues values = new ContentValues();
		values.put("mstrPwd", pwd);
		update(TABLE_DEVICE, values, "mstrUid = ?", uid);
	}

	public void updatePicPathByUID(String uid, String picPath) {
		ContentValues values = new ContentValues();
		values.put("mstrPicPath", picPath);
		update(TABLE_DEVICE, values, "mstrUid = ?", uid);
	}

	public String getDevicePasswordByDeviceUID(String uid) {
		return queryString("SELECT mstrPwd FROM " + TABLE_DEVICE + " WHERE mstrUid = ?", uid);
	}

	public String getPicPathByDeviceUID(String uid) {
		return queryString("SELECT mstrPicPath FROM " + TABLE_DEVICE + " WHERE mstrUid = ?", uid);
	}

	/** The device's class code, or null when no device has this uid. */
	public Short getClassCodeByDeviceUId(String uid) {
		String code = queryString("SELECT musClassCode FROM " + TABLE_DEVICE + " WHERE mstrUid = ?", uid);
		return code == null ? null : Short.valueOf((short) Integer.parseInt(code));
	}

	/* ---- accessories ---- */

	public void addAccessory(String uid, int aid, AccessoryType type, String picPath) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("aid", aid);
		values.put("type", type.getTypeID());
		values.put("avator_path", picPath);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_ACCESSORY, null, values);
		db.close();
	}

	public boolean haveAccessory(String uid, int aid, AccessoryType type) {
		return count(TABLE_ACCESSORY, "uid = ? AND aid = ? AND type = ?", uid, String.valueOf(aid), String.valueOf(type.getTypeID())) > 0;
	}

	public List<Accessory> getAccessories() {
		return queryAccessories("SELECT " + ACCESSORY_COLUMNS + " FROM " + TABLE_ACCESSORY + " ORDER BY _id");
	}

	public List<Accessory> getAccessoriesByUID(String uid) {
		return queryAccessories("SELECT " + ACCESSORY_COLUMNS + " FROM " + TABLE_ACCESSORY + " WHERE uid = ? ORDER BY _id", uid);
	}

	/** One accessory per AID and type: the first row stored for it. */
	public List<Accessory> getNonRepeatingGatewayAccessoriesByUID(String uid) {
		return queryAccessories("SELECT MIN(_id), uid, aid, type, avator_path FROM " + TABLE_ACCESSORY
				+ " WHERE uid = ? GROUP BY aid, type ORDER BY MIN(_id)", uid);
	}

	public Accessory getAccessoryByUIDAID(String uid, int aid) {
		List<Accessory> list = queryAccessories("SELECT " + ACCESSORY_COLUMNS + " FROM " + TABLE_ACCESSORY
				+ " WHERE uid = ? AND aid = ? ORDER BY _id", uid, String.valueOf(aid));
		return list.isEmpty() ? null : list.get(0);
	}

	/** Accessories whose UID and AID are a favourite, IP cameras among them (the favourites list shows them). */
	public List<Accessory> getAccessoriesByFavoritesNotIncludeIPCam() {
		return queryAccessories("SELECT " + ACCESSORY_COLUMNS + " FROM " + TABLE_ACCESSORY + " a WHERE EXISTS (SELECT 1 FROM "
				+ TABLE_FAVORITES + " f WHERE f.uid = a.uid AND f.aid = a.aid) ORDER BY _id");
	}

	public List<Accessory> getAccessoriesByGroupIDNotIncludeIPCam(int groupID) {
		return queryAccessories("SELECT " + ACCESSORY_COLUMNS + " FROM " + TABLE_ACCESSORY + " WHERE type != ? AND _id IN (SELECT accessory_id FROM "
				+ TABLE_GROUP_ACCESSORY + " WHERE group_id = ?) ORDER BY _id", String.valueOf(AccessoryType.IPCAM.getTypeID()), String.valueOf(groupID));
	}

	public List<Accessory> getIPCamAccessoriesByGroupID(int groupID) {
		return queryAccessories("SELECT " + ACCESSORY_COLUMNS + " FROM " + TABLE_ACCESSORY + " WHERE type = ? AND _id IN (SELECT accessory_id FROM "
				+ TABLE_GROUP_ACCESSORY + " WHERE group_id = ?) ORDER BY _id", String.valueOf(AccessoryType.IPCAM.getTypeID()), String.valueOf(groupID));
	}

	public String getAccessoryPicPathByUIDAID(String uid, int aid) {
		return queryString("SELECT avator_path FROM " + TABLE_ACCESSORY + " WHERE uid = ? AND aid = ? ORDER BY _id", uid, String.valueOf(aid));
	}

	public void updateAccessoryPicPathByUIDAID(String uid, int aid, String picPath) {
		ContentValues values = new ContentValues();
		values.put("avator_path", picPath);
		update(TABLE_ACCESSORY, values, "uid = ? AND aid = ?", uid, String.valueOf(aid));
	}

	/**
	 * Deletes the accessory. With wholeDevice true (the device itself is gone, as for a Wi-Fi
	 * sensor or a device deleted from the account), every accessory of the UID goes.
	 */
	public void deleteAccessoryByUIDAID(String uid, int aid, boolean wholeDevice) {
		if (wholeDevice)
			deleteAccessoryByUID(uid);
		else
			delete(TABLE_ACCESSORY, "uid = ? AND aid = ?", uid, String.valueOf(aid));
	}

	public void deleteAccessoryByUID(String uid) {
		delete(TABLE_ACCESSORY, "uid = ?", uid);
	}

	public void deleteAccessoryByDBID(int id) {
		delete(TABLE_ACCESSORY, "_id = ?", String.valueOf(id));
	}

	public void delateAccessory() {
		delete(TABLE_ACCESSORY, null);
	}

	/**
	 * Deletes the accessories of the UID that the list (a gateway's reply) no longer holds, by AID
	 * and type. AID 0 is the device's own entry, which such a reply need not list, so it stays.
	 */
	public void deleteDisconnectAccessoryByAccList(String uid, ArrayList<Accessory> accList) {
		for (Accessory stored : getAccessoriesByUID(uid)) {
			if (stored.getAID() == 0)
				continue;
			boolean reported = false;
			for (Accessory acc : accList) {
				if (acc.getAID() == stored.getAID() && acc.getType() == stored.getType()) {
					reported = true;
					break;
				}
			}
			if (!reported)
				deleteAccessoryByDBID((int) stored.getDatabasePrimaryKey());
		}
	}

	/* ---- push-off list ---- */

	/** "" when push is on for the UID; the UID itself when it is off. */
	public String getUNGCMUID(String uid) {
		String value = queryString("SELECT ungcm_uid FROM " + TABLE_UNGCM + " WHERE uid = ?", uid);
		return value == null ? "" : value;
	}

	public void setUNGCMUID(String uid, String ungcmUid) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("ungcm_uid", ungcmUid);
		SQLiteDatabase db = getWritableDatabase();
		db.insertWithOnConflict(TABLE_UNGCM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/* ---- favourites ---- */

	public void addFavorites(String nickName, String uid, int aid, String status, AccessoryType type) {
		ContentValues values = new ContentValues();
		values.put("nick_name", nickName);
		values.put("uid", uid);
		values.put("aid", aid);
		values.put("status", status);
		values.put("type", type.getTypeID());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_FAVORITES, null, values);
		db.close();
	}

	/** The number of favourite records with this UID, so 1 for a favourite. */
	public int getFavoritesUID(String uid) {
		return (int) count(TABLE_FAVORITES, "uid = ?", uid);
	}

	public void deleteFavoritesUID(String uid) {
		delete(TABLE_FAVORITES, "uid = ?", uid);
	}

	public void deleteFavoritesUIDAID(String uid, int aid) {
		delete(TABLE_FAVORITES, "uid = ? AND aid = ?", uid, String.valueOf(aid));
	}

	/** Every favourite, with account "admin" and its device's password. */
	public List<FavoritesDB> getAllFavoritesDevice() {
		List<FavoritesDB> list = new ArrayList<FavoritesDB>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id, nick_name, uid, aid, (SELECT mstrPwd FROM " + TABLE_DEVICE
				+ " WHERE mstrUid = f.uid), status, type FROM " + TABLE_FAVORITES + " f ORDER BY _id", null);
		while (cursor.moveToNext()) {
			list.add(new FavoritesDB(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
					"admin", cursor.getString(4), cursor.getString(5), AccessoryType.map(cursor.getInt(6))));
		}
		cursor.close();
		db.close();
		return list;
	}

	/* ---- groups ---- */

	public void addGroup(String groupName, String picPath, List<Integer> accessoryIDs) {
		ContentValues values = new ContentValues();
		values.put("group_name", groupName);
		values.put("pic_path", picPath);
		SQLiteDatabase db = getWritableDatabase();
		long groupID = db.insert(TABLE_GROUP, null, values);
		db.close();
		addGroupAccessories((int) groupID, accessoryIDs);
	}

	/** A null picture path keeps the stored one. */
	public void updateGroup(int groupID, String groupName, String picPath, List<Integer> accessoryIDs) {
		ContentValues values = new ContentValues();
		values.put("group_name", groupName);
		if (picPath != null)
			values.put("pic_path", picPath);
		update(TABLE_GROUP, values, "_id = ?", String.valueOf(groupID));
		delete(TABLE_GROUP_ACCESSORY, "group_id = ?", String.valueOf(groupID));
		addGroupAccessories(groupID, accessoryIDs);
	}

	private void addGroupAccessories(int groupID, List<Integer> accessoryIDs) {
		SQLiteDatabase db = getWritableDatabase();
		for (Integer accessoryID : accessoryIDs) {
			ContentValues values = new ContentValues();
			values.put("group_id", groupID);
			values.put("accessory_id", accessoryID);
			db.insert(TABLE_GROUP_ACCESSORY, null, values);
		}
		db.close();
	}

	public List<GroupDB> getAllGroups() {
		List<GroupDB> list = new ArrayList<GroupDB>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id, group_name, pic_path FROM " + TABLE_GROUP + " ORDER BY _id", null);
		while (cursor.moveToNext())
			list.add(new GroupDB(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
		cursor.close();
		db.close();
		return list;
	}

	public GroupDB getGroupByGroupID(int groupID) {
		GroupDB group = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id, group_name, pic_path FROM " + TABLE_GROUP + " WHERE _id = ?", new String[] { String.valueOf(groupID) });
		if (cursor.moveToNext())
			group = new GroupDB(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
		cursor.close();
		db.close();
		return group;
	}

	/** The primary keys of the group's accessories. */
	public ArrayList<Integer> getAccessoryIDByGroupID(int groupID) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id FROM " + TABLE_ACCESSORY + " WHERE _id IN (SELECT accessory_id FROM "
				+ TABLE_GROUP_ACCESSORY + " WHERE group_id = ?) ORDER BY _id", new String[] { String.valueOf(groupID) });
		while (cursor.moveToNext())
			list.add(cursor.getInt(0));
		cursor.close();
		db.close();
		return list;
	}

	public void deleteGroupByGroupID(int groupID) {
		delete(TABLE_GROUP_ACCESSORY, "group_id = ?", String.valueOf(groupID));
		delete(TABLE_GROUP, "_id = ?", String.valueOf(groupID));
	}

	/** Takes the accessory (by primary key) out of every group. */
	public void deleteGroupAccessory(int accessoryID) {
		delete(TABLE_GROUP_ACCESSORY, "accessory_id = ?", String.valueOf(accessoryID));
	}

	/** Deletes the groups that have no stored accessory left. */
	public void deleteNoUsedGroup() {
		delete(TABLE_GROUP, "_id NOT IN (SELECT group_id FROM " + TABLE_GROUP_ACCESSORY + " WHERE accessory_id IN (SELECT _id FROM " + TABLE_ACCESSORY + "))");
		delete(TABLE_GROUP_ACCESSORY, "group_id NOT IN (SELECT _id FROM " + TABLE_GROUP + ")");
	}

	/* ---- helpers ---- */

	private List<Accessory> queryAccessories(String sql, String... args) {
		List<Accessory> list = new ArrayList<Accessory>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Accessory acc = AccessoryFactory.newAccessory(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
					AccessoryType.map(cursor.getInt(3)), cursor.getString(4), 0);
			// The factory has no class for some types (e.g. IPCAMERA_SENSOR); those rows are skipped.
			if (acc != null)
				list.add(acc);
		}
		cursor.close();
		db.close();
		return list;
	}

	/** The first column of the first row, or null when there is no row. */
	private String queryString(String sql, String... args) {
		String value = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor.moveToNext())
			value = cursor.getString(0);
		cursor.close();
		db.close();
		return value;
	}

	private long count(String table, String where, String... args) {
		SQLiteDatabase db = getReadableDatabase();
		long n = DatabaseUtils.queryNumEntries(db, table, where, args);
		db.close();
		return n;
	}

	private void delete(String table, String where, String... args) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, where, args);
		db.close();
	}

	private void update(String table, ContentValues values, String where, String... args) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(table, values, where, args);
		db.close();
	}
}
