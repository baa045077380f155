/*
 * Keeps the camera rows of DeviceList in step with the cameras' connection reports while a
 * subclass screen is in front. onResume registers this activity with every camera of
 * ActivityDevicesMain_Gi.mCameraList and starts those whose row Status is still empty. onPause
 * unregisters it, so reports that arrive while the screen is hidden change no row. Session and
 * channel reports turn into status strings through setStatus, which then redraws every list
 * adapter found in the window on the UI thread. Rows are found by UID alone.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.WrapperListAdapter;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the screens that show cameras. DeviceList holds one row per camera of
 * ActivityDevicesMain_Gi.mCameraList. While a screen is in front, it connects each camera whose row
 * was never connected, keeps each row's Status up to date from the camera's reports and redraws the
 * screen's lists.
 */
public class InitCamActivity extends Activity implements IRegisterIOTCListener {
	private static final String TAG = InitCamActivity.class.getSimpleName();

	/**
	 * Static and shared by all the camera screens; copy-on-write, so walking it in callbacks and
	 * adapters does not fail if it changes at the same time.
	 */
	public static List<DeviceInfo> DeviceList = new CopyOnWriteArrayList<DeviceInfo>();

	@Override
	protected void onResume() {
		super.onResume();
		for (HomeAutomationCamera cam : ActivityDevicesMain_Gi.mCameraList) {
			MyCamera camera = cam.getCamera();
			camera.registerIOTCListener(this);
			DeviceInfo dev = getDeviceInfo(camera);
			// A camera without a row is registered but not started; a row with any status, even a
			// failure, is left for the user to retry.
			if (dev != null && dev.Status.equals(""))
				reconnect(camera, dev);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (HomeAutomationCamera cam : ActivityDevicesMain_Gi.mCameraList)
			cam.getCamera().unregisterIOTCListener(this);
	}

	/** Connects the camera again with the row's account and password. */
	protected void reconnect(MyCamera camera, DeviceInfo dev) {
		// Setting Status first also keeps a later onResume from starting the same camera again,
		// since the row is no longer empty.
		dev.Status = getText(R.string.connstus_connecting).toString();
		// Disconnecting first makes a connected or half-connected camera start over with this
		// row's UID and credentials.
		camera.disconnect();
		camera.connect(dev.UID);
		camera.start(Camera.DEFAULT_AV_CHANNEL, dev.View_Account, dev.View_Password);
	}

	private static DeviceInfo getDeviceInfo(Camera camera) {
		for (DeviceInfo dev : DeviceList) {
			// If two rows share a UID, the first one in the list receives every report.
			if (dev.UID.equals(((MyCamera) camera).getUID()))
				return dev;
		}
		return null;
	}

	private void setStatus(Camera camera, int status) {
		DeviceInfo dev = getDeviceInfo(camera);
		if (dev == null)
			return;
		// The string is stored on the reporting thread; only the redraw is posted to the UI
		// thread.
		dev.Status = getText(status).toString();
		Glog.D(TAG, dev.UID + " " + dev.Status);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshLists(getWindow().getDecorView());
			}
		});
	}

	/** Redraws every list on the screen, whichever subclass made it. */
	private static void refreshLists(View view) {
		// Example: a ListView holding a HeaderViewListAdapter is an AdapterView whose wrapper
		// yields the inner adapter, which is then notified; any other ViewGroup is searched child
		// by child.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			if (adapter instanceof WrapperListAdapter)
				adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
			if (adapter instanceof BaseAdapter)
				((BaseAdapter) adapter).notifyDataSetChanged();
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				refreshLists(group.getChildAt(i));
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	/** A connected session leaves the row connecting until its channel reports. */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (resultCode == Camera.CONNECTION_STATE_CONNECTING)
			setStatus(camera, R.string.connstus_connecting);
		else if (resultCode == Camera.CONNECTION_STATE_UNKNOWN_DEVICE)
			setStatus(camera, R.string.connstus_unknown_device);
		else if (resultCode != Camera.CONNECTION_STATE_CONNECTED)
			setStatus(camera, R.string.connstus_connection_failed);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Any code other than these three shows as connection failed.
		if (resultCode == Camera.CONNECTION_STATE_CONNECTING)
			setStatus(camera, R.string.connstus_connecting);
		else if (resultCode == Camera.CONNECTION_STATE_CONNECTED)
			setStatus(camera, R.string.connstus_connected);
		else if (resultCode == Camera.CONNECTION_STATE_WRONG_PASSWORD)
			setStatus(camera, R.string.connstus_wrong_password);
		else
			setStatus(camera, R.string.connstus_connection_failed);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
