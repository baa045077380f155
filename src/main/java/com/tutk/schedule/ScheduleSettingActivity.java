/*
 * Shows the schedule entries held in the static list Schedule_Activity.mSchedule and lets the user
 * add, edit and delete them. Tapping the add row or a list item starts ScheduleSettingTimeActivity
 * for a result. onActivityResult turns the returned start and end hour and minute and the weekday
 * array into a ScheduleData, then inserts or replaces it in the shared list. The adapter reads
 * that same list directly, so each change is followed by notifyDataSetChanged and upSchedule. The
 * device UID taken from the launching intent is passed to each child request and stored in each
 * new entry.
 */
package com.tutk.schedule;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

import java.util.Random;

public class ScheduleSettingActivity extends GiSherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes tell onActivityResult whether the returned times make a new entry or replace
	 * an existing one.
	 */
	private static final int REQUEST_CODE_Schedule_EDIT = 1;
	private static final int REQUEST_CODE_Schedule_ADD = 0;
	
	private static final String TAG = "Schedule_Setting";
	private ImageButton bar_left_text_btn;
	private TextView txtActionBarRight;

	/**
	 * Neither of these two fields is read in this class.
	 */
	private String titlebar_edit_ClickListener = "GONE";
	private String titlebar_back_ClickListener = "NULL";
	private String GCMDevUID;
	private ListView lstSchedule_Result;
	Schedule_SearchResultListAdapter adapter;

	private TextView add_time;
	private LinearLayout layout;
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Runs on the main thread and only dismisses the progress dialog, whatever message arrives;
	 * onCreate posts one message 500 ms after showing the dialog.
	 */
	private Handler closeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title-bar buttons and the title view come from GiSherlockActivity and are set before
		// setContentView replaces the content.
		showRightButton(true, this, getResources().getText(R.string.save)
				.toString());
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText("Schedule");

		setContentView(R.layout.activity_schedule_setting_layout_list);
		lstSchedule_Result = (ListView) findViewById(R.id.activity_schedule_List);
		adapter = new Schedule_SearchResultListAdapter(getLayoutInflater());
		lstSchedule_Result.setAdapter(adapter);
		lstSchedule_Result.setOnItemClickListener(this);

		layout = (LinearLayout) findViewById(R.id.add_time_layout);
		layout.setVisibility(View.VISIBLE);
		add_time = (TextView) findViewById(R.id.add_time);
		add_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// GCMDevUID is read from the intent later in onCreate, but this listener only runs
				// on a click, by which time the field is set (or stays null when there were no
				// extras).
				bundle.putString("UID", GCMDevUID);
				intent.putExtras(bundle);
				intent.setClass(ScheduleSettingActivity.this,ScheduleSettingTimeActivity.class);
				startActivityForResult(intent,REQUEST_CODE_Schedule_ADD);
			}
		});

		// The UID stays null when the activity was started without extras.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			GCMDevUID = bundle.getString("UID");
		}
		// The dialog is not tied to any real search; it closes 500 ms later through closeHandler.
		mProgressDialog = ProgressDialog.show(ScheduleSettingActivity.this,
				null, "Searching...", true);
		closeHandler.sendEmptyMessageDelayed(0, 500);

		// Sets the add row's visibility from the current list size, overriding the VISIBLE set
		// above.
		upSchedule();

	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// setResult(1) runs before finish() so that the result reaches the caller.
			back();
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Returning from another screen may have changed the shared list, so the list and the add
		// row are refreshed.
		adapter.notifyDataSetChanged();
		upSchedule();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void back() {
		setResult(1);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString("UID", GCMDevUID);
		// MID identifies the tapped entry to the edit screen and comes back in its result bundle.
		bundle.putInt("MID",Schedule_Activity.mSchedule.get(index).Schedule_MID); 
		intent.putExtras(bundle);
		intent.setClass(ScheduleSettingActivity.this,ScheduleSettingTimeActivity.class);
		startActivityForResult(intent,REQUEST_CODE_Schedule_EDIT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_bar_right:
			setResult(RESULT_OK);
			finish();
			back();
		case R.id.imgbtn_bar_left:
			back();
			finish();
			break;
		}
	}

	/**
	 * The add row is hidden once the list holds more than 9 entries (10 or more), and shown again
	 * below that.
	 */
	private void upSchedule() {
		if (Schedule_Activity.mSchedule.size() > 9)
			layout.setVisibility(View.GONE);
		else
			layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// A cancelled child, or a result without extras, leaves the list unchanged; only RESULT_OK
		// is handled for either request code.
		if (intent != null && intent.getExtras() != null) {
        Bundle bundle = intent.getExtras();
        
        switch(requestCode){
        case REQUEST_CODE_Schedule_ADD:
        	switch(resultCode){
        	case RESULT_OK:
        		Schedule_Activity.ScheduleData sched = new Schedule_Activity.ScheduleData();
    			sched.Schedule_Stat_Hour = bundle.getInt("StatHour");
    			sched.Schedule_Stat_Minute = bundle.getInt( "StatMinute");
    			sched.Schedule_end_Hour = bundle.getInt( "endHour");
    			sched.Schedule_end_Minute = bundle.getInt( "endMinute");
    			sched.Schedule_Week = bundle.getIntArray("WeekDay");
    			sched.Schedule_UID = GCMDevUID;
    			// A new entry gets a random MID from 0 to 5999.
    			sched.Schedule_MID	 = (new Random()).nextInt(6000);
    			Schedule_Activity.mSchedule.add(sched);
				adapter.notifyDataSetChanged();
				upSchedule();
        		break;
        	}
            break;
        case REQUEST_CODE_Schedule_EDIT:
        	switch(resultCode){
        	case RESULT_OK:
        		Schedule_Activity.ScheduleData sched = new Schedule_Activity.ScheduleData();
    			sched.Schedule_Stat_Hour = bundle.getInt("StatHour");
    			sched.Schedule_Stat_Minute = bundle.getInt( "StatMinute");
    			sched.Schedule_end_Hour = bundle.getInt( "endHour");
    			sched.Schedule_end_Minute = bundle.getInt( "endMinute");
    			sched.Schedule_Week = bundle.getIntArray("WeekDay");
    			sched.Schedule_UID = GCMDevUID;
    			sched.Schedule_MID	 = bundle.getInt("MID");
				// Which entry indexOf matches depends on ScheduleData's equality, which is not
				// defined in this class.
				int index = Schedule_Activity.mSchedule.indexOf(sched);
				// With an empty list the edited entry is appended instead of replacing one.
				if (Schedule_Activity.mSchedule.size() > 0) {
					Schedule_Activity.mSchedule.remove(index);
					Schedule_Activity.mSchedule.add(index, sched);
				} else {
					Schedule_Activity.mSchedule.add(sched);
				}
				adapter.notifyDataSetChanged();
        		break;
        	}
            break;
        }
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Binds each row to Schedule_Activity.mSchedule by position, so counts and items always
	 * reflect the shared list at draw time.
	 */
	private class Schedule_SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public Schedule_SearchResultListAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		public final class ViewHolder {
			public TextView txt_schedule_time;
			public TextView txt_schedule_onoff_week;
			public TextView txt_schedule_name;
			public LinearLayout lay_schedule_body;
			public ImageView imageView_schedule_del;
			public ImageView img_schedule_edit;
		}

		@Override
		public int getCount() {
			return Schedule_Activity.mSchedule.size();
		}

		@Override
		public Object getItem(int index) {
			return Schedule_Activity.mSchedule.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when an earlier entry is deleted.
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// Builds a 12-hour label: hours above 12 lose 12 and get PM, hour 0 shows as 12 AM,
			// hour 12 is PM, and other hours are AM; minutes under 10 get a leading zero. For
			// example 13:05 to 0:30 gives "1:05PM - 12:30AM".
			Schedule_Activity.ScheduleData sched = Schedule_Activity.mSchedule.get(index);
			String scheDate = "";
			if (sched.Schedule_Stat_Hour > 12) {
				scheDate = scheDate + (sched.Schedule_Stat_Hour - 12) + ":";
				scheDate = (sched.Schedule_Stat_Minute < 10) ? scheDate + "0"
						: scheDate;
				scheDate = scheDate + sched.Schedule_Stat_Minute + "PM";
			} else if (sched.Schedule_Stat_Hour == 0) {
				scheDate = scheDate + "12:";
				scheDate = (sched.Schedule_Stat_Minute < 10) ? scheDate + "0"
						: scheDate;
				scheDate = scheDate + sched.Schedule_Stat_Minute + "AM";

			} else {
				scheDate = scheDate + sched.Schedule_Stat_Hour + ":";
				scheDate = (sched.Schedule_Stat_Minute < 10) ? scheDate + "0"
						: scheDate;
				if (sched.Schedule_Stat_Hour != 12) {
					scheDate = scheDate + sched.Schedule_Stat_Minute + "AM";
				} else {
					scheDate = scheDate + sched.Schedule_Stat_Minute + "PM";
				}

			}
			scheDate = scheDate + " - ";
			if (sched.Schedule_end_Hour > 12) {
				scheDate = scheDate + (sched.Schedule_end_Hour - 12) + ":";
				scheDate = (sched.Schedule_end_Minute < 10) ? scheDate + "0"
						: scheDate;
				scheDate = scheDate + sched.Schedule_end_Minute + "PM";
			} else if (sched.Schedule_end_Hour == 0) {
				scheDate = scheDate + "12:";
				scheDate = (sched.Schedule_end_Minute < 10) ? scheDate + "0"
						: scheDate;

				scheDate = scheDate + sched.Schedule_end_Minute + "AM";
			} else {
				scheDate = scheDate + sched.Schedule_end_Hour + ":";
				scheDate = (sched.Schedule_end_Minute < 10) ? scheDate + "0"
						: scheDate;
				if (sched.Schedule_end_Hour != 12) {
					scheDate = scheDate + sched.Schedule_end_Minute + "AM";
				} else {
					scheDate = scheDate + sched.Schedule_end_Minute + "PM";
				}
			}

			// Views are reused through a ViewHolder stored in the tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.device_schedule_result_itm, parent, false);
				holder = new ViewHolder();
				holder.txt_schedule_time = (TextView) convertView
						.findViewById(R.id.txt_schedule_time);
				holder.txt_schedule_onoff_week = (TextView) convertView
						.findViewById(R.id.txt_schedule_onoff_week);
				holder.txt_schedule_name = (TextView) convertView
						.findViewById(R.id.txt_schedule_name);
				holder.imageView_schedule_del = (ImageView) convertView
						.findViewById(R.id.imageView_schedule_del);
				holder.img_schedule_edit = (ImageView) convertView
						.findViewById(R.id.img_schedule_edit);
				holder.lay_schedule_body = (LinearLayout) convertView
						.findViewById(R.id.lay_schedule_body);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_schedule_time.setText(scheDate);
			// Rows are numbered from 1 by position rather than by MID.
			holder.txt_schedule_name.setText(index + 1 + "");
			scheDate = "";
			// Each weekday value is turned into a day name and the names are appended; values that
			// are not a single day bit add nothing.
			for (int i = 0; i < sched.Schedule_Week.length; i++) {
				scheDate = scheDate + toBinary(sched.Schedule_Week[i]);
			}
			holder.txt_schedule_onoff_week.setText("on " + scheDate);
			// A new listener is set on every bind so that a recycled row deletes the entry at its
			// current position, not the one it showed before.
			holder.imageView_schedule_del
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Schedule_Activity.mSchedule.remove(index);
							adapter.notifyDataSetChanged();
							upSchedule();
						}
					});
			return convertView;
		}

		/**
		 * Integer.toBinaryString gives the bit pattern, and parsing those digits in base 10 yields
		 * a number whose decimal digits are only 1s and 0s, so single bits map to cases: 4 becomes
		 * "100", then 100, which is Tue. A value with more than one bit set, such as 3 ("11"),
		 * matches no case and returns "".
		 */
		private String toBinary(int number) {
			String data = Integer.toBinaryString(number);
			String time = "";
			switch (Integer.parseInt(data, 10)) {
			case 1:
				time = time + " Sun";
				break;
			case 10:
				time = time + " Mon";
				break;
			case 100:
				time = time + " Tue";
				break;
			case 1000:
				time = time + " Wed";
				break;
			case 10000:
				time = time + " Thu";
				break;
			case 100000:
				time = time + " Fri";
				break;
			case 1000000:
				time = time + " Sat";
				break;

			}
			return time;
		}
	}

}
