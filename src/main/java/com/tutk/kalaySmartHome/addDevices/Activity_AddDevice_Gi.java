/*
 * Adds a camera or smart-home device. It prefills the form from a scanned "UID/AP/AP-password"
 * string and validates the UID, security code and nickname. It then checks the device with
 * CheckDeviceAlive when wired or EasyWiFiSetting when wireless. Their callbacks call doOK or post
 * to addDeviceHandler, and these start one deviceAddTask at a time to register the device with the
 * cloud account. A successful reply routes to onIPCamAddedToCloud or jumpToAddDeviceSuccess, which
 * save the device in the local database and open Activity_AddDeviceSuccess; onActivityResult hands
 * that screen's result to this screen's caller. mMode decides throughout whether newPassword or
 * the typed code is used.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import appteam.PicturePickerDialog;
import appteam.WifiAdmin;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.tutk.Automation.AutomationDB;
import com.tutk.Automation.ControlByteArray;
import com.tutk.Automation.JsonUtil;
import com.tutk.DeviceOnCloud.VSaaS_JSON_API;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import general.CheckDevListener;
import general.CheckDeviceAlive;
import general.CheckRDTDevListener;
import general.EasyWiFiSetting;
import general.ThreadTPNS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CheckDeviceAlive and EasyWiFiSetting are built with this activity as context and listener, so
 * their results come back in getCheckingErr, getConnected, getRDTCheckingErr and
 * getRDTDeviceCompleted. The Custom_Ok_Dialog listener is registered in onResume.
 */
