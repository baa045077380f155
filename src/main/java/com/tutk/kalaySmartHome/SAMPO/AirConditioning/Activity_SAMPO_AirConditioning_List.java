/*
 * Shows the smart devices whose accessory type matches the "TYPE" extra of the starting Intent,
 * and lets the user open, toggle or remove them. When that filtered list has entries, the screen
 * shows a list backed by AirConditionDeviceListAdapter; otherwise it shows a layout with a single
 * plus button for adding a device. onStart and onRestart attach the activity as listener to each
 * device. Connection callbacks then redraw the list through rUIAdapter. A connection error starts
 * a background thread that repeatedly reconnects that device and finally asks the main-thread
 * handler to redraw. Detail and add screens are started for a result, and a return from them
 * re-reads the device list and picks the layout again.
 */
package com.tutk.kalaySmartHome.SAMPO.AirConditioning;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.Outlet_Abocom;
import com.tutk.SmartHome.device.Outlet_STT_PL;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.device.TUTKPowerStrip;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.SmartHome.view_device_smart_plug_b_link;
import com.tutk.kalaySmartHome.SmartPlug.view_device_abocom_outlet;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as device listener, click and touch listener and gateway sensor delegate at once. Callbacks
 * that may not arrive on the main thread redraw the list by posting rUIAdapter with runOnUiThread.
 */
