/*
 * Shows the accessories found in AllDeviceList as a checklist. The user ticks which devices an
 * automation should act on and sets an on/off state for each, and the choices go back to the
 * caller. The adapter rebuilds its row list from AllDeviceList on every getCount call and keys
 * each accessory by its UID followed by its AID. The adapter and the activity share two
 * collections: switchStates maps each key to its toggle state, and accessory lists the ticked
 * keys. onClick reads both when Done is pressed and packs them into the result Intent.
 */
package com.tutk.Automation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bar title comes from the "Autom" extra, and the result carries the "Wat" and "Watis" extras
 * built in onClick.
 */
public class ActivityAutomationThenList extends SlidingFragmentActivity implements
		View.OnClickListener {
	private ListView groupList;
	private AutomationAddDeviceListAdapter automationAddDeviceListAdapter;
	private ImageButton bar_left_btn;
	private TextView txtActionBarRight;
	/**
	 * Keys (UID followed by AID) of the ticked rows, in ticking order; each index lines up with
	 * the selectedStates array built in onClick.
	 */
	private ArrayList<String> accessory = new ArrayList<String>();
	private String title;
	/**
	 * On/off choice per accessory key; getCount fills missing keys with true, and each row's
	 * toggle overwrites its own entry.
	 */
	private Map<String, Boolean> switchStates = new HashMap<String, Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature is requested before setContentView, as Window.requestFeature
		// requires, and is then hidden so that the custom title_bar_layout acts as the bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		// Sets the view shown behind the main content in the sliding menu.
		setBehindContentView(R.layout.menu_frame2);
		setContentView(R.layout.activity_add_automaton_list);
		if (getIntent() != null) {
			// The bar title stays null when there is no intent.
			title = getIntent().getExtras().getString("Autom");
		}
		RelativeLayout bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView txtBarText = (TextView) bar_layout.findViewById(R.id.bar_text);
		txtBarText.setText(title);
		bar_left_btn = (ImageButton) bar_layout
				.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);
		bar_left_btn.setOnClickListener(this);
		txtActionBarRight = (TextView) bar_layout
				.findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText("Done");
		txtActionBarRight.setOnClickListener(this);

		groupList = (ListView) findViewById(R.id.automatonList);
		automationAddDeviceListAdapter = new AutomationAddDeviceListAdapter(
				this);
		groupList.setAdapter(automationAddDeviceListAdapter);
	}

	@Override
	public void onClick(View v) {
		// On/off state of each selected accessory, in selection order
		boolean selectedStates[] = null;
		// With nothing ticked, selectedStates stays null and "Watis" carries null. Each
		// selectedStates entry matches the accessory key at the same index: ticking A then B gives
		// selectedStates = {state(A), state(B)}. Every ticked key has to be in switchStates
		// already, because the Boolean is unboxed.
		if (accessory.size() > 0) {
			selectedStates = new boolean[accessory.size()];
			int o = 0;
			for (String bb : accessory) {
				Log.d("UId", "indix = " + bb + "  " + switchStates.get(bb));
				selectedStates[o] = switchStates.get(bb);
				o++;
			}
		}
		Intent intent = new Intent();
		// Done falls through into the back case, so both buttons finish the activity, but only
		// Done sets a result; on back the caller gets Android's default RESULT_CANCELED with no
		// data.
		switch (v.getId()) {
		case R.id.bar_right_text_btn:
			Bundle bundle = new Bundle();
			// Example: ticking keys "A1" then "B2" with B2 toggled off sends Wat = [A1, B2] and
			// Watis = {true, false}.
			bundle.putStringArrayList("Wat", accessory);
			bundle.putBooleanArray("Watis", selectedStates);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		case R.id.bar_left_btn:
			finish();
			break;
		}
	}

	class AutomationAddDeviceListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Rows as of the latest getCount call; getItem and getView index into this list, so
		 * positions follow the fixed type order used in getCount.
		 */
		List<Accessory> ifThen = new ArrayList<Accessory>();
		public final class ViewHolder {
			public ImageView nTypeImg;
			public TextView nName;
			public TextView nType;
			public CheckBox img_del;
			public ToggleButton nOn_Off;
		}

		/**
		 * True until the first getCount call has seeded switchStates.
		 */
		private boolean isfavoritesDB = true;
		/**
		 * Single holder shared by all rows; it refers to the holder of whichever row getView bound
		 * last.
		 */
		private ViewHolder holder;

		public AutomationAddDeviceListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);

		}

		/**
		 * Rebuilds ifThen each time the ListView asks for the count, so added or removed devices
		 * appear after notifyDataSetChanged; rows come in the order Light_1_Dayang,
		 * Light_2_Dayang, Plug_1_Dayang, Plug_2_Dayang, Siren_1_Dayang, SIREN_SENSOR, PLUG, LIGHT.
		 */
		public int getCount() {
			ifThen.clear();
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.Light_1_Dayang));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.Light_2_Dayang));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.Plug_1_Dayang));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.Plug_2_Dayang));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.Siren_1_Dayang));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.SIREN_SENSOR));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.PLUG));
			ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.LIGHT));
			// On first use, every accessory starts switched on
			if (isfavoritesDB) {
				for (Accessory acc : ifThen) {
					Log.d("UId", "indix = " + acc.getUID() + acc.getAID() + "  true");
					switchStates.put(acc.getUID() + acc.getAID(), true);
				}
				// Seeding runs only once per adapter. Later getCount calls keep the toggled states,
				// and accessories that appear afterwards start switched on.
				isfavoritesDB = false;
			}
			// Every row key gets an entry here, because getView and onClick unbox switchStates
			// values for these keys.
			for (Accessory acc : ifThen) {
				if (!switchStates.containsKey(acc.getUID() + acc.getAID())) {
					switchStates.put(acc.getUID() + acc.getAID(), true);
				}
			}
			return ifThen.size();
		}

		public Object getItem(int position) {
			return ifThen.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one row: an icon by type, a display name, the toggle from switchStates and the
		 * tick box from accessory; both listeners write back into those shared collections.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Accessory favoritesDB = (Accessory) getItem(position);
			TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(favoritesDB
					.getUID());
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.automation_add_list, parent, false);
				holder = new ViewHolder();
				holder.nTypeImg = (ImageView) convertView
						.findViewById(R.id.nTypeImg);
				holder.nName = (TextView) convertView.findViewById(R.id.nName);
				holder.nType = (TextView) convertView.findViewById(R.id.nType);
				holder.nOn_Off = (ToggleButton) convertView
						.findViewById(R.id.nOn_Off);
				holder.img_del = (CheckBox) convertView
						.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				// Any other type leaves the image view as it is.
				switch (favoritesDB.getType()) {
				default:
					break;
				case LIGHT:
				case Light_1_Dayang:
				case Light_2_Dayang:
					holder.nTypeImg
							.setImageResource(R.drawable.icon_lighting_list);
					break;
				case PLUG:
				case Plug_1_Dayang:
				case Plug_2_Dayang:
					holder.nTypeImg
							.setImageResource(R.drawable.icon_smartplug_list);
					break;
				case PIR_1_Dayang:
				case PIR_SENSOR:
					holder.nTypeImg.setImageResource(R.drawable.icon_pir_list);
					break;
				case SIREN_SENSOR:
				case Siren_1_Dayang:
					holder.nTypeImg
							.setImageResource(R.drawable.icon_siren_list);
					break;
				case IPCAMERA_SENSOR:
				case IPCAM:
					holder.nTypeImg.setImageResource(R.drawable.icon_ipcam_list); 
					break;
				}
				// The display name falls back in this order: the accessory name unless it is empty
				// or the text "null", then the gateway's mstrName, then a generic name from
				// getName.
				if (favoritesDB.getName() != null
						&& !favoritesDB.getName().equals("")
						&& !favoritesDB.getName().equals("null")) {
					holder.nName.setText(favoritesDB.getName());
				} else {
					if (gateway.mstrName != null
							&& !gateway.mstrName.equals("")) {
						holder.nName.setText(gateway.mstrName);
					} else {
						holder.nName.setText(getName(favoritesDB.getType()));
					}
				}
				holder.nType.setVisibility(View.GONE);
				holder.nOn_Off.setVisibility(View.VISIBLE);
				Log.d("UId", "indix = " + favoritesDB.getUID()
						+ favoritesDB.getAID() + "  true " + switchStates.size());
				// The old listener is detached before setChecked because a recycled row still
				// carries the listener for the accessory it showed before, and setChecked would
				// otherwise store this row's state under that other key.
				holder.nOn_Off.setOnCheckedChangeListener(null);
				holder.nOn_Off.setChecked(switchStates.get(favoritesDB.getUID() +  favoritesDB.getAID()));
				holder.nOn_Off
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								buttonView.setChecked(isChecked);
								// Each toggle change is stored under this row's key, so the state
								// survives scrolling and reaches onClick.
								switchStates.put(favoritesDB.getUID()
										+ favoritesDB.getAID(), isChecked);
								Log.d("UId", "off = " + favoritesDB.getUID()
										+ favoritesDB.getAID() + "    " + isChecked
										+ holder.nOn_Off.isChecked());
							}
						});
				// Detached for the same reason as the toggle listener; the box is then checked
				// only when this key is in accessory.
				holder.img_del.setOnCheckedChangeListener(null);
				holder.img_del.setChecked(accessory.contains(favoritesDB.getUID()
						+ favoritesDB.getAID()));
				holder.img_del
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Ticking appends the key, so accessory keeps ticking order;
								// unticking removes the key's first occurrence through
								// ArrayList.remove(Object).
								if (isChecked) {
									accessory.add(favoritesDB.getUID()
											+ favoritesDB.getAID());
									Log.d("UId",
											favoritesDB.getUID()
													+ "   "
													+ switchStates.get(favoritesDB
															.getUID()
															+ favoritesDB
																	.getAID()));
								} else {
									accessory.indexOf(favoritesDB.getUID()
											+ favoritesDB.getAID());
									accessory.remove(favoritesDB.getUID()
											+ favoritesDB.getAID());
									Log.d("UId",
											favoritesDB.getUID()
													+ "    "
													+ switchStates.get(favoritesDB
															.getUID()
															+ favoritesDB
																	.getAID()));
								}
								// The refresh makes getCount rebuild ifThen and rebinds every
								// visible row.
								automationAddDeviceListAdapter
										.notifyDataSetChanged();
							}
						});

			}
			return convertView;
		}

		/**
		 * Generic label by type; siren types have no case and get "Device", and a null type gives
		 * the empty string.
		 */
		private String getName(AccessoryType type) {
			String strName = "";
			if (type != null) {
				switch (type) {
				default:
					strName = "Device";
					break;
				case LIGHT:
				case Light_1_Dayang:
				case Light_2_Dayang:
					strName = "Lighting";
					break;
				case PLUG:
				case Plug_1_Dayang:
				case Plug_2_Dayang:
					strName = "SmartPlug";
					break;
				case PIR_1_Dayang:
				case PIR_SENSOR:
					strName = "MotionSensor";
					break;
				case IPCAMERA_SENSOR:
				case IPCAM:
					strName = "Cameras";
					break;
				}
			}
			return strName;
		}
	}
}
