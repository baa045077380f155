/*
 * Home screen of a home-automation app. It loads stored devices from a local SQLite table into
 * shared static lists, counts accessories by type, and draws one tile per category; a tile is
 * tappable only when its count is above zero. Each stored gateway gets this activity as its sensor
 * listener and a version query. The listener callbacks then grow and shrink the shared counter
 * cmdCountTag while accessory batches are buffered per UID in tempAcc. When the counter returns to
 * zero, the buffers are written to the accessory list and the database, and refreshUI redraws the
 * tiles on the UI thread. Every method that touches cmdCountTag or tempAcc synchronizes on lock.
 */
package com.tutk.kalaySmartHome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tutk.Automation.ActivityAutomation;
import com.tutk.Automation.ControlByteArray;
import com.tutk.DeviceOnCloud.AccountSettingActivity;
import com.tutk.DeviceOnCloud.LoginActivity;
import com.tutk.Favorites.Activity_FavoritesList;
import com.tutk.Favorites.FavoritesDB;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.Door.Activity_Door_List;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_SmartPlug_List;
import com.tutk.kalaySmartHome.SAMPO.AirConditioning.Activity_SAMPO_AirConditioning_List;
import com.tutk.kalaySmartHome.group.Activity_GroupList;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.schedule.ScheduleListActivity;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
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

import general.IOTC_GCM_IntentService;
import general.ThreadTPNS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for every tile and menu button, and as the gateway and sensor
 * listener for every non-camera device loaded by initDeviceList.
 */
