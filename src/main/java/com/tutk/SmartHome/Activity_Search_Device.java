/*
 * Runs a LAN search for devices and lets the user pick one, returning it to the calling activity.
 * onCreate and the refresh button clear the result list and start a search through the
 * IOTCHomeAutomationCtrl, passing this activity as the observer. lanSearchUpdate adds each device
 * to the shared list that the inner adapter displays. timeoutLanSearch or lanSearchCompleted then
 * closes the progress dialog. A row tap, the home item, the back key or the title-bar back button
 * all go through back(), which sets RESULT_OK with the chosen device (or null) under the "result"
 * extra and leaves.
 */
package com.tutk.SmartHome;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.GaSherlockActivity;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.LanSearchResultObserver;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.AllDeviceList;

import java.util.ArrayList;
import java.util.List;

public class Activity_Search_Device extends GaSherlockActivity implements 
LanSearchResultObserver , AdapterView.OnItemClickListener,android.view.View.OnClickListener {
	private static final String TAG = "Activity_Search_Device";
	
	private ListView lstSearchResult;
	private ProgressDialog mProgressDialog = null;	
	/**
	 * A single controller serves this activity; both the first search and each refresh start
	 * through it, and results come back through the LanSearchResultObserver callbacks below.
	 */
	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();	
	/**
	 * Adapter positions index straight into this list, so every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<SIOTCDEVINFO> list = new ArrayList<SIOTCDEVINFO>();
	
	private int mLANSearchDevNum;
	/**
	 * Set to true when each search starts and back to false by whichever end-of-search callback
	 * arrives.
	 */
	private boolean mDuringSearch = false;
	
	// Device class codes to match during LAN search
	private final int[] LanSearch_matchClassCodeArray = { 255, 254, 253, 252, 251, 250, 249 };
	SearchResultListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Assigned before super.onCreate so the title is already set if the base class reads it
		// during that call.
		mstrTitle = getString(R.string.title_search_dev);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_device);
		
		if (mActionBarBtn_Back != null) mActionBarBtn_Back.setOnClickListener(this);
		if (mActionBarBtn_Refresh != null) mActionBarBtn_Refresh.setOnClickListener(this);
		
		lstSearchResult = (ListView)findViewById(R.id.lstSearchResult);		
		adapter = new SearchResultListAdapter(getLayoutInflater());
		lstSearchResult.setAdapter(adapter);
		lstSearchResult.setOnItemClickListener(this);
		
		list.clear();
		mLANSearchDevNum = 0;		
		Glog.D(TAG,"+++R.id.add_device_lansearch_imageView");
		mDuringSearch = true;
		// Passes the current device list only when it has entries, and null when it is empty;
		// refresh repeats the same branching.
		if(AllDeviceList.mDeviceList.size()>0)
			mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray,AllDeviceList.mDeviceList);
		else
			mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray,null);
		// An indeterminate dialog that stays up until timeoutLanSearch or lanSearchCompleted
		// dismisses it.
		mProgressDialog = ProgressDialog.show(this, null, "Searching...",true);
		Glog.D(TAG,"---R.id.add_device_lansearch_imageView");
	}
	/**
	 * A null sel still reports RESULT_OK, so the caller gets RESULT_OK with a null "result" extra
	 * when the user backs out without a choice.
	 */
	private void back(SIOTCDEVINFO sel)
	{
		Intent intent=new Intent();
		intent.putExtra("result", sel);
		setResult(RESULT_OK , intent);
		doTransitionBack();
	}
	@Override
	public void timeoutLanSearch() {
		Glog.D(TAG,"+timeoutLanSearch");
		mProgressDialog.dismiss();
		mDuringSearch = false;
		
		// The toast only appears when the search ended without finding any device.
		if(list.size()==0)
		{
			Toast.makeText(this, getString(R.string.lansearch_no_devices), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void lanSearchUpdate(SIOTCDEVINFO newDev) {
		Glog.D(TAG,"+lanSearchUpdate");	
		
		// Each reported device is appended in arrival order and the list view is refreshed at
		// once.
		list.add(newDev);
		mLANSearchDevNum++;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void lanSearchCompleted() {
		Glog.D(TAG,"+lanSearchCompleted");
		
		mProgressDialog.dismiss();
		mDuringSearch = false;
		if(list.size()==0)
		{
			Toast.makeText(this, getString(R.string.lansearch_no_devices), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows for devices that are already known are disabled in getView, so a tap on them does
		// nothing.
		if(view.isEnabled())
		{
			SIOTCDEVINFO r = list.get(position);
			back(r);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	back(null);
	        	result = true;
	        	break;
	        default:
	        	result = super.onOptionsItemSelected(item);
	        	break;
        }
        return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key call back(null) only once, and the event
		// still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View clickView) {
		switch(clickView.getId()) {
			case R.id.titlebar_back:
				back(null);
			break;
			case R.id.titlebar_refresh:
				Glog.D(TAG,"+++R.id.titlebar_refresh");
				// The old results are cleared and shown as cleared before the new search starts,
				// so no stale rows stay on screen.
				list.clear();
				adapter.notifyDataSetChanged();
				mLANSearchDevNum = 0;
				mDuringSearch = true;
				if(AllDeviceList.mDeviceList.size()>0)
					mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray,AllDeviceList.mDeviceList);
				else
					mIOTCHomeAutomationCtrl.beginLanSearch(30000, this, LanSearch_matchClassCodeArray,null);
				mProgressDialog = ProgressDialog.show(this, null, "Searching...",true);
				Glog.D(TAG,"---R.id.titlebar_refresh");
			break;
		}
	}
	
	/**
	 * Reads the outer activity's list directly, with no copy of its own.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
				
		public SearchResultListAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}
		
		@Override
		public int getCount(){
			return list.size();
		}
		
		@Override
		public Object getItem(int position){
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position){
			// The row id is simply the position.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SIOTCDEVINFO result = (SIOTCDEVINFO) getItem(position);
			ViewHolder holder = null;
			
			// A new row is inflated only when there is no view to recycle; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_device_result, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.dev_icon_imageview);
				holder.prod_name = (TextView) convertView.findViewById(R.id.prodname);
				holder.uid = (TextView) convertView.findViewById(R.id.uid);
				holder.ip = (TextView) convertView.findViewById(R.id.ip);
				// The layout's original text colors are saved once, at inflation, so a recycled
				// row that was grayed can get them back.
				holder.prodNameColors = holder.prod_name.getTextColors();
				holder.uidColors = holder.uid.getTextColors();
				holder.ipColors = holder.ip.getTextColors();
				holder.itembody = (LinearLayout) convertView.findViewById(R.id.dev_layout_body);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Devices already in the device list are grayed out and not selectable
			if(result.bAlreadyInDevList)
			{
				holder.prod_name.setTextColor(Color.GRAY);
				holder.uid.setTextColor(Color.GRAY);
				holder.ip.setTextColor(Color.GRAY);	
				convertView.setEnabled(false);
			}
			else
			{
				// Restores the saved colors because a recycled convertView may still carry the
				// gray of an already-known device.
				holder.prod_name.setTextColor(holder.prodNameColors);
				holder.uid.setTextColor(holder.uidColors);
				holder.ip.setTextColor(holder.ipColors);
				convertView.setEnabled(true);
			}
			// The icon is set only when the class code maps to a nonzero resource id.
			int nResId = SmartDevFactory.getIconResIdByClasscode(result.dev_class_code);
			if (nResId!=0) holder.icon.setImageResource(nResId);
			
			holder.prod_name.setText(result.dev_product_name);
			holder.uid.setText(result.uid);
			holder.ip.setText(result.ip);
			
			return convertView;
		}
		public final class ViewHolder {
			public ImageView icon;		
			public TextView prod_name;
			public TextView uid;
			public TextView ip;
			public LinearLayout itembody;
			public ColorStateList prodNameColors;
			public ColorStateList uidColors;
			public ColorStateList ipColors;
		}
	}
}
