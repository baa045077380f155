/*
 * Shows the lighting accessories from the shared device list as a list with a power toggle, a
 * brightness slider and a reconnect button on each row, plus a single-selection delete mode. On
 * create and on restart it registers itself as the listener on each light's gateway and sends a
 * query command. Replies to that query arrive through the listener callbacks, which merge the
 * data, mark the gateway UID as tappable and redraw the rows. Tapping a row opens the adjusting
 * screen for a result, and that result decides whether this screen closes or queries again. The
 * adapter, the row listeners and the callbacks all read and write the same accList, selection list
 * and edit-mode flag.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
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
import java.util.List;

/**
 * Handles clicks on the title-bar button and the plus button, and receives gateway connection and
 * accessory callbacks once setListrner has registered it.
 */
public class Activity_Lighting_List extends GiSherlockActivity implements OnClickListener, IRegisterGatewaySensorListener, IRegisterSmartDevListener
{
	/**
	 * Request code for the adjusting screen; onActivityResult uses it to reload the list and
	 * decide whether to close.
	 */
	public static final int REQUESTCODE_LIGHTING_ADJUSTING = 12;
	
	static final int index = 3;
	/**
	 * Static counter reset to 0 in onRestart, so its value is shared by every instance of this
	 * activity.
	 */
	static int comm = 0;
	private TextView bar_right_text_btn;
	private Button button_plus;
	private ListView listView;
	/**
	 * When true, rows show checkboxes instead of the power and more icons, and the delete bar is
	 * visible; it is flipped by the title-bar button and by syncAccessorys.
	 */
	private boolean isEditMode = false;
	private RelativeLayout rel_dele;
	private ImageButton btnDeleteAccessory;
    private int nType = 0;
    
    private String TAG_ActivityLife = "Activity_Life";
	private  String TAG = Activity_Lighting_List.class.getSimpleName();
	/**
	 * Static, so the instance created in the latest onCreate is the one that every row listener
	 * and callback notifies.
	 */
	public static GianniDeviceListAdapter lightingDeviceListAdapter;
	/**
	 * Selection keys are the UID string followed by the AID, e.g. UID "X1" with AID 5 gives "X15";
	 * the row checkbox handler keeps at most one key here.
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	/**
	 * Gateway UIDs whose 27/28 data has arrived; a row body becomes tappable only once its gateway
	 * UID is in this list.
	 */
	ArrayList<String> Click = new ArrayList<String>();
	/**
	 * The current light accessories; syncAcclist and the 27/28 merge reassign it, and the adapter
	 * reads it by position.
	 */
	List<Accessory> accList = new ArrayList<Accessory>();
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		title.setText(getResources().getText(R.string.lights));
		showRightButton(true, this,getString(R.string.activity_gateway_list_select));
        Bundle bundle = getIntent().getExtras();
        nType = 0;
        // Holds the TYPE extra, or -1 when the intent has no extras; the shown code does not read
        // it afterwards.
        nType = (bundle != null)?bundle.getInt("TYPE"):-1;

