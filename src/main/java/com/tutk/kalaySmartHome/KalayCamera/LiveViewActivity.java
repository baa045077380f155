/*
 * Plays one channel of a camera that another screen connected. onCreate picks the MyCamera from
 * ActivityDevicesMain_Gi.mCameraList whose UID and UUID match the extras. onResume starts showing
 * that channel and attaches it to the monitor view, and onPause undoes both in reverse order. The
 * camera is never connected or disconnected here.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tutk.IOTC.IMonitor;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;

/**
 * Shows one camera channel on the monitor. It is started with dev_uid, dev_uuid, dev_nickname,
 * conn_status, view_acc, view_pwd and camera_channel, and on back returns RESULT_OK with dev_uuid,
 * dev_uid and camera_channel. There is no video, so no snapshot is returned.
 */
public class LiveViewActivity extends Activity {
	private MyCamera mCamera;
	private IMonitor mMonitor;
	private String mDevUID;
	private String mDevUUID;
	private int mSelectedChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		mDevUID = extras.getString("dev_uid");
		mDevUUID = extras.getString("dev_uuid");
		mSelectedChannel = extras.getInt("camera_channel");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(extras.getString("dev_nickname"));

		setContentView(R.layout.liveviewactivity);
		mMonitor = (IMonitor) findViewById(R.id.softMonitor);

		for (HomeAutomationCamera cam : ActivityDevicesMain_Gi.mCameraList) {
			// The UUID check tells apart two MyCamera objects with the same UID; if several match,
			// the last one in the list wins.
			if (mDevUID.equals(cam.getCamera().getUID()) && mDevUUID.equalsIgnoreCase(cam.getCamera().getUUID()))
				mCamera = cam.getCamera();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Showing starts before the monitor attaches, and in onPause the monitor detaches before
		// showing stops.
		mCamera.startShow(mSelectedChannel, true, true);
		mMonitor.attachCamera(mCamera, mSelectedChannel);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMonitor.deattachCamera();
		mCamera.stopShow(mSelectedChannel);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("dev_uuid", mDevUUID);
		data.putExtra("dev_uid", mDevUID);
		// Returning the channel lets MultiViewActivity store it in the row for the next opening.
		data.putExtra("camera_channel", mSelectedChannel);
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
