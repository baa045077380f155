/*
 * Lets the user pick the "if" side of an automation: a PIR or door sensor from the device lists,
 * then one of that sensor's event codes, and returns both to the caller as an activity result. A
 * tap in the sensor grid stores the chosen key, gateway UID and list position, then loads the
 * event grid through setAccessory. A tap in the event grid updates the chosen event code. Both
 * adapters write the activity's shared selection fields, so Done reads whatever was tapped last,
 * and it refuses to return when no sensor is chosen or the gateway and event pair is already used
 * by an automation.
 */
package com.tutk.Automation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

public class ActivityAutomationIFList extends SlidingFragmentActivity
		implements View.OnClickListener {
	private GridView gridView;
	private GridViewAdapter gridViewAdapter;
	private GridEventViewAdapter mEventViewAdapter;
	private ImageButton bar_left_btn;
	private TextView txtActionBarRight;
	private GridView mEventView;
	private String title;
	/**
	 * Holds at most one key, the gateway UID joined with the accessory AID, and is sent back to
	 * the caller under "Wat".
	 */
	private ArrayList<String> selectedKeys = new ArrayList<String>();
	/**
	 * Same joined key as selectedKeys; it stays null until a sensor is tapped, which the Done
	 * handler checks first.
	 */
	private String UID;
	/**
	 * Gateway part of the chosen key, used on its own when matching existing automations.
	 */
	private String mGatewayUID;
	/**
	 * Event code of the chosen trigger; set to a sensor's first event when the sensor is picked,
	 * then overwritten by taps in the event grid.
	 */
	private int EventTypeitm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setBehindContentView(R.layout.menu_frame2);
		setContentView(R.layout.automation_add_if_list);
		if (getIntent() != null) {
			// The caller passes the screen title under "Autom".
			title = getIntent().getExtras().getString("Autom");
		}
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView tv = (TextView) titleBar.findViewById(R.id.bar_text);
		tv.setText(title);
		bar_left_btn = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);
		bar_left_btn.setOnClickListener(this);
		txtActionBarRight = (TextView) titleBar
				.findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText("Done");
		txtActionBarRight.setOnClickListener(this);
		findViewById(R.id.mDvName);
		findViewById(R.id.mEvent_Trigger);
		gridView = (GridView) findViewById(R.id.mIf);
		gridViewAdapter = new GridViewAdapter(this);
		gridView.setAdapter(gridViewAdapter);
		mEventView = (GridView) findViewById(R.id.mEvent);
		mEventViewAdapter = new GridEventViewAdapter(this);
		mEventView.setAdapter(mEventViewAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_text_btn:
			// UID is only set by a tap in the sensor grid, so null means no sensor has been chosen
			// yet.
			if (UID!=null) {
				boolean triggerFree=true;
				// UID is the gateway UID followed by the accessory AID
				for (Automation aa : ActivityAutomation.ifThenAccessory) {
					// Only the first condition of each existing automation is compared.
					AutomationDB adb = aa.getCondition().get(0);
					Log.d("aaaaa", adb.getUID()+"  +  "+UID.substring(0, UID.length()-1));
					// The gateway UID of the chosen sensor is kept separately, so the match
					// works for an AID of any length.
					if (adb.getUID().equals(mGatewayUID)) {
						// A condition with the same gateway UID and the same event code marks the
						// trigger as taken, and the loop stops at that first match. For example,
						// an automation holding gateway "G1" with event 3 blocks any choice of
						// gateway "G1" with event 3.
						if (adb.getEventsA()==EventTypeitm) {
							triggerFree=false;
								break;
						} else {
							Log.d("aaaaa", adb.getType()+"  =  "+adb.getUID());
						}
						Log.d("aaaaa", adb.getEventsA()+"   "+EventTypeitm+"  -  "+UID);
					}
				}
				Log.d("aaaaa", EventTypeitm+"  0  "+UID);
				if (triggerFree) {
					// Result extras: the selected key list under "Wat", the joined key under "UID"
					// and the event code under "Event".
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("Wat", selectedKeys);
					bundle.putString("UID", UID);
					bundle.putInt("Event", EventTypeitm);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder
					.setMessage("Trigger already linked to device")
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								// The dialog only informs; dismissing it leaves this screen open
								// so another sensor or event can be chosen.
								@Override
								public void onClick(
										DialogInterface dialog,
										int id) {

								}
							});
			AlertDialog alert = builder
					.create();
			alert.show();
				}
			} else {
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder
				.setMessage("Choose the trigger device")
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int id) {

							}
						});
		AlertDialog alert = builder
				.create();
		alert.show();
			}
			break;
		}

	}

	/**
	 * Lists every PIR and door sensor, Dayang variants included, and highlights the one last
	 * tapped; posit is -1 while none is chosen.
	 */
	class GridViewAdapter extends BaseAdapter {
		List<Accessory> ifThen = new ArrayList<Accessory>();
		int posit = -1;
		private LayoutInflater mInflater;

		public GridViewAdapter(Context mContext) {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The list is rebuilt from AllDeviceList on every count request, so it follows the
			// device lists each time the grid refreshes; getItem and getView rely on getCount
			// having filled it.
			ifThen.clear();
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.PIR_SENSOR));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.PIR_1_Dayang));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.DOOR_SENSOR));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.Door_1_Dayang));
			return ifThen.size();
		}

		@Override
		public Object getItem(int position) {
			return ifThen.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.automation_gridview_if_itm, parent, false);
				holder.mTaby = (ImageView) convertView.findViewById(R.id.mTaby);
				holder.mTabyoff = (ImageView) convertView
						.findViewById(R.id.mTabyoff);
				holder.mAutomationNume = (TextView) convertView
						.findViewById(R.id.mAutomationNume);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
		
			}
			if (ifThen.get(position) == null) {
				return convertView;
			}
			final Accessory favoritesDB = (Accessory) getItem(position);
			TUTK_Gateway tutkGateway = AllDeviceList.getGatewayByUID(favoritesDB
							.getUID());
			if (holder.mTaby != null) {
				switch (favoritesDB.getType()) {
				case PIR_SENSOR:
				case PIR_1_Dayang:
					holder.mTaby.setImageResource(R.drawable.icon_pir_list);
					break;
				case DOOR_SENSOR:
				case Door_1_Dayang:
					holder.mTaby.setImageResource(R.drawable.icon_door_list);
					
					break;
				}
				// Label fallback: the accessory's own name unless it is empty or the literal text
				// "null", then the gateway's name, then a generic name for the accessory type.
				if (favoritesDB.getName() != null
						&& !favoritesDB.getName().equals("")
						&& !favoritesDB.getName().equals("null")) {
					holder.mAutomationNume.setText(favoritesDB.getName());

				} else if (tutkGateway.mstrName != null
						&& !tutkGateway.mstrName.equals("")) {
					holder.mAutomationNume.setText(tutkGateway.mstrName);
				} else {
					holder.mAutomationNume.setText(ControlByteArray
							.getTypeToName(favoritesDB.getType()));
				}
				// Hide the highlight first, because convertView may be recycled from a cell that
				// was selected before.
				holder.mTabyoff.setVisibility(View.GONE);
				if (posit == position) {
					holder.mTabyoff.setVisibility(View.VISIBLE);
				}
				holder.mTaby.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("UId", favoritesDB.getUID() + "   " + posit);
						// Keeps selectedKeys to one entry: a different sensor replaces the old
						// key, while tapping the same sensor again leaves the list unchanged.
						if (!selectedKeys.contains(favoritesDB.getUID()+favoritesDB.getAID())){
							selectedKeys.clear();
							selectedKeys.add(favoritesDB.getUID()+favoritesDB.getAID());
						}
						UID = favoritesDB.getUID()+favoritesDB.getAID();
						mGatewayUID = favoritesDB.getUID();
						posit = position;
						// Redraw both grids: the sensor grid to move the highlight, and the event
						// grid to show the new sensor's event codes.
						gridViewAdapter.notifyDataSetChanged();
						mEventViewAdapter.setAccessory(favoritesDB.getType());
						mEventViewAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView mTaby;
			public ImageView mTabyoff;
			public TextView mAutomationNume;
		}
	}

	/**
	 * Shows the event codes that ControlByteArray gives for the chosen sensor type; the grid is
	 * empty until setAccessory is called.
	 */
	class GridEventViewAdapter extends BaseAdapter {
		private int[] mEventType;
		int posit = -1;
		AccessoryType accessory;

		public GridEventViewAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			int I=0;
			if (mEventType != null){
				Log.d("sheng", "mEventType!=null" + (mEventType != null)+"  length =="+mEventType.length);
				I=mEventType.length;
			}
			else
				Log.d("sheng", "0000000000000000");
				return I;
		}

		@Override
		public Object getItem(int position) {
			return mEventType[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setAccessory(AccessoryType accessory) {
			this.accessory = accessory;
			mEventType = ControlByteArray.getEventType(accessory);
			posit = -1;
			// Clear the event highlight and default the chosen event to the first code, so Done
			// can succeed without any tap in this grid.
			EventTypeitm=mEventType[0];
		}

		private Context mContext;

		@Override
		public View getView(final int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.automation_gridview_if_itm, viewGroup, false);
				holder.mTaby = (ImageView) convertView.findViewById(R.id.mTaby);
				holder.mTabyoff = (ImageView) convertView
						.findViewById(R.id.mTabyoff);
				holder.mAutomationNume = (TextView) convertView
						.findViewById(R.id.mAutomationNume);
				convertView.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mEventType == null) {
				return convertView;
			}
			final int EventType = mEventType[i];
			if (holder.mTaby == null) {
				return convertView;
			}
			
				// PIR events all share the PIR icon, while each door event gets an icon looked up
				// from its event code.
				switch (accessory) {
				case PIR_SENSOR:
				case PIR_1_Dayang:
					holder.mTaby.setImageResource(R.drawable.icon_pir_list);
					break;
				case DOOR_SENSOR:
				case Door_1_Dayang:
					holder.mTaby.setImageResource(ControlByteArray
							.getTypeStringByClassCode(accessory, EventType));
					
					break;
				}
				holder.mAutomationNume
						.setText(ControlByteArray.getEventTypeString(EventType));
				holder.mTabyoff.setVisibility(View.GONE);
				// Drawing the highlighted cell also writes its code back as the chosen event.
				if (posit == i) {
					holder.mTabyoff.setVisibility(View.VISIBLE);
					EventTypeitm=EventType;
				}
				holder.mTaby.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Store the tapped position and its code, then redraw so the highlight
						// moves to this cell.
						posit = i;
						EventTypeitm=EventType;
						mEventViewAdapter.notifyDataSetChanged();
					}
				});
			return convertView;
		}

		private class ViewHolder {
			public ImageView mTaby;
			public ImageView mTabyoff;
			public TextView mAutomationNume;
		}
	}
}
