/*
 * Builds a list of lighting and plug accessories from the shared device registry, in which a row
 * can open Schedule_Activity for that accessory. onCreate shows a "Searching..." dialog, which a
 * handler message sent with a 500 ms delay dismisses. It then fills list through syncAcclist and
 * attaches AccessoryListAdapter. The adapter's getView chooses a row layout, icon, title, status
 * colour and click behaviour from the accessory type and the connection state of the device behind
 * it. The activity also implements the smart-device and gateway-sensor listener interfaces:
 * callbacks that carry data merge it into list, and for 27/28 data also into
 * AllDeviceList.mAccessoryList, then call notifyDataSetChanged so every visible row is rebuilt.
 */
package com.tutk.schedule;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_List;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_SmartPlug_List;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScheduleListActivity extends GiSherlockActivity
		implements OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySensorListener {
	/**
	 * Rows shown by the adapter, in display order. syncAcclist sets it, receiveAccessoryAll
	 * replaces matching entries in place, and the 27/28 merge replaces the whole list. It must be
	 * non-null before the adapter is attached, because getCount reads its size as soon as the
	 * ListView asks.
	 */
	private List<Accessory> list;
	private AccessoryListAdapter adapter;
	private ListView listView;
	/**
	 * Held as a field so closeHandler can dismiss the dialog that onCreate shows.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Any message that reaches this callback dismisses the dialog if one exists. Returning false
	 * lets the Handler's own handleMessage run after it.
	 */
	private Handler closeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			return false;
		}
	});

	/**
	 * Wraps the adapter refresh so it can be posted to a Handler. notifyDataSetChanged must run on
	 * the main thread, because it makes the ListView rebind rows.
	 */
	Runnable rUIAdapter = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Order matters: the dialog and the 500 ms dismiss message come first, then syncAcclist fills
	 * list, and only then is the adapter set. Setting the adapter earlier would make getCount read
	 * a null list. The dialog closes on the timer, not when any search result arrives.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText("Device");
		setContentView(R.layout.activity_schedule_setting_layout_list);
		mProgressDialog = ProgressDialog.show(this, null, "Searching...", true);
		closeHandler.sendEmptyMessageDelayed(0, 500);
		syncAcclist();
		listView = (ListView) findViewById(R.id.activity_schedule_List);
		adapter = new AccessoryListAdapter(this);
		listView.setAdapter(adapter);

	}

	/**
	 * Asks the registry for six accessory types, the generic light and plug plus two variants of
	 * each. Whatever getAcclist returns becomes the row order.
	 */
	private void syncAcclist() {
		ArrayList<AccessoryType> type = new ArrayList<>();
		type.add(AccessoryType.LIGHT);
		type.add(AccessoryType.Light_1_Dayang);
		type.add(AccessoryType.Light_2_Dayang);
		type.add(AccessoryType.PLUG);
		type.add(AccessoryType.Plug_1_Dayang);
		type.add(AccessoryType.Plug_2_Dayang);
		list = AllDeviceList.getAcclist(type);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * This activity is passed to showLeftImageButton as the listener, so the bar's left button
	 * ends up here and closes the screen. Other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_bar_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Maps each Accessory in list to one row. Rows for different accessory groups use different
	 * layouts, each with its own holder class stored as the row's tag.
	 */
	class AccessoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AccessoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Count, item and id all come straight from list by position. The id is the position
		 * itself, so it changes whenever entries move.
		 */
		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The type of the accessory picks one of four branches: gateway, lighting, plug, or the
		 * sensor family. Each branch reuses convertView only when its tag is that branch's holder
		 * class and inflates a new row otherwise. The adapter does not declare view types, so the
		 * ListView may hand back a row of any layout, and this tag check keeps layouts from being
		 * mixed. Types outside these cases return convertView as given.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Accessory accessory = (Accessory) getItem(position);
			// A null entry in list yields a null row instead of a bound view.
			if (accessory == null)
				return null;

			TUTK_Gateway mDevice;
			GatewayAccessoryViewHolder gatewayHolder;
			LightingAccessoryViewHolder lightingHolder;
			SmartPlugViewHolder holder;
			PIRAccessoryViewHolder pirHolder;

			// A result of 0 means no icon for this type, so each branch leaves the image alone in
			// that case.
			int nResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());
			switch (accessory.getType()) {
			case GATEWAY:
				// Looks up the gateway record whose UID equals the accessory's UID. The loop does
				// not stop at a match, so with duplicates the last matching index wins; for
				// example, matches at 1 and 3 leave k = 3.
				int k = -1;
				for (int i = 0; i < AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).size(); i++) {
					if (accessory.getUID()
							.equals(AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(i).mstrUid)) {
						k = i;
					}
				}
				final SmartDevBase dev = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway).get(k);
				gatewayHolder = null;

				// A recycled row is reused only if it was built from the gateway layout; otherwise
				// a fresh row is inflated and its child views are cached in a new holder.
				if ((convertView != null) && (convertView.getTag() instanceof GatewayAccessoryViewHolder)) {
					gatewayHolder = (GatewayAccessoryViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.group_gateway_device_list, parent, false);

					gatewayHolder = new GatewayAccessoryViewHolder();
					gatewayHolder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
					gatewayHolder.img = (ImageView) convertView.findViewById(R.id.img);
					gatewayHolder.title = (TextView) convertView.findViewById(R.id.title);
					gatewayHolder.info = (TextView) convertView.findViewById(R.id.info);
					gatewayHolder.status = (TextView) convertView.findViewById(R.id.status);

					gatewayHolder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);

					gatewayHolder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					gatewayHolder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
					gatewayHolder.more = (ImageView) convertView.findViewById(R.id.img_more);

					convertView.setTag(gatewayHolder);
				}

				// Scans the gateway's accessories for PIR sensors. The first one whose trigger
				// value is 1 shows img_status and ends the scan; each PIR checked before it hides
				// img_status. A getTrigger that throws NoSuchMethodException only logs, and
				// img_status keeps its previous state.
				if (gatewayHolder != null) {
					TUTK_Gateway pir = (TUTK_Gateway) dev;
					for (int i = 0; i < pir.pAccessory.size(); i++) {
						if (pir.pAccessory.get(i).getType() == AccessoryType.PIR_SENSOR) {
							Accessory accessory1 = pir.pAccessory.get(i);
							try {

								if (accessory1.getTrigger() == 1) {
									gatewayHolder.img_status.setVisibility(View.VISIBLE);
									break;
								} else {
									gatewayHolder.img_status.setVisibility(View.INVISIBLE);
								}

							} catch (NoSuchMethodException e1) {
								e1.printStackTrace();
							}
						}
					}

					// The type icon is set first, so a stored picture loaded below replaces it and
					// a row with no picture still shows the type icon.
					if (nResId != 0) {
						gatewayHolder.img.setImageResource(nResId);
					}

					// An AID of 0 marks the device itself, so the picture is looked up by the
					// gateway UID. Any other AID uses the picture stored for that UID and AID
					// pair. The image is loaded only when the path names an existing regular file.
					String path = null;
					DatabaseManager dm = new DatabaseManager(ScheduleListActivity.this);
					if (accessory.getAID() == 0) {
						path = dm.getPicPathByDeviceUID(pir.mstrUid);
					} else {

						path = dm.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
					}

					if (path != null) {
						File file = new File(path);

						if ((file != null) && file.isFile() && file.exists()) {
							ImageLoader loader = ImageLoader.getInstance();
							loader.displayImage(Uri.fromFile(file).toString(), gatewayHolder.img);
						}
					}

					// The title prefers the accessory's own name, then the device name, then the
					// literal "gateway". An empty string counts the same as null.
					if ((accessory.getName() != null) && !accessory.getName().equals("")) {
						gatewayHolder.title.setText(accessory.getName());
					} else {
						if ((dev.mstrName != null) && !dev.mstrName.equals("")) {
							gatewayHolder.title.setText(dev.mstrName);
						} else {
							gatewayHolder.title.setText("gateway");
						}
					}

					// Title, UID line and status text are set from the gateway device record. The
					// status wording comes from the gateway list's mapping of the connection
					// state.
					gatewayHolder.title.setText(dev.mstrName);
					gatewayHolder.info.setText(dev.mstrUid);
					gatewayHolder.status
							.setText(Activity_Gateway_List.getConnectionStatusString(ScheduleListActivity.this, dev.mConnStatus));

					// Grey is the starting colour, but the red/green test below always replaces
					// it: red for any state other than DevConnected, green for DevConnected.
					gatewayHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);

					if (dev.mConnStatus != DevConnStatus.DevConnected) {
						gatewayHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
					} else if (dev.mConnStatus == DevConnStatus.DevConnected) {
						gatewayHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

						// When connected, the trigger display is worked out again over both PIR
						// and gas sensors. This loop does not stop early, so the last such sensor
						// in pAccessory decides whether img_status is visible.
						switch (dev.musClassCode) {
						case TUTKGateway:
							Accessory accessory1;
							TUTK_Gateway new_gateway_dev = (TUTK_Gateway) dev;

							for (int i = 0; i < new_gateway_dev.pAccessory.size(); i++) {
								switch ((new_gateway_dev.pAccessory.get(i).getType())) {
								case PIR_SENSOR:
								case GAS_SENSOR:

									accessory1 = new_gateway_dev.pAccessory.get(i);
									try {

										if (accessory1.getTrigger() == 1) {
											gatewayHolder.img_status.setVisibility(View.VISIBLE);
										} else {
											gatewayHolder.img_status.setVisibility(View.INVISIBLE);
										}

									} catch (NoSuchMethodException e1) {

										e1.printStackTrace();
									}

									break;
								default:
									break;
								}
							}
							break;
						default:
							break;
						}
					} else {
						gatewayHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
					}

					// A tap opens Schedule_Activity with four extras: AID, the device class code
					// narrowed to short, the accessory UID and the accessory type id as int.
					// Changing a key changes what that screen receives.
					gatewayHolder.root.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							Intent i = new Intent();
							bundle.putInt("AID", accessory.getAID());
							bundle.putShort("dev_classcode", (short) dev.musClassCode.getValue());
							bundle.putString("dev_uid", accessory.getUID());
							bundle.putInt("accessoryType", (int) accessory.getType().getTypeID());
							i.putExtras(bundle);
							i.setClass(ScheduleListActivity.this, Schedule_Activity.class);
							startActivity(i);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});

					// Gives press feedback: DOWN tints the row with alpha 26 of 255 black (about
					// 10%), and UP clears it. Both return false, so the click listener still
					// fires. CANCEL clears the tint and falls through into default, so it returns
					// true like MOVE and other actions.
					gatewayHolder.root.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							boolean consumed = false;

							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								view.setBackgroundColor(Color.argb(26, 0, 0, 0));
								break;
							case MotionEvent.ACTION_UP:
								view.setBackgroundColor(Color.argb(0, 0, 0, 0));
								break;
							case MotionEvent.ACTION_CANCEL:
								view.setBackgroundColor(Color.argb(0, 0, 0, 0));
							default:
								consumed = true;
								break;
							}

							return consumed;
						}
					});

					gatewayHolder.title.setText(dev.mstrName);
					gatewayHolder.info.setText(dev.mstrUid);
					gatewayHolder.status
							.setText(Activity_Gateway_List.getConnectionStatusString(ScheduleListActivity.this, dev.mConnStatus));
				}
				break;
			case LIGHT:
			case Light_1_Dayang:
			case Light_2_Dayang:
				// Lighting rows take their state from the gateway found by the accessory UID. That
				// gateway's mIotcHACtrl is attached to the accessory only when it is non-null.
				mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
				if (mDevice.mIotcHACtrl != null) {
					accessory.setIotcHACtrl(mDevice.mIotcHACtrl);
				}

				// Copied to a final local so the click and reconnect listeners below can capture
				// it.
				final TUTK_Gateway mDeviceBundle = mDevice;
				lightingHolder = null;

				if ((convertView != null) && (convertView.getTag() instanceof LightingAccessoryViewHolder)) {
					lightingHolder = (LightingAccessoryViewHolder) convertView.getTag();
				} else {
					// Inflated with a null parent, so layout_* attributes on the layout's root are
					// not applied. The other branches pass parent with attach false.
					convertView = mInflater.inflate(R.layout.group_lighting_device_list, null);

					lightingHolder = new LightingAccessoryViewHolder();
					lightingHolder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
					lightingHolder.img = (ImageView) convertView.findViewById(R.id.img);

					lightingHolder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);

					lightingHolder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);

					lightingHolder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);

					lightingHolder.title = (TextView) convertView.findViewById(R.id.title);
					lightingHolder.info = (TextView) convertView.findViewById(R.id.info);
					lightingHolder.status = (TextView) convertView.findViewById(R.id.status);

					lightingHolder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);

					lightingHolder.seekbarLL = (LinearLayout) convertView.findViewById(R.id.seekbarLL);
					lightingHolder.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar);

					convertView.setTag(lightingHolder);
				}

				if (lightingHolder != null) {
					// The type icon is set on every bind, so a recycled lighting row does not keep
					// the previous accessory's image when no stored picture is loaded below.
					if (nResId != 0) {
						lightingHolder.img.setImageResource(nResId);
					}
					// Unlike the other branches, lighting rows always use the UID and AID picture
					// lookup, even when AID is 0.
					String path = null;
					DatabaseManager dm = new DatabaseManager(ScheduleListActivity.this);
					path = dm.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
					if (path != null) {
						File file = new File(path);

						if ((file != null) && file.isFile() && file.exists()) {
							ImageLoader loader = ImageLoader.getInstance();
							loader.displayImage(Uri.fromFile(file).toString(), lightingHolder.img);
						}
					}
					// The title is always the gateway's name, not the accessory's own name.
					lightingHolder.title.setText(mDevice.mstrName);

					SmartDevFactory.getisWiFiOrGatewayByClassCode(mDeviceBundle.musClassCode);

					lightingHolder.status
							.setText(Activity_Lighting_List.getConnectionStatusString(ScheduleListActivity.this, mDevice.mConnStatus));

					// The connection dot starts grey, then becomes red for any state other than
					// DevConnected and green for DevConnected. The switch button background is
					// reset on every bind.
					lightingHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
					lightingHolder.img_status.setBackgroundResource(R.drawable.btn_list_next_switch);

					if (mDevice.mConnStatus != DevConnStatus.DevConnected) {
						lightingHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
					} else if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
						lightingHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

						switch (mDevice.musClassCode) {
						default:
							break;

						}
					} else {
						lightingHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
					}

					// The brightness bar and its container are hidden in every state, so lighting
					// rows never show a slider here.
					lightingHolder.seekbarLL.setVisibility(View.GONE);
					lightingHolder.seekBar.setVisibility(View.GONE);

					// Only a connected gateway makes the row tappable. Opening Schedule_Activity
					// passes the same four extras as the other branches.
					if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
						lightingHolder.root.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								Intent i = new Intent();
								bundle.putInt("AID", accessory.getAID());
								bundle.putShort("dev_classcode", (short) mDeviceBundle.musClassCode.getValue());
								bundle.putString("dev_uid", accessory.getUID());
								bundle.putInt("accessoryType", (int) accessory.getType().getTypeID());
								i.putExtras(bundle);
								i.setClass(ScheduleListActivity.this, Schedule_Activity.class);
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});

						lightingHolder.root.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								boolean consumed = false;

								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									view.setBackgroundColor(Color.argb(26, 0, 0, 0));
									break;
								case MotionEvent.ACTION_UP:
									view.setBackgroundColor(Color.argb(0, 0, 0, 0));
									break;
								case MotionEvent.ACTION_CANCEL:
									view.setBackgroundColor(Color.argb(0, 0, 0, 0));
								default:
									consumed = true;
									break;
								}

								return consumed;
							}
						});

						// The reconnect button is hidden and its listener cleared, so a recycled
						// row that was disconnected before does not keep a live reconnect action.
						lightingHolder.reconnect.setVisibility(View.INVISIBLE);
						lightingHolder.reconnect.setOnClickListener(null);
					} else {
						// When disconnected, every row listener is removed so the row cannot open
						// the schedule screen, and the slider is reset to 0 with no change
						// listener. Only the reconnect button reacts, calling disconnect and then
						// connect(12000) on the gateway.
						lightingHolder.root.setOnClickListener(null);
						lightingHolder.root.setOnTouchListener(null);
						lightingHolder.img_status.setOnClickListener(null);

						{
							lightingHolder.seekBar.setProgress(0);
							lightingHolder.seekBar.setOnSeekBarChangeListener(null);
						}

						lightingHolder.reconnect.setVisibility(View.VISIBLE);
						lightingHolder.reconnect.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mDeviceBundle.disconnect();
								mDeviceBundle.connect(12000);
							}
						});
					}
				}
				break;
			case PLUG:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
				// Plug rows are bound only when a gateway matches the UID; two final copies of it
				// are kept for the listeners below.
				mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());

				final TUTK_Gateway finalMDevice = mDevice;
				final TUTK_Gateway mDeviceBundle1 = mDevice;
				// When no gateway matches the UID, a freshly inflated plug row with no holder or
				// listeners is returned.
				if ((accessory != null) && (mDevice != null)) {

					holder = null;

					if ((convertView != null) && (convertView.getTag() instanceof SmartPlugViewHolder)) {
						holder = (SmartPlugViewHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(R.layout.smartplug_device_list, parent, false);

						holder = new SmartPlugViewHolder();
						holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
						holder.img = (ImageView) convertView.findViewById(R.id.img);

						holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);
						holder.title = (TextView) convertView.findViewById(R.id.title);
						holder.info = (TextView) convertView.findViewById(R.id.info);
						holder.status = (TextView) convertView.findViewById(R.id.status);

						holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
						holder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);

						holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
						holder.more = (ImageView) convertView.findViewById(R.id.img_more);

						convertView.setTag(holder);
					}

					// Icon and picture work as in the gateway branch: the type icon first, then a
					// stored picture by device UID when AID is 0, or by UID and AID otherwise.
					if (holder != null) {
						if (nResId != 0) {
							holder.img.setImageResource(nResId);
						}
						String path = null;
						DatabaseManager dm = new DatabaseManager(ScheduleListActivity.this);
						if (accessory.getAID() == 0) {
							path = dm.getPicPathByDeviceUID(mDeviceBundle1.mstrUid);
						} else {
							path = dm.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
						}
						if (path != null) {
							File file = new File(path);

							if ((file != null) && file.isFile() && file.exists()) {
								ImageLoader loader = ImageLoader.getInstance();
								loader.displayImage(Uri.fromFile(file).toString(), holder.img);
							}
						}

						// The title falls back from the accessory name to the gateway name to the
						// literal "SmartPlug". An empty string counts as missing.
						if ((accessory.getName() != null) && !accessory.getName().equals("")) {
							holder.title.setText(accessory.getName());
						} else {
							if ((mDevice.mstrName != null) && !mDevice.mstrName.equals("")) {
								holder.title.setText(mDevice.mstrName);
							} else {
								holder.title.setText("SmartPlug");
							}
						}
						// The info line starts as the accessory UID and is set again to the
						// gateway UID near the end of this branch; both come from the same lookup
						// key.
						holder.info.setText(accessory.getUID());

						// Whether the device counts as connected is decided by comparing the
						// localized status string with R.string.connConnected, not by the enum.
						// The reconnect button shows only when the texts differ.
						String strConnStatus = Activity_SmartPlug_List.getConnectionStatusString(ScheduleListActivity.this,
								mDevice.mConnStatus);
						if (strConnStatus.equals(getString(R.string.connConnected))) {
							holder.reconnect.setVisibility(View.INVISIBLE);

						} else {
							holder.reconnect.setVisibility(View.VISIBLE);
						}

						holder.status.setText(strConnStatus);

						holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
						holder.img_status.setBackgroundResource(R.drawable.btn_list_next_switch);

						// The dot colour, by contrast, uses the enum: red unless DevConnected,
						// green when connected. The class-code switch has no effect.
						if (mDevice.mConnStatus != DevConnStatus.DevConnected) {
							holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						} else if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
							holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

							switch (mDevice.musClassCode) {
							case TUTKGateway:
							case TUTK_Plug:
							case Plug_1_Dayang:
							case Plug_2_Dayang:
								break;
							default:
								break;
							}
						} else {
							holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}

						// The row opens Schedule_Activity only under the same string test that
						// hides the reconnect button. Otherwise both listeners are cleared, so a
						// recycled row cannot open the schedule.
						if (strConnStatus.equals(getString(R.string.connConnected))) {

							holder.root.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									Intent i = new Intent();

									bundle.putInt("AID", accessory.getAID());
									bundle.putShort("dev_classcode", (short) mDeviceBundle1.musClassCode.getValue());
									bundle.putString("dev_uid", accessory.getUID());
									bundle.putInt("accessoryType", (int) accessory.getType().getTypeID());

									i.putExtras(bundle);
									i.setClass(ScheduleListActivity.this, Schedule_Activity.class);
									startActivity(i);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});

							holder.root.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent event) {
									boolean consumed = false;

									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										view.setBackgroundColor(Color.argb(26, 0, 0, 0));
										break;
									case MotionEvent.ACTION_UP:
										view.setBackgroundColor(Color.argb(0, 0, 0, 0));
										break;
									case MotionEvent.ACTION_CANCEL:
										view.setBackgroundColor(Color.argb(0, 0, 0, 0));
									default:
										consumed = true;
										break;
									}

									return consumed;
								}
							});

						} else {
							holder.root.setOnClickListener(null);
							holder.root.setOnTouchListener(null);
						}

						// This listener is attached on every bind, even while the button is
						// hidden. A tap calls disconnect and then connect(15000). For the four
						// listed class codes it also hands the gateway's mIotcHACtrl to the
						// accessory and sends the CMD27 query; if that throws
						// NoSuchMethodException, the error is only logged.
						holder.reconnect.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								finalMDevice.disconnect();
								finalMDevice.connect(15000);
								switch (finalMDevice.musClassCode) {
								case TUTKGateway:
								case TUTK_Plug:
								case Plug_1_Dayang:
								case Plug_2_Dayang:
									accessory.setIotcHACtrl(finalMDevice.mIotcHACtrl);
									try {
										accessory.sendCMD27QueryFunction();
									} catch (NoSuchMethodException e) {
										e.printStackTrace();
									}
									break;
								default:
									break;

								}
							}

						});

						// UID and status text are written again from the gateway record, this time
						// using the gateway list's status wording, so this wording is what the row
						// shows.
						holder.info.setText(mDevice.mstrUid);
						holder.status
								.setText(Activity_Gateway_List.getConnectionStatusString(ScheduleListActivity.this, mDevice.mConnStatus));
					}
				} else {
					// With no matching gateway, the row is a freshly inflated plug layout with no
					// holder tag, so later binds never reuse it as a plug row.
					convertView = mInflater.inflate(R.layout.smartplug_device_list, parent, false);
				}
				break;

			case DOOR_SENSOR:
			case SMOKE_SENSOR:
			case WATERLEAK_SENSOR:
			case PIR_SENSOR:
			case GAS_SENSOR:
			case VIBRATE_SENSOR:
			case LEAK_SENSOR:
			case AIR_CONDITIONER:
			case PIR_1_Dayang:
			case Door_1_Dayang:
			case SIREN_SENSOR:
			case Siren_1_Dayang:
				mDevice = null;
				// For sensors, the device is first looked up among devices registered for this
				// accessory type, matching UIDs without regard to case. Only if that finds nothing
				// is the gateway list searched the same way.
				List<SmartDevBase> devAry = AllDeviceList.getSDBlistByAccType(accessory.getType());
				for (SmartDevBase device : devAry) {
					if (accessory.getUID().equalsIgnoreCase(device.mstrUid)) {
						mDevice = (TUTK_Gateway) device;
						break;
					}
				}
				// Fall back to the gateway list when no device of this accessory type matches the UID
				if (mDevice == null) {
					List<SmartDevBase> devArOfGateway = AllDeviceList
							.getSDBlistByClassCode(ClassCode.TUTKGateway);
					for (SmartDevBase device_temp : devArOfGateway) {
						if (accessory.getUID().toString().equalsIgnoreCase(device_temp.mstrUid)) {
							mDevice = (TUTK_Gateway) device_temp;
							break;
						}
					}
				}

				// Final copy so the listeners below can capture the chosen device.
				final TUTK_Gateway mDeviceBundle3 = mDevice;
				pirHolder = null;

				if ((convertView != null) && (convertView.getTag() instanceof PIRAccessoryViewHolder)) {
					pirHolder = (PIRAccessoryViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.gateway_senser_device_list, parent, false);

					pirHolder = new PIRAccessoryViewHolder();
					pirHolder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
					pirHolder.pic = (ImageView) convertView.findViewById(R.id.img);

					pirHolder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);

					pirHolder.title = (TextView) convertView.findViewById(R.id.title);
					pirHolder.info = (TextView) convertView.findViewById(R.id.info);
					pirHolder.status = (TextView) convertView.findViewById(R.id.status);

					pirHolder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);

					pirHolder.img_connectionStatus = (ImageView) convertView
							.findViewById(R.id.img_connectionStatus);
					pirHolder.btn_next = (ImageView) convertView.findViewById(R.id.btn_next);
					pirHolder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
					pirHolder.img_status_trig = (ImageView) convertView.findViewById(R.id.img_status_trig);

					convertView.setTag(pirHolder);
				}

				if (pirHolder != null) {
					// The icon is set without the zero check the other branches use, then a stored
					// picture may replace it. The picture lookup uses the device UID when AID is
					// 0, otherwise UID and AID.
					pirHolder.pic.setImageResource(SmartDevFactory.getIconResIdByAccessoryType(accessory.getType()));
					String path = null;
					DatabaseManager dm = new DatabaseManager(ScheduleListActivity.this);
					if (accessory.getAID() == 0) {
						path = dm.getPicPathByDeviceUID(mDeviceBundle3.mstrUid);
					} else {
						path = dm.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
					}
					if (path != null) {
						File file = new File(path);

						if ((file != null) && file.isFile() && file.exists()) {
							ImageLoader loader = ImageLoader.getInstance();
							loader.displayImage(Uri.fromFile(file).toString(), pirHolder.pic);
						}
					}
					// The title falls back from the accessory name to the device name to the
					// literal "Sensors".
					if ((accessory.getName() != null) && !accessory.getName().equals("")) {
						pirHolder.title.setText(accessory.getName());
					} else {
						if ((mDevice.mstrName != null) && !mDevice.mstrName.equals("")) {
							pirHolder.title.setText(mDevice.mstrName);
						} else {
							pirHolder.title.setText("Sensors");
						}
					}

					SmartDevFactory.getisWiFiOrGatewayByClassCode(mDeviceBundle3.musClassCode);

					// Gateway sensors get their status text from the accessory's own status value.
					// Door_1_Dayang devices get no status text from this bind. Every other device
					// gets text from its connection state.
					if (mDevice.musClassCode == ClassCode.TUTKGateway) {
						pirHolder.status.setText(
								Activity_Gateway_Sensor_List.getSensorConnectionStatusString(ScheduleListActivity.this,
										accessory.getStatus()));
					} else {
						if (mDevice.musClassCode != ClassCode.Door_1_Dayang) {
							pirHolder.status.setText(
									Activity_Pir_List.getConnectionStatusString(ScheduleListActivity.this, mDevice.mConnStatus));
						}
					}

					// A trigger value of 1 shows img_status. Any other value uses GONE rather than
					// INVISIBLE, so the indicator also gives up its space in the layout.
					try {

						if (accessory.getTrigger() == 1) {
							pirHolder.img_status.setVisibility(View.VISIBLE);
						} else {
							pirHolder.img_status.setVisibility(View.GONE);
						}

					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
					}

					// Dot colour rules: a gateway sensor is green only when the gateway is
					// connected and the accessory status equals 1. Door_1_Dayang follows
					// isredlight, red when true. Every other device is green when connected and
					// red otherwise.
					pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
					if (mDevice.musClassCode == ClassCode.TUTKGateway) {
						if ((mDevice.mConnStatus == DevConnStatus.DevConnected) && (accessory.getStatus() == 1)) {
							pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						} else {
							pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}
					} else if (mDevice.musClassCode == ClassCode.Door_1_Dayang) {
						if (mDevice.isredlight) {
							pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						} else {
							pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						}
					} else {
						if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
							pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						} else {
							pirHolder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}
					}

					// A gateway sensor is tappable under the same rule that makes its dot green,
					// and then its reconnect button is hidden and cleared.
					if (mDevice.musClassCode == ClassCode.TUTKGateway) {
						if ((mDevice.mConnStatus == DevConnStatus.DevConnected) && (accessory.getStatus() == 1)) {
							pirHolder.root.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									Intent i = new Intent();
									bundle.putInt("AID", accessory.getAID());
									bundle.putShort("dev_classcode", (short) mDeviceBundle3.musClassCode.getValue());
									bundle.putString("dev_uid", accessory.getUID());
									bundle.putInt("accessoryType", (int) accessory.getType().getTypeID());
									i.putExtras(bundle);
									i.setClass(ScheduleListActivity.this, Schedule_Activity.class);
									startActivity(i);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});

							pirHolder.root.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent event) {
									boolean consumed = false;

									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										view.setBackgroundColor(Color.argb(26, 0, 0, 0));
										break;
									case MotionEvent.ACTION_UP:
										view.setBackgroundColor(Color.argb(0, 0, 0, 0));
										break;
									case MotionEvent.ACTION_CANCEL:
										view.setBackgroundColor(Color.argb(0, 0, 0, 0));
									default:
										consumed = true;
										break;
									}

									return consumed;
								}
							});

							pirHolder.reconnect.setVisibility(View.INVISIBLE);
							pirHolder.reconnect.setOnClickListener(null);
						} else {
							pirHolder.root.setOnClickListener(null);
							pirHolder.root.setOnTouchListener(null);
							if (mDevice.musClassCode != ClassCode.Door_1_Dayang) {
								pirHolder.reconnect.setVisibility(View.VISIBLE);
								pirHolder.reconnect.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mDeviceBundle3.disconnect();
										mDeviceBundle3.connect(12000);
									}
								});
							} else {
								pirHolder.root.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										Intent i = new Intent();
										bundle.putInt("AID", accessory.getAID());
										bundle.putShort("dev_classcode", (short) mDeviceBundle3.musClassCode.getValue());
										bundle.putString("dev_uid", accessory.getUID());
										bundle.putInt("accessoryType", (int) accessory.getType().getTypeID());
										i.putExtras(bundle);
										i.setClass(ScheduleListActivity.this, Schedule_Activity.class);
										startActivity(i);
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								});

								pirHolder.root.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View view, MotionEvent event) {
										boolean consumed = false;

										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											view.setBackgroundColor(Color.argb(26, 0, 0, 0));
											break;
										case MotionEvent.ACTION_UP:
											view.setBackgroundColor(Color.argb(0, 0, 0, 0));
											break;
										case MotionEvent.ACTION_CANCEL:
											view.setBackgroundColor(Color.argb(0, 0, 0, 0));
										default:
											consumed = true;
											break;
										}

										return consumed;
									}
								});
							}
						}
					} else {
						// Devices that are not gateways become tappable whenever their own
						// connection state is DevConnected, with the reconnect button hidden and
						// cleared.
						if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
							pirHolder.root.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									Intent i = new Intent();
									bundle.putInt("AID", accessory.getAID());
									bundle.putShort("dev_classcode", (short) mDeviceBundle3.musClassCode.getValue());
									bundle.putString("dev_uid", accessory.getUID());
									bundle.putInt("accessoryType", (int) accessory.getType().getTypeID());
									i.putExtras(bundle);
									i.setClass(ScheduleListActivity.this, Schedule_Activity.class);
									startActivity(i);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});

							pirHolder.root.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent event) {
									boolean consumed = false;

									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										view.setBackgroundColor(Color.argb(26, 0, 0, 0));
										break;
									case MotionEvent.ACTION_UP:
										view.setBackgroundColor(Color.argb(0, 0, 0, 0));
										break;
									case MotionEvent.ACTION_CANCEL:
										view.setBackgroundColor(Color.argb(0, 0, 0, 0));
									default:
										consumed = true;
										break;
									}

									return consumed;
								}
							});
							pirHolder.reconnect.setVisibility(View.INVISIBLE);
							pirHolder.reconnect.setOnClickListener(null);
						} else {
							pirHolder.root.setOnClickListener(null);
							pirHolder.root.setOnTouchListener(null);
							if (mDevice.musClassCode != ClassCode.Door_1_Dayang) {
								pirHolder.reconnect.setVisibility(View.VISIBLE);
								pirHolder.reconnect.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mDeviceBundle3.disconnect();
										mDeviceBundle3.connect(12000);
									}
								});
							} else {
								pirHolder.root.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										Intent i = new Intent();
										bundle.putInt("AID", accessory.getAID());
										bundle.putShort("dev_classcode", (short) mDeviceBundle3.musClassCode.getValue());
										bundle.putString("dev_uid", accessory.getUID());
										bundle.putInt("accessoryType", (int) accessory.getType().getTypeID());
										i.putExtras(bundle);
										i.setClass(ScheduleListActivity.this, Schedule_Activity.class);
										startActivity(i);
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								});

								pirHolder.root.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View view, MotionEvent event) {
										boolean consumed = false;

										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											view.setBackgroundColor(Color.argb(26, 0, 0, 0));
											break;
										case MotionEvent.ACTION_UP:
											view.setBackgroundColor(Color.argb(0, 0, 0, 0));
											break;
										case MotionEvent.ACTION_CANCEL:
											view.setBackgroundColor(Color.argb(0, 0, 0, 0));
										default:
											consumed = true;
											break;
										}

										return consumed;
									}
								});
							}
						}
					}
				}
				break;
			default:
				break;

			}

			return convertView;
		}

		public final class IPComViewHolder {
			public LinearLayout root;
			public ImageView img;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageButton btnStatus;
			public ImageView btn_next;
			public ImageView imgStatus;

			public ImageView imgMaskLeft;
			public ImageView imgMaskRight;

			public CheckBox img_del;
			public TextView GCM_Prompt;
		}

		/**
		 * Caches the child views of group_lighting_device_list; getView fills every field here
		 * except info and more.
		 */
		public final class LightingAccessoryViewHolder {
			public RelativeLayout root;
			public ImageView img;

			public ImageButton reconnect;

			public LinearLayout seekbarLL;
			public SeekBar seekBar;

			public CheckBox img_del;
			public ImageView img_connectionStatus;
			public ImageView img_status;
			public TextView title;
			public TextView info;

			public TextView status;
			public ImageView more;
		}

		/**
		 * Caches the child views of gateway_senser_device_list used by the sensor branch; getView
		 * fills every field except more.
		 */
		public final class PIRAccessoryViewHolder {
			public RelativeLayout root;
			public ImageView pic;
			public ImageButton reconnect;
			public TextView title;
			public TextView info;
			public TextView status;

			public CheckBox img_del;
			public ImageView img_connectionStatus;
			public ImageView img_status;
			public ImageView img_status_trig;
			public ImageView btn_next;
			public ImageView more;
		}

		/**
		 * Caches the child views of smartplug_device_list; getView fills every field except btnDel
		 * and GCM_Prompt.
		 */
		public final class SmartPlugViewHolder {
			public RelativeLayout root;
			public ImageView img;

			public ImageButton reconnect;

			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_connectionStatus;
			public ImageView img_status;
			public CheckBox img_del;
			Button btnDel;
			public TextView GCM_Prompt;
			public ImageView more;
		}

		/**
		 * Caches the child views of group_gateway_device_list; getView fills every field except
		 * reconnect.
		 */
		public final class GatewayAccessoryViewHolder {
			public RelativeLayout root;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img;

			public ImageButton reconnect;

			public CheckBox img_del;
			public ImageView img_connectionStatus;
			public ImageView img_status;
			public ImageView more;
		}
	}

	@Override
	public void receiveSensorAllType(String mStrUID, ArrayList<Integer> arrayList) {

	}

	/**
	 * Merges a batch of accessories into list. Each incoming accessory replaces the first entry
	 * that equals it, after taking that entry's database primary key and avatar path, so locally
	 * stored data survives the swap. Incoming accessories with no equal entry are dropped, not
	 * added. A null array changes nothing and triggers no refresh; otherwise the adapter is
	 * refreshed once after the whole batch.
	 */
	@Override
	public void receiveAccessoryAll(String mStrUID, int accVer, int size, Accessory[] mAcc, boolean bIsLastCMDinEvent) {
		if (mAcc != null) {
			for (Accessory mAccJNI : mAcc) {
				for (int i = 0; i < list.size(); i++) {
					Accessory mAccDB = list.get(i);
					if (mAccDB.equals(mAccJNI)) {
						mAccJNI.setDatabasePrimaryKey(mAccDB.getDatabasePrimaryKey());
						mAccJNI.setAvatorPath(mAccDB.getAvatorPath());
						list.set(i, mAccJNI);
						break;
					}
				}

			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {

	}

	/**
	 * The same 27/28 data is merged into the global AllDeviceList.mAccessoryList and, separately,
	 * into list, because the adapter reads only list. The refresh then rebuilds rows from the
	 * merged result.
	 */
	@Override
	public void receive_27_28_Only_N_DataInfo(String UID, int accVer, byte[] N_DataInfo, boolean bIsLastCMDinEvent) {
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(UID,
				AllDeviceList.mAccessoryList, accVer, N_DataInfo);
		list = AccessoryFactory._N_27_28_DataInfoMergerAcc(UID, list, accVer, N_DataInfo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A device report only triggers a rebind, so getView reads the current device fields again.
	 */
	@Override
	public void receive_30_Device_Report() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void receiveDeleteAccessory(String UID, int accVer, int[] AID) {

	}

	@Override
	public void receive_29_DevVer(String UID) {

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(final String UID,
			final ArrayList<AccessoryDevicePushDataInfo> mDevPushDataInfoList) {

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String UID,
			ArrayList<AccessoryDevicePushDataInfo> mDevPushDataInfoList) {

	}

	/**
	 * A change in connection state triggers a rebind, so dots, status text, reconnect buttons and
	 * tap handling are worked out again for every visible row.
	 */
	@Override
	public void connectionStatusChanged(String uid, DevConnStatus devConnStatus, int nIotcErrCode) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String uid, int sid, int channelIdx, int cmd, Object extObject) {

	}

	@Override
	public void didCompleteReadData(String uid, int sid, int channelIdx, int cmd, Object extObject) {

	}

	@Override
	public void didResponse_queryDevicePassword(String uid, short res) {

	}
}
