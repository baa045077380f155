/*
 * Shows the every-device consumption screen with the same title-bar setup as the single-device
 * statistics activity. After wiring their listeners, it hides both title-bar buttons and all three
 * day/month/year buttons. When visible, its right button launches this same class for a result
 * with request code 2. A result with request code 0 is passed on to the caller before the screen
 * finishes.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.IOTCProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class Activity_EveryDeviceElectricityStatistics extends Activity implements View.OnClickListener {
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	
	private String TAG = "Activity_EveryDeviceElectricityStatistics";
	
	static final String UNKNOWN  = "";
	public static String mySaveSSid = UNKNOWN;
	public static String qrCode_ssid = UNKNOWN;
	public static short  munDeviceClassCode = 0;
	/**
	 * Static, so every instance of this activity shares one list of Wi-Fi access point entries,
	 * which starts empty.
	 */
	private static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	static final int MAX_LAN_SEARCH_COUNT = 4;

	static final int NOT_CONNECT = 0;
	static final int NOT_SEARCHUID = 1;
	static final int SEARCHUIDOK = 2;
	static final int NULLAP = 0;
	private Button button_day_consumption = null; 
	private Button button_moon_consumption = null; 
	private Button button_year_consumption = null; 

	private IOTCProgressDialog ProgressDialog = null;

	private boolean isWire = true;
	private WifiConfiguration mWifiConfiguration = new WifiConfiguration();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		actionBar.setCustomView(R.layout.view_titlebar); 
		TextView tv = (TextView) findViewById(R.id.bar_text); 
		tv.setText(getText(R.string.title_activity_add_new_device));
		
		// Inflates activity_every_consumption after the action bar custom view is set, so the
		// title text and bar buttons are found through the window as in the single-device screen.
		setContentView(R.layout.activity_every_consumption);
		
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		// Both title-bar buttons are INVISIBLE, which keeps their layout space, but Android
		// delivers no taps to an invisible view, so their onClick branches run only if the buttons
		// are made visible again.
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);
		findView();
	}
	
	private void findView(){
		button_day_consumption = (Button) findViewById(R.id.button_day_consumption);
		// Each period button is hidden right after lookup; its listener is still attached below,
		// though onClick matches only the two title-bar ids.
		button_day_consumption.setVisibility(View.INVISIBLE);
		button_moon_consumption = (Button) findViewById(R.id.button_moon_consumption);
		button_moon_consumption.setVisibility(View.INVISIBLE);
		button_year_consumption = (Button) findViewById(R.id.button_year_consumption);
		button_year_consumption.setVisibility(View.INVISIBLE);
		
		button_day_consumption.setOnClickListener(this);
		button_moon_consumption.setOnClickListener(this);
		button_year_consumption.setOnClickListener(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // Request code 0 passes the child's result code on with an intent aimed at qr_codeActivity
        // and closes this screen; the code 2 that onClick uses is ignored here.
        switch (requestCode) {
            case 0:
                intent = intent.setClass(Activity_EveryDeviceElectricityStatistics.this, qr_codeActivity.class);
                setResult(resultCode, intent);
                finish();
                break;
            default:
                break;
        }
    }	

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
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()){	
		
		    case R.id.bar_right_btn:
				// The intent targets this class itself, so the screen launches this activity again
				// for a result with request code 2.
				intent = intent.setClass(Activity_EveryDeviceElectricityStatistics.this, Activity_EveryDeviceElectricityStatistics.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
		    	break;
		    case R.id.bar_left_btn:
			    finish();
			    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			    break;
		}
	}
}