public class ActivityDevicesMain_Gi extends Activity implements
		View.OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySensorListener{
	
	private static final String	TAG = "ActivityDevicesMain";
	
	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult. The
	 * groups, favorites, automation, schedule and settings screens all use REQUEST_CODE_GROUPLIST,
	 * so a RESULT_OK from any of them takes the log-out branch.
	 */
	public static final int REQUEST_CODE_NO = -1;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_ADD = 0;
	public static final int REQUEST_CODE_SMARTHOME_DEVICES_VIEW = 1;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT = 2;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY = 3;
	public static final int REQUEST_CODE_KALAYCAM_VIEW = 4;
	public static final int REQUEST_CODE_GET_WIFI_LIST = 5;
	public static final int REQUEST_CODE_SMARTHOE_GATEWAY_VIEW = 6;
	public static final int REQUEST_CODE_SMARTHOE_LIGHTING_VIEW = 7;
	public static final int REQUEST_CODE_GROUPLIST = 8;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_CHANGEPASSWORD = 9;
	public static final int REQUEST_CODE_GATEWAY_PAIRING = 10;
	public static final int REQUEST_CODE_LOGIN = 11;
	public static final int REQUEST_CODE_LOGIN_QUIT = 12;
	
	public static final int CAMERA_MAX_LIMITS = 100;
	public static final int GATEWAY_MAX_LIMITS = 8;
	/**
	 * Appended to the ORDER BY argument of the device query as a LIMIT clause, so at most 1000
	 * stored rows are loaded per reload.
	 */
	public static final int DEVICE_MAX_LIMITS = 1000;
	public static final int PLUG_MAX_LIMITS	= 8;
	public static final int WIFIVIBRATE_MAX_LIMITS	= 8;
	public static final int WIFIWATER_MAX_LIMITS = 8;
	public static final int WIFIDOOR_MAX_LIMITS	= 8;
	public static final int WIFIPIR_MAX_LIMITS	= 8;
	public static final int WIFIGAS_MAX_LIMITS	= 8;
	public static final int WIFISMOKE_MAX_LIMITS = 8;
	public static final int WIFILIGHT_MAX_LIMITS = 8;
	public static final int WIFISIREN_MAX_LIMITS = 8;
	
	public static final int CLASS_CODE_IPCAM = 0x3FF;
	/**
	 * Static, so it outlives this activity. initDeviceList fills it with one entry per camera UID
	 * and, on a reload, disconnects and clears it; its size is the camera tile count.
	 */
	public static List<HomeAutomationCamera> mCameraList = new ArrayList<HomeAutomationCamera>();
	
	/**
	 * One FavoritesDB per stored device row. Duplicates are screened with contains, so they are
	 * judged by FavoritesDB's equals; getFavoritesDBByUID reads it.
	 */
	public static List<FavoritesDB> mFavoritesList = Collections .synchronizedList(new ArrayList<FavoritesDB>());
	
	private Button button_plus;
	private Button button_smartplug;
	private Button button_gateway;
	private Button button_ipcam;
	private Button button_lighting;
	private Button button_doorsensor;
	private Button button_smoke;
	private Button button_pir;
	private Button button_vibrationsensor;
	private Button button_watersensor;
	private Button button_siren;
	private Button button_gas;
	private Button button_temperature;
	private Button button_window;
	private Button button_doorbell;
	
	private LinearLayout ll_plus;
	private LinearLayout linearLayout_ipcam;
	private LinearLayout linearLayout_pir;
	private LinearLayout linearLayout_doorsensor;
	private LinearLayout linearLayout_lighting;
	private LinearLayout linearLayout_siren;
	private LinearLayout linearLayout_gateway;
	private LinearLayout linearLayout_smartplug;
	
	private SlidingMenu slidingMenu;
		
	private IOTCProgressDialog ProgressDialog = null;

	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;	

	/**
	 * Guards cmdCountTag and tempAcc across the worker threads started by the sensor callbacks. It
	 * also guards the accessory-list walk in getDeviceNumber.
	 */
	private Object lock = new Object();
	/**
	 * Number of gateways whose accessory list is still awaited. receiveSensorAllType adds the
	 * value returned by get17CMDInfo, and each batch flagged isLastCMD in receiveAccessoryAll
	 * subtracts one. Example: two gateways each counted once give 2; after both last batches it is
	 * 0 and the commit runs.
	 */
	public int cmdCountTag =0;
	
	public int cmdPIRCountTag = 0;
	public int cmdGatewayCountTag = 0;
	public int cmdLightingCountTag = 0;
	public int cmdPlugCountTag = 0;
	public int cmdGASCountTag = 0;
	


	/**
	 * All count labels start as GONE in findView; refreshUI and initViewNum switch them to VISIBLE
	 * or INVISIBLE, which keeps their space in the layout.
	 */
	private TextView textView_lighting_count = null;
	private TextView textView_ipcam_count = null;
	private TextView textView_smartplug_count = null;
	private TextView textView_gateway_count = null;
	private TextView textView_vibration_count = null;
	private TextView textView_doorsensor_count = null;
	private TextView textView_watersensor_count = null;
	private TextView textView_siren_count = null;
	private TextView textView_gas_count = null;
	private TextView textView_smoke_count = null;
	private TextView textView_pir_count = null;

	private Button btnAllDevices = null;
	private Button btnGroups = null;
	private Button btnInfo = null;
	private Button btnExit = null;
	private Button btnFavorites = null;
	private Button btnAutomation = null;
	private Button btnSchedule = null;
	private Button btnSetting = null;
	private Button btnOptLogout = null;
	
    /**
     * Registered in onResume and unregistered in onStop. A non-null resultStateReceiver marks that
     * both receivers are currently registered.
     */
    private IntentFilter filter;
    private ResultStateReceiver resultStateReceiver = null;
	
	/**
	 * Holds a device class code, not an activity result. It comes either from the notification
	 * extras in onCreate or from a child screen's result code, and goToNext maps it through
	 * ClassCode.map to pick the list screen.
	 */
	private int mResultCode = -1;
	/**
	 * Set to REQUEST_CODE_SMARTHOMEDEVICE_ADD after an add flow returns; initDeviceList and the
	 * accessory commit check it before jumping to a list.
	 */
	private int mRequestCode = -1;
	/**
	 * Forwarded to the gateway list as its dev_uid extra together with
	 * mEnterGatewaySensorListPage.
	 */
	private String mNewDeviceUID = "";
	/**
	 * UID of the device just added, read from the UID extra. It is matched against camera rows in
	 * initDeviceList and against tempAcc keys in the accessory commit.
	 */
	private String mNewAccUID = "";
	private boolean mEnterGatewaySensorListPage = false;
	/**
	 * Set by initDeviceList when the new camera's row is read; refreshUI consumes it and opens the
	 * matching list.
	 */
	boolean needJumpToNext = false;
	/**
	 * Armed when an add flow returns and cleared once a jump happens, so later refreshes don't
	 * jump again.
	 */
	private boolean jumpToList = false;
	
	private static boolean testUID = true;
	/**
	 * UID from the notification extras; goToNext relies on mResultCode, not on this value.
	 */
	private String GCMDevUID;
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * The static device lists are cleared first, so objects left by an earlier instance in the
	 * same process are not counted twice. IOTC is initialised before any device object is built. A
	 * launch that carries extras is treated as coming from a notification and jumps straight to
	 * the matching list after loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AllDeviceList.mAccessoryList.clear();
		AllDeviceList.mDeviceList.clear();
		// requestFeature has to run before setContentView, or the window rejects it. The action
		// bar is then hidden because setupActionBar draws its own title bar from the layout.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.activity_devices_main);
		
		setupActionBar();
		
		// Must precede initDeviceList, which creates the connection objects; quit calls deinitIOTC
		// to undo it.
		IOTCHomeAutomationCtrl.initIOTC();
		Glog.W(TAG, "IOTCAPIsVersion:"+IOTCHomeAutomationCtrl.getIOTCAPIsVersion());

		// setMenu and attachToActivity put the menu layout into the window, which is why the menu
		// buttons can be found with findViewById inside setupSlideMenu.
		setupSlideMenu();
			findView();
		

		// Push registration is started only when Google Play services reports SUCCESS; otherwise
		// the app runs without it.
		if (checkPlayServices()) {
			Intent intent = new Intent();
			intent.setAction("com.google.android.c2dm.intent.REGISTRATION");
			IOTC_GCM_IntentService.runIntentInService(getBaseContext(), intent);
		}
		
		// Any extras bundle counts as a notification launch. getShort returns 0 when mResultCode
		// is absent, and the cast keeps the value in short range.
		boolean isNoti = false;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			GCMDevUID = bundle.getString("dev_uid");
			this.mResultCode  = ((short)bundle.getShort("mResultCode"));
			isNoti = true;
		}
		
		IOTC_GCM_IntentService.mSupportBaidu = false;
		ThreadTPNS.mSupportBaidu = false;
		
		// First load: rows are read, and the teardown step is skipped because onCreate has just
		// cleared the device lists.
		initDeviceList(true, true);

		button_plus.setOnClickListener(this);
		ll_plus.setOnClickListener(this);
		// runOnUiThread executes at once when called on the UI thread, and refreshUI always ends
		// by dismissing the dialog, so the dialog shown here closes in the same pass.
		setProgressDialogShow();
		this.runOnUiThread(rUIAdapter);
		
		// Runs after initDeviceList so the list screen opened by goToNext finds the devices
		// loaded.
		if(isNoti)
			goToNext();
	}
	
	/**
	 * Coming back to this screen redraws the tiles from the shared lists, which child screens may
	 * have changed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		setProgressDialogShow();
		this.runOnUiThread(rUIAdapter);
	}
	
	/**
	 * Receivers are registered on every resume and released in onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		filter = new IntentFilter();
		filter.addAction("regReceiver");
		filter.addAction("mappReceiver");
		filter.addAction("pushReceiver");
		this.registerReceiver(tpnsReceiver, filter);
		
		resultStateReceiver = new ResultStateReceiver();
        // This local filter shadows the field. The field keeps the three push actions for
        // tpnsReceiver, while this one carries only the class-name action that senders use to
        // reach ResultStateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivityDevicesMain_Gi.class.getName());
        this.registerReceiver(resultStateReceiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Both receivers are registered together in onResume, so the one null check covers
		// unregistering both, and a second onStop without a resume in between does nothing.
		if(resultStateReceiver != null) {
			
			this.unregisterReceiver(resultStateReceiver);
			resultStateReceiver = null;
			this.unregisterReceiver(tpnsReceiver);
		}
	}
	
	/**
	 * Registered in onResume for the three push actions; its onReceive takes no action.
	 */
	private BroadcastReceiver tpnsReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * Fills the title bar inside the content layout. The left button toggles the slide menu
	 * through onClick; the right one is INVISIBLE, so it keeps its place in the bar.
	 */
	private void setupActionBar() {
		RelativeLayout title_bar_layout = null;
		TextView bar_text = null;
		
		title_bar_layout = (RelativeLayout)findViewById(R.id.title_bar_layout);
		bar_text = (TextView)title_bar_layout.findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.title_activity_devices));
		
		bar_left_btn = (ImageButton)title_bar_layout.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
		bar_left_btn.setOnClickListener(this);
		
		bar_right_btn = (ImageButton)title_bar_layout.findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Touch mode NONE means the menu opens only through the title-bar and All Devices buttons, not
	 * by swiping the content.
	 */
	private void setupSlideMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
		
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMenu(R.layout.slide_menu);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		
		btnAllDevices = (Button) findViewById(R.id.btnAllDevices);
		btnGroups = (Button) findViewById(R.id.btnGroups);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnExit = (Button) findViewById(R.id.btnExit);
		btnOptLogout = (Button) findViewById(R.id.optLogout);  
		btnFavorites = (Button)findViewById(R.id.btnFavorites);
		btnAutomation = (Button)findViewById(R.id.btnAutomation);
		btnSchedule = (Button)findViewById(R.id.btnSchedule);
		btnSetting = (Button)findViewById(R.id.btnSetting);
		
		btnAllDevices.setOnClickListener(this);
		btnGroups.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		btnOptLogout.setOnClickListener(this);
		btnFavorites.setOnClickListener(this);
		btnAutomation.setOnClickListener(this);
		btnSchedule.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		
		DatabaseManager databaseManager = new DatabaseManager(this);
		// An empty login account selects the Log in label; onClick's optLogout branch uses the
		// same test to choose between the log-in and log-out dialogs.
		if(DatabaseManager.getLoginAccount().equals("")) {
			btnOptLogout.setText("Log in");
		} else {
			btnOptLogout.setText("Log out");
		}
	}
	
	/**
	 * Smoke, water, gas and vibration have no tile layout here. Their button alone carries the
	 * click, and its background drawable shows whether it is enabled.
	 */
	private void findView() {
	
		button_smartplug 		= (Button) 	findViewById(R.id.button_smartplug);
		button_gateway    		= (Button) 	findViewById(R.id.button_gateway);
		button_ipcam    		= (Button) 	findViewById(R.id.button_ipcam);
		button_lighting 		= (Button) 	findViewById(R.id.button_lighting);
		button_doorsensor 		= (Button)  findViewById(R.id.button_doorsensor);
		button_smoke 			= (Button) 	findViewById(R.id.button_smoke);
		button_pir 				= (Button) 	findViewById(R.id.button_pir);
		button_vibrationsensor 	= (Button) 	findViewById(R.id.button_vibrationsensor);
		button_watersensor 		= (Button) 	findViewById(R.id.button_watersensor);
		button_siren			= (Button) 	findViewById(R.id.button_siren);
		button_gas				= (Button) 	findViewById(R.id.button_gas);
		
		button_plus				= (Button) findViewById(R.id.button_plus);

		textView_ipcam_count 		= (TextView) findViewById(R.id.textView_ipcam_count);
		textView_gateway_count 		= (TextView) findViewById(R.id.textView_gateway_count);
		textView_smartplug_count 	= (TextView) findViewById(R.id.textView_smartplug_count);
		textView_lighting_count 	= (TextView) findViewById(R.id.textView_lighting_count);
		textView_doorsensor_count 	= (TextView) findViewById(R.id.textView_doorsensor_count);		
		textView_smoke_count 		= (TextView) findViewById(R.id.textView_smoke_count);
		textView_pir_count 			= (TextView) findViewById(R.id.textView_pir_count);
		textView_vibration_count 	= (TextView) findViewById(R.id.textView_vibration_count);
		textView_watersensor_count 	= (TextView) findViewById(R.id.textView_watersensor_count);
		textView_siren_count 		= (TextView) findViewById(R.id.textView_siren_count);
		textView_gas_count			= (TextView) findViewById(R.id.textView_gas_count);
		
		textView_lighting_count.setVisibility(View.GONE);
		textView_ipcam_count.setVisibility(View.GONE);
		textView_smartplug_count.setVisibility(View.GONE);
		textView_gateway_count.setVisibility(View.GONE);
		textView_doorsensor_count.setVisibility(View.GONE);		
		textView_watersensor_count.setVisibility(View.GONE);		
		textView_vibration_count.setVisibility(View.GONE);
		textView_smoke_count.setVisibility(View.GONE);
		textView_pir_count.setVisibility(View.GONE);
		textView_siren_count.setVisibility(View.GONE);
		textView_gas_count.setVisibility(View.GONE);
		
		linearLayout_ipcam 			=(LinearLayout) findViewById(R.id.linearLayout_ipcam);
		linearLayout_pir 			=(LinearLayout) findViewById(R.id.linearLayout_pir);
		linearLayout_lighting 		=(LinearLayout) findViewById(R.id.linearLayout_lighting);
		linearLayout_smartplug 		=(LinearLayout) findViewById(R.id.linearLayout_smartplug);
		ll_plus						=(LinearLayout) findViewById(R.id.ll_plus);
		linearLayout_siren 		=(LinearLayout) findViewById(R.id.linearLayout_siren);
		linearLayout_gateway 		=(LinearLayout) findViewById(R.id.linearLayout_gateway);
		linearLayout_doorsensor 	=(LinearLayout) findViewById(R.id.linearLayout_doorsensor);
	}
	
	/**
	 * bFirstTime reads the stored rows and rebuilds the device, camera and favorites lists.
	 * cFirstTime false first disconnects and clears everything held. The accessory list is
	 * reloaded from the database in every case. Calls are (true,true) from onCreate, (true,false)
	 * for a full reload after a child screen, and (false,false) for log-out or back, which only
	 * tears down.
	 */
	private void initDeviceList(boolean bFirstTime, boolean cFirstTime) {	
		DatabaseManager databaseManager = new DatabaseManager(this);
		Log.d("qqq", "resultCode 1= " + cFirstTime + "  " + AllDeviceList.mAccessoryList.size());
			// Replaced before the teardown step, so the accessory counts reflect the database even
			// when no rows are re-read.
			AllDeviceList.mAccessoryList = databaseManager.getAccessories();
		Log.d("qqq", "resultCode 2= " + cFirstTime + " - " + AllDeviceList.mAccessoryList.size());
		
		// Each device and camera is disconnected before its list is cleared, so no connection
		// stays open without an owner.
		if(!cFirstTime) {
			for(int i = 0 ; i < AllDeviceList.mDeviceList.size() ; i++) {
				AllDeviceList.mDeviceList.get(i).disconnect();
			}
			AllDeviceList.mDeviceList.clear();
			for(int i = 0 ; i < mCameraList.size() ; i++) {
				mCameraList.get(i).getCamera().disconnect();
			}
			mCameraList.clear();
			MultiViewActivity.DeviceList.clear();
			mFavoritesList.clear();
		}
		
		if(bFirstTime){
			Log.d("qqq","bFirstTime 3= " + bFirstTime);
			SQLiteDatabase db = databaseManager.getReadableDatabase();
			// Sort the query result by ascending ID
			Cursor cursor = db.query("SmartDevBase",
					new String[] {"_id","mstrUid", "musClassCode", "mstrProdName", "mstrName", "mstrPwd", "mnSmartLoc", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard" },
					null,
					null,
					null,
					null,
					BaseColumns._ID + " LIMIT " + DEVICE_MAX_LIMITS);
			
			// Columns are read by index in projection order (0 is _id, 10 is ask_format_sdcard),
			// so changing the projection means changing these indices.
			while(cursor.moveToNext()) {
				Log.d("qqq","bFirstTime 11= " + bFirstTime);
				long db_id = cursor.getLong(0);
				String dev_uid = cursor.getString(1);
				ClassCode usClassCode = ClassCode.map((short)cursor.getInt(2));
				String strProdName = cursor.getString(3);
				String strName = cursor.getString(4);
				String strPwd = cursor.getString(5);
				int nSmartLoc = cursor.getInt(6);		
				int event_notification = cursor.getInt(7);
				int channel = cursor.getInt(8);
				byte[] bytsSnapshot = cursor.getBlob(9);
				Bitmap snapshot = null;
				// An empty or null blob leaves snapshot null instead of decoding.
				if (bytsSnapshot != null && bytsSnapshot.length > 0)
					snapshot = DatabaseManager.getBitmapFromByteArray(bytsSnapshot);
				int ask_format_sdcard = cursor.getInt(10);
				Log.d("qqq","dev_uid = " + dev_uid + " usClassCode = " + usClassCode + " strProdName = " + strProdName + " strName = " + strName + " nSmartLoc = " + nSmartLoc);
				// May return null; both branches below check for it. The favorites entry is still
				// added for such a row.
				SmartDevBase new_smart_dev = SmartDevFactory.onStart_NewSmartDev(dev_uid, usClassCode, strPwd, strProdName, strName, nSmartLoc, this);
				// Built with a fixed "admin" user and the row's password; contains keeps one entry
				// per equal FavoritesDB across repeated reloads.
				if(!mFavoritesList.contains(new FavoritesDB((int)db_id,strName,dev_uid,0,"admin",strPwd,"",ControlByteArray.getAccType(usClassCode)))) {
					mFavoritesList.add(new FavoritesDB((int)db_id,strName,dev_uid,0,"admin",strPwd,"",ControlByteArray.getAccType(usClassCode)));
				}
				// Every device other than an IP camera is handled as a gateway
				if(usClassCode != ClassCode.IP_Camera){
					// The delegate is assigned before cmd29QueryDeviceVersionFunction is sent, so
					// callbacks routed through that field, such as receive_29_DevVer, reach this
					// activity.
					if (new_smart_dev!=null) {
						((TUTK_Gateway)new_smart_dev).delegate_Gateway_Sensor = this;
						((TUTK_Gateway)new_smart_dev).cmd29QueryDeviceVersionFunction();
						AllDeviceList.mDeviceList.add((TUTK_Gateway)new_smart_dev);
					}
					// Skips the switch, so the switch only ever handles IP_Camera rows.
					continue;
				}
				switch (usClassCode) {
				case IP_Camera:
					if (new_smart_dev!=null) {
						// mCameraList is static and onCreate does not clear it, so this UID check
						// keeps a second onCreate in the same process from adding each camera
						// twice.
						boolean hasUID = false;
						for(HomeAutomationCamera mCamerObj : mCameraList) {
							if(dev_uid.equals(mCamerObj.smartHomeCamera.getUID())) {
								hasUID = true;
							}
						}
						if(!hasUID) {
							mCameraList.add((HomeAutomationCamera)new_smart_dev);
							DeviceInfo dev = new DeviceInfo(db_id, 
									((HomeAutomationCamera)new_smart_dev).getCamera().getUUID(), 
									strName, 
									dev_uid, 
									"admin", 
									strPwd, 
									"", 
									event_notification, 	
									channel, 
									snapshot);
							// Only the stored value 1 turns the SD-card format prompt on; any
							// other value turns it off.
							dev.ShowTipsForFormatSDCard = ask_format_sdcard == 1; 
							MultiViewActivity.DeviceList.add(dev);
						}
						Log.d("qqq","needJumpToNext 4= " + needJumpToNext + "    " + dev_uid.equals(mNewAccUID) + "  " + dev_uid + "  " + mNewAccUID);
						// Arms the jump only on a reload after an add flow, and only for the row
						// whose UID matches the new device. Example: an add returns UID A, and the
						// reload reads a camera row with UID A, so needJumpToNext becomes true and
						// refreshUI opens the camera view.
						if((!cFirstTime) && (mRequestCode == REQUEST_CODE_SMARTHOMEDEVICE_ADD) && jumpToList && dev_uid.equals(mNewAccUID)) {
							needJumpToNext = true;
							Log.d("qqq","needJumpToNext 4= " + needJumpToNext + "    " + dev_uid.equals(mNewAccUID));
						}
					}
					break;
				default:
					break;
				}
			}
			// Both are closed only after every row has been read; the Bitmap and string values
			// taken from them stay valid.
			cursor.close();
			db.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();

		switch (requestCode) {
		// Returning from a device list: a delete extra leads to resetting the tiles only when the
		// device list or the accessory list is empty; any other extras lead to a full reload. With
		// no extras, only the final refresh runs. The runOnUiThread at the end executes refreshUI
		// immediately, which redraws from the counts unless all three lists are empty.
		case REQUEST_CODE_SMARTHOE_GATEWAY_VIEW:
		case REQUEST_CODE_SMARTHOE_LIGHTING_VIEW:
		case REQUEST_CODE_SMARTHOME_DEVICES_VIEW:
			if(data!=null && data.getExtras()!=null){
				if(data.getExtras().containsKey("delete")){
					if(AllDeviceList.mDeviceList.size()==0 || AllDeviceList.mAccessoryList.size() == 0){
						setProgressDialogDismiss();
						initViewNum();
					}
				}else{
					initDeviceList(true, false);
				}
			}
			
			break;
		// RESULT_CANCELED is ignored. RESULT_OK with flg 0 returns early and skips the final
		// refresh. Any other code is kept as a device class code for goToNext. Example: RESULT_OK
		// without a flg extra leaves flg at -1, so the add path is taken.
		case REQUEST_CODE_KALAYCAM_VIEW:
			if(resultCode != Activity.RESULT_CANCELED){
				int flg = -1;
				if(data!=null && data.hasExtra("flg"))
					flg = data.getIntExtra("flg", 0);
				if ((resultCode == Activity.RESULT_OK) && (flg == 0)) {
					return;
				}
				
				Log.d("qqq", "resultCode = " + resultCode);
				mRequestCode = REQUEST_CODE_SMARTHOMEDEVICE_ADD;
				this.mResultCode = resultCode;
				if((data != null) && data.hasExtra("enterGatewaySensorListPage")){
					mEnterGatewaySensorListPage = data.getBooleanExtra("enterGatewaySensorListPage", false);
					mNewDeviceUID = data.getStringExtra("dev_uid");
				}
				if((data != null) && data.hasExtra("UID")){
					mNewAccUID = data.getStringExtra("UID");
				}
				// Armed before the reload, so initDeviceList and the accessory commit can
				// recognise the new device.
				jumpToList = true;
				initDeviceList(true,false);
			}
			break;
		case REQUEST_CODE_GATEWAY_PAIRING:
			break;
		case REQUEST_CODE_LOGIN_QUIT: {
			break;
		}	
		// Same handling as the camera view, but a progress dialog is shown while the reload and
		// the gateway replies are pending.
		case REQUEST_CODE_SMARTHOMEDEVICE_ADD:{
			
			int flg = -1;
			if(data!=null && data.hasExtra("flg"))
				flg = data.getIntExtra("flg", 0);
			
			// The default 0 is used only when the extra exists, so a missing flg keeps -1 and
			// never matches this early return.
			if ((resultCode == Activity.RESULT_OK) && (flg == 0)) {
				return;
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				break;
			}
			
			setProgressDialogShow();
			
			Log.d("qqq", "resultCode = " + resultCode);
			mRequestCode = REQUEST_CODE_SMARTHOMEDEVICE_ADD;
			this.mResultCode = resultCode;
			if((data != null) && data.hasExtra("enterGatewaySensorListPage")) {
				mEnterGatewaySensorListPage = data.getBooleanExtra("enterGatewaySensorListPage", false);
				mNewDeviceUID = data.getStringExtra("dev_uid");
			}
			if((data != null) && data.hasExtra("UID")) {
				mNewAccUID = data.getStringExtra("UID");
			}
			jumpToList = true;
			initDeviceList(true,false);
		}
			break;

		case REQUEST_CODE_GET_WIFI_LIST:
			break;

		// Any RESULT_OK on this shared code logs the user out: the menu is closed, the device
		// lists are torn down and ChangeLogOutTask opens the login screen. Unlike the menu's
		// log-out button, this path does not call DatabaseManager.Logout.
		case REQUEST_CODE_GROUPLIST:
			if (resultCode == RESULT_OK) {
				setProgressDialogShow();
				slidingMenu.toggle(false);
				btnOptLogout.setText("Log in"); 
				initDeviceList(false,false);
				ChangeLogOutTask changeLoginTask = new ChangeLogOutTask();
		    	changeLoginTask.execute(new String[] {});
			}
			break;

		default:
			break;
		}
		// Reached for every request code except the two early returns, so the tiles are redrawn
		// after every child screen.
		Log.d("qqq", "onActivityResult ++ requestCode =" + requestCode + " resultCode = " + resultCode);
		runOnUiThread(rUIAdapter);
	}
	/**
	 * Picks the list screen for the class code in mResultCode. Plugs, power strips, lights, the
	 * air conditioner and the several sensor types share a few list activities and are told apart
	 * by extras. The Bilink strip only shows a toast, and an unknown code opens nothing.
	 */
	private void goToNext(){
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		
		Log.d("qqq", "mResultCode == " + mResultCode);
		switch (ClassCode.map(mResultCode)) {
		
		
		// Started with REQUEST_CODE_KALAYCAM_VIEW, so a non-cancel return from the camera view
		// goes through the same add handling in onActivityResult.
		case IP_Camera:
			Glog.D(TAG, "onActivityResult = 0x3FF");
			intent = intent.setClass(this, MultiViewActivity.class);
			startActivityForResult(intent,REQUEST_CODE_KALAYCAM_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case TUTK_Plug:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			Glog.D(TAG, "onActivityResult = " + ClassCode.TUTK_Plug);
			intent = intent.setClass(this, Activity_SmartPlug_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case SmartPowerStrip:
			Glog.D(TAG, "onActivityResult = 0x0FF");
			intent = intent.setClass(this, Activity_SmartPlug_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case Bilink4channelowerstrip:
			Toast.makeText(this, "NO functional!", Toast.LENGTH_SHORT).show();
			Glog.D(TAG, "onActivityResult = 0x0F9");
			break;
		case Sampo_AIR_CONDITIONER:
			extras.putInt("TYPE", AccessoryType.AIR_CONDITIONER.getTypeID());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_SAMPO_AirConditioning_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
			
		case TUTK_Light:
		case Light_1_Dayang:
		case Light_2_Dayang:	
			Glog.D(TAG, "onActivityResult = " + ClassCode.TUTK_Light);
			intent = intent.setClass(this, Activity_Lighting_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		
		// These sensor cases fall through into one branch that opens the shared sensor list and
		// passes the class code as dev_classcode.
		case TUTK_Door:
		case TUTK_Water:
		case TUTK_Smoke:
		case TUTK_Siren:
		case TUTK_Gas:
		case TUTK_Vibrate:
			
		case TUTK_PIR:
		case PIR_1_Dayang:
		case Siren_1_Dayang:
			extras.putShort("dev_classcode", (short)mResultCode);
			intent.putExtras(extras);
			Glog.D(TAG, "onActivityResult qqq= " + mResultCode);
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case Door_1_Dayang:
			extras.putShort("dev_classcode", (short)mResultCode);
			intent.putExtras(extras);
			Glog.D(TAG, "onActivityResult qqq= " + mResultCode);
			intent = intent.setClass(this, Activity_Door_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
			
		// The gateway list reads its class code under the key dev_classCode with a capital C,
		// unlike the dev_classcode key used for the sensor lists.
		case TUTKGateway:
			Glog.D(TAG, "onActivityResult = 0x0F4");
			intent = intent.setClass(this, Activity_Gateway_List.class);
			extras.putBoolean("enterGatewaySensorListPage", mEnterGatewaySensorListPage);
			extras.putString("dev_uid", mNewDeviceUID);
			extras.putShort("dev_classCode", (short)mResultCode);
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOE_GATEWAY_VIEW);
			break;
		default:
			break;
		}
	}
	
	private int getCameraNumber(){
		return mCameraList.size();
	}
	
	/**
	 * Counts only devices whose class code is TUTKGateway; plugs, lights and the other non-camera
	 * devices also sit in mDeviceList but are left out. Example: one gateway and two plugs give 1.
	 */
	private int getGatewayNumber(){
		int mDevNum = 0;
		for(int i=0;i<AllDeviceList.mDeviceList.size();i++){
			if(AllDeviceList.mDeviceList.get(i).musClassCode == ClassCode.TUTKGateway) mDevNum++;
		}
		return mDevNum;
	}
	
	/**
	 * Counts accessories into 14 type slots: 1 lights, 2 plugs, 4 doors, 5 smoke, 6 water (both
	 * leak types), 7 PIR, 8 gas, 9 vibration, 13 sirens. Example: LIGHT, PLUG, LEAK_SENSOR and
	 * WATERLEAK_SENSOR give slot 1 = 1, slot 2 = 1, slot 6 = 2. refreshUI reads slots 1, 2, 4 to 9
	 * and 13; the gateway and camera tiles take their counts from getGatewayNumber and
	 * getCameraNumber.
	 */
	private int[] getDeviceNumber(){
		int[] mDevNum = new int[14];
		
		if(AllDeviceList.mAccessoryList!=null){
			// The commit in receiveAccessoryAll rewrites mAccessoryList on a worker thread under
			// the same lock.
			synchronized(lock) {
			for(int i=0;i<AllDeviceList.mAccessoryList.size();i++){
				switch (AllDeviceList.mAccessoryList.get(i).getType()) {
				case GATEWAY:
					mDevNum[0] += 1;
					break;
				case LIGHT:
				case Light_1_Dayang:
				case Light_2_Dayang:
					mDevNum[1] += 1;
					break;
				case PLUG:
				case Plug_1_Dayang:
				case Plug_2_Dayang:	
					mDevNum[2] += 1;
					break;
				case IPCAM:	
					mDevNum[3] += 1;
					break;
				case DOOR_SENSOR:
				case Door_1_Dayang:	
					mDevNum[4] += 1;
					break;
				case SMOKE_SENSOR:	
					mDevNum[5] += 1;
					break;
				case WATERLEAK_SENSOR:	
					mDevNum[6] += 1;
					break;
				case PIR_SENSOR:
				case PIR_1_Dayang:	
					mDevNum[7] += 1;
					break;
				case GAS_SENSOR:	
					mDevNum[8] += 1;
					break;
				case VIBRATE_SENSOR:	
					mDevNum[9] += 1;
					break;
				case IPCAMERA_SENSOR:
					mDevNum[10] += 1;
					break;
				case LEAK_SENSOR:
					mDevNum[6] += 1;
					break;
				case AIR_CONDITIONER:
					mDevNum[12] += 1;
					break;
				case SIREN_SENSOR:	
				case Siren_1_Dayang:
					mDevNum[13] += 1;
					break;
				default:
					break;
				}
			}
			}
		}
		
		return mDevNum;
	}

	/**
	 * The work runs on a new thread, and get17CMDInfo's return is added to cmdCountTag under lock.
	 * When nothing was counted, the refresh here is the only one; otherwise receiveAccessoryAll
	 * refreshes once the counter is back at zero.
	 */
	@Override
	public void receiveSensorAllType(final String uid, final ArrayList<Integer> allType) {
		if(allType != null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized(lock) {
						cmdCountTag += AllDeviceList.get17CMDInfo(ActivityDevicesMain_Gi.this, uid, allType, 0);
					}
				
					if(allType.size() == 0 || cmdCountTag == 0)
						ActivityDevicesMain_Gi.this.runOnUiThread(rUIAdapter);
				}
			}).start();
		}else{
			// A null type list leads to all stored accessories of this UID but its own AID 0 entry
			// being deleted from the database before the refresh.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized(lock) {
						cmdCountTag += AllDeviceList.get17CMDInfo(ActivityDevicesMain_Gi.this, uid, allType, 0);
					}
					DatabaseManager databaseManager = new DatabaseManager(ActivityDevicesMain_Gi.this);
					databaseManager.deleteDisconnectAccessoryByAccList(uid, new ArrayList<Accessory>());
					// Runs regardless of the counter, so the tiles reflect the deletion at once.
					ActivityDevicesMain_Gi.this.runOnUiThread(rUIAdapter);
				}
			}).start();
		}
	}

	/**
	 * Incremental updates are not applied here; the accessory lists change only through the commit
	 * in receiveAccessoryAll and the database reload.
	 */
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo,boolean isLastCMD) {
		
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
		
	}

	/**
	 * Buffer of accessories per gateway UID, gathered across batches until cmdCountTag reaches
	 * zero. It is created lazily, read and written only under lock, and set to null by the UI
	 * runnable after a commit.
	 */
	private HashMap<String, ArrayList<Accessory>> tempAcc = null;
	/**
	 * Batches are handled only when paringStatus is 1 and the array is non-null. Each call has its
	 * own thread, and lock serialises them. Example: cmdCountTag is 2; gateway A sends a batch and
	 * then its last one (1), then gateway B's last batch brings it to 0, which commits both A's
	 * and B's buffers.
	 */
	@Override
	public void receiveAccessoryAll(final String uid, int paringStatus, int amount,
			final Accessory[] accessorys, final boolean isLastCMD) {
		if(paringStatus == 1 && accessorys != null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized(lock) {	
						if(tempAcc ==null){
							tempAcc = new HashMap<String, ArrayList<Accessory>>();
						}
						ArrayList<Accessory> list;
						if(!tempAcc.containsKey(uid)){
							list = new ArrayList<Accessory>();
							tempAcc.put(uid, list);
						}else{
							list = tempAcc.get(uid);
						}
						Glog.E("Alder", " 11 " + accessorys.length + " cmdCountTag = " + cmdCountTag + " isLastCMD = " + isLastCMD);
						for(Accessory acc : accessorys){
							// contains drops accessories already buffered for this UID, so a
							// repeated batch adds nothing; equality is decided by Accessory's
							// equals.
							if(!list.contains(acc)){
								list.add(acc);
							}
							Glog.E("Alder", " 11 " + acc.getUID() + " cmdCountTag = " + cmdCountTag + " isLastCMD = " + isLastCMD);
						}
						if(isLastCMD){
							cmdCountTag--;
						
							// The commit happens only at zero, and it writes the buffered list of
							// every UID in tempAcc, which is set to null below.
							if(cmdCountTag == 0){
								Glog.E("Corwin", "+++receiveAccessoryAll"+ ", cmdCountTag:" + cmdCountTag);
								DatabaseManager databaseManager = new DatabaseManager(ActivityDevicesMain_Gi.this);
									// For each device with a buffer: its pAccessory becomes the
									// buffered list, and every global accessory with its UID is
									// replaced by the buffer. A real gateway also gets a GATEWAY
									// entry with AID 0, which is what getDeviceNumber counts in
									// slot 0. Stored rows are then aligned with the buffer.
									for(int i=0;i<AllDeviceList.mDeviceList.size();i++){
										Glog.E("Alder", " 1 " + uid + " " + AllDeviceList.mDeviceList.get(i).mstrUid);
										if(tempAcc.containsKey(AllDeviceList.mDeviceList.get(i).mstrUid)){
											TUTK_Gateway gateway = (TUTK_Gateway)AllDeviceList.mDeviceList.get(i);
											list = tempAcc.get(gateway.mstrUid);
											if(accessorys!=null && gateway!=null){
											gateway.pAccessory = list;
											Glog.E("Alder", " 3 " + uid + " " + list.size() + " log = " + AllDeviceList.mAccessoryList.size());
											// The Iterator's remove is used because removing
											// through the list while looping over it with a
											// for-each would throw
											// ConcurrentModificationException.
											Iterator<Accessory> iter = AllDeviceList.mAccessoryList.iterator();
											while(iter.hasNext()){
												if(iter.next().getUID().equals(gateway.mstrUid)){
													Glog.E("Alder", " 5 " + uid + " log = " + AllDeviceList.mAccessoryList.size());
													iter.remove();
													Glog.E("Alder", " 6 " + uid + " log = " + AllDeviceList.mAccessoryList.size());
												}
											}
											AllDeviceList.mAccessoryList.addAll(list);
											
												Glog.E("Alder", " 7 " + uid + " " + AllDeviceList.mDeviceList.get(i).mstrUid);
											
											if(gateway.musClassCode==ClassCode.TUTKGateway) AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(gateway.mstrUid, 0,
														AccessoryType.GATEWAY, 0));
											databaseManager.deleteDisconnectAccessoryByAccList(gateway.mstrUid, list);	
											for(Accessory acc : list){
												Glog.E("Alder", " 8 " + uid + " " + acc.getUID());
										
														// Inserts only pairs of UID, AID and type not
														// already stored, so a repeat commit does not add
														// duplicate rows.
														if (!databaseManager.haveAccessory(acc.getUID(), acc.getAID(), acc.getType())) {
															databaseManager.addAccessory(acc.getUID(), acc.getAID(), acc.getType(), null);
															Glog.E("Alder", " 9 " + uid + " " + acc.getUID());
														}
													
												
											}
											}
										}
									}
								
								
								
								Glog.E("Corwin", "---receiveAccessoryAll"+ ", cmdCountTag:" + cmdCountTag);
								// The counter is checked again under lock on the UI thread,
								// because receiveSensorAllType may have raised it since the
								// commit. If it is no longer zero, tempAcc is kept and committed
								// again at the next zero.
								ActivityDevicesMain_Gi.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										synchronized(lock) {
										if(cmdCountTag == 0){
											setProgressDialogDismiss();
											// Jumps only if the added device's UID had a buffer in
											// this commit. Example: an add returns gateway UID G,
											// G's batches arrive, and goToNext then opens the
											// gateway list.
											if((mRequestCode == REQUEST_CODE_SMARTHOMEDEVICE_ADD) && jumpToList && tempAcc != null && tempAcc.containsKey(mNewAccUID)) {
												jumpToList = false;
												goToNext();
												Glog.E("qqq", "---receiveAccessoryAll, cmdCountTag:" + cmdCountTag);
											}
											tempAcc = null;
										}
										}
										ActivityDevicesMain_Gi.this.runOnUiThread(rUIAdapter);
									}
								});
							}
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}

	@Override
	public void receive_30_Device_Report() {
		
	}

	/**
	 * Asks the first device whose UID matches for all its sensor types; the reply is expected
	 * through receiveSensorAllType. A UID with no match is ignored.
	 */
	@Override
	public void receive_29_DevVer(String uid) {
		for(SmartDevBase dev : AllDeviceList.mDeviceList){
			if(dev.mstrUid.equals(uid)){
				TUTK_Gateway gateway = (TUTK_Gateway)dev;
				gateway.cmdGetAllType();
				break;
			}
		}
	}
	/**
	 * One shared Runnable posted from worker threads and lifecycle methods; each run recomputes
	 * every tile from the current lists.
	 */
	Runnable rUIAdapter = new Runnable() {
		
		@Override
		public void run() {
			refreshUI();
		}
	};
	
	/**
	 * Clearing the field lets the next setProgressDialogShow build a fresh dialog.
	 */
	void setProgressDialogDismiss() {
		if (ProgressDialog != null) {
			ProgressDialog.dismiss();
			ProgressDialog = null;
			Log.d("qqq", "Dismiss");
		}
	}
	
	/**
	 * Builds a new dialog only when none is showing, so the many callers don't stack dialogs. A
	 * user cancel clears the field the same way dismiss does.
	 */
	void setProgressDialogShow() {
		if(ProgressDialog == null || !ProgressDialog.isShowing())
		{
			ProgressDialog = IOTCProgressDialog.show(ActivityDevicesMain_Gi.this, null, getString(R.string.activity_add_device_progress_loading), false, true, 30000L);
			ProgressDialog.setCanceledOnTouchOutside(false);
			ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					ProgressDialog = null;
				}
			});
			Log.d("qqq", "Show");
		}
	}
	
	/**
	 * With all three lists empty every tile is reset. Otherwise each tile gets its count, the
	 * click listener and the enabled background when its count is above zero, and a null listener
	 * and disabled background when it is zero. The dialog is always dismissed, and a pending jump
	 * runs last, after the tiles are drawn.
	 */
	void refreshUI(){
		Log.d("qqq", "refreshUI ++");
		if(!(AllDeviceList.mDeviceList.size()==0 && AllDeviceList.mAccessoryList.size() == 0 && mCameraList.size() == 0)) {
			setProgressDialogDismiss();
			
			int[] mDevNum = getDeviceNumber();

			if(getCameraNumber() > 0){
				button_ipcam.setOnClickListener(this);
				textView_ipcam_count.setVisibility(View.VISIBLE);
				textView_ipcam_count.setText(""+getCameraNumber());
				linearLayout_ipcam.setOnClickListener(this);
				linearLayout_ipcam.setBackgroundResource(R.drawable.btn_linear_bg);
			}else{
				button_ipcam.setOnClickListener(null);
				textView_ipcam_count.setVisibility(View.INVISIBLE);
				linearLayout_ipcam.setOnClickListener(null);
				linearLayout_ipcam.setBackgroundResource(R.drawable.btn_bg_d);
			}
			
			if(getGatewayNumber() > 0){
				button_gateway.setOnClickListener(this);
				textView_gateway_count.setVisibility(View.VISIBLE);
				textView_gateway_count.setText(""+getGatewayNumber());
				linearLayout_gateway.setOnClickListener(this);
				linearLayout_gateway.setBackgroundResource(R.drawable.btn_linear_bg);
			}else{
				button_gateway.setOnClickListener(null);
				textView_gateway_count.setVisibility(View.INVISIBLE);
				linearLayout_gateway.setOnClickListener(null);
				linearLayout_gateway.setBackgroundResource(R.drawable.btn_bg_d);
			}
			
			if(mDevNum != null){
				if(mDevNum[1] > 0){
					button_lighting.setOnClickListener(this);
					textView_lighting_count.setVisibility(View.VISIBLE);
					textView_lighting_count.setText(""+mDevNum[1]);
					linearLayout_lighting.setOnClickListener(this);
					linearLayout_lighting.setBackgroundResource(R.drawable.btn_linear_bg);
				}else{
					button_lighting.setOnClickListener(null);
					textView_lighting_count.setVisibility(View.INVISIBLE);
					linearLayout_lighting.setOnClickListener(null);
					linearLayout_lighting.setBackgroundResource(R.drawable.btn_bg_d);
				}
				
				if(mDevNum[2] > 0){
					button_smartplug.setOnClickListener(this);
					textView_smartplug_count.setVisibility(View.VISIBLE);
					textView_smartplug_count.setText(""+mDevNum[2]);
					linearLayout_smartplug.setOnClickListener(this);
					linearLayout_smartplug.setBackgroundResource(R.drawable.btn_linear_bg);
				}else{
					button_smartplug.setOnClickListener(null);
					textView_smartplug_count.setVisibility(View.INVISIBLE);
					linearLayout_smartplug.setOnClickListener(null);
					linearLayout_smartplug.setBackgroundResource(R.drawable.btn_bg_d);
				}
				
				if(mDevNum[4] > 0){
					button_doorsensor.setOnClickListener(this);
					textView_doorsensor_count.setVisibility(View.VISIBLE);
					textView_doorsensor_count.setText(""+mDevNum[4]);
					linearLayout_doorsensor.setOnClickListener(this);
					linearLayout_doorsensor.setBackgroundResource(R.drawable.btn_linear_bg);
				}else{
					button_doorsensor.setOnClickListener(null);
					textView_doorsensor_count.setVisibility(View.INVISIBLE);
					linearLayout_doorsensor.setOnClickListener(null);
					linearLayout_doorsensor.setBackgroundResource(R.drawable.btn_bg_d);
				}
				
				// These four have no tile layout; swapping the button drawable shows the enabled
				// or disabled state.
				if(mDevNum[5] > 0){
					button_smoke.setBackgroundResource(R.drawable.btn_main_smoke_switch);
					button_smoke.setOnClickListener(this);
					textView_smoke_count.setVisibility(View.VISIBLE);
					textView_smoke_count.setText(""+mDevNum[5]);
				}else{
					button_smoke.setBackgroundResource(R.drawable.btn_smoke_d);
					button_smoke.setOnClickListener(null);
					textView_smoke_count.setVisibility(View.INVISIBLE);
				}
				
				if(mDevNum[6] > 0){
					button_watersensor.setBackgroundResource(R.drawable.btn_main_water_switch);
					button_watersensor.setOnClickListener(this);
					textView_watersensor_count.setVisibility(View.VISIBLE);
					textView_watersensor_count.setText(""+mDevNum[6]);
				}else{
					button_watersensor.setBackgroundResource(R.drawable.btn_water_d);
					button_watersensor.setOnClickListener(null);
					textView_watersensor_count.setVisibility(View.INVISIBLE);
				}
				
				if(mDevNum[7] > 0){
					button_pir.setOnClickListener(this);
					textView_pir_count.setVisibility(View.VISIBLE);
					textView_pir_count.setText(""+mDevNum[7]);
					linearLayout_pir.setOnClickListener(this);
					linearLayout_pir.setBackgroundResource(R.drawable.btn_linear_bg);
				}else{
					button_pir.setOnClickListener(null);
					textView_pir_count.setVisibility(View.INVISIBLE);
					linearLayout_pir.setOnClickListener(null);
					linearLayout_pir.setBackgroundResource(R.drawable.btn_bg_d);
				}
				
				if(mDevNum[8] > 0){
					button_gas.setBackgroundResource(R.drawable.btn_main_gas_switch);
					button_gas.setOnClickListener(this);
					textView_gas_count.setVisibility(View.VISIBLE);
					textView_gas_count.setText(""+mDevNum[8]);
				}else{
					button_gas.setBackgroundResource(R.drawable.btn_gas_d);
					button_gas.setOnClickListener(null);
					textView_gas_count.setVisibility(View.INVISIBLE);
				}
				
				if(mDevNum[9] > 0){
					button_vibrationsensor.setBackgroundResource(R.drawable.btn_main_vibrate_switch);
					button_vibrationsensor.setOnClickListener(this);		
					textView_vibration_count.setVisibility(View.VISIBLE);
					textView_vibration_count.setText(""+mDevNum[9]);
				}else{
					button_vibrationsensor.setBackgroundResource(R.drawable.btn_vibration_d);
					button_vibrationsensor.setOnClickListener(null);		
					textView_vibration_count.setVisibility(View.INVISIBLE);
				}

				if(mDevNum[13] > 0){
					button_siren.setOnClickListener(this);
					textView_siren_count.setVisibility(View.VISIBLE);
					textView_siren_count.setText(""+mDevNum[13]);
					linearLayout_siren.setOnClickListener(this);
					linearLayout_siren.setBackgroundResource(R.drawable.btn_linear_bg);
				}else{
					button_siren.setOnClickListener(null);
					textView_siren_count.setVisibility(View.INVISIBLE);
					linearLayout_siren.setOnClickListener(null);
					linearLayout_siren.setBackgroundResource(R.drawable.btn_bg_d);
				}
				
			}
		} else {
			setProgressDialogDismiss();
			initViewNum();
		}
		
		setProgressDialogDismiss();
		
		if(needJumpToNext){
			// Both flags are cleared before goToNext so a later refresh cannot open the same list
			// again.
			needJumpToNext = false;
			jumpToList = false;
			goToNext();
		}
	}
	
	
	/**
	 * Gives every category its disabled look and removes the button click listeners; count labels
	 * become INVISIBLE and keep their space.
	 */
	void initViewNum(){
		button_ipcam.setBackgroundResource(R.drawable.btn_icon_ipc);
		button_ipcam.setOnClickListener(null);
		textView_ipcam_count.setVisibility(View.INVISIBLE);
		
		button_gateway.setBackgroundResource(R.drawable.btn_gateway_d);
		button_gateway.setOnClickListener(null);
		textView_gateway_count.setVisibility(View.INVISIBLE);
		
		button_lighting.setBackgroundResource(R.drawable.btn_icon_light);
		button_lighting.setOnClickListener(null);
		textView_lighting_count.setVisibility(View.INVISIBLE);
		
		button_smartplug.setBackgroundResource(R.drawable.btn_icon_plug);
		button_smartplug.setOnClickListener(null);
		textView_smartplug_count.setVisibility(View.INVISIBLE);
		
		button_doorsensor.setBackgroundResource(R.drawable.btn_icon_door);
		button_doorsensor.setOnClickListener(null);
		textView_doorsensor_count.setVisibility(View.INVISIBLE);
		
		button_smoke.setBackgroundResource(R.drawable.btn_smoke_d);
		button_smoke.setOnClickListener(null);
		textView_smoke_count.setVisibility(View.INVISIBLE);
		
		button_watersensor.setBackgroundResource(R.drawable.btn_water_d);
		button_watersensor.setOnClickListener(null);
		textView_watersensor_count.setVisibility(View.INVISIBLE);
		
		button_pir.setBackgroundResource(R.drawable.btn_icon_motion);
		button_pir.setOnClickListener(null);
		textView_pir_count.setVisibility(View.INVISIBLE);
		
		button_gas.setBackgroundResource(R.drawable.btn_gas_d);
		button_gas.setOnClickListener(null);
		textView_gas_count.setVisibility(View.INVISIBLE);
		
		button_vibrationsensor.setBackgroundResource(R.drawable.btn_vibration_d);
		button_vibrationsensor.setOnClickListener(null);
		textView_vibration_count.setVisibility(View.INVISIBLE);
		
		button_siren.setBackgroundResource(R.drawable.btn_icon_siren);
		button_siren.setOnClickListener(null);
		textView_siren_count.setVisibility(View.INVISIBLE);

		linearLayout_ipcam.setBackgroundResource(R.drawable.btn_bg_d);
		linearLayout_gateway.setBackgroundResource(R.drawable.btn_bg_d);
		linearLayout_lighting.setBackgroundResource(R.drawable.btn_bg_d);
		linearLayout_smartplug.setBackgroundResource(R.drawable.btn_bg_d);
		linearLayout_doorsensor.setBackgroundResource(R.drawable.btn_bg_d);
		linearLayout_pir.setBackgroundResource(R.drawable.btn_bg_d);
		linearLayout_siren.setBackgroundResource(R.drawable.btn_bg_d);
	}

	/**
	 * Routes taps by view id. Tile taps open the matching list screen; the shared sensor list is
	 * told which type to show through a fixed dev_classcode extra. Menu taps open the other
	 * screens, toggle the menu, log in or out, or quit.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		switch (v.getId()) {
		
		// The plus tile starts the QR add screen; its result comes back as
		// REQUEST_CODE_SMARTHOMEDEVICE_ADD and drives the reload and the jump to the new device's
		// list.
		case R.id.button_plus:
		case R.id.ll_plus:
			intent = intent.setClass(this, qr_codeActivity.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOMEDEVICE_ADD);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		
		case R.id.linearLayout_smartplug:
		case R.id.button_smartplug:
			intent = intent.setClass(this, Activity_SmartPlug_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.linearLayout_lighting:
		case R.id.button_lighting:
			intent = intent.setClass(this, Activity_Lighting_List.class);
			// Lighting uses its own request code, which onActivityResult handles the same way as
			// the other device views.
			startActivityForResult(intent,REQUEST_CODE_SMARTHOE_LIGHTING_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.linearLayout_pir:
		case R.id.button_pir:
			extras.putShort("dev_classcode", (short)ClassCode.PIR_1_Dayang.getValue());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.linearLayout_ipcam:
		case R.id.button_ipcam:
			intent = intent.setClass(this, MultiViewActivity.class);
			startActivityForResult(intent,REQUEST_CODE_KALAYCAM_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.linearLayout_siren:
		case R.id.button_siren:
			extras.putShort("dev_classcode", (short)ClassCode.Siren_1_Dayang.getValue());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.linearLayout_doorsensor:
		case R.id.button_doorsensor:
			extras.putShort("dev_classcode", (short)ClassCode.Door_1_Dayang.getValue());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Door_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.linearLayout_gateway:
		case R.id.button_gateway:
			intent = intent.setClass(this, Activity_Gateway_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOE_GATEWAY_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
				
		case R.id.button_smoke:	
			extras.putShort("dev_classcode", (short)ClassCode.TUTK_Smoke.getValue());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;	
			
		case R.id.button_vibrationsensor:
			extras.putShort("dev_classcode", (short)ClassCode.TUTK_Vibrate.getValue());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.button_watersensor:
			extras.putShort("dev_classcode", (short)ClassCode.TUTK_Water.getValue());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.button_gas:
			extras.putShort("dev_classcode", (short)ClassCode.TUTK_Gas.getValue());
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent,REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// The label chosen in setupSlideMenu matches this test. When logged out, confirming opens
		// the login screen. When logged in, confirming shows the dialog, tears down the device
		// lists, clears the stored login with Logout and runs ChangeLogOutTask.
		case R.id.optLogout:{
			final DatabaseManager databaseManager = new DatabaseManager(this);
			if(DatabaseManager.getLoginAccount().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				TextView view = new TextView(this);
				// applyDimension turns dp into pixels for this screen: 10 dp left and right, 20 dp
				// top and bottom. At a density of 2.0 that is 20 and 40 pixels.
				view.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics()), 
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,getResources().getDisplayMetrics()),
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics()),
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,getResources().getDisplayMetrics()));
				view.setTextSize(20);
				view.setGravity(Gravity.CENTER);
				view.setText("Are you sure to log in?");
				builder.setView(view);

				builder.setCancelable(false)
						.setPositiveButton(setTxtColor(this,getResources().getString(R.string.yes)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										slidingMenu.toggle(false);
										Intent mainIntent = new Intent(ActivityDevicesMain_Gi.this, LoginActivity.class);
										// NEW_TASK with CLEAR_TASK makes the login screen the only
										// activity in a fresh task; this activity is finished with
										// the old task.
										mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(mainIntent);
									}
								})
						.setNegativeButton(setTxtColor(this,getResources().getString(R.string.no)),  null);
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				TextView view = new TextView(this);
				view.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics()),
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,getResources().getDisplayMetrics()),
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics()),
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,getResources().getDisplayMetrics()));
				view.setTextSize(20);
				view.setGravity(Gravity.CENTER);
				view.setText("Are you sure you want to log out?");
				builder.setView(view);

				builder.setCancelable(false)
						.setPositiveButton(setTxtColor(this,getResources().getString(R.string.log_out)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										setProgressDialogShow();
										slidingMenu.toggle(false);
										btnOptLogout.setText("Log in");
										initDeviceList(false, false);
										databaseManager.Logout();
										ChangeLogOutTask changeLoginTask = new ChangeLogOutTask();
										changeLoginTask.execute(new String[]{});
									}
								})
						.setNegativeButton(setTxtColor(this,getResources().getString(R.string.cancel)), null);


				AlertDialog alert = builder.create();
				alert.show();
			}
		} break;
		case R.id.btnInfo: {
			slidingMenu.toggle(false);
			Intent intent1 = new Intent(this, AboutActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
		// The menu's All Devices entry and the title-bar button both just open or close the menu.
		case R.id.btnAllDevices:
		case R.id.bar_left_btn:
			slidingMenu.toggle();
			break;
		case R.id.btnGroups: {
			Intent intent1 = new Intent(this, Activity_GroupList.class);
			startActivityForResult(intent1, REQUEST_CODE_GROUPLIST);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		// Favorites, automation, schedule and settings reuse REQUEST_CODE_GROUPLIST, so their
		// RESULT_OK leads to the log-out branch in onActivityResult.
		case R.id.btnFavorites: {
			Intent intent1 = new Intent(this, Activity_FavoritesList.class);
			startActivityForResult(intent1, REQUEST_CODE_GROUPLIST);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.btnAutomation: {
			slidingMenu.toggle(false);
			Intent intent1 = new Intent(this, ActivityAutomation.class);
			startActivityForResult(intent1, REQUEST_CODE_GROUPLIST);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.btnSchedule: {
			slidingMenu.toggle(false);
			Intent intent1 = new Intent(this, ScheduleListActivity.class);
			startActivityForResult(intent1, REQUEST_CODE_GROUPLIST);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.btnSetting: {
			slidingMenu.toggle(false);
			Intent intent1 = new Intent(this, AccountSettingActivity.class);
			startActivityForResult(intent1, REQUEST_CODE_GROUPLIST);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.btnExit:
			quit();
			break;
		}
	}

	/**
	 * Colours the whole string black with one span from 0 to its length; it is used for the dialog
	 * button labels.
	 */
	public static SpannableStringBuilder setTxtColor(Context context, CharSequence str) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	/**
	 * Calls quit again, which cancels the notifications and deinitialises IOTC even when the
	 * activity ends without the Exit button.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("tpns", "onDestroy");
		quit();
	}
	
	/**
	 * Back tears down the device lists, quits and kills the process. killProcess on its own pid
	 * does not return, so the super call is reached only for other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initDeviceList(false, false);
			quit();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Also called from onDestroy, so after Exit it runs twice: once from the button and once as
	 * the activity is destroyed.
	 */
	public void quit() {
		Log.d("tpns", "quit");
		stopOnGoingNotification();
		
		finish();
		IOTCHomeAutomationCtrl.deinitIOTC();
	}
	
	/**
	 * Cancels notification IDs 0 through lastNotificationId inclusive. For lastNotificationId = 3
	 * that is 0, 1, 2 and 3.
	 */
	private void stopOnGoingNotification() {
		
		NotificationManager mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		int i = 0;
		// When lastNotificationId is negative, the loop does not run and nothing is cancelled.
		while(i<=IOTC_GCM_IntentService.lastNotificationId){
			mManager.cancel(i);    // notify id
			i++;
		}
	}

	/**
	 * Returns false for every result other than SUCCESS, including ones the user could fix; no
	 * prompt is shown here.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}
	
	/**
	 * Stores the new state on the gateway with this UID so other screens can read it; an unknown
	 * UID is ignored.
	 */
	@SuppressWarnings("unused")
	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		
		if(mDevice!=null){
			mDevice.mConnStatus = devConnStatus;
		}
		
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
		
		
	}

	@Override
	public void didResponse_queryDevicePassword(final String strUid,
			short usPassResponse) {
		
	}
	
	/**
	 * Scans the whole list and keeps the last match, so when two entries share a UID the later one
	 * is returned. A null uid or no match returns null.
	 */
	public static FavoritesDB getFavoritesDBByUID(String uid) {
		FavoritesDB mDevice = null;
		if(uid != null){
			for(FavoritesDB sDBbuff : mFavoritesList){
				if(sDBbuff.getUID().equals(uid)){
					mDevice = sDBbuff;
				}
			}
		}
		
		return mDevice;
	}
	
	/**
	 * Runs the log-out step for push messaging and then sends the user to the login screen.
	 */
	class ChangeLogOutTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The thread is started and not waited on; doInBackground returns "0" at once, so
			// onPostExecute runs while that thread may still be working.
			ThreadTPNS mThreadTPNS = new ThreadTPNS(ActivityDevicesMain_Gi.this, 3, 2, 2);
			mThreadTPNS.start();
			return "0";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			setProgressDialogDismiss();
			// doInBackground always returns "0", so this branch always runs and replaces the task
			// with the login screen.
			if(result != null) {
				Log.d("tpns", "result = 0 " + result);
				Intent mainIntent = new Intent(ActivityDevicesMain_Gi.this, LoginActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ActivityDevicesMain_Gi.this.startActivity(mainIntent);
			}
		}
	}
	/**
	 * Receives broadcasts whose action is this class's name. Only the slidingMenu extra changes
	 * anything: the value "favorites" closes the menu without animation.
	 */
	private class ResultStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String uid = intent.getStringExtra("dev_uid");

			String getSlidingMenu = intent.getStringExtra("slidingMenu");
			if("favorites".equals(getSlidingMenu)) {
				slidingMenu.toggle(false);
			}
		}
	}
}
