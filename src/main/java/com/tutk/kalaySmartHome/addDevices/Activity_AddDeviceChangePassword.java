/*
 * A screen where the user enters a new password twice and then sets it on a device. A gateway gets
 * cmd8ChangePassword and answers in receiveGatewaySetting. An IP camera gets a set-password IOCtrl
 * and answers in receiveIOCtrlData. With neither, the database is updated at once. onCreate finds
 * or builds the device; for a camera, a background thread reconnects it while the password button
 * stays disabled until receiveSessionInfo reports a connection. quit, onDestroy and that thread
 * share mQuitting under the activity's lock, and each successful path returns the new password in
 * the result Intent.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.Abocom_OutletDelegate;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.device.Outlet_Abocom;
import com.tutk.SmartHome.device.Outlet_STT_PL;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Activity_AddDeviceChangePassword extends Activity implements View.OnClickListener, IRegisterSmartDevListener, Outlet_STT_PL.IRegisterSTT_PLOutletListener, Abocom_OutletDelegate, Serializable, IRegisterGatewaySensorListener, IRegisterGatewaySettingListener, IRegisterIOTCListener{
	/**
	 * The key under which the result Intent carries the new password when the screen finishes with
	 * RESULT_OK.
	 */
	public static final String EXTRA_KEY_NEWPASSWORD = "newPassword"; 
	
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private String TAG = Activity_AddDeviceChangePassword.class.getSimpleName();
	
	
	private EditText edittext_new_password, edittext_confirm_password;
	private Button btn_next, btn_password;
	private ImageButton bar_left_btn, bar_right_btn;
	/**
	 * Set from AllDeviceList when the UID is known, or from the factory result when the class code
	 * is not IP_Camera; when non-null it selects the gateway branch in onClick.
	 */
	private TUTK_Gateway mGateway;
	private SmartDevBase mSmartDevBase;
	/**
	 * Volatile because the connect thread replaces it while the UI thread and the IOTC callbacks
	 * read it; receiveIOCtrlData compares replies against this exact instance.
	 */
	private volatile MyCamera mCamera;
	/**
	 * Guarded by the activity's lock; once true, the connect thread returns without connecting and
	 * onDestroy skips a second disconnect.
	 */
	private boolean mQuitting = false;
	private ClassCode deviceClassCode;
	private String mUID, mProdName, mDevName, mPassword;
	/**
	 * The three DEVICEVERSION ints narrowed to chars; it stays null when the extra is absent.
	 */
	private char[] devVer;
	private Outlet_Abocom myAbocom1;
	
	/**
	 * Null until the first diaShow, and reset to null when the user cancels the dialog.
	 */
	private IOTCProgressDialog ProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		ActionBar abMain = getActionBar();
		abMain.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		abMain.setCustomView(R.layout.view_titlebar);
		TextView weather_city = (TextView)findViewById(R.id.bar_text);
		weather_city.setText(getText(R.string.title_activity_change_password));
		
		setContentView(R.layout.activity_add_devices_change_password);
		
		Bundle bundle = getIntent().getExtras();
		// When there are no extras at all, every value read here is null and the factory below
		// gets a null UID and class code.
		deviceClassCode = bundle != null ? ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE")) : null;
		mUID = bundle != null ? bundle.getString("UID") : null;
		mPassword = bundle != null ? bundle.getString("PASSWORD") : null;
		mProdName = bundle != null ? bundle.getString("dev_prodName") : null;
		mDevName= bundle != null ? bundle.getString("dev_Name") : null;
		
		if(bundle != null && bundle.containsKey("DEVICEVERSION"))
		{
			// The array needs at least three entries; each int is cast to a char, so {1, 2, 3}
			// becomes the chars with codes 1, 2 and 3.
			int[] ver = bundle.getIntArray("DEVICEVERSION");
			devVer = new char[]{(char)ver[0], (char)ver[1], (char)ver[2]};
		}
		
		bar_left_btn = (ImageButton)findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_right_btn = (ImageButton)findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		
		edittext_new_password = (EditText)findViewById(R.id.edittext_new_password);
		edittext_confirm_password = (EditText)findViewById(R.id.edittext_confirm_password);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_password = (Button)findViewById(R.id.btn_password);
		edittext_confirm_password = (EditText)findViewById(R.id.edittext_confirm_password);
		edittext_new_password = (EditText)findViewById(R.id.edittext_new_password);
		
		btn_next.setOnClickListener(this);
		btn_password.setOnClickListener(this);
		
		// Without a UID no lookup happens, so mGateway stays null and a new device is built below.
		if(mUID != null)
			mGateway = AllDeviceList.getGatewayByUID(mUID);
		
		if( mGateway == null ){
			mSmartDevBase = null;
			// The result is cast to HomeAutomationCamera for IP_Camera and to TUTK_Gateway for
			// every other class code, so the factory must return the matching type.
			mSmartDevBase = SmartDevFactory.onStart_NewSmartDev( mUID, deviceClassCode, mUID, mProdName, mDevName, 0, this );
														//strUID, iotc_HomeAuto_type, strProdName, strDevName, nSmartLoc, this
														//此四個本地端參數紀錄用
			if( deviceClassCode == ClassCode.IP_Camera ){
				if( mSmartDevBase != null ) {
					mCamera = ((HomeAutomationCamera)mSmartDevBase).getCamera();
					
					///////////////////////////////////////
					btn_password.setEnabled(false);
					diaShow();
					// Reconnect to the camera with a fresh session using the current password
					Thread mConnectThread = new Thread(new Runnable() {
						public void run() {
							// The lock is held for the whole reconnect, so quit and onDestroy wait
							// for it to finish; if they ran first, mQuitting makes the thread
							// return without connecting.
							synchronized (Activity_AddDeviceChangePassword.this) {
								if( mQuitting ) return;
								if( mCamera.isSessionConnected() ) 
									mCamera.disconnect();
								// The new instance logs in as "admin" with the password from the
								// extras. After this swap, replies from the factory's camera no
								// longer match mCamera and are ignored.
								mCamera = new MyCamera("temp", mUID, "admin", mPassword);
								// Registered here directly, because onResume may already have
								// registered the previous instance rather than this one.
								mCamera.registerIOTCListener(Activity_AddDeviceChangePassword.this);
								
								mCamera.connect(mUID);
								mCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", mPassword);
							}
						}
					});
					mConnectThread.start();
					///////////////////////////////////////
				}
			}
			else{
				if( mSmartDevBase != null ) {
					mGateway = ((TUTK_Gateway)mSmartDevBase);
					mGateway.delegate_Gateway_Sensor = this;
				}
			}
		}
		else{
			mGateway.delegate_Gateway_Sensor = this;
		}
		
		// Only applied when the extras carried DEVICEVERSION and a gateway is set.
		if( devVer != null && mGateway != null )
			mGateway.mIotcHACtrl.devVer = devVer;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	
	@Override
	protected void onDestroy() {
		// Teardown mirrors quit, so finishing by any other route still disconnects the device.
		if(mSmartDevBase != null){
			mSmartDevBase.disconnect();
			mSmartDevBase = null;
		}
		synchronized (this) {
			// If quit already ran, mQuitting is true and the camera was already disconnected
			// there.
			if( !mQuitting && mCamera != null ) mCamera.disconnect();
			mQuitting = true;
		}
		if( mGateway != null ){
			// Each hook is cleared only while it still points at this screen, so a registration
			// made by another screen is left in place.
			if( mGateway.listener == this ) mGateway.listener = null;
			if( mGateway.delegate_Gateway_Setting == this ) mGateway.delegate_Gateway_Setting = null;
			if( mGateway.delegate_Gateway_Sensor == this ) mGateway.delegate_Gateway_Sensor = null;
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
	
	//progressDialog setting
	private void diaShow() {
		// A new dialog is created only when none is showing, so repeated calls never stack
		// dialogs.
		if( ProgressDialog == null || !ProgressDialog.isShowing() ) {
			ProgressDialog = IOTCProgressDialog.show(this, null,
					getString(R.string.activity_add_device_progress_loading), false, true, 3 * 60 * 1000);
			ProgressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog abandons the change: the screen returns RESULT_CANCELED and
			// tears down through quit.
			ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ProgressDialog = null;
					
					setResult(RESULT_CANCELED);
					quit();
				}
				
			});
		}
	}
	
	private void diaDismiss() {
		// The reference is kept after dismissal; the next diaShow sees isShowing() false and
		// builds a fresh dialog.
		if( ProgressDialog != null && ProgressDialog.isShowing() ) {
			ProgressDialog.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// IOTC callbacks for this screen are registered only while it is in the foreground;
		// onPause removes them again.
		if( mCamera != null ) mCamera.registerIOTCListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	
		if( mCamera != null ) mCamera.unregisterIOTCListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Back always cancels, even while a request is pending, and goes through quit so the
		// device connections are closed.
		setResult(RESULT_CANCELED);
		quit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.btn_password:
			{
				String newPwd = edittext_new_password.getText().toString();
				String confirmPwd = edittext_confirm_password.getText().toString();
				
				// All three checks show the same message. Both fields must be non-empty before
				// they are compared, so "abc" against "abd" passes the length checks and then
				// fails equals.
				if(newPwd.length() == 0)
				{
					showAlert(Activity_AddDeviceChangePassword.this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
					break;
				}
				if(confirmPwd.length() == 0)
				{
					showAlert(Activity_AddDeviceChangePassword.this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
					break;
				}
				if(!newPwd.equals(confirmPwd))
				{
					showAlert(Activity_AddDeviceChangePassword.this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
					break;
				}
				// The gateway branch waits for the device's reply in receiveGatewaySetting, which
				// stores the new password and closes the screen.
				if(mGateway != null){
					// Both hooks are set before the command goes out, so the reply can reach
					// receiveGatewaySetting. The old password sent is the one from the extras.
					mGateway.listener = this;
					mGateway.delegate_Gateway_Setting = this;
					this.diaShow();
					mGateway.cmd8ChangePassword(mPassword , newPwd);
					break;
				}
				// Otherwise the local database takes the new password once the camera replies, or at
				// once when there is no camera.
				if(mCamera != null){
					{
						// An unchanged password sends nothing to the camera and returns
						// RESULT_CANCELED.
						if(mPassword.equals(newPwd)){
							setResult(RESULT_CANCELED);
							quit();
							break;
						}
						this.diaShow();
						// The request payload is built from the old password in the extras and the
						// new password typed here.
						mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PASSWORD_REQ, 
									AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(mPassword, newPwd));
						break;
					}
				}
				// Reached only when there is neither a gateway nor a camera, so nothing is sent to
				// a device.
				DatabaseManager manager = new DatabaseManager(Activity_AddDeviceChangePassword.this);
				manager.updateDevicePasswordByDeviceUId(mUID, newPwd);
				Intent newPasswordIntent = new Intent();
				// The field is read again here; it still holds the same text as newPwd.
				newPasswordIntent.putExtra(EXTRA_KEY_NEWPASSWORD, edittext_new_password.getText().toString());
				setResult(RESULT_OK, newPasswordIntent);
				quit();
				break;
			}
		}
	}

	/**
	 * mQuitting is set under the lock before the camera disconnects, so a connect thread that has
	 * not yet run will not reconnect. The screen then finishes with a slide-right animation.
	 */
	private void quit(){
		if(mSmartDevBase != null){
			mSmartDevBase.disconnect();
			mSmartDevBase = null;
		}
		synchronized (this) {
			mQuitting = true;
			if(mCamera != null){
				mCamera.disconnect();
			}
		}
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		
	}
	
	/**
	 * Decodes the whole buffer as UTF-8 and trims it; if the charset is rejected it returns an
	 * empty string. Calls such as getString(R.string.x) take an int, so they go to the Activity
	 * method, not this one.
	 */
	private static String getString(byte[] buffer) {
		String strRecvMsg = "";
		try {
			strRecvMsg = new String(buffer, 0, buffer.length, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRecvMsg.trim();
	}
	
	@Override
	public void didResponse_M(String strUid, byte nAddr, byte[] strVersion) {
	}

	@Override
	public void didResponse_R(String strUid, byte nAddr, byte nChannel) {

	}

	@Override
	public void didResponse_I(String strUid, byte nAddr, byte nChannel,
			float fCurrent) {

	}

	@Override
	public void didResponse_V(String strUid, byte nAddr, byte nChannel,
			float fVoltage) {

	}

	@Override
	public void didResponse_W(String strUid, byte nAddr, byte nChannel,
			float fWatt) {

	}

	@Override
	public void didResponse_E(String strUid, byte nAddr, byte nChannel,
			float fEnergy) {

	}

	@Override
	public void didResponse_P(String strUid, byte nAddr, byte nChannel,
			float fPowerFactor) {

	}

	@Override
	public void didResponse_Y(String strUid, byte nAddr, boolean bON) {

	}

	@Override
	public void didResponse_S(String strUid, byte nAddr, boolean bON) {

	}

	@Override
	public void didResponse_queryDevicePasswordCompleted(String strUid, short usPassResponse) {
		
	}

	@Override
	public void didResponse_ChangePassword(String strUid, String strOldPassword, String strNewPassword,
			short usPassResponse) {
		// Logged at error level through Glog.
		Glog.E(TAG, "didResponse_ChangePassword");
		
		// A response of 1 counts as success and 0 as failure; any other value shows nothing. On
		// success the pending new password becomes the current one and is saved through
		// onEditDevice, using the product name as the nickname.
		if( usPassResponse == 1 ){
			AlertDialog.Builder menuDlg = new AlertDialog.Builder(
													new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			menuDlg.setTitle("Success.");
			menuDlg.setPositiveButton("OK", null);
			menuDlg.show();
			
			myAbocom1.mstrPwd = myAbocom1.mstrChangeNewPwd;
			
			onEditDevice(myAbocom1.mstrUid, myAbocom1.mstrProdName, myAbocom1.mstrPwd);
		}
		else if( usPassResponse == 0 ){
			AlertDialog.Builder menuDlg = new AlertDialog.Builder(
													new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			menuDlg.setTitle("Fail.");
			menuDlg.setPositiveButton("OK", null);
			menuDlg.show();
		}
	}

	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length,
			Object val) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal,String strUid, int sessionID, int channelIdx,
			int read_length, Object val) {
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		
	}

	/**
	 * A static helper that works with any Context; its single button only closes the dialog.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) { 
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder( context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	
	@Override
	public void didChangeAvChannelStatus(int channelIdx, int nChannelStatus, Outlet_Abocom reporter_Abocom_Outlet) {
	}

	@Override
	public void didReceiveIOCtrlWithType(int channelIdx, int avIOCtrlMsgType, byte[] data,
			Outlet_Abocom reporter_Abocom_Outlet) {
	}
	
	/**
	 * Writes the nickname and password for the UID, and copies them into myAbocom1 only after the
	 * database write returns without an SQLException; on that exception a toast is shown instead.
	 */
	public void onEditDevice(String strUid, String strDevNickName, String strPassword) {
		DatabaseManager manager = new DatabaseManager(this);
		try {
			manager.updateSmartHomeDeviceInfoByUID(strUid, strDevNickName, strPassword);
			myAbocom1.mstrName = strDevNickName;
			myAbocom1.mstrPwd = strPassword;
		} catch (SQLException e) {
			e.printStackTrace();
			
			Toast.makeText(this, "database error!!!", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void receiveGatewaySetting(String uid, CMDType operation, boolean isSuccess) {
		// Only acts on change-password replies for this screen's UID. On success the password is
		// written to the database and to the gateway, and the screen closes with it.
		if( uid.equals(mUID) && operation == CMDType.TYPE_8_CHANGE_PASSWORD ){
			diaDismiss();
			if( isSuccess ){
				// The password is read from the field when the reply arrives, so it is whatever
				// the field holds at that moment.
				String newPwd = edittext_new_password.getText().toString();
				DatabaseManager manager = new DatabaseManager(this);
				manager.updateDevicePasswordByDeviceUId(mUID, newPwd);
				
				// Keeps the in-memory gateway's password in step with the database row just
				// written.
				mGateway.mstrPwd = newPwd;
				
				Intent intent = new Intent();
				intent.putExtra(EXTRA_KEY_NEWPASSWORD, newPwd);
				setResult(RESULT_OK,intent);
				quit();
			}
			else
				Toast.makeText(this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys,
			boolean isLastCMD) {
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
	}

	@Override
	public void receive_30_Device_Report() {
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
	}

	@Override
	public void receive_29_DevVer(String uid) {
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first entry's status is checked; status 1 shows the report dialog.
		if( pushDataInfo.get(0).status == 1){
			showDialogDevicePushToClient(Activity_AddDeviceChangePassword.this,
	        			getString(R.string.ctxReportInfoTitle), 
	        			getString(R.string.ctxReportInfo), 
	        			"");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// The same check and dialog as for report 32.
		if( pushDataInfo.get(0).status == 1 ){
			showDialogDevicePushToClient(Activity_AddDeviceChangePassword.this,
					getString(R.string.ctxReportInfoTitle), 
					getString(R.string.ctxReportInfo), 
					"");
            
		}
	}
	
	/**
	 * Builds the dialog inside runOnUiThread, so it can be called from any thread. The btnTitle
	 * argument is not used; the buttons use the ok and cancel strings.
	 */
	public void showDialogDevicePushToClient(final Context context, 
						final CharSequence strTitle, 
						final CharSequence strMessage, 
						CharSequence btnTitle) {
		Activity_AddDeviceChangePassword.this.runOnUiThread(new Runnable(){
        	public void run(){
        		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        		
        		
        		TextView tMessage = new TextView(context);
        	    // Padding is 10 dip across and 20 dip down, converted to pixels; at a density of
        	    // 2.0 that gives 20 px and 40 px.
        	    int _16dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,context.getResources().getDisplayMetrics());
        	    int _24dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,context.getResources().getDisplayMetrics());
        	    tMessage.setPadding(_16dp, _24dp, _16dp, _24dp);
        	    tMessage.setTextSize(20);
        	    tMessage.setText(strMessage);
        		
        		dlgBuilder.setView(tMessage);
        		dlgBuilder.setTitle(strTitle);
        		
        		dlgBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     					// OK opens ActivityDevicesMain_Gi with FLAG_ACTIVITY_CLEAR_TOP, which
     					// clears any activities above it in the task. The context is then cast to
     					// Activity for the transition, which holds here because this screen is
     					// always passed.
     					Intent startMain = new Intent(context, ActivityDevicesMain_Gi.class);
     					startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     					context.startActivity(startMain);
     					((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
     				}
     			}); 
        		dlgBuilder.setNegativeButton(context.getString(R.string.cancel), null);
        		dlgBuilder.show();
        		
        		
        	}
		});
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
			int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) 
	{
		// Computed on the callback's thread; only the UI change is posted. The button is enabled
		// once, on the first connected report; later state changes never disable it again.
		final boolean isConnected = resultCode == Camera.CONNECTION_STATE_CONNECTED;
		runOnUiThread(new Runnable() {
			public void run() {
				if (!btn_password.isEnabled() && isConnected) {
					btn_password.setEnabled(true);
					diaDismiss();
				}
			}
		});
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only a reply from the camera instance this screen connected counts. A reply whose result
		// field, the int that opens it, is not 0 leaves the old password and keeps the screen open.
		if (camera == mCamera && avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PASSWORD_RESP) {
			this.diaDismiss();
			// The result is read as a little-endian int from the first four bytes: 00 00 00 00
			// gives 0 and counts as success, while 01 00 00 00 gives 1 and shows the failure
			// toast.
			if (data == null || data.length < 4 || Packet.byteArrayToInt_Little(data) != 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Activity_AddDeviceChangePassword.this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			
			// On success the text now in the field is stored for the UID and returned as the
			// result, and then quit closes the camera and the screen.
			DatabaseManager manager = new DatabaseManager(this);
			manager.updateDevicePasswordByDeviceUId(mUID, edittext_new_password.getText().toString());
			Intent newPasswordIntent = new Intent();
			newPasswordIntent.putExtra(EXTRA_KEY_NEWPASSWORD, edittext_new_password.getText().toString());
			setResult(RESULT_OK, newPasswordIntent);
			quit();
		}
	}
}
