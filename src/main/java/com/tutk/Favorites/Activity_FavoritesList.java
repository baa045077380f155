/*
 * Lists the user's favorite smart-home accessories, lets the user add favorites through
 * Add_Favorites_Activity or remove checked ones in an edit mode, and opens a per-type detail
 * screen when a row is tapped. Favorites are loaded from DatabaseManager into the list field,
 * which AccessoryListAdapter reads directly, so each path that replaces list is followed by
 * notifyDataSetChanged. On every resume, syncAccessorys installs this activity as listener on each
 * owning TUTK_Gateway and requests its accessory items, and the gateway callbacks merge live state
 * back into list. Rows picked for deletion are tracked as UID-plus-AID strings in
 * accessoryWantDelete.
 */
package com.tutk.Favorites;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.DeviceOnCloud.VSaaS_JSON_API;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Door.DoorInterface;
import com.tutk.kalaySmartHome.Door.DoorSimpleDateFormat;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_List;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.InitCamActivity;
import com.tutk.kalaySmartHome.KalayCamera.LiveViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_SmartPlug_List;
import com.tutk.kalaySmartHome.SmartPlug.view_device_abocom_outlet;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Adjusting;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits DeviceList from InitCamActivity, which onActivityResult updates after a live view.
 * Receives device and sensor callbacks through the two listener interfaces; syncAccessorys hooks
 * this instance into each gateway it queries so those callbacks arrive here.
 */
