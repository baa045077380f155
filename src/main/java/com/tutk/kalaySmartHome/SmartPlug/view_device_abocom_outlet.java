/*
 * Shows a single smart-plug accessory on a gateway and lets the user switch it on or off, read its
 * power, current and voltage, open its settings or schedule, mark it as a favourite, or remove it.
 * onCreate reads the gateway UID, class code, accessory type and AID from the intent. It looks up
 * the gateway and accessory in AllDeviceList, registers itself as the gateway's listener and
 * sensor delegate, and asks for the accessory list with cmd24. Gateway callbacks post updateUI to
 * the UI thread, which re-reads the accessory from AllDeviceList and redraws. A toggle tap sends
 * the new state, starts a loading animation and schedules a cmd24 re-query after three seconds;
 * the next updateUI stops the animation and cancels that re-query.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.schedule.Schedule_Activity;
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

import java.io.Serializable;
import java.util.ArrayList;

public class view_device_abocom_outlet extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener, Serializable, IRegisterGatewaySensorListener{

	/**
	 * Tag used for this screen's Glog messages.
	 */
	String TAG = "view_device_abocom_outlet";
	
	/**
	 * Accessory on display. receiveAccessoryAll swaps it for the matching incoming object,
	 * updateUI re-reads it from AllDeviceList, and a local delete sets it to null.
	 */
	private Accessory CurrentAccessory;
	private RelativeLayout view_device_abocom_outlet_block_middle		= null;
	private ImageView view_device_abocom_outlet_0_imageView				= null;
	/**
	 * Loading animation on the plug image; findView and btnListener start it and updateUI stops
	 * it.
	 */
	private AnimationDrawable anim 										= null;
	private TextView view_device_abocom_outlet_watt_quantity			= null;
	private TextView view_device_abocom_outlet_txtVoltage				= null;
	private TextView view_device_abocom_outlet_txtVoltage_quantity		= null;
	private TextView view_device_abocom_outlet_txtCurrent				= null;
	private TextView view_device_abocom_outlet_txtCurrent_quantity		= null;
	
	
	private Button btn_first 		= null;
	private Button btn_second 		= null;
	private Button btn_third 		= null;
	private Button btn_fourth 		= null;
	
	private ImageButton bar_left_btn = null;
	private ImageButton bar_right_btn = null;
	
	/**
	 * Gateway UID from the intent. Together with nAID it finds the accessory in AllDeviceList and
	 * keys the favourites table.
	 */
	private String strUid 			= null;
	private ClassCode classcode		= ClassCode.UNKNOWN;
	/**
	 * Gateway that owns the accessory. This activity registers on it as listener and
	 * delegate_Gateway_Sensor so that gateway replies arrive here.
	 */
	private TUTK_Gateway mDevice	= null;
	private int nAID 				= 0;
	
	private AccessoryType nAccessoryType;
	private TextView tv; 
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.view_titlebar);
		// bar_text is looked up before setContentView, so it is found in the action bar's custom
		// title view set just above.
		tv = (TextView)findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_plug));
		
		setContentView(R.layout.kalay_view_device_abocom_outlet);
		
		bar_left_btn = (ImageButton)findViewById(R.id.bar_left_btn);
		// The left button is hidden but still wired to onClick.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		bar_right_btn = (ImageButton)findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.VISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);
		
		Glog.E("Live", "onCreate:"+TAG);
		Bundle bundle = this.getIntent().getExtras();
		
		// The extras must be present, since bundle is used without a null check. The keys read
		// here are dev_uid, dev_classcode, accessoryType and accessoryAID.
		strUid = bundle.getString("dev_uid");
		classcode = ClassCode.map(bundle.getShort("dev_classcode"));
		nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
		nAID = bundle.getInt("accessoryAID");
		Log.d("getIntent++++++", " dev_uid = " + strUid + " dev_classcode = "+classcode + " AID = " + nAID);
		// findView must run after strUid is set, because it queries the favourites table by that
		// UID.
		findView();
		
		// Plug_2_Dayang plugs hide the watt value and both voltage and current rows; other class
		// codes show them.
		switch(classcode){

			case Plug_2_Dayang:
				view_device_abocom_outlet_watt_quantity.setVisibility(android.view.View.GONE);
				view_device_abocom_outlet_txtVoltage.setVisibility(android.view.View.GONE);
				view_device_abocom_outlet_txtVoltage_quantity.setVisibility(android.view.View.GONE);
				view_device_abocom_outlet_txtCurrent.setVisibility(android.view.View.GONE);
				view_device_abocom_outlet_txtCurrent_quantity.setVisibility(android.view.View.GONE);
			break;

			default:
				break;
		}
		
		// The gateway is used without a null check. Registering both callback fields sends its
		// replies to this screen; onDestroy clears them only if they still point here.
		mDevice = AllDeviceList.getGatewayByUID(strUid);
		mDevice.listener = this;
		mDevice.delegate_Gateway_Sensor = this;
		
		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		// Before each gateway command the accessory is given the gateway's mIotcHACtrl; the same
		// step repeats at every call site below.
		CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
		
		if (mDevice.mstrName!=null && !(mDevice.mstrName.equals(""))){
			tv.setText(mDevice.mstrName);
		}
		
		// Asks for all accessories of this type. The reply reaches receiveAccessoryAll, which
		// triggers updateUI.
		mDevice.cmd24GetAllAccessory(CurrentAccessory.getType());
	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A child screen that returns a delete extra means the accessory is gone, so the same
		// result is passed up and this screen closes. Any request code is accepted here, not only
		// the 2 used by btn_first.
		if (data!=null && data.getExtras()!=null && data.getExtras().containsKey("delete")){
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		super.onActivityResult(requestCode, resultCode, data);
	 }
	
	@Override
	protected void onRestart(){
		super.onRestart();
		if (mDevice!=null){
			mDevice.delegate_Gateway_Sensor = this;
			if (CurrentAccessory!=null){
				CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
				mDevice.cmd24GetAllAccessory(CurrentAccessory.getType());
			}
		}
	}
	
	/**
	 * Binds the views and sets the favourite button from the database. The plug image shows a
	 * running animation until the first updateUI replaces it.
	 */
	private void findView(){
		
		view_device_abocom_outlet_0_imageView			= (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
		view_device_abocom_outlet_watt_quantity			= (TextView) findViewById(R.id.view_device_abocom_outlet_watt_quantity);
		view_device_abocom_outlet_txtVoltage			= (TextView) findViewById(R.id.view_device_abocom_outlet_txtVoltage);
		view_device_abocom_outlet_txtVoltage_quantity	= (TextView) findViewById(R.id.view_device_abocom_outlet_txtVoltage_quantity);
		view_device_abocom_outlet_txtCurrent			= (TextView) findViewById(R.id.view_device_abocom_outlet_txtCurrent);
		view_device_abocom_outlet_txtCurrent_quantity	= (TextView) findViewById(R.id.view_device_abocom_outlet_txtCurrent_quantity);
		
		btn_first = (Button) findViewById(R.id.btn_first);
		btn_second = (Button) findViewById(R.id.btn_second);
		btn_third = (Button) findViewById(R.id.btn_third);
		btn_fourth = (Button) findViewById(R.id.btn_fourth);
		btn_first.setOnClickListener(this);
		btn_second.setOnClickListener(this);
		btn_third.setOnClickListener(this);
		btn_fourth.setOnClickListener(this);
		
		DatabaseManager db = new DatabaseManager(this);
		// A stored value of 1 is treated as favourited and drawn with the highlighted button.
		if(db.getFavoritesUID(strUid) == 1)
		{
			btn_third.setBackgroundResource(R.drawable.btn_collection_h);
		}
		Log.d("sheng", ""+db.getFavoritesUID(strUid));
		
		//Initialize plug button
		view_device_abocom_outlet_0_imageView.setOnClickListener(btnListener);
		// btnListener is attached from the start, so a tap before any data arrives already toggles
		// the plug.
		view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.kalay_ani_light_blue_onlineing_on);
		anim = (AnimationDrawable) view_device_abocom_outlet_0_imageView.getBackground();
		anim.start();	
	}
	
	@Override
	protected void onDestroy(){
		// Cancels any pending re-query so the handler does not send cmd24 after the screen is
		// gone.
		handler_resendCMD27.removeMessages(1);
		if (mDevice!=null){
			// The fields are cleared only if they still point to this instance, so a registration
			// made by a newer screen is kept.
			if (mDevice.listener == this) mDevice.listener = null;
			if (mDevice.delegate_Gateway_Sensor == this) mDevice.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}
	
	private void back(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// back() finishes with the slide-right transition on the first press only; super still
		// gets every back key event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bar_left_btn:
	    		back();
	            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	            break;
			case R.id.bar_right_btn:
				startActivity(new Intent(this, Activity_DeviceElectricityStatistics.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.btn_first:
				// Settings receives this screen's own extras and is started with request code 2,
				// so its delete result returns through onActivityResult.
				Intent intent;
				intent = new Intent();
			    Bundle extras = getIntent().getExtras();
			    intent.putExtras(extras);
			    intent = intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
			    startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.btn_second:
				// The schedule screen gets a new bundle: the gateway's UID, the class code cast to
				// short, and the AID under the key AID rather than accessoryAID.
				TUTK_Gateway device = AllDeviceList.getGatewayByUID(strUid);
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", device.mstrUid);
				bundle.putShort("dev_classcode", (short)classcode.getValue());
				bundle.putInt("AID", nAID);						
				intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, Schedule_Activity.class);
				startActivity(intent);
				break;
				
			case R.id.btn_third:
				// Toggles the favourite. A value of 1 removes the entry for this UID; any other
				// value adds one with the gateway name, UID, AID, an empty string and the
				// accessory type.
				DatabaseManager db = new DatabaseManager(this);
				Log.d("sheng",""+db.getFavoritesUID(strUid)+"   1");
				if(db.getFavoritesUID(strUid) == 1)
				{
					db.deleteFavoritesUID(strUid);
					btn_third.setBackgroundResource(R.drawable.btn_collection_n);
				}else{
					db.addFavorites(mDevice.mstrName, strUid, nAID, "",AllDeviceList.getAccByUIDAID(strUid, nAID).getType() );
					btn_third.setBackgroundResource(R.drawable.btn_collection_h);
				}
				Log.d("sheng",""+db.getFavoritesUID(strUid)+"   2");
				break;
				
			case R.id.btn_fourth:
				// Confirmation dialog: OK runs remove_device, while Cancel has a null listener and
				// only dismisses.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
				
				TextView tView = new TextView(this);
				// Padding is 10 dp left and right and 20 dp top and bottom, converted to pixels
				// for this screen's density.
				tView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
						, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
						, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
						, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
				tView.setTextSize(20);
				tView.setText(getString(R.string.listView_Device_MENU_Remove));
				builder.setView(tView);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						remove_device();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();
				break;
		}
	}
	
	
	/**
	 * Toggles the plug. Status 1 becomes 0 and any other value becomes 1; for example, status 0
	 * sends 1.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.view_device_abocom_outlet_0_imageView:
					view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.kalay_ani_light_blue_onlineing_on);
					// Until updateUI runs again, the image uses upbtnListener, so further taps
					// only re-query and never send a second toggle.
					view_device_abocom_outlet_0_imageView.setOnClickListener(upbtnListener);
					anim = (AnimationDrawable) view_device_abocom_outlet_0_imageView.getBackground();
					anim.start();
					
					try {
						mDevice.delegate_Gateway_Sensor = view_device_abocom_outlet.this;
						CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
						CurrentAccessory.setSmartPlugOpenStatus(CurrentAccessory.getSmartPlugOpenStatus() == 1 ?0 : 1);
						CurrentAccessory.sendChangeSmartPlugOpenStatus(CurrentAccessory.getSmartPlugOpenStatus());
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					// After 3000 ms message 1 re-sends cmd24, unless updateUI has already removed
					// it because a reply came in.
					handler_resendCMD27.sendEmptyMessageDelayed(1, 3000);
					break;
			}
		}	
	};
	
	/**
	 * Used while a toggle is pending: each tap only requests fresh state with cmd24.
	 */
	private View.OnClickListener upbtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.view_device_abocom_outlet_0_imageView:
					
					mDevice.delegate_Gateway_Sensor = view_device_abocom_outlet.this;
					CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
					mDevice.cmd24GetAllAccessory(CurrentAccessory.getType());
					break;
			}
		}	
	};
	
		
	private void remove_device(){
		// Gateways with the TUTKGateway class code are handled in place: cmd20 deletes one AID,
		// then the global list and the database are updated right away. Other gateways go through
		// deviceDelTask, and the screen closes only when its dialog callback fires.
		if ((mDevice.musClassCode == ClassCode.TUTKGateway)){
			mDevice.cmd20DeleteAccessoryItems(1, new int[]{CurrentAccessory.getAID()});
			AllDeviceList.deleAccItem(CurrentAccessory);
			
			// The database primary key is read before the accessory row is deleted, because group
			// membership is removed by that key. Unused groups are then cleared, followed by the
			// accessory row and its favorite entry; the gateway stays.
			DatabaseManager db = new DatabaseManager(this);
			Accessory acc = db.getAccessoryByUIDAID(CurrentAccessory.getUID(), CurrentAccessory.getAID());	
			db.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
			db.deleteNoUsedGroup();
			db.deleteAccessoryByUIDAID(CurrentAccessory.getUID(), CurrentAccessory.getAID(), false);
			if (db.getFavoritesUID(strUid)==1) db.deleteFavoritesUIDAID(strUid, CurrentAccessory.getAID());
			
			// Clearing the reference makes the handler's re-query check skip from here on.
			CurrentAccessory = null;
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("delete", true);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			// The delete extra is set in the dialog callback, so the parent sees the removal only
			// after the task has reported back.
			deviceDelTask mTask = new deviceDelTask(view_device_abocom_outlet.this, mDevice, CurrentAccessory, new Custom_Ok_Dialog.DialogListener() {	
				@Override
				public void click(int nFlag) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("delete", true);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			mTask.execute(new String[0]);
		}
	}

	@Override
	public void connectionStatusChanged(String strUID, DevConnStatus eDevConnStatus, int enFailReason) {
		Glog.E(TAG, "connectionStatusChanged");
	}
	@Override
	public void didCompleteReadData(String strUID, int rdt_ReadCmd, int CH_ID, int readRawDatalength, Object rdt_ReadData) {
		Glog.E(TAG, "didCompleteReadData");
	}
	@Override
	public void didCompleteWriteData(int rdt_WriteCmd, String strUID, int CH_ID, int nCode, int nWrittenRawDataLength, Object written_data) {
		Glog.E(TAG, "didCompleteWriteData");
	}
	@Override
	public void didResponse_queryDevicePassword(String strUID, short rdt_ReadCmd) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	@Override
	public void receiveAccessoryAll(String uid, int accAll, int amount, Accessory[] mAccessory,boolean isLastCMD) {
		Glog.D(TAG, "Ignore - receiveAccessoryAll!!! UID:" + uid);
		boolean isUp = false;
		if (accAll==1){
			if (mAccessory!=null){
				for (Accessory acc:mAccessory){
					if ((CurrentAccessory.getUID().equals(acc.getUID()))&&(CurrentAccessory.getAID()==acc.getAID())&&
							(CurrentAccessory.getType()==acc.getType())){
						acc.setDatabasePrimaryKey(CurrentAccessory.getDatabasePrimaryKey());
						acc.setAvatorPath(CurrentAccessory.getAvatorPath());
						CurrentAccessory = acc;
						isUp = true;
						break;
					}
				}
			}
			if (isUp){
				runOnUiThread(new Runnable() {
					public void run() {
						updateUI();
					}
				});
			}
		}
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,Accessory[] mAccessory) {
		
	}
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int N, byte[] DataInfo, boolean isLastCMD) {
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid,
				AllDeviceList.mAccessoryList, N, DataInfo);
	
		runOnUiThread(new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	public void receive_30_Device_Report() {
		Glog.D(TAG, "receive_30_Device_Report  =======");
		runOnUiThread(new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
		Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:" + uid);
	}

	@Override
	public void receive_29_DevVer(String uid) {
		// done nothing
	}
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,ArrayList<AccessoryDevicePushDataInfo> mAccessoryDevicePushDataInfo) {
		// Only the first entry is read, so the list must not be empty. Status 1 shows the report
		// dialog; other values do nothing.
		if(mAccessoryDevicePushDataInfo.get(0).status == 1){
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,ArrayList<AccessoryDevicePushDataInfo> mAccessoryDevicePushDataInfo) {
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> mType) {
		Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:" + uid);
	}
	
	/**
	 * Re-reads the accessory from AllDeviceList by UID and AID. If it is missing, only a log line
	 * is written, and the animation and any pending re-query stay active.
	 */
	private void updateUI(){
		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		if (CurrentAccessory!=null)
		{
			mDevice.delegate_Gateway_Sensor = this;
			CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
			try {
				// A non-empty accessory name becomes the title and is copied into the gateway's
				// mstrName; otherwise a non-empty gateway name is shown.
				if ((CurrentAccessory.getName()!=null)&&!(CurrentAccessory.getName().equals(""))){
					tv.setText(CurrentAccessory.getName());
					mDevice.mstrName = CurrentAccessory.getName();
					if (!CurrentAccessory.getName().equals(mDevice.mstrName))
						mDevice.mstrName = CurrentAccessory.getName();
				}
				else if ((mDevice.mstrName!=null)&&(!(mDevice.mstrName.equals("")))){
					tv.setText(mDevice.mstrName);
				}
				
				//open smart plug button
				view_device_abocom_outlet_0_imageView.setOnClickListener(btnListener);
				if(CurrentAccessory.getSmartPlugOpenStatus() == 1) {
					view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.btn_lightcontrol_on);
					Glog.D(TAG, "nIsOpen = " + String.valueOf(CurrentAccessory.getSmartPlugOpenStatus()));
					
					view_device_abocom_outlet_watt_quantity.setText(CurrentAccessory.getWatt() + " W");
					view_device_abocom_outlet_txtCurrent_quantity.setText(CurrentAccessory.getAmpere() + " A");
					// A voltage string that contains a minus sign is parsed and 256 is added. For
					// example, -20 becomes 236.0 and is shown as 236.0 V. A string without a minus
					// sign is shown as it is.
					if(CurrentAccessory.getVolt().contains("-")){
						double voltage = 0;
						voltage = Double.parseDouble(CurrentAccessory.getVolt());
						voltage += 256;
						view_device_abocom_outlet_txtVoltage_quantity.setText((voltage + " V"));
					}else{
						view_device_abocom_outlet_txtVoltage_quantity.setText(CurrentAccessory.getVolt() + " V");
					}
					
				} else {
					// When the plug is off, fixed zero readings are shown instead of the
					// accessory's values.
					view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.btn_lightcontrol_off);
					Glog.D(TAG, "nIsOpen = " + String.valueOf(CurrentAccessory.getSmartPlugOpenStatus()));
					view_device_abocom_outlet_watt_quantity.setText("0.0 W");
					view_device_abocom_outlet_txtCurrent_quantity.setText("0.0  A");
					view_device_abocom_outlet_txtVoltage_quantity.setText("0.0  V");
				}
				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// A reply has arrived, so the loading animation stops and the three-second re-query is
			// cancelled.
			if (anim!=null) anim.stop();
			handler_resendCMD27.removeMessages(1);
		}
		else{
			Log.d("shen", "updateUI = null");
		}
	}

	/**
	 * Created in a field initializer and bound to the thread that builds the activity. Message 1
	 * re-sends cmd24 when both the accessory and the gateway are still set. Returning false lets
	 * Handler run its own handleMessage as well.
	 */
	protected Handler handler_resendCMD27 = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					if ((CurrentAccessory!=null)&&(mDevice!=null)){
						mDevice.delegate_Gateway_Sensor = view_device_abocom_outlet.this;
						CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
						mDevice.cmd24GetAllAccessory(CurrentAccessory.getType());
					}
					break;
			}
			return false;
		}
	});
}
