/*
 * Shows a location notice after a device is added, choosing its layout from the GPS extra. Value 0
 * says location is off and offers both a way on and a button that opens the system location
 * settings. Value 1 says no position could be fixed and offers one confirm button. The next button
 * closes the screen and returns the raw class code as the result code. connectionStatusChanged
 * dismisses a waiting dialog on a connected status, and the remaining listener callbacks only log.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;

public class Activity_AddDeviceSuccessGPS extends Activity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterIOTCListener {
	private String mUID;
	private String mPassword;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;

	/**
	 * Raw short class code: -1 when the intent has no extras, and 0 when extras lack the key.
	 */
	private short munDeviceClassCode = 0;
	/**
	 * 0 and 1 select the two layouts in onCreate; any other value leaves both buttons without
	 * click listeners.
	 */
	private int mGPS = 0;
	/**
	 * Read and cleared only in connectionStatusChanged.
	 */
	private IOTCProgressDialog ProgressDialog = null;
	private Button btn_next, btn_open_gps;
    private TextView title_mean;
    private LinearLayout lin_bg;
    private String TAG = "Activity_AddDeviceSuccess";

    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(this.getText(R.string.title_activity_add_new_device));
		setContentView(R.layout.activity_add_devices_success_gps);
        Bundle bundle = getIntent().getExtras();
        munDeviceClassCode = bundle != null ? bundle.getShort("DEVICE_CLASS_CODE") : (short) -1;
        mUID = bundle != null ? bundle.getString("UID") : null;
        mPassword = bundle != null ? bundle.getString("PASSWORD") : null;
        mGPS = bundle != null ? bundle.getInt("GPS") : 0;

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		lin_bg = (LinearLayout)findViewById(R.id.lin_bg);
		title_mean = (TextView) findViewById(R.id.title_mean);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_open_gps = (Button) findViewById(R.id.btn_open_gps);
		// Value 0: both buttons are active, and each gets press feedback.
		if (mGPS == 0) {
			lin_bg.setBackgroundResource(R.drawable.gps_background);
			title_mean.setText("未開啟定位功能\n\n 將無法使用部份相關功能 ");
			btn_next.setOnClickListener(this);
			// Returning false lets the click still reach onClick; the text is white while pressed
			// and goes back to 0xFF595757 gray on release.
			btn_next.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						btn_next.setTextColor(Color.WHITE);
						break;

					case MotionEvent.ACTION_UP:
						btn_next.setTextColor(0xFF595757);
						break;
					}
					return false;
				}
			});
			btn_open_gps.setOnClickListener(this);
			btn_open_gps.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						btn_open_gps.setTextColor(Color.WHITE);
						break;

					case MotionEvent.ACTION_UP:
						btn_open_gps.setTextColor(0xFF595757);
						break;
					}
					return false;
				}
			});
		} else if(mGPS == 1) {
			lin_bg.setBackgroundResource(R.drawable.bg_reconnection_info_blue);
			btn_open_gps.setVisibility(View.GONE);
			btn_next.setText("確定");
			btn_next.setOnClickListener(this);
            title_mean.setText("GPS無法定位\n請確認您的連線狀態\n於設定重新定位");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		
		// For request 0 the child's result code is passed on unchanged, with an intent naming
		// Activity_AddDeviceSuccess, and this screen closes.
		if(requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE ) { 
			intent = intent.setClass( this, Activity_AddDeviceSuccess.class );
			setResult( resultCode, intent );
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onDestroy() {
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide animation and still passes the event on.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bar_left_btn:
			// Unreachable while the left button stays hidden as onCreate leaves it.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_next:
			Glog.D("AddDeviceSuccess", "munDeviceClassCode =" + munDeviceClassCode);
			// The short class code widens to the int result code, so with no extras the caller
			// receives -1.
			intent = intent.setClass(this, Activity_AddDevice_Gi.class);
			setResult(munDeviceClassCode, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.btn_open_gps:
			// The toast shows first, then the system location settings open with startActivity.
			// They are not opened for a result, so this screen stays underneath and gets no
			// callback when the user returns.
			Toast.makeText(this, "請開啟定位服務", Toast.LENGTH_LONG).show();
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			break;
		}
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus status, int nIotcErrCode) {
		Glog.E("connectionStatusChanged", "UID:" + strUid + "  ,Status:" + status.toString());
		// A connected status closes any waiting dialog and registers the settings button's click
		// listener again; other statuses do nothing.
		if (status == DevConnStatus.DevConnected) {
            if (ProgressDialog != null) {
                ProgressDialog.dismiss();
                ProgressDialog = null;
            }
			btn_open_gps.setOnClickListener(this);
		} else if(status != DevConnStatus.DevConnected){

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
