/*
 * Changes the password of the camera that AddDeviceCheckActivity left in its static mTempCamera.
 * onClick checks the two typed passwords, then sends a set-password request carrying the old
 * password from the "pwd" extra and the new one. It waits under a progress dialog while
 * receiveIOCtrlData turns the camera's reply into the result. Every exit goes through quit, which
 * dismisses the dialog, sets the result, unregisters and disconnects the camera, and clears
 * mTempCamera.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;

/**
 * Makes the user replace a new camera's weak password ("pwd") before it is added. It works on the
 * camera AddDeviceCheckActivity left connected in mTempCamera and returns RESULT_OK with the
 * password now set as "new", or RESULT_CANCELED. The camera is disconnected either way.
 */
public class ForciblePwdChangingActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener {
	private String mOldPwd;
	/**
	 * Set only once the request goes out; it is the value returned as "new".
	 */
	private String mNewPwd;
	private MyCamera mCamera;
	private EditText edittext_new_password, edittext_confirm_password;
	private IOTCProgressDialog ProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_change_password));
		setContentView(R.layout.activity_add_devices_change_password);

		mOldPwd = getIntent().getStringExtra("pwd");
		mCamera = AddDeviceCheckActivity.mTempCamera;

		// The title-bar buttons and the next button are hidden, leaving the password button and
		// back as the only ways out.
		findViewById(R.id.bar_left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.bar_right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_next).setVisibility(View.GONE);
		edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);
		edittext_confirm_password = (EditText) findViewById(R.id.edittext_confirm_password);
		findViewById(R.id.btn_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String newPwd = edittext_new_password.getText().toString();
		String confirmPwd = edittext_confirm_password.getText().toString();
		// Empty or mismatched input is caught before the length and pattern rule, so a mismatch
		// gets its own message.
		if (newPwd.length() == 0 || !newPwd.equals(confirmPwd)) {
			Activity_AddDeviceChangePassword.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
			return;
		}
		// The same rule that sent the user here: 8 to 20 characters, letters then digits or
		// digits then letters.
		if (newPwd.length() < 8 || newPwd.length() > 20 || !(newPwd.matches("[a-zA-Z]+[0-9]+") || newPwd.matches("[0-9]+[a-zA-Z]+"))) {
			// Reached for input such as "a1b2c3d4", which fails both patterns because letters and
			// digits alternate, or "1234567", which is too short; "abc12345" passes.
			Activity_AddDeviceChangePassword.showAlert(this, getText(R.string.tips_warning), getText(R.string.hub_pwd_rule), getText(R.string.ok));
			return;
		}
		// Without a camera there is nothing to change, so the screen leaves as cancelled once the
		// input has passed the checks.
		if (mCamera == null) {
			quit(RESULT_CANCELED);
			return;
		}
		mNewPwd = newPwd;
		// The 30 000 ms value is passed to IOTCProgressDialog. Cancelling the dialog only clears
		// the field, so a reply that arrives later still ends the screen.
		ProgressDialog = IOTCProgressDialog.show(this, null, getString(R.string.activity_add_device_progress_loading), false, true, 30 * 1000L);
		ProgressDialog.setCanceledOnTouchOutside(false);
		ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Clearing the field keeps quit from touching a dialog that is already gone.
				ProgressDialog = null;
			}
		});
		// The listener is registered before the request is sent so the reply cannot arrive before
		// this activity is listening.
		mCamera.registerIOTCListener(this);
		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PASSWORD_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(mOldPwd, newPwd));
	}

	@Override
	public void onBackPressed() {
		quit(RESULT_CANCELED);
	}

	private void quit(int result) {
		if (ProgressDialog != null && ProgressDialog.isShowing())
			ProgressDialog.dismiss();
		if (result == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("new", mNewPwd);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		// The camera is disconnected on success and cancel alike, so the caller must connect again
		// with the returned password.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera.disconnect();
		}
		AddDeviceCheckActivity.mTempCamera = null;
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The camera's answer to the password request is taken as the change being done only when its
	 * result field, the int that opens the reply, is 0.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (camera == mCamera && avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PASSWORD_RESP) {
			// Example: a reply starting 00 00 00 00 means success; 01 00 00 00 reads as 1 and
			// fails, as does a reply shorter than 4 bytes.
			final boolean ok = data != null && data.length >= 4 && Packet.byteArrayToInt_Little(data) == 0;
			// quit dismisses the dialog and finishes the activity, so it runs on the UI thread
			// rather than the thread that delivered the reply.
			runOnUiThread(new Runnable() {
				public void run() {
					quit(ok ? RESULT_OK : RESULT_CANCELED);
				}
			});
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

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}
}
