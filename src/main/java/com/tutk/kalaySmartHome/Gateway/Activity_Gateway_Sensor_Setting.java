/*
 * The activity lets the user rename a gateway, a Wi-Fi sensor or a sensor attached to a gateway,
 * edit the device password, switch push reports for some sensor classes, pick a device photo, and
 * delete the device. onCreate reads the UID, class code and optional accessory type and AID from
 * the intent extras. init then finds the gateway and accessory in the global AllDeviceList and
 * registers this screen as the gateway's sensor delegate, which onDestroy clears again. The Done
 * label sends the new name to the accessory and calls upDateAccessor, which writes the local
 * database and global lists and closes through quit; a command 27/28 report arriving while
 * isThisPage is set calls it too. Deletion runs either directly against DatabaseManager and
 * AllDeviceList or through deviceDelTask, and each path ends by returning RESULT_OK with a
 * "delete" extra.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.DeviceOnCloud.deviceUpdateTask;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.Abocom_OutletDelegate;
import com.tutk.SmartHome.device.Outlet_Abocom;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog.DialogListener;
import com.tutk.kalaySmartHome.lighting.Activity_Device_WifiList;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Change_Password;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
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

import general.ThreadTPNS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Activity_Gateway_Sensor_Setting extends GiSherlockActivity implements OnClickListener, QueryDeviceObserver, IRegisterSmartDevListener, Abocom_OutletDelegate,IRegisterGatewaySensorListener,TextWatcher{
	
	public static String mySaveSSid = "";
    private String TAG = "Activity_SetDevice";
    private IOTCProgressDialog ProgressDialog = null;
	private TextView deviceUID;
	private TextView txtActionBarRight;
	private EditText edittext_password;
	private EditText edittext_name;
	private String strUid = null;
	/**
	 * Class code read from the intent extras (0 when absent); it picks whether the push row is
	 * shown and is passed on to the Wi-Fi list screen.
	 */
	private short mClassCode = 0;
	public static short munDeviceClassCode = 0;
	/**
	 * Request codes 3 and 4 sit apart from the picture codes 1 and 2 and from code 0, so
	 * onActivityResult can tell every result apart by code alone.
	 */
	private final static int REQUEST_CODE_CHANGE_PASSWORD = 3;
	private final static int REQUEST_CODE_GET_WIFI_LIST = 4;
	private RelativeLayout lin_Push_Setting;
	public static final String BUNDLE_KEY_DEVICE_UID = "dev_uid";	
	public static final String BUNDLE_KEY_DEVICE_CLASSCODE = "dev_classcode";	
	private ImageButton button_Push_Setting;
	private ImageButton bar_left_btn;
	private ImageButton btnDeleteDevice;
	private TextView textView_remove_device;
	/**
	 * AID of the accessory taken from the extras; it stays 0 for a gateway, and 0 is also the AID
	 * under which the gateway's own photo and photo path are stored.
	 */
	private int nAID = 0;
	/**
	 * Mapped from the int extra "accessoryType" only when the screen opens for an accessory.
	 */
	private AccessoryType nAccessoryType;
	
	private RelativeLayout wifiNetworkSection;
	private RelativeLayout changePasswordSection;
	private RelativeLayout passwordSection;
	
	/**
	 * Becomes true once a photo has been taken or copied; after that, a cancelled picker no longer
	 * deletes devicePicFile.
	 */
	private boolean getPicFileSuccess = false;

	public final static int REQUESTCODE_TAKEPICTURES = 1;
	public final static int REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;
	
	/**
	 * Image file created each time the photo section is tapped; it is deleted and set to null when
	 * the picker is cancelled before any success, and when non-null upDateAccessor stores its
	 * path.
	 */
	private File devicePicFile;
	private ParseFile fileMedium;
	private ParseFile fileSmall;
	/**
	 * Set by the two Parse save callbacks in uploadDevicePicFile; the handler builds the photo
	 * record only once both are true, so the second callback to arrive is the one that triggers
	 * it.
	 */
	private boolean uploadPicMediumSuccess = false;
    private boolean uploadPicSmallSuccess = false;
    private ImageView devicePicView;
    /**
     * Message codes for addDeviceHandler: 0 reports that one thumbnail upload finished, 1 closes
     * the screen when there was no photo to upload.
     */
    private final static int HANDLER_WHAT_PICUPLOAD_COMPLETE = 0;
    private final static int HANDLER_WHAT_JUMP_TO_SUCCESS = 1;
    private Handler addDeviceHandler;
    
    /**
     * Dismisses the progress dialog before finishing so its window does not outlive the activity,
     * then plays the same slide-out animation as every other exit.
     */
    private void quit(){
        if(ProgressDialog != null){
            ProgressDialog.dismiss();
        }
        finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
    
    {
        // The no-argument Handler binds to the Looper of the thread that constructs the activity,
        // which is the main thread, so handleMessage and the quit it calls run on the UI thread
        // even when the upload callbacks do not.
        addDeviceHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A PICUPLOAD_COMPLETE message that arrives while only one flag is set matches
                // neither branch and is dropped, and the later message does the work.
                if(msg.what == HANDLER_WHAT_PICUPLOAD_COMPLETE && uploadPicMediumSuccess && uploadPicSmallSuccess){
                    ParseObject devicePhoto = new ParseObject("devicePhoto");
                    // The gateway's photo is filed under AID 0, which matches the path written in
                    // upDateAccessor.
                    devicePhoto.put("AID", isGateway ? 0 : nAID );
                    devicePhoto.put("UID", strUid);
                    devicePhoto.put("picMedium", fileMedium);
                    devicePhoto.put("picSmall", fileSmall);
                    devicePhoto.put("userID", ParseUser.getCurrentUser());
                    devicePhoto.saveInBackground();
                    // Both ImageLoader caches are cleared so images it shows later are loaded
                    // again rather than served from a cached copy.
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    quit();
                }else if(msg.what == HANDLER_WHAT_JUMP_TO_SUCCESS){
                    quit();
                }
            }
            
        };
    }
    
    /**
     * Set by init from AllDeviceList and replaced by receive_27_28_Only_N_DataInfo when a report
     * holds the same UID and AID; stays null if the gateway is not found.
     */
    private Accessory accessory = null;
    
    /**
     * Gateway entry from AllDeviceList for strUid; a Wi-Fi sensor is also kept here as its own
     * gateway entry.
     */
    private TUTK_Gateway device = null;
	
    /**
     * Computed in init: true whenever the gateway entry's class code is not the gateway class
     * code.
     */
    private boolean isWifiSensor = false;
    /**
     * Wi-Fi sensors and the gateway both show the UID, name and password fields; only a sensor
     * attached to a gateway hides them.
     */
    private boolean isGateway = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		// getShort yields 0 when the class code key is missing, which falls into the default
		// branch of the push-row switch below.
		mClassCode = bundle.getShort(BUNDLE_KEY_DEVICE_CLASSCODE);
		strUid = bundle.getString(BUNDLE_KEY_DEVICE_UID);
        
        // Either accessory key is enough to treat the screen as an accessory; with only the AID
        // present, getInt gives 0 for the type.
        if(!bundle.containsKey("accessoryType") && !bundle.containsKey("accessoryAID")){
            isGateway = true;
        }else{
            isGateway = false;
            nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
            nAID = bundle.getInt("accessoryAID");
        }
		
		
		// init only needs strUid and nAID, so it can run before the layout; initActionBar looks up
		// the custom bar views through the window, and txtActionBarRight must exist before
		// updateRightBtnTextColor is first called.
		init();
		
		initActionBar();
		
		setContentView(R.layout.activity_gateway_sensor_set_devices);
		RelativeLayout picSection = (RelativeLayout) findViewById(R.id.picSection);
		// Each tap creates a new image file before the picker opens; if createImageFile throws,
		// devicePicFile keeps its earlier value and that value is handed to the picker.
		picSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    devicePicFile = PicturePickerDialog.createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
				PicturePickerDialog.show(Activity_Gateway_Sensor_Setting.this, REQUESTCODE_TAKEPICTURES, devicePicFile, REQUESTCODE_CHOOSEEXISTINGPHOTO);
            }
        });
		
		devicePicView = (ImageView) findViewById(R.id.devicePic);
		// Default icon first: the gateway icon, or the icon SmartDevFactory picks for the
		// accessory type; a stored photo replaces it below.
		devicePicView.setImageResource(isGateway ? R.drawable.icon_gateway : SmartDevFactory.getIconResIdByAccessoryType(accessory.getType()) );
		
		DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
		// The gateway, or an accessory with AID 0, reads the device-level photo path, and any
		// other accessory reads the path keyed by UID and AID; these are the same two keys
		// upDateAccessor writes.
		String picPath = isGateway || nAID == 0 ? manager.getPicPathByDeviceUID(strUid) : manager.getAccessoryPicPathByUIDAID(strUid, nAID);
		if(picPath != null){
		    File file = new File(picPath);
	        if((file != null) && (file.isFile()) && file.exists()){
	            final String imgUri = Uri.fromFile(file).toString(); 
	            ImageLoader.getInstance().displayImage(imgUri, devicePicView);
	        }
		}
		
		deviceUID = (TextView)findViewById(R.id.deviceUID);
		edittext_name = (EditText)findViewById(R.id.editTextName);
		passwordSection = (RelativeLayout)findViewById(R.id.passwordSection);
		edittext_password = (EditText)findViewById(R.id.editTextPassword);
		changePasswordSection = (RelativeLayout)findViewById(R.id.changePasswordSection);
		wifiNetworkSection = (RelativeLayout)findViewById(R.id.wifiNetworkSection);
		btnDeleteDevice=(ImageButton)findViewById(R.id.btnDeleteDevice);
		textView_remove_device = (TextView)findViewById(R.id.textView_remove_device);
		
		//非wifi类型隐藏部分功能
		if(isGateway || this.isWifiSensor){
			// The UID label comes from the gateway entry, not from the extras, and is empty when
			// no entry was found.
			deviceUID.setText(device != null && device.mstrUid != null ? device.mstrUid : "");
			if(this.isGateway){
				edittext_name.setText(device != null && device.mstrName != null ? device.mstrName : "");
			}
			else{
			    // For a Wi-Fi sensor the accessory name is set first and then overwritten by the
			    // gateway entry's name, so the field ends up showing device.mstrName.
			    Log.d("shenhe", "acc123 = "+accessory.getName() +" gateway = "+device.mstrName);
				edittext_name.setText(accessory != null && accessory.getName() != null ? accessory.getName() : "");
				Log.d("shenhe", "acc1234 = "+accessory.getName() +" gateway = "+device.mstrName);
				edittext_name.setText(device != null && device.mstrName != null ? device.mstrName : "");
			}
			Log.d("shenhe", "acc111 = "+accessory.getName() +"gateway = "+device.mstrName);
			// The text watcher is attached after the first setText, so filling the field does not
			// call updateRightBtnTextColor; the colour is set once at the end of onCreate.
			edittext_name.setSelection(edittext_name.getText().length());
			edittext_name.addTextChangedListener(this);
			
			DatabaseManager db_manager = new DatabaseManager(this);
			// The stored password is looked up by the gateway entry's UID; with no entry, an empty
			// UID is used.
			String strDevPWD = db_manager.getDevicePasswordByDeviceUID(device != null && device.mstrUid != null ? device.mstrUid : "");
			edittext_password.setText(strDevPWD);
			edittext_password.setSelection(edittext_password.getText().length());
			edittext_password.addTextChangedListener(this);
			
			// The password screen gets the UID, the password held on the gateway entry and the
			// AID; on return, onActivityResult runs init again and reloads the password from the
			// database.
			changePasswordSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent ();
					Bundle bundle = new Bundle();
					bundle.putString("dev_uid",device.mstrUid);
					bundle.putString("dev_password",device.mstrPwd);
					bundle.putInt("accessoryAID", nAID);
					intent.putExtras(bundle);
					intent = intent.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Lighting_Change_Password.class);
					startActivityForResult(intent, REQUEST_CODE_CHANGE_PASSWORD);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			
			// The Wi-Fi list screen gets the UID and class code from the extras; its request code
			// reaches the default case in onActivityResult, so nothing is refreshed when it
			// returns.
			wifiNetworkSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent ();
					Bundle wifi_bundle = new Bundle();
					wifi_bundle.putString(BUNDLE_KEY_DEVICE_UID,strUid);
					wifi_bundle.putShort(BUNDLE_KEY_DEVICE_CLASSCODE, mClassCode);
					intent.putExtras(wifi_bundle);
					intent = intent.setClass(Activity_Gateway_Sensor_Setting.this,Activity_Device_WifiList.class);
					startActivityForResult(intent, REQUEST_CODE_GET_WIFI_LIST);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
		}else{
			// For a sensor attached to a gateway, the UID is made INVISIBLE, which keeps its space
			// in the layout, while the password, change-password and Wi-Fi rows are removed with
			// GONE.
			deviceUID.setVisibility(View.INVISIBLE);
			Log.d("shenhe", "acc122 = "+accessory.getName() +"gateway = "+device.mstrName);
			edittext_name.setText(accessory != null && accessory.getName() != null ? accessory.getName() : "");
			edittext_name.setSelection(edittext_name.getText().length());
			edittext_name.addTextChangedListener(this);
			passwordSection.setVisibility(View.GONE);
			changePasswordSection.setVisibility(View.GONE);
			wifiNetworkSection.setVisibility(View.GONE);
		}
	
		// The push switch is shown only for PIR, door and siren classes of both families listed;
		// every other class code hides the whole row.
		switch (ClassCode.map(mClassCode))
		{
        	case TUTK_PIR:
        	case TUTK_Door:
        	case TUTK_Siren:
            case PIR_1_Dayang:
            case Door_1_Dayang:
            case Siren_1_Dayang:
			{
                lin_Push_Setting = (RelativeLayout)findViewById(R.id.lin_Push_Setting);
                button_Push_Setting = (ImageButton)findViewById(R.id.button_Push_Setting);
			
                DatabaseManager DBManager_UNGCM = new DatabaseManager(this);

                // An empty value from getUNGCMUID shows the switch on and any stored value shows
                // it off; onClick flips this same stored value.
                if(DBManager_UNGCM.getUNGCMUID(strUid).equals(""))
                {
                    button_Push_Setting.setImageResource(R.drawable.ios_switch_on);
                }
                else
                {
                    button_Push_Setting.setImageResource(R.drawable.ios_switch_off);
                }
                button_Push_Setting.setOnClickListener(this);
            }
                break;
        	default:
			{
                lin_Push_Setting = (RelativeLayout)findViewById(R.id.lin_Push_Setting);
                lin_Push_Setting.setVisibility(View.GONE);
            }
                break;
        }
		
		// This delete path removes the device locally, without deviceDelTask, and closes right
		// after the dialog's OK.
		btnDeleteDevice.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The message is a TextView padded 10dp left and right and 20dp top and bottom;
				// applyDimension turns these into pixels, so at a density of 2.0 they become 20px
				// and 40px.
				AlertDialog.Builder checkDlg = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Gateway_Sensor_Setting.this, R.style.HoloAlertDialog));
				TextView textView = new TextView(Activity_Gateway_Sensor_Setting.this);
				textView.setPadding((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))
						 ,(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
						 ,(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))
						 ,(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
						  );
				textView.setTextSize(20);
				textView.setText(getString(R.string.listView_Device_MENU_Remove));
				checkDlg.setView(textView);
				checkDlg.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							    if(!isGateway){
                                    // A Wi-Fi sensor owns its connection, so it is disconnected
                                    // when connected or connecting, and both its accessory and its
                                    // gateway entry are removed from the global list.
                                    if(isWifiSensor){
                                         if(device.mConnStatus == DevConnStatus.DevConnected || 
                                                 device.mConnStatus == DevConnStatus.DevConnecting){
                                                 device.disconnect();
                                         }
                                         AllDeviceList.deleAccItem(accessory);
                                         AllDeviceList.deleGatewayByUID(accessory.getUID());
                                         
                                         DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                         // The accessory is read again from the database to obtain
                                         // its row primary key, which deleteGroupAccessory needs;
                                         // group memberships go first and then any group left
                                         // unused.
                                         Accessory acc = manager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
                                         manager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
                                         manager.deleteNoUsedGroup();
                                         manager.removeDeviceByUID(acc.getUID());
                                         // The favourite entry is removed only when
                                         // getFavoritesUID returns 1.
                                         if(manager.getFavoritesUID(strUid) == 1){
                                             manager.deleteFavoritesUID(strUid);
                                         }
                                         manager.deleteAccessoryByUIDAID(acc.getUID(), acc.getAID(), true);
                                    }else{
                                        // A gateway's sensor is removed by sending command 20 to
                                        // the gateway with a count of 1 and a one-element AID
                                        // array; the gateway itself stays connected.
                                        device.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
                                        AllDeviceList.deleAccItem(accessory);
                                        
                                        DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                        Accessory acc = manager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
                                        manager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
                                        manager.deleteNoUsedGroup();
                                        if(manager.getFavoritesUID(strUid) == 1){
                                            // Here the favourite is removed by UID and AID, so the
                                            // gateway's other sensors keep their entries.
                                            manager.deleteFavoritesUIDAID(strUid, accessory.getAID());
                                        }
                                        manager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
                                    }
                                }else{
                                    // Deleting a gateway disconnects it, drops it from the global
                                    // list, and clears the group memberships of every stored
                                    // accessory before deleting the accessory and device rows
                                    // those keys come from.
                                    if( device.mConnStatus == DevConnStatus.DevConnected
                                            || device.mConnStatus == DevConnStatus.DevConnecting){
                                        device.disconnect();
                                    }
                                    AllDeviceList.deleGatewayByUID(device.mstrUid);
                                    DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                    List<Accessory> list = manager.getAccessoriesByUID(device.mstrUid);
                                    for(Accessory acc : list){
                                        manager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
                                    }
                                    manager.deleteNoUsedGroup();
                                    manager.deleteAccessoryByUID(device.mstrUid);
                                    manager.deleteDeviceByDeviceUID(device.mstrUid);
                                    manager.removeDeviceByUID(device.mstrUid);
                                    if(manager.getFavoritesUID(strUid) == 1){
                                        manager.deleteFavoritesUID(strUid);
                                    }
                                }
							
									// RESULT_OK with "delete" set to true tells the calling screen
									// that the device is gone.
									Intent intent = new Intent ();
						            Bundle bundle = new Bundle();
									bundle.putBoolean("delete", true);
						            intent.putExtras(bundle);
						            setResult(RESULT_OK, intent);
									finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						        }					
							}); 
	            	checkDlg.setNegativeButton(getString(R.string.cancel), null);
	            	checkDlg.show();
			}
        });
		
		// This second remove control routes Wi-Fi sensors and gateways through deviceDelTask and
		// sets the result only in the task's callback; a gateway's sensor is handled locally as
		// above.
		textView_remove_device.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder checkDlg = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Gateway_Sensor_Setting.this, R.style.HoloAlertDialog));
				TextView textView = new TextView(Activity_Gateway_Sensor_Setting.this);
				textView.setPadding((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))
						 ,(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
						 ,(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))
						 ,(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
						  );
				textView.setTextSize(20);
				textView.setText(getString(R.string.listView_Device_MENU_Remove));

				checkDlg.setView(textView);
				checkDlg.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							    if(!isGateway){
                                    if(isWifiSensor){
                                        // The task receives both the gateway entry and the
                                        // accessory, and the screen closes with the delete result
                                        // only when its listener fires.
                                        new deviceDelTask(Activity_Gateway_Sensor_Setting.this, device, accessory, new DialogListener() {
                                            @Override
                                            public void click(int request) {
                                                final Intent intent = new Intent();
                                                final Bundle bundle = new Bundle();
                                                bundle.putBoolean("delete", true);
                                                intent.putExtras(bundle);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                            }
                                        }).execute();
                                    }else{
                                         // Same local steps as the other delete path for a
                                         // gateway's sensor, except that here the accessory row is
                                         // deleted before the favourite check.
                                         device.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
                                         AllDeviceList.deleAccItem(accessory);
                                         DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                         Accessory acc = manager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
                                         manager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
                                         manager.deleteNoUsedGroup();
                                         manager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
                                         if(manager.getFavoritesUID(strUid) == 1){
                                             manager.deleteFavoritesUIDAID(strUid, accessory.getAID());
                                         }
                                        final Intent intent = new Intent();
                                        final Bundle bundle = new Bundle();
                                        bundle.putBoolean("delete", true);
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    }
                             }else{
                                 // For a gateway the task handles removal, and the callback then
                                 // clears the group memberships of every accessory still stored
                                 // under the gateway's UID before closing.
                                 new deviceDelTask(Activity_Gateway_Sensor_Setting.this, device, accessory, new DialogListener() {
                                     @Override
                                     public void click(int request) {
                                         DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
                                         List<Accessory> list = manager.getAccessoriesByUID(device.mstrUid);
                                         for(Accessory acc : list){
                                             manager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
                                         }
                                         final Intent intent = new Intent();
                                         final Bundle bundle = new Bundle();
                                         bundle.putBoolean("delete", true);
                                         intent.putExtras(bundle);
                                         setResult(RESULT_OK, intent);
                                         finish();
                                         overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                     }
                                 }).execute();
                             }
						}				
						}); 
				checkDlg.setNegativeButton(getString(R.string.cancel), null);
				checkDlg.show();
		}
	    });
	
		// Sets the Done label colour once the fields hold their initial text.
		updateRightBtnTextColor();
		
	}
	
	/**
	 * The Done label turns a dark brown when a required field is empty and white otherwise. A
	 * gateway or a Wi-Fi sensor needs both name and password; any other device needs only the name.
	 */
	private void updateRightBtnTextColor()
	{
	    if(this.isGateway || this.isWifiSensor)
        {
            if((edittext_name.length() == 0) || (edittext_password.length() == 0))
            {
                txtActionBarRight.setTextColor(Color.argb(255, 123, 39, 4));
            }
            else
            {
                txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
        else
        {
            if(edittext_name.length() == 0)
            {
                txtActionBarRight.setTextColor(Color.argb(255, 123, 39, 4));
            }
            else
            {
                txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
	}
	
    /**
     * The custom title bar replaces the standard title; the left button is INVISIBLE, so it takes
     * no taps, and leaving the screen goes through the back key.
     */
    private void initActionBar() {
        final ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.view_titlebar);
        final TextView tv = (TextView)findViewById(R.id.bar_text);
        tv.setText(getText(R.string.activity_gateway_sensor_setting_title));
        
        bar_left_btn = (ImageButton)findViewById(R.id.bar_left_btn); 
        bar_left_btn.setVisibility(View.INVISIBLE);
        bar_left_btn.setOnClickListener(this);
        
        txtActionBarRight = (TextView)findViewById(R.id.bar_right_text_btn); 
        txtActionBarRight.setVisibility(View.VISIBLE);
        txtActionBarRight.setText(getString(R.string.activity_grouplist_done));
        txtActionBarRight.setOnClickListener(this);
    }
    
    /**
     * Set when Done is pressed and cleared by upDateAccessor; while it is true, a non-empty 27/28
     * report also calls upDateAccessor.
     */
    private boolean isThisPage = false;
    
    /**
     * Run from onCreate and again after the password screen returns; when no gateway entry exists,
     * device and accessory keep their previous values.
     */
    private void init(){
        device = AllDeviceList.getGatewayByUID(strUid);
        if(device != null){
            
            // Registers this screen as the gateway's sensor delegate so the receive_* callbacks
            // below reach it; onDestroy clears it only while it still points here.
            device.delegate_Gateway_Sensor = this;
            // For a gateway, nAID is 0, so this looks up the accessory entry with AID 0 under the
            // gateway's UID.
            accessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
            if(device.mIotcHACtrl != null)
            {
                // The accessory shares the gateway's control object so its commands go over the
                // gateway's connection.
                accessory.setIotcHACtrl(device.mIotcHACtrl);
            }
            isWifiSensor = device.musClassCode == ClassCode.TUTKGateway ? false : true;
            try {
                // Asks the accessory for its command-27 data; receive_27_28_Only_N_DataInfo merges
                // such reports into the global list and refreshes the name field.
                accessory.sendCMD27QueryFunction();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		
		switch(requestCode)
		{
		// Request code 0 passes the incoming result code through with an intent aimed at
		// qr_codeActivity and closes this screen.
		case 0:
		    intent = intent.setClass(this, qr_codeActivity.class);
            setResult(resultCode, intent);
            finish();
			break;
		case REQUESTCODE_TAKEPICTURES:
		    // On success the new photo is shown at once but is stored only when Done is pressed;
		    // on cancel the file is deleted and cleared only while no photo has succeeded yet.
		    if (resultCode == RESULT_OK) {
		        if (devicePicFile != null && devicePicFile.exists()) {
                    PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
                }
		        getPicFileSuccess  = true;
		    } else {
		        if (!getPicFileSuccess) {
                    if(devicePicFile != null){
                        devicePicFile.delete();
                        devicePicFile = null;
                    }
		        }
		    }
			break;
		case REQUESTCODE_CHOOSEEXISTINGPHOTO:
		    // The chosen gallery image is resolved to a file and copied into devicePicFile; on an
		    // IOException the target file is deleted and the break skips setting the success flag.
		    if(resultCode == RESULT_OK && data != null){
                Uri selectedImage = data.getData();
                try {
                    File photoFile = PicturePickerDialog.getFileFromGalley(Activity_Gateway_Sensor_Setting.this, selectedImage);
                    PicturePickerDialog.copyFileContent(photoFile, devicePicFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    if(devicePicFile != null){
                        devicePicFile.delete();
                        devicePicFile = null;
                    }
                    break;
                }
                
                if(devicePicFile != null){
                    PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
                }
                getPicFileSuccess = true;
            }else{
                if (!getPicFileSuccess) {
                    if(devicePicFile != null){
                        devicePicFile.delete();
                        devicePicFile = null;
                    }
                }
            }
		    break;
		// Runs for any result code: init finds the gateway entry again and the password field is
		// reloaded from the database.
		case REQUEST_CODE_CHANGE_PASSWORD:	
			{
				init();
				DatabaseManager db_manager1 = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
				String strDevPWD = db_manager1.getDevicePasswordByDeviceUID(device != null && device.mstrUid != null ? device.mstrUid : "");
				edittext_password.setText(strDevPWD);
				edittext_password.setSelection(edittext_password.getText().length());
			}
				break;
		default:
			break;
	  }
	}

	/**
	 * The delegate is cleared only if it still points at this screen, so a newer screen that
	 * registered itself is left attached.
	 */
	@Override
	protected void onDestroy() {
		if(device != null && device.delegate_Gateway_Sensor == this){
			device.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  switch (keyCode)
	  {
	    case KeyEvent.KEYCODE_BACK:
	    {
 			finish();
 			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    }
	    break;
	    default:
	    break;
	  }
		  return super.onKeyDown(keyCode, event);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onClick(View v) {		
		Intent intent = new Intent();
		DatabaseManager db_manager = new DatabaseManager(this);	
		switch (v.getId())
		{
			case R.id.button_Push_Setting:{
				
				// An empty stored value means push is on: storing the UID turns it off, and a
				// ThreadTPNS with first argument 1 is started; the else branch stores "" and
				// starts one with first argument 2.
				if(db_manager.getUNGCMUID(strUid).equals(""))
				{
					db_manager.setUNGCMUID(strUid, strUid);
					button_Push_Setting.setImageResource(R.drawable.ios_switch_off);	
					ThreadTPNS pthreadTPNS_home = new ThreadTPNS(this, strUid, 1,2,0);
			        pthreadTPNS_home.start();
				}
				else
				{
					db_manager.setUNGCMUID(strUid, "");
					button_Push_Setting.setImageResource(R.drawable.ios_switch_on);	
					ThreadTPNS pthreadTPNS_home = new ThreadTPNS(this, strUid, 2,2,0);
			        pthreadTPNS_home.start();
				}
			}
			break;
			
			case R.id.bar_left_btn:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.bar_right_text_btn:
			    // The same rule as updateRightBtnTextColor: the gateway and Wi-Fi sensors need
			    // both name and password, a gateway's sensor only the name; a missing field shows
			    // the warning alert.
			    if((this.isGateway||this.isWifiSensor) ? ((edittext_name.length() == 0)||(edittext_password.length() == 0)) : (edittext_name.length() == 0))
                {
                    showAlert(Activity_Gateway_Sensor_Setting.this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));							
                }else{
                    // Only one progress dialog is shown at a time; cancelling it sets the
                    // reference to null, so the next tap creates a new one.
                    if(ProgressDialog == null || !ProgressDialog.isShowing()){
                        ProgressDialog = IOTCProgressDialog.show(Activity_Gateway_Sensor_Setting.this, null, getString(R.string.activity_add_device_progress_loading), false, true, 30000);
                        ProgressDialog.setCanceledOnTouchOutside(false);
                        ProgressDialog.setOnCancelListener(new OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ProgressDialog = null;
                            }
                        });
                    }
                    // A Wi-Fi sensor in the error or disconnected state is reconnected with
                    // argument 15000 before the name is sent.
                    if(isWifiSensor && (device.mConnStatus == DevConnStatus.DevConntError || device.mConnStatus ==  DevConnStatus.DevDisconnected) ){
                        device.connect(15000);
                    }
                    // Delegate and control object are set again here because init may have run
                    // before the gateway had a control object.
                    device.delegate_Gateway_Sensor = this;
                    accessory.setIotcHACtrl(device.mIotcHACtrl);
                    // isThisPage lets a 27/28 report that arrives during the save also trigger
                    // upDateAccessor.
                    isThisPage = true;
                    
				    Log.d("shenhe", " 1 acc = " + accessory.getName() +" gateway = " +device.mstrName);
				    // The new name is sent to the accessory; upDateAccessor then stores it for the
				    // gateway or a Wi-Fi sensor and closes the screen.
				    accessory.setAccessoryName(edittext_name.getText().toString());
                    
					upDateAccessor();
                }
			 break;
			default:
			break;
		}
	}
	
	/**
	 * Static helper; the positive button's listener is empty, so pressing it only dismisses the
	 * dialog.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * Decodes the chosen photo and center-crops it with ThumbnailUtils to 640x640 and 100x100 (a
	 * 1280x960 photo is scaled to 853x640 and trimmed to the middle 640 columns), compresses both
	 * as JPEG at quality 100, and uploads them as two ParseFiles in the background; each callback
	 * posts PICUPLOAD_COMPLETE to the handler, and with no photo file the handler is told to close
	 * the screen at once.
	 */
	private void uploadDevicePicFile(){
	    if(devicePicFile != null){
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(devicePicFile.getAbsolutePath());
                Bitmap cropedBitmap = ThumbnailUtils.extractThumbnail(bitmap, 640, 640);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                cropedBitmap.compress(CompressFormat.JPEG, 100, stream);
                fileMedium = new ParseFile("file", stream.toByteArray());
                stream.close();
                
                cropedBitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                ByteArrayOutputStream _stream = new ByteArrayOutputStream();
                cropedBitmap.compress(CompressFormat.JPEG, 100, _stream);
                fileSmall = new ParseFile("file", _stream.toByteArray());
                _stream.close();
                
                // The two uploads run in parallel, so their callbacks can arrive in either order;
                // the handler waits until both flags are set.
                fileMedium.saveInBackground(new SaveCallback() {
                    
                    @Override
                    public void done(ParseException e) {
                        uploadPicMediumSuccess = true;
                        addDeviceHandler.obtainMessage(HANDLER_WHAT_PICUPLOAD_COMPLETE).sendToTarget();
                    }
                });
                
                fileSmall.saveInBackground(new SaveCallback() {
                    
                    @Override
                    public void done(ParseException e) {
                        uploadPicSmallSuccess = true;
                        addDeviceHandler.obtainMessage(HANDLER_WHAT_PICUPLOAD_COMPLETE).sendToTarget();
                    }
                });
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else
            addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS).sendToTarget();
	}
	
	/**
	 * These observer and outlet-delegate callbacks only log that they are ignored; this screen
	 * acts only on the sensor callbacks further down.
	 */
	@Override
	public void queryDeviceTimeOut() {
		Glog.D(TAG, "Ignore - queryDeviceTimeOut!!!");
	}

	@Override
	public void queryDeviceCompleted(String strProdName, ClassCode usDevClassCode) {
		Glog.D(TAG, "Ignore - queryDeviceCompleted!!!");
	}

	@Override
	public void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub) {
		Glog.D(TAG, "Ignore - queryDeviceFailed!!!");
	}

	@Override
	public void queryDevicePasswordCompleted(String strPassword, short pPassResponse) {
		Glog.D(TAG, "Ignore - queryDevicePasswordCompleted!!!");
	}

	/**
	 * Wi-Fi list results are handled by Activity_Device_WifiList, so this callback does nothing
	 * here.
	 */
	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse) {
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus nStatus, int nIotcErrCode) {
		Glog.D(TAG, "Ignore - connectionStatusChanged!!!");
	}

	@Override
	public void didCompleteReadData(String strUid, int nRDT_ReadReturnValue, int nCMDType_Or_ChannelIndex, int Len, Object Data) {
		Glog.D(TAG, "Ignore - didCompleteReadData!!!");
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
			Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
	}

	@Override
	public void didChangeAvChannelStatus(int channelIdx, int nChannelStatus, Outlet_Abocom reporter_Abocom_Outlet) {
		Glog.D(TAG, "Ignore - didChangeAvChannelStatus!!!");
	}

	@Override
	public void didReceiveIOCtrlWithType(int channelIdx, int avIOCtrlMsgType, byte[] data, Outlet_Abocom reporter_Abocom_Outlet) {
		Glog.D(TAG, "Ignore - didReceiveIOCtrlWithType!!!");
	}
	
    /**
     * This and the following empty gateway-sensor callbacks are required by
     * IRegisterGatewaySensorListener and do nothing on this screen.
     */
    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int amount,
            Accessory[] accessorys) {
    
    }
    
    @Override
    public void receive_30_Device_Report() {
    
    }
    
    @Override
    public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD) {
    
    }
    
    @Override
    public void receive_29_DevVer(String uid) {
    }
    
    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid,
                    ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        // Only the first entry of the list is checked, so the list must not be empty; a status of
        // 1 shows the report dialog.
        if(pushDataInfo.get(0).status == 1)
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
    }
    
    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid,
                    ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        // Same check as the command-33 callback: a status of 1 in the first entry shows the report
        // dialog.
        if(pushDataInfo.get(0).status == 1)
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
    }
    
    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
        // Merges the report into the global accessory list and then finds the entry with this
        // screen's UID and AID, so accessory points at the refreshed object.
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid,  AllDeviceList.mAccessoryList, amount, _N_DataInfo);
        
        if(AllDeviceList.mAccessoryList != null){
            for(Accessory temp : AllDeviceList.mAccessoryList){
                if(temp.getUID().equals(strUid) && temp.getAID() == nAID){
                    accessory = temp;
                    break;
                }
            }
        }
        // The views are updated on the UI thread because this callback is not assumed to run on
        // it.
        runOnUiThread(new Runnable() {
            public void run() {
                // The field first takes the accessory's name, or "" when it has none.
                edittext_name.setText(accessory != null && accessory.getName() != null ? accessory.getName() : "");
                Log.d("shenhe", "acc1234 = "+accessory.getName() +" gateway = "+device.mstrName);
                // A gateway's sensor keeps its own name; the gateway and a Wi-Fi sensor show the
                // device's.
                if(isGateway || isWifiSensor)
                    edittext_name.setText(device != null && device.mstrName != null ? device.mstrName : "");
                // An accessory with no name is given the gateway entry's name.
                if(accessory.getName() == null){
                    accessory.setAccessoryName(device.mstrName);
                }
            }
        });
        // Saves only for a non-empty report while a Done press is pending; upDateAccessor clears
        // isThisPage, so this runs at most once per press.
        if(amount > 0 && _N_DataInfo != null && isThisPage){
            upDateAccessor();
        }
    
    }
    
    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
    
    }
    
    @Override
    public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
    
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    /**
     * Both text fields share this watcher, so each edit to either one recolours the Done label.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateRightBtnTextColor();
    }
    
    /**
     * For the gateway or a Wi-Fi sensor, writes the name to the database, the global gateway entry,
     * the smart-device entry and the favourites entry, then sends it to the cloud with the login
     * account; a gateway's sensor is renamed on the gateway alone. The screen closes at the end.
     */
    private void upDateAccessor(){
        // Cleared first so that a 27/28 report arriving after this call does not save and quit a
        // second time.
        isThisPage = false;
        
        DatabaseManager manager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
        if(isGateway || isWifiSensor){
            // The name goes to the database row, the global gateway entry and the smart-device
            // entry; the password is stored trimmed while the name is stored as typed.
            manager.updateSmartHomeDeviceNameByUID(device.mstrUid, edittext_name.getText().toString());
            AllDeviceList.getGatewayByUID(strUid).mstrName = edittext_name.getText().toString();
            manager.updateDevicePasswordByDeviceUId(device.mstrUid, edittext_password.getText().toString().trim());
    
            AllDeviceList.getSmartDevBaseByUID(device.mstrUid).mstrName = edittext_name.getText().toString();
            // The favourites entry for strUid is renamed as well, so the lookups here expect
            // entries for this UID in each global list.
            ActivityDevicesMain_Gi.getFavoritesDBByUID(strUid).setNickName(edittext_name.getText().toString());
        
            Log.d("shenhe", "2 acc = "+accessory.getName() +" gateway = "+device.mstrName);
            device.mstrName = edittext_name.getText().toString();
            // The cloud record is updated in the background with the UID, the login account and
            // the new name.
            new deviceUpdateTask().execute(strUid,DatabaseManager.getLoginAccount(),edittext_name.getText().toString());
        }
        
        // The photo path is saved under the accessory key (AID 0 for the gateway) and, for the
        // gateway or AID 0, also as the device-level path that onCreate reads.
        if(devicePicFile != null){
            manager.updateAccessoryPicPathByUIDAID(strUid, isGateway ? 0 : nAID, devicePicFile.getAbsolutePath());
            if(isGateway || nAID == 0){
                manager.updatePicPathByUID(strUid, devicePicFile.getAbsolutePath());
            }
        }
        // quit closes without calling setResult, so the caller receives the default cancelled
        // result after a rename.
        quit();
    }
}
