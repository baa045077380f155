/*
 * Screen that shows the four channels of a power strip and switches them on or off. onCreate looks
 * up the device by the "dev_uid" intent extra, makes itself the device's delegate and asks for the
 * status of every channel. The images change only when a status reply arrives. A switch reply
 * triggers a fresh status query, and a tap sends the opposite of the state held in ONOFF.
 */
package com.tutk.SmartHome;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.tutk.SmartHome.device.TUTKPowerStrip;
import com.tutk.kalaySmartHome.GaSherlockActivity;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.AllDeviceList;

import java.util.ArrayList;

public class view_device_smart_plug_b_link extends GaSherlockActivity implements View.OnClickListener, TUTKPowerStrip.IRegisterPowerStripListener  {
	
	private TextView actionbar_title_text = null ;
	
	private ImageView img_channel_1 = null;
	private ImageView img_channel_2 = null;
	private ImageView img_channel_3 = null;
	private ImageView img_channel_4 = null;
	/**
	 * Last channel states reported by the device; all false until the first status reply.
	 */
	private boolean[] ONOFF = new boolean[4];
	
	private EditText edt_chat_message = null;
	private Button btn_chat_message = null;
	private TUTKPowerStrip myTUTKPowerStrip = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mstrTitle = this.getString(R.string.app_name);
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_device_smart_plug_b_link);
		
		actionbar_title_text = (TextView) findViewById(R.id.actionbar_title_text);
		
		actionbar_title_text.setTextColor(0xFF333333);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.title));
		mActionBarBtn_Back.setImageResource(R.drawable.icon_title_return_4chenl);
		
		if(mActionBarBtn_Back != null)
			mActionBarBtn_Back.setOnClickListener(this);
		
		if(mActionBarBtn_Refresh != null)
	    	mActionBarBtn_Refresh.setVisibility(View.INVISIBLE);
		
		findView();

		// The UID picks the device out of AllDeviceList, and the cast expects that entry to be a
		// TUTKPowerStrip.
		Bundle bundle = getIntent().getExtras();
		String strUid = bundle.getString("dev_uid");
	
		myTUTKPowerStrip = (TUTKPowerStrip) AllDeviceList.getSmartDevBaseByUID(strUid);
		// The delegate is set before the status query, so the reply reaches this screen.
		myTUTKPowerStrip.delegate_PowerStrip = this;
		myTUTKPowerStrip.cmdQueryAllStatus();
		
	}

	@Override
	protected void onDestroy() {
		// The delegate is cleared only if it still points here, so a registration made by another
		// screen is left alone.
		if (myTUTKPowerStrip != null && myTUTKPowerStrip.delegate_PowerStrip == this)
			myTUTKPowerStrip.delegate_PowerStrip = null;
		super.onDestroy();
	}

	private void findView()
	{
		btn_chat_message = (Button) findViewById(R.id.btn_chat_message);
		edt_chat_message = (EditText) findViewById(R.id.edt_chat_message);
		
		img_channel_1 = (ImageView) findViewById(R.id.img_channel_1);
		img_channel_2 = (ImageView) findViewById(R.id.img_channel_2);
		img_channel_3 = (ImageView) findViewById(R.id.img_channel_3);
		img_channel_4 = (ImageView) findViewById(R.id.img_channel_4);
		
		// Every channel is drawn off until didResponse_AllStatus repaints it.
		img_channel_1.setBackgroundResource(R.drawable.switch_off);
		img_channel_2.setBackgroundResource(R.drawable.switch_off);
		img_channel_3.setBackgroundResource(R.drawable.switch_off);
		img_channel_4.setBackgroundResource(R.drawable.switch_off);
		
		img_channel_1.setOnClickListener(btnListener);
		img_channel_2.setOnClickListener(btnListener);
		img_channel_3.setOnClickListener(btnListener);
		img_channel_4.setOnClickListener(btnListener);
		btn_chat_message.setOnClickListener(btnListener);
	}
	
	private void back()
	{
		this.finish();
		
		doTransitionBack();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	   case android.R.id.home:
	       back();
	       return true;
	   default:
	       return super.onOptionsItemSelected(item);
	   }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key event of a held Back key closes the screen; the event still goes
			// to super.
			if (event.getRepeatCount() == 0) {
				back();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Tapping a channel toggles it to the opposite of its last reported state
	private View.OnClickListener btnListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			switch(v.getId()){
			
				
				case R.id.btn_chat_message:
					// Sends the text from the input field with 0 as the first argument.
					myTUTKPowerStrip.cmdQueryChatMessage((byte)0,edt_chat_message.getText().toString());
				break;

				case R.id.img_channel_1:
					// Example: if ONOFF[0] is true the command asks for off; before any status
					// reply it asks for on.
					myTUTKPowerStrip.cmdSwitchOnOff(0, !ONOFF[0]);
				break;

				case R.id.img_channel_2:
					myTUTKPowerStrip.cmdSwitchOnOff(1, !ONOFF[1]);
				break;

				case R.id.img_channel_3:
					myTUTKPowerStrip.cmdSwitchOnOff(2, !ONOFF[2]);
				break;

				case R.id.img_channel_4:
					myTUTKPowerStrip.cmdSwitchOnOff(3, !ONOFF[3]);
				break;
			}
			
		}
	};

	@Override
	public void onClick(View vclick) {
		// Only the title bar back button is handled here; channel taps go to btnListener.
		switch (vclick.getId()) {
		case R.id.titlebar_back:
			back();
			break; 
		}
	}

	@Override
	public void didResponse_SwitcherNum(int nCount, String strUid) {
		
	}

	@Override
	public void didResponse_SwitcherOnOff(int nIndex, boolean bON, String strUid) {
		// The state in bON is not applied directly; the full status is requested again so the
		// images follow what the device reports.
		myTUTKPowerStrip.cmdQueryAllStatus();
	}

	@Override
	public void didResponse_AllStatus(boolean[] arrSwitcher, String strUid) {
		// ONOFF keeps a reference to the reply array, and indexes 0 to 3 are read, so the array
		// needs at least four entries.
		ONOFF = arrSwitcher;
		
		if(arrSwitcher[0])
			img_channel_1.setBackgroundResource(R.drawable.switch_on);
		else
			img_channel_1.setBackgroundResource(R.drawable.switch_off);
		
		if(arrSwitcher[1])
			img_channel_2.setBackgroundResource(R.drawable.switch_on);
		else
			img_channel_2.setBackgroundResource(R.drawable.switch_off);
		
		if(arrSwitcher[2])
			img_channel_3.setBackgroundResource(R.drawable.switch_on);
		else
			img_channel_3.setBackgroundResource(R.drawable.switch_off);
		
		if(arrSwitcher[3])
			img_channel_4.setBackgroundResource(R.drawable.switch_on);
		else
			img_channel_4.setBackgroundResource(R.drawable.switch_off);
		
	}

	/**
	 * Wi-Fi list and Wi-Fi setting replies have no effect on this screen.
	 */
	@Override
	public void didResponse_GetWifiList(
			ArrayList<CMD_11_WifiInfo> deviceCMD11WifiInfo) {
		
	}

	@Override
	public void didRespone_NewSetWifi(int nSuccess, String strUid) {
		
	}
}