public class Activity_FavoritesList extends InitCamActivity implements
		OnClickListener, IRegisterSmartDevListener,
		IRegisterGatewaySensorListener {
	private ListView listView;
	/**
	 * Request code for Add_Favorites_Activity, started from the plus button. A RESULT_OK reply
	 * carries an add_device string list whose entries are matched against the shared favorites
	 * list in onActivityResult.
	 */
	public static final int REQUESTCODE_EDITGROUP = 3;
	private AccessoryListAdapter adapter;
	/**
	 * Favorites shown by the adapter, which reads this field on every getCount and getItem call.
	 * It is reloaded from getAccessoriesByFavoritesNotIncludeIPCam after adds and deletes,
	 * filtered in syncAccessorys, and updated entry by entry by the gateway callbacks.
	 */
	private List<Accessory> list;
	/**
	 * Selection for deletion, one string per checked row built from the accessory UID and AID.
	 * Checkbox listeners in getView add and remove entries, getView reads it to restore check
	 * marks on recycled rows, and deleteAccessorys empties it.
	 */
	private ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	/**
	 * True while rows show deletion checkboxes in place of their navigation controls. Flipped by
	 * the action-bar text button and by deleteAccessorys; UIRefresh and every getView branch read
	 * it.
	 */
	private boolean isEditMode = false;
	private ImageButton btnDeleteAccessory;// 删除配件
	private ArrayList<Integer> accessoryInGroup = new ArrayList<Integer>();
	private TextView txtActionBarRight;
	private RelativeLayout lstText;
	/**
	 * Shared across instances; when nonzero, camera rows append the camera's gettempAvIndex value
	 * after their status text.
	 */
	public static int nShowMessageCount = 0;

	/**
	 * Request codes passed to startActivityForResult: the first for LiveViewActivity, the second
	 * for every gateway, lighting, plug and sensor detail screen. onActivityResult branches on
	 * them.
	 */
	private static final int REQUEST_CODE_CAMERA_VIEW = 1;
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 2;

	private TextView title;
	private DatabaseManager manager;
	private Button button_plus;
	private RelativeLayout rel_dele;
	public static final String BUNDLE_KEY_GROUPID = "groupID";

	/**
	 * Builds the screen in a fixed order: loads favorites, installs the custom action bar,
	 * inflates the list layout, wires the buttons, attaches the adapter and finally broadcasts to
	 * the main activity. TargetApi covers the ActionBar calls, which need Honeycomb.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for the activity's lifetime; syncAccessorys and the reload paths use this instance,
		// while getView and deleteAccessorys create their own DatabaseManager objects.
		manager = new DatabaseManager(this);
		// Loaded before any view exists because both the empty-state check further down and the
		// adapter need it.
		list = manager.getAccessoriesByFavoritesNotIncludeIPCam();

		ActionBar actionBar = getActionBar();
		// Only the custom view is displayed, so the standard title and home icon are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);

		// The title and right-hand button belong to the action bar's custom view, so they can be
		// found before setContentView inflates the list layout.
		title = (TextView) this.findViewById(R.id.bar_text);
		title.setText("Favorites");
		txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
		// Starts outside edit mode with the select label; UIRefresh swaps it for cancel while
		// editing.
		this.showRightButton(true, this,
				getString(R.string.activity_groupdetail_select));

		setContentView(R.layout.activity_favomation_list);
		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		btnDeleteAccessory.setOnClickListener(this);

		lstText = (RelativeLayout) findViewById(R.id.lstText);

		button_plus = (Button) findViewById(R.id.button_plus);
		button_plus.setOnClickListener(this);

		// lstText is the empty-state placeholder: hidden when at least one favorite exists, shown
		// otherwise. UIRefresh and syncAccessorys repeat the same check after the list changes.
		if (list.size() > 0) {
			lstText.setVisibility(View.GONE);
		} else {
			lstText.setVisibility(View.VISIBLE);
		}
		listView = (ListView) findViewById(R.id.lstGatewayList);

		// The adapter keeps no copy of the data; it indexes the list field, so later reassignments
		// of list show up on the next notifyDataSetChanged.
		adapter = new AccessoryListAdapter(this);
		listView.setAdapter(adapter);

		// refresh slidemenu
		Intent mintent = new Intent(ActivityDevicesMain_Gi.class.getName());
		// The action string is ActivityDevicesMain_Gi's class name and the slidingMenu extra is
		// set to favorites, so any receiver registered for that action learns which menu entry
		// this screen belongs to.
		mintent.putExtra("slidingMenu", "favorites");
		sendBroadcast(mintent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from a detail screen, so gateway
		// listeners are installed again and accessory items requested again before the user sees
		// the list.
		syncAccessorys();
	}

	/**
	 * Visibility always follows bShow, but the label and listener are replaced only when a
	 * listener is passed, so a null listener keeps the current text. Nothing happens if the bar
	 * view was not found.
	 */
	protected void showRightButton(boolean bShow, OnClickListener onclickListener, String text) {
		if (txtActionBarRight != null) {
			txtActionBarRight.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);

			if (onclickListener != null) {
				txtActionBarRight.setText(text);
				txtActionBarRight.setOnClickListener(onclickListener);
			}
		}
	}

	/**
	 * Applies isEditMode to the whole screen: edit mode slides in the delete bar, hides the plus
	 * button and labels the bar button cancel; normal mode reverses all three. It then re-checks
	 * the empty state and redraws rows so checkboxes appear or vanish.
	 */
	private void UIRefresh() {
		if (isEditMode) {
			// The show or hide animation starts before the visibility change, so the bar is seen
			// sliding in or out.
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bottombar_slide_show));
			rel_dele.setVisibility(View.VISIBLE);
			button_plus.setVisibility(View.GONE);
			showRightButton(true, this,
					getString(R.string.activity_gateway_list_cancel));
		} else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);
			button_plus.setVisibility(View.VISIBLE);
			showRightButton(true, this,
					getString(R.string.activity_gateway_list_select));
		}
		if (list.size() > 0) {
			lstText.setVisibility(View.GONE);
		} else {
			lstText.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CAMERA_VIEW:
			switch (resultCode) {
			case RESULT_OK:
				// Reads the camera's UUID and UID, an encoded snapshot and the channel index from
				// the OK reply.
				Bundle extras = data.getExtras();
				String dev_uuid = extras.getString("dev_uuid");
				String dev_uid = extras.getString("dev_uid");
				byte[] byts = extras.getByteArray("snapshot");
				int channelIndex = extras.getInt("camera_channel");

				Bitmap snapshot = null;
				// A missing or zero-length snapshot leaves the stored Snapshot untouched, so the
				// last image already held stays on the row.
				if (byts != null && byts.length > 0) {
					snapshot = DatabaseManager.getBitmapFromByteArray(byts);
				}

				// Both UUID and UID must match, compared ignoring case; only the first matching
				// entry is updated.
				for (int i = 0; i < DeviceList.size(); i++) {
					if (dev_uuid.equalsIgnoreCase(DeviceList.get(i).UUID)
							&& dev_uid.equalsIgnoreCase(DeviceList.get(i).UID)) {
						DeviceList.get(i).ChannelIndex = channelIndex;
						if (snapshot != null)
							DeviceList.get(i).Snapshot = snapshot;
						break;
					}
				}
				break;
			}
			break;
		case REQUEST_CODE_SMARTHOMEDEVICE_VIEW:
			switch (resultCode) {
			case RESULT_OK:
				// A delete extra means the detail screen removed this device: favorites are
				// reloaded and, when none remain, this screen returns RESULT_OK and finishes. The
				// return skips the reload after the inner switch.
				if (data != null && data.getExtras() != null
						&& data.getExtras().containsKey("delete")) {
					list = manager.getAccessoriesByFavoritesNotIncludeIPCam();
					if (list.size() == 0) {
						setResult(RESULT_OK);
						finish();
					}
					adapter.notifyDataSetChanged();
					lstText.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
					return;
				}
			// Result code 2, and any RESULT_OK without a delete extra by falling through, rebuilds
			// a device from the returned extras. Without extras nothing is added.
			case 2:
				Bundle extras = (data == null) ? null : data.getExtras();
				if (extras == null)
					break;
				String strUid = extras.getString("mstrUid");
				ClassCode usClassCode = ClassCode.map(extras.getInt("musClassCode"));
				String strProdName = extras.getString("mstrProdName");
				String strName = extras.getString("mstrName");
				String strPwd = extras.getString("mstrPwd");

				int nSmartLoc = extras.getInt("mnSmartLoc");

				// SmartDevFactory builds the device from UID, class code, password, product name,
				// name and location, with this activity as context; the result is treated as a
				// TUTK_Gateway and, when non-null, asked for all its types.
				SmartDevBase new_smart_dev = SmartDevFactory.onStart_NewSmartDev(
						strUid, usClassCode, strPwd, strProdName, strName,
						nSmartLoc, this);
				TUTK_Gateway mGateway = (TUTK_Gateway) new_smart_dev;
				if (mGateway != null)
					mGateway.cmdGetAllType();
				// A new gateway is added only while fewer than GATEWAY_MAX_LIMITS are registered,
				// so this path never grows the TUTKGateway list past that many entries.
				if ((new_smart_dev != null)
						&& (AllDeviceList.getSDBlistByClassCode(
								ClassCode.TUTKGateway).size() < ActivityDevicesMain_Gi.GATEWAY_MAX_LIMITS)) {
					AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway)
							.add(new_smart_dev);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Reached after a break in the inner switch, whether or not a device was added, so the
			// list reflects the database after a detail screen returns.
			list = manager.getAccessoriesByFavoritesNotIncludeIPCam();
			adapter.notifyDataSetChanged();
			break;
		case REQUESTCODE_EDITGROUP:
			if (resultCode == RESULT_OK) {
				// Each add_device entry is a favorite's UID followed by its type ID, e.g. UID
				// "ABC" with type ID 5 gives "ABC5"; favorites in
				// ActivityDevicesMain_Gi.mFavoritesList whose key appears are written with
				// nickname, UID, AID, status and type.
				List<String> add = data.getExtras().getStringArrayList(
						"add_device");
				for (FavoritesDB favoritesDB : ActivityDevicesMain_Gi.mFavoritesList) {
					for (String uid : add) {
						if ((favoritesDB.getUID() + favoritesDB.getType()
								.getTypeID()).equals(uid)) {
							DatabaseManager manager = new DatabaseManager(this);
							manager.addFavorites(favoritesDB.getNickName(),
									favoritesDB.getUID(), favoritesDB.getAID(),
									favoritesDB.getStatus(),
									favoritesDB.getType());
						}
					}
				}
				// Reloads from the database, then syncAccessorys queries the owning gateways of
				// the new entries before the redraw.
				list = manager.getAccessoriesByFavoritesNotIncludeIPCam();
				syncAccessorys();
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_plus:
			Intent intent = new Intent();
			intent = intent.setClass(this, Add_Favorites_Activity.class);
			// The result arrives in onActivityResult under REQUESTCODE_EDITGROUP.
			startActivityForResult(intent, REQUESTCODE_EDITGROUP);
			break;
		case R.id.btnDeleteAccessory:
			// With nothing checked, the delete button does nothing and no dialog appears.
			if (accessoryWantDelete.size() == 0)
				break;
			{
				// The builder gets a ContextThemeWrapper so the dialog uses the HoloAlertDialog
				// style instead of the activity theme.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								R.style.HoloAlertDialog));
				TextView v = new TextView(this);
				// Padding is given in dp and converted to pixels with the screen density: 10 dp
				// left and right, 20 dp top and bottom. At density 2.0 that is 20 and 40 pixels,
				// at 1.5 it is 15 and 30.
				v.setPadding((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
								getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
										.getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
										.getDisplayMetrics()));

				v.setTextSize(20);
				v.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				v.setText("Delete favorite device?");
				builder.setView(v);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletion runs only on the positive button; the negative button
								// has no listener and just closes the dialog.
								deleteAccessorys();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();
			}
			break;
		case R.id.bar_right_text_btn:
			// Each tap toggles edit mode. The selection list is kept, so rows checked before
			// leaving edit mode are still checked on return.
			isEditMode = !isEditMode;
			UIRefresh();
			break;
		}
	}

	/**
	 * Removes every checked favorite from the database, reloads list, clears the selection and
	 * redraws in normal mode.
	 */
	private void deleteAccessorys() {
		// Flipped before UIRefresh so the screen leaves the mode the deletion was confirmed in.
		isEditMode = !isEditMode;
		Accessory buffAcc;
		Log.d("shen", "    " + list.size() + "     ~~  "
				+ accessoryWantDelete.size());
		// Compares every favorite with every selected key, so k keys over n favorites take n times
		// k comparisons; each match deletes its database row by UID and AID.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
				buffAcc = list.get(i);
				Log.d("shen",
						"    " + buffAcc.getUID() + buffAcc.getAID() + " ==  "
								+ accessoryWantDelete.get(j));
				// Selection keys are the UID followed by the AID, e.g. UID "ABC" with AID 3 gives
				// "ABC3".
				if ((buffAcc.getUID() + buffAcc.getAID())
						.equals(accessoryWantDelete.get(j))) {
					DatabaseManager manager = new DatabaseManager(this);
					manager.deleteFavoritesUIDAID(buffAcc.getUID(), buffAcc.getAID());
				}
			}
		}
		// The list is rebuilt from the database rather than edited in memory, so rows disappear
		// only once the deletion is stored.
		list = manager.getAccessoriesByFavoritesNotIncludeIPCam();
		// Clearing here keeps old keys from reappearing as check marks the next time edit mode
		// opens.
		accessoryWantDelete.clear();
		UIRefresh();
	}

	/**
	 * Hooks this activity to the gateway behind each non-camera favorite and asks it for that
	 * accessory type's items; answers arrive later through receiveAccessoryAll and the other
	 * callbacks. Favorites whose UID has no stored class code are removed from list, and
	 * Door_1_Dayang entries get a background status check.
	 */
	private void syncAccessorys() {
		SmartDevBase temp = null;
		List<Accessory> unknownClassAccessories = new ArrayList<Accessory>();
		for (Accessory accessory : list) {
			if (accessory.getType() != AccessoryType.IPCAM
					&& accessory.getType() != AccessoryType.IPCAMERA_SENSOR) {
				LOOK_UP: {
					// temp doubles as a cache: when consecutive favorites share a UID the previous
					// gateway is reused and the database lookup is skipped; otherwise the search
					// restarts from null.
					if (temp == null || !temp.mstrUid.equals(accessory.getUID())) {
						temp = null;
						ClassCode classCode = ClassCode.UNKNOWN;
						// The class code stored for the UID selects which device list to search.
						// Without one, the favorite is marked for removal and the search runs in
						// the UNKNOWN list.
						if(manager.getClassCodeByDeviceUId(accessory.getUID())!=null){
							classCode = ClassCode.map(manager.getClassCodeByDeviceUId(accessory.getUID()).shortValue());
						}else{
							unknownClassAccessories.add(accessory);
						}
						
						for (SmartDevBase dev : AllDeviceList
								.getSDBlistByClassCode(classCode)) {
							if (dev.mstrUid.equals(accessory.getUID())) {
								temp = dev;
								// The labeled break leaves the whole block on the first UID match,
								// with temp set.
								break LOOK_UP;
							}
						}
					}
				}
				// No running device owns this UID: the favorite stays in list for now but no query
				// is sent.
				if (temp == null)
					continue;
				TUTK_Gateway tutkGateway = (TUTK_Gateway) temp;
				// Both listener fields point at this activity so sensor and device callbacks from
				// this gateway arrive here; the cast assumes the found device is a TUTK_Gateway.
				tutkGateway.delegate_Gateway_Sensor = this;
				tutkGateway.listener = this;
				// Queries go out per favorite and per accessory type, so two favorites on the same
				// gateway send two queries.
				tutkGateway.cmdGetAccessoryItems(accessory.getType());
				try {
					// Waits 100 ms after each query before moving on. This runs on the calling
					// thread, so ten queried favorites add about one second before syncAccessorys
					// returns.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (unknownClassAccessories != null) {
			// Removal happens after the loop because changing list inside its for-each would throw
			// ConcurrentModificationException.
			list.removeAll(unknownClassAccessories);
		}
		
		mGroupCameraList.clear();
		// Each Door_1_Dayang favorite gets its own thread that fetches the device record by UID
		// and hands the response to DoorSimpleDateFormat.DoorGetTime, whose callback reports the
		// connection state.
		for (Accessory accessory : list) {
			if ((accessory.getType() == AccessoryType.Door_1_Dayang)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String response = VSaaS_JSON_API
								.DevicecAPI_Get(String.valueOf(accessory
										.getUID()));
						DoorSimpleDateFormat.DoorGetTime(response,
								new DoorInterface() {
									@Override
									public void connectionStatusChangedDoor(
											boolean Status) {
										TUTK_Gateway mDevice = AllDeviceList
												.getGatewayByUID(accessory
														.getUID());
										if (mDevice != null) {
											// A true Status sets the gateway to DevDisconnected
											// and false sets DevConnected; a UID with no gateway
											// changes nothing but still redraws.
											mDevice.mConnStatus = Status ? DevConnStatus.DevDisconnected
													: DevConnStatus.DevConnected;
										}
										// Posted with runOnUiThread so the adapter is touched only
										// on the UI thread, whatever thread calls back.
										runOnUiThread(rUIAdapter);
									}
								});
					}
				}).start();
			}

		}
		if (list.size() > 0) {
			lstText.setVisibility(View.GONE);
		} else {
			lstText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
	}

	/**
	 * Merges a gateway's reported accessories into list: each reported accessory that equals a
	 * favorite replaces it in place, after taking over the favorite's database primary key and
	 * avatar path so the stored key and picture stay attached. Reported accessories without a
	 * matching favorite are ignored.
	 */
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {
		if (accessorys != null) {
			for (Accessory accessory : accessorys) {
				for (int i = 0; i < list.size(); i++) {
					Accessory accessoryDB = list.get(i);
					if (accessoryDB.equals(accessory)) {
						accessory.setDatabasePrimaryKey(accessoryDB
								.getDatabasePrimaryKey());
						accessory.setAvatorPath(accessoryDB.getAvatorPath());

						list.set(i, accessory);
						// Stops at the first equal favorite, so one reported accessory replaces at
						// most one entry.
						break;
					}
				}
			}
			// A null array leaves list and the screen unchanged.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies a partial data report to both the app-wide AllDeviceList.mAccessoryList and this
	 * screen's list through the same merge helper, then redraws.
	 */
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {
		
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _N_DataInfo);
		list = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, list, amount, _N_DataInfo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Update pushes, deletions, version and push-function reports, read and write completions and
	 * password replies are not handled on this screen.
	 */
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {
	}

	/**
	 * A device report triggers a full re-query of every favorite's gateway.
	 */
	@Override
	public void receive_30_Device_Report() {
		syncAccessorys();
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
	}

	@Override
	public void receive_29_DevVer(String uid) {
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
	}

	/**
	 * Any connection change on a registered gateway redraws the list so status texts and icons
	 * follow mConnStatus.
	 */
	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {

		adapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length,
			Object val) {
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {
	}

	/**
	 * Shared redraw task, posted from the door status callback through runOnUiThread.
	 */
	Runnable rUIAdapter = new Runnable() {

		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Builds one row per favorite, choosing layout and behavior by accessory type. Each row type
	 * has its own view holder stored as the row's tag, and a recycled view is reused only when its
	 * tag is that type's holder, so layouts of different types are never mixed.
	 */
	class AccessoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AccessoryListAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// Reads the activity's list field directly, so the count changes as soon as list is
			// reassigned.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as IDs, so an ID does not follow an accessory when the list
			// changes.
			return position;
		}

		/**
		 * Finds the live device behind the favorite, builds or reuses the row, then sets icon,
		 * title, status and tap behavior. When no device is found, the gateway, lighting, plug and
		 * sensor branches return an empty View; a type with no case returns convertView as passed
		 * in.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final Accessory accessory = (Accessory) getItem(position);
			if (accessory == null)
				return null;

			// Default icon for the type; a stored picture, if its file exists, replaces it further
			// down.
			int nResId = SmartDevFactory.getIconResIdByAccessoryType(accessory
					.getType());

			switch (accessory.getType()) {
			case GATEWAY:
				// Scans every registered TUTK gateway without stopping, so the last one with this
				// UID wins; -1 means none.
				int gatewayDeviceListPosition = -1;
				for (int i = 0; i < AllDeviceList.getSDBlistByClassCode(
						ClassCode.TUTKGateway).size(); i++) {
					if(accessory.getUID().equals(AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(i).mstrUid)){
						gatewayDeviceListPosition = i;
					}
				}
				if (gatewayDeviceListPosition == -1)
					return new View(parent.getContext());
				final SmartDevBase dev = AllDeviceList.getSDBlistByClassCode(
						ClassCode.TUTKGateway).get(gatewayDeviceListPosition);
				GatewayAccessoryViewHolder gatewayHolder = null;
				// A recycled view is reused only when its tag is a gateway holder; any other view
				// is replaced by a fresh inflation whose views are looked up once and cached in
				// the holder.
				if (convertView != null
						&& convertView.getTag() instanceof GatewayAccessoryViewHolder) {
					gatewayHolder = (GatewayAccessoryViewHolder) convertView
							.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.group_gateway_device_list, parent, false);
					gatewayHolder = new GatewayAccessoryViewHolder();
					gatewayHolder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					gatewayHolder.img = (ImageView) convertView
							.findViewById(R.id.img);
					gatewayHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					gatewayHolder.info = (TextView) convertView
							.findViewById(R.id.info);
					gatewayHolder.status = (TextView) convertView
							.findViewById(R.id.status);
					gatewayHolder.img_del = (CheckBox) convertView
							.findViewById(R.id.cbx);
					gatewayHolder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					gatewayHolder.img_status = (ImageView) convertView
							.findViewById(R.id.img_status);
					gatewayHolder.more = (ImageView) convertView
							.findViewById(R.id.img_more);
					convertView.setTag(gatewayHolder);
				}

				if (gatewayHolder != null) {
					// show the trigger mark while any PIR sensor of the gateway is triggered
					TUTK_Gateway pir = ((TUTK_Gateway) dev);
					for (int i = 0; i < pir.pAccessory.size(); i++) {
						if (pir.pAccessory.get(i).getType() == AccessoryType.PIR_SENSOR) {
							Accessory accessory1 = pir.pAccessory.get(i);
							try {
								// getTrigger may throw NoSuchMethodException, which is only
								// logged; the mark then keeps its previous visibility.
								if (accessory1.getTrigger() == 0x01) {
									gatewayHolder.img_status
											.setVisibility(View.VISIBLE);
									break;
								} else
									gatewayHolder.img_status
											.setVisibility(View.INVISIBLE);
							} catch (NoSuchMethodException e1) {
								e1.printStackTrace();
							}

						}
					}
					// 控制删除区的开关状态
					if (isEditMode == false) {
						// Normal mode: checkbox hidden, status mark and more arrow shown.
						gatewayHolder.img_del.setVisibility(View.GONE);
						gatewayHolder.img_status.setVisibility(View.VISIBLE);
						gatewayHolder.more.setVisibility(View.VISIBLE);
					} else {
						// The listener is cleared before setChecked so restoring the mark on a
						// recycled row does not run the previous row's listener and change the
						// selection.
						gatewayHolder.img_del
								.setOnCheckedChangeListener(null);
						// The check state is restored from accessoryWantDelete because the
						// CheckBox may have been used by another row.
						gatewayHolder.img_del
								.setChecked(accessoryWantDelete
										.contains(accessory.getUID()
												+ accessory.getAID()));
						gatewayHolder.img_status.setVisibility(View.GONE);
						gatewayHolder.img_del.setVisibility(View.VISIBLE);
						final GatewayAccessoryViewHolder finalHolder = gatewayHolder;
						gatewayHolder.img_del
								.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Adding or removing the key keeps accessoryWantDelete in
										// step with the box; the redraw then re-applies check
										// states across visible rows.
										if (isChecked) {
											accessoryWantDelete.add(accessory
													.getUID()
													+ accessory.getAID());
										} else {
											accessoryWantDelete.remove(accessory
													.getUID()
													+ accessory.getAID());
										}
										adapter.notifyDataSetChanged();
									}
								});
						// Tints the row's RelativeLayout parent while the checkbox is pressed.
						finalHolder.img_del
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent ev) {
										// Down and up return false so the checkbox still toggles;
										// cancel clears the tint and falls into default, which,
										// like every other action, returns true and consumes the
										// event.
										boolean ret = false;
										switch (ev.getAction()) {
										case MotionEvent.ACTION_DOWN:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x1A, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_UP:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
										default:
											ret = true;
											break;
										}
										return ret;
									}
								});
						gatewayHolder.more.setVisibility(View.GONE);
					}

					// A zero resource ID means no icon for this type, so the image view keeps
					// whatever it showed before.
					if (nResId != 0) {
						gatewayHolder.img
								.setImageResource(nResId);
					}
					DatabaseManager manager = new DatabaseManager(
							Activity_FavoritesList.this);
					String picPath = "";
					// AID 0 selects the picture saved for the gateway device itself; any other AID
					// selects the accessory's own picture.
					if (accessory.getAID() == 0) {
						picPath = manager.getPicPathByDeviceUID(pir.mstrUid);
					} else {
						picPath = manager.getAccessoryPicPathByUIDAID(
								accessory.getUID(), accessory.getAID());
					}
					// The stored path is used only when it names an existing regular file;
					// otherwise the type icon set above stays. ImageLoader loads it from a file
					// URI.
					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile()
								&& file.exists()) {
							ImageLoader.getInstance().displayImage(
									Uri.fromFile(file).toString(),
									gatewayHolder.img);
						}
					}
					if (accessory.getName() != null
							&& !accessory.getName().equals("")) {
						gatewayHolder.title.setText(accessory
										.getName());
					} else if (dev.mstrName != null
							&& !dev.mstrName.equals("")) {
						gatewayHolder.title.setText(dev.mstrName);
					} else {
						gatewayHolder.title.setText("gateway");
					}
					gatewayHolder.title.setText(dev.mstrName);

					gatewayHolder.info.setText(dev.mstrUid);
					gatewayHolder.status
							.setText(Activity_Gateway_List
									.getConnectionStatusString(
											Activity_FavoritesList.this,
											dev.mConnStatus));

					// Grey is the default and stays while connecting; red for any state other than
					// connected or connecting; green when connected.
					gatewayHolder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_gr);
					if (dev.mConnStatus != DevConnStatus.DevConnected) {
						if (dev.mConnStatus == DevConnStatus.DevConnecting) {
							gatewayHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_gr);
						} else {
							gatewayHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_r);
						}
					} else if (dev.mConnStatus == DevConnStatus.DevConnected) {
						gatewayHolder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_g);
						switch (dev.musClassCode) {
						case TUTKGateway: {
							TUTK_Gateway new_gateway_dev = ((TUTK_Gateway) dev);
							// When connected, each PIR or GAS sensor on the gateway sets the
							// trigger mark in turn, so the sensor latest in pAccessory decides its
							// final visibility.
							for (int i = 0; i < new_gateway_dev.pAccessory
									.size(); i++) {
								switch (new_gateway_dev.pAccessory.get(i)
										.getType()) {
								case PIR_SENSOR:
								case GAS_SENSOR: {
									Accessory accessory1 = new_gateway_dev.pAccessory
											.get(i);
									try {
										if (accessory1.getTrigger() == 0x01) {
											gatewayHolder.img_status
													.setVisibility(View.VISIBLE);
										} else {
											gatewayHolder.img_status
													.setVisibility(View.INVISIBLE);
										}
									} catch (NoSuchMethodException e1) {
										e1.printStackTrace();
									}
									break;
								}
								default:
									break;
								}
							}
						}
							break;
						default:
							break;
						}
					}

					// Tapping a gateway row opens its sensor list with the UID and class code; the
					// result returns under REQUEST_CODE_SMARTHOMEDEVICE_VIEW.
					gatewayHolder.root
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle extras = new Bundle();
									extras.putString("dev_uid", dev.mstrUid);
									// The class code travels as a short built from
									// ClassCode.getValue.
									extras.putShort("dev_classcode",
											 (short)dev.musClassCode.getValue());
									Intent intent = new Intent();
									intent.putExtras(extras);
									intent.setClass(
											Activity_FavoritesList.this,
											Activity_Gateway_Sensor_List.class);
									startActivityForResult(intent,
											REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							});
					// Row touch tint: down darkens with alpha 0x1A and up clears it, both
					// returning false so the click listener above still fires. Cancel clears and
					// falls into default, which returns true.
					gatewayHolder.root
							.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent ev) {
									boolean ret = false;
									switch (ev.getAction()) {
									case MotionEvent.ACTION_DOWN:
										v.setBackgroundColor(Color.argb(0x1A,
												0x00, 0x00, 0x00));
										ret = false;
										break;
									case MotionEvent.ACTION_UP:
										v.setBackgroundColor(Color.argb(0x00,
												0x00, 0x00, 0x00));
										ret = false;
										break;
									case MotionEvent.ACTION_CANCEL:
										v.setBackgroundColor(Color.argb(0x00,
												0x00, 0x00, 0x00));
									default:
										ret = true;
										break;
									}
									return ret;
								}
							});
					gatewayHolder.title.setText(dev.mstrName);
					gatewayHolder.info.setText(dev.mstrUid);
					gatewayHolder.status
							.setText(Activity_Gateway_List
									.getConnectionStatusString(
											Activity_FavoritesList.this,
											dev.mConnStatus));
				}
				break;
			// Lighting favorites resolve their gateway by the favorite's UID; without one the row
			// is an empty View.
			case LIGHT:
			case Light_1_Dayang:
			case Light_2_Dayang:
				
				final TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
				if (mDevice == null)
					return new View(parent.getContext());
				// The gateway's mIotcHACtrl is handed to the accessory whenever the gateway has
				// one.
				if(mDevice.mIotcHACtrl!=null){
					accessory.setIotcHACtrl(mDevice.mIotcHACtrl);
				}
				
				final TUTK_Gateway mDeviceBundle = mDevice;
				final LightingAccessoryViewHolder lightingHolder;
				if (convertView != null
						&& convertView.getTag() instanceof LightingAccessoryViewHolder) {
					lightingHolder = (LightingAccessoryViewHolder) convertView
							.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.group_lighting_device_list, null);
					lightingHolder = new LightingAccessoryViewHolder();
					lightingHolder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					lightingHolder.img = (ImageView) convertView
							.findViewById(R.id.img);
					lightingHolder.reconnect = (ImageButton) convertView
							.findViewById(R.id.reconnect);
					lightingHolder.img_del = (CheckBox) convertView
							.findViewById(R.id.cbx);
					lightingHolder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					lightingHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					lightingHolder.info = (TextView) convertView
							.findViewById(R.id.info);
					lightingHolder.status = (TextView) convertView
							.findViewById(R.id.status);
					lightingHolder.img_status = (ImageView) convertView
							.findViewById(R.id.power_button_list);
					lightingHolder.seekbarLL = (LinearLayout) convertView
							.findViewById(R.id.seekbarLL);
					lightingHolder.seekBar = (SeekBar) convertView
							.findViewById(R.id.seekbar);
					convertView.setTag(lightingHolder);
				}
				if (lightingHolder != null) {
					// Normal mode shows the power image; edit mode hides it and shows the
					// checkbox, with the same listener reset and restore steps as the gateway
					// rows.
					if (isEditMode == false) {
						lightingHolder.img_del
								.setVisibility(View.GONE);
						lightingHolder.img_status
								.setVisibility(View.VISIBLE);
					} else {
						lightingHolder.img_del
								.setOnCheckedChangeListener(null);
						lightingHolder.img_del
								.setChecked(accessoryWantDelete
										.contains(accessory.getUID()
												+ accessory.getAID()));
						lightingHolder.img_status
								.setVisibility(View.GONE);
						lightingHolder.img_del
								.setVisibility(View.VISIBLE);
						lightingHolder.img_del
								.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										if (isChecked) {
											accessoryWantDelete.add(accessory
													.getUID()
													+ accessory.getAID());
										} else {
											accessoryWantDelete.remove(accessory
													.getUID()
													+ accessory.getAID());
										}
										adapter.notifyDataSetChanged();
									}
								});
						lightingHolder.img_del
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent ev) {
										boolean ret = false;
										switch (ev.getAction()) {
										case MotionEvent.ACTION_DOWN:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x1A, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_UP:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
										default:
											ret = true;
											break;
										}
										return ret;
									}
								});
					}
					if (nResId != 0) {
						lightingHolder.img
								.setImageResource(nResId);
					}
					DatabaseManager manager = new DatabaseManager(
							Activity_FavoritesList.this);
					String picPath = manager.getAccessoryPicPathByUIDAID(
							accessory.getUID(), accessory.getAID());

					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile()
								&& file.exists()) {
							ImageLoader.getInstance().displayImage(
									Uri.fromFile(file).toString(),
									lightingHolder.img);
						}
					}
					// Lighting rows always show the gateway's name, not the favorite's own name.
					lightingHolder.title.setText(mDevice.mstrName);
					SmartDevFactory
							.getisWiFiOrGatewayByClassCode(mDeviceBundle.musClassCode);
					lightingHolder.status
							.setText(Activity_Lighting_List
									.getConnectionStatusString(
											Activity_FavoritesList.this,
											mDevice.mConnStatus));
					// Icon rules match the gateway rows: grey by default and while connecting, red
					// otherwise, green when connected.
					lightingHolder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_gr);
					lightingHolder.img_status
							.setBackgroundResource(R.drawable.btn_list_next_switch);
					if (mDevice.mConnStatus != DevConnStatus.DevConnected) {
						if (mDevice.mConnStatus == DevConnStatus.DevConnecting) {
							lightingHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_gr);
						} else {
							lightingHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_r);
						}
					} else if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
						lightingHolder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_g);
						switch (mDevice.musClassCode) {
						default:
							break;
						}
					}
					// The brightness slider and its container are hidden on every lighting row in
					// this list.
					lightingHolder.seekbarLL
							.setVisibility(View.GONE);
					lightingHolder.seekBar
							.setVisibility(View.GONE);
				
						// Only a connected gateway makes the row open Activity_Lighting_Adjusting;
						// the extras carry the gateway's UID, name, password and class code plus
						// the accessory's AID and type ID. The reconnect button is hidden.
						if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
							lightingHolder.root
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle extras = new Bundle();
											extras.putString("dev_uid",
													mDeviceBundle.mstrUid);
											extras.putString("dev_name",
													mDeviceBundle.mstrName);
											extras.putString("dev_password",
													mDeviceBundle.mstrPwd);
											extras.putShort("dev_classcode",
													 (short)mDeviceBundle.musClassCode.getValue());
											extras.putInt("accessoryAID",
													accessory.getAID());
											extras.putInt("accessoryType",
													accessory.getType()
															.getTypeID());

											Intent intent = new Intent();
											intent.setClass(
													Activity_FavoritesList.this,
													Activity_Lighting_Adjusting.class);
											intent.putExtras(extras);
											startActivityForResult(intent,
													REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}
									});
							lightingHolder.root
									.setOnTouchListener(new OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent ev) {
											boolean ret = false;
											switch (ev.getAction()) {
											case MotionEvent.ACTION_DOWN:
												v.setBackgroundColor(Color
														.argb(0x1A, 0x00, 0x00,
																0x00));
												ret = false;
												break;
											case MotionEvent.ACTION_UP:
												v.setBackgroundColor(Color
														.argb(0x00, 0x00, 0x00,
																0x00));
												ret = false;
												break;
											case MotionEvent.ACTION_CANCEL:
												v.setBackgroundColor(Color
														.argb(0x00, 0x00, 0x00,
																0x00));
											default:
												ret = true;
												break;
											}
											return ret;
										}
									});
							lightingHolder.reconnect
									.setVisibility(View.INVISIBLE);
							lightingHolder.reconnect
									.setOnClickListener(null);
						} else {
							// Disconnected or connecting: every listener a recycled row may carry
							// is removed, the slider is reset to 0, and the reconnect button is
							// shown.
							lightingHolder.root
									.setOnClickListener(null);
							lightingHolder.root
									.setOnTouchListener(null);
							lightingHolder.img_status
									.setOnClickListener(null);
							lightingHolder.seekBar.setProgress(0);
							lightingHolder.seekBar
									.setOnSeekBarChangeListener(null);
							lightingHolder.reconnect
									.setVisibility(View.VISIBLE);
							// Reconnect greys the icon, then disconnects and connects the gateway
							// again, passing 12000 to connect.
							lightingHolder.reconnect
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													lightingHolder.img_connectionStatus
															.setBackgroundResource(R.drawable.icon_name_gr);
												}
											});
											mDeviceBundle.disconnect();
											mDeviceBundle
													.connect(12000);
										}
									});
						}
					
				}

				break;
			// Plug favorites also resolve their gateway by UID, keeping a second final reference
			// for the listeners below.
			case PLUG:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
				final TUTK_Gateway mDevice1 = AllDeviceList.getGatewayByUID(accessory.getUID());
				final TUTK_Gateway mDeviceBundle1 = mDevice1;
				// When no gateway matches this UID, an empty placeholder view is returned.
				if(accessory==null||mDevice1==null)return new View(parent.getContext());
				final SmartPlugViewHolder holder;
				if (convertView != null
						&& convertView.getTag() instanceof SmartPlugViewHolder) {
					holder = (SmartPlugViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.smartplug_device_list, parent, false);

					holder = new SmartPlugViewHolder();
					holder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					holder.img = (ImageView) convertView
							.findViewById(R.id.img);
					holder.reconnect = (ImageButton) convertView
							.findViewById(R.id.reconnect);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.info = (TextView) convertView
							.findViewById(R.id.info);
					holder.status = (TextView) convertView
							.findViewById(R.id.status);
					holder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					holder.img_status = (ImageView) convertView
							.findViewById(R.id.power_button_list);
					holder.img_del = (CheckBox) convertView
							.findViewById(R.id.cbx);
					holder.more = (ImageView) convertView
							.findViewById(R.id.img_more);
					convertView.setTag(holder);
				}
				if (holder != null) {
					// Normal mode shows the power image and more arrow; edit mode hides both and
					// shows the checkbox with its selection restored.
					if (isEditMode == false) {
						holder.img_del.setVisibility(View.GONE);
						holder.img_status.setVisibility(View.VISIBLE);
						
						holder.more.setVisibility(View.VISIBLE);
						
					} else {
						holder.img_del.setOnCheckedChangeListener(null);
						holder.img_del
								.setChecked(accessoryWantDelete
										.contains(accessory.getUID()
												+ accessory.getAID()));
						holder.img_status
								.setVisibility(View.GONE);
						holder.img_del
								.setVisibility(View.VISIBLE);
						final SmartPlugViewHolder finalHolder = holder;
						holder.img_del
								.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										if (isChecked) {
											accessoryWantDelete.add(accessory
													.getUID()
													+ accessory.getAID());
										} else {
											accessoryWantDelete.remove(accessory
													.getUID()
													+ accessory.getAID());
										}
										adapter.notifyDataSetChanged();
									}
								});
						finalHolder.img_del
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent ev) {
										boolean ret = false;
										switch (ev.getAction()) {
										case MotionEvent.ACTION_DOWN:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x1A, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_UP:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
										default:
											ret = true;
											break;
										}
										return ret;
									}
								});
						holder.more.setVisibility(View.GONE);
					}
					if (nResId != 0) {
						holder.img.setImageResource(nResId);
					}
					DatabaseManager manager = new DatabaseManager(
							Activity_FavoritesList.this);
					
					String picPath = "";
					// Same AID 0 rule as the gateway rows: device picture for AID 0, accessory
					// picture otherwise.
					if (accessory.getAID() == 0) {
						picPath = manager.getPicPathByDeviceUID(mDeviceBundle1.mstrUid);
					} else {
						picPath = manager.getAccessoryPicPathByUIDAID(
								accessory.getUID(), accessory.getAID());
					}
					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile()
								&& file.exists()) {
							ImageLoader.getInstance().displayImage(
									Uri.fromFile(file).toString(),
									holder.img);
						}
					}
					// The title prefers the favorite's own name, then the gateway name, then the
					// fixed text SmartPlug.
					if (accessory.getName() != null
							&& !accessory.getName().equals("")) {
						holder.title
								.setText(accessory.getName());
					} else if (mDevice1.mstrName != null
							&& !mDevice1.mstrName.equals("")) {
						holder.title.setText(mDevice1.mstrName);
					} else {
						holder.title.setText("SmartPlug");
					}
					holder.info.setText(accessory.getUID());

					// Connection state is compared as its display string: only the text equal to
					// connConnected hides the reconnect button and enables the row.
					String strConnStatus = Activity_SmartPlug_List.getConnectionStatusString(Activity_FavoritesList.this, mDevice1.mConnStatus);
					if (strConnStatus.equals(getString(R.string.connConnected)))
						holder.reconnect
								.setVisibility(View.INVISIBLE);
					else
						holder.reconnect
								.setVisibility(View.VISIBLE);
					holder.status.setText(strConnStatus);
					holder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_gr);
					holder.img_status
							.setBackgroundResource(R.drawable.btn_list_next_switch);
					if (mDevice1.mConnStatus != DevConnStatus.DevConnected) {
						if (mDevice1.mConnStatus == DevConnStatus.DevConnecting) {
							holder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_gr);
						} else {
							holder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_r);
						}
					} else if (mDevice1.mConnStatus == DevConnStatus.DevConnected) {
						holder.img_connectionStatus
								.setBackgroundResource(R.drawable.icon_name_g);
						switch (mDevice1.musClassCode) {
							default:
								break;
							}
					}
					// When connected, tapping opens view_device_abocom_outlet with UID, class
					// code, type ID and AID; otherwise the row's listeners are removed.
					if (strConnStatus.equals(getString(R.string.connConnected))) {
						holder.root
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle extras = new Bundle();
										extras.putString("dev_uid",
												mDeviceBundle1.mstrUid);
										extras.putShort("dev_classcode",
												 (short)mDeviceBundle1.musClassCode.getValue());
										extras.putInt("accessoryType",
												accessory.getType()
														.getTypeID());
										extras.putInt("accessoryAID",
												accessory.getAID());
										Intent intent = new Intent();
										intent.putExtras(extras);
										intent.setClass(
												Activity_FavoritesList.this,
												view_device_abocom_outlet.class);
										startActivityForResult(intent,
												REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									}
								});
						holder.root
								.setOnTouchListener(new OnTouchListener() {

									@Override
									public boolean onTouch(View v,
											MotionEvent ev) {
										boolean ret = false;
										switch (ev.getAction()) {
										case MotionEvent.ACTION_DOWN:
											v.setBackgroundColor(Color
													.argb(0x1A, 0x00, 0x00,
															0x00));
											ret = false;
											break;
										case MotionEvent.ACTION_UP:
											v.setBackgroundColor(Color
													.argb(0x00, 0x00, 0x00,
															0x00));
											ret = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											v.setBackgroundColor(Color
													.argb(0x00, 0x00, 0x00,
															0x00));
										default:
											ret = true;
											break;
										}
										return ret;
									}
								});
					} else {
						holder.root
								.setOnClickListener(null);
						holder.root
								.setOnTouchListener(null);
					}

						// The reconnect listener is installed in every state, also while the
						// button is hidden.
						final TUTK_Gateway finalMDevice = mDevice1;
						holder.reconnect
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												holder.img_connectionStatus
														.setBackgroundResource(R.drawable.icon_name_gr);
											}
										});
										// After reconnecting with 15000 passed to connect,
										// gateways whose class code is TUTKGateway, TUTK_Plug,
										// Plug_1_Dayang or Plug_2_Dayang hand their mIotcHACtrl to
										// the accessory and send its CMD27 query;
										// NoSuchMethodException is only logged, and other class
										// codes stop after connect.
										finalMDevice.disconnect();
										finalMDevice
												.connect(15000);
										switch (finalMDevice.musClassCode) {
										case TUTKGateway:
										case TUTK_Plug:
										case Plug_1_Dayang:
										case Plug_2_Dayang:
											accessory
													.setIotcHACtrl(finalMDevice.mIotcHACtrl);
											try {
												accessory
														.sendCMD27QueryFunction();
											} catch (NoSuchMethodException e) {
												e.printStackTrace();
											}
											break;
										default:
											break;
										}
									}
								});
					holder.info.setText(mDevice1.mstrUid);
					holder.status
							.setText(Activity_Gateway_List
									.getConnectionStatusString(
											Activity_FavoritesList.this,
											mDevice1.mConnStatus));
				}
				break;
			// Camera favorites are matched twice by UID: against the HomeAutomationCamera list for
			// the MyCamera object and against MultiViewActivity.DeviceList for its DeviceInfo.
			// Each loop keeps the last match.
			case IPCAM:
			case IPCAMERA_SENSOR:
				HomeAutomationCamera cameraDev = null;
				DeviceInfo devInfo = null;
				String cadidateUID = accessory.getUID();
				for (HomeAutomationCamera buffCam : ActivityDevicesMain_Gi.mCameraList) {
					if(cadidateUID.equals(buffCam.getCamera().getUID())){
						cameraDev = buffCam;
					}
				}
				
				for (DeviceInfo buffDev : MultiViewActivity.DeviceList) {
					if(cadidateUID.equals(buffDev.UID)){
						devInfo = buffDev;
					}
				}
			
				final DeviceInfo devBundle = devInfo;
				final MyCamera camera = (cameraDev==null)?null:cameraDev.getCamera();
					if (devBundle == null || camera == null) {
					return null;
				}
				final IPComViewHolder temp;
				if (convertView != null
						&& convertView.getTag() instanceof IPComViewHolder) {
					temp = (IPComViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.favorites_cam_device_list, parent, false);

					temp = new IPComViewHolder();
					temp.root = (LinearLayout) convertView
							.findViewById(R.id.itemRoot);
					temp.img = (ImageView) convertView
							.findViewById(R.id.img);
					temp.imgMaskLeft = (ImageView) convertView
							.findViewById(R.id.imgMaskLeft);
					temp.imgMaskRight = (ImageView) convertView
							.findViewById(R.id.imgMaskRight);
					temp.title = (TextView) convertView
							.findViewById(R.id.title);
					temp.info = (TextView) convertView
							.findViewById(R.id.info);
					temp.status = (TextView) convertView
							.findViewById(R.id.status);
					temp.GCM_Prompt = (TextView) convertView
							.findViewById(R.id.GCM_Prompt);
					temp.btn_next = (ImageView) convertView
							.findViewById(R.id.btn_next);
					temp.imgStatus = (ImageView) convertView
							.findViewById(R.id.imgStatus);
					temp.btnStatus = (ImageButton) convertView
							.findViewById(R.id.btnStatus);
					temp.img_del = (CheckBox) convertView
							.findViewById(R.id.cbx);
					convertView.setTag(temp);
				}
				if (temp != null) {
					// 控制删除区的开关状态
					if (isEditMode == false) {
						temp.btn_next
								.setVisibility(View.VISIBLE);
						temp.img_del.setVisibility(View.GONE);
						// Status is compared with the connected string: connected rows hide the
						// masks and error button and open LiveViewActivity on tap with UID, UUID,
						// nickname, status, view account and password, and channel.
						if (devBundle.Status.equals(getText(
								R.string.connstus_connected).toString())) {
							temp.btn_next
									.setBackgroundResource(R.drawable.btn_list_next_switch);
							temp.imgMaskLeft
									.setVisibility(View.GONE);
							temp.imgMaskRight
									.setVisibility(View.GONE);
							temp.btnStatus
									.setVisibility(View.GONE);
							temp.imgStatus
									.setBackgroundResource(R.drawable.ic_name_g);
							temp.root
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle extras = new Bundle();
											extras.putString("dev_uid",
													devBundle.UID);
											extras.putString("dev_uuid",
													devBundle.UUID);
											extras.putString(
													"dev_nickname",
													devBundle.NickName);
											extras.putString("conn_status",
													devBundle.Status);
											extras.putString("view_acc",
													devBundle.View_Account);
											extras.putString("view_pwd",
													devBundle.View_Password);
											extras.putInt(
													"camera_channel",
													devBundle.ChannelIndex);

											// The result comes back under
											// REQUEST_CODE_CAMERA_VIEW, where the returned channel
											// and snapshot are stored.
											Intent i = new Intent(
													Activity_FavoritesList.this,
													LiveViewActivity.class);
											i.putExtras(extras);
											startActivityForResult(
													i,
													REQUEST_CODE_CAMERA_VIEW);
										}
									});
						} else if (devBundle.Status.equals(
								getText(R.string.connstus_unknown_device)
										.toString())
								|| devBundle.Status
										.equals(getText(
												R.string.connstus_wrong_password)
												.toString())) { 
							// Unknown device or wrong password: the image is masked, an error
							// button is shown, the dot turns red and the row does not respond to
							// taps.
							temp.btn_next
									.setBackgroundResource(R.drawable.btn_next_d);
							temp.imgMaskLeft
									.setVisibility(View.VISIBLE);
							temp.imgMaskRight
									.setVisibility(View.VISIBLE);
							temp.btnStatus
									.setVisibility(View.VISIBLE);
							temp.btnStatus
									.setBackgroundResource(R.drawable.btn_error);
							temp.imgStatus
									.setBackgroundResource(R.drawable.ic_name_r);
							temp.root
									.setOnClickListener(null);
						} else {
							// Any other status, such as connecting or disconnected: masked image,
							// grey dot and a refresh button.
							final IPComViewHolder finalTemp = temp;
							temp.btn_next
									.setBackgroundResource(R.drawable.btn_next_d);
							temp.imgMaskLeft
									.setVisibility(View.VISIBLE);
							temp.imgMaskRight
									.setVisibility(View.VISIBLE);
							temp.btnStatus
									.setVisibility(View.VISIBLE);
							temp.btnStatus
									.setBackgroundResource(R.drawable.btn_refresh_switch);
							temp.btnStatus
									.setOnClickListener(new View.OnClickListener() { 
										@Override
										public void onClick(View v) {
											// Refresh acts only for unknown device, disconnect or
											// connection-failed status, compared as display
											// strings; other states ignore the tap.
											if (devBundle.Status
													.equals(getText(
															R.string.connstus_unknown_device)
															.toString())
													|| devBundle.Status
															.equals(getText(
																	R.string.connstus_disconnect)
																	.toString())
													|| devBundle.Status
															.equals(getText(
																	R.string.connstus_connection_failed)
																	.toString())) {
												finalTemp.imgStatus
														.setBackgroundResource(R.drawable.ic_name_gr);
												// Reconnect sequence: disconnect, connect by UID,
												// start channel 0 with the view account and
												// password, then send four IO control requests on
												// channel 0, whose bodies come from the AVIOCTRLDEFs
												// device-info, supported-stream, audio-out-format
												// and time-zone structures.
												camera.disconnect();
												camera.connect(devBundle.UID);

												camera.start(
														0,
														devBundle.View_Account,
														devBundle.View_Password);
												camera.sendIOCtrl(
														0,
														816,
														AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
																.parseContent());
												camera.sendIOCtrl(
														0,
														808,
														AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
																.parseContent());
												camera.sendIOCtrl(
														0,
														810,
														AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
																.parseContent());
												camera.sendIOCtrl(
														0,
														928,
														AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
																.parseContent());
											}
										}
									});
							temp.imgStatus
									.setBackgroundResource(R.drawable.ic_name_gr);
							temp.root
									.setOnClickListener(null);
						}
					} else {
						// Edit mode: no tap action; masks, refresh button and arrow hidden;
						// checkbox shown with the usual reset-then-restore of its check state.
						temp.root
								.setOnClickListener(null);
						temp.imgMaskLeft
								.setVisibility(View.GONE);
						temp.imgMaskRight
								.setVisibility(View.GONE);
						temp.btnStatus
								.setVisibility(View.GONE);
						temp.btn_next
								.setVisibility(View.GONE);
						temp.img_del
								.setVisibility(View.VISIBLE);
						temp.img_del
								.setOnCheckedChangeListener(null);
						temp.img_del
								.setChecked(accessoryWantDelete
										.contains(accessory.getUID()
												+ accessory.getAID()));
						temp.img_del
								.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										if (isChecked) {
											accessoryWantDelete.add(accessory
													.getUID()
													+ accessory.getAID());
										} else {
											accessoryWantDelete.remove(accessory
													.getUID()
													+ accessory.getAID());
										}
										adapter.notifyDataSetChanged();
									}
								});
						temp.img_del
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent ev) {
										boolean ret = false;
										switch (ev.getAction()) {
										case MotionEvent.ACTION_DOWN:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x1A, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_UP:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
										default:
											ret = true;
											break;
										}
										return ret;
									}
								});
					}
					// A stored snapshot is fitted into the frame; without one, a placeholder is
					// centered at its own size.
					if (devBundle.Snapshot != null) {
						temp.img
								.setImageBitmap(devBundle.Snapshot);
						temp.img
								.setScaleType(ScaleType.FIT_CENTER);
					} else {
						temp.img
								.setImageResource(R.drawable.ic_videoimage);
						temp.img.setScaleType(ScaleType.CENTER);
					}
					if (accessory.getName() != null
							&& !accessory.getName().equals("")) {
						temp.title.setText(accessory.getName());
					} else if (devBundle.NickName != null
							&& !devBundle.NickName.equals("")) {
						temp.title.setText(devBundle.NickName);
					} else {
						 temp.title.setText("Cameras"); 
						}
					temp.title.setText(devBundle.NickName);
					temp.info.setText(devBundle.UID);
					// A zero notification count hides the badge; any other count is shown as a
					// number.
					if (devBundle.n_gcm_count == 0) {
						temp.GCM_Prompt
								.setVisibility(View.GONE);
					} else {
						temp.GCM_Prompt
								.setVisibility(View.VISIBLE);
						temp.GCM_Prompt.setText(Integer
								.toString(devBundle.n_gcm_count));
					}
					// An empty Status reads as connecting. When nShowMessageCount is nonzero, the
					// camera's gettempAvIndex value is appended after a space, e.g. an index of 3
					// shows the status text followed by " 3".
					if (Activity_FavoritesList.nShowMessageCount == 0) {
						if (devBundle.Status.equals("")) {
							temp.status
									.setText(getText(
											R.string.connstus_connecting)
											.toString());
						} else {
							temp.status
									.setText(devBundle.Status);
						}
					} else {
						if (devBundle.Status.equals("")) {
							temp.status
									.setText(getText(
											R.string.connstus_connecting)
											.toString()
											+ " "
											+ camera.gettempAvIndex());
						} else {
							temp.status
									.setText(devBundle.Status
											+ " "
											+ camera.gettempAvIndex());
						}
					}
				}

				break;
			// Sensor-style favorites, including the air conditioner and siren types, share one
			// layout and holder.
			case DOOR_SENSOR:
			case SMOKE_SENSOR:
			case WATERLEAK_SENSOR:
			case PIR_SENSOR:
			case GAS_SENSOR:
			case VIBRATE_SENSOR:
			case LEAK_SENSOR:
			case AIR_CONDITIONER:

			case PIR_1_Dayang:
			case Door_1_Dayang:
			case SIREN_SENSOR:
			case Siren_1_Dayang:
				TUTK_Gateway mDeviceGateway = null;

				// Looks first among devices listed for this accessory type, then among TUTK
				// gateways, comparing UIDs ignoring case; with neither, an empty View is returned.
				for (SmartDevBase buffGateway : AllDeviceList
						.getSDBlistByAccType(accessory.getType())) {
					if (accessory.getUID().equalsIgnoreCase(buffGateway.mstrUid)) {
						mDeviceGateway = (TUTK_Gateway) buffGateway;
						break;
					}
				}
				if (mDeviceGateway == null) {
					for (SmartDevBase buffGateway : AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway)) {
						if (accessory.getUID().toString()
								.equalsIgnoreCase(buffGateway.mstrUid)) {
							mDeviceGateway = (TUTK_Gateway) buffGateway;
							break;
						}
					}
				}
				if (mDeviceGateway == null)
					return new View(parent.getContext());
				final TUTK_Gateway mDeviceBundle4 = mDeviceGateway;
				final PIRAccessoryViewHolder pirHolder;
				if (convertView != null
						&& convertView.getTag() instanceof PIRAccessoryViewHolder) {
					pirHolder = (PIRAccessoryViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.gateway_senser_device_list, parent, false);
					pirHolder = new PIRAccessoryViewHolder();
					pirHolder.root = (RelativeLayout) convertView
							.findViewById(R.id.itemRoot);
					pirHolder.pic = (ImageView) convertView
							.findViewById(R.id.img);
					pirHolder.reconnect = (ImageButton) convertView
							.findViewById(R.id.reconnect);
					pirHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					pirHolder.info = (TextView) convertView
							.findViewById(R.id.info);
					pirHolder.status = (TextView) convertView
							.findViewById(R.id.status);
					pirHolder.img_del = (CheckBox) convertView
							.findViewById(R.id.cbx);
					pirHolder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					pirHolder.btn_next = (ImageView) convertView
							.findViewById(R.id.btn_next);
					pirHolder.img_status = (ImageView) convertView
							.findViewById(R.id.img_status);
					pirHolder.img_status_trig = (ImageView) convertView
							.findViewById(R.id.img_status_trig);
					convertView.setTag(pirHolder);
				}
				if (pirHolder != null) {
					// The icon is set straight from the accessory type here, then replaced by a
					// stored picture when its file exists.
					pirHolder.pic.setImageResource(SmartDevFactory
							.getIconResIdByAccessoryType(accessory
									.getType()));
					DatabaseManager manager = new DatabaseManager(
							Activity_FavoritesList.this);

					String picPath = "";
					if (accessory.getAID() == 0) {
						picPath = manager.getPicPathByDeviceUID(mDeviceBundle4.mstrUid);
					} else {
						picPath = manager.getAccessoryPicPathByUIDAID(
								accessory.getUID(), accessory.getAID());
					}
					if (picPath != null) {
						File file = new File(picPath);
						if (file != null && file.isFile()
								&& file.exists()) {
							ImageLoader.getInstance().displayImage(
									Uri.fromFile(file).toString(),
									pirHolder.pic);
						}
					}
					// The title falls back from the favorite's name to the gateway name, then to
					// the text Sensors.
					if (accessory.getName() != null
							&& !accessory.getName().equals("")) {
						pirHolder.title.setText(accessory
										.getName());
					} else if (mDeviceGateway.mstrName != null
							&& !mDeviceGateway.mstrName.equals("")) {
						pirHolder.title
								.setText(mDeviceGateway.mstrName);
					} else {
						pirHolder.title.setText("Sensors");
					}
					// Edit mode hides the arrow but keeps its space with INVISIBLE, while the
					// checkbox is removed with GONE in normal mode.
					if (isEditMode == false) {
						pirHolder.img_del.setVisibility(View.GONE);
						pirHolder.btn_next.setVisibility(View.VISIBLE);
					} else {
						pirHolder.img_del.setVisibility(View.VISIBLE);
						pirHolder.btn_next.setVisibility(View.INVISIBLE);

						pirHolder.img_del
								.setOnCheckedChangeListener(null);
						pirHolder.img_del
								.setChecked(accessoryWantDelete
										.contains(accessory.getUID()
												+ accessory.getAID()));
						pirHolder.img_del
								.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										if (isChecked) {
											accessoryWantDelete.add(accessory
													.getUID()
													+ accessory.getAID());
										} else {
											accessoryWantDelete.remove(accessory
													.getUID()
													+ accessory.getAID());
										}
										adapter.notifyDataSetChanged();
									}
								});
						pirHolder.img_del
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent ev) {
										boolean ret = false;
										switch (ev.getAction()) {
										case MotionEvent.ACTION_DOWN:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x1A, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_UP:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
											ret = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											((RelativeLayout) v.getParent())
													.setBackgroundColor(Color
															.argb(0x00, 0, 0,
																	0));
										default:
											ret = true;
											break;
										}
										return ret;
									}
								});
					}
					SmartDevFactory
							.getisWiFiOrGatewayByClassCode(mDeviceBundle4.musClassCode);
					// Status text: TUTK gateways describe the accessory's own status value; other
					// devices describe a connection state, which for Door_1_Dayang is derived
					// below.
					if (mDeviceGateway.musClassCode == ClassCode.TUTKGateway) {
						pirHolder.status
								.setText(Activity_Gateway_Sensor_List
										.getSensorConnectionStatusString(
												Activity_FavoritesList.this,
												accessory.getStatus()));
					} else {
						DevConnStatus mAccStatus = mDeviceGateway.mConnStatus;
						// For Door_1_Dayang, a connected gateway reports the accessory as
						// connected only when its status is 1; connecting is kept; any other
						// gateway state means disconnected. E.g. gateway connected with status 0
						// gives DevDisconnected.
						if(mDeviceGateway.musClassCode==ClassCode.Door_1_Dayang){
							if(mDeviceGateway.mConnStatus == DevConnStatus.DevConnected){
								if(accessory.getStatus()==1){
									mAccStatus = DevConnStatus.DevConnected;
								}else{
									mAccStatus = DevConnStatus.DevDisconnected;
								}
							}else if(mDeviceGateway.mConnStatus == DevConnStatus.DevConnecting){
								mAccStatus = mDeviceGateway.mConnStatus;
							}else{
								mAccStatus = DevConnStatus.DevDisconnected;
							}
						}
						pirHolder.status
								.setText(Activity_Pir_List
										.getConnectionStatusString(
												Activity_FavoritesList.this,
												mAccStatus));
					}
					// A trigger value of 0x01 shows the mark; any other value hides it.
					// NoSuchMethodException is only logged.
					try {
						if (accessory.getTrigger() == 0x01) {
							pirHolder.img_status
									.setVisibility(View.VISIBLE);
						} else {
							pirHolder.img_status
									.setVisibility(View.GONE);
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					pirHolder.img_connectionStatus
							.setBackgroundResource(R.drawable.icon_name_gr);
					// Dot color: a TUTK gateway is green only when connected and the accessory
					// status is 1, grey while connecting, red otherwise. Door_1_Dayang follows
					// isredlight; other devices follow the gateway connection alone.
					if (mDeviceGateway.musClassCode == ClassCode.TUTKGateway) {
						if (mDeviceGateway.mConnStatus == DevConnStatus.DevConnected
								&& accessory.getStatus() == 1) {
							pirHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_g);
						} else if (mDeviceGateway.mConnStatus == DevConnStatus.DevConnecting) {
							pirHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_gr);
						} else {
							pirHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_r);
						}
					}else{
						if(mDeviceGateway.musClassCode == ClassCode.Door_1_Dayang){
							 if (mDeviceGateway.isredlight) {
								 pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r); 

							 }else { 
								 pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

							 }
						}else if (mDeviceGateway.mConnStatus == DevConnStatus.DevConnected) {
							pirHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_g);
						} else if (mDeviceGateway.mConnStatus == DevConnStatus.DevConnecting) {
							pirHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_gr);
						} else {
							pirHolder.img_connectionStatus
									.setBackgroundResource(R.drawable.icon_name_r);
						}
					}
					// Tap handling for TUTK gateways uses the same green condition; only then does
					// the row open view_device_all_sensor with class code, UID, type ID and AID.
					if (mDeviceGateway.musClassCode == ClassCode.TUTKGateway) {
						if (mDeviceGateway.mConnStatus == DevConnStatus.DevConnected
								&& accessory.getStatus() == 1) {
							pirHolder.root
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle extras = new Bundle();
											Intent intent = new Intent();
											extras.putShort("dev_classcode",
													 (short)mDeviceBundle4.musClassCode.getValue());
											extras.putString("dev_uid",
													accessory.getUID());
											extras.putInt("accessoryType",
													accessory.getType()
															.getTypeID());
											extras.putInt("accessoryAID",
													accessory.getAID());
											intent.putExtras(extras);
											intent.setClass(
													Activity_FavoritesList.this,
													view_device_all_sensor.class);
											startActivityForResult(intent,
													REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}
									});
							pirHolder.root
									.setOnTouchListener(new OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent ev) {
											boolean ret = false;
											switch (ev.getAction()) {
											case MotionEvent.ACTION_DOWN:
												v.setBackgroundColor(Color
														.argb(0x1A, 0x00, 0x00,
																0x00));
												ret = false;
												break;
											case MotionEvent.ACTION_UP:
												v.setBackgroundColor(Color
														.argb(0x00, 0x00, 0x00,
																0x00));
												ret = false;
												break;
											case MotionEvent.ACTION_CANCEL:
												v.setBackgroundColor(Color
														.argb(0x00, 0x00, 0x00,
																0x00));
											default:
												ret = true;
												break;
											}
											return ret;
										}
									});
							pirHolder.reconnect
									.setVisibility(View.INVISIBLE);
							pirHolder.reconnect
									.setOnClickListener(null);
						} else {
							// Otherwise the row's listeners are removed and reconnect is offered,
							// except for Door_1_Dayang, which keeps opening the sensor screen even
							// when not connected.
							pirHolder.root
									.setOnClickListener(null);
							pirHolder.root
									.setOnTouchListener(null);
							// Reconnect greys the dot, then disconnects and connects with 12000
							// passed to connect.
							if(mDeviceGateway.musClassCode != ClassCode.Door_1_Dayang){
							pirHolder.reconnect
									.setVisibility(View.VISIBLE);
							pirHolder.reconnect
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											pirHolder.img_connectionStatus
													.setBackgroundResource(R.drawable.icon_name_gr);
											mDeviceBundle4.disconnect();
											mDeviceBundle4
													.connect(12000);
										}
									});
							}else{
							 // Door_1_Dayang rows open view_device_all_sensor with the same extras
							 // whatever the connection state.
							 pirHolder.root.setOnClickListener(new
							 OnClickListener() {
							 @Override
							 public void onClick(View v) { 
							 Bundle extras = new Bundle(); 
							 Intent intent = new Intent();
							 extras.putShort("dev_classcode",(short)
							 mDeviceBundle4.musClassCode.getValue());
							 extras.putString("dev_uid", accessory.getUID());
							 extras.putInt("accessoryType",accessory.getType().getTypeID()); 
							 extras.putInt("accessoryAID",accessory.getAID());
							 intent.putExtras(extras); 
							 intent.setClass(Activity_FavoritesList.this,view_device_all_sensor.class); 
							 startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out); 
							 } 
							 }); 
							 pirHolder.root.setOnTouchListener(new OnTouchListener() {
							 
							 @Override 
							public boolean onTouch(View v,MotionEvent ev) {
							 boolean ret = false; 
							switch (ev.getAction()) {
							 case MotionEvent.ACTION_DOWN:
							     v.setBackgroundColor(Color.argb(0x1A, 0x00, 0x00,0x00));
								 ret = false; 
								 break;
								 case MotionEvent.ACTION_UP:
								 v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00,
								 0x00)); ret = false; 
								 break;
								 case MotionEvent.ACTION_CANCEL: 
								 v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00,
								 0x00));
								default: ret = true;
								break; } return ret; } });
									
								}
							

						}
					} else {
						// Non-TUTK devices open the sensor screen whenever the device itself is
						// connected, regardless of the accessory status.
						if (mDeviceGateway.mConnStatus == DevConnStatus.DevConnected) {
						
							pirHolder.root
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle extras = new Bundle();
											Intent intent = new Intent();
											extras.putShort("dev_classcode",
													 (short)mDeviceBundle4.musClassCode.getValue());
											extras.putString("dev_uid",
													accessory.getUID());
											extras.putInt("accessoryType",
													accessory.getType()
															.getTypeID());
											extras.putInt("accessoryAID",
													accessory.getAID());
											intent.putExtras(extras);
											intent.setClass(
													Activity_FavoritesList.this,
													view_device_all_sensor.class);
											startActivityForResult(intent,
													REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}
									});
							pirHolder.root
									.setOnTouchListener(new OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent ev) {
											boolean ret = false;
											switch (ev.getAction()) {
											case MotionEvent.ACTION_DOWN:
												v.setBackgroundColor(Color
														.argb(0x1A, 0x00, 0x00,
																0x00));
												ret = false;
												break;
											case MotionEvent.ACTION_UP:
												v.setBackgroundColor(Color
														.argb(0x00, 0x00, 0x00,
																0x00));
												ret = false;
												break;
											case MotionEvent.ACTION_CANCEL:
												v.setBackgroundColor(Color
														.argb(0x00, 0x00, 0x00,
																0x00));
											default:
												ret = true;
												break;
											}
											return ret;
										}
									});
							pirHolder.reconnect
									.setVisibility(View.INVISIBLE);
							pirHolder.reconnect
									.setOnClickListener(null);
						} else {
							// Not connected: same split as above, reconnect for other devices and
							// a sensor screen that still opens for Door_1_Dayang.
							pirHolder.root
									.setOnClickListener(null);
							pirHolder.root
									.setOnTouchListener(null);
							if(mDeviceGateway.musClassCode!=ClassCode.Door_1_Dayang){
							pirHolder.reconnect
									.setVisibility(View.VISIBLE);
							pirHolder.reconnect
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													pirHolder.img_connectionStatus
															.setBackgroundResource(R.drawable.icon_name_gr);
												}
											});
											mDeviceBundle4.disconnect();
											mDeviceBundle4
													.connect(12000);
										}
									});
							}else{
								 pirHolder.root.setOnClickListener(new
										 OnClickListener() { @Override public void onClick(View v) { Bundle
										 extras = new Bundle(); Intent intent = new Intent(); extras.putShort("dev_classcode",
										 (short)mDeviceBundle4.musClassCode.getValue()); extras.putString("dev_uid",
										 accessory.getUID()); extras.putInt("accessoryType",
										 accessory.getType().getTypeID());
										 extras.putInt("accessoryAID", accessory.getAID());
										 intent.putExtras(extras);
										 intent.setClass(Activity_FavoritesList.this,
										 view_device_all_sensor.class);
										 startActivityForResult(intent,
										 REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
										 overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out); } });
										 pirHolder.root.setOnTouchListener(new OnTouchListener() {
										 @Override public boolean onTouch(View v, MotionEvent ev) {
										 boolean ret = false; switch (ev.getAction()) { case
										 MotionEvent.ACTION_DOWN:
										 v.setBackgroundColor(Color.argb(0x1A, 0x00, 0x00,
										 0x00)); ret = false; break; case MotionEvent.ACTION_UP:
										 v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00,
										 0x00)); ret = false; break; case
										 MotionEvent.ACTION_CANCEL:
										 v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00,
										 0x00)); default: ret = true; break; } return ret; } });
										
										 
										 
							}
						}
					}

				}
				break;
			}

			// Returns the row built above, or convertView unchanged for an accessory type with no
			// case.
			return convertView;
		}

		/**
		 * Holds the views of a sensor row, cached in the row's tag so a recycled row skips
		 * findViewById.
		 */
		public final class PIRAccessoryViewHolder {
			public RelativeLayout root;
			public ImageView pic;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageButton reconnect;
			public ImageView img_connectionStatus;
			public CheckBox img_del;
			public ImageView img_status;
			public ImageView img_status_trig;
			public ImageView btn_next;
			public ImageView more;
		}

		/**
		 * Holds the views of a camera row; root is a LinearLayout here, while the other holders
		 * use RelativeLayout.
		 */
		public final class IPComViewHolder {
			public LinearLayout root;
			public ImageView img;
			public ImageView imgMaskLeft;
			public ImageView imgMaskRight;
			public TextView title;
			public TextView info;
			public TextView status;
			public TextView GCM_Prompt;
			public ImageView btn_next;
			public CheckBox img_del;
			public ImageView imgStatus;
			public ImageButton btnStatus;
		}

		/**
		 * Holds the views of a lighting row, including the slider that this list always hides.
		 */
		public final class LightingAccessoryViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public ImageView more;
			public ImageButton reconnect;
			public ImageView img_connectionStatus;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_status;
			public CheckBox img_del;
			public LinearLayout seekbarLL;
			public SeekBar seekBar;
		}

		/**
		 * Holds the views of a plug row, cached in its tag.
		 */
		public final class SmartPlugViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public ImageView more;
			Button btnDel;
			public ImageButton reconnect;
			public ImageView img_connectionStatus;
			public TextView title;
			public TextView info;
			public TextView status;

			public TextView GCM_Prompt;
			public ImageView img_status;
			public CheckBox img_del;
		}

		/**
		 * Holds the views of a gateway row, cached in its tag.
		 */
		public final class GatewayAccessoryViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public ImageButton reconnect;
			public ImageView img_connectionStatus;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_status;
			public CheckBox img_del;
			public ImageView more;
		}
	}

	/**
	 * Emptied on each syncAccessorys pass.
	 */
	private ArrayList<MyCamera> mGroupCameraList = new ArrayList<MyCamera>();

}
