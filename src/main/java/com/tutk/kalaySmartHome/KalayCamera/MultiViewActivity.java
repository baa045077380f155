/*
 * Lists DeviceList through an ArrayAdapter built on the shared list itself, so rows that
 * InitCamActivity changes appear on the next redraw without copying. A tap reconnects a row that
 * is not connected, or else opens LiveViewActivity for it, and the returned channel is written
 * back into the row. Push counts come from a broadcast whose action is this class's name. The
 * receiver lives from onCreate to onDestroy, so counts also grow while the screen is behind
 * another one. Adding a device through "+" always finishes this screen and hands qr_codeActivity's
 * result and extras up to the hub.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;

/**
 * The hub's camera screen: one row per camera with its connection state and the count of pushes
 * received for it while this screen is open. A connected row opens LiveViewActivity; another one
 * connects again. "+" adds a device through qr_codeActivity and passes its result up to the hub.
 */
public class MultiViewActivity extends InitCamActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_ADD_DEVICE = 0;
	private static final int REQUEST_CODE_CAMERA_VIEW = 1;

	private ArrayAdapter<DeviceInfo> adapter;

	/** Counts the pushes that IOTC_GCM_IntentService broadcasts for a camera. */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String uid = intent.getStringExtra("dev_uid");
			for (DeviceInfo dev : DeviceList) {
				// Every row with that UID is counted, ignoring case; a UID with no row changes
				// nothing but still triggers a redraw.
				if (dev.UID.equalsIgnoreCase(uid))
					dev.n_gcm_count++;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.title_activity_ipcamera));

		setContentView(R.layout.multiviewactivity);
		findViewById(R.id.button_plus).setOnClickListener(this);

		// The adapter wraps DeviceList itself, not a copy; the base getView fills text1 from
		// toString, and the override then replaces that text.
		adapter = new ArrayAdapter<DeviceInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, DeviceList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				DeviceInfo dev = getItem(position);
				// An empty Status, from a row not yet started, is shown as connecting rather than
				// blank.
				String name = dev.NickName;
				// Example: nickname Garage with 3 pushes shows as "Garage (3)"; a count of 0 shows
				// the bare name.
				if (dev.n_gcm_count > 0)
					name += " (" + dev.n_gcm_count + ")";
				((TextView) view.findViewById(android.R.id.text1)).setText(name);
				((TextView) view.findViewById(android.R.id.text2)).setText(dev.UID + "  "
						+ (dev.Status.equals("") ? getText(R.string.connstus_connecting) : dev.Status));
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.lstCameraList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes DeviceList directly because the adapter shows that list in
				// the same order.
				openCamera(DeviceList.get(position));
			}
		});

		registerReceiver(pushReceiver, new IntentFilter(MultiViewActivity.class.getName()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws so that statuses and counts changed while another screen was in front show at
		// once.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(pushReceiver);
	}

	private void openCamera(DeviceInfo dev) {
		MyCamera camera = null;
		for (HomeAutomationCamera cam : ActivityDevicesMain_Gi.mCameraList) {
			// Matched by UID only, unlike LiveViewActivity, which also checks the UUID; the last
			// match wins.
			if (dev.UID.equals(cam.getCamera().getUID()))
				camera = cam.getCamera();
		}
		if (camera == null)
			return;
		// The row is compared with the localized connected string, so any other status, including
		// empty or connecting, starts a fresh connection instead of opening the view.
		if (!dev.Status.equals(getText(R.string.connstus_connected).toString())) {
			reconnect(camera, dev);
			adapter.notifyDataSetChanged();
			return;
		}
		// Opening the camera clears its push count.
		dev.n_gcm_count = 0;
		Intent intent = new Intent(this, LiveViewActivity.class);
		intent.putExtra("dev_uid", dev.UID);
		intent.putExtra("dev_uuid", dev.UUID);
		intent.putExtra("dev_nickname", dev.NickName);
		intent.putExtra("conn_status", dev.Status);
		intent.putExtra("view_acc", dev.View_Account);
		intent.putExtra("view_pwd", dev.View_Password);
		intent.putExtra("camera_channel", dev.ChannelIndex);
		startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_plus) {
			startActivityForResult(new Intent(this, qr_codeActivity.class), REQUEST_CODE_ADD_DEVICE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_ADD_DEVICE:
			// The hub reads the same extras from this screen as from qr_codeActivity.
			Intent intent = new Intent(this, ActivityDevicesMain_Gi.class);
			if (data != null && data.getExtras() != null)
				intent.putExtras(data.getExtras());
			setResult(resultCode, intent);
			finish();
			break;
		case REQUEST_CODE_CAMERA_VIEW:
			if (resultCode == RESULT_OK) {
				String dev_uuid = data.getStringExtra("dev_uuid");
				String dev_uid = data.getStringExtra("dev_uid");
				for (DeviceInfo dev : DeviceList) {
					// Only the first row that matches both IDs takes the channel; 0 is used if the
					// extra is missing.
					if (dev_uuid.equalsIgnoreCase(dev.UUID) && dev_uid.equalsIgnoreCase(dev.UID)) {
						dev.ChannelIndex = data.getIntExtra("camera_channel", 0);
						break;
					}
				}
			}
			break;
		}
	}
}
