/*
 * Lets the user change the password of a gateway, or of one accessory on it, from three text
 * fields. The caller passes the device UID, the stored password and an accessory AID as intent
 * extras. Pressing OK validates the fields, registers this activity as the gateway's listener and
 * sends the change command. The result comes back through receiveGatewaySetting, which saves the
 * new password and returns it to the caller. The listener hooks set on the shared gateway object
 * are removed in onDestroy.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

public class Activity_Lighting_Change_Password extends GiSherlockActivity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySettingListener
{
	private String strPassword;
	private String strUid;
	private EditText editText_confirm_password;
	private EditText editText_new_password;
	private EditText editText_old_password;
	private int nAID;
	/**
	 * Package-private. It is set when OK is pressed and read later in receiveGatewaySetting, so it
	 * carries the requested password across the asynchronous reply.
	 */
	String newPwd;
	private Accessory CurrentAccessory;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.activity_gateway_title_change_password));
		setContentView(R.layout.activity_gateway_change_password);
		showLeftButton(true, this, getString(R.string.activity_gateway_list_cancel));
	    showRightButton(true, this, getString(R.string.activity_gateway_list_ok));
		editText_old_password = (EditText)findViewById(R.id.editText_old_password);
		editText_new_password = (EditText)findViewById(R.id.editText_new_password);
		editText_confirm_password = (EditText)findViewById(R.id.editText_confirm_password);
		// Expects the extras dev_uid, dev_password and accessoryAID. A missing accessoryAID reads
		// as 0 and a missing string reads as null.
		Bundle bundle=this.getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		strPassword = bundle.getString("dev_password");
		nAID = bundle.getInt("accessoryAID");
	}

	@Override
	protected void onDestroy() {
		// Clears a hook only while it still points at this activity, so a screen that registered
		// on the same gateway afterwards stays attached.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		if (mDevice != null) {
			if (mDevice.listener == this) mDevice.listener = null;
			if (mDevice.delegate_Gateway_Setting == this) mDevice.delegate_Gateway_Setting = null;
		}
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        switch (keyCode) {
            // The back key takes the same exit path as the cancel button, and the event still goes
            // on to super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
            	doTransitionBack();
                break;
            default:
                break;
        }

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.txt_bar_left:
			doTransitionBack();
			break;
			
		case R.id.txt_bar_right:
			String oldPwd = editText_old_password.getText().toString();
			newPwd = editText_new_password.getText().toString();
			String confirm = editText_confirm_password.getText().toString();
			
			// Checks run in order: no empty field, old password equals the stored one, then new
			// equals confirm. The old-password comparison ignores case, so "abc" matches "ABC".
			if(oldPwd.length()==0 || newPwd.length()==0 || confirm.length()==0){
				Toast.makeText(this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
			}else if(!oldPwd.equalsIgnoreCase(strPassword)){
				Toast.makeText(this,  getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
			}else if(!newPwd.equals(confirm)){		
				Toast.makeText(this,  getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
			}else{
				// If no gateway is found for the UID, nothing is sent and no message is shown.
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
				if(mDevice != null){
					// Registers before sending so that the reply is routed to
					// receiveGatewaySetting on this activity.
					mDevice.listener = this;
					mDevice.delegate_Gateway_Setting = this;
					CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
					// If an accessory matches the UID and AID, it is given the gateway's control
					// channel and sends the change itself. Otherwise the command goes to the
					// gateway directly.
					if (CurrentAccessory != null)
					{
	    	                CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
	    	                CurrentAccessory.sendChangePassword(strUid, oldPwd, newPwd);
					}
					else
					{
						mDevice.cmd8ChangePassword(oldPwd, newPwd);	
					}
				}
			}
			
			break;

		}

	}

	/**
	 * The callbacks from here down to receiveGatewaySetting are left empty, because this screen
	 * only reacts to gateway setting results.
	 */
	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) 
	{
		
		
	}

	@Override
	public void didCompleteReadData(String strUid, int avIndex, int sIOCtrlType,
			int nResult, Object data) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int avIndex, int sIOCtrlType, int nResult, Object data) {
		
	}

	@Override
	public void connectionStatusChanged(String uid, DevConnStatus devConnStatus,
			int errCode) {
		
	}

	@Override
	public void receiveGatewaySetting(String uid, CMDType operation,
			boolean isSuccess) {

		// Replies for other devices, or for other command types, arrive on the same shared
		// listener and are ignored.
		if( !uid.equals(strUid) || operation != CMDType.TYPE_8_CHANGE_PASSWORD){
			return;
		}else{
			
			// On success the new password is written to the database and to the in-memory gateway,
			// and it is returned under the key "newPwd" with RESULT_OK. setResult runs before
			// doTransitionBack so that the result is attached before the screen is left.
			if(isSuccess){
				DatabaseManager db = new DatabaseManager(Activity_Lighting_Change_Password.this);
				db.updateDevicePasswordByDeviceUId(strUid, newPwd);
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
				mDevice.mstrPwd = newPwd;
				Intent intent=new Intent();
	    		Bundle bundle=new  Bundle();
	    		bundle.putString("newPwd", newPwd);
	    		intent.putExtras(bundle);
				this.setResult(RESULT_OK,intent);
				doTransitionBack();
			}else{
				Toast.makeText(this,  getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
			}
			
			
			
		}
	}
}
