/*
 * Shows the last screen of adding a device. It reads the class code, UID, password, product name,
 * device name and an optional three-part version from the launching intent. It shows an icon for
 * the device class, or the picture stored in the database for that UID if the file exists. The
 * next button sends a gateway on to sensor pairing (request 10), and any other class back to the
 * caller. The password button opens the change-password screen (request 9) while the connection
 * flag is true. onActivityResult turns both child results into this screen's own result, with the
 * class code value as the result code.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Add_Sensor_Pairing;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;

import java.io.File;

public class Activity_AddDeviceSuccess extends Activity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterIOTCListener {
	private String mUID;
    private String mPassword;
    private String mProductName;
    private String mDevName;
    /**
     * Set only when the intent has DEVICEVERSION, and passed on as an int array to each screen
     * this one opens when not null.
     */
    private char[] devVer;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	/**
	 * Used when the title-bar left button opens sensor pairing; onActivityResult has no branch for
	 * 0, so that child's result leaves this screen open.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private Button btn_next, btn_password;
    /**
     * Stays UNKNOWN when the intent has no extras; UNKNOWN matches no icon case.
     */
    private ClassCode munDeviceClassCode = ClassCode.UNKNOWN;
	/**
	 * Waiting dialog from the password button; null whenever none is up, reset by its cancel
	 * listener and by a connected status.
	 */
	private IOTCProgressDialog ProgressDialog = null;
    private ImageView avator;
    /**
     * Written by connectionStatusChanged and read by the password button.
     */
    private boolean bConnected_tag = true;
    private String TAG = "Activity_AddDeviceSuccess";

    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// bar_text lives in the action bar's custom view, which is why it can be found before
		// setContentView has run.
		actionbar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(this.getText(R.string.title_activity_add_new_device));
		setContentView(R.layout.activity_add_devices_success);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getShort returns 0 for a missing key, so ClassCode.map receives 0 when extras
        // exist but lack the class code.
        munDeviceClassCode = bundle != null ? ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE")) : ClassCode.UNKNOWN;
        mUID = bundle != null ? bundle.getString("UID") : null;
        mPassword = bundle != null ? bundle.getString("PASSWORD") : null;
        mProductName = bundle != null ? bundle.getString("dev_prodName") : null;
        mDevName = bundle != null ? bundle.getString("dev_Name") : null;
        if(bundle != null && bundle.containsKey("DEVICEVERSION")){
            // The array must hold at least three entries. Each int is cast to char, which keeps
            // the low 16 bits: {1, 2, 3} makes the round trip unchanged, while 70000 would come
            // back as 4464.
            int[] ver = bundle.getIntArray("DEVICEVERSION");
            devVer = new char[] { (char) ver[0], (char) ver[1], (char) ver[2] };
        }

        avator = (ImageView) findViewById(R.id.avator);
        // Several vendor variants share one icon; UNKNOWN and unlisted classes keep the layout's
        // default background.
        switch(munDeviceClassCode){
            case IP_Camera:
                avator.setBackgroundResource(R.drawable.icon_ipcam);
                break;
            case TUTKGateway:
                avator.setBackgroundResource(R.drawable.icon_gateway);
                break;
            case TUTK_Light:
            case Light_1_Dayang: //fall through
            case Light_2_Dayang: //fall through
                avator.setBackgroundResource(R.drawable.icon_lighting);
                break;
            case TUTK_Plug:
            case Plug_1_Dayang: //fall through
            case Plug_2_Dayang: //fall through
                avator.setBackgroundResource(R.drawable.icon_smartplug);
                break;
            case TUTK_PIR:
            case PIR_1_Dayang: //fall through
                avator.setBackgroundResource(R.drawable.icon_pir);
                break;
            case TUTK_Door:
            case Door_1_Dayang: //fall through
                avator.setBackgroundResource(R.drawable.icon_door);
                break;
            case TUTK_Water:
                avator.setBackgroundResource(R.drawable.icon_water);
                break;
            case TUTK_Smoke:
                avator.setBackgroundResource(R.drawable.icon_smoke);
                break;
            case TUTK_Siren:
            case Siren_1_Dayang: //fall through
                avator.setBackgroundResource(R.drawable.icon_siren);
                break;
            case TUTK_Gas:
                avator.setBackgroundResource(R.drawable.icon_gas);
                break;
            case TUTK_Vibrate:
                avator.setBackgroundResource(R.drawable.icon_vibration);
                break;
            default:
                break;
        }

        DatabaseManager dbManager = new DatabaseManager(this);
        // A stored picture is drawn as the image over the class icon, which stays as the
        // background; it is loaded only when the path names an existing regular file.
        String picPath = dbManager.getPicPathByDeviceUID(mUID);
        if(picPath != null){
            File file = new File(picPath);
            if(file != null && file.isFile() && file.exists()){
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), avator);
            }
        }
		
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		// Both title-bar buttons start hidden, so the left button's click branch runs only if
		// something makes it visible.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		btn_next = (Button) findViewById(R.id.btn_next);
        btn_password = (Button) findViewById(R.id.btn_password);
		btn_next.setOnClickListener(this);
        btn_password.setOnClickListener(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Return from change-password. The new password is forwarded only if the child answered
        // RESULT_OK with data. Either way this screen closes with the class code as its result
        // code.
        if(requestCode == 9) { //change password
            Intent intent = new Intent();
            intent.setClass(this, Activity_AddDevice_Gi.class);
            if (resultCode == RESULT_OK && data != null) {
                String newPassword = data.getStringExtra("newPassword");
                intent.putExtra("newPassword", newPassword);
            }
            setResult(munDeviceClassCode.getValue(), intent);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else if(requestCode == 10){ //add gateway sensor
            Intent intent = new Intent();
            if (data != null) {
                boolean enterSensorPage = data.getBooleanExtra("enterGatewaySensorListPage", false);
                intent.putExtra("enterGatewaySensorListPage", enterSensorPage);
            }
            intent.setClass(this, Activity_AddDevice_Gi.class);
            setResult(munDeviceClassCode.getValue(), intent);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide animation and still hands the event to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bar_left_btn:
        {
            // Gateway and PIR classes open sensor pairing with request code 0; other classes just
            // close.
            if (munDeviceClassCode == ClassCode.TUTKGateway || munDeviceClassCode == ClassCode.TUTK_PIR) {

                Bundle mBundle = new Bundle();
                mBundle.putShort("DEVICE_CLASS_CODE", (short) munDeviceClassCode.getValue());
                mBundle.putString("UID", mUID);
                mBundle.putInt("AddDevice", 1);
                if(devVer != null){
                    mBundle.putIntArray("DEVICEVERSION", new int[] { (int) devVer[0], (int) devVer[1], (int) devVer[2] });
                }
                intent = intent.setClass(Activity_AddDeviceSuccess.this, Activity_Add_Sensor_Pairing.class);
                intent.putExtras(mBundle);
                startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            } else {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
			break;
		case R.id.btn_next:
            Glog.D("AddDeviceSuccess", "munDeviceClassCode =" + munDeviceClassCode);
			// Only a gateway goes on to pairing. This launch uses the keys dev_uid and
			// dev_classcode, where the left-button launch uses UID and DEVICE_CLASS_CODE.
			if(munDeviceClassCode == ClassCode.TUTKGateway){
                Bundle mBundle = new Bundle();
                mBundle.putString("dev_uid", mUID);
                mBundle.putString("dev_prodName", mProductName);
                mBundle.putString("dev_Name", mDevName);
                mBundle.putShort("dev_classcode", (short) munDeviceClassCode.getValue());
                mBundle.putInt("AddDevice", 1);
                if (devVer != null) {
                    mBundle.putIntArray("DEVICEVERSION", new int[] { (int) devVer[0], (int) devVer[1], (int) devVer[2] });
                }
                intent = intent.setClass(Activity_AddDeviceSuccess.this, Activity_Add_Sensor_Pairing.class);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else {
                // Other classes end the flow here, returning the ClassCode value as the result
                // code so the caller can tell which kind of device was added.
                intent = intent.setClass(this, Activity_AddDevice_Gi.class);
                setResult(munDeviceClassCode.getValue(), intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
			break;

        case R.id.btn_password:
            // The flag starts true, so the password screen opens until a non-connected status
            // arrives. After that, until the device connects again, a tap shows a waiting dialog
            // instead.
            if(bConnected_tag) {
                Bundle mBundle = new Bundle();
                mBundle.putShort("DEVICE_CLASS_CODE", (short) munDeviceClassCode.getValue());
                mBundle.putString("UID", mUID);
                mBundle.putString("PASSWORD", mPassword);
                mBundle.putString("dev_prodName", mProductName);
                mBundle.putString("dev_Name", mDevName);
                if (devVer != null) {
                    mBundle.putIntArray("DEVICEVERSION", new int[] { (int) devVer[0], (int) devVer[1], (int) devVer[2] });
                }
                intent = intent.setClass(Activity_AddDeviceSuccess.this, Activity_AddDeviceChangePassword.class);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 9);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else{
                // A tap while the dialog is still showing does nothing, so dialogs never stack.
                if (ProgressDialog != null && ProgressDialog.isShowing())
                    break;
                ProgressDialog = IOTCProgressDialog.show(Activity_AddDeviceSuccess.this, null, getString(R.string.activity_add_device_progress_loading), false, true, 30 * 1000L); // progress
                // Outside touches do not close the dialog; the cancel listener nulls the field so
                // a later tap can open a fresh one.
                ProgressDialog .setCanceledOnTouchOutside(false);
                ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ProgressDialog = null;
                    }
                });
            }
            break;

		}
	}
	
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus status, int nIotcErrCode) {
		// The status must not be null, since toString is called on it for the log.
		Glog.E("connectionStatusChanged", "UID:" + strUid + "  ,Status:" + status.toString());
		if (status == DevConnStatus.DevConnected) {
			// A connected status sets the flag back to true, and closes the waiting dialog if one
			// is up.
			if (ProgressDialog != null) {
				ProgressDialog.dismiss();
                ProgressDialog = null;
			}
			bConnected_tag = true;
			// Sets the same listener that onCreate already registered on this button.
			btn_password.setOnClickListener(this);
		} else if(status != DevConnStatus.DevConnected) {
            // Every status other than DevConnected clears the flag.
            bConnected_tag = false;
        }
	}
	
	//not use, but should to be implemented
	@Override
	public void didCompleteReadData(String uid, int sessionId, int retReadData, int ret_dataId, Object val) {
		Glog.D(TAG, "didCompleteReadData!!!");
	}

	//not use, but should to be implemented
	@Override
	public void didCompleteWriteData(int err, String uid, int writeDataId, 
			int ret_sessionID, int ret_dataId, Object val) {
		Glog.D(TAG, "didCompleteWriteData!!!");
	}

	//not use, but should to be implemented
	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		Glog.D(TAG, "didResponse_queryDevicePassword!!!");
	}
	
	/**
	 * The camera callbacks from here on only log their own name.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) { Glog.D(TAG, "receiveFrameData!!!"); }

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onLineNm, int frameCount, int incompleteFrameCount) { Glog.D(TAG, "receiveFrameInfo!!!"); }

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) { Glog.D(TAG, "receiveSessionInfo!!!"); }

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) { Glog.D(TAG, "receiveChannelInfo!!!"); }

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) { Glog.D(TAG, "receiveIOCtrlData!!!"); }

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		Glog.D(TAG, "receiveFrameDataForMediaCodec!!!");
	}
}
