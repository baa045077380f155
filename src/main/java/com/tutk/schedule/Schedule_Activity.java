/*
 * Shows and edits the weekly schedule of one light or plug accessory as a grid of bars, with one
 * column per weekday. onCreate reads the device UID, class code and accessory ID from the intent.
 * For the listed light and plug codes it registers as the gateway's listener and sends a query to
 * the accessory. The reply arrives in receive_27_28_Only_N_DataInfo, which merges it and calls
 * UpScheuduleDate to rebuild the static mSchedule list and redraw the bars. Tapping a bar or Edit
 * opens an editing screen, and on RESULT_OK sendDayangSchedule packs mSchedule back and sends it
 * to the accessory.
 */
package com.tutk.schedule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

public class Schedule_Activity extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener{

	private ImageButton bar_left_text_btn;
	private TextView txtActionBarRight;
	/**
	 * mScreenWidth, in pixels, is split into eight equal columns for the grid. CurrentAID comes
	 * from the AID extra and, together with GCMDevUID, picks the accessory.
	 */
	int mScreenWidth,CurrentAID ,CurrentAccType;
	String GCMDevUID;
	ClassCode classcode ;
	private LinearLayout mLinearLayout;
	// 屏幕高度
	int mScreenHeight;
	Accessory CurrentAccessory;//当前扩展
	private RelativeLayout layout;
	private View mBarView;
	private ImageView imgApple2;
	/**
	 * Multiplies minutes into pixels, so one schedule minute is one dp of bar length and a whole
	 * day spans 1440 dp.
	 */
	float density;
	public final static int SCHEDULE_IO = 1;
	public final static int SCHEDULE_TWO = 2;
	/**
	 * Static, so the list lives beyond any single instance of this activity. UpScheuduleDate
	 * rebuilds it from the accessory, and onActivityResult replaces entries in it.
	 */
	public static List<ScheduleData> mSchedule = new ArrayList<ScheduleData>();
	final int MaxNumder = 24 * 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRightButton(true, this, "Edit");
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText("Schedule");
		setContentView(R.layout.activity_schedule);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;	
		density  = getResources().getDisplayMetrics().density;
		layout = (RelativeLayout)findViewById(R.id.schedule_relative);
		