public class Activity_SAMPO_AirConditioning_List extends Activity implements IRegisterSmartDevListener,
																				OnClickListener, OnTouchListener,
																				IRegisterGatewaySensorListener
{

	/**
	 * Accessory type code taken from the "TYPE" extra. It is -1 when the Intent carries no extras
	 * and 0 when the extras lack that key, since Bundle.getInt defaults to 0. onActivityResult
	 * reuses it to filter the device list again.
	 */
	private int	nType = 0;
	
	private AVIOCTRLDEFs.SMsgAVIoctrlListWifiApResp p;
	private TextView txt_addshow;
	String	TAG_ActivityLife = "Activity_Life";
	private String		TAG = "Activity_SAMPO_AirConditioning_List";
	
	private RelativeLayout 	relativelayout_plus = null;
	private Button			button_plus;
	public static String	Ssid = "";

	/**
	 * Starts false, so the first DevConnected report does not redraw the list. Only a report
	 * following some other status does.
	 */
	private boolean		bPasswordResponse = false;
	/**
	 * Holds either "YES" or "NO". The title bar's right text button flips it and asks the adapter
	 * to redraw.
	 */
	private String			selected_set_img = "NO";
	
	private ImageButton 			bar_left_btn;
	private TextView 				bar_right_text_btn;

	static final int MAX_LAN_SEARCH_COUNT = 4;
	static final int NOT_CONNECT = 0;
	static final int NOT_CONNECTION_STATUS_CHANGED = 1;
	static final int NULLAP = 0;
	static final int SEARCHUIDOK = 2;
	static final String UNKNOWN = "";

	private static final int REQUEST_CODE_SMARTHOMEDEVICE_ADD 		= 0;
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW 		= 1;
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT 		= 2;
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY 	= 3;
	/**
	 * Public, and read in onActivityResult as a result code returned by the child screen, not as a
	 * request code passed to startActivityForResult.
	 */
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_DELETE 	= 4;
	/**
	 * Number of rounds ThreadConnectionStatusChanged runs. With its 31000 ms sleep, 10 rounds take
	 * about 310 seconds before the final redraw message is sent.
	 */
	private static final int MAX_Connection_Status_COUNT 				= 10;
	
	private static final int PLUG_MAX_LIMITS = 8;

	private ListView listView;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)  
    @Override  
    protected void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);    
        
        // The custom title bar view is set before bar_text is looked up, because that TextView
        // comes from view_titlebar and cannot be found before it is attached.
        final ActionBar actionbar = getActionBar();  
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        actionbar.setCustomView(R.layout.view_titlebar);  
  
        final TextView tv = (TextView) findViewById(R.id.bar_text);  
        tv.setText(getText(R.string.title_activity_air_conditioning_sampo));
        
		Bundle bundle = this.getIntent().getExtras();
		nType = 0;
		// A null bundle gives -1, which AccessoryType.map then has to handle; the device list
		// below depends on what that mapping returns.
		nType =  ( bundle !=null ? (int)bundle.getInt("TYPE") : -1 );
		mSAMPO_DeviceList = AllDeviceList.getSDBlistByAccType(AccessoryType.map(nType));
		
		// The layout choice decides which views exist. The list layout fills listView and
		// relativelayout_plus; the add layout fills button_plus and txt_addshow. The fields of the
		// other mode stay null.
		if (mSAMPO_DeviceList.size() > 0) 
		{
			setContentView(R.layout.activity_aircondition_list_sampo);
			
			setupViewList();
		}
		else 
		{
			setContentView(R.layout.activity_devices_list_add);
			
			setupViewAdd();
		
		}
 
		
		// Both title bar buttons are looked up after setContentView and start hidden, but their
		// click listeners are attached so onClick can handle them once they are made visible.
		bar_left_btn = (ImageButton)findViewById(R.id.bar_left_btn);  
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this); 
		
		bar_right_text_btn = (TextView) findViewById(R.id.bar_right_text_btn);  	
		bar_right_text_btn.setVisibility(View.INVISIBLE);
		bar_right_text_btn.setText(getString(R.string.activity_smartplug_list_select));
		bar_right_text_btn.setOnClickListener(this); 
	}
	
	/**
	 * Creates a new adapter and stores it in the static airConditionDeviceListAdapter field. All
	 * redraw paths reach the list through that field, so calling this again replaces the adapter
	 * they use.
	 */
	private void setupViewList() 
	{
		listView = (ListView) findViewById(R.id.lstSmartplugList);
		airConditionDeviceListAdapter = new AirConditionDeviceListAdapter(this);  
	    listView.setAdapter(airConditionDeviceListAdapter);  
	    
	    //(增加按鈕)
	  	relativelayout_plus = (RelativeLayout) findViewById(R.id.relativelayout_plus);
	  	relativelayout_plus.setOnClickListener(this);
	  	
	  	if (mSAMPO_DeviceList.size() > 0) 
		{
		}
	}
	
	/**
	 * The plus button gets both a click and a touch listener. onTouch only changes the button's
	 * look and returns false, so the click still reaches onClick.
	 */
	private void setupViewAdd() 
	{
		
		button_plus = (Button)findViewById(R.id.button_plus);
		button_plus.setVisibility(View.VISIBLE);
		button_plus.setOnClickListener(this);	
		
		button_plus.setOnTouchListener(this);
		
		txt_addshow = (TextView)findViewById(R.id.txt_addshow);
		
	}

	/**
	 * On the first call only, reads up to 1000 SmartDevBase rows ordered by _id. It keeps rows
	 * whose class code is one of the three outlet or strip codes, builds a device for each through
	 * SmartDevFactory and appends it. airConditionDeviceListAdapter must already exist, since it
	 * is notified after every added device.
	 */
	private void initDeviceList(boolean bFirstTime) 
	{
		Glog.E(TAG_ActivityLife, "+++initDeviceList:" + TAG);
	    if(bFirstTime) 
	    {
	    	DatabaseManager dbMgr = new DatabaseManager(this);
	        SQLiteDatabase db = dbMgr.getReadableDatabase();
	        // The column order in this array fixes the cursor indexes used below: index 0 is _id,
	        // index 1 is mstrUid, and so on up to index 6 for mnSmartLoc.
	        Cursor cur = db.query("SmartDevBase", new String[] {"_id", "mstrUid", "musClassCode", "mstrProdName", "mstrName", "mstrPwd", "mnSmartLoc"},
	                null, null, null, null, "_id LIMIT 1000");
	        
	        while(cur.moveToNext()) 
	        {
	        	@SuppressWarnings("unused")
				long id 					= cur.getLong(0);
	        	String dev_uid 			= cur.getString(1);
	        	// The class code is stored as an int column and narrowed to short before
	        	// ClassCode.map looks it up.
	        	ClassCode usClassCode 	= ClassCode.map((short)cur.getInt(2));
	        	String strProdName 		= cur.getString(3);
	        	String strName 			= cur.getString(4);
	        	String strPwd 			= cur.getString(5);
	        	int nSmartLoc 			= cur.getInt(6);
	        	
	        	if (usClassCode == ClassCode.AbocomOutlet 
	        			|| usClassCode == ClassCode.SmartOutlet_STT_TypeA 
		        		|| usClassCode == ClassCode.SmartPowerStrip) 
	        	{
			        // The factory may return null for a row it cannot build. Such rows are
			        // skipped, so the list can end up shorter than the number of matching rows.
			        SmartDevBase new_smart_dev = SmartDevFactory.onStart_NewSmartDev(dev_uid, usClassCode, strPwd, strProdName, strName, nSmartLoc, this);
			        if(new_smart_dev != null)
			        {
			        	mSAMPO_DeviceList.add(new_smart_dev);
			        	airConditionDeviceListAdapter.notifyDataSetChanged();
			        }
	        	 }
	        }

	        cur.close();
	        db.close();
	    }
	}

	/**
	 * Only the VIEW request rebuilds the layout; EDIT just redraws the existing rows, and ADD and
	 * HISTORY do nothing. Both plus buttons and every detail screen use the VIEW code, so
	 * returning from adding or viewing a device always takes the VIEW branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Glog.D(TAG, "onActivityResult ...requestCode = " + requestCode + ", resultCode =" + resultCode);
		
		if(requestCode == REQUEST_CODE_SMARTHOMEDEVICE_ADD)
		{
			
		}
		else if(requestCode == REQUEST_CODE_SMARTHOMEDEVICE_VIEW)
		{
			switch(resultCode)
			{
				// REQUEST_CODE_SMARTHOMEDEVICE_DELETE arrives here as a result code from the child
				// screen. The list is read again from AllDeviceList rather than emptied, so the other
				// devices stay, and the layout below is chosen from the list read.
				case REQUEST_CODE_SMARTHOMEDEVICE_DELETE:
					mSAMPO_DeviceList = AllDeviceList.getSDBlistByAccType(AccessoryType.map(nType));
					runOnUiThread(rUIAdapter);
					break;
				default:break;
			}
			// Runs after every return from a VIEW request, whatever the result code. Example:
			// deleting the only device returns DELETE, the re-read list has size 0, and the add
			// layout replaces the list layout.
			if (mSAMPO_DeviceList.size() > 0) 
			{
				setContentView(R.layout.activity_aircondition_list_sampo);
				setupViewList();
			}
			else 
			{
				setContentView(R.layout.activity_devices_list_add);
				setupViewAdd();
			}
		}
		else if(requestCode == REQUEST_CODE_SMARTHOMEDEVICE_EDIT)
		{
			runOnUiThread(rUIAdapter);
		}
		else if(requestCode == REQUEST_CODE_SMARTHOMEDEVICE_HISTORY)
		{
		}
	}
	
	/**
	 * onDestroy ends by calling quit, which calls finish and sets the closing slide animation.
	 */
	@Override  
	protected void onDestroy()
	{  
		Glog.E(TAG_ActivityLife, "+++onDestroy:" + TAG);
		super.onDestroy();  
		
		quit();
	}  
	
	/**
	 * overridePendingTransition is called right after finish so the slide-right animation is used
	 * for this closing.
	 */
	private void quit()
	{
		
		finish();

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Before the activity becomes visible, every device in the list reports to this activity.
	 * Devices with the air-conditioner class code are cast to TUTK_Gateway and also get this
	 * activity as their sensor delegate, so receive_30_Device_Report can redraw the list. The cast
	 * expects every device with that class code to be a TUTK_Gateway.
	 */
	@Override  
	protected void onStart() 
	{  
		Glog.E(TAG_ActivityLife, "+++onStart:" + TAG);  
		if(mSAMPO_DeviceList != null)
        {
        	int dev_size = mSAMPO_DeviceList.size();
        	for (int i = 0; i < dev_size; i++) 
  		  	{
  		  		SmartDevBase dev = mSAMPO_DeviceList.get(i);
  		  		dev.listener = this;
  		  		
  		  		switch (dev.musClassCode) 
  		  		{
  		  			case Sampo_AIR_CONDITIONER:
  		  				Glog.E(TAG,"Date: 243");
  		  			  TUTK_Gateway sampo = (TUTK_Gateway)dev;
  		  			  sampo.delegate_Gateway_Sensor = this;
  		  			break;
  		  			default:
  		  			break;
  		  		}
  		  	}	

        }
		super.onStart();  
	}  
	
	@Override  
	protected void onStop() 
	{  
		super.onStop();  
	} 
	
	/**
	 * Reattaches only the device listener and then redraws. Android calls onStart right after
	 * onRestart, and onStart sets the gateway delegate again.
	 */
	@Override  
	protected void onRestart() {  
		Glog.E(TAG_ActivityLife, "+++onRestart:" + TAG);  
		
		if(mSAMPO_DeviceList != null)
		{
    	int dev_size = mSAMPO_DeviceList.size();
		    for (int i = 0 ; i < dev_size ; i++ )
		    {
			    SmartDevBase dev = mSAMPO_DeviceList.get(i);
			    dev.listener = this;
    	  	}
    	}
	

			runOnUiThread(rUIAdapter);
		
		super.onRestart();  
	}  
	
	/**
	 * Back calls quit and then still passes the key to the superclass, whose own back handling
	 * also finishes the activity.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		switch (keyCode) {  
			case KeyEvent.KEYCODE_BACK:  
			{  
					quit();

			}  
		}  
		
		return super.onKeyDown(keyCode, event);  
	}  
	
    /**
     * Both plus controls open qr_codeActivity under the VIEW request code, so the result comes
     * back through the layout-rebuilding branch of onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR) 
	@Override 
	public void onClick(View v) 
	{ 
		final Intent intent = new Intent();  
		switch (v.getId()) 
		{ 
			case R.id.relativelayout_plus:
				intent.setClass(this, qr_codeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.button_plus:
				intent.setClass(this, qr_codeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
			case R.id.bar_left_btn:  
				quit();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			// Flipping the flag only has an effect through the adapter redraw that follows it.
			case R.id.bar_right_text_btn:
				if(selected_set_img == "YES")
				{
					selected_set_img = "NO";
				}
				else
				{
					selected_set_img = "YES";
				}
				airConditionDeviceListAdapter.notifyDataSetChanged();
				break;
			
		} 
	}
	
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, final int nIotcErrCode)
	{
		Glog.E("connectionStatusChanged", "UID:"+ strUid +"  ,Status:" + devConnStatus.toString());
		if(devConnStatus.equals(DevConnStatus.DevConnected))
		{
			Glog.D("connectionStatusChanged", "bPasswordResponse:"+ String.valueOf(bPasswordResponse));
			// A DevConnected report refreshes the list only when bPasswordResponse is set, and
			// then clears the flag. Every other status refreshes unconditionally, through
			// runOnUiThread so it works from any calling thread, and sets the flag so the next
			// DevConnected refreshes once.
			if(bPasswordResponse)
			{
				runOnUiThread(rUIAdapter);
				bPasswordResponse = false;
			}
		}
		else 
		{
			runOnUiThread(rUIAdapter);
			bPasswordResponse = true;
		}
		
		// The reconnect thread is started only while threadConnectionStatusChanged is null. The
		// thread keeps the UID and status from the report that created it.
		if(devConnStatus.equals(DevConnStatus.DevConntError))
		{
			if (threadConnectionStatusChanged == null) 
			{
				threadConnectionStatusChanged = new ThreadConnectionStatusChanged(strUid, devConnStatus);
				threadConnectionStatusChanged.start();
			}
		}

	} 
	
	/**
	 * Read, write and password replies are logged and otherwise ignored by this screen.
	 */
	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val)
	{
		Glog.D(TAG, "Ignore - didCompleteReadData!!!");
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val)
	{
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
	}
	
	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse)
	{
		Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
	}
	
	/**
	 * Shows the pressed look of the plus button and its label on ACTION_DOWN and restores it on
	 * ACTION_UP. Returning false leaves the event unconsumed so the click listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
        switch(event.getAction()) 
        {  
        	case MotionEvent.ACTION_DOWN:
				button_plus.setBackgroundResource(R.drawable.btn_plus_h);		
				txt_addshow.setTextColor(Color.rgb(0, 170, 216));				
        		break;
        	case MotionEvent.ACTION_UP:
				button_plus.setBackgroundResource(R.drawable.btn_plus_n);
				txt_addshow.setTextColor(Color.WHITE);
        		break;
        }
		return false;
	}

	/**
	 * Of the gateway sensor callbacks, only receive_30_Device_Report does anything here; the rest
	 * have empty bodies.
	 */
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD) 
	{
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) 
	{
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) 
	{
		
	}

	/**
	 * Redraws the list directly rather than through runOnUiThread. The null check covers the add
	 * layout, where no adapter has been created.
	 */
	@Override
	public void receive_30_Device_Report() 
	{
		if(airConditionDeviceListAdapter != null)
		{
			airConditionDeviceListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
		
	}

	@Override
	public void receive_29_DevVer(String uid) 
	{
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) 
	{
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) 
	{
		
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) 
	{
		
	}
	
	
	/**
	 * Maps each connection state to its string resource and returns "!" for any state not listed.
	 * It is static and takes a Context, so the adapter passes the activity explicitly.
	 */
	public static String	getConnectionStatusString(Context ctx, DevConnStatus status)
	{
		String strResult = "";
		
		switch(status)
		{
			case DevConntPwdError:
				strResult = ctx.getString(R.string.connPwdError);
				break;
			case DevConntError:
				strResult = ctx.getString(R.string.connError);
				break;
			case DevDisconnected:
				strResult = ctx.getString(R.string.connDisconnect);
				break;
			case DevConnecting:
				strResult = ctx.getString(R.string.connConnecting);
				break;
			case DevConnected:
				strResult = ctx.getString(R.string.connConnected);
				break;
			default:
				strResult = "!";
				break;
		}
		return strResult;
	}
	
	/**
	 * Holds the row position and command id at bind time; the device is looked up by that position
	 * only when the click happens. Command 0 opens a detail screen, 1 toggles power, 2 opens a
	 * detail screen without the class code, and 3 asks before removing. getView binds command 0
	 * only.
	 */
	private class DeviceListItem_OnClickListener implements OnClickListener
	{
		private final int mnPos;
		private final int mnCmdId;
		
		public DeviceListItem_OnClickListener(int nPos, int nCmdId)
		{
			mnPos  = nPos;
			mnCmdId = nCmdId;
		}
		
		@Override
		public void onClick(View v)
		{
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			final SmartDevBase devBase = mSAMPO_DeviceList.get(mnPos);
			switch (mnCmdId) 
			{
				case 0:
					switch (devBase.musClassCode) 
					{
						// Outlet and strip detail screens open only while the device reports
						// DevConnected; otherwise a "NOT ready!" toast is shown and nothing is
						// started.
						case Bilink4channelowerstrip:
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                    // The detail screen receives the UID and the class code, narrowed
			                    // to short from ClassCode.getValue.
			                    bundle.putShort("dev_classcode", (short)devBase.musClassCode.getValue());  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_smart_plug_b_link.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
							break;
							
						case SmartPowerStrip:
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                    bundle.putShort("dev_classcode", (short)devBase.musClassCode.getValue());  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_abocom_outlet.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
			                break;
						case SmartOutlet_STT_TypeA:
							final Outlet_STT_PL myOutlet_STT_PL = (Outlet_STT_PL)devBase;
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                    bundle.putShort("dev_classcode", (short)devBase.musClassCode.getValue());  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_abocom_outlet.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
			                break;
						case AbocomOutlet:
				          	final Outlet_Abocom myAbocom = (Outlet_Abocom)devBase;
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                    bundle.putShort("dev_classcode", (short)devBase.musClassCode.getValue());  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_abocom_outlet.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
							break;
						// The air-conditioner screen opens whatever the connection state, with the
						// same left-slide animation the plus buttons use.
						case Sampo_AIR_CONDITIONER:
							Bundle bundle = new Bundle();  
		                    bundle.putString("dev_uid", devBase.mstrUid);  
		                    bundle.putShort("dev_classcode", (short)devBase.musClassCode.getValue());   
		                    Intent intent = new Intent();  
		                    intent.putExtras(bundle);  
		            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_sampo_airconditioner.class);  
		                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
		                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						default:break;
					}
					break;
				// Sends the opposite of the cached mbON. Example: if mbON is true, the command
				// carries false. The strip call passes 0 as its first argument; the two outlet
				// calls pass the byte 0x01.
				case 1:
					switch (devBase.musClassCode) 
					{
						case SmartPowerStrip:
							TUTKPowerStrip powerStrip = (TUTKPowerStrip)devBase;
							Glog.E(TAG,"powerStrip.mbON:"+String.valueOf(powerStrip.mbON));
							powerStrip.cmdSwitchOnOff(0,(powerStrip.mbON ? false : true));
						break;
						case SmartOutlet_STT_TypeA:
							final Outlet_STT_PL myOutlet_STT_PL = (Outlet_STT_PL)devBase;
							Glog.E(TAG,"myOutlet_STT_PL.mbON:"+String.valueOf(myOutlet_STT_PL.mbON));
							myOutlet_STT_PL.cmdSetOnOff((byte)0x01 ,(myOutlet_STT_PL.mbON ? false : true));
		                break;
						case AbocomOutlet:
							final Outlet_Abocom myAbocom1= (Outlet_Abocom)devBase;
							Glog.E(TAG,"myAbocom1.mbON:"+String.valueOf(myAbocom1.mbON));
							myAbocom1.cmdSetOnOff((byte)0x01 ,(myAbocom1.mbON ? false : true));
		                break;
						default:break;
					}
					break;
				// Same checks and targets as command 0, except the bundle holds only dev_uid and
				// there is no air-conditioner case.
				case 2:
					switch (devBase.musClassCode) 
					{
						case Bilink4channelowerstrip:
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_smart_plug_b_link.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
							break;
						case SmartPowerStrip:
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_abocom_outlet.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
			                break;
						case SmartOutlet_STT_TypeA:
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_abocom_outlet.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
			                break;
						case AbocomOutlet:
							if(devBase.mConnStatus == DevConnStatus.DevConnected)
							{
								Bundle bundle = new Bundle();  
			                    bundle.putString("dev_uid", devBase.mstrUid);  
			                      
			                    Intent intent = new Intent();  
			                    intent.putExtras(bundle);  
			            		intent.setClass(Activity_SAMPO_AirConditioning_List.this, view_device_abocom_outlet.class);  
			                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
							}
			                else
			                {
			                	Toast.makeText(Activity_SAMPO_AirConditioning_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
			                }
							break;
						default:break;
					}
					break; 
				// Removal runs only from the dialog's OK button; Cancel passes a null listener,
				// which just closes the dialog. devBase is final so the inner listener can read
				// its UID.
				case 3:
					  AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(
		                      Activity_SAMPO_AirConditioning_List.this, R.style.HoloAlertDialog));
					  builder.setTitle(getString(R.string.listView_Device_MENU_Remove));
					  builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		               {
		                   @Override
		                   public void onClick(
		                           DialogInterface dialog,
		                           int which)
		                   {
		                	   Remove_DeviceList(devBase.mstrUid);
		                   }
		               });
		               builder.setNegativeButton(getString(R.string.cancel), null);
		               builder.show();
					break;
				default:break;
			}
		}
	}
	
	/**
	 * Long press on a row offers the same remove confirmation as click command 3.
	 */
	public class DeviceListItem_OnItemLongClickListener implements OnLongClickListener
	{
		private final int mnPos;
		private final int mnCmdId;
		
		public DeviceListItem_OnItemLongClickListener(int nPos, int nCmdId)
		{
			mnPos  = nPos;
			mnCmdId = nCmdId;
		}
		
		@Override
		public boolean onLongClick(View v)
		{
			Glog.D(TAG, "DeviceListItem_OnItemLongClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			final SmartDevBase devBase = mSAMPO_DeviceList.get(mnPos);
			switch (mnCmdId) 
			{
				case 0:
					  AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(
		                      Activity_SAMPO_AirConditioning_List.this, R.style.HoloAlertDialog));
					  builder.setTitle(getString(R.string.listView_Device_MENU_Remove));
					  builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		               {
		                   @Override
		                   public void onClick(
		                           DialogInterface dialog,
		                           int which)
		                   {
		                	   Remove_DeviceList(devBase.mstrUid);
		                   }
		               });
		               builder.setNegativeButton(getString(R.string.cancel), null);
		               builder.show();
					break;
				default:break;
			}
			
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
		}
	}
	
	/**
	 * Deletes the stored records for the UID first, then disconnects each list entry whose UID
	 * matches ignoring case, removes it and redraws. The adapter must already exist.
	 */
	public void Remove_DeviceList(String sele_del_Uid)
	{
		DatabaseManager dbMgr1 = new DatabaseManager(this);
	       
		dbMgr1.removeDeviceByUID(sele_del_Uid);
	        
		for(int i = 0; i < mSAMPO_DeviceList.size(); i++)
		{
			if(mSAMPO_DeviceList.get(i).mstrUid.equalsIgnoreCase(sele_del_Uid))
			{
				mSAMPO_DeviceList.get(i).disconnect();
				mSAMPO_DeviceList.remove(i);
			}
		}
		airConditionDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes one fixed power-strip record through DatabaseManager and reports success or a
	 * database error by toast. SQLException is caught, so a failed insert does not end the
	 * activity.
	 */
	private void onAddDevice()
    {
		DatabaseManager dbMgr = new DatabaseManager(this);
		try
		{
			dbMgr.addSmartDevBase("DEVICE_UID_PLACEHOLDER", ClassCode.SmartPowerStrip, "pts", "dana", "",0,null);
			Toast.makeText(this, getText(R.string.add_device_ok).toString(), Toast.LENGTH_SHORT).show();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			Toast.makeText(this, "database error!!!", Toast.LENGTH_SHORT).show();
		}
	 }
	
	/**
	 * Reads the outer mSAMPO_DeviceList field on every call instead of keeping its own copy. When
	 * onActivityResult assigns a new list, the next notify shows it.
	 */
	class AirConditionDeviceListAdapter extends BaseAdapter {  
		  
        private LayoutInflater mInflater;

  
		public AirConditionDeviceListAdapter(Context context) {  
            this.mInflater = LayoutInflater.from(context);  
        }    
  
        @Override  
        public int getCount() {  
            return mSAMPO_DeviceList.size();  
        }  
  
        @Override  
        public Object getItem(int position) {  
            return mSAMPO_DeviceList.get(position);  
        }  
  
        @Override  
        public long getItemId(int position) {  
            // Row ids are simply positions, so they change when entries before a row are removed.
            return position;  
        }  
  
        /**
         * Inflates a row only when there is no recycled view and keeps the found views in a
         * ViewHolder stored as the view's tag. A null list entry makes the method return null.
         */
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
        	View view = null;
        	SmartDevBase dev = mSAMPO_DeviceList.get(position);
   		  	ViewHolder holder;  
  
            if (dev != null)
            {
                if (convertView == null)
                {  
                    convertView = mInflater.inflate(R.layout.aircondition_device_list, null);  

                    holder = new ViewHolder();
                    holder.title 			= (TextView) convertView.findViewById(R.id.title);
                    holder.info 			= (TextView) convertView.findViewById(R.id.info);
                    holder.status 			= (TextView) convertView.findViewById(R.id.status);
                    holder.linearlayout_body	= (LinearLayout) convertView.findViewById(R.id.linearlayout_body);
                   
                    convertView.setTag(holder);  
                } 
                else
                {  
                    holder = (ViewHolder) convertView.getTag();  
                }

				if (holder != null)
				{
					int resId = SmartDevFactory.getIconResIdByClasscode(dev.musClassCode);
					if (selected_set_img == "NO") 
					{
					}
					if (selected_set_img == "YES") 
					 {
					 }
					holder.title.setText(dev.mstrName);
					holder.info.setText(dev.mstrUid);
					holder.status.setText(getConnectionStatusString(Activity_SAMPO_AirConditioning_List.this,dev.mConnStatus));

					if(dev.mConnStatus == DevConnStatus.DevConnected)
					{
					  switch (dev.musClassCode)
					  {
						  case Sampo_AIR_CONDITIONER:
							TUTK_Gateway sampo = (TUTK_Gateway)dev;
							break;
						  default:break;
					  }
					}													
					// New listeners are bound on every call with the current position, so a
					// recycled row acts on the device it now shows rather than the one it showed
					// before.
					holder.linearlayout_body.setOnClickListener(new DeviceListItem_OnClickListener(position, 0));
					holder.linearlayout_body.setOnLongClickListener(new DeviceListItem_OnItemLongClickListener(position, 0));


					holder.title.setText(dev.mstrName);
					holder.info.setText(dev.mstrUid);
					holder.status.setText(getConnectionStatusString(Activity_SAMPO_AirConditioning_List.this,dev.mConnStatus));

				}  

				view = convertView;
            }
             
            return view;
        }  
          
        

        /**
         * Caches the views found once per inflated row so rebinding skips findViewById.
         */
        public final class ViewHolder {  
            public TextView title;  
            public TextView info;  
            public TextView status;
            public TextView GCM_Prompt;
            public LinearLayout linearlayout_body;
            Button btnDel;
        }  
    }
	
	 /**
	  * Stays null until setupViewList runs; rUIAdapter and receive_30_Device_Report check for that
	  * before notifying.
	  */
	 public static AirConditionDeviceListAdapter airConditionDeviceListAdapter = null;
	
	private ThreadConnectionStatusChanged threadConnectionStatusChanged = null;
	/**
	 * Replaced in onCreate and onActivityResult, and also read from ThreadConnectionStatusChanged
	 * on its own thread.
	 */
	List<SmartDevBase> mSAMPO_DeviceList = new ArrayList<SmartDevBase>();
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. A
	 * message with what = 1, which the reconnect thread sends when it ends, redraws the list.
	 */
	private Handler handler = new Handler() 
	{
        @Override
		public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{
        		case 1:
        			runOnUiThread(rUIAdapter);
        			break;
        	}
        }
    };
    
    /**
     * Shared redraw step; every caller posts it with runOnUiThread, which runs it at once when
     * already on the main thread.
     */
    Runnable rUIAdapter = new Runnable() {
		
		@Override
		public void run()
		{
			if(airConditionDeviceListAdapter != null)
			{
				airConditionDeviceListAdapter.notifyDataSetChanged();
			}
		}
	};
	
    // Periodically reconnects the device that reported a connection error, then refreshes the list.
    private class ThreadConnectionStatusChanged extends Thread
    {
		/**
		 * Pause before each reconnect round, in milliseconds; the first reconnect happens about 31
		 * seconds after the error.
		 */
		final static int SLEEP_TIME = 31000;
		DevConnStatus 	mDevConnStatus = null;
		String			Uid = "";
		
		
		public ThreadConnectionStatusChanged(String strUid, DevConnStatus devConnStatus) 
		{
			super();
			Uid				= strUid;
			mDevConnStatus 	= devConnStatus;
		}

		@Override
		public void run() 
		{
			super.run();
			Glog.D("ThreadConnectionStatusChanged", "ThreadConnectionStatusChanged Stard");
			int count = 0;
			// Each round sleeps first and then reconnects. An interrupt only prints its stack
			// trace and the round goes on, so the loop always runs all MAX_Connection_Status_COUNT
			// rounds.
			while(count < MAX_Connection_Status_COUNT)
			{
				count++;
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Glog.D("ThreadConnectionStatusChanged", "mSAMPO_DeviceList.size = "+ mSAMPO_DeviceList.size());
				for (int i=0; i<mSAMPO_DeviceList.size(); i++)
				{
					// mDevConnStatus is the status captured when the thread was built.
					// connectionStatusChanged creates the thread only for DevConntError, so in
					// practice only the UID decides which entries reconnect.
					if (mSAMPO_DeviceList.get(i).mstrUid.equals(Uid) && mDevConnStatus.equals(DevConnStatus.DevConntError))
					{
						mSAMPO_DeviceList.get(i).disconnect();
						mSAMPO_DeviceList.get(i).connect(12000);
						Glog.D("ThreadConnectionStatusChanged", "reconnect 12000 -robin");
					}
				}
				
			}
			
			// The thread cannot touch the adapter itself, so it ends by posting message 1 to the
			// main-thread handler, which redraws the list.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
    
}
