/*
 * Shows the door accessories (type Door_1_Dayang) held in the shared AllDeviceList as a list, and
 * keeps each one's gateway connection state current. On create it loads accList, makes this
 * activity the listener and sensor delegate of every accessory's gateway, and sends each a CMD27
 * query. It also starts one background thread per accessory that fetches cloud device data and
 * sets the gateway's connection status, then redraws the list on the UI thread. The inner adapter
 * builds every row from accList plus state read from the matching gateway. An edit mode, switched
 * by the bar's right button, shows checkboxes that keep at most one UID+AID key in
 * accessoryWantDelete, and a confirm dialog passes that key to syncAccessorys for deletion.
 * Gateway callbacks update AllDeviceList or the database and then notify the shared adapter.
 */
package com.tutk.kalaySmartHome.Door;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.DeviceOnCloud.VSaaS_JSON_API;
import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * Implements both gateway callback interfaces so gateways can report back to it, and
 * OnClickListener for the bar's right button and the plus button.
 */
public class Activity_Door_List extends GiSherlockActivity implements IRegisterSmartDevListener, OnClickListener, IRegisterGatewaySensorListener {
	public final static int REQUEST_CODE_SMARTHOMEDEVICE_DELETE = 4;
	/**
	 * Has the same value as REQUEST_CODE_SMARTHOMEDEVICE_LIST_ADD, so results from
	 * view_device_all_sensor are handled by the LIST_ADD branch of onActivityResult.
	 */
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;
	String TAG = "Activity_Door_List";
	private Button button_plus;
	private RelativeLayout bottom_bar;
	private ImageButton bottom_bar_del_btn;
	/**
	 * Read from the launching intent; it picks the row icon and is passed on to the sensor view
	 * screen.
	 */
	private ClassCode mClassCode = ClassCode.UNKNOWN;
	private ListView listView = null;
	/**
	 * syncAcclist replaces this reference rather than changing the list in place; the adapter
	 * reads the field on every call, so calling notifyDataSetChanged after a sync is enough to
	 * show the new list.
	 */
	private List<Accessory> accList = new ArrayList<Accessory>();
	private TextView tv = null;
	private RelativeLayout rel_dele;
	private boolean isEditMode = false;
	/**
	 * Static and assigned in findView; callbacks and worker threads notify it to redraw.
	 */
	public static DOORAccessoryListAdapter mDOORAccessoryListAdapter;
	private ImageButton btnDeleteAccessory;
	/**
	 * Selection keys are the UID string joined with the AID, e.g. UID "AB" and AID 3 give "AB3".
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	private ArrayList<Integer> accessoryChoosed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRightButton(true, this, getString(R.string.activity_gateway_list_select));
		// The launching intent must carry extras, since getExtras() is dereferenced directly to
		// read the short "dev_classcode".
		mClassCode = ClassCode.map(getIntent().getExtras().getShort("dev_classcode"));
		title.setText(getResources().getText(R.string.door));
		// setContentView must come before findView, which looks the views up. setListrner fills
		// accList, so the loop below only sees accessories after it runs.
		setContentView(R.layout.activity_pir_list);
		findView();
		setListrner();
		if(accList.size()>0){
			for (final Accessory accessory : accList) {
				// One thread per accessory keeps the network request off the UI thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String jsonObject = VSaaS_JSON_API.DevicecAPI_Get(String.valueOf(accessory.getUID()));
						// The cloud response goes to DoorGetTime, which hands a boolean back
						// through connectionStatusChangedDoor.
						DoorSimpleDateFormat.DoorGetTime(jsonObject, new DoorInterface() {
							
							@Override
							public void connectionStatusChangedDoor(boolean Status) {
				    	    	TUTK_Gateway mDevice =AllDeviceList.getGatewayByUID(accessory.getUID());	
				    	    	// true is stored as DevDisconnected and false as DevConnected.
				    	    	// Nothing is stored when the gateway isn't in AllDeviceList.
				    	    	if(mDevice!=null)mDevice.mConnStatus = Status?DevConnStatus.DevDisconnected:DevConnStatus.DevConnected;
				    	    	// Adapter changes must happen on the UI thread, and this callback
				    	    	// runs on the worker thread.
				    	    	runOnUiThread(rUIAdapter);
							}
						});
					}
				}).start();
			}
		}

	}

	/**
	 * Re-syncs accList, then does what sendCMD27 does for each accessory. Each accessory's gateway
	 * is expected to be in AllDeviceList, because the lookup result is used without a check.
	 */
	protected void setListrner() {
		syncAcclist();
		for (int i = 0; i < accList.size(); i++) {
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;
			// The gateway's mIotcHACtrl is handed to the accessory before its query is sent.
			accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
			try {
				accList.get(i).sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Filters AllDeviceList by a type list holding only Door_1_Dayang, so no other accessory types
	 * ever appear here.
	 */
	private void syncAcclist() {
		ArrayList<AccessoryType> type = new ArrayList<AccessoryType>();
		type.add(AccessoryType.Door_1_Dayang);
		accList = AllDeviceList.getAcclist(type);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Runs again every time the activity comes back to the front, so this activity is the
		// gateways' listener again and the data is queried afresh.
		sendCMD27();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Used for qr_codeActivity; both outcomes finish this screen back to ActivityDevicesMain_Gi.
	 */
	private final static int REQUEST_CODE_SMARTHOMEDEVICE_LIST_RS = 0;
	private final static int REQUEST_CODE_SMARTHOMEDEVICE_LIST_ADD = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent intent = new Intent();

		switch (requestCode) {
		case REQUEST_CODE_SMARTHOMEDEVICE_LIST_RS:
			// Only a non-cancelled result forwards the returned extras; a cancelled one still
			// finishes, but with an empty intent.
			if (resultCode != Activity.RESULT_CANCELED) {
				intent = intent.setClass(this, ActivityDevicesMain_Gi.class);
				if (data != null) {
					Bundle bundle = data.getExtras();
					intent.putExtras(bundle);
				}
				setResult(resultCode, intent);
				finish();

			} else {
				intent = intent.setClass(this, ActivityDevicesMain_Gi.class);
				setResult(resultCode, intent);
				finish();
			}
			break;
		// Reached on return from view_device_all_sensor. It re-syncs and redraws first. If the
		// returned extras hold "delete" and no door accessory is left, the screen closes. With no
		// extras at all the listeners are wired again. Extras without "delete" lead to nothing
		// further.
		case REQUEST_CODE_SMARTHOMEDEVICE_LIST_ADD:
			syncAcclist();
			mDOORAccessoryListAdapter.notifyDataSetChanged();
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				if (bundle.containsKey("delete") && accList.size() == 0)
					back();
			} else {
				setListrner();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the current isEditMode, so callers flip the flag first. Leaving edit mode also
	 * clears the selection, which keeps no stale key for the next edit session.
	 */
	void UIRefresh() {
		if (isEditMode) {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
			rel_dele.setVisibility(View.VISIBLE);
			button_plus.setVisibility(View.GONE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
		} else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);
			button_plus.setVisibility(View.VISIBLE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_select));
			accessoryWantDelete.clear();
		}
		mDOORAccessoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs the content view set first. It creates the adapter and stores it in the static field
	 * before any callback can use it.
	 */
	private void findView() {
		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		button_plus = (Button) findViewById(R.id.button_plus);
		button_plus.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lstGatewayList);
		mDOORAccessoryListAdapter = new DOORAccessoryListAdapter(this);
		listView.setAdapter(mDOORAccessoryListAdapter);
		btnDeleteAccessory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog only opens when a row is selected.
				if (accessoryWantDelete.size() != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Door_List.this, R.style.HoloAlertDialog));
					TextView title = new TextView(Activity_Door_List.this);
					// 10dp left and right and 20dp top and bottom, converted to pixels; at density
					// 2.0 that is 20 and 40 px.
					title.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
							getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
									.getDisplayMetrics()), (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
					// The single-argument setTextSize uses sp units.
					title.setTextSize(20);
					title.setText(getString(R.string.listView_Device_MENU_Remove));
					builder.setView(title);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// syncAccessorys runs the deletion; the empty check afterwards closes
							// the screen when no door accessory remains.
							syncAccessorys();
							if (accList.size() == 0)
								back();
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.show();
				}
			}
		});
		mDOORAccessoryListAdapter.notifyDataSetChanged();

	}

	/**
	 * Flips isEditMode (edit mode is on while the delete bar is shown) and deletes every accList
	 * entry whose UID+AID key is selected. Gateways that aren't TUTKGateway are deleted through
	 * the async deviceDelTask. A TUTKGateway accessory is deleted right here, and the screen is
	 * finished with a "delete" result. UIRefresh at the end then hides the bar and clears the
	 * selection.
	 */
	private void syncAccessorys() {
		isEditMode = !isEditMode;
		for (int i = 0; i < accList.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
				final Accessory buffAcc = accList.get(i);
				if ((buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(j))) {

					TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(buffAcc.getUID());
					// Which deletion path is taken depends on the owning gateway's class code.
					if (mDevice.musClassCode != ClassCode.TUTKGateway) {
						new deviceDelTask(Activity_Door_List.this, mDevice, buffAcc, new Custom_Ok_Dialog.DialogListener() {

							@Override
							public void click(int request) {
								syncAcclist();
								if (accList.size() == 0)
									back();
								mDOORAccessoryListAdapter.notifyDataSetChanged();
							}
						}).execute();
					} else {
						// Deletes one item: a count of 1 and a one-element AID array.
						mDevice.cmd20DeleteAccessoryItems(1, new int[] { buffAcc.getAID() });
						AllDeviceList.deleAccItem(buffAcc);
						DatabaseManager dbManager = new DatabaseManager(Activity_Door_List.this);
						// The row's primary key is read before the accessory row is deleted,
						// because the group link is removed by that key. The order is group link,
						// unused groups, accessory row, then the favorite.
						Accessory acc = dbManager.getAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID());
						dbManager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
						dbManager.deleteNoUsedGroup();
						dbManager.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), false);
						// The favorite entry is removed only when getFavoritesUID returns 1 for
						// that UID.
						if (dbManager.getFavoritesUID(buffAcc.getUID()) == 1)
							dbManager.deleteFavoritesUIDAID(buffAcc.getUID(), buffAcc.getAID());
						// Uses the same "delete" key that this class's own LIST_ADD branch reads
						// from screens it opens.
						Intent mIntent = new Intent();
						Bundle mbundle = new Bundle();
						mbundle.putBoolean("delete", true);
						mIntent.putExtras(mbundle);
						setResult(Activity.RESULT_OK, mIntent);
						Activity_Door_List.this.finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		}
		UIRefresh();
	}

	@Override
	protected void onDestroy() {
		back();
		super.onDestroy();
	}

	/**
	 * overridePendingTransition is called right after finish() so that the slide-right animation
	 * applies to this exit.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back closes the screen; auto-repeats while the key is held don't
		// call back() again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		}
		// For every key, not only Back, each listed gateway's isredlight is cleared. The adapter
		// reads that flag for the red or green icon and for the Door status. The key still goes on
		// to the superclass.
		for (Iterator<Accessory> iterator = accList.iterator(); iterator.hasNext();) {
			Accessory accessory = iterator.next();
			TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
			mDevice.isredlight = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_bar_right:
			// Toggles edit mode; UIRefresh then updates the bar, the buttons and every row.
			isEditMode = isEditMode ? false : true;
			UIRefresh();
			break;
		case R.id.button_plus:
			Intent intent = new Intent();
			intent = intent.setClass(Activity_Door_List.this, qr_codeActivity.class);
			// Opened with the RS code, so whatever it returns finishes this screen.
			startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_LIST_RS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Captures the row position and a command id when the row is bound. mnPos indexes accList at
	 * click time, so it relies on the list not having shrunk since the last redraw.
	 */
	private class DeviceListItem_OnClickListener implements View.OnClickListener {
		private final int mnPos;
		private final int mnCmdId;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId) {
			this.mnPos = nPos;
			mnCmdId = nCmdId;
		}

		@Override
		public void onClick(View arg0) {
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			Accessory accessory = accList.get(mnPos);
			TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			switch (mnCmdId) {
			// Command 0 toggles a siren's trigger: a value of 1 becomes 0 and 0 becomes 1, and the
			// new value is sent. This happens only when both the gateway's class code and the
			// accessory's type are siren kinds.
			case 0:
				switch (mDevice.musClassCode) {
				case TUTK_Siren:
				case Siren_1_Dayang:
				case TUTKGateway:
					switch (accessory.getType()) {
					case SIREN_SENSOR:
					case Siren_1_Dayang:
						Glog.E(TAG, "myGateway1.mbON:" + mDevice.mbON);
						accessory.setIotcHACtrl(mDevice.mIotcHACtrl);
						try {
							accessory.setTrigger(accessory.getTrigger() == 1 ? 0 : 1);
							accessory.sendChangeSirenOpenTrigger(accessory.getTrigger());
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;

			// Command 1 opens the sensor view with the class code, UID, type id and AID. It is
			// ignored in edit mode, so taps there only change the selection.
			case 1:
				if (!isEditMode) {
					bundle.putShort("dev_classcode", (short) mClassCode.getValue());
					bundle.putString("dev_uid", accessory.getUID());
					bundle.putInt("accessoryType", accessory.getType().getTypeID());
					bundle.putInt("accessoryAID", accessory.getAID());
					intent.putExtras(bundle);
					intent.setClass(Activity_Door_List.this, view_device_all_sensor.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * When run by a Timer, the CMD27 queries are sent from the timer's own thread.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Log.i(TAG, "run...");
			sendCMD27();
		}
	}

	@Override
	public void receiveAccessoryAll(String strUid, int mbyKindOfReturnedValue, int mbyAccessoryCount,
			Accessory[] maccAccessoryArray, boolean bEnd) {

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String TUTK_Gateway_Uid, int mbyAccessoryCount,
			byte[] m_27_28_N_DataInfo, boolean bEnd) {

		// Merges the 27/28 payload into the shared AllDeviceList.mAccessoryList and replaces that
		// reference. accList isn't re-synced here; the adapter only redraws.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(TUTK_Gateway_Uid, AllDeviceList.mAccessoryList,
				mbyAccessoryCount, m_27_28_N_DataInfo);

		mDOORAccessoryListAdapter.notifyDataSetChanged();

		Log.d("DevSync", "oooooooooooooooo_______");
	}

	/**
	 * Like setListrner but without re-syncing: it registers this activity on each gateway again
	 * and re-queries every accessory currently in accList.
	 */
	void sendCMD27() {
		for (int i = 0; i < accList.size(); i++) {
			Log.d("DevSync", "oooooooooooooooo=====");
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;
			accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
			try {
				accList.get(i).sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Has no list of its own: count, items and rows all come from the enclosing accList, and ids
	 * are simply positions.
	 */
	class DOORAccessoryListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DOORAccessoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return accList.size();
		}

		@Override
		public Object getItem(int position) {
			return accList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder holder;
			final Accessory mAccessory = (Accessory) getItem(position);
			// When the accessory or its gateway is missing, nothing is bound: convertView is returned
			// unchanged, or an empty view when there is none.
			if (mAccessory != null) {
				final TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(mAccessory.getUID());
				if (gateway != null) {
					// A recycled view without a holder tag, such as the empty placeholder returned
					// at the end, is replaced by a freshly inflated row.
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(R.layout.gateway_senser_device_list, parent, false);
						holder = new ViewHolder();
						holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
						holder.img = (ImageView) convertView.findViewById(R.id.img);
						holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);
						holder.title = (TextView) convertView.findViewById(R.id.title);
						holder.info = (TextView) convertView.findViewById(R.id.info);
						holder.status = (TextView) convertView.findViewById(R.id.status);
						holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
						holder.btn_next = (ImageView) convertView.findViewById(R.id.btn_next);
						holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
						holder.img_status_trig = (ImageView) convertView.findViewById(R.id.img_status_trig);
						holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					// Every bind hands the gateway's mIotcHACtrl to the accessory, so later
					// toggles from the row go through the current gateway.
					mAccessory.setIotcHACtrl(gateway.mIotcHACtrl);
					if (holder != null) {
						Log.d("DevView", "acc = " + mAccessory.getName() + "gateway = " + gateway.mstrName);
						// The title uses the accessory name first, then the gateway name, then the
						// literal "Sensors" when both are null or empty.
						if (mAccessory.getName() != null && !mAccessory.getName().equals("")) {
							holder.title.setText(mAccessory.getName());
						} else {

							if (gateway.mstrName != null && !gateway.mstrName.equals("")) 
								holder.title.setText(gateway.mstrName);
							else
								holder.title.setText("Sensors");
						}
						SmartDevFactory.getisWiFiOrGatewayByClassCode(gateway.musClassCode);
						DevConnStatus mAccStatus = DevConnStatus.DevDisconnected;

						// Door_1_Dayang gateways take their status from isredlight: red means
						// disconnected. Any other gateway that is connected shows connected only
						// when the accessory status is 1. A gateway that isn't connected shows its
						// own status, e.g. DevConnecting shows the connecting text.
						if (gateway != null) {
							if (gateway.musClassCode == ClassCode.Door_1_Dayang) {
								if(gateway.isredlight){
									mAccStatus =  DevConnStatus.DevDisconnected;
								}else{
									mAccStatus =	DevConnStatus.DevConnected;
								}
							} else {
								if (gateway.mConnStatus == DevConnStatus.DevConnected) {
									if (mAccessory.getStatus() == 1) {
										mAccStatus = DevConnStatus.DevConnected;

									} else {
										mAccStatus = DevConnStatus.DevDisconnected;
									}
								} else {

									mAccStatus = gateway.mConnStatus;
								}
							}
						}
						String strConnStatus = getConnectionStatusString(Activity_Door_List.this, mAccStatus);
						holder.status.setText(strConnStatus);
						
						// The red or green icon follows isredlight whatever the class code.
						if(gateway.isredlight){
							holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}else{
							holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						}

						// Outside edit mode the checkbox is hidden and the arrow shown. In edit
						// mode the arrow turns INVISIBLE, so it still keeps its space in the row.
						if (!isEditMode) {
							holder.img_del.setVisibility(View.GONE);
							holder.img_status.setVisibility(View.GONE);
							holder.btn_next.setVisibility(View.VISIBLE);
						} else {
							holder.img_status.setVisibility(View.GONE);
							holder.img_status_trig.setVisibility(View.GONE);
							holder.img_del.setVisibility(View.VISIBLE);
							holder.btn_next.setVisibility(View.INVISIBLE);
							// Clearing any earlier checked-change listener means the setChecked
							// below can't set off a listener left from a previous binding of this
							// recycled row.
							holder.img_del.setOnCheckedChangeListener(null);
							// Single selection: tapping the selected row clears it, and tapping
							// another row replaces the selection with that row's key.
							holder.img_del.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (accessoryWantDelete.contains(mAccessory.getUID() + mAccessory.getAID()))
										accessoryWantDelete.remove(mAccessory.getUID() + mAccessory.getAID());
									else {
										accessoryWantDelete.clear();
										accessoryWantDelete.add(mAccessory.getUID() + mAccessory.getAID());
									}
									mDOORAccessoryListAdapter.notifyDataSetChanged();
								}
							});
							// The checked state is worked out again from accessoryWantDelete on
							// each bind, so recycled rows show the right state.
							holder.img_del.setChecked(accessoryWantDelete.contains(mAccessory.getUID() + mAccessory.getAID()) ? true : false);
							// Shades the checkbox's parent, which must be a RelativeLayout, at
							// alpha 26 of 255 while pressed. DOWN and UP return false, so the
							// checkbox still handles them and its click fires.
							holder.img_del.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
										break;
									case MotionEvent.ACTION_UP:
										((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
										break;
									case MotionEvent.ACTION_CANCEL:
										((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
										// falls through: cancel and all other actions are consumed
									default:
										return true;
									}
									return false;
								}
							});
						}
						// The icon comes from the activity's class code, not from the accessory or
						// its gateway.
						final int nResId = SmartDevFactory.getIconByClassCode(mClassCode);
						// The recycled row's picture is dropped and the class-code icon set as the
						// background. A stored picture found below is loaded on top of it.
						ImageLoader.getInstance().cancelDisplayTask(holder.img);
						holder.img.setImageDrawable(null);
						// The drawable is always null right after the line above, so only the
						// nResId check decides whether the icon is set.
						if (holder.img.getDrawable() == null && (nResId != NULLNUMBER)) {
							holder.img.setBackgroundResource(nResId);
						}
						
						DatabaseManager dbManager = new DatabaseManager(Activity_Door_List.this);
						String picPath;
						// AID 0 looks the picture up by the gateway's UID; any other AID uses the
						// UID+AID pair.
						if (mAccessory.getAID() == 0) 
							picPath = dbManager.getPicPathByDeviceUID(gateway.mstrUid);
						else 
							picPath = dbManager.getAccessoryPicPathByUIDAID(mAccessory.getUID(), mAccessory.getAID());
						if (picPath != null) {
							File myFile = new File(picPath);
							// Only an existing regular file is loaded, passed to ImageLoader as a
							// file URI.
							if (myFile != null && myFile.isFile() && myFile.exists()) {
								ImageLoader.getInstance().displayImage(Uri.fromFile(myFile).toString(), holder.img);
							}
						}

						// Row taps carry command 1 with this row's position.
						holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
						// Same press shading as the checkbox, applied to the row itself.
						holder.root.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									v.setBackgroundColor(Color.argb(26, 0, 0, 0));
									break;
								case MotionEvent.ACTION_UP:
									v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
								case MotionEvent.ACTION_CANCEL:
									v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									// falls through: cancel and all other actions are consumed
								default:
									return true;
								}
								return false;
							}
						});
					}
				}
			}
			return convertView != null ? convertView : new View(parent.getContext());
		}

		/**
		 * Caches the row's child views so a recycled row skips findViewById.
		 */
		public final class ViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public ImageView reconnect;
			public TextView title;
			public TextView info;
			public TextView status;
			public TextView GCM_Prompt;
			public ImageView btn_next;
			public ImageView img_status;
			public ImageView img_status_trig;
			public ImageView img_connectionStatus;
			public CheckBox img_del;
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushArrayList) {
		// Only the first entry's status is checked, so the pushed list must not be empty. Status 1
		// shows the report dialog, the same one callback 33 shows.
		if (pushArrayList.get(0).status == 1){
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushArrayList) {
		if (pushArrayList.get(0).status == 1){
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	/**
	 * Posted through runOnUiThread by the worker threads, so they can redraw the list safely.
	 */
	Runnable rUIAdapter = new Runnable() {
		@Override
		public void run() {
			mDOORAccessoryListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void receive_29_DevVer(String TUTK_Gateway_Uid) {
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String TUTK_Gateway_Uid, int nChanged_ACC_Amount,
			Accessory[] pChangedAccessory) {

	}

	@Override
	public void receive_30_Device_Report() {
		// Skips the redraw when the adapter hasn't been created yet.
		if (mDOORAccessoryListAdapter != null)
			mDOORAccessoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * For each deleted AID that is in the database, removes the accessory from memory, disconnects
	 * and removes its gateway, and deletes its group link, accessory row, device record and
	 * favorite. Afterwards it prunes unused groups, re-syncs and redraws.
	 */
	@Override
	public void receiveDeleteAccessory(String TUTK_Gateway_Uid, int nAmount, int[] deleteList) {

		DatabaseManager dbManager = new DatabaseManager(this);
		for (int i : deleteList) {
			// Looked up by gateway UID and AID; AIDs not in the database are skipped.
			Accessory acc = dbManager.getAccessoryByUIDAID(TUTK_Gateway_Uid, i);
			if (acc != null) {
				AllDeviceList.deleAccItem(TUTK_Gateway_Uid, i);
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(acc.getUID());
				if (mDevice != null)
					mDevice.disconnect();
				AllDeviceList.deleGatewayByUID(TUTK_Gateway_Uid);
				dbManager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
				dbManager.deleteAccessoryByDBID((int) acc.getDatabasePrimaryKey());
				dbManager.removeDeviceByUID(acc.getUID());
				if (dbManager.getFavoritesUID(acc.getUID()) == 1)
					dbManager.deleteFavoritesUID(acc.getUID());

			}
		}
		dbManager.deleteNoUsedGroup();
		syncAcclist();
		mDOORAccessoryListAdapter.notifyDataSetChanged();

	}

	/**
	 * The stored status is what the adapter shows for gateways that aren't Door_1_Dayang.
	 */
	@Override
	public void connectionStatusChanged(String strUID, DevConnStatus emConnStatus, int nIotcErrCode) {
		Glog.E("DevTrace", "connectionStatusChanged,strUid:" + strUID + ",devConnStatus:" + emConnStatus.getValue());
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUID);
		if (mDevice != null)
			mDevice.mConnStatus = emConnStatus;
		mDOORAccessoryListAdapter.notifyDataSetChanged();

	}

	@Override
	public void didCompleteReadData(String devID, int AtIdx, int result, int length, Object userData) {
		Glog.E(TAG, "didCompleteReadData");

	}

	@Override
	public void didCompleteWriteData(int cmdId, String devID, int result, int AtIdx, int length, Object userData) {
		Glog.E(TAG, "didCompleteWriteData");

	}

	@Override
	public void didResponse_queryDevicePassword(String devID, short status) {
		Glog.E(TAG, "didResponse_queryDevicePassword");

	}

	/**
	 * Maps a status to display text: DevConntError, DevConntPwdError and DevDisconnected all map
	 * to the disconnected text, and any other value maps to "!". It is static, so it needs no
	 * activity instance, only a Context.
	 */
	public static String getConnectionStatusString(Context ctx, DevConnStatus connStatus) {
		String strResult = "";
		switch (connStatus) {
		case DevConntError:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		case DevConntPwdError:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		case DevDisconnected:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		case DevConnected:
			strResult = ctx.getString(R.string.connConnected);
			break;
		case DevConnecting:
			strResult = ctx.getString(R.string.connConnecting);
			break;
		default:
			strResult = "!";
			break;
		}
		return strResult;
	}

	@Override
	public void receiveSensorAllType(String strUID, ArrayList<Integer> accTypeList) {
		Glog.E(TAG, "receiveSensorAllType" + strUID);

	}
}