		showProgressDialog(true);
		if(getIntent() != null){
			Bundle bundle = getIntent().getExtras();
			GCMDevUID = bundle.getString("dev_uid");
			classcode = ClassCode.map( bundle.getShort("dev_classcode")) ;
			CurrentAID = bundle.getInt("AID");
			
			Log.d("getIntent", " dev_uid = "+GCMDevUID+" dev_classcode = "+ classcode+" AID = "+CurrentAID);
			switch( classcode ) {
				case Light_1_Dayang:
				case Light_2_Dayang:
				case Plug_1_Dayang:					
				case Plug_2_Dayang:
				case TUTK_Plug:					
				case TUTK_Light:
					mDevice = AllDeviceList.getGatewayByUID(GCMDevUID);	
					// Registering as delegate routes the gateway's replies to this activity's
					// receive_ methods. onDestroy removes the registration again.
					mDevice.delegate_Gateway_Sensor = this;
					CurrentAccessory = AllDeviceList.getAccByUIDAID(GCMDevUID, CurrentAID);
					CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
					try {
						CurrentAccessory.sendCMD27QueryFunction();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					// The dialog stays up while the query is outstanding. UpScheuduleDate hides it
					// once the reply has been drawn.
					showProgressDialog(true,30000L);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onRestart() {
		// Rebuilds the bars from the accessory's stored schedule when coming back from the edit
		// screens, once their result has been handled (newer Android delivers it after onRestart).
		layout.post(new Runnable() {
			@Override
			public void run() {
				UpScheuduleDate();
			}
		});
		super.onRestart();
	}


	@Override
	protected void onDestroy() {
		// Clears the delegate only if it still points here, so a screen that registered itself
		// later keeps its registration.
		if (mDevice != null && mDevice.delegate_Gateway_Sensor == this) {
			mDevice.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Slides the screen out to the right after finishing. super.onKeyDown still runs
			// afterwards.
			overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);  
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Reads each stored row as {MID, week mask, start hour, start minute, end hour, end minute}
	 * into a fresh mSchedule, then redraws every bar. The accessory is looked up again because the
	 * reply handler replaces AllDeviceList.mAccessoryList. If getDayangScheduleData throws, the
	 * list stays empty and the grid is simply cleared.
	 */
	private void UpScheuduleDate(){
		mSchedule.clear();
		CurrentAccessory = AllDeviceList.getAccByUIDAID(GCMDevUID, CurrentAID);
		List<int[]> list = new ArrayList<int[]>();

		try {
			list = CurrentAccessory.getDayangScheduleData();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		for (int[] data :list){
			
			// bit mask of week days, lowest bit first
			String temp =Integer.toBinaryString(data[1]);
			int[] week = new int[7];
			int j = 0;
			int i;
			String index ;
			// Walking the binary string from its last character reads bit 0 first, so week[j] ends
			// up as 1<<j when bit j is set and 0 otherwise. For example, mask 5 gives "101" and
			// week {1,0,4,0,0,0,0}.
			for (i = temp.length();i>0;i--) {			
				index = temp.substring(i-1, i);
				week[j] = toIntBinary(Integer.parseInt(index),j);
				Log.d("week",week[j] +"  --  "+ index+"  --  " + temp);
				j++;
			}
			Log.d("week",week.toString());
			ScheduleData schedu = new ScheduleData(data[2],data[3],data[4],data[5],week,GCMDevUID,data[0]);
			mSchedule.add(schedu);
		}
		showProgressDialog(false);
		layout.removeAllViews();
		layout.requestLayout();
		for (ScheduleData sd :mSchedule){
			// Minutes since midnight. For 08:00 to 09:30, statTime is 480, endTime is 570 and the
			// bar is 90 * density pixels tall.
			int statTime = sd.Schedule_Stat_Hour*60+sd.Schedule_Stat_Minute;
			int endTime = sd.Schedule_end_Hour*60+sd.Schedule_end_Minute;
			int mHeight = endTime-statTime;
			for (int j = 0;j<sd.Schedule_Week.length;j++){
				int week = sd.Schedule_Week[j];
				// Each set day gets its own bar, so a schedule running on three days draws three
				// bars of the same height and top.
				if (week !=0 ){
					mBarView = View.inflate(this,R.layout.image_itm, null);
					imgApple2 = (ImageView) mBarView.findViewById(R.id.img_schedule);
					android.view.ViewGroup.LayoutParams para = imgApple2.getLayoutParams();
				    para.height = (int) (mHeight*density);
				    // One eighth of the screen minus 3 pixels, leaving a small gap between
				    // neighbouring columns.
				    para.width = (mScreenWidth/8)-3;
				    imgApple2.setLayoutParams(para);
				    imgApple2.setScaleType(ImageView.ScaleType.FIT_XY);
				    imgApple2.setImageResource(R.drawable.btn_bg_s);
				    imgApple2.setTag(sd.Schedule_MID);
				    // indexOf compares by UID and MID, so the index passed on is the position of
				    // the first entry with this MID.
				    showUserInfo(imgApple2,sd,mSchedule.indexOf(sd));
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// toBinary turns the day's bit value into a column number from 1 to 7; for
					// example, value 4 lands in column 3. Column 0 is never used for bars.
					lp1.leftMargin = (mScreenWidth/8)*toBinary(week);
					lp1.topMargin =(int) (statTime*density);
					layout.addView(mBarView,lp1);
					layout.requestLayout();
					Log.d("123",statTime+"  "+endTime+"  "+mHeight+"  "+week+"  "+toBinary(week));
				}
			}
			
		}
	}
	/**
	 * Opens ScheduleSettingTimeActivity for one entry, passing its list index, the UID and its
	 * MID. The edited entry comes back under request code SCHEDULE_TWO.
	 */
	private void showUserInfo(ImageView image,final ScheduleData toUser,final int index){
			image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				bundle.putString("UID", GCMDevUID);
				bundle.putInt("MID",toUser.Schedule_MID);
				intent.putExtras(bundle);
				intent = intent.setClass(Schedule_Activity.this, ScheduleSettingTimeActivity.class);
				startActivityForResult(intent, SCHEDULE_TWO);
			}
		});
	}
	/**
	 * Reads the binary string of a single-bit value as a decimal number, so 8 gives "1000", which
	 * becomes 1000 and returns 4. Any value that is not one of the seven lowest bits returns 0.
	 */
	private int toBinary(int numder){
		int index = 0;
		switch (Integer.parseInt(Integer.toBinaryString(numder), 10)) {
			case 1 : index = 1; break;
			case 10 : index = 2; break;
			case 100 : index = 3; break;
			case 1000 : index = 4; break;
			case 10000 : index= 5; break;
			case 100000 : index = 6; break;
			case 1000000 : index = 7; break;
		}
		return index;
	}
	/**
	 * Returns 1<<i when numder is 1 and i is between 0 and 6, and 0 in every other case.
	 */
	private int toIntBinary(int numder,int i){
		int index = 0;
		if (numder == 1){
			switch (i) {
			case 0 : index = 1; break;
			case 1 : index = 2; break;
			case 2 : index = 4; break;
			case 3 : index = 8; break;
			case 4 : index = 16; break;
			case 5 : index= 32; break;
			case 6 : index = 64; break;
			default:break;
		}
		}
		return index;
	}
	/**
	 * One schedule entry. Each Schedule_Week slot holds either 0 or that day's bit value (1, 2, 4
	 * … 64), not a 0/1 flag.
	 */
	public static class ScheduleData { 
  
		public int Schedule_Stat_Hour = 0;
		public int Schedule_Stat_Minute = 0;
		public int Schedule_end_Hour = 0;
		public int Schedule_end_Minute = 0;
		public int[] Schedule_Week = new int[]{0,0,0,0,0,0,0};
		public String Schedule_UID;
		public int Schedule_MID ;
		public ScheduleData(int StatHour,int StatMinute,int endHour,int endMinute,int[] week,String UID,int MID){
			this.Schedule_Stat_Hour = StatHour;
			this.Schedule_Stat_Minute = StatMinute;
			this.Schedule_end_Hour = endHour;
			this.Schedule_end_Minute = endMinute;
			this.Schedule_Week = week;
			this.Schedule_UID = UID;
			this.Schedule_MID = MID;
		}
		
		public ScheduleData() {
		}

		/**
		 * Two entries are equal when UID and MID match; times and days are ignored. This lets
		 * indexOf find the stored entry that an edited copy replaces.
		 */
		@Override
		public boolean equals(Object o) {
			ScheduleData obj = (ScheduleData)o;
			if (this.Schedule_UID.equals(obj.Schedule_UID) && this.Schedule_MID==obj.Schedule_MID){
				return true;
			}
			return false;
		}
		
	}
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
		
	}
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {
		
	}
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {
		
	}
	/**
	 * Merges the 27/28 reply into the shared accessory list first, so the lookup in
	 * UpScheuduleDate sees the new schedule data.
	 */
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid,int amount, byte[] _N_DataInfo,boolean isLastCMD) {
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid ,AllDeviceList.mAccessoryList, amount, _N_DataInfo);
		UpScheuduleDate();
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
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}
	TUTK_Gateway mDevice = null;

	/**
	 * The left button just finishes. The right "Edit" button opens ScheduleSettingActivity with
	 * only the UID, and its result returns as SCHEDULE_IO.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgbtn_bar_left:
			 finish();
			break;
		case R.id.txt_bar_right:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();		
			bundle.putString("UID", GCMDevUID);
			intent.putExtras(bundle);
			intent.setClass(Schedule_Activity.this, ScheduleSettingActivity.class);
			startActivityForResult(intent, SCHEDULE_IO);

		}
	}
	/**
	 * Summing the week slots rebuilds the bit mask, because each slot is either 0 or a distinct
	 * power of two; {1,0,4,0,0,0,0} gives 5. The rows are stored on the accessory before
	 * sendDayangSchedule transmits them.
	 */
	private void sendDayangSchedule(){
		List<int[]> index = new ArrayList<int[]>();
		
		for (ScheduleData sdd : mSchedule){
			int[] schedule = new int[6];
			int Week = 0;
			for ( int i = 0;i<sdd.Schedule_Week.length;i++){
				Week = Week + sdd.Schedule_Week[i];
			}
			schedule[0] = Math.abs(sdd.Schedule_MID);
			schedule[1] = Week;
			schedule[2] = sdd.Schedule_Stat_Hour;
			schedule[3] = sdd.Schedule_Stat_Minute;
			schedule[4] = sdd.Schedule_end_Hour;
			schedule[5] = sdd.Schedule_end_Minute;
			Log.d("week", "schedule = " +schedule[1]);
			index.add(schedule);
		}
		try {
			CurrentAccessory.setDayangScheduleData(index);
			CurrentAccessory.sendDayangSchedule();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Neither branch redraws the grid; the posted UpScheuduleDate in onRestart does that from the
	 * accessory's data. SCHEDULE_IO sends mSchedule as it stands, while SCHEDULE_TWO first swaps
	 * in the edited entry.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case SCHEDULE_IO:
			
			switch (resultCode) {
			case Activity.RESULT_OK:
				sendDayangSchedule();
				break;
			default:
				break;
			}
			break;
		case SCHEDULE_TWO:

			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extras = data.getExtras(); // 取得extras
				ScheduleData schedule = new ScheduleData();
				schedule.Schedule_end_Hour = extras.getInt("endHour");
				schedule.Schedule_end_Minute = extras.getInt("endMinute");
				schedule.Schedule_Stat_Hour = extras.getInt("StatHour");
				schedule.Schedule_Stat_Minute = extras.getInt("StatMinute");
				schedule.Schedule_Week = extras.getIntArray("WeekDay");
				schedule.Schedule_UID = GCMDevUID;
				schedule.Schedule_MID = extras.getInt("MID");
				// Matches the stored entry by UID and MID, so the edited copy takes the old
				// entry's position and the list order is kept.
				int ind = mSchedule.indexOf(schedule);
				mSchedule.remove(ind);
				// If the list emptied after removal, ind was 0, so both branches put the entry at
				// the same position.
				if (mSchedule.size() > 0) {
					mSchedule.add(ind, schedule);
				} else {
					mSchedule.add(schedule);
				}
				sendDayangSchedule();
				break;
			default:
				break;
			}
			break;
		}
	}

}
