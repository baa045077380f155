/*
 * Lets the user edit one schedule entry, made of a start time, an end time and the weekdays it
 * repeats on, and returns the result to the calling screen. onCreate reads the intent extras and
 * either takes an existing entry from Schedule_Activity.mSchedule by index or creates a new one.
 * findView then fills the pickers, labels and check marks from that entry and wires the listeners.
 * Picker changes and day taps write into mSchendu as they happen, so saving reads only that
 * object. Save checks that the end time is after the start time and that at least one day is
 * chosen, then returns the values as RESULT_OK extras; back and the left bar button return
 * RESULT_FIRST_USER.
 */
package com.tutk.schedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

import java.util.Locale;

/**
 * A single onClick dispatches on view id for both the bar buttons and the seven day rows, since
 * this activity is itself the click listener.
 */
public class ScheduleSettingTimeActivity extends
		GiSherlockActivity implements OnClickListener {
	private ImageButton bar_left_text_btn;
	private LinearLayout toggleBtn_weekly_Sun;
	private LinearLayout toggleBtn_weekly_Mon;
	private LinearLayout toggleBtn_weekly_Tue;
	private LinearLayout toggleBtn_weekly_Wed;
	private LinearLayout toggleBtn_weekly_Thu;
	private LinearLayout toggleBtn_weekly_Fri;
	private LinearLayout toggleBtn_weekly_Sat;
	private LinearLayout toggleBtn_action;
	private TextView stat_time_text;
	private TextView end_time_text;
	private TimePicker timePicker_schedule_time_star;
	private TimePicker timePicker_schedule_time_end;
	/**
	 * Check marks, one per day. Their visibility is the selected state that setRepeatDay flips and
	 * that findView sets from the stored week array.
	 */
	private ImageView sundey_img;
	private ImageView mondey_img;
	private ImageView tuesdey_img;
	private ImageView wednesdey_img;
	private ImageView thursdey_img;
	private ImageView fridey_img;
	private ImageView saturdey_img;
	private TextView txtActionBarRight;

	/**
	 * The entry being edited. Every picker callback, day toggle and save step reads or writes it,
	 * so it must be set before findView runs.
	 */
	private Schedule_Activity.ScheduleData mSchendu;
	private String GCMDevUID;
	private String GCMDevMID;
	private String schedule_time_star = "0:0";
	private String schedule_time_end = "0:0";
	/**
	 * Position of the entry in Schedule_Activity.mSchedule, or -1 when a new entry is being made.
	 * findView presets the pickers only when it is not -1.
	 */
	private int index = -1;
	private boolean[] weekly_data = new boolean[7];
	private int[] weekly_data_n = new int[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showRightButton(true, this,
				getResources().getText(R.string.save).toString());
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText("Schedule");
		setContentView(R.layout.activity_schedule_sting);
		// The extras must be present. An "index" extra selects an existing entry to edit, and
		// without it a blank entry is created.
		Bundle bundle = this.getIntent().getExtras();
		GCMDevMID = bundle.getString("UID");
		if (bundle.containsKey("index")) {
			index = bundle.getInt("index");
			mSchendu = Schedule_Activity.mSchedule.get(index);
		} else {
			mSchendu = new Schedule_Activity.ScheduleData();
		}
		// Runs after setContentView and after mSchendu is chosen, because findView looks up views
		// in that layout and reads the entry.
		findView();
	}

	private boolean getTimeOf24() {
		return (Settings.System.getString(getContentResolver(),
				Settings.System.TIME_12_24).equals("24"));
	}

	@TargetApi(5)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Sets RESULT_FIRST_USER so the caller can tell a cancel from a save, which returns
		// RESULT_OK.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_FIRST_USER);
			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Formats a 24-hour time as a 12-hour label. For example, 0:05 gives "12:05AM", 12:00 gives
	 * "12:00PM" and 13:30 gives "01:30PM".
	 */
	private void setTimeView(TextView view, int hrs, int min) {
		
		int hr = hrs % 12;
		// Noon and midnight are shown as 12 on a 12-hour clock
		if (hr == 0) hr = 12;
		String M;
		if(hrs < 12) M = "AM";
		else M = "PM";
		
		String t = String.format(Locale.getDefault(), "%02d:%02d%s", hr, min, M);
		view.setText(t);
	}

	private void findView() {
		timePicker_schedule_time_star = (TimePicker) findViewById(R.id.stat_time);
		timePicker_schedule_time_end = (TimePicker) findViewById(R.id.end_time);
		stat_time_text = (TextView) findViewById(R.id.stat_time_text);
		end_time_text = (TextView) findViewById(R.id.end_time_text);
		toggleBtn_weekly_Sun = (LinearLayout) findViewById(R.id.sunday);
		toggleBtn_weekly_Mon = (LinearLayout) findViewById(R.id.monday);
		toggleBtn_weekly_Tue = (LinearLayout) findViewById(R.id.tuseday);
		toggleBtn_weekly_Wed = (LinearLayout) findViewById(R.id.wednesday);
		toggleBtn_weekly_Thu = (LinearLayout) findViewById(R.id.thursday);
		toggleBtn_weekly_Fri = (LinearLayout) findViewById(R.id.friday);
		toggleBtn_weekly_Sat = (LinearLayout) findViewById(R.id.saturday);
		sundey_img = (ImageView) findViewById(R.id.sundey_img);
		mondey_img = (ImageView) findViewById(R.id.mondey_img);
		tuesdey_img = (ImageView) findViewById(R.id.tusedey_img);
		wednesdey_img = (ImageView) findViewById(R.id.wednesdey_img);
		thursdey_img = (ImageView) findViewById(R.id.thursdey_img);
		fridey_img = (ImageView) findViewById(R.id.fridey_img);
		saturdey_img = (ImageView) findViewById(R.id.saturdey_img);

		// A new entry leaves the pickers at their own initial time, but both labels still show the
		// hour and minute stored in the entry.
		if (mSchendu != null) {
			if (index != -1) {
				timePicker_schedule_time_star
						.setCurrentHour(mSchendu.Schedule_Stat_Hour);
				timePicker_schedule_time_star
						.setCurrentMinute(mSchendu.Schedule_Stat_Minute);
				timePicker_schedule_time_star.callOnClick();
				timePicker_schedule_time_end
						.setCurrentHour(mSchendu.Schedule_end_Hour);
				timePicker_schedule_time_end
						.setCurrentMinute(mSchendu.Schedule_end_Minute);
			}
			setTimeView(stat_time_text, mSchendu.Schedule_Stat_Hour, mSchendu.Schedule_Stat_Minute);
			setTimeView(end_time_text, mSchendu.Schedule_end_Hour, mSchendu.Schedule_end_Minute);
			// Each week entry is matched by its binary digits read as a decimal number
			for (int i = 0; i < mSchendu.Schedule_Week.length; i++) {
				// For example, a stored 8 gives "1000", which selects Wednesday. A 0 gives 0, and
				// a value with several bits set, such as 3, gives 11. Both of these fall to
				// default, so no mark is shown.
				switch (Integer.parseInt(
						Integer.toBinaryString(mSchendu.Schedule_Week[i]), 10)) {
				case 1:
					// Sunday
					sundey_img.setVisibility(View.VISIBLE);
					break;
				case 10:
					// Monday
					mondey_img.setVisibility(View.VISIBLE);
					break;
				case 100:
					// Tuesday
					tuesdey_img.setVisibility(View.VISIBLE);
					break;
				case 1000:
					// Wednesday
					wednesdey_img.setVisibility(View.VISIBLE);
					break;
				case 10000:
					// Thursday
					thursdey_img.setVisibility(View.VISIBLE);
					break;
				case 100000:
					// Friday
					fridey_img.setVisibility(View.VISIBLE);
					break;
				case 1000000:
					// Saturday
					saturdey_img.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}
		// Tapping the start label shows the start picker and hides the end picker, or hides the
		// start picker if it is already open. If the stored start is 0:00, it takes the picker's
		// current time so that the label and the entry match what the picker shows.
		stat_time_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timePicker_schedule_time_star.getVisibility() != View.VISIBLE) {
					timePicker_schedule_time_star.setVisibility(View.VISIBLE);
					timePicker_schedule_time_end.setVisibility(View.GONE);
	
					if (mSchendu.Schedule_Stat_Hour == 0
							&& mSchendu.Schedule_Stat_Minute == 0) {
						mSchendu.Schedule_Stat_Hour = timePicker_schedule_time_star
								.getCurrentHour();
						mSchendu.Schedule_Stat_Minute = timePicker_schedule_time_star
								.getCurrentMinute();
						setTimeView(stat_time_text, mSchendu.Schedule_Stat_Hour, mSchendu.Schedule_Stat_Minute);
					}
				} else {
					timePicker_schedule_time_star.setVisibility(View.GONE);
				}
			}
		});
		// Works like the start label, but for the end picker and the end fields.
		end_time_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timePicker_schedule_time_end.getVisibility() != View.VISIBLE) {
					timePicker_schedule_time_end.setVisibility(View.VISIBLE);
					timePicker_schedule_time_star.setVisibility(View.GONE);
					if (mSchendu.Schedule_end_Hour == 0
							&& mSchendu.Schedule_end_Minute == 0) {
						mSchendu.Schedule_end_Hour = timePicker_schedule_time_end
								.getCurrentHour();
						mSchendu.Schedule_end_Minute = timePicker_schedule_time_end
								.getCurrentMinute();
						setTimeView(end_time_text, mSchendu.Schedule_end_Hour, mSchendu.Schedule_end_Minute);
					}
				} else {
					timePicker_schedule_time_end.setVisibility(View.GONE);
				}
			}
		});

		// Each change is written into the entry and the label is redrawn at once, so save never
		// has to query the pickers.
		timePicker_schedule_time_star
				.setOnTimeChangedListener(new OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int Hrs,
							int min) {
						mSchendu.Schedule_Stat_Hour = Hrs;
						mSchendu.Schedule_Stat_Minute = min;
						setTimeView(stat_time_text, mSchendu.Schedule_Stat_Hour, mSchendu.Schedule_Stat_Minute);
					}
				});
		timePicker_schedule_time_end
				.setOnTimeChangedListener(new OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int Hrs,
							int min) {
					    mSchendu.Schedule_end_Hour = Hrs;
						mSchendu.Schedule_end_Minute = min;
						setTimeView(end_time_text, mSchendu.Schedule_end_Hour, mSchendu.Schedule_end_Minute);
					}
				});

		// All seven day rows route to this activity's onClick, which maps each id to a day index.
		toggleBtn_weekly_Sun.setOnClickListener(this);
		toggleBtn_weekly_Mon.setOnClickListener(this);
		toggleBtn_weekly_Tue.setOnClickListener(this);
		toggleBtn_weekly_Wed.setOnClickListener(this);
		toggleBtn_weekly_Thu.setOnClickListener(this);
		toggleBtn_weekly_Fri.setOnClickListener(this);
		toggleBtn_weekly_Sat.setOnClickListener(this);

	}

	/**
	 * Example: tapping an unchecked Wednesday (day 3) shows its mark and stores 8. Tapping it
	 * again hides the mark and stores 0.
	 */
	private void setRepeatDay(View view, int day) {
		boolean b = (view.getVisibility() == View.VISIBLE);
		view.setVisibility(b ? View.GONE : View.VISIBLE);
		// The check-mark's visibility is the toggle state. The week array stores a chosen day's
		// bit (1 << day) and 0 otherwise, as Schedule_Activity reads and sends it; days are indexed
		// 0 for Sunday through 6 for Saturday, matching onClick.
		mSchendu.Schedule_Week[day] = (!b) ? 1 << day : 0;
	}
	@Override
	public void onClick(View v) {
		// Used only by the save branch, to total the week entries.
		int count = 0;

		switch (v.getId()) {
		// The left bar button cancels in the same way as the back key.
		case R.id.imgbtn_bar_left:
			setResult(RESULT_FIRST_USER);
			finish();
			break;
		case R.id.txt_bar_right:

			// Converts both times to minutes since midnight, for example 9:30 to 570 and 17:00 to
			// 1020. An end equal to or earlier than the start is refused, so a span such as 22:00
			// to 02:00 cannot be saved.
			int begin = mSchendu.Schedule_Stat_Hour *60 + mSchendu.Schedule_Stat_Minute;
			int end = mSchendu.Schedule_end_Hour*60 + mSchendu.Schedule_end_Minute;
			
			if (end <= begin) {
				Toast.makeText(
								this,
								"Cannot set schedoule, end time must be greater than start time",
								Toast.LENGTH_SHORT).show();
				break;
			}

			for (int i = 0; i < mSchendu.Schedule_Week.length; i++) {
				// Save needs at least one nonzero entry. With the day bits this sum is the week
				// mask.
				count+= mSchendu.Schedule_Week[i];
			}
			// The caller reads these keys. WeekDay carries the seven-slot array, where each entry
			// holds its day bit or 0.
			if (count > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("MID", mSchendu.Schedule_MID);
				bundle.putInt("StatHour", mSchendu.Schedule_Stat_Hour);
				bundle.putInt("StatMinute", mSchendu.Schedule_Stat_Minute);
				bundle.putInt("endHour", mSchendu.Schedule_end_Hour);
				bundle.putInt("endMinute", mSchendu.Schedule_end_Minute);
				bundle.putIntArray("WeekDay",mSchendu.Schedule_Week);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, "Choose a week day", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Monday to Saturday map to 1 to 6 and Sunday maps to 0, the same order findView uses when
		// it reads the array.
		case R.id.monday:
			setRepeatDay(mondey_img, 1);
			break;
		case R.id.tuseday:
			setRepeatDay(tuesdey_img, 2);
			break;
		case R.id.wednesday:
			setRepeatDay(wednesdey_img, 3);
			break;
		case R.id.thursday:
			setRepeatDay(thursdey_img, 4);
			break;
		case R.id.friday:
			setRepeatDay(fridey_img, 5);
			break;
		case R.id.saturday:
			setRepeatDay(saturdey_img, 6);
			break;
		case R.id.sunday:
			setRepeatDay(sundey_img, 0);
			break;
		}
	}
}
