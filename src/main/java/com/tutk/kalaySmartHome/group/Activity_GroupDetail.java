/*
 * Shows one group of smart-home accessories: a list of non-camera accessories drawn by the inner
 * adapter, and a live-view panel that steps through the group's IP cameras. onCreate loads the
 * group name and both accessory lists from DatabaseManager. onResume calls syncAccessorys, which
 * registers this activity on each owning gateway, sends a query per accessory, rebuilds the camera
 * list and restarts the preview through initialGroupCamera and startCamera. Gateway callbacks swap
 * fresher Accessory objects into list or ipCamAccessoryList and refresh the adapter, and
 * onActivityResult reloads from the database after a child screen edits or deletes something.
 * onBackPressed and onDestroy stop the stream, and onDestroy also detaches this activity from the
 * gateways recorded in mRegisteredGateways.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.DeviceOnCloud.VSaaS_JSON_API;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.Logger.Glog;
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
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.kalaySmartHome.KalayCamera.ui.VerticalScrollView;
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
 * Acts as both the connection listener and the sensor delegate of every gateway that
 * syncAccessorys touches. DeviceList, read throughout, is not declared here and is inherited.
 */
public class Activity_GroupDetail extends InitCamActivity implements IRegisterSmartDevListener,IRegisterGatewaySensorListener{
	/**
	 * Request codes tell results apart in onActivityResult: 1 is the full live view, 2 is any
	 * device detail screen opened from a row, and 3 is the group settings screen.
	 */
	private static final int REQUEST_CODE_CAMERA_VIEW = 1;
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 2;
	public static final int REQUESTCODE_EDITGROUP = 3;
	/**
	 * The same key reads the group id from the launching intent and passes it on to
	 * Activity_GroupSetting.
	 */
	public static final String BUNDLE_KEY_GROUPID = "groupID";
	
	/**
	 * Stays -1 only until onCreate runs. Bundle.getInt yields 0, not -1, when the extra is absent.
	 */
	private int groupID = -1 ;
	private String groupName;
	/**
	 * Backing data of AccessoryListAdapter, which reads this field directly, so any refresh is a
	 * reassignment or in-place set followed by notifyDataSetChanged.
	 */
	private List<Accessory> list;
	/**
	 * Accessory ids of the group as returned by the database in onCreate.
	 */
	private ArrayList<Integer> accessoryInGroup = new ArrayList<Integer>();
    private AccessoryListAdapter adapter;
    private DatabaseManager manager;
    private ImageButton btnAddAccessory;
	
	private TextView title;
	private TextView txtActionBarRight;
	
	
	/**
	 * Camera accessories of the group, kept out of the row list. syncAccessorys matches them by
	 * UID against ActivityDevicesMain_Gi.mCameraList to fill mGroupCameraList.
	 */
	private List<Accessory> ipCamAccessoryList = new ArrayList<Accessory>();
	/**
	 * Rebuilt from scratch on each syncAccessorys call; initialGroupCamera hides the live panel
	 * when it ends up empty.
	 */
	private ArrayList<MyCamera> mGroupCameraList=new ArrayList<MyCamera>();
	/**
	 * Kept across syncs, so initialGroupCamera can keep streaming the same camera when it is still
	 * in the group.
	 */
	private MyCamera mSelectedCamera=null;
	private IMonitor mSoftMonitor=null;
	/**
	 * Channel of the selected camera, copied from the DeviceList entry whose UID and UUID both
	 * match, or from the channel returned by the live view.
	 */
	private int mSelectedChannel=0; 
	private RelativeLayout mLiveViewLayout;
	private RelativeLayout mSoftMonitorLayout;
	private VerticalScrollView myScrollView;
	private TextView txtLiveviewCamName;
	private TextView txtLiveviewCamStatus;
	private ImageView btnSwitchCamera;
	/**
	 * Every gateway this activity set itself on as listener; onDestroy walks it to undo those
	 * registrations.
	 */
	private ArrayList<TUTK_Gateway> mRegisteredGateways = new ArrayList<TUTK_Gateway>();
	
