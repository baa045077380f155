/*
 * Lets the user pick devices to add as favorites and returns the picks to the calling activity.
 * findView builds the candidate list. It keeps only entries of
 * ActivityDevicesMain_Gi.mFavoritesList whose UID is not yet a stored favorite and that have a
 * smart-device record. The adapter shows each candidate with an icon or snapshot, name, UID,
 * readable type and a checkbox. Checking a box stores a UID+type key in accessoryWantDelete. The
 * Done button returns those keys under "add_device" with RESULT_OK, while the back key finishes
 * without a result.
 */
package com.tutk.Favorites;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.group.Activity_DeviceList;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Add_Favorites_Activity extends GiSherlockActivity implements
		View.OnClickListener {

	/**
	 * Rows shown by the adapter; filled once in findView and cleared when the user presses Done or
	 * back.
	 */
	protected List<FavoritesDB> mFavoritesAdd = new ArrayList<FavoritesDB>();
	private AccessoryListAdapter mAccessoryListAdapter;
	private ListView listView;
	/**
	 * Keys of the checked rows: the UID followed by the type ID, e.g. UID "ABC" with type ID 3
	 * gives "ABC3".
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The right bar button sends its clicks to this activity's onClick, which handles
		// R.id.txt_bar_right.
		showRightButton(true, this, getResources().getText(R.string.txt_done).toString());
		title.setText("Add Device");
		setContentView(R.layout.activity_add_favomation);
		findView();
	}

	/**
	 * For each candidate, the stored favorites are scanned for a matching UID. A candidate with no
	 * match is added only when haveSmartDevBase confirms it for that UID.
	 */
	private void findView() {
		DatabaseManager DB = new DatabaseManager(Add_Favorites_Activity.this) ;
		List<FavoritesDB> mFavorites = DB.getAllFavoritesDevice();
		List<FavoritesDB> deviceList = new ArrayList<FavoritesDB>();
		boolean alreadyFavorite;
		for (FavoritesDB fdb : ActivityDevicesMain_Gi.mFavoritesList) {
			alreadyFavorite = false;
			// A null favorites result returns on the first candidate, before the ListView gets its
			// adapter.
			if (mFavorites == null)
				return;

			// With no stored favorites, every candidate counts as not yet a favorite.
			if(mFavorites.size() == 0){
				
			} else {
				for (FavoritesDB favoritesDB : mFavorites) {
					if (fdb.getUID().equals(favoritesDB.getUID())) {
						alreadyFavorite = true;
						break;
					}
				}
			}
			if (!alreadyFavorite) {
				if(DB.haveSmartDevBase(fdb.getUID())){
					mFavoritesAdd.add(fdb);
				}
			}    
		}      
		
		listView = (ListView) findViewById(R.id.lstGatewayList);

		mAccessoryListAdapter = new AccessoryListAdapter(this);
		listView.setAdapter(mAccessoryListAdapter);
		mAccessoryListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Calls finish again and applies the slide-out transition as the activity is torn down.
		back();
		super.onDestroy();
	}

	@TargetApi(5)
	private void back() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 acts only on the first key-down event, not on auto-repeats; the
		// super call still runs the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			back();
			// Clearing the list and refreshing empties the visible rows before the activity
			// closes.
			mFavoritesAdd.clear();
			if (mAccessoryListAdapter != null) mAccessoryListAdapter.notifyDataSetChanged();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_bar_right:
			mFavoritesAdd.clear();
			if (mAccessoryListAdapter != null) mAccessoryListAdapter.notifyDataSetChanged();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The caller reads the selected keys from the result bundle under "add_device".
			bundle.putStringArrayList("add_device",accessoryWantDelete);
			
			intent.putExtras(bundle);
			
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Used by the adapter's getCount, so the row count always matches mFavoritesAdd.
	 */
	int getAcclistSize() {
		return mFavoritesAdd.size();
	}

	class AccessoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call, either to a new holder or to the one tagged on the
		 * recycled view.
		 */
		private ViewHolder holder;

		public AccessoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return getAcclistSize();
		}

		public Object getItem(int position) {
			return mFavoritesAdd.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final FavoritesDB mFavorites = (FavoritesDB) getItem(position);
			
			// General ListView optimization code.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.favorites_device_list, parent, false);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.img);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.info = (TextView) convertView
						.findViewById(R.id.info);
				
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
		if (holder != null) {
			  
			    
				DeviceInfo dev1 = null;

				// Camera types use a live snapshot from MultiViewActivity.DeviceList when one
				// exists; the loop keeps the last matching UID.
				if(mFavorites.getType() == AccessoryType.IPCAM || mFavorites.getType() == AccessoryType.IPCAMERA_SENSOR ){

					for(DeviceInfo dev : MultiViewActivity.DeviceList) {
						if(mFavorites.getUID().equals(dev.UID)) {
							dev1 = dev;
						}
					}

					if(dev1 != null && dev1.Snapshot != null) {
						holder.img.setImageBitmap(dev1.Snapshot);
					} else {
						holder.img.setImageResource(getImgid(mFavorites.getType()));
					}

				} else {
					// Non-camera rows show the type icon first; it is replaced only when a stored
					// picture path is found.
					holder.img.setImageResource(getImgid(mFavorites.getType()));
					DatabaseManager DB = new DatabaseManager(
							Add_Favorites_Activity.this);
					String imgPath = DB.getAccessoryPicPathByUIDAID(
							mFavorites.getUID(), mFavorites.getAID());
					if (imgPath != null) {
						File test = new File(imgPath);
						// The picture is loaded only when the path names an existing regular file;
						// otherwise the type icon stays.
						if (test != null && test.isFile() && test.exists()) {
							ImageLoader.getInstance().displayImage(
									Uri.fromFile(test).toString(),
									holder.img);
								}
						}
				}
				holder.title.setText(mFavorites.getNickName());
				holder.info.setText(mFavorites.getUID());
				if (mFavorites.getType() != null) {
				holder.status.setText(Activity_DeviceList
						.convertAccessoryTypeToReadableString(mFavorites.getType()));
				}
				holder.img_del.setVisibility(View.VISIBLE);
				// Clearing the listener first stops setChecked on a recycled view from firing the
				// previous row's listener and changing accessoryWantDelete.
				holder.img_del.setOnCheckedChangeListener(null);
				// Restores the checkbox from the key list; a row with a null type always shows
				// unchecked.
				holder.img_del.setChecked(mFavorites.getType() != null && accessoryWantDelete.contains(mFavorites.getUID()+mFavorites.getType().getTypeID()));
				holder.img_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	 
                    @Override  
                    public void onCheckedChanged(CompoundButton buttonView,  
                            boolean isChecked) {                    	 
                        if(isChecked)  
                        {  
                        	accessoryWantDelete.add(mFavorites.getUID()+mFavorites.getType().getTypeID());  
                        }else{  
                            //否则就从要删除的数组里删除该条目  
                        	accessoryWantDelete.remove(mFavorites.getUID()+mFavorites.getType().getTypeID());  
                        }
                        	 	// Refreshes so that recycled rows redraw with the updated
                        	 	// selection.
                        	 	mAccessoryListAdapter.notifyDataSetChanged();
                    }  
                });
		}
			return convertView;
		}
		

		/**
		 * A null type maps to the default icon; any type not listed in the switch returns 0.
		 */
		private int getImgid(AccessoryType mClassCode) {
			int imgid = 0;
			if (mClassCode == null) {
				imgid = R.drawable.icon_default;
				return imgid;
			}

			switch (mClassCode) {

			case PIR_SENSOR:
			case PIR_1_Dayang:
				imgid = R.drawable.icon_pir_list;
				break;
			case DOOR_SENSOR:
			case Door_1_Dayang:
				imgid = R.drawable.icon_door_list;
				break;
			case WATERLEAK_SENSOR:
				imgid = R.drawable.icon_window_list;
				break;
			case SMOKE_SENSOR:
				imgid = R.drawable.icon_smoke_list;
				break;
			case SIREN_SENSOR:
			case Siren_1_Dayang:
				imgid = R.drawable.icon_siren_list;
				break;
			case GAS_SENSOR:
				imgid = R.drawable.icon_gas_list;
				break;
			case VIBRATE_SENSOR:
				imgid = R.drawable.icon_vibration_list;
				break;
			case PLUG:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
				imgid = R.drawable.icon_smartplug_list;
				break;
			case IPCAM:
			case IPCAMERA_SENSOR:
				imgid = R.drawable.icon_ipcam_list;
				break;
			case LIGHT:
			case Light_1_Dayang:
			case Light_2_Dayang:
				imgid = R.drawable.icon_lighting_list;
				break;
			default:
				break;
			}
			return imgid;
		}


		/**
		 * Caches a row's child views in its tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		public final class ViewHolder {
			public TextView title;
			public ImageView img;
			public CheckBox img_del;
			public TextView info;
			public TextView status;
		}
		
		
	}

	
	
	
	
}
