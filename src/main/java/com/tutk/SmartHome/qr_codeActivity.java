package com.tutk.SmartHome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.addDevices.Activity_AddDevice_Gi;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;

import standin.ScanCamera;

/**
 * Entry of adding a device. The device's QR code ("UID[/AP name/AP password]") is read from a
 * camera frame, the UID is typed on the next screen, or a device is picked from a LAN search;
 * Activity_AddDevice_Gi then registers it. Its result (the class code of the new device) goes
 * back to the caller with the new device's "UID". Leaving without a device returns RESULT_OK
 * with "flg" 0.
 */
public class qr_codeActivity extends GiSherlockActivity implements View.OnClickListener {
	private static final String TAG = "qr_codeActivity";

	private static final int REQUEST_CODE_ADD_DEVICE = 0;
	private static final int REQUEST_CODE_LAN_SEARCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mstrTitle = getString(R.string.title_activity_add_new_device);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_codeactivity);
		showLeftButton(true, this, getString(R.string.cancel));

		findViewById(R.id.qrScan).setOnClickListener(this);
		findViewById(R.id.qrEnterUid).setOnClickListener(this);
		findViewById(R.id.qrLanSearch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrScan:
			String text = scan();
			if (text == null)
				Toast.makeText(this, getText(R.string.hub_qr_not_found), Toast.LENGTH_SHORT).show();
			else
				addDevice(text);
			break;
		case R.id.qrEnterUid:
			// Without SCAN_RESULT the UID field of the next screen stays open for typing.
			startActivityForResult(new Intent(this, Activity_AddDevice_Gi.class), REQUEST_CODE_ADD_DEVICE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.qrLanSearch:
			startActivityForResult(new Intent(this, Activity_Search_Device.class), REQUEST_CODE_LAN_SEARCH);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.txt_bar_left:
			quitWithoutDevice();
			break;
		}
	}

	/**
	 * Reads a QR code from the camera's current frame; null if there is no frame or no code in it.
	 */
	private String scan() {
		ScanCamera.Frame frame = ScanCamera.takeFrame();
		if (frame == null)
			return null;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
				0, 0, frame.width, frame.height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			Glog.D(TAG, "no QR code: " + e);
			return null;
		}
	}

	private void addDevice(String scanResult) {
		Intent intent = new Intent(this, Activity_AddDevice_Gi.class);
		intent.putExtra("SCAN_RESULT", scanResult);
		startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_ADD_DEVICE:
			// A cancelled add leaves this screen open for another try.
			if (resultCode == RESULT_CANCELED)
				break;
			Intent intent = new Intent();
			if (data != null && data.getExtras() != null)
				intent.putExtras(data.getExtras());
			if (!intent.hasExtra("UID"))
				intent.putExtra("UID", intent.getStringExtra("dev_uid"));
			setResult(resultCode, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case REQUEST_CODE_LAN_SEARCH:
			// The search answers RESULT_OK with a null "result" when nothing was picked.
			SIOTCDEVINFO dev = (data == null) ? null : (SIOTCDEVINFO) data.getParcelableExtra("result");
			if (resultCode == RESULT_OK && dev != null)
				addDevice(dev.uid);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		quitWithoutDevice();
	}

	private void quitWithoutDevice() {
		Intent intent = new Intent();
		intent.putExtra("flg", 0);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