	/**
	 * Position in mGroupCameraList, also used as the switch icon's image level and as the index
	 * into ipCamAccessoryList by getCurrentDisplayIPCam. Those two lists line up index for index
	 * only when each camera accessory matched exactly one camera.
	 */
	private int mCurrCameraIndex=0;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requires the launching intent to carry extras; getExtras returns null otherwise and the
        // next line dereferences it.
        Bundle bundle = getIntent().getExtras();
        groupID = (int) bundle.getInt(BUNDLE_KEY_GROUPID);
        manager = new DatabaseManager(this);
        // The group must exist in the database, since its name is read straight from the lookup
        // result.
        groupName = manager.getGroupByGroupID(groupID).getGroupName();
        accessoryInGroup = manager.getAccessoryIDByGroupID(groupID);
        // Cameras are excluded here because they are shown in the live panel instead of as rows.
        list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
        
        ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);
        
        // The custom title bar is installed before setContentView. The bar views below are still
        // found by findViewById because setCustomView has already put them in the window.
        ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.view_titlebar);
		
		title = (TextView) findViewById(R.id.bar_text);
		title.setText(groupName);
		
		txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setBackgroundResource(R.drawable.btn_setting);
		txtActionBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Settings are opened with mode 1 and this group's id. The result returns under
				// REQUESTCODE_EDITGROUP, where a delete flag closes this screen.
				Intent intent = new Intent();
				intent.setClass(Activity_GroupDetail.this, Activity_GroupSetting.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 1);
				bundle.putInt(BUNDLE_KEY_GROUPID, groupID);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE_EDITGROUP);
			}
		});
        
        setContentView(R.layout.activity_groupdetail);
        // The adapter reads the list field loaded above, so the rows are ready as soon as the
        // ListView is attached.
        ListView listView = (ListView) findViewById(R.id.accessoryListView);
        adapter = new AccessoryListAdapter(this);
        listView.setAdapter(adapter);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground. Android calls onActivityResult before onResume,
		// so lists reloaded there are synced here too.
		syncAccessorys();
	}
	
	/**
	 * Shows or hides the live panel, picks which group camera to show, binds the switch button,
	 * and starts the stream of the chosen camera.
	 */
	private void initialGroupCamera(){

	    mLiveViewLayout=(RelativeLayout)findViewById(R.id.groupLiveViewPart);
	    mLiveViewLayout.setVisibility(View.VISIBLE);
		
	    // With no cameras the panel is hidden and nothing else is set up, so the live-view fields
	    // stay as they were.
	    if (mGroupCameraList.size()==0)
	    {
	    	mLiveViewLayout.setVisibility(View.GONE);
	    }
	    else
	    {
			mSoftMonitorLayout=(RelativeLayout)findViewById(R.id.softMonitorLayout);
			
			myScrollView = (VerticalScrollView) findViewById(R.id.scrollView);
			
			txtLiveviewCamName=(TextView)findViewById(R.id.camNameText);
			txtLiveviewCamStatus=(TextView)findViewById(R.id.camStatusText);
			
			btnSwitchCamera=(ImageView)findViewById(R.id.camSwitchImage);
			// The image level equals the camera index, so the switch icon's level drawable follows
			// the camera being shown.
			btnSwitchCamera.setImageLevel(mCurrCameraIndex);
			btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The test fails only when there is one camera, since (0+1)%1 is 0, so a lone
					// camera is not restarted. With three cameras at index 2, the next index is
					// (2+1)%3 = 0.
					if(mCurrCameraIndex!=(mCurrCameraIndex+1)%mGroupCameraList.size())
					{
						// The old camera's stream is stopped before the index moves, because
						// stopShow needs the old camera and channel.
						mSelectedCamera.stopShow(mSelectedChannel);
						mCurrCameraIndex=(mCurrCameraIndex+1)%mGroupCameraList.size();
						mSelectedCamera=mGroupCameraList.get(mCurrCameraIndex);
						btnSwitchCamera.setImageLevel(mCurrCameraIndex);
						txtLiveviewCamName.setText(mSelectedCamera.getName()); 
						startCamera(true);				
					}
				}
			});	
			
			// On the first run mSelectedCamera is null, contains returns false, and the first
			// camera is chosen. Later runs keep the previous camera if the group still has it.
			if(mGroupCameraList.contains(mSelectedCamera)){
				mCurrCameraIndex=mGroupCameraList.indexOf(mSelectedCamera);
			}else{
				mCurrCameraIndex=0;
				mSelectedCamera=mGroupCameraList.get(mCurrCameraIndex);
			}
			
			txtLiveviewCamName.setText(mSelectedCamera.getName());
			// The status text comes from the DeviceList entry with the same UID. If several match,
			// the last one wins.
			for (DeviceInfo device : DeviceList) {
				if (mSelectedCamera.getUID().equals(device.UID)) {
					txtLiveviewCamStatus.setText(device.Status);
				}
			}
			
			if(mSelectedCamera!=null){
				// Matching is case-insensitive on both UUID and UID. If no entry matches, the
				// previous mSelectedChannel is kept.
				for (int i = 0; i < DeviceList.size(); i++) {
					if (mSelectedCamera.getUUID().equalsIgnoreCase(DeviceList.get(i).UUID)
							&& mSelectedCamera.getUID().equalsIgnoreCase(DeviceList.get(i).UID) ) {
						mSelectedChannel = DeviceList.get(i).ChannelIndex;		
					}
				}
				startCamera(true);				
			}
	    }
	}
	
	/**
	 * Starts the selected camera on mSelectedChannel. With the soft monitor, it also binds the
	 * on-screen monitor and swaps the monitor layout in for the scroll view.
	 */
	private void startCamera(boolean usingSoftMonitor)
	{
		mSelectedCamera.startShow(mSelectedChannel, true, usingSoftMonitor);

		if(usingSoftMonitor)
		{
			mSoftMonitor=(IMonitor) findViewById(R.id.softMonitor);
			// A tap on the preview opens the full LiveViewActivity for the current camera. It
			// needs a DeviceList entry with the camera's UID, because the bundle is filled from
			// that entry.
			mSoftMonitor.SetOnMonitorClickListener(new MonitorClickListener() {
				@Override
				public void OnClick() {
					DeviceInfo selectedHomeAutomationCameraDeviceInfo = null;
					for(DeviceInfo devInfo : DeviceList){
						if(mSelectedCamera.getUID().equals(devInfo.UID)){
							selectedHomeAutomationCameraDeviceInfo = devInfo;
						}
					}
					// The preview stream is stopped before the full view is launched. The
					// REQUEST_CODE_CAMERA_VIEW branch of onActivityResult restarts it.
					mSelectedCamera.stopShow(mSelectedChannel);

					Bundle bundle = new Bundle();
				
					bundle.putString("dev_uid", selectedHomeAutomationCameraDeviceInfo.UID);
					bundle.putString("dev_uuid", selectedHomeAutomationCameraDeviceInfo.UUID);
					bundle.putString("dev_nickname", selectedHomeAutomationCameraDeviceInfo.NickName);
					bundle.putString("conn_status", selectedHomeAutomationCameraDeviceInfo.Status);
					bundle.putString("view_acc", selectedHomeAutomationCameraDeviceInfo.View_Account);
					bundle.putString("view_pwd", selectedHomeAutomationCameraDeviceInfo.View_Password);
					bundle.putInt("camera_channel", selectedHomeAutomationCameraDeviceInfo.ChannelIndex);
					bundle.putInt("MonitorIndex", -1);
					bundle.putString("OriginallyUID", selectedHomeAutomationCameraDeviceInfo.UID);
					bundle.putInt("OriginallyChannelIndex", 0);
					
					Intent i = new Intent();
					i.putExtras(bundle);
					i.setClass(Activity_GroupDetail.this, LiveViewActivity.class);
					startActivityForResult(i, REQUEST_CODE_CAMERA_VIEW);

				}
			});
			
			// Sets zoom up to 3x and applies the camera's own dither flag before attaching, so the
			// first frames already use these settings.
			mSoftMonitor.setMaxZoom(3.0f);	
			mSoftMonitor.enableDither(mSelectedCamera.mEnableDither);

			// Once the camera is attached, the monitor layout is shown and the accessory scroll
			// view is hidden.
			mSoftMonitor.attachCamera(mSelectedCamera, mSelectedChannel);		
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			myScrollView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the camera accessory at the current camera index. It throws
	 * IndexOutOfBoundsException when ipCamAccessoryList is shorter than that index.
	 */
	public Accessory getCurrentDisplayIPCam() {
		return ipCamAccessoryList.get(mCurrCameraIndex);
	}
	
	public void updateGroupToDB(int group_id, String newGroupName, List<Integer> newAccessoryInGroup){
		// Writes the new name and membership for group_id, passing null as the third argument of
		// updateGroup.
		manager.updateGroup(group_id, newGroupName, null, newAccessoryInGroup);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode) {
			// On RESULT_OK, the channel and snapshot returned by the live view are written into
			// the matching DeviceList entry. The stream is restarted for any result code.
			case REQUEST_CODE_CAMERA_VIEW :
				switch (resultCode) {
					case RESULT_OK :
					{
						// On RESULT_OK the returned intent must carry extras with dev_uuid and
						// dev_uid, since both are dereferenced in the loop below.
						Bundle b = data.getExtras();

						String dev_uuid = b.getString("dev_uuid"); 	
						String dev_uid = b.getString("dev_uid"); 
						byte[] snapshot = b.getByteArray("snapshot");
						int selectedChannel = b.getInt("camera_channel");
						Bitmap bmp = null;
						// Only a non-empty snapshot is decoded, so an empty or missing array
						// leaves the stored snapshot of that entry untouched.
						if(snapshot!=null && snapshot.length>0)
							bmp = DatabaseManager.getBitmapFromByteArray(snapshot);
						
						for (int i = 0; i < DeviceList.size(); i++) 
						{
							if (dev_uuid.equalsIgnoreCase(DeviceList.get(i).UUID)
									&& dev_uid.equalsIgnoreCase(DeviceList.get(i).UID) ) 
							{
								DeviceList.get(i).ChannelIndex = selectedChannel;		
								mSelectedChannel = selectedChannel;
								if(bmp != null)
									DeviceList.get(i).Snapshot = bmp;
								// The first entry matching both UUID and UID, case-insensitively,
								// takes the new channel. If none matches, mSelectedChannel keeps
								// its old value.
								break;
							}
						}						
					}
					break;
				}	
				
				// The stream is restarted with the soft monitor even when the live view was
				// cancelled. mSelectedCamera must be non-null, which holds when the live view was
				// opened from the preview.
				mSelectedCamera.startShow(mSelectedChannel,true,true);			
				break;
				
			case REQUEST_CODE_SMARTHOMEDEVICE_VIEW :        
				Log.d("GroupDetail", "REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 2  resultCode = " + resultCode);
				switch (resultCode) {
					case RESULT_OK :
						// A child screen that deleted an accessory returns a delete key. Both
						// lists are reloaded, and the group screen closes with RESULT_OK when
						// nothing is left in it.
						if(data!=null && data.getExtras()!=null && data.getExtras().containsKey("delete"))
						{
							list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
					        ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);
					        adapter.notifyDataSetChanged();
					        if(list.size() == 0 && ipCamAccessoryList.size() == 0){
					        	setResult(RESULT_OK);
					        	finish();
					        }
					        // The camera index is reset because the camera list may have shrunk;
					        // the sync in onResume then rebuilds the panel from index 0.
					        mCurrCameraIndex = 0;
							break;
						}
						// no deletion: register the returned device below
					case 2 :{
			        	// The added device is described entirely by these extras. The class code
			        	// travels as an int and is narrowed to short before ClassCode.map.
			        	Bundle bundle = data.getExtras();
			        	String mstrUid = bundle.getString("mstrUid");
			        	short musClassCode = (short) bundle.getInt("musClassCode");
			        	String mstrProdName = bundle.getString("mstrProdName");
			            String mstrName = bundle.getString("mstrName");
			            String mstrPwd =  bundle.getString("mstrPwd");
			            int mnSmartLoc = bundle.getInt("mnSmartLoc");		            
			            
			            SmartDevBase new_smart_dev = SmartDevFactory.onStart_NewSmartDev(mstrUid, 
								 ClassCode.map(musClassCode), mstrPwd, mstrProdName, mstrName, mnSmartLoc, this);
			            // The factory result is cast to TUTK_Gateway before the null check, so it
			            // must be a gateway.
			            TUTK_Gateway mGateway = (TUTK_Gateway)new_smart_dev;
			            mGateway.cmdGetAllType();
			            // A new device is added to the shared gateway list only while it holds
			            // fewer than GATEWAY_MAX_LIMITS entries, so the list never grows past that from here.
			            if(new_smart_dev != null && AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).size()<ActivityDevicesMain_Gi.GATEWAY_MAX_LIMITS){
			            	AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).add(new_smart_dev);	
			            	adapter.notifyDataSetChanged();
			            }

					}break;
				}
		     break;
		     
			case REQUESTCODE_EDITGROUP:{
				
				// Only RESULT_OK is handled. A missing intent or bundle counts as no deletion.
				if(resultCode == RESULT_OK){
					Bundle bundle = data != null ? data.getExtras() : null;
					boolean isGroupDeleted = false;
					if(bundle!= null){
						isGroupDeleted = bundle.getBoolean("delete");
					}
					 if(isGroupDeleted){
						 // A deleted group closes this screen and reports RESULT_OK to whoever
						 // opened it.
						 setResult(RESULT_OK);
						 finish();
					 }else{
						 // The title and both lists are reloaded from the database and the camera
						 // index restarts at 0. syncAccessorys runs here and again in the onResume
						 // that follows.
						 title.setText(manager.getGroupByGroupID(groupID).getGroupName());
				        list = manager.getAccessoriesByGroupIDNotIncludeIPCam(groupID);
				        ipCamAccessoryList = manager.getIPCamAccessoriesByGroupID(groupID);
					     mCurrCameraIndex = 0;
				        syncAccessorys();
					}
				}
			}break;
		}
	}
	
	
	 @Override
	 public void onBackPressed() {
			// The preview stream is stopped before leaving, using the same camera and channel it
			// was started with.
			if(mSelectedCamera!=null)
				mSelectedCamera.stopShow(mSelectedChannel);
	
	     super.onBackPressed();
	 }

	 @Override
	 protected void onDestroy() {
		 // The stream is stopped first. Each gateway's listener fields are cleared only while they
		 // still point at this activity, so a gateway that another screen has since claimed keeps
		 // its listener.
		 if(mSelectedCamera!=null)
			 mSelectedCamera.stopShow(mSelectedChannel);
		 for (TUTK_Gateway gateway : mRegisteredGateways) {
			 if (gateway.delegate_Gateway_Sensor == this)
				 gateway.delegate_Gateway_Sensor = null;
			 if (gateway.listener == this)
				 gateway.listener = null;
		 }
		 super.onDestroy();
	 }
	 
	 /**
	  * Builds one row per entry of list in one of four layouts, chosen by accessory type: sensors,
	  * lights, gateways and plugs. Each layout has its own holder class. getViewTypeCount is not
	  * overridden, so the ListView may hand back a row of another layout, which is why each branch
	  * checks the tag type before reusing it. An accessory of any other type falls through every
	  * branch and convertView is returned unchanged.
	  */
	 class AccessoryListAdapter extends BaseAdapter{
	    private LayoutInflater mInflater;
	 	
	    public AccessoryListAdapter(Context context){   
	        this.mInflater = LayoutInflater.from(context);   
	    }   
	 	
	    public int getCount() {
	        return list.size();
	    }
	    public Object getItem(int position) {
	        return list.get(position);
	    }
	    public long getItemId(int position) {
	        // The row position doubles as the item id.
	        return position;
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        Accessory item = (Accessory)getItem(position);   
	        if (item == null) return null;
	        // Icon resource for the accessory type. The light, gateway and plug branches treat 0
	        // as having no icon.
	        int res = SmartDevFactory.getIconResIdByAccessoryType(item.getType());
	        TUTK_Gateway myGateway;
	        if(item.getType() == AccessoryType.PIR_SENSOR 
	        		|| item.getType() == AccessoryType.PIR_1_Dayang
	        		|| item.getType() == AccessoryType.GAS_SENSOR
	        		|| item.getType() == AccessoryType.DOOR_SENSOR
	        		|| item.getType() == AccessoryType.Door_1_Dayang
	        		|| item.getType() == AccessoryType.VIBRATE_SENSOR
	        		|| item.getType() == AccessoryType.WATERLEAK_SENSOR
	        		|| item.getType() == AccessoryType.SIREN_SENSOR
	        		|| item.getType() == AccessoryType.Siren_1_Dayang
	        		|| item.getType() == AccessoryType.SMOKE_SENSOR){
		        myGateway = null;
	        	// The owning device is first searched among the devices listed for the accessory's
	        	// type. It falls back to the TUTK gateway list when no UID matches there.
	        	for(SmartDevBase sdb_gateway:AllDeviceList.getSDBlistByAccType(item.getType())){
	        		if(item.getUID().equalsIgnoreCase(sdb_gateway.mstrUid)){
	        			myGateway = (TUTK_Gateway)sdb_gateway;
	        			break;
	        		}
	        	}
	        	
	        	if(myGateway == null){
	        		for(SmartDevBase sdb_gateway:AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway)){
		        		if((item.getUID().toString()).equalsIgnoreCase(sdb_gateway.mstrUid)){
		        			myGateway = (TUTK_Gateway)sdb_gateway;
		        			break;
		        		}
		        	}
	        	}
	        	// Copied into a local that is assigned once, because the anonymous listeners below
	        	// can capture only effectively final locals, and myGateway is assigned in several
	        	// places.
	        	TUTK_Gateway gateway = myGateway;
	        	
	        	final PIRAccessoryViewHolder holder;   
		        // A recycled row is reused only when its tag is a PIRAccessoryViewHolder; a row
		        // inflated for another layout is replaced.
		        if (convertView == null || !(convertView.getTag() instanceof PIRAccessoryViewHolder)) {   
		            convertView = mInflater.inflate(R.layout.group_pir_sensor_device_list, null);   
		            holder = new PIRAccessoryViewHolder();
		           
		            holder.root = (RelativeLayout)convertView.findViewById(R.id.itemRoot);
		            holder.pic = (ImageView) convertView.findViewById(R.id.img);
		            holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);   
		            holder.title = (TextView) convertView.findViewById(R.id.title);   
		            holder.info = (TextView) convertView.findViewById(R.id.info);   
		            holder.status = (TextView) convertView.findViewById(R.id.status);   
		            holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);   
		            holder.btn_next = (ImageView) convertView.findViewById(R.id.btn_next);
		            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
		            holder.img_status_trig = (ImageView) convertView.findViewById(R.id.img_status_trig);
		            convertView.setTag(holder);   
		        }else {
		        	holder = (PIRAccessoryViewHolder) convertView.getTag();   
		        }
		        
		        if(holder != null){
		             holder.pic.setImageResource(SmartDevFactory.getIconResIdByAccessoryType(item.getType()));
		        	
		            // The stored picture path is looked up per bind. Only an existing regular file
		            // is handed to ImageLoader, which loads it asynchronously over the type icon
		            // set just before.
		            DatabaseManager db = new DatabaseManager(Activity_GroupDetail.this);
		            String picPath = db.getAccessoryPicPathByUIDAID(item.getUID(), item.getAID());
		            if(picPath !=null){
		        		File f = new File(picPath);
		        		if(f != null && f.isFile() && f.exists()){
		        			Uri uri = Uri.fromFile(f);       			   
		        			ImageLoader.getInstance().displayImage(uri.toString(),holder.pic);
		        		}
		                
		        	}
	            	
	            	// The title falls back from the accessory name to the gateway name, and then
	            	// to the literal text Sensors when both are null or empty.
	            	if(item.getName()!=null && !item.getName().equals("")){
		            	holder.title.setText(item.getName());
	            	}else if(gateway.mstrName!=null && !gateway.mstrName.equals("")){
	        			holder.title.setText(gateway.mstrName);
	        		}else{
		                holder.title.setText("Sensors");
	        		}
		        	
	            	// Sensors behind a TUTK gateway show a status built from the accessory's own
	            	// status. Other devices show the gateway's connection state.
	            	if(gateway.musClassCode == ClassCode.TUTKGateway)
		            holder.status.setText(Activity_Gateway_Sensor_List.getSensorConnectionStatusString(Activity_GroupDetail.this, item.getStatus()));
	            	else{
	            		DevConnStatus devConnStatus = gateway.mConnStatus;
		            	// For the door class: a connected gateway counts as connected only when
		            	// the item status is 1, connecting passes through, and anything else shows
		            	// as disconnected. For example, a connected gateway with item status 0
		            	// shows as disconnected.
		            	if(gateway.musClassCode == ClassCode.Door_1_Dayang){
		            		if(gateway.mConnStatus == DevConnStatus.DevConnected){
								if(item.getStatus() == 1)
									devConnStatus = DevConnStatus.DevConnected;
								else
									devConnStatus = DevConnStatus.DevDisconnected	;
								}else if(gateway.mConnStatus == DevConnStatus.DevConnecting){
									devConnStatus = gateway.mConnStatus;
								}else
									devConnStatus = DevConnStatus.DevDisconnected	;
							}
		            	holder.status.setText(Activity_Pir_List.getConnectionStatusString(Activity_GroupDetail.this,devConnStatus));
	            	}
	            	
		        	try {
						// A trigger value of 1 shows both trigger images. Tapping img_status_trig
						// hides it and, for siren items under the three listed class codes, clears
						// the trigger and sends 0 through the gateway's control object.
						if(item.getTrigger()==1){
							holder.img_status.setVisibility(View.VISIBLE);
							holder.img_status_trig.setVisibility(View.VISIBLE);
							holder.img_status_trig.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									holder.img_status_trig.setVisibility(View.GONE);
									
									switch(gateway.musClassCode){
		        					case Siren_1_Dayang:
		        					case TUTKGateway: 
		        					case TUTK_Siren:
		        						
		        						switch(item.getType()){
		        						case Siren_1_Dayang:
		        						case SIREN_SENSOR:
		        						try{
		        							item.setTrigger(0);
		        							holder.btn_next.setBackgroundResource(R.drawable.btn_poweroff_n);
		        							Glog.E("GroupDetail", "myAbocom1.mbON:" + String.valueOf(gateway.mbON));
		        							item.setIotcHACtrl(gateway.mIotcHACtrl);
		        							item.sendChangeSirenOpenTrigger(item.getTrigger());
         	        							
		        						}catch (NoSuchMethodException e1){
		         	        				e1.printStackTrace();
		         	        			}
		        						}
		        					}
								}
							});
						}else{
							holder.img_status.setVisibility(View.GONE);
							holder.img_status_trig.setVisibility(View.GONE);
						}
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
					}
		        	// The neutral connection icon is set first, and the branches below replace it
		        	// according to class code and state.
		        	holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
		        	if(gateway.musClassCode == ClassCode.Siren_1_Dayang){
		        		holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_d);
		        		holder.btn_next.setOnClickListener(null);
		        	}
		        	if(gateway.musClassCode == ClassCode.TUTKGateway){
		        		
			        	// Behind a TUTK gateway, a sensor counts as online only when the gateway
			        	// is connected and the item status is 1. For sirens, the power button then
			        	// mirrors the trigger, and any value other than 1 is stored back as 0.
			        	if(gateway.mConnStatus == DevConnStatus.DevConnected && item.getStatus() == 1){
			        		
							holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
							
							switch(gateway.musClassCode){
			        			case Siren_1_Dayang:
			        			case TUTKGateway: 
			        			case TUTK_Siren:
			        				
			        				switch(item.getType()){
			        				case Siren_1_Dayang:
			        				case SIREN_SENSOR:
			        				try{
			        					if(item.getTrigger()==1){
			        						holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_n);
			        					}
			        					else {
			        						item.setTrigger(0);
			        						holder.btn_next.setBackgroundResource(R.drawable.btn_poweroff_n);
			        					}
			        				}catch (NoSuchMethodException e) {
			        					e.printStackTrace();
			        				}
			        				}
			        		}
			        	}else{
		        			holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
		        			if(gateway.musClassCode == ClassCode.Siren_1_Dayang){
		        				holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_d);
		                		holder.btn_next.setOnClickListener(null);
		                	}
		        		}
		        	}else if(gateway.musClassCode == ClassCode.Door_1_Dayang){
		        		// The door class takes its connection icon from the gateway's isredlight
		        		// flag instead of mConnStatus.
		        		if(gateway.isredlight == true)
		        			holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
		        		else
		        			holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
		        	}else if(gateway.mConnStatus == DevConnStatus.DevConnected){
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
		        		switch(gateway.musClassCode){
		        		case Siren_1_Dayang:
		        		case TUTKGateway: 
		        		case TUTK_Siren:
		        			
		        			switch(item.getType()){
		        			case Siren_1_Dayang:
		        			case SIREN_SENSOR:
		        				try{
		        					if(item.getTrigger()==1)
		        						holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_n);
		        					else{
		        						item.setTrigger(0);
		        						holder.btn_next.setBackgroundResource(R.drawable.btn_poweroff_n);
		        					}
		        				}catch (NoSuchMethodException e1){
		         					e1.printStackTrace();
		         				}
		        			}
		        		}
		        	}else{
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
		        		if(gateway.musClassCode == ClassCode.Siren_1_Dayang){
		        			holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_d);
		                	holder.btn_next.setOnClickListener(null);
		                }
		        	}
					// The power button listener acts only for siren items under the three listed
					// class codes. It flips the trigger between 0 and 1 and sends the new value,
					// for example 1 becomes 0 and 0 is sent.
					holder.btn_next.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
			        		switch(gateway.musClassCode){
		        			case Siren_1_Dayang:
		        			case TUTKGateway: 
		    				case TUTK_Siren:
		    					
		    					switch(item.getType()){
		    					case Siren_1_Dayang:
		    					case SIREN_SENSOR:
		    						Glog.E("GroupDetail", "myAbocom1.mbON:" + String.valueOf(gateway.mbON));
		        					item.setIotcHACtrl(gateway.mIotcHACtrl);
		        					try{
		        						item.setTrigger(item.getTrigger() == 1 ? 0 : 1);
		        						item.sendChangeSirenOpenTrigger(item.getTrigger());
		        					}catch (NoSuchMethodException e) {
		     							e.printStackTrace();
		        					}
		    					}
							}
							
						}
					});
		        	
					// Rows behind a TUTK gateway open the sensor detail screen only when the
					// gateway is connected and the item status is 1. Otherwise the click is
					// removed and the reconnect button is shown.
					if(gateway.musClassCode == ClassCode.TUTKGateway){
						if(gateway.mConnStatus == DevConnStatus.DevConnected && item.getStatus() == 1){
			        		holder.root.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
					                Bundle bundle = new Bundle();
					            
					                Intent myIntent = new Intent();            
					                bundle.putShort("dev_classcode", (short)gateway.musClassCode.getValue());             
					                bundle.putString("dev_uid",  item.getUID());      
					                bundle.putInt("accessoryType", item.getType().getTypeID());
					                bundle.putInt("accessoryAID", item.getAID());
					                myIntent.putExtras(bundle);

					                myIntent.setClass(Activity_GroupDetail.this, view_device_all_sensor.class);
					                startActivityForResult(myIntent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
					                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								}
	        				});
					        // Pressing tints the row with black at alpha 26 of 255, about 10
					        // percent, and releasing or cancelling clears it. DOWN and UP return
					        // false, so the normal click handling still runs.
					        holder.root.setOnTouchListener(new View.OnTouchListener() {
	        					public boolean onTouch(View v, MotionEvent event) {
								     boolean ret = false;

	        				  		switch(event.getAction()) {
	        				  		    case MotionEvent.ACTION_DOWN:{
	        				  		    	v.setBackgroundColor(Color.argb(26, 0, 0, 0));
	        				    		    break;
	        				  		    }
	        				    		case MotionEvent.ACTION_UP :{
	        				    			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        				    			break;
	        				    		}
	        				    		case MotionEvent.ACTION_CANCEL:{
	        				    		 	ret = true;
	        				    		 	v.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        				    		    
	        				    		    break;
	        				    		}
	        				    		default: ret = true;
	        				  		};
	        				  		return ret;
	        					}
	        				});
					        holder.reconnect.setVisibility(View.INVISIBLE);
					        holder.reconnect.setOnClickListener(null);
						}
						else{
							holder.root.setOnClickListener(null);
							holder.root.setOnTouchListener(null);
							holder.reconnect.setVisibility(View.VISIBLE);
							holder.reconnect.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Reconnect drops the current session and then calls connect
									// with 12000 on the same gateway object.
									gateway.disconnect();
									gateway.connect(12000);				
								}
							});        		       		
						}
					}else{
						// For other classes the gateway's connection state decides. A disconnected
						// door device still opens its detail screen, because its connection state
						// comes from the cloud query in syncAccessorys; other classes show the
						// reconnect button.
						if(gateway.mConnStatus == DevConnStatus.DevConnected){
				        		holder.root.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
						                Bundle bundle = new Bundle();
	
						                Intent myIntent = new Intent();            
						                bundle.putShort("dev_classcode", (short)gateway.musClassCode.getValue());             
						                bundle.putString("dev_uid",  item.getUID());      
						                bundle.putInt("accessoryType", item.getType().getTypeID());
						                bundle.putInt("accessoryAID", item.getAID());
						                myIntent.putExtras(bundle);
	
						                myIntent.setClass(Activity_GroupDetail.this, view_device_all_sensor.class);
						                startActivityForResult(myIntent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
						                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									}
		        				});
						        holder.root.setOnTouchListener(new View.OnTouchListener() {
		        					public boolean onTouch(View v, MotionEvent event) {
									     boolean ret = false;

		        				  		switch(event.getAction()) {
		        				  		    case MotionEvent.ACTION_DOWN:{
		        				  		    	v.setBackgroundColor(Color.argb(26, 0, 0, 0));
		        				    		    break;
		        				  		    }
		        				    		case MotionEvent.ACTION_UP :{
		        				    			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		        				    			break;
		        				    		}
		        				    		case MotionEvent.ACTION_CANCEL:{
		        				    		 	ret = true;
		        				    		 	v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		        				    		    
		        				    		    break;
		        				    		}
		        				    		default: ret = true;
		        				  		};
		        				  		return ret;
		        					}
		        				});
						        holder.reconnect.setVisibility(View.INVISIBLE);
						        holder.reconnect.setOnClickListener(null);
						}
						else{
							holder.root.setOnClickListener(null);
							holder.root.setOnTouchListener(null);
							if( gateway.musClassCode == ClassCode.Door_1_Dayang){
								holder.root.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
						                Bundle bundle = new Bundle();
	
						                Intent myIntent = new Intent();            
						                bundle.putShort("dev_classcode", (short)gateway.musClassCode.getValue());             
						                bundle.putString("dev_uid",  item.getUID());      
						                bundle.putInt("accessoryType", item.getType().getTypeID());
						                bundle.putInt("accessoryAID", item.getAID());
						                myIntent.putExtras(bundle);
	
						                myIntent.setClass(Activity_GroupDetail.this, view_device_all_sensor.class);
						                startActivityForResult(myIntent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
						                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									}
		        				});
						        holder.root.setOnTouchListener(new View.OnTouchListener() {
		        					public boolean onTouch(View v, MotionEvent event) {
									     boolean ret = false;

		        				  		switch(event.getAction()) {
		        				  		    case MotionEvent.ACTION_DOWN:{
		        				  		    	v.setBackgroundColor(Color.argb(26, 0, 0, 0));
		        				    		    break;
		        				  		    }
		        				    		case MotionEvent.ACTION_UP :{
		        				    			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		        				    			break;
		        				    		}
		        				    		case MotionEvent.ACTION_CANCEL:{
		        				    		 	ret = true;
		        				    		 	v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		        				    		    
		        				    		    break;
		        				    		}
		        				    		default: ret = true;
		        				  		};
		        				  		return ret;
		        					}
		        				});
							} else {
								holder.reconnect.setVisibility(View.VISIBLE);
								holder.reconnect.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										gateway.disconnect();
										gateway.connect(12000);				
									}
								});
							}
						}
					}
				}
	        }else if(item.getType() == AccessoryType.LIGHT
	        		|| item.getType() == AccessoryType.Light_1_Dayang
	        		|| item.getType() == AccessoryType.Light_2_Dayang){      
	            // The light's gateway is looked up by the accessory UID. Its control object is
	            // copied into the item when present, so commands sent from this row reach that
	            // gateway.
	            final TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(item.getUID());
	        	if(gateway.mIotcHACtrl != null){
	        		item.setIotcHACtrl(gateway.mIotcHACtrl);
	        	}
	        	final LightingAccessoryViewHolder holder;   
	        	// A recycled row is reused only when its tag is a LightingAccessoryViewHolder.
	        	if (convertView == null || !(convertView.getTag() instanceof LightingAccessoryViewHolder)) {   
		            convertView = mInflater.inflate(R.layout.group_lighting_device_list, null);   
		            holder = new LightingAccessoryViewHolder();
		            holder.root = (RelativeLayout)convertView.findViewById(R.id.itemRoot);
		            holder.img = (ImageView) convertView.findViewById(R.id.img);
		            holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);  
		           
		            holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
		            holder.title = (TextView) convertView.findViewById(R.id.title);   
		            holder.info = (TextView) convertView.findViewById(R.id.info);   
		            holder.status = (TextView) convertView.findViewById(R.id.status);   
		            holder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);
		            holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar);
		            convertView.setTag(holder);   
		        }else {
		        	holder = (LightingAccessoryViewHolder)convertView.getTag(); 
		        }
		        
		        if(holder != null){
	        		// The type icon is set on every bind, so a recycled row does not keep the
	        		// previous light's image. A picture file found below overrides it.
	        		if(res != 0)
	        			holder.img.setImageResource(res); 
	        		
	        		DatabaseManager db = new DatabaseManager(Activity_GroupDetail.this);
	        		String picPath = db.getAccessoryPicPathByUIDAID(item.getUID(), item.getAID());
	        		if(picPath !=null){
	        			File f = new File(picPath);
	        			if(f != null && f.isFile() && f.exists()){
	        				Uri uri = Uri.fromFile(f);       

	       					ImageLoader.getInstance().displayImage(uri.toString(),holder.img);
	        			}
	           		}
		        	
		        	holder.title.setText(gateway.mstrName);
		        	SmartDevFactory.getisWiFiOrGatewayByClassCode(gateway.musClassCode);
		        	holder.status.setText(Activity_Lighting_List.getConnectionStatusString(Activity_GroupDetail.this, gateway.mConnStatus));
	
		        	
		        	holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
		        	
		        	// When the gateway is disconnected, the power button shows btn_poweron_d. When
		        	// connected, the button mirrors the light's open status, and any value other
		        	// than 1 is stored back as 0.
		        	if(gateway.mConnStatus != DevConnStatus.DevConnected){
		        		holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
		        	}else{
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
		        		switch(gateway.musClassCode){
		        			case TUTKGateway: 
		        			case TUTK_Light:
		        			case Light_1_Dayang:
		        			case Light_2_Dayang:
		        				if(item.getType() == AccessoryType.LIGHT
		        						|| item.getType() == AccessoryType.Light_1_Dayang
		        						|| item.getType() == AccessoryType.Light_2_Dayang){
		        					try{
		        						if(item.getLightingOpenStatus()==1)
		        							holder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
		        						else{
		        							item.setLightingOpenStatus(0);
		        							holder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
		        						}
		        					}catch (NoSuchMethodException e1){
		         						e1.printStackTrace();
		         					}
		        				}
		        		}
		        	}
		        	
	
		        	// Tapping the row opens the brightness screen with the gateway's UID, name,
		        	// password and class code, and with the accessory's AID and type.
		        	if(gateway.mConnStatus == DevConnStatus.DevConnected){
				        		holder.root.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
						                Bundle bundle = new Bundle();
	
						            
						                bundle.putString("dev_uid", gateway.mstrUid);
						                bundle.putString("dev_name", gateway.mstrName);
						                bundle.putString("dev_password", gateway.mstrPwd);
						                bundle.putShort("dev_classcode", (short)gateway.musClassCode.getValue());
						                bundle.putInt("accessoryAID", item.getAID());
						                bundle.putInt("accessoryType", item.getType().getTypeID());
						                
	
						                Intent myIntent = new Intent();            
						                myIntent.setClass(Activity_GroupDetail.this, Activity_Lighting_Adjusting.class);
						                myIntent.putExtras(bundle);
						                
						                startActivityForResult(myIntent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
						                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				
									}
		        				});
	
		        			holder.root.setOnTouchListener(new View.OnTouchListener() {
		        				         public boolean onTouch(View v, MotionEvent event) {
		        				             boolean ret = false;
		        				  	
		        				    		  switch(event.getAction()) {
		        				    		    case MotionEvent.ACTION_DOWN:{
		        				    		    	v.setBackgroundColor(Color.argb(26, 0, 0, 0));
		        					    		    break;
		        				    		    }
		        					    		case MotionEvent.ACTION_UP :{
		        					    			v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		        									break;
		        					    		}
		        					    		case MotionEvent.ACTION_CANCEL:{
		        					    		 	ret = true;
		        					    		    v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		        					    		    break;
		        					    		}
		        					    		default: ret = true;
		        					    		  };
		        					    		  return ret;
		        					         }	
		        				});
	
		        		// The power button re-copies the gateway's control object, then sends the
		        		// inverted open status: 1 sends 0 and anything else sends 1.
		        		holder.img_status.setOnClickListener(new View.OnClickListener() {
		        			
		        			@Override
		        			public void onClick(View v) {
		        				switch(gateway.musClassCode){
		            			case TUTKGateway: 
		            			case TUTK_Light:
		            			case Light_1_Dayang:
		            			case Light_2_Dayang:
		            				if(item.getType() == AccessoryType.LIGHT
		            						|| item.getType() == AccessoryType.Light_1_Dayang
		            						|| item.getType() == AccessoryType.Light_2_Dayang){
		            					
	            					item.setIotcHACtrl(gateway.mIotcHACtrl);
	            					try{
	            						item.sendChangeLightingOpenStatus(item.getLightingOpenStatus() == 1 ? 0 : 1);
	            					}catch (NoSuchMethodException e) {
		     							e.printStackTrace();
		        					}
		            			}
		        				}
			            			
		        			}
		        		});
	
		        			// The slider shows the brightness and is live only while the light is
		        			// on. The value is sent when the finger lifts, and only if the item
		        			// has a control object. A light that is off shows 0 and ignores the
		        			// slider.
		        			try {
								if(item.getLightingOpenStatus()==1){
									holder.seekBar.setProgress(item.getBrightness());
									holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
										
										@Override
										public void onStopTrackingTouch(SeekBar seekBar) {
											if(item.getIotcHACtrl() != null){
												try {
													item.sendChangeBrightness(seekBar.getProgress());
												} catch (NoSuchMethodException e) {
													e.printStackTrace();
												}
											}
										}
										
										@Override
										public void onStartTrackingTouch(SeekBar seekBar) {
					
										}
										
										@Override
										public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					
										}
									});
								}else{
									holder.seekBar.setProgress(0);
									holder.seekBar.setOnSeekBarChangeListener(null);
								}
							} catch (NoSuchMethodException e1) {
								e1.printStackTrace();
							}
			        		
		        			holder.reconnect.setVisibility(View.INVISIBLE);
		        			holder.reconnect.setOnClickListener(null);
	        			
	        		}else{		        	   
	        			// A disconnected light gets all controls removed and the slider zeroed.
	        			// Reconnect is the only action left.
	        			holder.root.setOnClickListener(null);
	        			holder.root.setOnTouchListener(null);
	        			holder.img_status.setOnClickListener(null);
	        			holder.seekBar.setProgress(0);
	        			holder.seekBar.setOnSeekBarChangeListener(null);
	        			
	        			holder.reconnect.setVisibility(View.VISIBLE);
	        			holder.reconnect.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gateway.disconnect();
								gateway.connect(12000);				
							}
						});
	        		}
		        }
	        	
	        }else if(item.getType() == AccessoryType.GATEWAY){      
	               // Finds the last TUTK gateway whose UID equals the row's UID. The gateway must
	               // be in AllDeviceList, because an index of -1 makes the get below throw.
	               int myGatewayDeviceListPosition = -1;
	            	
	            	for(int i = 0; i< AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).size(); i++){
	            		if(list.get(position).getUID().equals(AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(i).mstrUid)){
	            			myGatewayDeviceListPosition = i; 
	            		}
	            	}
	            	
	            	final SmartDevBase SDB = (SmartDevBase) AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(myGatewayDeviceListPosition);
	            	final GatewayAccessoryViewHolder holder;
	            	// A recycled row is reused only when its tag is a GatewayAccessoryViewHolder.
	            	if (convertView == null || !(convertView.getTag() instanceof GatewayAccessoryViewHolder)) {   
	    		            convertView = mInflater.inflate(R.layout.group_gateway_device_list, null);   
	    		            holder = new GatewayAccessoryViewHolder();
	    		            holder.root = (RelativeLayout)convertView.findViewById(R.id.itemRoot);
	    		            holder.img = (ImageView) convertView.findViewById(R.id.img);
	    		            holder.title = (TextView) convertView.findViewById(R.id.title);   
	    		            holder.info = (TextView) convertView.findViewById(R.id.info);   
	    		            holder.status = (TextView) convertView.findViewById(R.id.status);   
	    		            holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);   
	    		            holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
	    		            convertView.setTag(holder);   
	    		        }else {
	    		        	holder = (GatewayAccessoryViewHolder)convertView.getTag();   
	    		    }
	    	        if(holder != null){
						    	TUTK_Gateway pir = (TUTK_Gateway)SDB;
						    	// The first PIR sensor with trigger 1 shows the alert image and
						    	// ends the scan, and each untriggered PIR before it hides the
						    	// image. With PIR triggers [0, 1] the image is hidden, then shown.
						    	// With no PIR sensors the image keeps its previous visibility.
						    	for(int i = 0;i<pir.pAccessory.size();i++){
						    		if(pir.pAccessory.get(i).getType() == AccessoryType.PIR_SENSOR){
						    			Accessory acc = pir.pAccessory.get(i);
						    			try{
						    				if(acc.getTrigger()==1){
							        			  holder.img_status.setVisibility(View.VISIBLE);
							        			  break;
							        			  }
							    				else
							    					holder.img_status.setVisibility(View.INVISIBLE);
						    			}catch (NoSuchMethodException e) {
					     							e.printStackTrace();
				        					}
						    		}
						    	}
			        		
	    				// The type icon is set only when the image view has no drawable yet. A
	    				// stored picture file then replaces it.
	    				if(holder.img.getDrawable() == null && res != 0)
		        			holder.img.setImageResource(res); 
		        		

	    	        		DatabaseManager db = new DatabaseManager(Activity_GroupDetail.this);
	    	        		String picPath = db.getAccessoryPicPathByUIDAID(item.getUID(), item.getAID());
	    	        		if(picPath !=null){
	    	        			File f = new File(picPath);
	    	        			if(f != null && f.isFile() && f.exists()){
	    	        				Uri uri = Uri.fromFile(f);       
	
	    	       					ImageLoader.getInstance().displayImage(uri.toString(),holder.img);
	    	        			}
	    	           		}
	    	        	
		        		holder.title.setText(SDB.mstrName);
		        	
		        	holder.status.setText(Activity_Gateway_List.getConnectionStatusString(Activity_GroupDetail.this, SDB.mConnStatus));
		        	
		        	holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
		        	// When the gateway is connected, a second scan covers both PIR and gas
		        	// sensors. The labelled break is needed because a plain break would leave only
		        	// the switch and not the loop.
		        	if(SDB.mConnStatus != DevConnStatus.DevConnected)
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
		        	else{
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
		        		switch(SDB.musClassCode){
		        			case TUTKGateway: {
					        	TUTK_Gateway gatewayDev;
				        		gatewayDev = (TUTK_Gateway)SDB;
						    	sensorLoop: for(int i = 0;i<gatewayDev.pAccessory.size();i++){
						    		switch(gatewayDev.pAccessory.get(i).getType()){
						    			case PIR_SENSOR:
						    			case GAS_SENSOR:
						    				Accessory acc = gatewayDev.pAccessory.get(i);
						    				try{
									    		if(acc.getTrigger()==1){
									    			holder.img_status.setVisibility(View.VISIBLE);
									    			break sensorLoop;
								    			  }
									    		else
									    			holder.img_status.setVisibility(View.INVISIBLE);
								    		}catch (NoSuchMethodException e) {
							     							e.printStackTrace();
						    				}
						    		}
						    	}
		        			}	 
		        		}
		        	}
		        	
		        	// The gateway row opens its sensor list whatever the connection state is.
		        	holder.root.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("dev_uid", SDB.mstrUid);
							bundle.putShort("dev_classcode", (short)SDB.musClassCode.getValue());
							Intent myIntent = new Intent();            
			                myIntent.putExtras(bundle);
			                myIntent.setClass(Activity_GroupDetail.this, Activity_Gateway_Sensor_List.class);
			                                      
						    startActivityForResult(myIntent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
						    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		
						}
					});
			        
			        holder.root.setOnTouchListener(new View.OnTouchListener() {
			                public boolean onTouch(View v, MotionEvent event) {
			                     boolean ret = false;
			
			        		  switch(event.getAction()) {
			        		    case MotionEvent.ACTION_DOWN:{
			        		    	v.setBackgroundColor(Color.argb(26, 0, 0, 0));
			        			    break;
			        		    }
			        			case MotionEvent.ACTION_UP :{
			        				v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
			        			}
			        			case MotionEvent.ACTION_CANCEL:{
			        			 	ret = true;
			        			    v.setBackgroundColor(Color.argb(0, 0, 0, 0));
			        			    break;
			        			}
			        			default: ret = true;
			        		  };
			        		  return ret;
			                }	
			            });
		        	
		        	
		        	holder.title.setText(SDB.mstrName);
		        	holder.status.setText(Activity_Gateway_List.getConnectionStatusString(Activity_GroupDetail.this, SDB.mConnStatus));
	    	        }
	        }else if(item.getType() == AccessoryType.PLUG 
	        		|| item.getType() == AccessoryType.Plug_1_Dayang 
	        		|| item.getType() == AccessoryType.Plug_2_Dayang){
	            // The plug's gateway is looked up by the accessory UID and captured by the
	            // listeners below.
	            final TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(item.getUID());
	            
	        	final SmartPlugViewHolder holder;   
	        	if (item == null) {
	        		return null;
	        	}
	        	
	            // A recycled row is reused only when its tag is a SmartPlugViewHolder.
	            if (convertView == null || !(convertView.getTag() instanceof SmartPlugViewHolder)) {   
		            convertView = mInflater.inflate(R.layout.group_smartplug_device_list, null);   
		            holder = new SmartPlugViewHolder();
		            
		            holder.root = (RelativeLayout)convertView.findViewById(R.id.itemRoot);
		            holder.img = (ImageView) convertView.findViewById(R.id.img);
		            holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);   
		            holder.title = (TextView) convertView.findViewById(R.id.title);   
		            holder.info = (TextView) convertView.findViewById(R.id.info);   
		            holder.status = (TextView) convertView.findViewById(R.id.status);   
		            holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);   
		            holder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);
		            convertView.setTag(holder);   
		        }else {
		        	holder = (SmartPlugViewHolder)convertView.getTag();   
		        }
	            
	        	if(holder != null){	
		        	// Cancels any pending ImageLoader load for this recycled image view, so a
		        	// picture requested for an earlier row cannot land after the new icon is set.
		        	ImageLoader.getInstance().cancelDisplayTask(holder.img);
		        	if(res != 0)
	        			holder.img.setImageResource(res); 
	        		
		        	DatabaseManager db = new DatabaseManager(Activity_GroupDetail.this);
	        		String picPath = db.getAccessoryPicPathByUIDAID(item.getUID(), item.getAID());
	        		if(picPath !=null){
	        			File f = new File(picPath);
	        			if(f != null && f.isFile() && f.exists()){
	        				Uri uri = Uri.fromFile(f);       

	       					ImageLoader.getInstance().displayImage(uri.toString(),holder.img);
	        			}
	           		}
		        	
		        	holder.title.setText(gateway.mstrName);
		        	SmartDevFactory.getisWiFiOrGatewayByClassCode(gateway.musClassCode);
		        	holder.status.setText(Activity_SmartPlug_List.getConnectionStatusString(Activity_GroupDetail.this, gateway.mConnStatus));
	
		        	
		        	holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
		        	if(gateway.mConnStatus != DevConnStatus.DevConnected){
		        		holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
		        	}else{
		        		holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
		        		// When connected, the power button mirrors the plug's open status, and any
		        		// value other than 1 is stored back as 0.
		        		switch(gateway.musClassCode){
		        			case TUTKGateway:
		        			case TUTK_Plug:
		        			case Plug_1_Dayang:
		        			case Plug_2_Dayang:
		        				try{
		            				if(item.getSmartPlugOpenStatus()==1)
		            					holder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
		            				else{
		            					item.setSmartPlugOpenStatus(0);
		            					holder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
		            				}
		            			}catch (NoSuchMethodException e1){
		             				e1.printStackTrace();
		             			}
		        		}
		        	}
	
		        	if(gateway.mConnStatus == DevConnStatus.DevConnected){
		        		// The local status is flipped before sending, so the value sent is the new
		        		// one. For example, 1 becomes 0 and 0 is sent.
		        		holder.img_status.setOnClickListener(new View.OnClickListener() {
				        			
				        			@Override
				        			public void onClick(View v) {
					    				switch(gateway.musClassCode){
											case TUTKGateway: 
											case TUTK_Plug:
											case Plug_1_Dayang:
											case Plug_2_Dayang:{
												if(item.getType() == AccessoryType.PLUG
					        						|| item.getType() == AccessoryType.Plug_1_Dayang
					        						|| item.getType() == AccessoryType.Plug_2_Dayang){
					   					
												item.setIotcHACtrl(gateway.mIotcHACtrl);
												try{
													item.setSmartPlugOpenStatus(item.getSmartPlugOpenStatus() == 1 ? 0 : 1);
													item.sendChangeSmartPlugOpenStatus(item.getSmartPlugOpenStatus());
												}catch (NoSuchMethodException e) {
								     							e.printStackTrace();
					    								}
												}
											}
					    				}	
				        			}
		        		});
		        		
			        	// Tapping the row opens the outlet screen with the gateway's UID and class
			        	// code and the accessory's type and AID.
			        	holder.root.setOnClickListener(new View.OnClickListener() {
							    public void onClick(View v) {
					                Bundle bundle = new Bundle();
	
					                bundle.putString("dev_uid", gateway.mstrUid);
					                bundle.putShort("dev_classcode", (short)gateway.musClassCode.getValue());
	
					                bundle.putInt("accessoryType", item.getType().getTypeID());
					                bundle.putInt("accessoryAID", item.getAID());
					                Intent myIntent = new Intent();            
					                myIntent.putExtras(bundle);
					                myIntent.setClass(Activity_GroupDetail.this, view_device_abocom_outlet.class);
					                startActivityForResult(myIntent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
					                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);		
							    }
						});
			        	
		        		holder.root.setOnTouchListener(new View.OnTouchListener() {
		                	public boolean onTouch(View v, MotionEvent event) {
		                     boolean ret = false;
	
		                     switch(event.getAction()) {
		                     	case MotionEvent.ACTION_DOWN:{
		                     		v.setBackgroundColor(Color.argb(26, 0, 0, 0));
		                     		break;
		                     	}
		                     	case MotionEvent.ACTION_UP :{
		                     		v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		                     		break;
		                     	}
		                     	case MotionEvent.ACTION_CANCEL:{
		                     		ret = true;
		                     		v.setBackgroundColor(Color.argb(0, 0, 0, 0));
		                     		break;
		                     	}
		                     	default: ret = true;
		                     };	
		                     return ret;
		                	}	
	            			});
		        		
		        		holder.reconnect.setVisibility(View.INVISIBLE);
		        		holder.reconnect.setOnClickListener(null);
	        	}else{		        	   
	        			// A disconnected plug loses its toggle and navigation, and gets the
	        			// reconnect button.
	        			holder.img_status.setOnClickListener(null);
	        			holder.root.setOnClickListener(null);
	        			holder.root.setOnTouchListener(null);
	        			
	        			holder.reconnect.setVisibility(View.VISIBLE);
	        			holder.reconnect.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gateway.disconnect();
								gateway.connect(12000);				
							}
						});
	        		 }
		        	
		        	holder.title.setText(gateway.mstrName);
		        	holder.status.setText(Activity_SmartPlug_List.getConnectionStatusString(Activity_GroupDetail.this, gateway.mConnStatus));
	        	}
	        	
			}

	        return convertView;
	    }
	    
	    /**
	     * Each holder caches the child views found once per inflated row. getView recognises which
	     * layout a recycled row has by the holder's class.
	     */
	    public final class SmartPlugViewHolder {   
	    	public RelativeLayout root;   
	    	public ImageView img; 
	    	public ImageView img_status; 
	        public TextView title;   
	        public TextView info;   
	        public TextView status;
	        public ImageView img_connectionStatus;  
	        public ImageButton reconnect;
        }
	    
	    public final class LightingAccessoryViewHolder {   
	    	public RelativeLayout root;   
	    	public ImageView img; 
	    	public ImageView img_status; 
	        public TextView title;   
	        public TextView info;   
	        public TextView status;
	        public ImageButton reconnect;
	        public ImageView img_connectionStatus;  
	        public SeekBar seekBar;   
	    }
	    
	    public final class GatewayAccessoryViewHolder {   
	    	public RelativeLayout root;   
	    	public ImageView img; 
	    	public ImageView img_status; 
	        public TextView title;   
	        public TextView info;   
	        public TextView status;
	        public ImageButton reconnect;
	        public ImageView img_connectionStatus;     
	    }
	    
	    /**
	     * btn_next acts as the siren power button in sensor rows.
	     */
	    public final class PIRAccessoryViewHolder {   
	    	public RelativeLayout root;   
	        public TextView title;   
	        public TextView info;   
	        public TextView status;     
	        public ImageButton reconnect;
	        public ImageView img_connectionStatus;
	        public ImageView btn_next; 
	        public ImageView pic;
	        public ImageView img_status; 
	        public ImageView img_status_trig; 
	    } 
	 }

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus status,
			int nIotcErrCode) {
		// Rows read connection state from the gateway objects when bound, so a full redraw is
		// enough to show the change.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteReadData(String strUid, int remain_buf_size,
			int pnRxErrCnt, int snd_idx, Object object) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int remain_buf_size, int pnRxErrCnt, int snd_idx, Object object) {
		
	}

	@Override
	public void didResponse_queryDevicePassword(String DSTUID,
			short InputPassword) {
		
	}

	@Override
	public void receiveSensorAllType(String strUID,
			ArrayList<Integer> prev_u8TypeList) {
		
	}

	@Override
	public void receiveAccessoryAll(String _strUid, int _u8ParingStatus,
			int _u8AccessoryAmount, Accessory[] accessorys, boolean isLastAccessory) {
		// Handled only when the pairing status is 1 and the array is non-null. Each incoming
		// accessory replaces the equal entry in whichever list matches its type, inheriting the
		// stored database key and avatar path. Accessories not already in this group are ignored.
		if (_u8ParingStatus == 1 && accessorys != null) {
			for (Accessory prevAcc : accessorys) {
				if(prevAcc.getType() == AccessoryType.IPCAM || prevAcc.getType() == AccessoryType.IPCAMERA_SENSOR){
					for (int i = 0; i < ipCamAccessoryList.size(); i++) {
						Accessory prev_acc = ipCamAccessoryList.get(i);
						if (prev_acc.equals(prevAcc)) {
							prevAcc.setDatabasePrimaryKey(prev_acc.getDatabasePrimaryKey());
							prevAcc.setAvatorPath(prev_acc.getAvatorPath());
							ipCamAccessoryList.set(i, prevAcc);
							break;
						}
					}
					
				}else{
					for (int i = 0; i < list.size(); i++) {
							Accessory prev_acc = list.get(i);
							if (prev_acc.equals(prevAcc)) {
								prevAcc.setDatabasePrimaryKey(prev_acc.getDatabasePrimaryKey());
								prevAcc.setAvatorPath(prev_acc.getAvatorPath());
								list.set(i, prevAcc);
								break;
							}
					}
				}
			}
				adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String _strUid,
			int _u8AccessoryAmount, Accessory[] sensorsKind) {
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String _strUid,
			int _u8AccessoryAmount, byte[] C_DataInfo_or_N_DataInfo,
			boolean isLastAccessory) {
		// The pushed data is merged into both the global accessory list and this group's list.
		// Each field is replaced by the list the merger returns.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(_strUid, AllDeviceList.mAccessoryList, _u8AccessoryAmount, C_DataInfo_or_N_DataInfo);
		list = AccessoryFactory._N_27_28_DataInfoMergerAcc(_strUid, list, _u8AccessoryAmount, C_DataInfo_or_N_DataInfo);
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void receive_30_Device_Report() {
		// Same replace-and-inherit pass as receiveAccessoryAll, but driven by the global accessory
		// list. The redraw is posted to the UI thread.
		for (Accessory prevAcc : AllDeviceList.mAccessoryList) {
			if(prevAcc.getType() == AccessoryType.IPCAM || prevAcc.getType() == AccessoryType.IPCAMERA_SENSOR){
				for (int i = 0; i < ipCamAccessoryList.size(); i++) {
					Accessory prev_acc = ipCamAccessoryList.get(i);
					if (prev_acc.equals(prevAcc)) {
						prevAcc.setDatabasePrimaryKey(prev_acc.getDatabasePrimaryKey());
						prevAcc.setAvatorPath(prev_acc.getAvatorPath());
						ipCamAccessoryList.set(i, prevAcc);
						break;
					}
				}
				
			}else{
				for (int i = 0; i < list.size(); i++) {
						Accessory prev_acc = list.get(i);
						if (prev_acc.equals(prevAcc)) {
							prevAcc.setDatabasePrimaryKey(prev_acc.getDatabasePrimaryKey());
							prevAcc.setAvatorPath(prev_acc.getAvatorPath());
							list.set(i, prevAcc);
							break;
						}
				}
			}
		}
		runOnUiThread(rUIAdapter);
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
		
	}

	@Override
	public void receive_29_DevVer(String DSTUID) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String _strUid,
			ArrayList<AccessoryDevicePushDataInfo> pushToClient) {
		// Reads the status of the first pushed entry only, so an empty list makes get(0) throw.
		if(pushToClient.get(0).status == 1){
			
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String _strUid,
			ArrayList<AccessoryDevicePushDataInfo> pushToClient) {
		if(pushToClient.get(0).status == 1){
			
		}
	}
	
	/**
	 * Shared redraw task posted by runOnUiThread from receive_30_Device_Report and from the door
	 * status thread in syncAccessorys.
	 */
	Runnable rUIAdapter = new Runnable(){
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * For each row accessory, finds its owning device and registers this activity on it. It then
	 * sends a query command and pauses 100 ms before the next accessory, so five accessories hold
	 * the calling thread at least 500 ms. Finally it rebuilds the camera list and restarts the
	 * preview.
	 */
	private void syncAccessorys() {
		DatabaseManager db = new DatabaseManager(this);
		SmartDevBase gatewayStorage = null;
		for (Accessory acc : list) {
			// look up the owning device only when the UID changes; keep the previous one if none matches
			if(gatewayStorage == null || !gatewayStorage.mstrUid.equals(acc.getUID())){
				// The class code stored for the UID selects which AllDeviceList bucket is
				// searched. The cached device is reused while consecutive accessories share a UID.
				ClassCode classcode = ClassCode.map((db.getClassCodeByDeviceUId(acc.getUID())).shortValue());
				for (SmartDevBase sdev : AllDeviceList.getSDBlistByClassCode(classcode)) {
					if(sdev.mstrUid.equals(acc.getUID())){
						gatewayStorage = sdev;
						break;
					}
				}
			}
			// The first accessory must find its owning device; later misses fall back to the
			// previous one. The device is used as a TUTK_Gateway whatever its class code.
			TUTK_Gateway gateway = (TUTK_Gateway) gatewayStorage;
			gateway.delegate_Gateway_Sensor = this;
			gateway.listener = this;
			// Recorded once per gateway, so onDestroy can clear the registrations made here.
			if(!mRegisteredGateways.contains(gateway))
				mRegisteredGateways.add(gateway);
			
			acc.setIotcHACtrl(gateway.mIotcHACtrl);
			
			try {
				acc.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(acc.getType() == AccessoryType.Door_1_Dayang){
				// Door devices get their state from a cloud query keyed by UID on a background
				// thread. The callback's true marks the gateway disconnected and false marks it
				// connected, and the redraw is posted to the UI thread.
				Thread thread = new Thread(new Runnable() {
								
					@Override
					public void run() {
						String key = String.valueOf(acc.getUID());
						String jsonResult = VSaaS_JSON_API.DevicecAPI_Get(key);
						
						DoorSimpleDateFormat.DoorGetTime(jsonResult, new DoorInterface() {
							
							@Override
							public void connectionStatusChangedDoor(boolean status) {
								TUTK_Gateway myGateway = AllDeviceList.getGatewayByUID(acc.getUID());
								if(myGateway != null){
									if(status == true)
										myGateway.mConnStatus = DevConnStatus.DevDisconnected;
									else myGateway.mConnStatus = DevConnStatus.DevConnected;
								}
								runOnUiThread(rUIAdapter);
							}
						});
						
					}
				});
				thread.start();
			}
		}
		
		mGroupCameraList.clear();
		
		// Each camera accessory adds every camera in ActivityDevicesMain_Gi.mCameraList with the
		// same UID. A UID with no live camera adds nothing, and a UID shared by two cameras adds
		// both.
		for (Accessory cameraAccessory : ipCamAccessoryList) {
			String cadidateUID = cameraAccessory.getUID();
			for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList) {
				if(cadidateUID.equals(camera.getCamera().getUID()))
					mGroupCameraList.add(camera.getCamera());
			}
		}
		// The running stream is stopped before initialGroupCamera picks a camera and starts it
		// again.
		if(mSelectedCamera!=null)
			mSelectedCamera.stopShow(mSelectedChannel);
		initialGroupCamera();
	}
}
