/*
 * Shows the detail screen for one sensor accessory attached to a gateway. onCreate reads the
 * gateway UID, accessory AID, class code and accessory type from the launching intent. It looks up
 * the gateway and accessory in AllDeviceList, registers itself as the gateway's sensor delegate
 * and sends the accessory's function query. findView picks the icon and wires the bottom buttons,
 * while updateUI and updateDoorUI refresh the title, trigger, open/closed and battery views as
 * callbacks arrive. The buttons open the settings screen, toggle a favorite or remove the
 * accessory; removal ends the activity with a "delete" result that the parent screen receives.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.Door.DoorUpDeviceTask;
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
import java.util.Timer;

/**
 * Implements both device listener interfaces, but onCreate only hooks it into the gateway as
 * delegate_Gateway_Sensor, so the sensor callbacks are the ones it is registered for here.
 */
public class view_device_all_sensor  extends GiSherlockActivity implements IRegisterSmartDevListener,View.OnClickListener,java.io.Serializable,IRegisterGatewaySensorListener{

	/**
	 * Tag for the lifecycle and callback log lines below.
	 */
	String TAG = "view_device_abocom_outlet";

	private ImageView view_device_abocom_outlet_0_imageView = null;
	private AnimationDrawable anim = null;
	private Button btn_first = null;
	private Button btn_second = null;
	private Button btn_third = null;
	private Button btn_fourth = null;
	
	private ImageButton bar_left_btn; 
	private ImageButton bar_right_btn;
	private LinearLayout event_btn_linearlayout;
	private LinearLayout lin_top;
	
	/**
	 * strUid with nAID identifies this accessory in AllDeviceList and in the database; both are
	 * read once in onCreate and never change afterwards.
	 */
	private String strUid = null;
	
	private ClassCode mClassCode = ClassCode.UNKNOWN;

	private int nAID = 0;
	private Timer timer = null;
	private final static int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;
	/**
	 * Message codes handled by handler: DOWN_FIRMWARE starts DoorUpDeviceTask and
	 * DOOR_DEVICE_STATUS refreshes the door views.
	 */
	protected static final int DOWN_FIRMWARE = 0;
	protected static final int DOOR_DEVICE_STATUS = 2;
	private boolean isDoor = false;
	/**
	 * Replaced with a fresh lookup on each updateUI call and set to null after a gateway-side
	 * removal, which is why updateDoorUI checks it for null.
	 */
	private Accessory CurrentAccessory;
	private AccessoryType nAccessoryType;
	private TextView tv;
	private ImageView img_battery;
	private TextView txt_battery;
	private TextView txt_sensor_status;
	private LinearLayout lin_triggered;
	private LinearLayout lin_battery;
	private TUTK_Gateway mDevice;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The extras must be present: getExtras returns null without them and the next line would
		// throw; a missing numeric key reads as 0.
		Bundle  b = this.getIntent().getExtras();
		mClassCode = ClassCode.map((short) b.getShort("dev_classcode"));
		strUid = b.getString("dev_uid");
		nAccessoryType = AccessoryType.map(b.getInt("accessoryType"));
		nAID = b.getInt("accessoryAID");
		
		// bar_text sits in the custom action bar layout, so it can be found here before
		// setContentView.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		tv= (TextView) findViewById(R.id.bar_text);

