/*
 * Drives an Android screen for one air conditioner, reached through a gateway looked up by the UID
 * and class code in the starting Intent. onCreate binds that gateway only for class code 243,
 * registers the activity as its sensor delegate and asks for the air-conditioner accessory items;
 * onDestroy removes the delegate again. Clicks go through onClick. The power button toggles
 * isPower, and while power is on, the five mode buttons and two temperature arrows redraw the tile
 * grid and send one AccessoryDataInfo to the gateway through cmd28EditQueryFunction. The mode code
 * kept in nMode is shared with the touch listeners that MyButtonEvent installs, which block some
 * tiles in some modes. Every mode method starts with closeView to reset the grid, and closePower
 * greys the whole screen when power goes off.
 */
package com.tutk.kalaySmartHome.SAMPO.AirConditioning;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Acts as click listener for the title bar, mode, temperature and tile controls, and as gateway
 * sensor listener once onCreate registers it.
 */
public class view_device_sampo_airconditioner extends Activity implements
		IRegisterSmartDevListener, View.OnClickListener, Serializable,
		IRegisterGatewaySensorListener {
	/**
	 * Log tag for every Glog call here except the lifecycle line in onCreate, which logs under
	 * "Live".
	 */
	String TAG = "view_device_sampo_airconditioner";
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	private TextView bar_right_text_btn;
	private RelativeLayout view_device_abocom_outlet_block_middle = null;
	private ImageView view_device_abocom_outlet_0_imageView = null;
	/**
	 * Holds the animation that btnListener starts, so the running drawable stays referenced after
	 * the click.
	 */
	private AnimationDrawable anim = null;
	/**
	 * The displayed text is the only stored temperature: the arrow handlers parse it, change it by
	 * one and send the new text back as a Short, so it must always hold a whole number.
	 */
	private TextView txt_temperature = null;
	private ImageButton imgBtn_temperature_left;
	private ImageButton imgBtn_temperature_right;
	private Button btn_automatic;
	private Button btn_airconditioning;
	private Button btn_dehumidification;
	private Button btn_blast;
	private Button btn_heater;
	/**
	 * Eleven layout tiles which, with btn_pico, make the twelve-tile grid; each mode method
	 * decides which of them get active drawables and click listeners.
	 */
	private LinearLayout lin_airvalue_switch;
	private LinearLayout lin_wind_switch;
	private LinearLayout lin_setting_switch;
	private LinearLayout lin_relax_switch;
	private LinearLayout lin_doublenet_switch;
	private LinearLayout lin_airquality_switch;
	private LinearLayout lin_energysaving_switch;
	private LinearLayout lin_devicestatus_switch;
	private LinearLayout lin_specialoperation_switch;
	private LinearLayout lin_reminders_switch;
	private LinearLayout lin_otherset_switch;
	private RelativeLayout title_bar_layout;
	/**
	 * Info icons that only closePower changes in this class, always to their off drawables.
	 */
	private ImageView imgv_info_airvalue;
	private ImageView imgv_info_wind;
	private ImageView imgv_info_setting;
	private ImageView imgv_info_relax;
	private ImageView imgv_info_pico;
	private ImageView imgv_info_doublenet;
	private TextView txt_airValue;
	private TextView txt_wind;
	private TextView txt_setting;
	private TextView txt_relax;
	private TextView txt_doublenet;
	private TextView txt_airquality;
	private TextView txt_energysaving;
	private TextView txt_devicestatus;
	private TextView txt_specialoperation;
	private TextView txt_reminders;
	private TextView txt_otherset;
	/**
	 * Gateway for the UID, set only when the class code is 243; while it is null, every command
	 * send in onClick is skipped by its null check, but the screen still reacts.
	 */
	private TUTK_Gateway myTUTKAirConditioner;
	private ArrayList<AccessoryDataInfo> accessoryDataInfo_24 = new ArrayList<AccessoryDataInfo>();
	private Button btn_pico = null;
	private Button btn_first = null;
	private Button btn_second = null;
	private Button btn_third = null;
	private Button btn_fourth = null;
	/**
	 * Local power flag toggled by the title-bar power button. It starts false, and while false the
	 * mode and temperature buttons only call closeView and send nothing.
	 */
	private boolean isPower = false;
	private static final int TYPE_AIRCONDITIONER = 19;
	/**
	 * Last mode code sent with MODE_CHOOSE_STATUS_EDIT, 0 to 4. It starts at 0, so before any mode
	 * is picked the temperature arrows and the doublenet and special-operation touch checks behave
	 * as in automatic mode.
	 */
	private int nMode = 0;
	/**
	 * Filled from the Intent extras "dev_uid" and "dev_classcode" in onCreate; classcode stays 0
	 * until then.
	 */
	private String strUid = null;
	private Short classcode = 0;
	/**
	 * Cancelled and cleared in back() whenever it is set.
	 */
	private Timer timer = null;
	private boolean ONOFF = true;
	int sendcmd_count = 0;

	private static final int CMD_QUERY_FW_VERSION = 0;
	private static final int CMD_QUERY_ENERGY = 1;
	private static final int CMD_QUERY_CURRENT = 2;
	private static final int CMD_QUERY_VOLTAGE = 3;
	private static final int CMD_QUERY_POWERINWATT = 4;
	private static final int CMD_QUERY_ONOFF = 5;
	private static final int CMD_SET_ONOFF = 6;
	private static final int CMD_QUERY_MANYPUTLET = 7;

	// Starts the status animation and logs the device type by class code
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the status image view is handled; a click from any other view falls to the
			// default case and does nothing.
			switch (v.getId()) {
			case R.id.view_device_abocom_outlet_0_imageView:
				// The drawable must be an animation-list: getBackground returns the drawable just
				// set, and the cast to AnimationDrawable throws ClassCastException for any other
				// kind.
				view_device_abocom_outlet_0_imageView
						.setBackgroundResource(R.drawable.kalay_ani_light_blue_onlineing);
				anim = (AnimationDrawable) view_device_abocom_outlet_0_imageView
						.getBackground();
				anim.start();
				// classcode is a Short, so the switch unboxes it. The cases only log a device
				// name, and 243 is the one code that onCreate also binds to a gateway.
				switch (classcode) {
				case -1:
					Glog.D(TAG, "IP Camera = -1");
					break;
				case 243:
					Glog.D(TAG, "TUTK Air Conditioning = 0x0F3");
					break;
				case 249:
					Glog.D(TAG, "TUTK Power Strip = 0x0F9");
					break;
				case 250:
					Glog.D(TAG, "Abocom Outlet = 0x0FA");
					Glog.E(TAG,
							"myAbocom1.mbON:"
									+ String.valueOf(myTUTKAirConditioner.mbON));
					break;
				case 251:
					Glog.D(TAG, "Sunwave Smart Remote control = 0x0FB");
					break;
				case 252:
					Glog.D(TAG, "ST&T Smart Outlet TypeB = 0x0FC");
					break;
				case 253:
					Glog.D(TAG, "ST&T Smart Outlet TypeA = 0x0FD");
					break;
				case 254:
					Glog.D(TAG, "Smart Outlet = 0x0FE");
					break;
				case 255:
					Glog.D(TAG, "TUTK Power Strip = 0x0FF");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the title bar and inflates the layout, then wires the controls through findView. Next
	 * it reads the device from the Intent and, for class code 243 only, binds the gateway,
	 * registers as its sensor delegate and requests the air-conditioner accessory items. The power
	 * button starts out showing off with isPower false, matching the greyed grid that findView
	 * leaves through closeView.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{// Setting the TitleBar
			final ActionBar actionBar = getActionBar();
			// DISPLAY_SHOW_CUSTOM on its own clears the other display options, so the action bar
			// shows only the custom title layout set next.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.view_titlebar_sampo);
			TextView tv = (TextView) findViewById(R.id.bar_text);
			tv.setText(getText(R.string.title_activity_air_conditioning_sampo));
		}
		
		// setContentView has to come before every findViewById of the body views below, or those
		// lookups find nothing.
		setContentView(R.layout.kalay_view_device_sampo_airconditioning);

		title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
		title_bar_layout.setBackgroundResource(R.drawable.main_title);

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		// The left button is hidden but still wired; if it gets a click, onClick treats it as a
		// back press.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);

		bar_right_text_btn = (TextView) findViewById(R.id.bar_right_text_btn);
		bar_right_text_btn.setVisibility(View.VISIBLE);

		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.VISIBLE);
		// The power button is the only control here whose handler runs regardless of isPower, so
		// it always shows a power drawable, starting with off.
		bar_right_btn.setBackgroundResource(R.drawable.main_power_off);
		bar_right_btn.setOnClickListener(this);
		isPower = false;

		Glog.E("Live", "onCreate:" + TAG);
		// The handler is created on the UI thread here, so anything posted to it, such as the
		// runnable below, runs on that thread.
		cmdHandler = new Handler();
		// findView runs before the Intent is read, so the grid is already in its greyed state
		// whichever device is found or not found.
		findView();

		Bundle bundle = this.getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		// Bundle.getShort returns 0 when the extra is absent; that falls to the default case below
		// and leaves the gateway null.
		classcode = bundle.getShort("dev_classcode");
		
		switch (classcode) {
			case 243:
				Glog.D(TAG, "TUTK airconditioner = 0x0F3");
				myTUTKAirConditioner=AllDeviceList.getGatewayByUID(strUid);
				// Routes gateway sensor callbacks to this activity; onDestroy clears it only if it
				// still points here.
				myTUTKAirConditioner.delegate_Gateway_Sensor = this;
				break;
			default:
				break;
		}
		// Asks the gateway for its air-conditioner accessory items; replies come back through the
		// listener methods at the end of the class, none of which change the screen.
		if (myTUTKAirConditioner != null) {
			myTUTKAirConditioner
					.cmdGetAccessoryItems(AccessoryType.AIR_CONDITIONER);
		}

	}

	/**
	 * Looks up every control and attaches this activity as click listener to the five mode buttons
	 * and both temperature arrows. Each tile gets touch feedback and a click listener through
	 * MyButtonEvent, and closeView at the end puts the grid in its unselected state. The order
	 * matters: energy saving, device status and reminders only get a click listener from
	 * closeView, so they keep the touch listeners installed here.
	 */
	private void findView() {
		imgBtn_temperature_left = (ImageButton) findViewById(R.id.imgBtn_temperature_left);
		imgBtn_temperature_right = (ImageButton) findViewById(R.id.imgBtn_temperature_right);
		imgv_info_airvalue = (ImageView) findViewById(R.id.imgv_info_airvalue);
		imgv_info_wind = (ImageView) findViewById(R.id.imgv_info_wind);
		imgv_info_setting = (ImageView) findViewById(R.id.imgv_info_setting);
		imgv_info_relax = (ImageView) findViewById(R.id.imgv_info_relax);
		imgv_info_pico = (ImageView) findViewById(R.id.imgv_info_pico);
		imgv_info_doublenet = (ImageView) findViewById(R.id.imgv_info_doublenet);
		btn_automatic = (Button) findViewById(R.id.btn_automatic);
		btn_airconditioning = (Button) findViewById(R.id.btn_airconditioning);
		btn_dehumidification = (Button) findViewById(R.id.btn_dehumidification);
		btn_blast = (Button) findViewById(R.id.btn_blast);
		btn_heater = (Button) findViewById(R.id.btn_heater);
		txt_temperature = (TextView) findViewById(R.id.txt_temperature);
		lin_airvalue_switch = (LinearLayout) findViewById(R.id.lin_airvalue_switch);
		lin_wind_switch = (LinearLayout) findViewById(R.id.lin_wind_switch);
		lin_setting_switch = (LinearLayout) findViewById(R.id.lin_setting_switch);
		lin_relax_switch = (LinearLayout) findViewById(R.id.lin_relax_switch);
		lin_doublenet_switch = (LinearLayout) findViewById(R.id.lin_doublenet_switch);
		lin_airquality_switch = (LinearLayout) findViewById(R.id.lin_airquality_switch);
		lin_energysaving_switch = (LinearLayout) findViewById(R.id.lin_energysaving_switch);
		lin_devicestatus_switch = (LinearLayout) findViewById(R.id.lin_devicestatus_switch);
		lin_specialoperation_switch = (LinearLayout) findViewById(R.id.lin_specialoperation_switch);
		lin_reminders_switch = (LinearLayout) findViewById(R.id.lin_reminders_switch);
		lin_otherset_switch = (LinearLayout) findViewById(R.id.lin_otherset_switch);

		btn_pico = (Button) findViewById(R.id.btn_pico);
		txt_airValue = (TextView) findViewById(R.id.txt_airValue);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_setting = (TextView) findViewById(R.id.txt_setting);
		txt_relax = (TextView) findViewById(R.id.txt_relax);
		txt_doublenet = (TextView) findViewById(R.id.txt_doublenet);
		txt_airquality = (TextView) findViewById(R.id.txt_airquality);
		txt_energysaving = (TextView) findViewById(R.id.txt_energysaving);
		txt_devicestatus = (TextView) findViewById(R.id.txt_devicestatus);
		txt_specialoperation = (TextView) findViewById(R.id.txt_specialoperation);
		txt_reminders = (TextView) findViewById(R.id.txt_reminders);
		txt_otherset = (TextView) findViewById(R.id.txt_otherset);

		btn_automatic.setOnClickListener(this);
		btn_airconditioning.setOnClickListener(this);
		btn_dehumidification.setOnClickListener(this);
		btn_blast.setOnClickListener(this);
		btn_heater.setOnClickListener(this);
		imgBtn_temperature_left.setOnClickListener(this);
		imgBtn_temperature_right.setOnClickListener(this);

		MyButtonEvent(lin_airvalue_switch);
		MyButtonEvent(lin_wind_switch);
		MyButtonEvent(lin_setting_switch);
		MyButtonEvent(lin_relax_switch);
		MyButtonEvent(lin_doublenet_switch);
		MyButtonEvent(lin_airquality_switch);
		MyButtonEvent(lin_energysaving_switch);
		MyButtonEvent(lin_devicestatus_switch);
		MyButtonEvent(lin_specialoperation_switch);
		MyButtonEvent(lin_reminders_switch);
		MyButtonEvent(lin_otherset_switch);

		MyButtonEvent(btn_pico);
		closeView();
	}

	/**
	 * Redraws the grid for automatic mode. closeView resets everything, the automatic button is
	 * marked on, and nine tiles, pico included, get active drawables and MyButtonEvent listeners.
	 * Air value, doublenet and special operation keep closeView's off drawables and have no click
	 * listener; with nMode 0, the doublenet and special-operation touch checks also swallow
	 * touches.
	 */
	private void mode_automatic() {
		closeView();
		mode_automatic_view();
		lin_wind_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_wind_switch);
		lin_setting_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
		lin_relax_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_relax_switch);
		btn_pico.setBackgroundResource(R.drawable.btn_airconditioning_pico_switch);
		lin_airquality_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
		lin_energysaving_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
		lin_devicestatus_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
		lin_reminders_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
		lin_otherset_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);

		// Doublenet and special operation stay unclickable in automatic mode, as closeView left
		// them.
		lin_doublenet_switch.setOnClickListener(null);
		lin_specialoperation_switch.setOnClickListener(null);

		MyButtonEvent(btn_pico);
		MyButtonEvent(lin_wind_switch);
		MyButtonEvent(lin_setting_switch);
		MyButtonEvent(lin_relax_switch);
		MyButtonEvent(lin_airquality_switch);
		MyButtonEvent(lin_energysaving_switch);
		MyButtonEvent(lin_devicestatus_switch);
		MyButtonEvent(lin_reminders_switch);
		MyButtonEvent(lin_otherset_switch);
	}

	/**
	 * Marks automatic as the selected mode: only this one of the five mode buttons shows
	 * main_menu_on, the same pattern the other four *_view methods follow for their own button.
	 */
	private void mode_automatic_view() {
		btn_automatic.setBackgroundResource(R.drawable.main_menu_on);
		btn_airconditioning
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_dehumidification
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_blast
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_heater.setBackgroundResource(R.drawable.main_menu_off);
	}

	/**
	 * Air-conditioning mode enables the whole grid: after closeView's reset, all twelve tiles,
	 * btn_pico included, get active drawables and MyButtonEvent listeners. With nMode 1 it is the
	 * one mode where the temperature arrows and every tile's touch check accept input.
	 */
	private void mode_airconditioning() {
		closeView();
		mode_aircounditioning_view();
		lin_airvalue_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airvalue_switch);
		lin_wind_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_wind_switch);
		lin_setting_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
		lin_relax_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_relax_switch);
		lin_doublenet_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_doublenet_switch);
		lin_airquality_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
		lin_energysaving_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
		lin_devicestatus_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
		lin_specialoperation_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_specialoperation_switch);
		lin_reminders_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
		lin_otherset_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);
		btn_pico.setBackgroundResource(R.drawable.btn_airconditioning_pico_switch);

		MyButtonEvent(btn_pico);
		MyButtonEvent(lin_airvalue_switch);
		MyButtonEvent(lin_wind_switch);
		MyButtonEvent(lin_setting_switch);
		MyButtonEvent(lin_relax_switch);
		MyButtonEvent(lin_doublenet_switch);
		MyButtonEvent(lin_airquality_switch);
		MyButtonEvent(lin_energysaving_switch);
		MyButtonEvent(lin_devicestatus_switch);
		MyButtonEvent(lin_specialoperation_switch);
		MyButtonEvent(lin_reminders_switch);
		MyButtonEvent(lin_otherset_switch);
	}

	/**
	 * Selects the air-conditioning button and turns the other four mode buttons off.
	 */
	private void mode_aircounditioning_view() {
		btn_automatic.setBackgroundResource(R.drawable.main_menu_off);
		btn_airconditioning
				.setBackgroundResource(R.drawable.main_menu_on);
		btn_dehumidification
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_blast
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_heater.setBackgroundResource(R.drawable.main_menu_off);
	}

	/**
	 * Dehumidification mode draws nine tiles as active: wind, setting, doublenet, air quality,
	 * energy saving, device status, reminders, other settings and pico. It removes the click
	 * listeners of air value, relax, energy saving and special operation, so energy saving gets
	 * its active drawable but no click listener. Once nMode becomes 2, the relax and
	 * special-operation touch checks also swallow touches.
	 */
	private void mode_dehumidification() {
		closeView();
		mode_dehumidification_view();
		lin_wind_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_wind_switch);
		lin_setting_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
		lin_doublenet_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_doublenet_switch);
		lin_airquality_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
		lin_energysaving_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
		lin_devicestatus_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
		lin_reminders_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
		lin_otherset_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);
		btn_pico.setBackgroundResource(R.drawable.btn_airconditioning_pico_switch);

		MyButtonEvent(btn_pico);
		lin_airvalue_switch.setOnClickListener(null);
		MyButtonEvent(lin_wind_switch);
		MyButtonEvent(lin_setting_switch);
		lin_relax_switch.setOnClickListener(null);
		MyButtonEvent(lin_doublenet_switch);
		MyButtonEvent(lin_airquality_switch);
		lin_energysaving_switch.setOnClickListener(null);
		MyButtonEvent(lin_devicestatus_switch);
		lin_specialoperation_switch.setOnClickListener(null);
		MyButtonEvent(lin_reminders_switch);
		MyButtonEvent(lin_otherset_switch);

	}

	/**
	 * Selects the dehumidification button only.
	 */
	private void mode_dehumidification_view() {
		btn_automatic.setBackgroundResource(R.drawable.main_menu_off);
		btn_airconditioning
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_dehumidification
				.setBackgroundResource(R.drawable.main_menu_on);
		btn_blast
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_heater.setBackgroundResource(R.drawable.main_menu_off);
	}

	/**
	 * Blast mode activates eight tiles plus pico. Relax, doublenet and special operation are left
	 * alone, so they keep closeView's off drawables and null click listeners, and with nMode 3
	 * their touch checks consume touches as well.
	 */
	private void mode_blast() {
		closeView();
		mode_blast_view();
		lin_airvalue_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airvalue_switch);
		lin_wind_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_wind_switch);
		lin_setting_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
		lin_airquality_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
		lin_energysaving_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
		lin_devicestatus_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
		lin_reminders_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
		lin_otherset_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);
		btn_pico.setBackgroundResource(R.drawable.btn_airconditioning_pico_switch);

		MyButtonEvent(btn_pico);
		MyButtonEvent(lin_airvalue_switch);
		MyButtonEvent(lin_wind_switch);
		MyButtonEvent(lin_setting_switch);
		MyButtonEvent(lin_airquality_switch);
		MyButtonEvent(lin_energysaving_switch);
		MyButtonEvent(lin_devicestatus_switch);
		MyButtonEvent(lin_reminders_switch);
		MyButtonEvent(lin_otherset_switch);
	}

	/**
	 * Selects the blast button only.
	 */
	private void mode_blast_view() {
		btn_automatic.setBackgroundResource(R.drawable.main_menu_off);
		btn_airconditioning
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_dehumidification
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_blast
				.setBackgroundResource(R.drawable.main_menu_on);
		btn_heater.setBackgroundResource(R.drawable.main_menu_off);
	}

	/**
	 * Heater mode activates every tile except doublenet, which stays as closeView left it; its
	 * touch check also swallows touches at nMode 4. The temperature arrows still work in this
	 * mode.
	 */
	private void mode_heater() {
		closeView();
		mode_heater_view();
		lin_airvalue_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airvalue_switch);
		lin_wind_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_wind_switch);
		lin_setting_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
		lin_relax_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_relax_switch);
		lin_airquality_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
		lin_energysaving_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
		lin_devicestatus_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
		lin_specialoperation_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_specialoperation_switch);
		lin_reminders_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
		lin_otherset_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);
		btn_pico.setBackgroundResource(R.drawable.btn_airconditioning_pico_switch);

		MyButtonEvent(btn_pico);
		MyButtonEvent(lin_airvalue_switch);
		MyButtonEvent(lin_wind_switch);
		MyButtonEvent(lin_setting_switch);
		MyButtonEvent(lin_relax_switch);
		MyButtonEvent(lin_airquality_switch);
		MyButtonEvent(lin_energysaving_switch);
		MyButtonEvent(lin_devicestatus_switch);
		MyButtonEvent(lin_specialoperation_switch);
		MyButtonEvent(lin_reminders_switch);
		MyButtonEvent(lin_otherset_switch);
	}

	/**
	 * Selects the heater button only.
	 */
	private void mode_heater_view() {
		btn_automatic.setBackgroundResource(R.drawable.main_menu_off);
		btn_airconditioning
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_dehumidification
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_blast
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_heater.setBackgroundResource(R.drawable.main_menu_on);
	}

	/**
	 * Resets the grid to its unselected look. Six mode-dependent tiles (air value, wind, relax,
	 * doublenet, special operation and pico) get off drawables and lose their click listeners,
	 * while setting, air quality, energy saving, device status, reminders and other settings stay
	 * clickable. Every mode method calls it first, and onClick calls it when a mode or temperature
	 * button is pressed with power off. It leaves the five mode buttons' drawables unchanged;
	 * closePower resets those.
	 */
	private void closeView() {
		lin_airvalue_switch
				.setBackgroundResource(R.drawable.main_submenu_off_1_airvalue);
		lin_wind_switch
				.setBackgroundResource(R.drawable.main_submenu_off_2_wind);
		lin_setting_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
		lin_relax_switch
				.setBackgroundResource(R.drawable.main_submenu_off_4_relax);
		lin_doublenet_switch
				.setBackgroundResource(R.drawable.main_submenu_off_6_doublenet);
		lin_airquality_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
		lin_energysaving_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
		lin_devicestatus_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
		lin_specialoperation_switch
				.setBackgroundResource(R.drawable.main_submenu_off_10_specialoperation);
		lin_reminders_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
		btn_pico.setBackgroundResource(R.drawable.main_submenu_off_5_pico);
		lin_otherset_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);

		btn_pico.setOnClickListener(null);
		lin_airvalue_switch.setOnClickListener(null);
		lin_wind_switch.setOnClickListener(null);
		MyButtonEvent(lin_setting_switch);
		lin_relax_switch.setOnClickListener(null);
		lin_doublenet_switch.setOnClickListener(null);

		MyButtonEvent(lin_airquality_switch);
		// These three only get their click listener back; their touch listeners stay whatever
		// MyButtonEvent last set, as in findView.
		lin_energysaving_switch.setOnClickListener(this);
		lin_devicestatus_switch.setOnClickListener(this);
		lin_specialoperation_switch.setOnClickListener(null);
		lin_reminders_switch.setOnClickListener(this);
		MyButtonEvent(lin_otherset_switch);

	}

	/**
	 * For the tile whose id matches, installs this activity as click listener plus a new touch
	 * listener. The touch listener shows the tile's pressed drawable on ACTION_DOWN and its normal
	 * drawable on ACTION_UP; other actions leave the drawable as it is. Each call replaces the
	 * tile's earlier touch listener. Returning false lets the click still fire, but the relax,
	 * doublenet and special-operation listeners return true for some nMode values, which swallows
	 * the gesture. A view whose id has no case, such as a mode button, is left unchanged.
	 */
	private void MyButtonEvent(View v) {

		switch (v.getId()) {
		case R.id.lin_airvalue_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Uses the field rather than the touched view parameter; both are the same
						// tile here.
						lin_airvalue_switch
								.setBackgroundResource(R.drawable.main_submenu_press_1_airvalue);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_airvalue_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_airvalue_switch);
						break;
					}
					default:
						break;
					}
					// false leaves the event unconsumed, so the view's own handling still delivers
					// the click to onClick after ACTION_UP.
					return false;
				}
			});
			break;
		case R.id.lin_wind_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_wind_switch
								.setBackgroundResource(R.drawable.main_submenu_press_2_wind);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_wind_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_wind_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		case R.id.lin_setting_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_setting_switch
								.setBackgroundResource(R.drawable.main_submenu_press_3_setting);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_setting_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		case R.id.lin_relax_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, which also stops the click from firing.
					// So relax does nothing while nMode is 2 or 3. Those are the values the
					// dehumidification and blast buttons send with MODE_CHOOSE_STATUS_EDIT, and
					// both of those layouts leave relax without a click listener too.
					if (nMode == 2 || nMode == 3)
						return true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_relax_switch
								.setBackgroundResource(R.drawable.main_submenu_press_4_relax);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_relax_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_relax_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
			
		case R.id.btn_pico:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						btn_pico.setBackgroundResource(R.drawable.main_submenu_press_5_pico);
						break;
					}
					case MotionEvent.ACTION_UP: {
						btn_pico.setBackgroundResource(R.drawable.btn_airconditioning_pico_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
			
		case R.id.lin_doublenet_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same consuming rule as relax, checked on every touch: with nMode 0
					// (automatic), 3 (blast) or 4 (heater) the gesture is swallowed, so there is
					// no pressed drawable and no click.
					if (nMode == 0 || nMode == 3 || nMode == 4)
						return true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_doublenet_switch
								.setBackgroundResource(R.drawable.main_submenu_press_6_doublenet);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_doublenet_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_doublenet_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		case R.id.lin_airquality_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_airquality_switch
								.setBackgroundResource(R.drawable.main_submenu_press_7_airquality);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_airquality_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		case R.id.lin_energysaving_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_energysaving_switch
								.setBackgroundResource(R.drawable.main_submenu_press_8_energysaving);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_energysaving_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		case R.id.lin_devicestatus_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_devicestatus_switch
								.setBackgroundResource(R.drawable.main_submenu_press_9_devicestatus);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_devicestatus_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		case R.id.lin_specialoperation_switch:
			// Uses the field instead of v; the case only matches when v is this same tile.
			lin_specialoperation_switch.setOnClickListener(this);
			lin_specialoperation_switch
					.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Swallowed in automatic (0), dehumidification (2) and blast (3), so
							// special operation responds only in air conditioning (1) and heater
							// (4).
							if (nMode == 0 || nMode == 2 || nMode == 3)
								return true;
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								lin_specialoperation_switch
										.setBackgroundResource(R.drawable.main_submenu_press_10_specialoperation);
								break;
							}
							case MotionEvent.ACTION_UP: {
								lin_specialoperation_switch
										.setBackgroundResource(R.drawable.btn_airconditioning_specialoperation_switch);
								break;
							}
							default:
								break;
							}
							return false;
						}
					});
			break;
		case R.id.lin_reminders_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_reminders_switch
								.setBackgroundResource(R.drawable.main_submenu_press_11_reminders);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_reminders_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		case R.id.lin_otherset_switch:
			v.setOnClickListener(this);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						lin_otherset_switch
								.setBackgroundResource(R.drawable.main_submenu_press_12_otherset);
						break;
					}
					case MotionEvent.ACTION_UP: {
						lin_otherset_switch
								.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);
						break;
					}
					default:
						break;
					}
					return false;
				}
			});
			break;
		}
	}

	/**
	 * Detaches this activity from the gateway's sensor delegate, but only if it is still the
	 * registered one, so a later screen that has replaced it keeps its callbacks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myTUTKAirConditioner != null
				&& myTUTKAirConditioner.delegate_Gateway_Sensor == this) {
			myTUTKAirConditioner.delegate_Gateway_Sensor = null;
		}

	}

	/**
	 * Cancels and clears timer when it is set, finishes the activity and plays the right-push exit
	 * transition. The action-bar home item, the Back key and the left title button all leave
	 * through here.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Handles the action-bar home item by leaving through back(); any other item goes to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {// On Title Bar
			back();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On Keyboard
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// repeatCount 0 limits back() to the first event of a held key; the event still goes on to
		// super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Central click handler. The mode buttons and temperature arrows first require isPower, and
	 * otherwise only call closeView. They then redraw locally and send one AccessoryDataInfo, with
	 * nAID 1 and type AIR_CONDITIONER, through cmd28EditQueryFunction(1, 0, 1, list). The screen
	 * and nMode change before the send and even when no gateway is bound. Tile clicks only log,
	 * the power button toggles isPower and sends the switch code, and the left button goes back.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onClick(View clickView) {

		Intent myIntent = new Intent();

		switch (clickView.getId()) {
		case R.id.imgBtn_temperature_left:
			// With power off, the press only resets the grid; no temperature change is made or
			// sent.
			if (!isPower) {
				closeView();
				return;
			}
			// Temperature is fixed in automatic (0), dehumidification (2) and blast (3); only air
			// conditioning (1) and heater (4) reach the change below.
			if (nMode == 0 || nMode == 2 || nMode == 3)
				return;
			Glog.D(TAG, "imgBtn_temperature_left ");
			// Parses the displayed value; the text must be a whole number or Integer.valueOf
			// throws NumberFormatException.
			int nTemperature = Integer.valueOf(txt_temperature.getText()
					.toString());
			// 16 is the floor: from 17 the text becomes 16 and 16 is sent, while a press at 16
			// changes and sends nothing.
			if (nTemperature > 16) {
				txt_temperature.setText("" + (nTemperature - 1));
				// One record in one batch: totalCount 1, countIndex 0 and amount 1 match the
				// single-element list passed below.
				int totalCount = 1;
				int countIndex = 0;
				int amount = 1;
				ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
				AccessoryDataInfo accessoryDataInfo;
				accessoryDataInfo = new AccessoryDataInfo();
				accessoryDataInfo.nAID = 1;
				accessoryDataInfo.nAccessoryType = AccessoryType.AIR_CONDITIONER;
				accessoryDataInfo.nFunctionCode = FUNCTION_CODE.AIRCONDITIONING_SET_TEMPERATURE_EDIT;
				accessoryDataInfo.nFunctionCodeAmount = 2;
				pAccessoryDataInfo.add(accessoryDataInfo);
				// The value sent is read back from the text just set, so display and command
				// agree; for example, 24 shown becomes 23, and 23 is sent.
				Short transfer_code = Short.valueOf(txt_temperature.getText()
						.toString());
				accessoryDataInfo.pFunctionCodeInfo.add(transfer_code);
				// AIRCONDITIONING_SET_TEMPERATURE_EDIT carries two values: the new temperature,
				// then 0.
				transfer_code = 0;
				accessoryDataInfo.pFunctionCodeInfo.add(transfer_code);
				// Without a gateway the display has already changed, but nothing is sent.
				if (myTUTKAirConditioner != null) {
					myTUTKAirConditioner.cmd28EditQueryFunction(totalCount,
							countIndex, amount, pAccessoryDataInfo);
				}
			}
			break;
		case R.id.imgBtn_temperature_right:
			Glog.D(TAG, "imgBtn_temperature_right ");
			if (!isPower) {
				closeView();
				return;
			}
			if (nMode == 0 || nMode == 2 || nMode == 3)
				return;
			int nTemperature1 = Integer.valueOf(txt_temperature.getText()
					.toString());
			// 30 is the ceiling: from 29 the value becomes 30 and 30 is sent, while a press at 30
			// does nothing.
			if (nTemperature1 < 30) {
				txt_temperature.setText("" + (nTemperature1 + 1));
				int totalCount = 1;
				int countIndex = 0;
				int amount = 1;
				ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
				AccessoryDataInfo accessoryDataInfo;
				accessoryDataInfo = new AccessoryDataInfo();
				accessoryDataInfo.nAID = 1;
				accessoryDataInfo.nAccessoryType = AccessoryType.AIR_CONDITIONER;
				accessoryDataInfo.nFunctionCode = FUNCTION_CODE.AIRCONDITIONING_SET_TEMPERATURE_EDIT;
				accessoryDataInfo.nFunctionCodeAmount = 2;
				pAccessoryDataInfo.add(accessoryDataInfo);
				// Same two-value payload as the left arrow: the new temperature, then 0.
				Short transfer_code = Short.valueOf(txt_temperature.getText()
						.toString());
				accessoryDataInfo.pFunctionCodeInfo.add(transfer_code);
				transfer_code = 0;
				accessoryDataInfo.pFunctionCodeInfo.add(transfer_code);
				if (myTUTKAirConditioner != null) {
					myTUTKAirConditioner.cmd28EditQueryFunction(totalCount,
							countIndex, amount, pAccessoryDataInfo);
				}
			}
			break;
		case R.id.btn_automatic:
			if (!isPower) {
				closeView();
				return;
			}
			Glog.D(TAG, "btn_automatic ");
			// The grid is redrawn first, and nMode is set afterwards from the same code that is
			// sent.
			mode_automatic();
			int totalCount = 1;
			int countIndex = 0;
			int amount = 1;
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
			AccessoryDataInfo accessoryDataInfo;
			accessoryDataInfo = new AccessoryDataInfo();
			accessoryDataInfo.nAID = 1;
			accessoryDataInfo.nAccessoryType = AccessoryType.AIR_CONDITIONER;
			// A mode change uses MODE_CHOOSE_STATUS_EDIT with one value: 0 automatic, 1 air
			// conditioning, 2 dehumidification, 3 blast, 4 heater.
			accessoryDataInfo.nFunctionCode = FUNCTION_CODE.MODE_CHOOSE_STATUS_EDIT;
			accessoryDataInfo.nFunctionCodeAmount = 1;
			pAccessoryDataInfo.add(accessoryDataInfo);
			Short transfer_code = 0;
			accessoryDataInfo.pFunctionCodeInfo.add(transfer_code);
			// nMode follows the chosen mode even when the gateway is null, so the touch checks and
			// temperature arrows act on it locally.
			nMode = transfer_code;
			if (myTUTKAirConditioner != null) {
				myTUTKAirConditioner.cmd28EditQueryFunction(totalCount,
						countIndex, amount, pAccessoryDataInfo);
			}
			break;
		case R.id.btn_airconditioning:
			Glog.D(TAG, "btn_airconditioning ");
			if (!isPower) {
				closeView();
				return;
			}
			mode_airconditioning();
			int totalCount1 = 1;
			int countIndex1 = 0;
			int amount1 = 1;
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo1 = new ArrayList<AccessoryDataInfo>();
			AccessoryDataInfo accessoryDataInfo1;
			accessoryDataInfo1 = new AccessoryDataInfo();
			accessoryDataInfo1.nAID = 1;
			accessoryDataInfo1.nAccessoryType = AccessoryType.AIR_CONDITIONER;
			accessoryDataInfo1.nFunctionCode = FUNCTION_CODE.MODE_CHOOSE_STATUS_EDIT;
			accessoryDataInfo1.nFunctionCodeAmount = 1;
			pAccessoryDataInfo1.add(accessoryDataInfo1);
			// Code 1 is the mode in which the temperature arrows and every tile's touch check
			// accept input.
			Short transfer_code1 = 1;
			accessoryDataInfo1.pFunctionCodeInfo.add(transfer_code1);
			nMode = transfer_code1;
			if (myTUTKAirConditioner != null) {
				myTUTKAirConditioner.cmd28EditQueryFunction(totalCount1,
						countIndex1, amount1, pAccessoryDataInfo1);
			}
			break;
		case R.id.btn_dehumidification:
			if (!isPower) {
				closeView();
				return;
			}
			Glog.D(TAG, "btn_dehumidification ");
			mode_dehumidification();
			int totalCount2 = 1;
			int countIndex2 = 0;
			int amount2 = 1;
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo2 = new ArrayList<AccessoryDataInfo>();
			AccessoryDataInfo accessoryDataInfo2;
			accessoryDataInfo2 = new AccessoryDataInfo();
			accessoryDataInfo2.nAID = 1;
			accessoryDataInfo2.nAccessoryType = AccessoryType.AIR_CONDITIONER;
			accessoryDataInfo2.nFunctionCode = FUNCTION_CODE.MODE_CHOOSE_STATUS_EDIT;
			accessoryDataInfo2.nFunctionCodeAmount = 1;
			pAccessoryDataInfo2.add(accessoryDataInfo2);
			// Code 2 blocks the temperature arrows and the relax and special-operation touches.
			Short transfer_code2 = 2;
			accessoryDataInfo2.pFunctionCodeInfo.add(transfer_code2);
			nMode = transfer_code2;
			if (myTUTKAirConditioner != null) {
				myTUTKAirConditioner.cmd28EditQueryFunction(totalCount2,
						countIndex2, amount2, pAccessoryDataInfo2);
			}
			break;
		case R.id.btn_blast:
			Glog.D(TAG, "btn_blast ");
			if (!isPower) {
				closeView();
				return;
			}
			mode_blast();
			int totalCount3 = 1;
			int countIndex3 = 0;
			int amount3 = 1;
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo3 = new ArrayList<AccessoryDataInfo>();
			AccessoryDataInfo accessoryDataInfo3;
			accessoryDataInfo3 = new AccessoryDataInfo();
			accessoryDataInfo3.nAID = 1;
			accessoryDataInfo3.nAccessoryType = AccessoryType.AIR_CONDITIONER;
			accessoryDataInfo3.nFunctionCode = FUNCTION_CODE.MODE_CHOOSE_STATUS_EDIT;
			accessoryDataInfo3.nFunctionCodeAmount = 1;
			pAccessoryDataInfo3.add(accessoryDataInfo3);
			// Code 3 blocks the temperature arrows and the relax, doublenet and special-operation
			// touches.
			Short transfer_code3 = 3;
			accessoryDataInfo3.pFunctionCodeInfo.add(transfer_code3);
			nMode = transfer_code3;
			if (myTUTKAirConditioner != null) {
				myTUTKAirConditioner.cmd28EditQueryFunction(totalCount3,
						countIndex3, amount3, pAccessoryDataInfo3);
			}
			break;
		case R.id.btn_heater:
			Glog.D(TAG, "btn_heater ");
			if (!isPower) {
				closeView();
				return;
			}
			mode_heater();
			int totalCount4 = 1;
			int countIndex4 = 0;
			int amount4 = 1;
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo4 = new ArrayList<AccessoryDataInfo>();
			AccessoryDataInfo accessoryDataInfo4;
			accessoryDataInfo4 = new AccessoryDataInfo();
			accessoryDataInfo4.nAID = 1;
			accessoryDataInfo4.nAccessoryType = AccessoryType.AIR_CONDITIONER;
			accessoryDataInfo4.nFunctionCode = FUNCTION_CODE.MODE_CHOOSE_STATUS_EDIT;
			accessoryDataInfo4.nFunctionCodeAmount = 1;
			pAccessoryDataInfo4.add(accessoryDataInfo4);
			// Code 4 keeps the temperature arrows working and blocks only the doublenet touch.
			Short transfer_code4 = 4;
			accessoryDataInfo4.pFunctionCodeInfo.add(transfer_code4);
			nMode = transfer_code4;
			if (myTUTKAirConditioner != null) {
				myTUTKAirConditioner.cmd28EditQueryFunction(totalCount4,
						countIndex4, amount4, pAccessoryDataInfo4);
			}
			break;
		// Tile clicks only log; a tile's visible reaction comes from the drawable changes in its
		// touch listener.
		case R.id.lin_airvalue_switch:
			Glog.D(TAG, "lin_airvalue_switch ");
			break;
		case R.id.lin_wind_switch:
			Glog.D(TAG, "lin_wind_switch ");
			break;
		case R.id.lin_setting_switch:
			Glog.D(TAG, "lin_setting_switch ");
			break;
		case R.id.lin_relax_switch:
			Glog.D(TAG, "lin_relax_switch ");
			break;
		case R.id.btn_pico:
			Glog.D(TAG, "btn_pico ");
			break;
		case R.id.lin_doublenet_switch:
			Glog.D(TAG, "lin_doublenet_switch ");
			break;
		case R.id.lin_airquality_switch:
			Glog.D(TAG, "lin_airquality_switch ");
			break;
		case R.id.lin_energysaving_switch:
			Glog.D(TAG, "lin_energysaving_switch ");
			break;
		case R.id.lin_devicestatus_switch:
			Glog.D(TAG, "lin_devicestatus_switch ");
			break;
		case R.id.lin_specialoperation_switch:
			Glog.D(TAG, "lin_specialoperation_switch ");
			break;
		case R.id.lin_reminders_switch:
			Glog.D(TAG, "lin_reminders_switch ");
			break;
		case R.id.lin_otherset_switch:
			Glog.D(TAG, "lin_otherset_switch ");
			break;
		case R.id.bar_right_btn:
			Glog.D(TAG, "switch_right_btn ");
			int totalCount5 = 1;
			int countIndex5 = 0;
			int amount5 = 1;
			ArrayList<AccessoryDataInfo> pAccessoryDataInfo5 = new ArrayList<AccessoryDataInfo>();
			AccessoryDataInfo accessoryDataInfo5;
			accessoryDataInfo5 = new AccessoryDataInfo();
			accessoryDataInfo5.nAID = 1;
			accessoryDataInfo5.nAccessoryType = AccessoryType.AIR_CONDITIONER;
			// Power uses AIRCONDITIONING_SWITCH_STATUS_EDIT: 1 switches on, 0 switches off.
			accessoryDataInfo5.nFunctionCode = FUNCTION_CODE.AIRCONDITIONING_SWITCH_STATUS_EDIT;
			accessoryDataInfo5.nFunctionCodeAmount = 1;
			pAccessoryDataInfo5.add(accessoryDataInfo5);
			// The flag flips before the command goes out, so it reflects the last press; no
			// callback here updates it from the device.
			if (!isPower) {
				isPower = true;
				bar_right_text_btn.setText("  ON");
				bar_right_text_btn.setTextColor(0xffffffff);
				bar_right_btn.setBackgroundResource(R.drawable.main_power_on);
				// Switching on sends 1 but leaves the grid as closePower or closeView drew it
				// until a mode button is pressed. The info icons and temperature arrows keep their
				// off drawables, since no method here sets them back.
				Short transfer_code5 = 1;
				accessoryDataInfo5.pFunctionCodeInfo.add(transfer_code5);
				if (myTUTKAirConditioner != null) {
					myTUTKAirConditioner.cmd28EditQueryFunction(totalCount5,
							countIndex5, amount5, pAccessoryDataInfo5);
				}
			} else {
				isPower = false;
				bar_right_text_btn.setText("      OFF");
				bar_right_text_btn.setTextColor(0xff878787);
				// closePower greys the grid, the mode buttons, the info icons and the temperature
				// arrows before the off code 0 is sent.
				closePower();
				bar_right_btn.setBackgroundResource(R.drawable.main_power_off);
				Short transfer_code5 = 0;
				accessoryDataInfo5.pFunctionCodeInfo.add(transfer_code5);
				if (myTUTKAirConditioner != null) {
					myTUTKAirConditioner.cmd28EditQueryFunction(totalCount5,
							countIndex5, amount5, pAccessoryDataInfo5);
				}
			}
			break;
		// back() finishes the activity with its right-push transition, and then this case requests
		// the left-push pair.
		case R.id.bar_left_btn:
			back();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		
		}

	}

	/**
	 * Accessory updates from the gateway are not read, so the screen is driven only by local
	 * clicks.
	 */
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {

	}

	/**
	 * Like the other connection and data callbacks here, this only logs and leaves the screen
	 * unchanged.
	 */
	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {
		Glog.E(TAG, "didCompleteReadData");
	}

	/**
	 * Accessory lists from the gateway are not read here, so isPower, nMode and the temperature
	 * text keep their local values.
	 */
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {

	}

	/**
	 * Connection changes are only logged; the screen keeps its state even if the gateway
	 * connection changes.
	 */
	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.E(TAG, "connectionStatusChanged");
	}

	/**
	 * Device pushes are ignored, so state reported by the unit never reaches isPower, nMode or the
	 * temperature text.
	 */
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {

	}

	/**
	 * Ignored, like the other push callback.
	 */
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {

	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {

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
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {

	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
		Glog.E(TAG, "didCompleteWriteData");

	}

	/**
	 * Created in onCreate; the runnable below is the only code that posts to it.
	 */
	Handler cmdHandler;
	/**
	 * Once posted, it re-posts itself every 1000 ms and does nothing else, so it keeps running
	 * until it is removed from cmdHandler.
	 */
	final Runnable runnable = new Runnable() {
		public void run() {
			cmdHandler.postDelayed(runnable, 1000);
		}
	};

	/**
	 * Puts the whole screen in its powered-off look. The tiles get the same drawables and click
	 * rules as in closeView, except that energy saving, device status and reminders receive fresh
	 * MyButtonEvent listeners. All five mode buttons, the six info icons and both temperature
	 * arrows are also switched to off drawables. It sends nothing and does not reset nMode, so the
	 * last mode code stays in effect for the touch checks after power comes back on.
	 */
	private void closePower() {
		lin_airvalue_switch
				.setBackgroundResource(R.drawable.main_submenu_off_1_airvalue);
		lin_wind_switch
				.setBackgroundResource(R.drawable.main_submenu_off_2_wind);
		lin_setting_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_setting_switch);
		lin_relax_switch
				.setBackgroundResource(R.drawable.main_submenu_off_4_relax);
		lin_doublenet_switch
				.setBackgroundResource(R.drawable.main_submenu_off_6_doublenet);
		lin_airquality_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_airquality_switch);
		lin_energysaving_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_energysaving_switch);
		lin_devicestatus_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_devicestatus_switch);
		lin_specialoperation_switch
				.setBackgroundResource(R.drawable.main_submenu_off_10_specialoperation);
		lin_reminders_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_reminders_switch);
		btn_pico.setBackgroundResource(R.drawable.main_submenu_off_5_pico);
		lin_otherset_switch
				.setBackgroundResource(R.drawable.btn_airconditioning_otherset_switch);

		// Same removal as in closeView: the mode-dependent tiles lose their click listeners while
		// power is off.
		btn_pico.setOnClickListener(null);
		lin_airvalue_switch.setOnClickListener(null);
		lin_wind_switch.setOnClickListener(null);
		MyButtonEvent(lin_setting_switch);
		lin_relax_switch.setOnClickListener(null);
		lin_doublenet_switch.setOnClickListener(null);

		MyButtonEvent(lin_airquality_switch);
		MyButtonEvent(lin_energysaving_switch);
		MyButtonEvent(lin_devicestatus_switch);
		lin_specialoperation_switch.setOnClickListener(null);
		MyButtonEvent(lin_reminders_switch);
		MyButtonEvent(lin_otherset_switch);

		btn_automatic.setBackgroundResource(R.drawable.main_menu_off);
		btn_airconditioning
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_dehumidification
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_blast
				.setBackgroundResource(R.drawable.main_menu_off);
		btn_heater.setBackgroundResource(R.drawable.main_menu_off);

		imgv_info_airvalue
				.setBackgroundResource(R.drawable.main_info_off_1_airvalue);
		imgv_info_wind.setBackgroundResource(R.drawable.main_info_off_2_wind);
		imgv_info_setting
				.setBackgroundResource(R.drawable.main_info_off_3_setting);
		imgv_info_relax.setBackgroundResource(R.drawable.main_info_off_4_relax);
		imgv_info_pico.setBackgroundResource(R.drawable.main_info_off_5_pico);
		imgv_info_doublenet
				.setBackgroundResource(R.drawable.main_info_off_6_doublenet);
		imgBtn_temperature_left
				.setBackgroundResource(R.drawable.main_temp_prev_off);
		imgBtn_temperature_right
				.setBackgroundResource(R.drawable.main_temp_next_off);

	}

}
