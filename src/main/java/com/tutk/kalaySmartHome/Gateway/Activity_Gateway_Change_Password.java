/*
 * Checks the old, new and confirm password fields against the password handed in by the caller,
 * then sends a change-password command through the accessory over its gateway's control channel.
 * Before sending, the activity registers itself as the gateway's listener and setting delegate, so
 * the device's reply arrives in receiveGatewaySetting. On success, that method saves the new
 * password to the database and to the in-memory gateway, then returns RESULT_OK. onDestroy drops
 * those registrations if they still point here.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for changing the password of a gateway accessory. It takes the device UID, the stored
 * password and the accessory AID from the launching intent, and returns the new password to the
 * caller once the device has accepted it.
 */
public class Activity_Gateway_Change_Password extends GiSherlockActivity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySettingListener {

	private EditText editText_old_password, editText_new_password, editText_confirm_password;
	private TextView bar_left_text_btn, bar_right_text_btn;
	private String strUid;
	private String strPassword;
	private int nAID;
	private Accessory CurrentAccessory;
	/** Kept until the device's reply reaches receiveGatewaySetting, which saves it. */
	private String newPwd;

	private List<String> list = Collections.synchronizedList(new ArrayList<String>());
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.activity_gateway_title_change_password));
		this.setContentView(R.layout.activity_gateway_change_password);
		showLeftButton(true, this, getString(R.string.activity_gateway_list_cancel));
		showRightButton(true, this, getString(R.string.activity_gateway_list_ok));
		editText_old_password = (EditText) findViewById(R.id.editText_old_password);
		editText_new_password = (EditText) findViewById(R.id.editText_new_password);
		editText_confirm_password = (EditText) findViewById(R.id.editText_confirm_password);
		
		editText_old_password = (EditText) findViewById(R.id.editText_old_password);
		editText_new_password = (EditText) findViewById(R.id.editText_new_password);
		editText_confirm_password = (EditText) findViewById(R.id.editText_confirm_password);
		
		// The launching intent must carry extras: getExtras returns null without them and this
		// line would throw. A missing "accessoryAID" reads as 0.
		Bundle bundle	   = getIntent().getExtras();
		strUid             = bundle.getString("dev_uid");
		strPassword        = bundle.getString("dev_password");
		nAID               = bundle.getInt("accessoryAID");
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unregister only if the gateway still points at this activity, so a screen that
		// registered itself later keeps its callbacks. Leaving the fields set would keep this
		// destroyed activity reachable from the gateway.
		TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(strUid);
		if (gateway != null && gateway.listener == this) {
			gateway.listener = null;
		}
		if (gateway != null && gateway.delegate_Gateway_Setting == this) {
			gateway.delegate_Gateway_Setting = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through doTransitionBack and then still falls through to the default back
		// handling below.
		case KeyEvent.KEYCODE_BACK:
			doTransitionBack();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* 實作OnClickListener*/
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.txt_bar_left: /* 取消*/
				doTransitionBack();
				break;
				
			case R.id.txt_bar_right: { /* 確認*/
				String str_old_password, str_new_password, str_confirm_password;
				str_old_password  = editText_old_password.getText().toString();
				str_new_password  = editText_new_password.getText().toString();
				str_confirm_password  = editText_confirm_password.getText().toString();
				
				// Checks run in order and stop at the first failure: any empty field, then the old
				// password not equal to the stored strPassword, then new not equal to confirm.
				// E.g. with stored "1234", the fields "1234", "abcd", "abcd" pass all three and
				// the command is sent. The fields "1234", "abcd", "abce" stop at the third check.
				if(str_old_password.length() == 0 || str_new_password.length() == 0|| str_confirm_password.length() == 0){
					Toast.makeText(this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
					break;
				}else if(!str_old_password.equals(strPassword)){
					Toast.makeText(this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
					break;
				}else if(!str_new_password.equals(str_confirm_password)){
					Toast.makeText(this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
					break;
				}
				// The local record and the in-memory gateway take the new password only when the
				// device accepts it, in receiveGatewaySetting.
				newPwd = str_new_password;
		        TUTK_Gateway currentGateway = AllDeviceList.getGatewayByUID(strUid);
		        // Gateway callbacks come to this activity. The listener methods here have empty
		        // bodies; the device's reply to the change reaches receiveGatewaySetting.
		        currentGateway.listener = this;
		        currentGateway.delegate_Gateway_Setting = this;
				// Both the gateway lookup and this accessory lookup assume strUid and nAID are
				// present in AllDeviceList. The accessory is given the gateway's mIotcHACtrl so
				// the command travels over that gateway's connection.
				CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		        CurrentAccessory.setIotcHACtrl(currentGateway.mIotcHACtrl);
				CurrentAccessory.sendChangePassword(strUid, str_old_password, str_new_password);
				
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx,
			int read_length, Object val) {
		
	}

	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		
	}

	@Override
	public void receiveGatewaySetting(String uid, CMDType operation, boolean isSuccess) {
		// Replies for other gateways or other command types come through this same callback and
		// are ignored here.
		if (!uid.equals(strUid) || operation != CMDType.TYPE_8_CHANGE_PASSWORD) {
			return;
		}
		if (isSuccess) {
			// The database row and the gateway's mstrPwd both get newPwd, so stored and in-memory
			// state agree. The caller reads the value back from the "newPwd" extra.
			DatabaseManager dbManager = new DatabaseManager(this);
			dbManager.updateDevicePasswordByDeviceUId(strUid, newPwd);
			AllDeviceList.getGatewayByUID(strUid).mstrPwd = newPwd;
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("newPwd", newPwd);
			intent.putExtras(mBundle);
			setResult(RESULT_OK,intent);
			doTransitionBack();
		} else {
			// On failure the screen stays open with the fields still filled, so the user can try
			// again.
			Toast.makeText(this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
		}
	}

}