public class Activity_AddDevice_Gi extends GiSherlockActivity
		implements
			OnClickListener,
			 Custom_Ok_Dialog.DialogListener,CheckDevListener, CheckRDTDevListener {

	public static final int ADD_DEVICE_FROM_CLOUD = 0;
	public static final int ADD_DEVICE_FROM_WIRED = 1;
	public static final int ADD_DEVICE_FROM_WIRELESS = 2;

	/**
	 * Request codes for startActivityForResult. onActivityResult also switches on 0 for
	 * Activity_AddDeviceSuccess and on 10 and 11 for the picture picker, so a new code must differ
	 * from those values and from these.
	 */
	public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 1;
	public final static int REQUEST_CODE_SELECT_AP = 2;
	public final static int REQUEST_CODE_CHECK_DEVICE = 3;
	
	public final static int REQUEST_CODE_NFC = 0x04;
	public final static int REQUEST_CODE_NFC_CONNECTING = 0x05;
	
	public final static int REQUEST_CODE_CHANGE_PWD = 0x06;
	
	/**
	 * Keys of the Bundle that getRDTDeviceCompleted attaches to a HANDLER_WHAT_JUMP_TO_SUCCESS
	 * message. addDeviceHandler reads the class code back as a short and the product name as a
	 * string.
	 */
	private final static String BUNDLE_KEY_DEV_CLASSCODE = "ClassCode";
	private final static String BUNDLE_KEY_PRODNAME = "Prod_Name";

	/**
	 * Generated for each add screen, so every device added gets its own 6-character value. Over
	 * Wi-Fi it is what gets stored locally and sent to the cloud in place of the code typed by the
	 * user.
	 */
	public final String newPasswordRan = ControlByteArray.getRandomCharAndNumr(6);
	/**
	 * Same String as newPasswordRan. Wherever mMode is WIRELESS, this value replaces the typed
	 * security code: it goes to EasyWiFiSetting, to the cloud request, to the local database row
	 * and to the success screen.
	 */
	public final String newPassword = newPasswordRan;

	/**
	 * Message codes on addDeviceHandler: this one (13) and HANDLER_WHAT_PICUPLOAD_COMPLETE (12)
	 * start the cloud request, while 1 and 2 update the progress dialog, so the four values must
	 * stay distinct.
	 */
	private final static int HANDLER_WHAT_JUMP_TO_SUCCESS = 13;

	/**
	 * Reset to false in every onResume and passed to the quit call of whichever setup helper
	 * exists when the activity is destroyed.
	 */
	private boolean mIsItent = false;

	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();
	/**
	 * Row id returned by onDBAddDevice. -1 means no base row was written, because the UID already
	 * had one or the insert threw. The value is handed back to the caller in the request 0 result.
	 */
	private long db_id;

	/**
	 * Router SSID and password. doCheckWireless and the 0x50 check result fill them from the form
	 * for reconnectWifi, and each path into doOK sets both to null first.
	 */
	private String mWifiSSID;
	private String mWifiPassword;

	private String mDeviceName;
	private String mDeviceUID;
	/**
	 * Device security code. onCreate presets it from the scanned string and runAddDevice
	 * overwrites it with the typed code. getConnected does nothing while it is null.
	 */
	private String mDevicePWD;

	private LinearLayout layoutSwitch;
	private LinearLayout layoutAP;
	private LinearLayout layoutWIFI;
	private LinearLayout layoutErr;

	private TextView tvErr;
	private TextView tvSSID;
	private TextView tvWired;
	private TextView tvWireless;

	private EditText edtAPSSID;
	private EditText edtAPpwd;
	private EditText edtWifiPWD;

	private EditText mUIDEdtTxt;
	private EditText mSecurityEdtTxt;
	private EditText mNameEdtTxt;

	private ImageButton btnWired;
	private ImageButton btnWireless;

	private TextView setting_success;
	private TextView text_tips;
	private TextView mRollTextView1;
	private TextView mRollTextView2;
	private TextView mRollTextView3;
	private ImageView mRollImgView;
	
	private ScrollView mScrollView;
	
	private final String TAG = "Activity_AddDevice_Gi";
	/**
	 * Encryption code for the router. When WifiAdmin.isWifi() is true, onCreate sets 6 if the
	 * network's type text contains "WPA2", 4 for any other non-empty type text and 1 when it is
	 * empty. A SelectAPActivity result replaces it, with 6 when that result has no "enc" extra.
	 */
	private int wifi_enc = 4;

	/**
	 * Static, so it outlives this activity instance; getConnected sets it to null.
	 */
	public static MyCamera mTempCamera = null;

	private WifiAdmin WifiAdmin;
	private String mUID = null;
	private String mDeviceSSID = null;
	private String mDeviceNickName = null;
	private String mType = "IP Camera";
	/**
	 * AP name and password. onCreate takes them from the scanned string to prefill the form, and
	 * doCheckWireless reads them back from the edit fields.
	 */
	private String mDevAP;
	private String mDevAPPwd;
	
    private EasyWiFiSetting mEasyWiFi;
    private CheckDeviceAlive mCheckDev;
    
    private boolean mIsWired;

	/**
	 * Image file created when the picture section is tapped. onDBAddDevice stores its absolute
	 * path with the device rows, or null when there is no file.
	 */
	private File devicePicFile;
	private ImageView devicePicView;
	/**
	 * Becomes true once a picture has been shown. From then on, a cancelled take-photo or
	 * choose-photo result no longer deletes devicePicFile.
	 */
	private boolean getPicFileSuccess = false;
	
	/**
	 * The HANDLER_WHAT_PICUPLOAD_COMPLETE message saves a devicePhoto record with fileMedium and
	 * fileSmall only when both flags are true; otherwise that message does nothing.
	 */
	private boolean uploadPicMediumSuccess = false;
	private boolean uploadPicSmallSuccess = false;
	private ParseFile fileMedium;
	private ParseFile fileSmall;

	private static final int HANDLER_WHAT_PICUPLOAD_COMPLETE = 12;
	
	public static final int REQUESTCODE_TAKEPICTURES = 10;
	public static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 11;
    /**
     * Device version from getRDTDeviceCompleted. Its first three chars are copied into the
     * DEVICEVERSION int array, so when non-null it must hold at least three.
     */
    private char[] devVer;

	/**
	 * Created while the activity is constructed on the UI thread, so the delayed scroll runnables
	 * and the delayed doOK calls run on that thread.
	 */
	private Handler handler = new Handler();
	 /**
	  * Progress dialog, null when not shown. mDiaShow creates it only when null, and mDiaDismiss
	  * clears it after dismissing.
	  */
	 private Add_Device_Dialog adddialog ;
    
	 private List<SearchResult> list = new ArrayList<SearchResult>();   

	/**
	 * Non-null while a deviceAddTask runs. Each starter creates a task only when this is null, and
	 * onPostExecute resets it in its finally block, so a second request cannot begin until the
	 * first has finished.
	 */
	private deviceAddTask addTask = null;
	 /**
	  * Values that onDBAddDevice last stored. They are read when the success screen returns, to
	  * build this screen's result.
	  */
	 private String strPassword;
	 private String strDevNickName;
	 private String strUid;
	 /**
	  * True when the scanned string had no "/" part, only a UID; it makes onCreate show the
	  * instruction text in layoutErr.
	  */
	 private boolean flg = false;
	 
	 /**
	  * Starts as WIRED, but onCreate switches it to WIRELESS before the user can act. After that,
	  * only the two mode buttons change it.
	  */
	 private MyMode mMode = MyMode.WIRED;
	 
	 private enum MyMode{
		 WIRED,WIRELESS; 
	 }
	 
	 /**
	  * Prefills the form from the scan extras, looks up the views, picks wireless mode and reads
	  * the current Wi-Fi. The view lookups must come before setFocusOnEdit, which attaches
	  * listeners to edtAPSSID, edtAPpwd, edtWifiPWD and tvSSID.
	  */
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			Bundle bundle = getIntent().getExtras();
			
			if(bundle != null)
			{
				// When extras exist, a "SCAN_RESULT" string is expected; it is split on "/" into
				// UID, AP name and AP password.
				String  mScan = bundle.getString("SCAN_RESULT");
				// Example: "UID/MyAP/secret" gives three parts. mUID is the first, mDevAP is
				// "MyAP", mDevAPPwd is "secret", and the security code defaults to "123456", or
				// "12345678" when the AP name is "dayang". Parts after the third are ignored.
				String[] mm = mScan.split("/");
				mUID = mm[0];
				if(mm.length>2)
				{
					mDevAP = mm[1];
					if(mDevAP.equals("dayang")){ 
						mDevAPPwd = mm[2];
						mDevicePWD = "12345678";
						
					}else{
						mDevAPPwd = mm[2];
						 mDevicePWD = "123456";
					}
					
				}
				else if(mm.length>1)
				{
					// Two parts: UID and AP name, with an empty AP password and the "123456"
					// default code.
					mDevAP = mm[1];
					 mDevicePWD = "123456";
					 mDevAPPwd = "";
				}
				else if(mm.length == 1){
					// One part: only the UID, with the "123456" default. flg then asks the user to
					// join the device's Wi-Fi first.
					mDevicePWD ="123456";
					mDevAPPwd = "";
					flg = true;
				}
			}

			// This activity is passed as the right title button's listener; onClick's
			// imgbtn_bar_right case starts runAddDevice.
			title.setText(getText(R.string.adddev_title));
			showRightImageButton(true,this,R.drawable.btn_title_ok_switch );
			setContentView(R.layout.activity_add_device);
			
			mScrollView = (ScrollView) findViewById(R.id.uidlayout);
			mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
			if(mUID!=null)
			{
				// A UID longer than 20 characters is filtered down to its uppercase letters and
				// digits, so "ABCD-EFGH-IJKL-MNOP-QRST" (24 characters) becomes the 20-character
				// "ABCDEFGHIJKLMNOPQRST". Lowercase letters are dropped by the filter, and UIDs of
				// 20 characters or fewer are kept as they are.
				if(mUID.length()>20){
					String tmp = "";
					for(int t=0;t<mUID.length();t++)
					{
						if(mUID.substring(t, t+1).matches("[A-Z0-9]{1}"))
						{
							tmp += mUID.substring(t, t+1);
						}
					}
					mUID = tmp;
				}
				mUIDEdtTxt.setText(mUID);
				// A scanned UID is locked against editing.
				mUIDEdtTxt.setEnabled(false);
			}
			
			
			mSecurityEdtTxt = (EditText) findViewById(R.id.edtSecurityCode);
			mNameEdtTxt = (EditText) findViewById(R.id.edtNickName);
			
			
			layoutErr = (LinearLayout) findViewById(R.id.layoutErr);
			tvErr = (TextView) findViewById(R.id.tvErr);
			layoutAP = (LinearLayout) findViewById(R.id.layoutAP);
			layoutWIFI = (LinearLayout) findViewById(R.id.layoutWIFI);
			edtAPpwd = (EditText) findViewById(R.id.edtAPPWD);
			edtAPSSID = (EditText) findViewById(R.id.edtAPSSID);
			edtWifiPWD = (EditText) findViewById(R.id.edtWifiPWD);
			tvSSID = (TextView) findViewById(R.id.tvSSID);

			if(mDevAP != null)
			{
				edtAPSSID.setText(mDevAP);
			}
			
			if(mDevAPPwd != null)
			{
				edtAPpwd.setText(mDevAPPwd);
			}
			
			if(mDevicePWD != null)
			{
				mSecurityEdtTxt.setText(mDevicePWD);
			}
			
			// Needs the edit fields and tvSSID found above, since it attaches listeners to them.
			setFocusOnEdit();
			if(flg){
				layoutErr.setVisibility(View.VISIBLE);
			    tvErr.setText("Please link to the WiFi device, then press the tick");
			}
			
			layoutSwitch = (LinearLayout) findViewById(R.id.layoutSwitch);
			btnWired = (ImageButton) findViewById(R.id.btnWired);
			btnWireless = (ImageButton) findViewById(R.id.btnWireless);
			tvWired = (TextView) findViewById(R.id.tvWired);
			tvWireless = (TextView) findViewById(R.id.tvWireless);

			btnWired.setOnClickListener(this);
			btnWireless.setOnClickListener(this);

			// Wireless is the default: the wireless button is highlighted, the AP block hidden and
			// the Wi-Fi block shown.
			btnWireless.setBackgroundResource(R.drawable.btn_wireless_h);
			tvWireless.setTextColor(Color.WHITE);
			layoutAP.setVisibility(View.GONE);
			layoutWIFI.setVisibility(View.VISIBLE);
			mMode = MyMode.WIRELESS;
			
			if(mDevAP != null)
			{
				// A scanned AP name hides the mode switch, so the user stays in wireless mode.
				layoutSwitch.setVisibility(View.GONE);
				layoutAP.setVisibility(View.GONE);
				layoutWIFI.setVisibility(View.VISIBLE);
				edtWifiPWD.setEnabled(true);
				mMode = MyMode.WIRELESS;
			}
			WifiAdmin = new WifiAdmin(this);
			// Turns Wi-Fi on and, when connected, shows the current SSID in tvSSID with its double
			// quotes removed; doCheckWireless later reads it from there.
			WifiAdmin.openWifi();
			if (WifiAdmin.isWifi()) {
				String ssid = WifiAdmin.getSSID().toString().replace("\"", "");
				tvSSID.setText(ssid);
				String enc = WifiAdmin.getEncType(ssid);
				if (enc.length() != 0) {
					if (enc.contains("WPA2")){
						wifi_enc = 6;
					}else{
						wifi_enc = 4;
					}
				} else {
					wifi_enc = 1;
				}
			}
			getWindow().setSoftInputMode(	WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			
			RelativeLayout picSection = (RelativeLayout) findViewById(R.id.picSection);
			// A tap creates a new image file and opens the picker with both picture request codes.
			// If the file cannot be created, the picker does not open and devicePicFile keeps its
			// previous value.
			picSection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						devicePicFile = PicturePickerDialog.createImageFile();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					
					PicturePickerDialog.show(Activity_AddDevice_Gi.this, 
							REQUESTCODE_TAKEPICTURES, devicePicFile, REQUESTCODE_CHOOSEEXISTINGPHOTO);
				}
			});
			devicePicView = (ImageView) findViewById(R.id.devicePic);
			
		}

		/**
		 * Makes the three text fields scroll the form 350 ms after they gain focus or are tapped.
		 * ScrollView.scrollTo clamps its target, so scrolling to the screen height in pixels lands
		 * at the bottom unless the content is more than a screen taller than the view. The click
		 * listeners cover taps on a field that already has focus, since those raise no focus
		 * change.
		 */
		private void setFocusOnEdit() {
			
			edtAPSSID.setOnFocusChangeListener(new OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus){
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metrics);

								mScrollView.scrollTo(0, metrics.heightPixels);

							}
						}, 350);
					}
				}
			});
			
			edtAPSSID.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);

							mScrollView.scrollTo(0, metrics.heightPixels);
						}
					}, 350);
				}
			});
			
			edtAPpwd.setOnFocusChangeListener(new OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus){
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metrics);

								mScrollView.scrollTo(0, metrics.heightPixels);

							}
						}, 350);
					}
				}
			});
			
			edtAPpwd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);

							mScrollView.scrollTo(0, metrics.heightPixels);
						}
					}, 350);
				}
			});
			
			edtWifiPWD.setOnFocusChangeListener(new OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus){
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metrics);

								mScrollView.scrollTo(0, metrics.heightPixels);

							}
						}, 350);
					}
				}
			});
			
			edtWifiPWD.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);

							mScrollView.scrollTo(0, metrics.heightPixels);
						}
					}, 350);
				}
			});
			
			// Opens the Wi-Fi list with the shown SSID; the REQUEST_CODE_SELECT_AP result then
			// sets tvSSID and wifi_enc.
			tvSSID.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Activity_AddDevice_Gi.this, SelectAPActivity.class);
					i.putExtra("ssid", tvSSID.getText().toString());
					startActivityForResult(i, REQUEST_CODE_SELECT_AP);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		}

		 /**
		  * Handles the title OK button and the two mode buttons. Switching to wireless shows the
		  * Wi-Fi block but leaves the AP block as it is. Switching to wired hides both blocks, so
		  * no router details are collected in that mode.
		  */
		 @Override
		 public void onClick(View v) {
			switch (v.getId()) {

			case R.id.imgbtn_bar_right:
				runAddDevice();
				break;				
			case R.id.btnWireless:
				mMode = MyMode.WIRELESS;
				btnWireless.setBackgroundResource(R.drawable.btn_wireless_h);
				tvWireless.setTextColor(Color.WHITE);
				btnWired.setBackgroundResource(R.drawable.btn_wired);
				// If the colour list cannot be loaded, the exception is only logged and the other
				// label keeps its white text.
				try {
					tvWired.setTextColor(ColorStateList
							.createFromXml(getResources(), getResources()
									.getXml(R.drawable.txt_color_add_device)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				layoutWIFI.setVisibility(View.VISIBLE);
				break;
				
			case R.id.btnWired:
				mMode = MyMode.WIRED;
				btnWired.setBackgroundResource(R.drawable.btn_wire_h);
				tvWired.setTextColor(Color.WHITE);
				btnWireless.setBackgroundResource(R.drawable.btn_wireless);
				try {
					tvWireless.setTextColor(ColorStateList
							.createFromXml(getResources(), getResources()
									.getXml(R.drawable.txt_color_add_device)));
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				layoutAP.setVisibility(View.GONE);
				layoutWIFI.setVisibility(View.GONE);
				break;

			}
		}
		 
		 /**
		  * Writes the device to the local database and returns the new base row id, or -1 when the
		  * UID already has a base row or an SQLException occurs. In wireless mode the stored view
		  * password is newPassword, not the typed code. An empty nickname becomes the camera
		  * string for IP_Camera and "Sensor" for other class codes. In every case, strUid,
		  * strDevNickName and strPassword are set for the result that onActivityResult builds.
		  */
		 private long onDBAddDevice(String strProdName,ClassCode usDevClassCode) {
				String dev_nickname = mNameEdtTxt.getText().toString();
				String dev_uid = mUIDEdtTxt.getText().toString().trim();
				String view_pwd = mMode == MyMode.WIRELESS ? newPassword : mSecurityEdtTxt.getText().toString().trim();
				long db_id = -1;

				DatabaseManager manager = new DatabaseManager(this);
				switch (usDevClassCode) {
				case IP_Camera:
					
					if (dev_nickname.length() == 0) {
						dev_nickname = getText(R.string.txt_camera).toString();
					}
					
					
					// IP_Camera also gets an accessory row of type 4. It is added before the base
					// row and is kept even when the base row turns out to be a duplicate.
					if(!manager.haveAccessory(dev_uid, 0, AccessoryType.map((short) 4)))
						manager.addAccessory(dev_uid, 0, AccessoryType.map((short) 4), 
								devicePicFile != null ? devicePicFile.getAbsolutePath() : null);
					
					break;
				}
				if(dev_nickname.length()==0)
					dev_nickname = "Sensor";

				try {
					// A UID that already has a base row skips the insert, leaving db_id at -1,
					// which both callers report as a duplicate.
					if (!manager.haveSmartDevBase(dev_uid)) {
						db_id = manager.addSmartDevBase(dev_uid, usDevClassCode, strProdName,
								dev_nickname, view_pwd, 0, 
								devicePicFile != null ? devicePicFile.getAbsolutePath() : null);
						if(!manager.haveAccessory(dev_uid, 0, ControlByteArray.getAccType(usDevClassCode)))
							manager.addAccessory(dev_uid, 0, ControlByteArray.getAccType(usDevClassCode),
									devicePicFile != null ? devicePicFile.getAbsolutePath() : null);

						Toast.makeText(this,
								getText(R.string.adddev_ok).toString(),
								Toast.LENGTH_SHORT).show();
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
					Toast.makeText(this,
						"database error!!!",
							Toast.LENGTH_SHORT).show();
				}
				
				strUid = dev_uid;
				strDevNickName = dev_nickname;
				strPassword = view_pwd;
				
				return db_id;
			}
			
			/**
			 * Moves the progress dialog to its last step and starts the cloud request for an IP
			 * camera. If addTask is non-null, the call only updates the progress.
			 */
			private void doOK() {
				
				// Message 1 updates the dialog's step views; each update is skipped when mDiaShow
				// has not set that view field.
				addDeviceHandler.sendEmptyMessage(1);
				
				ClassCode usDevClassCode = ClassCode.IP_Camera;
				
				if(addTask==null){
					addTask =new deviceAddTask();
					// The route flag "1" sends a successful cloud reply to onIPCamAddedToCloud, and the
					// class code is fixed to IP_Camera.
					addTask.execute(mMode == MyMode.WIRELESS ? newPassword : mSecurityEdtTxt.getText().toString().trim(),mNameEdtTxt.getText().toString(),mUIDEdtTxt.getText().toString(),
							0+"",ControlByteArray.getAccType(usDevClassCode).getTypeID()+"",usDevClassCode.getValue()+"","IPCamera","1");
				}
				
			}
			
			private void onIPCamAddedToCloud(String dev_uid,String strProdName,ClassCode usDevClassCode,String dev_nickname)
			{
				mDiaDismiss();
				Bundle bundle = null ;
				// Adding stops once the shared camera list holds CAMERA_MAX_LIMITS entries.
				if (ActivityDevicesMain_Gi.mCameraList.size() < ActivityDevicesMain_Gi.CAMERA_MAX_LIMITS) {
					db_id = onDBAddDevice(strProdName,usDevClassCode);
					if (db_id == -1) {
						showAlert(
								this,
								getText(R.string.adddev_tips_warning).toString(),
								getText(R.string.adddev_tips_add_camera_duplicated)
										.toString(), getText(
										R.string.adddev_btn_ok).toString());
					} else {
						
						
						addDeviceHandler.sendEmptyMessage(1);
						Toast.makeText(this,
								getText(R.string.adddev_tips_add_camera_ok).toString(),
								Toast.LENGTH_SHORT).show();
						
						
						
						// Starts ThreadTPNS for the UID with 2, 2, 2; jumpToAddDeviceSuccess
						// passes 2, 2, 1 for Door_1_Dayang.
						ThreadTPNS threadTPNS= new ThreadTPNS(this, mUIDEdtTxt.getText().toString(), 2, 2, 2);
						threadTPNS.start();
						
						// The device-code post runs on its own thread, off the UI thread; its
						// reply is only logged.
						new Thread()
						{
							public void run() {
								String gg = JsonUtil.postDeviceCode("POST", null, new AutomationDB(mNameEdtTxt.getText().toString(),
										mUIDEdtTxt.getText().toString(),usDevClassCode));
								Log.d("POST", gg);
							};
						}.start();
						
						bundle = new Bundle();
						bundle.putShort("DEVICE_CLASS_CODE",
								(short) usDevClassCode.getValue());
						bundle.putString("UID", mUIDEdtTxt.getText().toString());
						// Over Wi-Fi, EasyWiFiSetting has already given the device newPassword;
						// wired, it keeps the typed code.
						bundle.putString("PASSWORD", mMode == MyMode.WIRELESS ? newPassword : mSecurityEdtTxt
								.getText().toString());
					
						if(this.devVer!=null)
						{
							// Chars widen to ints, so version chars with values 1, 2 and 3 become
							// new int[]{1, 2, 3}.
							bundle.putIntArray("DEVICEVERSION", new int[]{this.devVer[0], this.devVer[1], this.devVer[2]});
						}
						
						bundle.putString("dev_prodName", strProdName);
						bundle.putString("dev_Name", strDevNickName);
						
						// The success screen answers request 0 with the class code as result code.
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent = intent.setClass(this, Activity_AddDeviceSuccess.class);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				} else {
					showAlert(this,getText(R.string.adddev_tips_warning),"The IP camera list was already reached the maximum.", getText(R.string.adddev_ok));			
				}					
			}
				
		 /**
		  * Validates the wireless form in order and stops at the first failure: empty SSID, empty
		  * UID, a UID that is not exactly 20 characters, a UID with characters other than letters
		  * and digits, an empty security code, then an empty nickname, which shows a dialog
		  * instead of the inline error. For example, "ABC123" fails the length test. A UID already
		  * in ActivityDevicesMain_Gi.mCameraList, compared ignoring case, also fails. The typed
		  * code is required even though the wireless path later sends newPassword.
		  */
		 private boolean doCheckWireless() {
				boolean ret = false;

				mDevAP =  edtAPSSID.getText().toString();
				mDevAPPwd = edtAPpwd.getText().toString();
			
				mWifiSSID = tvSSID.getText().toString();
				mWifiPassword = edtWifiPWD.getText().toString();
				String dev_uid = mUIDEdtTxt.getText().toString().trim();
				String view_pwd = mSecurityEdtTxt.getText().toString().trim();
				String dev_nickname = mNameEdtTxt.getText().toString();

			
				if (mWifiSSID.length() == 0) {
					tvErr.setText(getText(R.string.adddev_tips_enter_WIFI));
					layoutErr.setVisibility(View.VISIBLE);
				} else if (dev_uid.length() == 0) {
					tvErr.setText(getText(R.string.adddev_tips_dev_uid));
					layoutErr.setVisibility(View.VISIBLE);
				} else if (dev_uid.length() != 20) {
					tvErr.setText(getText(R.string.adddev_tips_dev_uid_character));
					layoutErr.setVisibility(View.VISIBLE);
				} else if(!dev_uid.matches("[a-zA-Z0-9]+")){
					tvErr.setText(getText(R.string.adddev_tips_dev_uid_special_characters));
					layoutErr.setVisibility(View.VISIBLE);
				} else if (view_pwd.length() == 0) {
					tvErr.setText(getText(R.string.adddev_tips_dev_security_code));
					layoutErr.setVisibility(View.VISIBLE);
				} else if (dev_nickname.length() == 0) {
					showAlert(this, getText(R.string.adddev_tips_warning).toString(),
							getText(R.string.adddey_tips_camera_noname).toString(), getText(
									R.string.adddev_btn_ok).toString());
				} else {
					ret = true;
					for (HomeAutomationCamera tempCam : ActivityDevicesMain_Gi.mCameraList) {
						if (dev_uid.equalsIgnoreCase(tempCam.smartHomeCamera
								.getUID())) {
							ret = false;
							break;
						}
					}
					if (!ret) {
						tvErr.setText(getText(R.string.adddev_tips_add_camera_duplicated));
						layoutErr.setVisibility(View.VISIBLE);
					}
				}

				return ret;
			}
			
			/**
			 * Same checks as doCheckWireless except the SSID test. It returns true only when every
			 * check passes and the UID is not already in the camera list.
			 */
			private boolean doCheckWired() {
				boolean ret = false;
				
				String dev_uid = mUIDEdtTxt.getText().toString().trim();
				String view_pwd = mSecurityEdtTxt.getText().toString().trim();
				String dev_nickname = mNameEdtTxt.getText().toString();

				if (dev_uid.length() == 0) {
					tvErr.setText(getText(R.string.adddev_tips_dev_uid));
					layoutErr.setVisibility(View.VISIBLE);
				} else if (dev_uid.length() != 20) {
					tvErr.setText(getText(R.string.adddev_tips_dev_uid_character));
					layoutErr.setVisibility(View.VISIBLE);
				} else if(!dev_uid.matches("[a-zA-Z0-9]+")){
					tvErr.setText(getText(R.string.adddev_tips_dev_uid_special_characters));
					layoutErr.setVisibility(View.VISIBLE);
				} else if (view_pwd.length() == 0) {
					tvErr.setText(getText(R.string.adddev_tips_dev_security_code));
					layoutErr.setVisibility(View.VISIBLE);
				} else if (dev_nickname.length() == 0) {
					showAlert(this, getText(R.string.adddev_tips_warning).toString(),
							getText(R.string.adddey_tips_camera_noname).toString(), getText(
									R.string.adddev_btn_ok).toString());
				} else {
					ret = true;
					for (HomeAutomationCamera tempCam : ActivityDevicesMain_Gi.mCameraList) {
						if (dev_uid.equalsIgnoreCase(tempCam.smartHomeCamera
								.getUID())) {
							ret = false;
							break;
						}
					}
					if (!ret) {
						tvErr.setText(getText(R.string.adddev_tips_add_camera_duplicated));
						layoutErr.setVisibility(View.VISIBLE);
					}
				}

				return ret;
			}
			
			private void doCancel() {
				Intent intent = new Intent();
				setResult(0, intent);
				finish();
			}

			/**
			 * Every result first closes the progress dialog, whatever its request code.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
				super.onActivityResult(requestCode, resultCode, data);
				
				mDiaDismiss();
				Glog.E("Gianni", "2s dismiss by onActivityResult");
				switch (requestCode) {
					// Result of Activity_AddDeviceSuccess. It builds this screen's result intent,
					// with qr_codeActivity set as its class, passes the success screen's
					// resultCode straight through, and finishes. The view password is the
					// "newPassword" extra when present. When the "enterGatewaySensorListPage"
					// extra is present instead, that flag is sent and no view_pwd is added.
					// Otherwise strPassword is sent.
					case 0:{
						
						Intent intent = new Intent();
						intent.setClass(this, qr_codeActivity.class);

						Bundle bundle = new Bundle();
						bundle.putLong("db_id", db_id);
						bundle.putString("dev_nickname", strDevNickName);
						bundle.putString("dev_uid", strUid);
						bundle.putString("view_acc", "admin");
						if(data!=null && data.hasExtra("newPassword"))
						{
							String newPwd = data.getStringExtra("newPassword");
							bundle.putString("view_pwd", newPwd);
						}
						else if(data!=null && data.hasExtra("enterGatewaySensorListPage")){
							bundle.putBoolean("enterGatewaySensorListPage", 
									data.getBooleanExtra("enterGatewaySensorListPage", false));
						}
						else
						{
							bundle.putString("view_pwd", strPassword);
						}
						bundle.putInt("camera_channel", 0);
						intent.putExtras(bundle);
						setResult(resultCode, intent);
						finish();
						
						break;
					}
					case REQUEST_CODE_GETUID_BY_SCAN_BARCODE:
					// Scanner result: the UID comes from "SCAN_RESULT" or, failing that, the
					// "result" extra. It gets the same over-20-character filter as in onCreate,
					// without the "/" split.
					if (resultCode == RESULT_OK) {
						String contents = data.getStringExtra("SCAN_RESULT");
						
						if (contents == null) {
							Bundle bundle = data.getExtras();
							if (bundle != null) {
								contents = bundle.getString("result");
							}
						}
						if (contents != null) {
							if(contents.length()>20){
								String tmp = "";
								for(int t=0;t<contents.length();t++)
								{
									if(contents.substring(t, t+1).matches("[A-Z0-9]{1}"))
									{
										tmp += contents.substring(t, t+1);
									}
								}
								contents = tmp;
							}
							mUIDEdtTxt.setText(contents);
							mSecurityEdtTxt.requestFocus();
						}
					}
					break;
				case REQUEST_CODE_SELECT_AP:
					if (resultCode == RESULT_OK) {
						String WiFiSSID = data.getStringExtra("SSID");
						// A missing "enc" extra gives 6.
						wifi_enc = data.getIntExtra("enc", 6);
						if (WiFiSSID != null) {
							tvSSID.setText(WiFiSSID);
						}
					}
					break;
					
				case REQUEST_CODE_CHECK_DEVICE:
				{
						// Result codes from the device check: 0x50 reconnects the phone to the
						// router from the form, 0x4f goes on to doOK, and 0x51 first puts the
						// "new" extra into the security field. In wireless mode doOK still sends
						// newPassword, so that field only matters when wired. Other codes do
						// nothing.
						switch(resultCode)
						{
							case 0x50:
								mWifiSSID = tvSSID.getText().toString();
		        		        mWifiPassword = edtWifiPWD.getText().toString();
		        		        reconnectWifi();
								break;
							case 0x4f:
								mWifiSSID = null;
		        		        mWifiPassword = null;
		        		        doOK();
								break;
							case 0x51:
								mWifiSSID = null;
		        		        mWifiPassword = null;
		        		        mSecurityEdtTxt.setText(data.getStringExtra("new"));
		        		        doOK();
								break;
							
						}
						break;
				}
				case REQUEST_CODE_CHANGE_PWD:
				{
						switch(resultCode)
						{
							// OK behaves like the 0x51 case. Cancelling passes RESULT_CANCELED to
							// this screen's caller and closes this screen.
							case RESULT_OK:
								mWifiSSID = null;
		        		        mWifiPassword = null;
		        		        mSecurityEdtTxt.setText(data.getStringExtra("new"));
		        		        doOK();
								break;
							case RESULT_CANCELED:
								setResult(RESULT_CANCELED);
								finish();
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								break;
							
						}
						break;
				}
				
				case REQUESTCODE_TAKEPICTURES:
					
					// A cancelled capture deletes the new file unless a picture was shown earlier.
					if(resultCode != RESULT_OK)
					{
						if(!getPicFileSuccess && devicePicFile != null)
						{
							devicePicFile.delete();
							devicePicFile = null;
						}
						break;
					}
					
					// The flag is set even when the file does not exist; in that case the image
					// view is left unchanged.
					if(devicePicFile != null && devicePicFile.exists())
					{
						PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
					}
					getPicFileSuccess = true;
					break;
					
				case REQUESTCODE_CHOOSEEXISTINGPHOTO:
					
					if(resultCode != RESULT_OK || data == null)
					{
						if(!getPicFileSuccess && devicePicFile != null)
						{
							devicePicFile.delete();
							devicePicFile = null;
						}
						break;
					}
					
					Uri selectedImage = data.getData();
					try {
						// The chosen gallery image is copied into devicePicFile, so onDBAddDevice
						// stores that same path. A failed copy deletes the file whatever
						// getPicFileSuccess says, leaving no picture.
						PicturePickerDialog.copyFileContent(
								PicturePickerDialog.getFileFromGalley(Activity_AddDevice_Gi.this, selectedImage), devicePicFile);
					} catch (IOException e) {
						e.printStackTrace();
						if(devicePicFile != null)
						{
							devicePicFile.delete();
							devicePicFile = null;
						}
						break;
					}
					
					if(devicePicFile != null)
					{
						PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
					}
					getPicFileSuccess = true;
					break;
				}

			}

			private boolean isSDCardValid() {
				return Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
			}

			/**
			 * Adds the router to the phone's Wi-Fi configuration through WifiAdmin, passing 1 as
			 * the type for an empty password and 3 otherwise. mWifiPassword must be non-null; its
			 * one caller reads it from an EditText just before. Nothing is added when
			 * CreateWifiInfo returns null.
			 */
			private void reconnectWifi(){
				
				
				WifiConfiguration wcg = null;
				
				if(mWifiPassword.equals("")){
					wcg =WifiAdmin.CreateWifiInfo(mWifiSSID, mWifiPassword, 1);
				}else{
					wcg =WifiAdmin.CreateWifiInfo(mWifiSSID, mWifiPassword, 3);
				}
				
				
				
				if(wcg != null){
					WifiAdmin.openWifi();
					WifiAdmin.addNetwork(wcg);
				}
				
			}
			
			/**
			 * Back closes the screen without setting a result, so the caller receives
			 * RESULT_CANCELED.
			 */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					return false;
				default:
					return super.onKeyDown(keyCode, event);
				}
			}
			
			
			
			/**
			 * Creates and shows the progress dialog only when none exists, then looks up its step
			 * views and starts the waiting animation. A dialog that exists but is hidden is not
			 * shown again. The handler's progress messages need these view fields, which is why
			 * runDeviceCheck calls this before starting a check.
			 */
			void mDiaShow() {
		        if (adddialog == null) {
		        	adddialog=new Add_Device_Dialog(this);
		        	adddialog.show();
		        }
		        
		        mRollTextView1 = (TextView)adddialog.findViewById(R.id.roll_1);
		        mRollTextView2 = (TextView)adddialog.findViewById(R.id.roll_2);
		        mRollTextView3 = (TextView)adddialog.findViewById(R.id.roll_3);
		        mRollImgView   = (ImageView)adddialog.findViewById(R.id.wait_animation);
		        text_tips   = (TextView)adddialog.findViewById(R.id.text_tips);
		        setting_success   = (TextView)adddialog.findViewById(R.id.setting_success);
		        AnimationDrawable animDrawable = (AnimationDrawable) mRollImgView.getBackground();
		        animDrawable.start();
			}
			
		    /**
		     * Dismisses and clears the dialog only when it is showing; one that exists but is
		     * hidden keeps its reference.
		     */
		    void mDiaDismiss(){
		        if (adddialog != null && adddialog.isShowing()){
		        	     adddialog.dismiss();
		        	     adddialog=null;
					}
		    }
			
		    /**
		     * Runs on the UI thread's looper, which also keeps AsyncTask.execute on the UI thread,
		     * where it must be called. Messages 12 and 13 start the cloud request with route "0",
		     * leading to jumpToAddDeviceSuccess, using the class code and product name from the
		     * message bundle. Message 1 sets the first two step markers to one drawable and the
		     * third to another, hides the animation and shows the success text. Message 2 updates
		     * the first two markers and the tip text.
		     */
		    private Handler addDeviceHandler = new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					if(msg.what == HANDLER_WHAT_PICUPLOAD_COMPLETE && uploadPicMediumSuccess 
							&& uploadPicSmallSuccess)
					{
						ParseObject devicePhoto = new ParseObject("devicePhoto");
						devicePhoto.put("AID", 0);
						devicePhoto.put("UID", mUIDEdtTxt.getText().toString());
						devicePhoto.put("picMedium", fileMedium);
						devicePhoto.put("picSmall", fileSmall);
						devicePhoto.put("userID", ParseUser.getCurrentUser());
						devicePhoto.saveInBackground();
						
						if(addTask==null){
							addTask =new deviceAddTask();
							addTask.execute(new String[]{mMode == MyMode.WIRELESS ? newPassword : mSecurityEdtTxt.getText().toString().trim(),mNameEdtTxt.getText().toString(),mUIDEdtTxt.getText().toString(),
									0+"",ControlByteArray.getAccType(ClassCode.map(bundle.getShort(BUNDLE_KEY_DEV_CLASSCODE))).getTypeID()+"",bundle.getShort(BUNDLE_KEY_DEV_CLASSCODE)+"",
											""+bundle.getString(BUNDLE_KEY_PRODNAME),"0"});
						}
						
					}
					else if(msg.what == HANDLER_WHAT_JUMP_TO_SUCCESS)
					{
						if(addTask==null){
							addTask =new deviceAddTask();
							addTask.execute(new String[]{mMode == MyMode.WIRELESS ? newPassword : mSecurityEdtTxt.getText().toString().trim(),mNameEdtTxt.getText().toString(),mUIDEdtTxt.getText().toString(),
									0+"",ControlByteArray.getAccType(ClassCode.map(bundle.getShort(BUNDLE_KEY_DEV_CLASSCODE))).getTypeID()+"",bundle.getShort(BUNDLE_KEY_DEV_CLASSCODE)+"",
											""+bundle.getString(BUNDLE_KEY_PRODNAME),"0"});
						}
					}
					else if(msg.what==1)
					{
						if(mRollTextView1!=null)
							mRollTextView1.setBackgroundResource(R.drawable.ic_no_d);
						if(mRollTextView2!=null)
							mRollTextView2.setBackgroundResource(R.drawable.ic_no_d);
						if(mRollTextView3!=null)
							mRollTextView3.setBackgroundResource(R.drawable.ic_no_n);
						if(text_tips!=null)
							text_tips.setText(getText(R.string.add_device_progress_three));
						if(mRollImgView!=null)
							mRollImgView.setVisibility(View.GONE);
						if(setting_success!=null)
							setting_success.setVisibility(View.VISIBLE);
					}
					else if(msg.what==2)
					{	
						if(mRollTextView1!=null)
							mRollTextView1.setBackgroundResource(R.drawable.ic_no_d);
						if(mRollTextView2!=null)
							mRollTextView2.setBackgroundResource(R.drawable.ic_no_n);
						if(text_tips!=null)
							text_tips.setText(getText(R.string.add_device_progress_tow));
					}
					return false;
				}
			});
			
			//后台自动登录的结果
			@Override
			public void getCheckingErr(int result) {
				// Positive results are forwarded as handler messages, so 1 and 2 move the progress
				// dialog on. A zero or negative result closes the dialog and shows the matching
				// warning through runOnUiThread, whichever thread calls back. For example, -10 is
				// device not found, -9 network unreachable, -3 wrong password and -6 cannot join
				// the AP. 0 and unlisted negative codes only close the dialog.
				Glog.D("Gianni", TAG + ",getCheckingErr!!!result:" + result);
				if(result > 0){
					addDeviceHandler.sendEmptyMessage(result);
				}else{
					mDiaDismiss();
					Glog.E("Gianni", "2s dismiss by getCheckingErr");
					final int fResult = result;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (fResult) {
							case -10:
								showAlert(
										Activity_AddDevice_Gi.this,
										getText(R.string.adddev_tips_warning).toString(),
										getText(R.string.adddev_tips_failed_not_fund).toString(),
										getText(R.string.adddev_btn_ok).toString());
								
								break;
							case -9:
								showAlert(
										Activity_AddDevice_Gi.this, 
										getText(R.string.adddev_tips_warning).toString(), 
										getText(R.string.adddev_tips_network_unreachable).toString(), 
										getText(R.string.adddev_btn_ok).toString());
								break;
							case -4:
								showAlert(
										Activity_AddDevice_Gi.this, 
										getText(R.string.adddev_tips_warning).toString(), 
										getText(R.string.adddev_tips_failed_set_wifi).toString(), 
										getText(R.string.adddev_btn_ok).toString());
								break;
							case -8:
								showAlert(
										Activity_AddDevice_Gi.this,
										getText(R.string.adddev_tips_warning).toString(),
										getText(R.string.adddev_tips_failed_get_wifilist).toString(),
										getText(R.string.adddev_btn_ok).toString());
								break;
							case -3:
								showAlert(
										Activity_AddDevice_Gi.this,
										getText(R.string.adddev_tips_warning).toString(),
										getText(R.string.adddev_tips_pws_not_correct).toString(),
										getText(R.string.adddev_btn_ok).toString());
								
								break;
							case -5:
								showAlert(
										Activity_AddDevice_Gi.this, 
										getText(R.string.adddev_tips_warning).toString(), 
										getText(R.string.adddev_tips_failed_create_session).toString(), 
										getText(R.string.adddev_btn_ok).toString());
								break;
							case -6:
								showAlert(
										Activity_AddDevice_Gi.this, 
										getText(R.string.adddev_tips_warning).toString(), 
										getText(R.string.adddev_tips_cant_connect_AP).toString(), 
										getText(R.string.adddev_btn_ok).toString());
								break;
							case -7:
								showAlert(
										Activity_AddDevice_Gi.this, 
										getText(R.string.adddev_tips_warning).toString(), 
										getText(R.string.adddev_tips_failed_create_channel).toString(), 
										getText(R.string.adddev_btn_ok).toString());
								break;
							case -2:
								showAlert(
										Activity_AddDevice_Gi.this,
										getText(R.string.adddev_tips_warning).toString(),
										getText(R.string.adddev_tips_check_failed).toString(),
										getText(R.string.adddev_btn_ok).toString());
								break;
							case -1:
								showAlert(
										Activity_AddDevice_Gi.this, 
										getText(R.string.adddev_tips_warning).toString(), 
										getText(R.string.adddev_tips_check_unknown).toString(),
										getText(R.string.adddev_btn_ok).toString());
								break;
							}
						}
					});
				}
			}
			
			/**
			 * Called when the device answers. With mDevicePWD set, it checks whether the code has
			 * 8 to 20 characters made of one run of letters and one run of digits, in either
			 * order: "abc12345" passes, "123456" is too short and "a1b2c3d4" mixes them. In either
			 * branch it clears mTempCamera and, 1500 ms later on the UI thread, clears the Wi-Fi
			 * fields and calls doOK. With mDevicePWD null nothing happens.
			 */
			@Override
			public void getConnected(MyCamera camer) {
				Glog.D("Gianni", TAG + ",getConnected!!!");
				
				boolean correcFormat = true;
				if(mDevicePWD != null){
					if (mDevicePWD.length() >= 8 && mDevicePWD.length() <= 20) {
						if(!(mDevicePWD.matches("[a-zA-Z]+[0-9]+") ||
								mDevicePWD.matches("[0-9]+[a-zA-Z]+")))
							correcFormat = false;
					} else
						correcFormat = false;

					mTempCamera = null;

					if (!correcFormat) {
						mTempCamera = null;
						
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mWifiSSID = null;
								mWifiPassword = null;
								doOK();
							}
						}, 1500);
						
					}else{
						mTempCamera = null;
						
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mWifiSSID = null;
								mWifiPassword = null;
								doOK();
							}
						}, 1500);
					}
				}
			}
			
			//RDT校验结果
			@Override
			public void getRDTCheckingErr(int nErrorCodeMain, int nErrCodeSub,
					int nTimeOut) {
				// Acts on two code pairs. With 5566 and 7788 it closes the dialog for any
				// nTimeOut, and nTimeOut 0 also shows a not-found failure. With 1 and 1, nTimeOut
				// 1 closes the dialog with the same failure and 2 is posted as message 2 to
				// advance the progress dialog. Other pairs are ignored.
				Glog.D("Gianni", TAG + ",getRDTCheckingErr!!!");
				if(nErrorCodeMain == 5566 && nErrCodeSub == 7788){
					mDiaDismiss();
					switch(nTimeOut){
					case 0:
						showAddDeviceFailDialog(
								Activity_AddDevice_Gi.this, 
								getText(R.string.adddev_tips_failed_title).toString(), 
								getText(R.string.adddev_tips_failed_not_fund).toString(), 
								getText(R.string.ok));
						break;
					case 1:
						break;
					}
				}else if(nErrorCodeMain == 1 && nErrCodeSub == 1){
					switch(nTimeOut){
					case 1:
						mDiaDismiss();
						showAddDeviceFailDialog(
								Activity_AddDevice_Gi.this, 
								getText(R.string.adddev_tips_failed_title).toString(), 
								getText(R.string.adddev_tips_failed_not_fund).toString(), 
								getText(R.string.ok));
						break;
					case 2:
						addDeviceHandler.sendEmptyMessage(nTimeOut);
						break;
					}
				}
			}

			//RDT 校验成功
			@Override
			public void getRDTDeviceCompleted(String strProdName,
					ClassCode usDevClassCode, short pPassResponse, int c15WiFiResponse, char[] _devVer) {
				// Keeps the device version, then acts on pPassResponse. 0 closes the dialog with a
				// not-found failure. 1 posts HANDLER_WHAT_JUMP_TO_SUCCESS with the product name
				// and class code, so the cloud request starts from the UI thread. Other values
				// change nothing.
				Glog.D("Gianni", TAG + ",getRDTDeviceCompleted!!!");
				devVer=_devVer;
				switch(pPassResponse){
				case 0:
					mDiaDismiss();
					showAddDeviceFailDialog(
							Activity_AddDevice_Gi.this, 
							getText(R.string.adddev_tips_failed_title).toString(), 
							getText(R.string.adddev_tips_failed_not_fund).toString(), 
							getText(R.string.ok));
					break;
				case 1:
					Bundle param = new Bundle();
					param.putString(BUNDLE_KEY_PRODNAME, strProdName);
					param.putShort(BUNDLE_KEY_DEV_CLASSCODE, (short)usDevClassCode.getValue());
					Message msg = addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS);
					msg.setData(param);
					msg.sendToTarget(); 
					break;
				}
			}
			
			//RDT对码(校验在线)
			void runDeviceCheck(String deviceName,String deviceUID,String devicePWD,String ssid,String wifiPWD,String devAP,String devAPPwd, boolean isWired)
			{
				// Shows the progress dialog first, so its views exist for the callbacks, and then
				// starts the check. Wired runs CheckDeviceAlive with name, UID and code; wireless
				// runs EasyWiFiSetting with the AP and router details plus newPassword. The helper
				// is kept in a field so onDestroy can stop it.
				mDiaShow();
				if(isWired)
				{
								
					mCheckDev = new CheckDeviceAlive(this, this, this, deviceName, 
							deviceUID, devicePWD);
					mCheckDev.startCheck();
				}
				else
				{
					Log.d("shen", "start EasyWiFi setting");
					mEasyWiFi = new EasyWiFiSetting(this, this, this, deviceName, 
							deviceUID, devicePWD, devAP, devAPPwd, ssid, wifiPWD, newPassword);
					mEasyWiFi.startSetWiFi();
				}
					
			}
			
			/**
			 * Registers this activity with Custom_Ok_Dialog each time it comes to the front.
			 */
			@Override
			protected void onResume() {
				super.onResume();
				Log.i("Tank", "onResume");
				mIsItent = false;
				Custom_Ok_Dialog.registDialogListener( this);
			}
			
			@Override
			protected void onStop() {

				super.onStop();
				Log.i("Tank", "onStop");
			}
			 
			@Override
			protected void onDestroy() {
				super.onDestroy();
				Log.i("Tank", "onDestroy");
				// Closing the screen stops any setup still in progress, passing the current
				// mIsItent flag through.
				if(mEasyWiFi != null)
					mEasyWiFi.quit(mIsItent);
				
				if(mCheckDev != null)
					mCheckDev.quit(mIsItent);
			}
			
			/**
			 * Entry point of the OK button. It validates the form for the current mode and, if
			 * valid, stores the typed code in mDevicePWD for getConnected and starts
			 * runDeviceCheck. Wired mode clears the router fields and passes null for every Wi-Fi
			 * and AP value. Wireless passes the trimmed SSID, router password, AP name and AP
			 * password.
			 */
			void runAddDevice()
			{
				if(mMode == MyMode.WIRED)
				{
					mWifiPassword = null;
	    	        mWifiSSID = null;
	    	        if(doCheckWired())
					{
						String dev_nickname = mNameEdtTxt.getText().toString();
						String dev_uid = mUIDEdtTxt.getText().toString().trim();
						String view_pwd = mSecurityEdtTxt.getText().toString().trim();
				        mDevicePWD = view_pwd;
				        
						runDeviceCheck(dev_nickname, dev_uid, view_pwd, null, null, null, null, true);
					}
				}
				else
				{
					if(doCheckWireless())
					{
						String dev_nickname = mNameEdtTxt.getText().toString();
						String dev_uid = mUIDEdtTxt.getText().toString().trim();
						String view_pwd = mSecurityEdtTxt.getText().toString().trim();
						String ssid = tvSSID.getText().toString().trim();
						String wifi_pwd = edtWifiPWD.getText().toString().trim();
						String ap = edtAPSSID.getText().toString().trim();
						String ap_pwd = edtAPpwd.getText().toString().trim();
				        mDevicePWD = view_pwd;
						runDeviceCheck(dev_nickname, dev_uid, view_pwd, ssid, wifi_pwd, ap, ap_pwd, false);
						
					}
				}
				
			}
			
			/**
			 * Reached through deviceAddTask route "0" after a successful cloud reply. For
			 * IP_Camera it calls runAddDevice again, starting a new check round. Each class code
			 * listed after IP_Camera follows the steps of onIPCamAddedToCloud without the camera
			 * limit: save locally, start ThreadTPNS, post the device code and open
			 * Activity_AddDeviceSuccess. Other class codes do nothing here.
			 */
			public void jumpToAddDeviceSuccess(String strProdName,ClassCode usDevClassCode) { 
				Glog.D("Gianni", "jumpToAddDeviceSuccess = "+usDevClassCode);
				switch(usDevClassCode)
				{
					case IP_Camera:
						runAddDevice();
						break;
					case TUTKGateway:
					case Sampo_AIR_CONDITIONER:
					case TUTK_Plug: 
					case TUTK_Light:
					case TUTK_PIR:
					case TUTK_Door:
					case TUTK_Water:
					case TUTK_Smoke:
					case TUTK_Siren:
					case TUTK_Gas:
					case TUTK_Vibrate:
					case Plug_1_Dayang:
					case Plug_2_Dayang:
					case Light_1_Dayang:
					case Light_2_Dayang:
					case PIR_1_Dayang:
					case Door_1_Dayang:
					case Siren_1_Dayang:
					
						mDiaDismiss();
						Glog.E("Gianni", "2s dismiss by jumpToAddDeviceSuccess");
						db_id = onDBAddDevice(strProdName,usDevClassCode);
						if (db_id == -1) {
							showAlert(
									this,
									getText(R.string.adddev_tips_warning).toString(),
									getText(R.string.adddev_tips_add_camera_duplicated)
											.toString(), getText(
											R.string.adddev_btn_ok).toString());
						} else {
							// Door_1_Dayang gets 1 as ThreadTPNS's last argument; every other
							// listed type gets 2.
							if(usDevClassCode!=ClassCode.Door_1_Dayang){
							ThreadTPNS threadTPNS= new ThreadTPNS(this, mUIDEdtTxt.getText().toString(), 2, 2, 2);
							threadTPNS.start();
							}else{
								ThreadTPNS threadTPNS= new ThreadTPNS(this, mUIDEdtTxt.getText().toString(), 2, 2, 1);
								threadTPNS.start();
							}
							
							new Thread()
							{
								public void run() {
									String gg = JsonUtil.postDeviceCode("POST", null, new AutomationDB(mNameEdtTxt.getText().toString(),
											mUIDEdtTxt.getText().toString(),usDevClassCode));
									Log.d("POST", gg);
								};
							}.start();
							
							Bundle bundle = new Bundle();
							
							bundle.putShort("DEVICE_CLASS_CODE",(short) usDevClassCode.getValue());
							bundle.putString("UID", mUIDEdtTxt.getText().toString());
							bundle.putString("PASSWORD", mMode == MyMode.WIRELESS ? newPassword : mSecurityEdtTxt
									.getText().toString());
							
							if(this.devVer!=null)
							{
								bundle.putIntArray("DEVICEVERSION",  new int[]{this.devVer[0], this.devVer[1], this.devVer[2]});
							}
							
							bundle.putString("dev_prodName", strProdName);
							bundle.putString("dev_Name", strDevNickName);
							
							// The success screen answers request 0 with the class code, not
							// RESULT_OK, as result code; case 0 below passes it on.
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent = intent.setClass(this, Activity_AddDeviceSuccess.class);
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
						break;
						
				}
			}
			
			/**
			 * Failure dialog whose button also closes the progress dialog; the message is centred
			 * when the framework's message view is found.
			 */
			protected void showAddDeviceFailDialog(Context context, CharSequence title, 
					CharSequence message,CharSequence btnTitle ) {
				
		        // Create the builder
		        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		        dlgBuilder.setTitle(title);
		        dlgBuilder.setMessage(message);
		        dlgBuilder.setPositiveButton(
		        		btnTitle, 
		                new DialogInterface.OnClickListener() {     
		                    public void onClick(DialogInterface dialog, int which) {
		                    	mDiaDismiss();
		                    	Glog.E("Gianni", "2s dismiss by showAddDeviceFailDialog,setPositiveButton");
		                    }
		                } );
		        
		        if (!isFinishing()) {	//防止android.view.WindowManager$BadTokenException
			        TextView messageText = (TextView) dlgBuilder.show().findViewById(android.R.id.message);
			        if (null != messageText )
			        	messageText.setGravity(Gravity.CENTER_HORIZONTAL);
			    }
			}
			
			/**
			 * Same warning dialog without centring; its button also closes the progress dialog.
			 */
			protected void showAlert(Context context, CharSequence title, CharSequence message ,CharSequence btnTitle) {
		        // Create the builder
		        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		        dlgBuilder.setTitle(title);
		        dlgBuilder.setMessage(message);
		        dlgBuilder.setPositiveButton(
		        		btnTitle, 
		                new DialogInterface.OnClickListener() {     
		                    public void onClick(DialogInterface dialog, int which) {
		                    	mDiaDismiss();
		                    	Glog.E("Gianni", "2s dismiss by showAlert,setPositiveButton");
		                    }
		                } );
		        
		        if (!isFinishing()) {	//防止android.view.WindowManager$BadTokenException
			        		dlgBuilder.show();
		        }
			}

			@Override
			public void click(int request) {
				Log.d("qqq", "request 11 = "+request);
			}
			
			/**
			 * Background job that registers the device with the cloud account and then stores it
			 * locally. The eight string params are, in order: security password, nickname, UID, a
			 * fixed "0", accessory type id, class code, product name, and a route flag. A route
			 * flag of "1" goes to onIPCamAddedToCloud, "0" goes to jumpToAddDeviceSuccess, and any other
			 * value shows a plain dialog.
			 */
			class deviceAddTask extends AsyncTask<String, Integer, String>{

				/**
				 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after
				 * the background work.
				 */
				String  routeFlag;
				ClassCode usDevClassCode;
				String strProdName ;
				
				
				 String dev_nickname = null;
				 String dev_uid = null;
				 /**
				  * These initializers run when the task is constructed, and each place that
				  * creates it runs on the UI thread, so the login account is read before the
				  * background work begins.
				  */
				 DatabaseManager manager = new DatabaseManager(Activity_AddDevice_Gi.this);
			     String login = manager.getLoginAccount();
				
				@Override
				protected String doInBackground(String... params) {
					
					try {
						// The cloud call waits ten seconds first; an interrupt is only logged and
						// the call goes ahead.
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					Log.d("shen", "DevicecAPI_Add");
					
					// Only params 0 to 5 go to the cloud API, together with the login account and
					// "admin"; params 6 and 7 are kept for onPostExecute.
					String result = VSaaS_JSON_API.DevicecAPI_Add(login, "admin",String.valueOf(params[0]),
							String.valueOf(params[1]),String.valueOf(params[2]), String.valueOf(params[3]), String.valueOf(params[4]),
							String.valueOf(params[5]));
					
					dev_nickname = String.valueOf(params[1]);
					dev_uid = String.valueOf(params[2]);
					 strProdName  = String.valueOf(params[6]);
					// The class code text is parsed as an int and narrowed to short; a non-numeric
					// value throws NumberFormatException on the background thread.
					usDevClassCode = ClassCode.map((short) Integer.parseInt(String.valueOf(params[5])));
					
					routeFlag  = String.valueOf(params[7]);
					
					return result;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						
						
						// A null or empty reply shows a not-found failure. A "code" of "1" is
						// routed by routeFlag, "-3" reports that another user already owns the
						// device, and any other code shows the server's "message". A missing key
						// or malformed JSON ends in JSONException and a "Data error" dialog.
						if(result!=null && !result.equals("")){
							
							Log.d("JSON Response qqq", result);
							JSONObject jsonResponse = new JSONObject(result);
							
							Log.d("qqq", "usDevClassCode = "+usDevClassCode+"    strProdName ="+strProdName );
						
							
								
								if (jsonResponse.getString("code").equals("1")) {
									
									
									if(routeFlag.equals("0")){
										jumpToAddDeviceSuccess(strProdName, usDevClassCode);
									} else if(routeFlag.equals("1")){
										onIPCamAddedToCloud( dev_uid,strProdName,usDevClassCode,dev_nickname);
										
									}else{
										mDiaDismiss();
										Custom_Ok_Dialog dlg1 = new Custom_Ok_Dialog(Activity_AddDevice_Gi.this,"",getResources().getString(R.string.ok),1);
										dlg1.show();
									}
									
								
								}else if(jsonResponse.getString("code").equals("-3")){
									
									mDiaDismiss();
									Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(Activity_AddDevice_Gi.this,"The device has been bound to other users.",getResources().getString(R.string.ok),1);
									dlg.show();
								}else{
									mDiaDismiss();
									Custom_Ok_Dialog dlg1 = new Custom_Ok_Dialog(Activity_AddDevice_Gi.this,jsonResponse.getString("message"),getResources().getString(R.string.ok),1);
									dlg1.show();
								}
							 
							
						}else
						{
							Log.d("JSON Response qqq", "result==null");
							mDiaDismiss();
							showAddDeviceFailDialog(
									Activity_AddDevice_Gi.this, 
									getText(R.string.adddev_tips_failed_title).toString(), 
									getText(R.string.adddev_tips_failed_not_fund).toString(), 
									getText(R.string.ok));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						mDiaDismiss();
						Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(Activity_AddDevice_Gi.this,"Data error",getResources().getString(R.string.ok),1);
						dlg.show();
						return;
					} finally {
						// Runs on every path, including the return in the catch, so a later start
						// can create a new task.
						addTask = null;
						Log.d("qqq", "addTask = null");
					}
				}	
			}

			
			private class SearchResultListAdapter extends BaseAdapter {

				public SearchResultListAdapter(LayoutInflater inflater) {
					mInflater = inflater;
				}

				@Override
				public int getCount() {

					return list.size();
				}

				@Override
				public Object getItem(int position) {

					return list.get(position);
				}

				@Override
				public long getItemId(int position) {

					return position;
				}

				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					SearchResult sr = (SearchResult) getItem(position);
					ViewHolder holder;
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.search_device_result, parent, false);
						holder = new ViewHolder();

						holder.uid = (TextView) convertView.findViewById(R.id.uid);
						holder.ip = (TextView) convertView.findViewById(R.id.ip);

						convertView.setTag(holder);

					}else{
						holder = (ViewHolder) convertView.getTag();
					}
					
					holder.uid.setText(sr.UID);
					holder.ip.setText(sr.IP);				
					
					return convertView;
				}

				private LayoutInflater mInflater;

				public final class ViewHolder {
					
					public TextView uid;
					public TextView ip;

				}
			}

			private class SearchResult {
				
				public String UID;
				public String IP;
				
				public SearchResult(String uid, String ip,int port) {
					UID = uid;
					IP = ip;
				}
			}

}