		setContentView(R.layout.activity_lighting_list);
		
		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		btnDeleteAccessory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// With nothing selected the button does nothing and no dialog is shown.
				if(accessoryWantDelete.size() == 0)
				{
					return;
				}
		
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Lighting_List.this, R.style.HoloAlertDialog));
			
		
				TextView textMessage = new TextView(Activity_Lighting_List.this);

				// Padding is converted from dp to pixels: 10 dp left and right, 20 dp top and
				// bottom, which at a density of 2.0 gives 20 and 40 pixels.
				textMessage.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10, getResources().getDisplayMetrics()),// left
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								20, getResources().getDisplayMetrics()),// top
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								10, getResources().getDisplayMetrics()),// right
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								20, getResources().getDisplayMetrics()));// bottom
				textMessage.setTextSize(20f);
				textMessage.setText(getString(R.string.listView_Device_MENU_Remove));
				builder.setView(textMessage);

				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// syncAccessorys deletes the selected accessory and also flips edit
							// mode back; the screen then closes if no light is left, so an empty
							// list is never shown.
							syncAccessorys();	
							if(accList.size() == 0)
								quit();
						}
					});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();									
			}
		});
	
		listView = (ListView)findViewById(R.id.lstLightingList);
		lightingDeviceListAdapter = new GianniDeviceListAdapter();
		listView.setAdapter(lightingDeviceListAdapter);

		button_plus = (Button) findViewById(R.id.button_plus);
		button_plus.setOnClickListener(this);
	
	// Registration and the first query must come after the adapter is created, because the
	// callbacks notify lightingDeviceListAdapter.
	setListrner();
	}


	/**
	 * Reloads the light list, then for each accessory makes this activity the gateway's listener
	 * and sensor delegate, gives the accessory that gateway's control object, and sends command 27
	 * to query its state. Replies come back through receive_27_28_Only_N_DataInfo. It runs again
	 * after a restart, when the adjusting screen returns without extras, and 100 ms after a power
	 * toggle.
	 */
	protected void setListrner(){
		syncAcclist();
		for(int i = 0 ; i < accList.size(); i++)
		{
			// Several accessories can share one gateway; in that case the same gateway is
			// registered once for each accessory.
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;
			// The accessory sends its commands through this control object, so it must be set
			// before sendCMD27QueryFunction.
			accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
	
			try {
				Glog.E(TAG_ActivityLife, "+++setListrner: "+accList.get(i).getUID());
				accList.get(i).sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}			

	}
	
	// load light acc
	private void syncAcclist(){
			// Only these three accessory types count as lights on this screen.
			ArrayList<AccessoryType> type = new ArrayList<AccessoryType>();
			type.add(AccessoryType.LIGHT);
			type.add(AccessoryType.Light_1_Dayang);
			type.add(AccessoryType.Light_2_Dayang);
			accList = AllDeviceList.getAcclist(type);
	}

	/**
	 * Checks every accessory against every selected key, deletes each match, then redraws.
	 * Flipping isEditMode first means UIRefresh below leaves edit mode and clears the selection,
	 * as long as the dialog was opened while editing.
	 */
	private void syncAccessorys() {
		isEditMode = !isEditMode;
		for (int i = 0; i < accList.size(); i++){
			for (int j = 0; j < accessoryWantDelete.size(); j++){
				final Accessory buffAcc = accList.get(i);
				if ( (buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(j)) )
				{
					TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(buffAcc.getUID());
					// Devices that are not TUTKGateway are deleted through the async
					// deviceDelTask; its callback reloads the list, closes the screen if no light
					// remains, and refreshes the rows.
					if(mDevice.musClassCode != ClassCode.TUTKGateway) {
						new deviceDelTask(this, mDevice, buffAcc,
								new Custom_Ok_Dialog.DialogListener() {
									@Override
									public void click(int request) {
										syncAcclist();
										if(accList.size()==0){
											quit();
										}
										
										lightingDeviceListAdapter.notifyDataSetChanged();
									}}).execute();
					} else {
						// The gateway path sends command 20 with one AID and removes the item from
						// the shared list. It then cleans the database: group links by primary
						// key, groups left unused, the accessory row, and its favorite entry when
						// the UID is a favorite.
						mDevice.cmd20DeleteAccessoryItems(1,new int[]{buffAcc.getAID()});
                        AllDeviceList.deleAccItem(buffAcc);
						DatabaseManager db = new DatabaseManager(this);
						Accessory accData = db.getAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID());
						// The accessory row must be read before deleteAccessoryByUIDAID removes
						// it, because its primary key is needed to drop the group references.
						int databaseID = (int) accData.getDatabasePrimaryKey();
						// delete all group's reference
						db.deleteGroupAccessory(databaseID);
						db.deleteNoUsedGroup();
						db.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), false);
						if (db.getFavoritesUID(buffAcc.getUID()) == 1) {
							db.deleteFavoritesUIDAID(buffAcc.getUID(), buffAcc.getAID());
						}

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Tells the caller through the result extras that an accessory was
						// deleted, then closes this screen.
						bundle.putBoolean("delete", true);
						intent.putExtras(bundle);

						setResult(RESULT_OK, intent);
						this.finish();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
				}
			}
		}
		UIRefresh();
	}
	
	
	/**
	 * Applies edit mode to the delete bar, the plus button and the title-bar text, and clears the
	 * selection when leaving edit mode. It then reloads accList from the shared device list and
	 * redraws every row.
	 */
	void UIRefresh() {
		if(isEditMode){
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
			rel_dele.setVisibility(View.VISIBLE);
			button_plus.setVisibility(View.GONE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));

		}else{
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);

			button_plus.setVisibility(View.VISIBLE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_select));
			// Clearing here stops an old selection from showing as checked the next time edit mode
			// is entered.
			accessoryWantDelete.clear();
		}		
		syncAcclist();
		Glog.E(TAG_ActivityLife, "+++UIRefresh:"+TAG);
		lightingDeviceListAdapter.notifyDataSetChanged();
	}
	
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Result intent passed back to the caller in both the success and the cancel case.
    	final Intent iLoginFailure = new Intent();
		switch (requestCode)
		{
			// Request 0 is the QR-code screen started by the plus button. Any outcome closes this
			// screen and passes on the result code, with extras only when the result was not
			// canceled and data came back.
			case 0: 
        	{    		
				if(resultCode != RESULT_CANCELED)
				{   		
			        iLoginFailure.setClass(this, ActivityDevicesMain_Gi.class);
			        if(data != null)
			        {
			          	Bundle b = data.getExtras();
			        	iLoginFailure.putExtras(b);
			        }
    		        setResult(resultCode, iLoginFailure);
	    	        finish();
				}
				else
				{
			        iLoginFailure.setClass(this, ActivityDevicesMain_Gi.class);
	    	        setResult(resultCode, iLoginFailure);
	    	        finish();
				}
			}
			break;
		// Return from Activity_Lighting_Adjusting; the list is reloaded first so the emptiness
		// check below sees the current list.
		case REQUESTCODE_LIGHTING_ADJUSTING:
			syncAcclist();
			if(data != null && data.getExtras() != null)
	        {
				Bundle bundle = data.getExtras();
				
				// The adjusting screen signals a deletion with a "delete" key; if that removed the
				// last light, this screen closes too. Extras without that key lead to no further
				// action.
				if(bundle.containsKey("delete"))
				{
					if(accList.size() == 0) {
						 quit();
					}
				}						
	        }
			else
				setListrner();

            break;
		}
    }

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// A gateway is detached only while it still points at this activity, so a listener set
		// later by another screen stays in place; missing gateways are skipped.
		for (int i = 0; i < accList.size(); i++) {
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			if (mDev == null)
				continue;
			if (mDev.listener == this)
				mDev.listener = null;
			if (mDev.delegate_Gateway_Sensor == this)
				mDev.delegate_Gateway_Sensor = null;
		}
		quit();
	}
	
	/**
	 * Closes with the right-slide animation; used by the back key, by an empty list and by
	 * onDestroy.
	 */
	void quit() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		Glog.E(TAG_ActivityLife, "+++onRestart:"+TAG);
		// After a restart the listeners are registered and each light is queried again, since
		// another screen may have replaced this activity as the gateway listener.
		comm = 0;		
		setListrner();
		runOnUiThread(rUIAdapter); 
		super.onRestart();
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// quit already finishes the activity, but the event still goes on to the superclass.
		case KeyEvent.KEYCODE_BACK:
            quit();			
			break;
		}
			
		return super.onKeyDown(keyCode, event);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) 
    {
        Intent iLoginFailure = new Intent();
       
        switch (v.getId())
        {
        case R.id.txt_bar_right:
        	// Flips edit mode; UIRefresh then updates the bar, the buttons and the rows.
        	isEditMode = !isEditMode;
        	UIRefresh();
            break;
            
        case R.id.button_plus:
			iLoginFailure = iLoginFailure.setClass(this,qr_codeActivity.class);
			// The result comes back as request 0 and is handled in onActivityResult.
			startActivityForResult(iLoginFailure, 0);
		    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;        	
        }
	}
	
	//REgisterListener
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.E("Tobin", "Light+++++++connectionStatusChanged,UID:" + strUid + "  ,devConnStatus:" + devConnStatus.getValue());
		// Stores the new status on the shared gateway object so getView can read it when the rows
		// redraw.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		if(mDevice != null)
			mDevice.mConnStatus = devConnStatus;
		lightingDeviceListAdapter.notifyDataSetChanged();
	}
	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx,
			int read_length, Object val) {
	}
	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
	}
	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
	}	

	
