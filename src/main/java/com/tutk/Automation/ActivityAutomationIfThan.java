/*
 * Lets the user build or edit an automation rule made of trigger accessories (IF) and controlled
 * accessories (THEN), and save it under a name. Two grids show mDate_IfMap and mDate_ThenMap
 * through the inner adapter. Tapping a tile starts a chooser activity for result, and
 * onActivityResult rebuilds the matching list from the returned keys and sets ifTrue or thenTrue.
 * When an SID extra arrives, a worker thread fetches that rule and the handler fills both lists
 * and switches httpMethod from POST to PUT. Save posts the lists on another worker thread, and the
 * handler either closes the screen or shows a failure dialog.
 */
package com.tutk.Automation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns both lists and both adapters. Every list change happens on the UI thread, in onCreate,
 * onActivityResult or the handler, and is followed by notifyDataSetChanged on the matching
 * adapter.
 */
public class ActivityAutomationIfThan extends Activity implements
		View.OnClickListener {
	private TextView bar_left_text_btn, txtActionBarRight;

	private EditText new_Name;
	/**
	 * Action entries for the THEN grid. Every rebuild ends the list with an 'Add' placeholder
	 * tile.
	 */
	private List<AutomationDB> mDate_ThenMap;
	/**
	 * Condition entries for the IF grid. An 'Add' placeholder is present only while no trigger is
	 * chosen, because a loaded or picked non-empty list gets none.
	 */
	private List<AutomationDB> mDate_IfMap;
	private GridView mThen;
	private GridView mIf;
	private SmartplugGridListAdapter thenListAdapter, ifListAdapter;

	/**
	 * Passed to startActivityForResult so onActivityResult can tell which list the returned keys
	 * belong to.
	 */
	public static final int REQUESTCODE_CHOOSEACCESSORIES_IF = 1;
	public static final int REQUESTCODE_CHOOSEACCESSORIES_THEN = 2;

	/**
	 * Save posts only when both flags are true. Each flag is set from whether the last pick for
	 * its list returned any keys, and both are set together when a rule is loaded.
	 */
	boolean ifTrue = false;// 如果
	boolean thenTrue = false;// 那么

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_automaton_if_than);

		final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView bar_center_text = (TextView) titleBar
				.findViewById(R.id.bar_text);
		bar_center_text.setText("Actions");

		bar_left_text_btn = (TextView) titleBar
				.findViewById(R.id.bar_left_text_btn);
		bar_left_text_btn.setVisibility(View.VISIBLE);
		bar_left_text_btn.setText("Cancel");
		bar_left_text_btn.setOnClickListener(this);

		txtActionBarRight = (TextView) titleBar
				.findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText("Save");
		// The Save label starts black and turns white after the first chooser result that carries
		// extras.
		txtActionBarRight.setTextColor(getResources().getColor(R.color.black));
		txtActionBarRight.setOnClickListener(this);

		new_Name = (EditText) findViewById(R.id.new_Name);

		// This local SID is separate from the field of the same name. The field stays null until
		// the handler stores the loaded rule's SID, and Save sends the field.
		String SID;
		if (getIntent() != null) {
			SID = getIntent().getExtras().getString("SID");

			// An existing rule is being edited: load it and switch to PUT
			if (SID != null) {
				// Loading an existing rule runs off the UI thread. If the request throws, the
				// handler receives a null "json", reports the failure and the lists keep their
				// placeholders.
				mProgressDialog = ProgressDialog.show(
						ActivityAutomationIfThan.this, null, "Searching...",
						true);

				// The reply reaches the handler as message 0, with the raw text under 'json'. The
				// handler, not this thread, touches the lists and views.
				new Thread() {
					@Override
					public void run() {
						String reply = null;
						try {
							reply = JsonUtil
									.getRulesCode(SID);

						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("json", reply);
						msg.setData(b);
						msg.what = 0;
						handler.sendMessage(msg);

						Log.d("POST", "" + reply);
					}
				}.start();
			}
		}

		mThen = (GridView) findViewById(R.id.mThen);

		mIf = (GridView) findViewById(R.id.mIf);

		// A transparent selector keeps the THEN grid from painting a highlight behind tapped
		// tiles.
		mThen.setSelector(new ColorDrawable(0));

		// Both lists are always null at this point in onCreate, so each begins as a single 'Add'
		// placeholder entry.
		if (mDate_IfMap == null) {
			mDate_IfMap = new ArrayList<AutomationDB>();
			mDate_IfMap.add(new AutomationDB("Add"));
		}

		if (mDate_ThenMap == null) {
			mDate_ThenMap = new ArrayList<AutomationDB>();
			mDate_ThenMap.add(new AutomationDB("Add"));
		} else {
			mDate_ThenMap.add(new AutomationDB("Add"));
		}

		// The adapter stores a reference to the list it is given. Clearing and refilling that
		// list, then calling notifyDataSetChanged, is enough to redraw the grid.
		ifListAdapter = new SmartplugGridListAdapter(
				ActivityAutomationIfThan.this);
		ifListAdapter.setIfThen(true, mDate_IfMap);
		mIf.setAdapter(ifListAdapter);
		mIf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int i, long l) {
				if (ifListAdapter != null) {
					ifListAdapter.notifyDataSetChanged();
				}
				// A placeholder tile opens the trigger chooser with only the 'IF' marker. A real
				// tile also passes its UID, accessory type id and name, and both use the IF
				// request code.
				if (mDate_IfMap.get(i).getNickName().equals("Add")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Autom", "IF");

					intent.putExtras(bundle);
					intent.setClass(ActivityAutomationIfThan.this,
							ActivityAutomationIFList.class);
					startActivityForResult(intent,
							REQUESTCODE_CHOOSEACCESSORIES_IF);
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Autom", "IF");

                    bundle.putString("UID", mDate_IfMap.get(i).getUID());
                    bundle.putInt("TYPE", mDate_IfMap.get(i).getType().getTypeID());
                    bundle.putString("dev_name", mDate_IfMap.get(i).getNickName());
					intent.putExtras(bundle);
					intent.setClass(ActivityAutomationIfThan.this,
							ActivityAutomationIFList.class);
					startActivityForResult(intent,
							REQUESTCODE_CHOOSEACCESSORIES_IF);
				}
			}
		});
		thenListAdapter = new SmartplugGridListAdapter(
				ActivityAutomationIfThan.this);
		thenListAdapter.setIfThen(false, mDate_ThenMap);
		mThen.setAdapter(thenListAdapter);
		mThen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int i, long l) {
				if (ifListAdapter != null) {
					ifListAdapter.notifyDataSetChanged();
				}
				// Both branches start the action chooser with only the 'THEN' marker, so a
				// placeholder tap and an existing-action tap open it the same way.
				if (mDate_ThenMap.get(i).getNickName().equals("Add")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Autom", "THEN");

					intent.putExtras(bundle);
					intent.setClass(ActivityAutomationIfThan.this,
							ActivityAutomationThenList.class);
					startActivityForResult(intent,
							REQUESTCODE_CHOOSEACCESSORIES_THEN);
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Autom", "THEN");

					intent.putExtras(bundle);
					intent.setClass(ActivityAutomationIfThan.this,
							ActivityAutomationThenList.class);
					startActivityForResult(intent,
							REQUESTCODE_CHOOSEACCESSORIES_THEN);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Save checks in order that a trigger is chosen, then an action, then a non-empty name.
		// Each failed check shows a toast and sends nothing.
		switch (v.getId()) {
		case R.id.bar_left_text_btn:
			finish();
			break;
		case R.id.bar_right_text_btn:
			if (ifTrue) {
				if (thenTrue) {
					if (new_Name.getText().toString().equals(null) || new_Name.getText().toString().equals("")) {
						Toast.makeText(ActivityAutomationIfThan.this,
								"Please fill in the name",
								Toast.LENGTH_SHORT).show();
						break;
					}

					// The progress dialog stays up until the handler receives message 1 or 2.
					mProgressDialog = ProgressDialog.show(
							ActivityAutomationIfThan.this, null, "Searching...",
							true);

					new Thread() {
						@Override
						public void run() {
							String reply = null;
							try {
								// httpMethod and SID are POST and null for a new rule. After the
								// handler has loaded an existing rule, they are PUT and that
								// rule's SID.
								reply = JsonUtil
										.postRulesCode(httpMethod, SID, new_Name.getText()
												.toString(), mDate_IfMap,
												mDate_ThenMap, null);

							} catch (Exception e) {
								e.printStackTrace();
							}
							// A null reply (the request threw) or the literal text 'error' counts
							// as failure and becomes message 2; anything else becomes message 1.
							// Both are delivered after 500 ms.
							if (reply == null || reply.equals("error"))
								handler.sendEmptyMessageDelayed(2, 500);
							else
								handler.sendEmptyMessageDelayed(1, 500);

							Log.d("POST", "" + reply);
						}
					}.start();

				} else {
					Toast.makeText(this,
							"Please choose the controlled equipment",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "Choose the trigger device",
						Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}

	/**
	 * Bound to the thread that creates the activity, so the workers use it to hand results back to
	 * the UI. Message 0 carries a loaded rule, 1 means a successful save and 2 a failed save.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 0:
				String json = message.getData().getString("json");
				Log.d("POST3", "" + json);
				Automation resultRules = null;
				if (json != null) {
					resultRules = JsonParser
							.parseRulesResult(json);
					Log.d("POST3", json);

				} else {
					Log.d("POST3", "null");
				}

				Log.d("POST", "000000________0000");

				// With a parsed rule, the loaded actions and conditions replace the placeholders
				// and the THEN list gets its trailing 'Add' tile back. Both flags are set, so Save
				// is allowed at once.
				if (resultRules != null) {
					mDate_IfMap.clear();
					mDate_ThenMap.clear();
					mDate_ThenMap.addAll(((Automation) resultRules).getAction());
					mDate_IfMap.addAll(((Automation) resultRules)
							.getCondition());
					mDate_ThenMap.add(new AutomationDB("Add"));
					new_Name.setText(((Automation) resultRules).getName());
					thenTrue = ifTrue = true;
					// From here on Save updates this rule with PUT instead of creating a new one.
					SID = ((Automation) resultRules).getSid();
					httpMethod = "PUT";
					Log.d("POST", "000000________0000");

				} else {
					// On failure the lists keep their 'Add' placeholders, and the rule stays in
					// POST mode with a null SID.
					new AlertDialog.Builder(ActivityAutomationIfThan.this).setMessage("Loading failed!").setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), null).show();
				}

				ifListAdapter.notifyDataSetChanged();
				thenListAdapter.notifyDataSetChanged();

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				break;
			case 1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// -1 is Activity.RESULT_OK, which tells the caller that a rule was saved.
				setResult(-1);
				finish();
				break;
			case 2:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAutomationIfThan.this);
				builder.setMessage("Failed to add rules.")
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Leaving the screen after a failed save discards the edits.
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
			// Returning false also passes the message to Handler.handleMessage, which this plain
			// Handler leaves empty.
			return false;
		}
	});

	/**
	 * POST creates a rule. The handler switches this to PUT once an existing rule has loaded.
	 */
	private String httpMethod = "POST";
	private String SID = null;
	private ProgressDialog mProgressDialog = null;

	/**
	 * Shared by every getView call of both adapters. It only holds the holder of the tile being
	 * bound at that moment.
	 */
	private SmartplugGridListAdapter.ViewHolder holder = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			if (data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				// Only RESULT_OK is handled, so a cancelled pick leaves the list as it was.
				if (requestCode == REQUESTCODE_CHOOSEACCESSORIES_IF) {
					switch (resultCode) {
					case Activity.RESULT_OK:
						// The pick replaces the whole trigger list, including any placeholder.
						mDate_IfMap.clear();

						ArrayList<String> selectedKeys = bundle
								.getStringArrayList("Wat");
						// The single event value from the chooser is applied to every selected
						// trigger.
						int event = bundle.getInt("Event");
						for (String acc : selectedKeys) {
							// Each entry is a 20-character UID followed by the accessory id
							String uid = acc.substring(0, 20);
							// Example: a key made of the 20 UID characters followed by '3' gives
							// aid 3. A non-numeric tail would make parseInt throw.
							String aid = acc.substring(20, acc.length());
							Log.i("Wat", "uid = " + uid + " aid = " + aid);
							Accessory buffAcc = AllDeviceList.getAccByUIDAID(uid,
									Integer.parseInt(aid));
							AutomationDB auto = new AutomationDB();
							auto.setUID(buffAcc.getUID());

							auto.setNickName("" + buffAcc.getName());
							auto.setType(buffAcc.getType());
							// Events holds the event type for the accessory type. EventsA holds
							// the chosen event, which the IF tile displays.
							auto.setEvents(ControlByteArray.getEventType(buffAcc
									.getType()));
							auto.setEventsA(event);
							mDate_IfMap.add(auto);
						}
						// An empty pick restores the placeholder and blocks Save. A non-empty pick
						// leaves no 'Add' tile, so later edits go through tapping an existing
						// trigger.
						if (selectedKeys.size() < 1) {
							mDate_IfMap.add(new AutomationDB("Add"));
							ifTrue = false;
						} else {
							ifTrue = true;
						}

						ifListAdapter.notifyDataSetChanged();
						break;
					}
				}

				if (requestCode == REQUESTCODE_CHOOSEACCESSORIES_THEN) {
					switch (resultCode) {
					case Activity.RESULT_OK:
						mDate_ThenMap.clear();
						// Watis runs parallel to Wat: entry i is the on/off state for the i-th
						// key, so it needs at least as many entries as Wat.
						boolean[] bool =  bundle.getBooleanArray("Watis");
						ArrayList<String> selectedKeys = bundle
								.getStringArrayList("Wat");
						int i = 0;
						for (String acc : selectedKeys) {
							String uid = acc.substring(0, 20);
							String aid = acc.substring(20, acc.length());
							Log.i("Wat", "uid = " + uid + " aid = " + aid
									+ " off " + bool[i]);
							Accessory buffAcc = AllDeviceList.getAccByUIDAID(uid,
									Integer.parseInt(aid));
							AutomationDB auto = new AutomationDB();
							auto.setUID(buffAcc.getUID());

							auto.setNickName("" + buffAcc.getName());
							auto.setType(buffAcc.getType());
							auto.setIsOff(bool[i++]);
							mDate_ThenMap.add(auto);
						}
						if (selectedKeys.size() < 1) {
							thenTrue = false;
						} else {
							thenTrue = true;
						}
						// Unlike the IF list, this list always gets the placeholder appended, even
						// after a non-empty pick.
						mDate_ThenMap.add(new AutomationDB("Add"));
						thenListAdapter.notifyDataSetChanged();
						break;
					}
				}

				// Runs for any returned extras, whatever the request or result code.
				txtActionBarRight.setTextColor(getResources().getColor(R.color.white));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds one of the two lists to a grid. isIfThen decides whether tiles show the trigger's
	 * event text or an on/off switch.
	 */
	class SmartplugGridListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private List<AutomationDB> mDate;

		boolean isIfThen = true;

		public SmartplugGridListAdapter(Context context) {
		
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mDate.size();
		}

		public Object getItem(int position) {
			return mDate.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setIfThen(boolean isIfThen, List<AutomationDB> mDate) {
			this.isIfThen = isIfThen;
			this.mDate = mDate;
		}

		/**
		 * Before drawing, each entry with a UID is refreshed from the device list. Its name comes
		 * from the gateway with that UID, its type from that UID's accessory with id 0, and its
		 * off state from its control bytes.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final AutomationDB auto = (AutomationDB) getItem(position);
			if (auto.getUID() != null) {
				Accessory acc = AllDeviceList.getAccByUIDAID(auto.getUID(), 0);

				TUTK_Gateway tutkGateway = AllDeviceList.getGatewayByUID(auto.getUID());
				if (tutkGateway != null) {
					// A gateway without a name, or no gateway at all, leaves an empty name, which
					// later falls back to a type label.
					if(tutkGateway.mstrName!=null){
						auto.setNickName("" + tutkGateway.mstrName);
					}else {
						auto.setNickName("");
					}

				}else{
					auto.setNickName("");
				}
				auto.setType(acc.getType());

					// The entry counts as off (isOff true) when its control bytes equal the type's
					// state-1 bytes. The switch below writes exactly those bytes when it sets
					// isOff.
					if (auto.getControl() != null) {
						auto.setIsOff(ControlByteArray.getByteArray(
								auto.getType(), 1).equals(auto.getControl()));
					}
				Log.d("sheng",
						acc.getName() + " = " + auto.getNickName() + " = "
								+ auto.getUID() + " =  " + auto.isOff());
			}

			// Tiles are recycled. A new tile gets a holder stored as its tag, and a reused tile
			// returns the stored holder.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.automation_gridview_itm, parent, false);

				holder = new ViewHolder();

				holder.nOn_Off = (ImageButton) convertView
						.findViewById(R.id.to_On_Off);
				holder.mTaby = (ImageView) convertView.findViewById(R.id.mTaby);

				holder.mAutomationNume = (TextView) convertView
						.findViewById(R.id.mAutomationNume);
				holder.mAutomationType = (TextView) convertView
						.findViewById(R.id.mAutomationType);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null)

				if (auto.getNickName().equals("Add")) {
					holder.mTaby.setImageResource(R.drawable.btn_bigplus);
					holder.nOn_Off.setVisibility(View.GONE);
					holder.mAutomationNume.setVisibility(View.GONE);
					holder.mAutomationType.setVisibility(View.INVISIBLE);
				} else {
					holder.mAutomationNume.setVisibility(View.VISIBLE);
					if (isIfThen) {
						holder.nOn_Off.setVisibility(View.GONE);
						holder.mAutomationType.setVisibility(View.VISIBLE);
						holder.mAutomationType.setText(ControlByteArray
									.getEventTypeString(auto.getEventsA()));
					} else {
						holder.nOn_Off.setVisibility(View.VISIBLE);
						holder.mAutomationType.setVisibility(View.GONE);
					}
					// Empty names and the literal text 'null' fall back to the type's generic
					// label from getName.
					if (auto.getNickName() != null && !auto.getNickName().equals("")
							&& !auto.getNickName().equals("null")) {
						holder.mAutomationNume.setText(auto.getNickName());
					} else {
						holder.mAutomationNume.setText(getName(auto.getType()));
					}

					if (auto.getType() != null) {

						// Door sensors get an icon chosen from both the type and the chosen event.
						// The other listed types use a fixed icon, and unlisted types set no icon
						// here.
						switch (auto.getType()) {
						case DOOR_SENSOR:
						case Door_1_Dayang:
							holder.mTaby.setImageResource(ControlByteArray
									.getTypeStringByClassCode(auto.getType(),
											auto.getEventsA()));
							break;
						case SIREN_SENSOR:
						case Siren_1_Dayang:
							holder.mTaby
									.setImageResource(R.drawable.icon_siren_list);
							break;
						case PIR_SENSOR:
						case PIR_1_Dayang:
							holder.mTaby
									.setImageResource(R.drawable.icon_pir_list);
							break;
						case LIGHT:
						case Light_1_Dayang:
						case Light_2_Dayang:
							holder.mTaby.setImageResource(R.drawable.icon_lighting_list);
							break;
						case PLUG:
						case Plug_1_Dayang:
						case Plug_2_Dayang:
							holder.mTaby.setImageResource(R.drawable.icon_smartplug_list);
							break;
						case IPCAM:
						case IPCAMERA_SENSOR:
							holder.mTaby.setImageResource(R.drawable.icon_ipcam_list);
							break;
						}

						// isOff true draws the ios_switch_on image, and false draws
						// ios_switch_off.
						if (auto.isOff()) {
							holder.nOn_Off
									.setImageResource(R.drawable.ios_switch_on);
						} else {
							holder.nOn_Off
									.setImageResource(R.drawable.ios_switch_off);
						}

						// Example: isOff false, tap, isOff becomes true and the control becomes
						// the state-1 bytes. The redraw then compares against the state-1 bytes
						// and keeps isOff true. A second tap writes state 2 and clears it.
						holder.nOn_Off.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Log.d("UId", "then = " + auto.isOff());

								if (auto.isOff()) {
									auto.setIsOff(false);
								} else {
									auto.setIsOff(true);
								}
								auto.setControl(ControlByteArray.getByteArray(
										auto.getType(),
										auto.isOff() ? 1 : 2 ));

								Log.d("UId", "then = " + auto.isOff());
								thenListAdapter.notifyDataSetChanged();
							}

						});
					} else {
						// An entry whose type could not be resolved hides its icon and switch and
						// says the device is missing.
						holder.mTaby
								.setImageResource(R.drawable.icon_default);
						holder.mTaby.setVisibility(View.GONE);
						holder.nOn_Off.setVisibility(View.INVISIBLE);
						holder.mAutomationNume.setText("You don't have this device");
					}

				}

			return convertView;
		}

		/**
		 * Maps each type family to a generic label. A null type gives an empty string, and
		 * unlisted types give 'Device'.
		 */
		private String getName(AccessoryType accessoryType) {
			String name = "";
			if(accessoryType != null){
				switch (accessoryType) {
				case DOOR_SENSOR:
				case Door_1_Dayang:
					name = "Door";
					break;
				case SIREN_SENSOR:
				case Siren_1_Dayang:
					name = "Siren";
					break;
				case PIR_SENSOR:
				case PIR_1_Dayang:
					name = "MotionSensor";
					break;
				case LIGHT:
				case Light_1_Dayang:
				case Light_2_Dayang:
					name = "Lighting";
					break;
				case PLUG:
				case Plug_1_Dayang:
				case Plug_2_Dayang:
					name = "SmartPlug";
					break;
				case IPCAM:
				case IPCAMERA_SENSOR:
					name = "Cameras";
					break;
				default:
					name = "Device";
					break;
				}
			}

			return name;
		}

		/**
		 * Caches a tile's four views so getView avoids repeated findViewById lookups on recycled
		 * tiles.
		 */
		public final class ViewHolder {
			public TextView mAutomationNume;

			public TextView mAutomationType;

			public ImageView mTaby;
			public ImageButton nOn_Off;
		}

	}

}