		// Neither lookup is null-checked, so the gateway and the accessory must already be in
		// AllDeviceList when this screen starts.
		mDevice = AllDeviceList.getGatewayByUID(strUid);
		// From here on the gateway delivers sensor callbacks to this activity; onDestroy undoes
		// it.
		mDevice.delegate_Gateway_Sensor = this;
		CurrentAccessory =  AllDeviceList.getAccByUIDAID(strUid, nAID);
		// The accessory gets the gateway's control object before the query is sent; a
		// NoSuchMethodException from the query is only printed.
		CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
		try {
			CurrentAccessory.sendCMD27QueryFunction();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		setContentView(R.layout.kalay_view_device_all_sensor);

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn); 
		// Both title buttons are hidden yet still get listeners; onClick treats the left one as
		// back and has no case for the right one.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn); 
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);
		lin_triggered = (LinearLayout) findViewById(R.id.lin_triggered);
		lin_battery = (LinearLayout) findViewById(R.id.lin_battery);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		txt_battery = (TextView) findViewById(R.id.txt_battery);
		txt_sensor_status = (TextView) findViewById(R.id.txt_sensor_status);

		// Starts blank; only updateDoorUI writes an open or closed text here.
		txt_sensor_status.setText("");
		Glog.E("Live", "onCreate:" + TAG);

		// Door types also set isDoor, which makes every findView call start the door status task.
		// For doors, a non-empty gateway name replaces the title.
		switch (nAccessoryType) {
        case LIGHT:
        	tv.setText(getText(R.string.title_activity_lighting));
            break;
        case PLUG:
        	tv.setText(getText(R.string.title_activity_plug));
            break;
        case IPCAM:
        	tv.setText(getText(R.string.title_activity_ipcamera));
            break;
        case DOOR_SENSOR:
        case Door_1_Dayang:
        	tv.setText(getText(R.string.title_activity_door));
        	if(mDevice.mstrName!=null&&!mDevice.mstrName.equals("") )
        		tv.setText(mDevice.mstrName);
        	isDoor = true;
           break;
        case SMOKE_SENSOR:
        	tv.setText(getText(R.string.title_activity_smoke));
            break;
        case SIREN_SENSOR:
        case Siren_1_Dayang:
        	tv.setText(getText(R.string.title_activity_siren));
            break;
        case WATERLEAK_SENSOR:
        	tv.setText(getText(R.string.title_activity_water));
            break;
        case PIR_SENSOR:
        case PIR_1_Dayang:
        	tv.setText(getText(R.string.title_activity_PIR));
        break;
        case GAS_SENSOR:
        	tv.setText(getText(R.string.title_activity_GAS));
        break;
        case VIBRATE_SENSOR:
        	tv.setText(getText(R.string.title_activity_vibrate));
        break;
        default:
            break;
	    }

		findView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data ==null ||data.getExtras() == null){
			findView();
			updateUI();
		}else{
			if(data.getExtras().containsKey("delete")){
				setResult(RESULT_OK, data);
				this.finish();
				this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);	
			}else{
				findView();
				updateUI();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the accessory again because receive_27_28_Only_N_DataInfo replaces the whole
	 * accessory list. The title takes the accessory name and then the gateway name, so a non-empty
	 * gateway name wins: accessory "Hall" with gateway "Home" shows "Home". A trigger value of 1
	 * shows the triggered row for every type except Door_1_Dayang.
	 */
	private void updateUI(){
			CurrentAccessory =  AllDeviceList.getAccByUIDAID(strUid, nAID);
			if(CurrentAccessory!=null){
				CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
				Log.d("alder", "acc = " + CurrentAccessory.getName()+"gateway = " +mDevice.mstrName);
				if(CurrentAccessory.getName()!=null&&!CurrentAccessory.getName().equals(""))
					tv.setText(CurrentAccessory.getName());
			// Inside the null check, so the title stays unchanged when the accessory is no longer
			// in the list.
			if(mDevice.mstrName!=null&&!mDevice.mstrName.equals(""))
				tv.setText(mDevice.mstrName);
			try {
				Log.d("birch", "CurrentAccessory.getTrigger() =  " + CurrentAccessory.getTrigger());
				if(CurrentAccessory.getTrigger() == 1&& CurrentAccessory.getType()!=AccessoryType.Door_1_Dayang)
					lin_triggered.setVisibility(View.VISIBLE);
				else
					lin_triggered.setVisibility(View.INVISIBLE);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			}
	
	}

	/**
	 * Built during construction on the UI thread, so its messages run there and DoorUpDeviceTask
	 * is started from the UI thread. Returning false leaves the message to the Handler's own
	 * handleMessage as well.
	 */
	private Handler handler =new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_FIRMWARE:
				// The handler is passed in so the task can post results back to this screen.
				new DoorUpDeviceTask(view_device_all_sensor.this,CurrentAccessory,handler).execute(CurrentAccessory.getUID());
				break;
			case DOOR_DEVICE_STATUS:
				updateDoorUI();
				break;
			}
			return false;
		}
	});
	/**
	 * Trigger 1 shows the open door icon and text, and any other value shows the closed ones. The
	 * battery row is visible only in the low case; otherwise it is hidden, although its content is
	 * still set to the normal state.
	 */
	private void updateDoorUI(){
		// The local copy is used only for the null test; the calls below read the field.
		Accessory mCurrentAccessory =  CurrentAccessory;
		try {
			if(mCurrentAccessory != null){
				Log.d("birch", "updateDoorUI CurrentAccessory.getTrigger() =  " + CurrentAccessory.getTrigger()+
						"CurrentAccessory.getAlarm() = " +CurrentAccessory.getAlarm());
				if(CurrentAccessory.getTrigger() == 1 ){
					view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_door);
					txt_sensor_status.setText(R.string.open_s);
				}else{
					view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_door_close);
					txt_sensor_status.setText(R.string.close_s);
				}
				if(CurrentAccessory.getAlarm() < 2800){//electricity 电量小于2800
					lin_battery.setVisibility(View.VISIBLE);
					img_battery.setBackgroundResource(R.drawable.icon_lowbattery_n);
					txt_battery.setText(R.string.low_battrey);
					txt_battery.setTextColor(getResources().getColor(R.color.viewfinder_laser));
				}else{
					lin_battery.setVisibility(View.INVISIBLE);
					img_battery.setBackgroundResource(R.drawable.icon_lowbattery_d);
					txt_battery.setText(R.string.ok_battrey);
					txt_battery.setTextColor(getResources().getColor(R.color.txt_gray));
				}
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from onCreate and after every child screen returns, so the views, listeners and
	 * favorite highlight are re-read each time.
	 */
	private void findView() {
		if(isDoor)
			handler.sendEmptyMessage(DOWN_FIRMWARE);
		lin_top = (LinearLayout)findViewById(R.id.lin_top);
		TextView txt_triggered_time = (TextView) findViewById(R.id.txt_triggered_time);
		view_device_abocom_outlet_0_imageView = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);


		int statusResId;
		// For a TUTKGateway class code the icon comes from the accessory type; other listed codes
		// get a fixed icon, and unlisted codes leave the layout's default background.
		switch (mClassCode) {
			case TUTKGateway:
				//调用接口取得该accessory 的Icon
				statusResId = SmartDevFactory.getIconResIdByAccessoryType(nAccessoryType);
				view_device_abocom_outlet_0_imageView.setBackgroundResource(statusResId);
				break;
			case Door_1_Dayang:
			case TUTK_Door:
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_door);
				break;
			case PIR_1_Dayang:
			case TUTK_PIR:
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_pir);
				break;
			case TUTK_Water:
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_water);
				break;
			case TUTK_Gas:
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_gas);
				break;
			case  TUTK_Smoke:
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_smoke);
				break;
			case TUTK_Vibrate:
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_vibration);
				break;
			case Siren_1_Dayang:
			case TUTK_Siren:
				view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.icon_siren);
				break;
			default:
				break;
		}

		// A stored custom picture, when one exists, is loaded over the class-code icon chosen
		// above.
		DatabaseManager dbManager=new DatabaseManager(view_device_all_sensor.this);
		String devicePicPath = dbManager.getAccessoryPicPathByUIDAID(strUid,nAID);
		String temp_str;
		if(devicePicPath!=null){
			File devicePicFile = new File(devicePicPath);
			// The picture is used only when the path names an existing regular file and the class
			// code is not Door_1_Dayang; door screens keep the icon that updateDoorUI switches.
			if(devicePicPath!=null&&
					devicePicFile!=null&&
					devicePicFile.isFile()&&
					devicePicFile.exists()&&
					mClassCode!=ClassCode.Door_1_Dayang){
				temp_str = Uri.fromFile(devicePicFile).toString();
				ImageLoader.getInstance().displayImage(temp_str,view_device_abocom_outlet_0_imageView);
			}
		}


		{
			// The event button row and the second button are always hidden here. The third button
			// shows the favorite state, where a value of 1 from getFavoritesUID means the UID is
			// already a favorite.
			btn_first = (Button) findViewById(R.id.btn_first);
			event_btn_linearlayout  = (LinearLayout) findViewById(R.id.event_btn_linearlayout);
			event_btn_linearlayout.setVisibility(View.GONE);

			btn_second = (Button) findViewById(R.id.btn_second);
			btn_second.setVisibility(View.GONE);

			btn_third = (Button) findViewById(R.id.btn_third);
			DatabaseManager dbManager2=new DatabaseManager(view_device_all_sensor.this);
			
			// The favorite check uses only the gateway UID, not the AID, so any favorited
			// accessory on the same gateway highlights this button too.
			if(1==dbManager2.getFavoritesUID(strUid)){
				btn_third.setBackgroundResource(R.drawable.btn_collection_h);
			}
			btn_third.setOnClickListener(this);
			btn_fourth = (Button) findViewById(R.id.btn_fourth);
		}
		btn_first.setOnClickListener(this);
		btn_fourth.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		// The delegate is cleared only while it still points at this activity, so a screen that
		// registered itself later keeps its callbacks.
		if (mDevice != null && mDevice.delegate_Gateway_Sensor == this)
			mDevice.delegate_Gateway_Sensor = null;
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back(){

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);	

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down of a back press calls back(); held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
		}

		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {

		case R.id.bar_left_btn:
			back();
			break;

			// Passes the launching extras unchanged to the settings screen; its result, including
			// a "delete" flag, comes back through onActivityResult.
			case R.id.btn_first:
				Bundle  b3 = this.getIntent().getExtras();
				intent.putExtras(b3);
				intent = intent.setClass(view_device_all_sensor.this, Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(intent,2);
				view_device_all_sensor.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

		case R.id.btn_third:
			{
				// Toggles the favorite: if the UID is already a favorite, its entry is removed;
				// otherwise a new entry is stored with the type name, UID, AID, an empty string
				// and the accessory type from AllDeviceList.
				DatabaseManager dbManager=new DatabaseManager(this);
				if(1==dbManager.getFavoritesUID(strUid)){
					dbManager.deleteFavoritesUID(strUid);
					btn_third.setBackgroundResource(R.drawable.btn_collection_n);
				}else{	
					dbManager.addFavorites(nAccessoryType.name(), strUid, nAID, "",AllDeviceList.getAccByUIDAID(strUid, nAID).getType());
					btn_third.setBackgroundResource(R.drawable.btn_collection_h);
				}
			}
			break;
			case R.id.btn_fourth:
				// Confirmation dialog padded 10dp left and right and 20dp top and bottom,
				// converted to pixels; only the OK button calls remove_device, and cancel just
				// closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
				TextView dialogInfo = new TextView(this);
				dialogInfo.setPadding((int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20 , this.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10,this.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20 , this.getResources().getDisplayMetrics()));
				dialogInfo.setTextSize(20);
				dialogInfo.setText(getString(R.string.listView_Device_MENU_Remove));
				builder.setView(dialogInfo);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											remove_device();
										}
									});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();
			break;

		}
	}


	/**
	 * Gateways whose class code is not TUTKGateway are removed through deviceDelTask, which
	 * finishes this screen once its dialog is clicked. TUTKGateway accessories are deleted right
	 * here, from both the gateway and local storage.
	 */
	private void remove_device() {
		if(mDevice.musClassCode != ClassCode.TUTKGateway){
			new deviceDelTask(this,mDevice,CurrentAccessory,new Custom_Ok_Dialog.DialogListener() {

				@Override
				public void click(int index) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("delete", true);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					view_device_all_sensor.this.finish();
					view_device_all_sensor.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}).execute();
		}else{
			// Tells the gateway to delete one item whose AID is this accessory's, then removes it
			// from the in-memory list.
			mDevice.cmd20DeleteAccessoryItems(1, new int[]{CurrentAccessory.getAID()});
			AllDeviceList.deleAccItem(CurrentAccessory);
			DatabaseManager dbManager=new DatabaseManager(view_device_all_sensor.this);
			// The stored record is read before its row is deleted because its primary key is
			// needed to remove its group membership; deleteNoUsedGroup then drops groups left
			// empty.
			Accessory tempGateway = dbManager.getAccessoryByUIDAID(CurrentAccessory.getUID(),CurrentAccessory.getAID());
			dbManager.deleteGroupAccessory((int) tempGateway.getDatabasePrimaryKey());
			dbManager.deleteNoUsedGroup();
			dbManager.deleteAccessoryByUIDAID(CurrentAccessory.getUID(),CurrentAccessory.getAID(), false);
			// Presence is tested by UID, but only the entry with this AID is deleted.
			if(1==dbManager.getFavoritesUID(strUid)){
				dbManager.deleteFavoritesUIDAID(strUid, CurrentAccessory.getAID());
			}
			// Cleared so that updateDoorUI skips its work if a door status message still arrives.
			CurrentAccessory=null;
			// The "delete" flag tells the parent screen, through its onActivityResult, that the
			// accessory is gone.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("delete", true);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			view_device_all_sensor.this.finish();
			view_device_all_sensor.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	}


	@Override
	public void connectionStatusChanged(String strDID, DevConnStatus devConnStatus, int arg2) {
		Glog.E(TAG, "connectionStatusChanged");
	}

	@Override
	public void didCompleteReadData(String arg0, int arg1, int arg2, int arg3, Object arg4) {
		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int arg0, String arg1, int arg2, int arg3, int arg4, Object arg5) {
		Glog.E(TAG, "didCompleteWriteData");
	}

	
	private static String getString(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == (byte) 0x00)
				break;
			sb.append((char) buf[i]);
		}
		return sb.toString();
	}

	@Override
	public void didResponse_queryDevicePassword(String strDID, short device_state) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	@Override
	public void receiveAccessoryAll(String uid, int state, int nTotalCount,
			Accessory[] accItems,boolean IsUpdate) {
	}


	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accItems) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,byte[] N_27_28_DataInfo, boolean IsUpdate) {
		// Merges the incoming data into the global accessory list and stores the result back, then
		// posts updateUI to the UI thread, where view changes must happen.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid,AllDeviceList.mAccessoryList, amount, N_27_28_DataInfo);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUI();
			}
		});
	}



	@Override
	public void receive_30_Device_Report() {
		// Refreshes the title and triggered row when the gateway reports.
		updateUI();
	}

	@Override
	public void receiveDeleteAccessory(String uid, int result, int[] aid) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Shows the report dialog only when the first push entry has status 1; the list needs at
		// least one entry or get(0) throws.
		if(pushDataInfo.get(0).status==1)
			showDialogDevicePushToClient(this,getString(R.string.ctxReportInfoTitle),getString(R.string.ctxReportInfo),"" );
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Same handling as the 32 push: the dialog appears only for status 1 in the first entry.
		if(pushDataInfo.get(0).status==1)
			showDialogDevicePushToClient(this,getString(R.string.ctxReportInfoTitle),getString(R.string.ctxReportInfo),"" );
	}


    protected Handler handler_resendCMD27 =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (CurrentAccessory != null) {
                    }
                    break;
            }
            return false;
        }
    });

	@Override
	public void receiveSensorAllType(String uid,
			ArrayList<Integer> NSensorTypeAry) {
		// Only logs which gateway UID reported its sensor types.
		Glog.E(TAG, "receiveSensorAllType"+uid);
	}

}
