/*
 * Shows the electricity consumption screen for a smart plug, with a custom action-bar title and a
 * day/month/year selector in which day starts selected. Its right title-bar button opens the
 * per-device statistics screen. onCreate installs the title bar and layout before findView wires
 * the period buttons.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.SmartHome.R;
import com.tutk.SmartHome.qr_codeActivity;

public class Activity_DeviceElectricityStatistics extends Activity implements View.OnClickListener {
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	
	private String TAG = "Activity_DeviceElectricityStatistics";
	
	/**
	 * Empty-string default for the public static SSID fields below; being static, they are shared
	 * by every instance of this activity.
	 */
	static final String UNKNOWN = "";
	public static String mySaveSSid = UNKNOWN;
	public static String qrCode_ssid = UNKNOWN;
	public static short  munDeviceClassCode = 0;
	static final int NULLAP = 0;
	static final int MAX_LAN_SEARCH_COUNT = 4;
	
	static final int NOT_CONNECT = 0;
	static final int NOT_SEARCHUID = 1;
	static final int SEARCHUIDOK = 2;
	
	private Button button_day_consumption = null; 
	private Button button_moon_consumption = null; 
	private Button button_year_consumption = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title view is installed before bar_text and the bar buttons are looked up,
		// and all of them are found through the activity window, which includes the action bar.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		actionBar.setCustomView(R.layout.view_titlebar); 
		TextView tv = (TextView) findViewById(R.id.bar_text); 
		tv.setText(getText(R.string.title_activity_add_new_device));
		
		setContentView(R.layout.activity_day_consumption);
		
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.VISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_barchart_switch);
		bar_right_btn.setOnClickListener(this);
		findView();
	}
	
	private void findView(){
		button_day_consumption = (Button) findViewById(R.id.button_day_consumption);
		button_moon_consumption = (Button) findViewById(R.id.button_moon_consumption);
		button_year_consumption = (Button) findViewById(R.id.button_year_consumption);
		
		// The day period starts highlighted: the highlighted background and white text mark it as
		// the current choice, and the other two keep their layout styling.
		button_day_consumption.setBackgroundResource(R.drawable.btn_statistics1_h);
		button_day_consumption.setTextColor(Color.WHITE);
		
		button_day_consumption.setOnClickListener(this);
		button_moon_consumption.setOnClickListener(this);
		button_year_consumption.setOnClickListener(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // Only request code 0 is handled: the child's result code is copied into this activity's
        // result with an intent aimed at qr_codeActivity, and the screen finishes so control
        // returns to its caller. Screens launched from this class use code 2, which falls to
        // default.
        switch (requestCode) {
            case 0:
                intent = intent.setClass(Activity_DeviceElectricityStatistics.this, qr_codeActivity.class);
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
		// Only the two title-bar buttons are matched; opening the per-device screen uses request
		// code 2 and a slide-left transition, while leaving uses the mirrored slide-right one.
		switch (v.getId()){
		    case R.id.bar_right_btn:
				intent = intent.setClass(Activity_DeviceElectricityStatistics.this, Activity_EveryDeviceElectricityStatistics.class);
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