//////////////////////////////////////////////////////////////////////////
	// AcessoryListenr
	@Override
	public void receive_30_Device_Report() {
		// A device report triggers a full reload and redraw.
		UIRefresh();		
	}
	
	@Override
	public void receiveAccessoryAll(String uid, int total,int allType,
			Accessory[] modeA, boolean avalue) {
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo,boolean cc){
		
		// Merges the raw 27/28 payload for this UID into the current list, records the UID as
		// having answered so its rows become tappable, then redraws. UIRefresh reloads accList
		// from the shared device list before notifying.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid,accList,amount, _N_DataInfo);
		Click.add(uid);
		UIRefresh();			
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
		Accessory[] accessorys) {
	}
	@Override
	public void receive_29_DevVer(String uid) {
	}
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first push entry is checked; a status of 1 shows the report-info dialog.
		if(pushDataInfo.get(0).status == 1)
		{
			showDialogDevicePushToClient(Activity_Lighting_List.this, 
					getString(R.string.ctxReportInfoTitle), 
					getString(R.string.ctxReportInfo),
					"");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Handled the same way as command 32.
		if(pushDataInfo.get(0).status == 1)
		{
			showDialogDevicePushToClient(Activity_Lighting_List.this, 
					getString(R.string.ctxReportInfoTitle), 
					getString(R.string.ctxReportInfo),
					"");
		}
	}
	
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
	}
	

	
	//////////////////////////////////////////////////////////////////////////
	// List Adapter for device lighting data structure
	private class GianniDeviceListAdapter extends BaseAdapter 
    {      
        public GianniDeviceListAdapter() 
        {
        	
		}

		@Override
        public int getCount() 
        {
            // Reads accList directly, so reassigning accList and then calling notifyDataSetChanged
            // is enough to change the rows.
            return accList.size();
        }

        @Override
        public Object getItem(int i) 
        {
            return accList.get(i);
        }

        @Override
        public long getItemId(int i) 
        {
            // The position is also used as the id, so ids do not stay the same across list
            // reloads.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {           	
        	final Accessory acc = (Accessory)getItem(position);
        	// Rows with no accessory or no gateway return the passed view unchanged, which is null
        	// when no view is being recycled.
        	if(acc == null)
        		return convertView;
        	
        	final TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(acc.getUID());
			if(mDevice == null)
				return convertView;

			// Keeps the accessory's control object in step with the gateway's, which can change
			// after a reconnect.
			if(mDevice.mIotcHACtrl != null)
				acc.setIotcHACtrl(mDevice.mIotcHACtrl);
			
            final _Light_Item holder;
        	if(convertView == null)
        	{
                // New rows use the application context and set themselves as their tag, so
                // recycled rows are recovered through getTag.
                convertView = new _Light_Item(getApplicationContext());
                holder = (_Light_Item)convertView;
                convertView.setTag(holder);
            }
        	else
        	{
                holder = (_Light_Item)convertView.getTag();
            }
          
        	if(holder != null)
			{
        		// Edit mode swaps the power and more icons for the selection checkbox.
        		if(isEditMode)
        		{
        			holder.setImgPowerShow(false);
        			holder.setImgMoreShow(false);
        			holder.setCbxShow(true);
        		}
        		else
        		{
        			holder.setImgPowerShow(true);
        			holder.setImgMoreShow(true);
        			holder.setCbxShow(false);
        		}
        		
				String strConnStatus = getConnectionStatusString(Activity_Lighting_List.this, mDevice.mConnStatus);
				// For light classes the title falls back from the accessory name to the gateway
				// name to "Lighting" when the earlier ones are null or empty. Gateway-class rows
				// show the accessory name and no UID.
				if(mDevice.musClassCode== ClassCode.TUTK_Light || mDevice.musClassCode == ClassCode.Light_1_Dayang || mDevice.musClassCode == ClassCode.Light_2_Dayang)
				{
					String strName = null;
					if(acc.getName() != null && !acc.getName().equals("")){
						strName = acc.getName();
					}else if(mDevice.mstrName != null && !mDevice.mstrName.equals("")){
						strName = mDevice.mstrName;
					}else{
						strName = "Lighting";
					}					
					holder.setTitleStatusInfoString(strName, strConnStatus, mDevice.mstrUid);
				}
				else if(mDevice.musClassCode == ClassCode.TUTKGateway)
				{
					holder.setTitleStatusInfoString(acc.getName(), strConnStatus, null);
				}
				
				// The refresh icon is shown whenever the status text differs from the connected
				// text.
				if(strConnStatus.equals(getString(R.string.connConnected)))
					holder.setImgRefreshShow(false);
				else
					holder.setImgRefreshShow(true);
				
				final TUTK_Gateway finalMDevice = mDevice;
				
				// Disconnected rows get the off-style power button and the red name icon.
				// Connected rows get the green icon and an on or off power image based on the
				// light's open status.
				if(mDevice.mConnStatus != DevConnStatus.DevConnected)
				{
					holder.setImgPowerBackgroundResource(R.drawable.btn_poweron_d);

						
					holder.setConnectionResources(R.drawable.icon_name_r);
				}
				else
				{
					if(mDevice.mConnStatus == DevConnStatus.DevConnected) 
					{	
						holder.setConnectionResources(R.drawable.icon_name_g);					
						
						switch(mDevice.musClassCode)
						{			

		        			case TUTK_Light:
							case TUTKGateway:
		        			case Light_1_Dayang:
		        			case Light_2_Dayang:
		        			{
		        				switch(acc.getType())
		        				{
		        				case LIGHT:
		        				case Light_1_Dayang:
		        				case Light_2_Dayang:
		        					try {
		        						// Any status other than 1 is rewritten to 0, so later code
		        						// for this light sees only 0 or 1.
		        						if(acc.getLightingOpenStatus() ==1)
		        						{
											holder.setImgPowerBackgroundResource(R.drawable.btn_poweron_n);

										}else{
											acc.setLightingOpenStatus(0);
											holder.setImgPowerBackgroundResource(R.drawable.btn_poweroff_n);
										}

									} catch (NoSuchMethodException e) {
										e.printStackTrace();
									}
		        					break;
		        				}
		        				break;
		        			}
						}
					}
					else
					{
						holder.setConnectionResources(R.drawable.icon_name_gr);
					}
				}					
				// Reconnect: closes and reopens the gateway link with a 3000 argument, rebinds the
				// control object, then queries again with command 27 so the row updates when the
				// reply arrives.
				holder.setImgRefreshOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finalMDevice.disconnect();	
						finalMDevice.connect(3000);	
						acc.setIotcHACtrl(finalMDevice.mIotcHACtrl);
						try {
							acc.sendCMD27QueryFunction();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
													
					}
				});
				
				// Removes any checked-change listener from the recycled view before the checked
				// state is set below, so setting that state fires no handler.
				holder.setCbxOnCheckedChangeListener(null);
				holder.setCbxOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Single selection: tapping a selected row unselects it, and tapping
						// another row clears the list first, so at most one key stays selected.
						if (accessoryWantDelete.contains(acc.getUID()+acc.getAID())){
							accessoryWantDelete.remove(acc.getUID()+acc.getAID());
						} else {
							accessoryWantDelete.clear();
							accessoryWantDelete.add(acc.getUID()+acc.getAID());
						}
						lightingDeviceListAdapter.notifyDataSetChanged();
					}
				});
				holder.setCbxChecked(accessoryWantDelete.contains(acc.getUID()+acc.getAID()) ? true : false);
	 			holder.setCbxOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A press shades the parent row with black at alpha 0x1A, and release or
						// cancel clears it. Down and up return false so the checkbox still gets
						// the click; cancel returns true.
						boolean ret = true;
						switch(event.getAction())
						{
			    		case MotionEvent.ACTION_DOWN:
			    			((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0x1A, 0, 0, 0));
			    			ret = false;
			    			break;
			    			
			    		case MotionEvent.ACTION_UP:
			    			((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
			    			ret = false;
			    			break;
			    			
			    		case MotionEvent.ACTION_CANCEL:
			    			((RelativeLayout)v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
			    			break;
						}
						return ret;
					}
				});
	 			
	            try {
                    // The slider starts at the accessory's brightness only when the device is
                    // connected and the light is on; otherwise it gets 0 and no listener.
                    if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
                        holder.setImgPowerBackgroundResource((acc.getLightingOpenStatus() == 1) ? R.drawable.btn_poweron_n : R.drawable.btn_poweroff_n);

                        if (acc.getLightingOpenStatus() == 1) {
                            holder.setSeekBarProgressChangeListener(acc.getBrightness(), new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                    try {
                                        acc.sendChangeBrightness((int) seekBar.getProgress());

                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                        } else {
                            holder.setSeekBarProgressChangeListener(0, null);
                        }
                    } else {
                        holder.setSeekBarProgressChangeListener(0, null);
                    }
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }

	        	if(mDevice.mConnStatus == DevConnStatus.DevConnected)
	            {
	        		// Clicking the power button toggles the light through
	        		// DeviceListItem_OnClickListener with command 1.
	        		holder.setImgPowerOnClickListener(new DeviceListItem_OnClickListener(position,1));
	        		if(isEditMode)
	        		{
	        			// In edit mode the body click is removed so that tapping a row does not
	        			// open the adjusting screen.
	        			holder.setItemInfoBodyOnClickListener(null);
	        		}
	        		else if(Click.contains(mDevice.mstrUid)){
		        		holder.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(position,0));
	        		}
	        			        		
	        		// Same press shading as the checkbox, applied to the row body itself.
	        		holder.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {
					
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean ret = true;
							switch(event.getAction())
							{
				    		case MotionEvent.ACTION_DOWN:
				    			v.setBackgroundColor(Color.argb(0x1A, 0, 0, 0));
				    			ret = false;
				    			break;
				    			
				    		case MotionEvent.ACTION_UP:
				    			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
				    			ret = false;
				    			break;
				    			
				    		case MotionEvent.ACTION_CANCEL:
				    			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
				    			break;
							}
							return ret;
						}
					});
	        		

	            } else {
	        		// Disconnected rows get no power click, body click or touch handling.
	        		holder.setImgPowerOnClickListener(null);
	        		holder.setItemInfoBodyOnClickListener(null);
	        		holder.setItemInfoBodyOnTouchListener(null);
	            }
				
				int nResId = SmartDevFactory.getIconResIdByAccessoryType(acc.getType());
				holder.setIconShowResources(true, nResId);
				
				String picPath = null;
				DatabaseManager db = new DatabaseManager(Activity_Lighting_List.this);
				// AID 0 uses the gateway's picture; any other AID uses the accessory's own picture
				// path from the database.
				if (acc.getAID() == 0){
					picPath = db.getPicPathByDeviceUID(finalMDevice.mstrUid);
				}else{
					picPath = db.getAccessoryPicPathByUIDAID(acc.getUID(), acc.getAID());
				}
				
				if (picPath != null){
					File file = new File(picPath);
					// The picture is loaded only when the path names an existing regular file;
					// otherwise the type icon set above stays.
					if (file != null && file.isFile() && file.exists()){
						ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.getImg());
					}
				}
			}
        	return convertView;
        }


    }
	
	/**
	 * Maps a connection status to its display string, and any unlisted value gives "!". getView
	 * compares this result with the connected string to decide whether to show the refresh icon.
	 */
	public static String getConnectionStatusString(Context ctx, DevConnStatus status)
	{
		String strResult = null;
		
		switch(status)
		{
		case DevDisconnected:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		case DevConnecting:
			strResult = ctx.getString(R.string.connConnecting);
			break;
		case DevConnected:
			strResult = ctx.getString(R.string.connConnected);
			break;
		case DevConntPwdError:
			strResult = ctx.getString(R.string.connPwdError);
			break;
		case DevConntError:
			strResult = ctx.getString(R.string.connError);
			break;
		default:
			strResult = "!";
			break;
		}
		return strResult;
	}
    //////////////////////////////////////////////////////////////////////////	
	
	
	// Refreshes the device list on the UI thread
	Runnable rUIAdapter = new Runnable() {
		// onRestart runs this through runOnUiThread to redraw all rows.
		public void run () {
			lightingDeviceListAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * Message 1 runs setListrner again so each light is queried after a power toggle; the handler
	 * returns false, marking messages as not handled.
	 */
	protected Handler handler_resendCMD27 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
	            case 1:
	            	setListrner();
	                break;
			}
			return false;
		}
	});

	//////////////////////////////////////////////////////////////////////////			

	private class DeviceListItem_OnClickListener implements OnClickListener
	{
		private final int mnPos;
		private final int mnCmdId;
		
		public DeviceListItem_OnClickListener(int nPos, int nCmdId)
		{
			mnPos = nPos;
			mnCmdId = nCmdId;
		}


		@Override
		public void onClick(View v) 
		{
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			
			// The position was captured when the row was bound, so it indexes accList as it was at
			// that time.
			final Accessory acc = accList.get(mnPos);
	    	final TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(acc.getUID());
			if(mDevice == null)
				return;
			
			switch(mnCmdId)
			{
				case 0://Item Click
				{
					switch(mDevice.musClassCode)
        			{			
						case TUTK_Light:
						case TUTKGateway:
	        			case Light_1_Dayang:
	        			case Light_2_Dayang:
	        			{
	        						// The adjusting screen receives the gateway UID, name,
	        						// password and class code, plus the accessory AID and type id.
	        						Bundle bundle = new Bundle();
	        						
	        						bundle.putString("dev_uid", mDevice.mstrUid);
	        						bundle.putString("dev_name", mDevice.mstrName);
	        						bundle.putString("dev_password", mDevice.mstrPwd);
	        						bundle.putShort("dev_classcode", (short)mDevice.musClassCode.getValue());
	        						bundle.putInt("accessoryAID", acc.getAID());
	        						bundle.putInt("accessoryType", acc.getType().getTypeID());
	
	
									Intent i = new Intent();
									i.putExtras(bundle);
									
									i.setClass(Activity_Lighting_List.this,
											Activity_Lighting_Adjusting.class);
									// Its result returns as REQUESTCODE_LIGHTING_ADJUSTING, which
									// reloads the list and may close this screen.
									startActivityForResult(i, REQUESTCODE_LIGHTING_ADJUSTING);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        						
	        						break;							
		      	
				}
					}
					
					break;
					
				}
				case 1://Power Img Click
				{						
					
					switch(mDevice.musClassCode)
        			{			
						case TUTK_Light:
						case TUTKGateway:
	        			case Light_1_Dayang:
	        			case Light_2_Dayang:
	        			{	
	        				
	        				switch(acc.getType())
	        				{
	        				case LIGHT:
	        				case Light_1_Dayang:
	        				case Light_2_Dayang:
	        					
	        					acc.setIotcHACtrl(mDevice.mIotcHACtrl);
	        					
	        					//Setting Lighting status OPEN/CLOSE
	        					try {	
			
									Glog.E(TAG_ActivityLife, "+++onClick:"+TAG);	
									// Sends the opposite of the current state: 1 becomes 0, and
									// any other value becomes 1.
									acc.sendChangeLightingOpenStatus(acc.getLightingOpenStatus()==1?0:1);
			
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}

	        					// Schedules a new query 100 ms later so the row picks up the state
	        					// the gateway reports.
	        					handler_resendCMD27.sendEmptyMessageDelayed(1, 100);
	        					
	        					break;
	        				}
	        				
	        			}
						
	        			break;		
					
					}
					break;
				}
				case 2://More Img Click
				{
					switch(mDevice.musClassCode)
        			{
					
					
					}
				}
			}
		}
    };
}
