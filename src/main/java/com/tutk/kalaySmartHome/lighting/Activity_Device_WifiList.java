/*
 * Activity that lists the Wi-Fi networks a gateway reports, lets the user pick one and send its
 * password, then shows whether the gateway accepted it. onCreate finds the gateway by the UID
 * passed in the intent, registers itself as that gateway's Wi-Fi delegate and asks for the network
 * list. receiveWiFilist merges each reply into the shared list and then asks which network is
 * current; receivesetGetWiFi marks that entry and hides the progress dialog. Tapping a row sends
 * that row's SSID with the typed password, and receivesetWiFiResponse reports the outcome. The
 * adapter and the gateway callbacks all read and change the same list.
 */
package com.tutk.kalaySmartHome.lighting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Device_WifiList extends GiSherlockActivity implements View.OnClickListener,IRegisterGatewayWIFIListener
{
	private WiFiListAdapter adapter;
	private ListView wifiListView = null;
	/**
	 * Backs the adapter and is filled by gateway callbacks; the synchronized wrapper makes each
	 * single call on it atomic, not sequences of calls.
	 */
	private List<_11_Wifilist> list = Collections.synchronizedList(new ArrayList<_11_Wifilist>());
	private String strUid;
	private TUTK_Gateway mDevice = null;
	private short classcode;
	
	 @Override 
	 protected void onCreate(Bundle savedInstanceState) 
	 { 
		 super.onCreate(savedInstanceState); 
		 title.setText(getText(R.string.title_activity_add_device_wifi));
		 showRightImageButton(true, this, R.drawable.btn_action_logrefr_switch);
		 setContentView(R.layout.activity_add_devices_wifi_list);
		 adapter = new WiFiListAdapter(this);
		 wifiListView = (ListView) findViewById(R.id.lstEventList);
		 wifiListView.setAdapter(adapter);
		 wifiListView.setOnItemClickListener(listener);
		 
		 // Without extras strUid stays null, and the gateway lookup below decides whether any
		 // request is sent.
		 Bundle bundle = this.getIntent().getExtras();
		 if(bundle != null)
		 {
			 strUid = bundle.getString("dev_uid");
			 classcode = bundle.getShort("dev_classcode");
		 }
		 
		 mDevice = AllDeviceList.getGatewayByUID(strUid);
		 if(mDevice!=null)
		 {
			 // The delegate must be set before cmd11GetWifiList so that the reply reaches
			 // receiveWiFilist; the list is cleared first so the reply fills an empty list.
			 mDevice.delegate_Gateway_Wifi = this;
			 showProgressDialog(true);
			 list.clear();
			 mDevice.cmd11GetWifiList();
		 } 
	 }

	 @Override
	 protected void onDestroy()
	 {
		 // Clears the delegate only if it still points here, so a delegate registered later by
		 // another screen is kept.
		 if(mDevice!=null && mDevice.delegate_Gateway_Wifi == this)
		 {
			 mDevice.delegate_Gateway_Wifi = null;
		 }
		 super.onDestroy();
	 }

	 /**
	  * Back closes the screen with the slide-right animation, and the key is still passed on to
	  * the superclass.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	 }
	 
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{

		// position is final because the OK handler reads list.get(position) later, when the user
		// confirms.
		public void onItemClick(AdapterView<?> parent, View view, final int position,long id) 
		{
			final EditText edtPassWord = new EditText(Activity_Device_WifiList.this);
			edtPassWord.setInputType	(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			new AlertDialog.Builder(Activity_Device_WifiList.this)
			.setTitle(getString(R.string.activity_gateway_input_password))
			.setView(edtPassWord).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(mDevice!=null)
					{
						showProgressDialog(true);
						// The password is trimmed before sending; the progress dialog shown here
						// is hidden by the OK button of the result dialog in
						// receivesetWiFiResponse.
						mDevice.cmd15NewSetWifi(list.get(position).mSSID,edtPassWord.getText().toString().trim());
					}
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
		}
	};
	 
	public void onClick(View v)  
    {
		int id = v.getId();
		switch(id)
		{
		case R.id.imgbtn_bar_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		// Refresh clears the rows and redraws at once, so old networks vanish while the new list
		// is requested.
		case R.id.imgbtn_bar_right:
			if(mDevice!=null)
			{
				list.clear();
			    adapter.notifyDataSetChanged();
				mDevice.cmd11GetWifiList();
			}
			break;
		}
	}

	
	public class WiFiListAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		 
		public WiFiListAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() 
		{
			return list.size();
		}

		public Object getItem(int position) 
		{
			return list.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public boolean isEnabled(int position) 
		{
	    	// Rows cannot be tapped while the list is empty.
	    	if (list.size() == 0) 
	    	{
	    		return false;
			}

			return super.isEnabled(position);
		}

		/**
		 * Reuses recycled row views and their ViewHolder so findViewById runs once per created
		 * row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.event_list, parent,false);
				holder = new ViewHolder();

				holder.event = (TextView) convertView.findViewById(R.id.event);
				holder.img_whichOne = (ImageView) convertView.findViewById(R.id.img_whichOne);
				
				convertView.setTag(holder);
				
			} 
			
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
				 
			// nWhich is set to 1 by receivesetGetWiFi for the network the gateway is currently on,
			// which shows the marker icon.
			holder.img_whichOne.setVisibility(list.get(position).nWhich == 1? View.VISIBLE:View.GONE); 
			holder.event.setText(list.get(position).mSSID);
			return convertView;
		}

		private final class ViewHolder 
		{
			public TextView event;
			public ImageView img_whichOne;
		}

	}

	public void receiveWiFilist(String uid, List<_11_Wifilist> wifilist) 
	{
		Glog.E("GianniSchicchi", "1."+"wifilist.size():"+wifilist.size()+",list.size():"+list.size());
		// Merge the received entries into the list, skipping ones already present
		for(int i=0;i<wifilist.size();i++)
		{
			// contains relies on _11_Wifilist.equals. Example: list [A], reply [A, B]: A is found
			// and skipped, B is added on the first inner pass and then found, so the list becomes
			// [A, B].
			if(list.size()==0)
			{
				list.add(wifilist.get(i));
			}
			else
			{
				for(int j=0;j<list.size();j++)
				{
					if(!list.contains(wifilist.get(i)))
					{
						list.add(wifilist.get(i));
					}
					
				}
			}
		}
		Glog.E("GianniSchicchi", "5."+"wifilist.size():"+wifilist.size()+",list.size():"+list.size());
		adapter.notifyDataSetChanged();
		if(mDevice!=null)
		{
			// The merged list is redrawn here. The progress dialog stays up until the
			// current-network reply reaches receivesetGetWiFi, which marks the entry and refreshes
			// the adapter.
			mDevice.cmd16GetWiFi();
		}
	}

	public void receivesetWiFiResponse(String uid, int result) 
	{
		// A result of 1 shows the success text and any other value the failure text; OK goes back
		// and hides the progress dialog, while Cancel only closes this alert.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.txtTitlewifisetting))
		.setMessage(((result==1)?getString(R.string.tips_edit_camera_ok):getString(R.string.txtwifisettingFailure)))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				doTransitionBack();
				showProgressDialog(false);
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}

	public void receivesetGetWiFi(String uid, Gi_16_GetWifi wifiInfo) 
	{
		// Every entry whose SSID equals the reported one is marked; earlier marks are not reset
		// here, only a refresh clears them by emptying the list.
		for(int j=0;j<list.size();j++)
		{
			if(list.get(j).mSSID.equals(wifiInfo.getSSID()))
			{
				Glog.E("receivesetGetWiFi", "00000wifiInfo.getSSID():"+wifiInfo.getSSID());
				list.get(j).nWhich = 1;
			}
		}
		adapter.notifyDataSetChanged();
		showProgressDialog(false);
	}
	
}
