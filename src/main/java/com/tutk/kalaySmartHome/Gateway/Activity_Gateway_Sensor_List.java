/*
 * Shows the accessories attached to one gateway, whose UID arrives in the "dev_uid" extra. Rows
 * can be sensors, lights or plugs: the user can open their detail screens, switch lights and
 * plugs, and delete one accessory in edit mode. Each resume loads the stored accessories on a
 * worker thread and registers this activity as the gateway's sensor delegate. It then queries the
 * gateway, either with one combined command or with one query per type. The listener callbacks
 * gather the replies in tempAcc, rewrite AllDeviceList and the database, and hand the list to
 * sensorList on the UI thread. rUIAdapter then attaches the adapter and closes the loading dialog.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.appteam.FloatingSwipeListView;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.SmartPlug.view_device_abocom_outlet;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Adjusting;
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

/**
 * Most smart-device callbacks are left empty. The gateway-sensor callbacks drive the list, and
 * pull-to-refresh calls refresh().
 */
public class Activity_Gateway_Sensor_List extends GiSherlockActivity implements IRegisterSmartDevListener, IRegisterGatewaySensorListener,
		FloatingSwipeListView.OnRefreshListener
{
	/**
	 * Used for both the pairing screen and the detail screens. onActivityResult does not handle
	 * it, so the onResume refresh is what picks up their changes.
	 */
	private final static int REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL = 1;
	private final static int REQUESTCODE_GATEWAY_SETTINGS = 5;
	
	private ImageButton actionBarLeftBtn;
	private TextView actionBarRightBtn;
	
	private Button openGatewaySetting = null;
	private Button addGatewaySensor = null;
	
	/**
	 * Read once in onCreate. It keys both the database load and the gateway lookup in
	 * AllDeviceList.
	 */
	private String strUid = null;
	
	private FloatingSwipeListView listView;
	private LinearLayout bottomBar;
	private ImageButton deleteGatewaySensor;
	/**
	 * Stays null until the worker thread in refreshGatewaySensorStatus finds the gateway. The
	 * button handlers, the adapter and the 27/28 callback read it, so they expect that lookup to
	 * have succeeded first.
	 */
	private TUTK_Gateway gateway;
	/**
	 * Backs the adapter. Refreshes and receiveAccessoryAll replace the whole reference on the UI
	 * thread, while syncAccessorys removes single items from the current list.
	 */
	private List<Accessory> sensorList = new ArrayList<Accessory>();
	private GatewayDeviceListAdapter gatewayDeviceListAdapter;
	private AlphaAnimation mAlphaAnimation;
	/**
	 * Toggled only by the right action-bar button. While it is true, rows show checkboxes instead
	 * of their normal controls.
	 */
	private boolean isEditMode;
	/**
	 * Keys are the UID string joined to the AID number; for example UID "X" with AID 3 gives "X3".
	 * The checkbox listener clears the list before adding, so it holds at most one key.
	 */
	private ArrayList<String> sensorWantDelete = new ArrayList<String>();
	
	private IOTCProgressDialog ProgressDialog = null;
	
	/**
	 * Maps an accessory status to text: 1 gives the connected string, 0 the disconnected string,
	 * and any other value "!". The adapter later compares this result with the connected string to
	 * decide whether a row can be tapped.
	 */
	public static String getSensorConnectionStatusString(Context ctx, int status) {
		String strResult;
		switch (status) {
		case 1:
			strResult = ctx.getString(R.string.connConnected);
			break;
		case 0:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		default:
			strResult = "!";
		}
		return strResult;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		
		// Expects the launching intent to carry extras with this key.
		strUid = getIntent().getExtras().getString("dev_uid");
		
		// Runs before setContentView. The title-bar views it looks up belong to the action bar's
		// custom view, not to the content layout.
		initActionBar();
		
		setContentView(R.layout.activity_gateway_sensor_list);
		
		bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
		deleteGatewaySensor = (ImageButton)findViewById(R.id.deleteGatewaySensor);
		// Acts only when a row is selected. The confirmation dialog's OK button runs the deletion
		// in syncAccessorys.
		deleteGatewaySensor.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(sensorWantDelete.size()!=0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Gateway_Sensor_List.this, R.style.HoloAlertDialog));
					TextView mTextView = new TextView(Activity_Gateway_Sensor_List.this);
					// Converts 10 dp of horizontal and 20 dp of vertical padding to pixels. At a
					// density of 2.0 this gives 20 px left and right and 40 px top and bottom.
					mTextView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
							.getDisplayMetrics()),
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
							(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
					mTextView.setTextSize(20f);
					mTextView.setText(getString(R.string.listView_Device_MENU_Remove));
					builder.setView(mTextView);
					builder.setPositiveButton(
							getString(R.string.ok),
							new DialogInterface.OnClickListener(){

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									// Runs on the UI thread, including all its database work.
									syncAccessorys();
								}// AlertDialog Button 執行項目
							});
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.show();
				}
			}
		});
		
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when a child screen returns, so pairing, detail and settings changes appear
		// without any result handling.
		refreshGatewaySensorStatus();
	}

	@Override
	protected void onDestroy() {
		// Clears the delegate only if it still points here, so a screen that has since registered
		// itself keeps its callbacks.
		if (gateway != null && gateway.delegate_Gateway_Sensor == this) {
			gateway.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the settings request is examined. If its returned extras contain a "delete" key,
		// the same intent is forwarded as this activity's result and the activity closes with a
		// right-slide transition.
		switch(requestCode)
		{
		case REQUESTCODE_GATEWAY_SETTINGS:
			if(data!=null && data.getExtras()!=null)
			{
				if(data.getExtras().containsKey("delete"))
				{
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/** actionbar **/
	@SuppressLint("NewApi")
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);

		
		//actionbar文字
		TextView tv = (TextView)findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_gateway));
		
		//actionbar左邊返回按鈕
		actionBarLeftBtn = (ImageButton)findViewById(R.id.bar_left_btn);
		// The button is hidden, so back navigation normally comes through onKeyDown. This listener
		// only fires if the button is made visible.
		actionBarLeftBtn.setVisibility(ImageButton.INVISIBLE);
		actionBarLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			}
		});
		
		//actionbar右邊按鈕
		actionBarRightBtn = (TextView)findViewById(R.id.bar_right_text_btn);
		actionBarRightBtn.setVisibility(TextView.VISIBLE);
		actionBarRightBtn.setText(getString(R.string.activity_gateway_list_select));
		// Leaving edit mode discards the selection, hides the delete button and slides the bottom
		// bar back in. Entering it does the reverse. Either way the list is redrawn so rows add or
		// drop their checkboxes. syncAccessorys relies on this toggle to leave edit mode after a
		// deletion.
		actionBarRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isEditMode)
				{
					sensorWantDelete.clear();
					
					isEditMode = false;
					deleteGatewaySensor.setVisibility(View.INVISIBLE);
					bottomBar.startAnimation(AnimationUtils.loadAnimation(Activity_Gateway_Sensor_List.this, R.anim.bottombar_slide_show));
					bottomBar.setVisibility(View.VISIBLE);
					actionBarRightBtn.setText(getString(R.string.activity_gateway_list_select));
				}
				else
				{
					isEditMode = true;
					bottomBar.setVisibility(View.INVISIBLE);
					deleteGatewaySensor.startAnimation(AnimationUtils.loadAnimation(Activity_Gateway_Sensor_List.this, R.anim.bottombar_slide_show));
					deleteGatewaySensor.setVisibility(View.VISIBLE);
					actionBarRightBtn.setText(getString(R.string.activity_gateway_list_cancel));
				}
				
				listView.refreshListView();
			}
		});
	} 

	
	private void findView() {
		// The adapter is created here but attached to the list only when rUIAdapter runs after the
		// first reply.
		listView = (FloatingSwipeListView) findViewById(R.id.floatingSwipeListView);
		gatewayDeviceListAdapter = new GatewayDeviceListAdapter(this);
		listView.setOnRefershListener(this);
		
		openGatewaySetting = (Button)findViewById(R.id.btn_first);
		openGatewaySetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				// Reads the gateway field, which the background refresh sets.
				extras.putString("dev_uid", gateway.mstrUid);
				extras.putShort("dev_classcode", (short) gateway.musClassCode.getValue());
				intent.putExtras(extras);
				intent = intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(intent, REQUESTCODE_GATEWAY_SETTINGS);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		addGatewaySensor = (Button)findViewById(R.id.btn_fourth);
		addGatewaySensor.setBackgroundResource(R.drawable.btn_add_sensor_switch);
		addGatewaySensor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
		    	Bundle bundle = new Bundle();
		    	bundle.putString("dev_uid", gateway.mstrUid);
		    	bundle.putShort("dev_classcode", (short) gateway.musClassCode.getValue());
		    	bundle.putInt("AddDevice", 0);
				intent.putExtras(bundle);
				intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Add_Sensor_Pairing.class);
				startActivityForResult(intent, REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
        });
		
		// Only the first and fourth bottom-bar buttons are used on this screen.
		findViewById(R.id.btn_second).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_third).setVisibility(View.INVISIBLE);	
	}
	
	/* Outstanding per-type item queries; used only when command 31 is unsupported */
	private int cmdCount = 0;
	/**
	 * Set on the refresh worker thread from the gateway's version. receiveAccessoryAll reads it to
	 * decide when a round of replies is complete.
	 */
	private boolean supportCMD31 = false;
	/**
	 * Shows a loading dialog, loads the stored rows, then sends the gateway query. Replies come
	 * back through the listener callbacks.
	 */
	private void refreshGatewaySensorStatus()
	{
		// A new dialog is created only if none is showing, so a pull-to-refresh during a load does
		// not stack dialogs. The cancel listener clears the field so the next refresh can show a
		// fresh dialog.
		if (ProgressDialog == null || !ProgressDialog.isShowing()) {
			ProgressDialog = IOTCProgressDialog.show(this, null, getString(R.string.activity_add_device_progress_loading),
					false, true, 30000);
			ProgressDialog.setCanceledOnTouchOutside(false);
			ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ProgressDialog = null;
				}
			});
		}

		/* Load the stored sensors and query the gateway for its accessories */
		new Thread(){
			public void run() {

				DatabaseManager dbManager = new DatabaseManager(Activity_Gateway_Sensor_List.this);
				// Each stored row is swapped for the AllDeviceList object that Accessory.equals
				// matches. Rows then use the in-memory objects held by AllDeviceList rather than
				// fresh database copies. Rows with no match keep the database copy.
				final List<Accessory> loadedList = dbManager.getNonRepeatingGatewayAccessoriesByUID(strUid);
				
				for(int i=0;i<loadedList.size();i++)
				{
					List<Accessory> accList = AllDeviceList.getAcclist(loadedList.get(i).getType());
					for(Accessory acc : accList)
					{
						if(acc.equals(loadedList.get(i)))
						{
							loadedList.set(i, acc);
							break;
						}
					}
				}
				// The field is replaced on the UI thread because the adapter reads it there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sensorList = loadedList;
						gatewayDeviceListAdapter.notifyDataSetChanged();
					}
				});
				
				// If no gateway matches, no query is sent and this path never dismisses the
				// loading dialog.
				gateway = AllDeviceList.getGatewayByUID(strUid);
				if(gateway != null)
				{
					// Registered before any command goes out, so the replies reach this activity.
					gateway.delegate_Gateway_Sensor = Activity_Gateway_Sensor_List.this;
					
					// Emptied before querying; receiveAccessoryAll replaces it with the new reply
					// list.
					gateway.pAccessory.clear();
					
					char[] devVer = gateway.mIotcHACtrl.devVer;
					// Needs exactly three parts, with the first and second at least 1. For
					// example, {1,1,0} uses the combined command, while {1,0,5} and {2,0,0} both
					// fall back to per-type queries because their second part is 0.
					if(devVer!=null && devVer.length==3 && devVer[0]>=1 && devVer[1]>=1 && devVer[2]>=0)
					{
						supportCMD31 = true;
						// The reply may arrive in several parts; isLastCMD marks the final one.
						gateway.cmd31GetAllTypeandAccessoryItems();
					}
					else
					{
						supportCMD31 = false;
						// The gateway answers through receiveSensorAllType, which then sends one
						// item query per type.
						gateway.cmdGetAllType();
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
    private void back() {
    	finish();
    	overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);            	  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A first, non-repeated back press finishes the activity with the right-slide transition.
	    // The event is still passed on to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	back();
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void didCompleteReadData(final String strUid, final int sessionID, final int channelIdx, final int read_length,final Object val)
	{}

	@Override
	public void didCompleteWriteData(final int nRDT_WriteRetVal, final String strUid, final int sessionID,final int channelIdx, final int read_length,final Object val) {}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {}

	@Override
	public void connectionStatusChanged(final String strUid,final DevConnStatus devConnStatus, int nIotcErrCode) {
		// Only copies the new status onto the gateway object; no redraw happens here. The adapter
		// reads mConnStatus the next time rows are drawn.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		mDevice.mConnStatus = devConnStatus;
	}

	@Override
	public void refresh()
	{
		refreshGatewaySensorStatus();
	}
	/* 同步 DeviceList Accessory UserDB */
	private void syncAccessorys()
	{
		// Since sensorWantDelete holds at most one key, at most one accessory matches. A match is
		// deleted on the gateway, in memory and in the database, in that order.
		for(int i=0;i<sensorList.size();i++)
		{
			for(int j=0;j<sensorWantDelete.size();j++)
			{
				Accessory buffAcc = sensorList.get(i);
				if((buffAcc.getUID()+buffAcc.getAID()).equals(sensorWantDelete.get(j)))
				{
					int[] aid = {buffAcc.getAID()};
					// Asks the gateway to delete a single item, the one with this AID.
					gateway.cmd20DeleteAccessoryItems(1, aid);
					
					// An AID of 0 also disconnects the gateway. receiveAccessoryAll adds an AID 0
					// GATEWAY entry to the shared list for TUTKGateway-class gateways.
					if(buffAcc.getAID() == 0)
						gateway.disconnect();
					
					sensorList.remove(buffAcc);
					// This drops the accessory from the shared list; the gateway stays.
					syncAccessoryList(buffAcc);
					
					DatabaseManager dbManager = new DatabaseManager(this);
					// The stored row is fetched to get its primary key for removing group
					// membership, so it must exist in the database. Groups left without members
					// are then removed.
					Accessory acc = dbManager.getAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID());
					dbManager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
					dbManager.deleteNoUsedGroup();
					// The favourite entry is removed only when getFavoritesUID returns 1 for this
					// gateway UID.
					if(dbManager.getFavoritesUID(strUid) == 1) // delete from favoritesTable
					{
						dbManager.deleteFavoritesUIDAID(strUid, buffAcc.getAID());
					}
					dbManager.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), false);
				}
			}
		}
		
		// Toggles edit mode off, which clears the selection, restores the bottom bar and redraws
		// the list.
		this.actionBarRightBtn.performClick();
	}
	
	/**
	 * Affects only the shared in-memory lists; the database rows are removed separately in
	 * syncAccessorys.
	 */
	private void syncAccessoryList(Accessory accessory)
	{
		AllDeviceList.deleAccItem(accessory);
	}
	
	/**
	 * Collects accessories across the partial or per-type replies of one round. It is created on
	 * demand, filled by the worker threads each callback starts, and set back to null once the
	 * round is published.
	 */
	private ArrayList<Accessory> tempAcc = null;
	/**
	 * The final UI step of each round: it closes any loading dialog, attaches the adapter (again
	 * on each run), redraws and shows the pull-down hint.
	 */
	private Runnable rUIAdapter = new Runnable(){
		@Override
		public void run()
		{
			if(ProgressDialog!=null)
			{
				ProgressDialog.dismiss();
				ProgressDialog = null;
			}

			
			listView.setListViewAdapter(gatewayDeviceListAdapter);
			listView.refreshListView();
			listView.showPullDownHint();
		}
	};
	
	/** IRegisterGatewaySensorListener **/
	@Override
	public void receiveAccessoryAll(final String uid, final int paringStatus, final int amount, final Accessory[] accessorys, final boolean isLastCMD)
	{
		// Each callback gets its own thread, so several replies can be handled at once and all of
		// them append to tempAcc.
		new Thread(){
			public void run()
			{
				if(tempAcc==null)
				{
					tempAcc = new ArrayList<Accessory>();
				}
				if(accessorys != null)
				{
					for(Accessory acc : accessorys)
					{
						tempAcc.add(acc);
					}
				}
				
				// Combined mode: partial replies are only collected until the part marked last
				// arrives.
				if(supportCMD31 && !isLastCMD)
				{
					return;
				}
				
				// Per-type mode: each reply counts down. With three types, cmdCount starts at 3;
				// the first two replies leave 2 and then 1 and return, and the third reaches 0 and
				// publishes.
				if(!supportCMD31)
				{
					cmdCount--;
					if(cmdCount!=0)
					{
						return;
					}
				}
				
				DatabaseManager dbManager = new DatabaseManager(Activity_Gateway_Sensor_List.this);
				
				// Finds the replying gateway by a case-insensitive UID match. It assumes that
				// entry is a TUTK_Gateway.
				for(int i = 0; i <AllDeviceList.mDeviceList.size(); ++i){
					final String strUid = AllDeviceList.mDeviceList.get(i).mstrUid;
					if (uid.equalsIgnoreCase(strUid)) {
						TUTK_Gateway gateway = (TUTK_Gateway)AllDeviceList.mDeviceList.get(i);
						if( gateway != null && gateway.pAccessory != null)
						{
							// The gateway now holds the very list this round collected.
							gateway.pAccessory = tempAcc;
							
							// Every shared entry with this UID is dropped and replaced by the
							// reply, so accessories the gateway no longer reports disappear from
							// memory.
							Iterator<Accessory> iter = AllDeviceList.mAccessoryList.iterator();
							while (iter.hasNext())
							{
								Accessory bufferacc = iter.next();
								if (bufferacc.getUID().equals(uid))
								{
									iter.remove();
								}
							}
							AllDeviceList.mAccessoryList.addAll(tempAcc);
							
							// Gateways of this class code also get an AID 0 entry of type GATEWAY
							// in the shared list, but not in the reply list.
							if(gateway.musClassCode == ClassCode.TUTKGateway)
							{
								AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(uid, 0, AccessoryType.GATEWAY, 0));
							}
							
							// Passes the reply list to the database cleanup, then adds each
							// replied accessory whose UID, AID and type are not yet stored.
							dbManager.deleteDisconnectAccessoryByAccList(gateway.mstrUid, tempAcc);

							for(Accessory acc : tempAcc)
							{
								if(!dbManager.haveAccessory(acc.getUID(), acc.getAID(), acc.getType()))
									dbManager.addAccessory(acc.getUID(), acc.getAID(), acc.getType(), null);
							}
						}
					}
				}
				
				// sensorList and gateway.pAccessory now share this list object; sensorList takes it
				// on the UI thread, before rUIAdapter redraws. tempAcc is set to null below, not
				// cleared, so the next round starts a new list without emptying the one on screen.
				final List<Accessory> replyList = tempAcc;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sensorList = replyList;
					}
				});
				
				// Execution reaches here only once a round is complete in either mode. Both
				// branches reset tempAcc for the next round and queue the redraw after the
				// sensorList swap queued just above.
				if(supportCMD31)
				{
					tempAcc = null;
					runOnUiThread(rUIAdapter);
				}
				else if(cmdCount==0)
				{
					tempAcc = null;
					runOnUiThread(rUIAdapter);
				}
				
			}
		}.start();
	}
	@Override
	public void receiveDeleteAccessory(String uid,
			int amount, int[] aid) {}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid,
			int amount, Accessory[] accessorys) {}
	@Override
	public void receive_27_28_Only_N_DataInfo(final String uid,
			final int amount, final byte[] _N_DataInfo, boolean isLastCMD)
	{
		// Null data is ignored. Otherwise the data is merged into the shared list, and into the
		// gateway's own list when the UID matches this gateway, and then rUIAdapter redraws and
		// closes any loading dialog.
		new Thread(){
			public void run()
			{
				if(_N_DataInfo!=null)
				{
					// The shared list reference is replaced by whatever the merge returns.
					AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _N_DataInfo);
	
					if(uid.equalsIgnoreCase(gateway.mstrUid))
					{
						gateway.pAccessory = (ArrayList<Accessory>) AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, gateway.pAccessory, amount, _N_DataInfo);
					}
					
					runOnUiThread(rUIAdapter);
				}
			}
		}.start();
	}
	
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) 
	{
		// Only the first entry's status is checked, so the list must not be empty. A status of 1
		// shows the report dialog.
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo), "");
		}
	}
	
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) 
	{
		// Same handling as command 32: a first-entry status of 1 shows the report dialog.
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo), "");
		}
	}
	
	@Override
	public void receive_29_DevVer(final String uid) {
	}


	/**
	 * Only redraws the rows already loaded; nothing is fetched again. Calls made before findView
	 * has run are ignored.
	 */
	@Override
	public void receive_30_Device_Report()
	{
		if(listView != null)
		{
			listView.refreshListView();
		}
	}
	@Override
	public void receiveSensorAllType(String uid,
			final ArrayList<Integer> allType)
	{
		if(allType != null && !allType.isEmpty())
		{
			new Thread(){
				public void run()
				{
					// cmdCount is set before any query goes out, so every reply counts down from
					// the full number of types. An empty type list is published by the else
					// branch below.
					cmdCount = allType.size();
					// Queries go out only while this screen's UID matches the gateway's, one
					// second apart. Three types therefore take about three seconds to send.
					for(int accessoryIndex=0;accessoryIndex<allType.size();accessoryIndex++)
					{
						if(strUid.equalsIgnoreCase(gateway.mstrUid))
						{
							gateway.cmdGetAccessoryItems(AccessoryType.map(allType.get(accessoryIndex)));
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
		else
		{
			// A null or empty type list publishes at once, so the loading dialog is closed.
			runOnUiThread(rUIAdapter);
		}
	}
	
	/* Adapter */
	class GatewayDeviceListAdapter extends BaseAdapter 
	{
		/**
		 * Built from the activity context; inflates one row layout per new row.
		 */
		private LayoutInflater mInflater;

		public GatewayDeviceListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the current sensorList reference, which changes only on the UI thread, so the
			// count and getView see the same list during a layout pass.
			return sensorList.size();
		}

		@Override
		public Object getItem(int position) {
			return sensorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills one row: icon and title, then controls chosen by accessory type, then edit-mode
		 * checkboxes, and last the tap-through when the status text says connected.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// With an empty list the supplied convertView is returned unchanged, even if it is
			// null.
			if (sensorList.size() == 0)
				return convertView;
			
			final Accessory accessory = sensorList.get(position);
			if (accessory == null)
				return null;
			
			// Gives the accessory the gateway's control object, which the light and plug send
			// methods below use.
			if(gateway.mIotcHACtrl != null)
			{
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
			}
			
			// New rows cache their child views in a ViewHolder. Recycled rows first drop the
			// banner animation and hide the trigger views, since only the sensor branch sets them
			// again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gateway_senser_list, parent, false);
				holder = new ViewHolder();
				holder.infoBody = ((RelativeLayout) convertView.findViewById(R.id.itemInfoBody));
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.imgStatus  = (ImageView) convertView.findViewById(R.id.img_status);
				holder.connectionStatus  = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
				holder.cbx  = (CheckBox) convertView.findViewById(R.id.cbx);
				holder.btnNext  = (ImageView) convertView.findViewById(R.id.btn_next);
				holder.title  = (TextView) convertView.findViewById(R.id.title);
				holder.status  = (TextView) convertView.findViewById(R.id.status);
				holder.info  = (TextView) convertView.findViewById(R.id.info);
				holder.more  = (ImageView) convertView.findViewById(R.id.img_more);
				holder.imgPowerStatus  = (ImageView) convertView.findViewById(R.id.img_powerStatus);
				holder.imgLineU = (ImageView) convertView.findViewById(R.id.imgLineU);
				holder.seekbarRoot = (LinearLayout)convertView.findViewById(R.id.seekbarRoot);
				holder.seekbar = (SeekBar)convertView.findViewById(R.id.seekbar);
				holder.triggeredBanner = (ImageView)convertView.findViewById(R.id.triggeredBanner);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.triggeredBanner.setAnimation(null);
				holder.imgStatus.setVisibility(View.GONE);
				holder.triggeredBanner.setVisibility(View.GONE);
			}
			
			if (holder != null) {
				// The type icon is the default. A stored picture path that points to an existing
				// file replaces it through ImageLoader.
				int nResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
				holder.img.setImageResource(nResId);
				
				// try to load custom picture
				final DatabaseManager dbManager = new DatabaseManager(Activity_Gateway_Sensor_List.this);

				String picPath = dbManager.getAccessoryPicPathByUIDAID(
						accessory.getUID(), accessory.getAID());
				if (picPath != null) {
					File file = new File(picPath);
					if (file != null && file.isFile() && file.exists()) {
						Uri picUri = Uri.fromFile(file);
						ImageLoader iLoader = ImageLoader.getInstance();
						iLoader.displayImage(picUri.toString(), holder.img);
					}
				}
				
				holder.title.setText(accessory.getName());
				
				// Starts from the accessory's own status. The light and plug branches overwrite it
				// with the gateway's connection text.
				String strConnStatus = Activity_Gateway_Sensor_List.getSensorConnectionStatusString(Activity_Gateway_Sensor_List.this, accessory.getStatus());
				switch (accessory.getType()) {
				case DOOR_SENSOR:
				case SMOKE_SENSOR:
				case WATERLEAK_SENSOR:
				case PIR_SENSOR:
				case GAS_SENSOR:
				case VIBRATE_SENSOR:
				case SIREN_SENSOR:
				case LEAK_SENSOR:
				case Siren_1_Dayang:
					// Sensors show the next arrow and have no power button or brightness bar.
					holder.btnNext.setVisibility(View.VISIBLE);
					holder.more.setVisibility(View.INVISIBLE);
					holder.imgPowerStatus.setVisibility(View.INVISIBLE);

					holder.status.setText(strConnStatus);
					try
					{
						// A triggered sensor uses one shared fade: 500 ms with 4 reverse repeats,
						// which is 5 passes or 2.5 s. It is created only once per activity. When
						// it ends, the whole list is redrawn and triggered rows switch to the
						// static status icon. Later triggers then show only that icon.
						if(accessory.getTrigger() == 1)
						{
							if (mAlphaAnimation == null) {
								mAlphaAnimation = new AlphaAnimation(0, 1);
								mAlphaAnimation.setDuration(500);
								mAlphaAnimation.setRepeatCount(4);
								mAlphaAnimation.setRepeatMode(Animation.REVERSE);
								mAlphaAnimation.setAnimationListener(new Animation.AnimationListener(){
									@Override
									public void onAnimationStart(Animation animation) {}
									@Override
									public void onAnimationEnd(Animation animation) {
										Activity_Gateway_Sensor_List.this.gatewayDeviceListAdapter.notifyDataSetChanged();
									}
									@Override
									public void onAnimationRepeat(Animation animation) {}});
								mAlphaAnimation.startNow();
							}
							
							// Edit mode also shows the static icon instead of the blinking banner.
							if (mAlphaAnimation.hasEnded() || isEditMode) {
								holder.imgStatus.setVisibility(View.VISIBLE);
								holder.triggeredBanner.setVisibility(View.GONE);
							} else {
								holder.imgStatus.setVisibility(View.INVISIBLE);
								holder.triggeredBanner.setVisibility(View.VISIBLE);
								holder.triggeredBanner.setAnimation(mAlphaAnimation);
							}
						}
						else
						{
							holder.imgStatus.setVisibility(View.INVISIBLE);
							holder.triggeredBanner.setVisibility(View.GONE);
						}
					}
					catch(NoSuchMethodException e)
					{
						e.printStackTrace();
					}
					
					holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
					// Green only when the gateway is connected and the sensor's status is 1; in
					// every other case red.
					if(gateway.mConnStatus == DevConnStatus.DevConnected && accessory.getStatus()==1)
					{
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
					}
					else
					{
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
					}
					
					// The brightness bar is hidden and its listener removed, so a row recycled
					// from a light cannot send brightness for this sensor.
					holder.imgLineU.setVisibility(View.GONE);
					holder.seekbarRoot.setVisibility(View.GONE);
					holder.seekbar.setOnSeekBarChangeListener(null);
					break;
				
				case LIGHT:
					TUTK_Gateway gatewayLight = AllDeviceList.getGatewayByUID(accessory.getUID());
					strConnStatus = Activity_Gateway_List.getConnectionStatusString(Activity_Gateway_Sensor_List.this, gatewayLight.mConnStatus);
					holder.status.setText(strConnStatus);
					holder.imgStatus.setVisibility(View.INVISIBLE);
					
					holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
					// Any gateway state other than connected or disconnected leaves the grey
					// indicator.
					if(gateway.mConnStatus == DevConnStatus.DevConnected)
					{
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
					}
					else if(gateway.mConnStatus == DevConnStatus.DevDisconnected)
					{
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
					}
					
					holder.btnNext.setVisibility(View.INVISIBLE);
					holder.more.setVisibility(View.VISIBLE);
					holder.imgPowerStatus.setVisibility(View.VISIBLE);
					// The disabled power image stays when the lighting status is neither 0 nor 1.
					holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_d);
					// Sends the opposite of the current state: 1 sends 0, and any other value, 0
					// or unknown, sends 1.
					holder.imgPowerStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							accessory.setIotcHACtrl(gateway.mIotcHACtrl);
							try {
								accessory.sendChangeLightingOpenStatus(accessory.getLightingOpenStatus() == 1 ? 0 : 1);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
					});
					try
					{
						if(accessory.getLightingOpenStatus() == 1)
						{
							holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_n);
						}
						else if(accessory.getLightingOpenStatus() == 0)
						{
							holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweroff_n);
						}
					}
					catch(NoSuchMethodException e)
					{
						e.printStackTrace();
					}
					
					holder.imgLineU.setVisibility(View.VISIBLE);
					holder.seekbarRoot.setVisibility(View.VISIBLE);
					try
					{
						holder.seekbar.setProgress(accessory.getBrightness());
					}
					catch(NoSuchMethodException e)
					{
						e.printStackTrace();
					}
					// Brightness is sent only when the user releases the bar, not while dragging.
					holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {}
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							try {
								accessory.sendChangeBrightness(seekBar.getProgress());
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case PLUG:
					// Like the light branch, the status text and indicator follow the gateway
					// connection, not the plug's own status.
					TUTK_Gateway gatewaySmartPlug = AllDeviceList.getGatewayByUID(accessory.getUID());
					strConnStatus = Activity_Gateway_List.getConnectionStatusString(Activity_Gateway_Sensor_List.this, gatewaySmartPlug.mConnStatus);
					holder.status.setText(strConnStatus);
					holder.imgStatus.setVisibility(View.INVISIBLE);
					
					holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
					if(gateway.mConnStatus == DevConnStatus.DevConnected)
					{
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
					}
					else if(gateway.mConnStatus == DevConnStatus.DevDisconnected)
					{
						holder.connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
					}
					
					holder.btnNext.setVisibility(View.INVISIBLE);
					holder.more.setVisibility(View.VISIBLE);
					holder.imgPowerStatus.setVisibility(View.VISIBLE);
					holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_d);
					// Toggles like the light button: a status of 1 sends 0, anything else sends 1.
					holder.imgPowerStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							accessory.setIotcHACtrl(gateway.mIotcHACtrl);
							try {
								accessory.sendChangeSmartPlugOpenStatus(accessory.getSmartPlugOpenStatus() == 1 ? 0 : 1);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
					});
					try
					{
						if(accessory.getSmartPlugOpenStatus() == 1)
						{
							holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweron_n);
						}
						else if(accessory.getSmartPlugOpenStatus() == 0)
						{
							holder.imgPowerStatus.setBackgroundResource(R.drawable.btn_poweroff_n);
						}
					}
					catch(NoSuchMethodException e)
					{
						e.printStackTrace();
					}
					
					// Plugs have no brightness bar, so it is hidden and its listener removed.
					holder.imgLineU.setVisibility(View.GONE);
					holder.seekbarRoot.setVisibility(View.GONE);
					holder.seekbar.setOnSeekBarChangeListener(null);
					break;
				// Other types get only the icon and title from the code above.
				default:
					break;
				}

				// edit mode
				if(!isEditMode)
				{
					holder.cbx.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.imgPowerStatus.setVisibility(View.INVISIBLE);
					holder.cbx.setVisibility(View.VISIBLE);
					holder.btnNext.setVisibility(View.INVISIBLE);
					holder.more.setVisibility(View.INVISIBLE);
					// The listener is removed before setChecked so that restoring the checked
					// state does not change the selection.
					holder.cbx.setOnCheckedChangeListener(null);
					if(sensorWantDelete.contains(accessory.getUID()+accessory.getAID()))
					{
						holder.cbx.setChecked(true);
					}
					else
					{
						holder.cbx.setChecked(false);
					}
					
					// Tapping a selected row clears the selection. Tapping another row replaces
					// the selection, so at most one is kept. The full redraw unchecks the
					// previously selected row.
					holder.cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if(sensorWantDelete.contains(accessory.getUID()+accessory.getAID()))
								{
									sensorWantDelete.remove(accessory.getUID()+accessory.getAID());
								}
								else
								{
									sensorWantDelete.clear();
									sensorWantDelete.add(accessory.getUID()+accessory.getAID());
								}
								
								gatewayDeviceListAdapter.notifyDataSetChanged();
							}});
					// Tints the row while the checkbox is pressed: alpha 0x1a is 26 of 255, about
					// 10% black. Move events are consumed, and down and up are passed on so the
					// checkbox still toggles.
					holder.cbx.setOnTouchListener(new View.OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0x1a, 0, 0, 0)); // details selected
									return false;
								case MotionEvent.ACTION_MOVE:
									return true;
								case MotionEvent.ACTION_UP:
									((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0x00, 0, 0, 0));
									return false;
								case MotionEvent.ACTION_CANCEL:
									((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0x00, 0, 0, 0));
									break;
								}
								return true;
							}
					});
				}
				
				// To Next View
				if(strConnStatus.equals(getString(R.string.connConnected)))
				{
					holder.infoBody.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
					holder.infoBody.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundColor(Color.argb(0x1a, 0, 0, 0)); // details selected
								return false;
							case MotionEvent.ACTION_MOVE:
								return true;
							case MotionEvent.ACTION_UP:
								v.setBackgroundColor(Color.argb(0x00, 0, 0, 0));
								return false;
							case MotionEvent.ACTION_CANCEL:
								v.setBackgroundColor(Color.argb(0x00, 0, 0, 0));
								break;
							}
							return true;
						}
					});
				}
				else
				{
					// Listeners are cleared so a recycled row that is not connected does not keep
					// an old tap target.
					holder.infoBody.setOnClickListener(null);
					holder.infoBody.setOnTouchListener(null);
				}
			}
			return convertView;
		}

		/**
		 * Views looked up once per inflated row and reused when the row is recycled.
		 */
		public final class ViewHolder {
			public RelativeLayout infoBody;
			public ImageView img;
			public ImageView imgStatus;
			public ImageView connectionStatus;
			public CheckBox cbx;
			public ImageView btnNext;
			public TextView title;
			public TextView status;
			public TextView info;
			public ImageView more;
			public ImageView imgPowerStatus;
			public ImageView imgLineU;
			public LinearLayout seekbarRoot;
			public SeekBar seekbar;
			public ImageView triggeredBanner;
		}
	}
	
	/**
	 * Captures the row position at bind time and an action id; only action 1 is handled.
	 */
	private class DeviceListItem_OnClickListener implements View.OnClickListener {
		private final int mnPos;
		private final int mnCmdId;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId) {
			mnPos = nPos;
			mnCmdId = nCmdId;
		}

		public void onClick(View v) {
			// The list can shrink after the row was bound, so a stale position is ignored.
			if (mnPos >= sensorList.size())
				return;

			Accessory accessory = sensorList.get(mnPos);

			Bundle extras = new Bundle();
			Intent intent = new Intent();
			// Every detail screen receives this fixed class code together with the accessory's
			// UID, type ID and AID.
			extras.putShort("dev_classcode", (short) 244);
			
			switch (mnCmdId) {
			case 1: {
				// Taps do nothing while edit mode is on.
				if(!isEditMode)
				{
					extras.putString("dev_uid", accessory.getUID());
					extras.putInt("accessoryType", accessory.getType().getTypeID());
					extras.putInt("accessoryAID", accessory.getAID());
					intent.putExtras(extras);
					
					// Lights and plugs open their own screens. Each listed sensor type opens the
					// shared sensor detail screen.
					switch (accessory.getType()) {
					case LIGHT:
						intent.setClass(Activity_Gateway_Sensor_List.this, Activity_Lighting_Adjusting.class);
						break;
					case PLUG:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_abocom_outlet.class);
						break;
					case DOOR_SENSOR:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					case GAS_SENSOR:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					case LEAK_SENSOR:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					case PIR_SENSOR:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					case SIREN_SENSOR:
					case Siren_1_Dayang:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					case SMOKE_SENSOR:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					case VIBRATE_SENSOR:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					case WATERLEAK_SENSOR:
						intent.setClass(Activity_Gateway_Sensor_List.this, view_device_all_sensor.class);
						break;
					default:
						break;
					}
					
					startActivityForResult(intent, REQUESTCODE_SHOW_GATEWAY_SENSOR_DETAIL);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
				break;
			}
		}
	}
}
