/*
 * Shows nearby Wi-Fi networks so the user can choose one, and hands back the chosen SSID with an
 * encryption code. onCreate runs a scan and builds the list, and getWifiList removes duplicate
 * SSIDs into mWifiList_Del_Dup, which SSIDAdapter displays. The refresh button scans again on a
 * worker thread, then rebuilds the list and refreshes the adapter on the UI thread. A tapped row
 * ends the page with RESULT_OK.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appteam.WifiAdmin;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAPActivity extends GiSherlockActivity implements View.OnClickListener 
{   
	private WifiAdmin WifiAdmin;
    /**
     * Holds one ScanResult per SSID; it is shared by getWifiList, the adapter and the item click
     * handler, and changed only on the UI thread.
     */
    private List<ScanResult> mWifiList_Del_Dup = new ArrayList<ScanResult>();   
    private SSIDAdapter mAdapter;    
	private ListView lvNickname;
	/**
	 * Starts as the "ssid" extra and marks the checked row; a tap overwrites it just before the
	 * result is returned.
	 */
	private String mSSID;
	private ProgressDialog proDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
            
        // Keeps the screen on while the list is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        this.title.setText(getText(R.string.title_activity_add_device_wifi));
        // The refresh button uses this activity as its listener, so onClick performs the rescan.
        this.showRightImageButton(true, this, R.drawable.btn_refresh);
                
        setContentView(R.layout.activity_add_devices_wifi_list);
        
        lvNickname = (ListView) findViewById(R.id.lstEventList);
        
        mSSID = getIntent().getStringExtra("ssid");

        WifiAdmin = new WifiAdmin(this);        
        WifiAdmin.startScan();        
        // The list is filled before the adapter is created, so the first layout already shows the
        // scan results.
        this.getWifiList(WifiAdmin.getWifiList());
        mAdapter = new SSIDAdapter(this);
    
        lvNickname.setAdapter(mAdapter);
        lvNickname.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
            	// Positions map straight to the deduplicated list because the adapter shows it in
            	// order.
            	mSSID = mWifiList_Del_Dup.get(position).SSID;
            	String enc = mWifiList_Del_Dup.get(position).capabilities;
            	// A capabilities string with neither "WPA" nor "WEP" (empty or e.g. "[ESS]") gives 1,
            	// a string containing "WPA2" gives 6, and anything else gives 4. For example,
            	// "[WPA2-PSK-CCMP][ESS]" gives 6 and "[WPA-PSK-TKIP]" gives 4.
            	int wifi_enc = 1;
				if(enc.length() == 0 || (!enc.contains("WPA") && !enc.contains("WEP"))){					
				}
				else if(enc.contains("WPA2")){
					wifi_enc = 6;
				}else{
					wifi_enc =4;
				}
            	
            	Intent intent = new Intent();
            	intent.putExtra("SSID", mSSID);
            	intent.putExtra("enc", wifi_enc);
            	setResult(Activity.RESULT_OK, intent);
            	finish();
            	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);            
            }
            
        });      
        
    }

    @Override
    public void onClick(View v)
    {
        // The spinner stays up until the worker thread's results reach the UI thread, which
        // dismisses it.
        proDialog = ProgressDialog.show(this, null, "searching");
        proDialog.show();
        
        // Scanning runs off the UI thread, but the shared list is rebuilt inside runOnUiThread, so
        // the adapter never sees it half-built.
        new Thread(new Runnable() { 
                public void run() 
                {     
                    WifiAdmin.startScan(); 
                    final List<ScanResult> scanList = WifiAdmin.getWifiList();
                    
                    runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            getWifiList(scanList);
                            if(proDialog!=null && proDialog.isShowing())
                                proDialog.dismiss();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
               
                }     
            }).start(); 
        
        

    }
    
    /**
     * Rebuilds the list from scratch and keeps the first result for each SSID. Later results are
     * skipped if their SSID is empty or already present, but the first result is always added,
     * even with an empty SSID. For example, SSIDs "A", "", "A", "B" give "A", "B".
     */
    public void getWifiList(List<ScanResult> mList)
    {
        mWifiList_Del_Dup.clear();
        
        boolean isAdd = true;
        for(int i =0;i<mList.size();i++)
        {
            ScanResult result = mList.get(i);
            
            if(mWifiList_Del_Dup.size() != 0)
            {    
                for(ScanResult res : mWifiList_Del_Dup) 
                {
                    if(res!=null && result!=null && res.SSID.equals(result.SSID)){
                        isAdd = false;
                        break;
                    }   
                }                
                
                if(isAdd && !result.SSID.equals(""))
                    mWifiList_Del_Dup.add(result);
                // Reset for the next candidate, since a duplicate found earlier leaves it false.
                isAdd = true;
            }else
                mWifiList_Del_Dup.add(result);
                         
        }
    }
    
    /**
     * Adapter over mWifiList_Del_Dup showing each SSID, with a check mark on the row that equals
     * mSSID.
     */
    public class SSIDAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public SSIDAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return (mWifiList_Del_Dup!=null)?mWifiList_Del_Dup.size():0;
        }

        @Override
        public Object getItem(int position)
        {
            return mWifiList_Del_Dup.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row returns the same id; the click handler uses position instead.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	View v = null;
        	
        	if(mWifiList_Del_Dup == null){
				return v;
			}     	

            ViewHolder holder;
            // Reuses a recycled row and its cached ViewHolder, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null)
            {
                v = mInflater.inflate(R.layout.item_nickname, null);
                holder = new ViewHolder();

                holder.Nickname = (TextView) v.findViewById(R.id.txtName);
                holder.imgCheck = (ImageView) v.findViewById(R.id.imgRight);
                v.setTag(holder);
            } else
            {
                v = convertView;
                holder = (ViewHolder) v.getTag();                
            }

            if (null != holder)
            {
            	holder.Nickname.setText(mWifiList_Del_Dup.get(position).SSID);
                
                // mark the currently selected SSID
                if (mSSID.equals(mWifiList_Del_Dup.get(position).SSID))
                {
                    holder.imgCheck.setVisibility(View.VISIBLE);
                } else {
                    // Set in both branches because recycled rows may still show a mark from
                    // another SSID.
                    holder.imgCheck.setVisibility(View.GONE);
                }
            }
            return v;
        }

        public class ViewHolder
        {
            public TextView Nickname;
            public ImageView imgCheck;
        }
    }

	@Override
	public boolean onKeyDown(int KeyCode,KeyEvent event){  
		switch(KeyCode){  
		// Back closes the page with the slide animation and returns no result, which Activity
		// treats as cancelled.
		case KeyEvent.KEYCODE_BACK:{                         
			finish();               
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
			return false;  
		}
		}
		return super.onKeyDown(KeyCode, event);  
	}
}
