/*
 * Deletes a device from the cloud for the logged-in account and, when a gateway and accessory were
 * supplied, removes that device's local state. onPreExecute shows a progress dialog.
 * doInBackground reads the login account from the database and sends the delete request for UID.
 * onPostExecute dismisses the dialog and parses the JSON reply. On code "1" it disconnects the
 * gateway, clears the preference, list entries and database rows for the device, and shows a
 * success dialog. Any other reply shows the server message or a generic failure dialog.
 */
package com.tutk.DeviceOnCloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class deviceDelTask extends AsyncTask<String, Integer, String> {
	private Context context;  
       private ProgressDialog pbar=null;
       private  TUTK_Gateway mDevice;
       private  String UID;
       Accessory buffAcc;
       private List arrayList; 
       Custom_Ok_Dialog.DialogListener dialogListener;
       /**
        * UID is read from the accessory here, so acc must be non-null; both mDevice and buffAcc
        * are needed by the cleanup in onPostExecute.
        */
       public deviceDelTask(Context context,TUTK_Gateway device, Accessory acc, Custom_Ok_Dialog.DialogListener listener){  
           this.context=context;  
           this.mDevice = device;
           this.buffAcc = acc;
           this.UID = acc.getUID();
            this.dialogListener = listener;  
       }
       /**
        * mDevice and buffAcc stay null with this constructor, so a successful reply skips the
        * whole local cleanup block and only shows the dialog.
        */
       public deviceDelTask(Context context,String UID, Custom_Ok_Dialog.DialogListener listener){  
           this.context=context;  
           this.UID = UID;
            this.dialogListener = listener;  
       }
       /**
        * Chains to the four-argument constructor, then keeps a list from which the accessory is
        * removed after a successful delete.
        */
       public deviceDelTask(Context context,TUTK_Gateway device, Accessory acc, List arrayList, Custom_Ok_Dialog.DialogListener listener){
    	   this(context, device, acc, listener);
    	   this.arrayList = arrayList;
       }
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; onPostExecute dismisses it on every
			// path.
			pbar = ProgressDialog.show(context, null, "loading ...");	
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and ignores params; the request uses only the stored UID and
			// the account read here.
			DatabaseManager db = new DatabaseManager(context);
			String login_account = db.getLoginAccount();
	         return VSaaS_JSON_API.DevicecAPI_Del(login_account, UID);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {}
		@Override
		protected void onPostExecute(String result) {
	         if (pbar != null) 
	         { 
	 				pbar.dismiss();
	 				pbar = null;
	 		}
	 		try {
	 		    if(result != null){

	                    Log.d("JSON Response Delsss", result);
                    JSONObject object = new JSONObject(result);
                    

                   Log.d("JSON Response Delsss", result);
                   // Only the string "1" counts as success; a reply without "code" throws
                   // JSONException and ends in the catch block's failure dialog.
                   if(object.getString("code").equals("1"))
                   {
                	   if (mDevice != null) {
                		   // Drops an open or pending connection before the gateway's list and
                		   // database entries are removed.
                		   if (mDevice.mConnStatus == DevConnStatus.DevConnected || mDevice.mConnStatus == DevConnStatus.DevConnecting) {
                			   mDevice.disconnect();
                		   }
                		   
                		   SharedPreferences Interval = context.getSharedPreferences(
                    					"Interval", 0);
                    			// Stores -1 under this UID in the "Interval" preferences; commit
                    			// writes synchronously.
                    			Interval.edit().putInt(UID, -1).commit();
                		   
                   		AllDeviceList.deleAccItem(buffAcc);
                   		AllDeviceList.deleGatewayByUID(buffAcc.getUID());     
                   		DatabaseManager DB = new DatabaseManager(context);
                   		// This lookup must run before deleteAccessoryByUIDAID below, because its
                   		// primary key is needed as the group id.
                   		Accessory Aacc = DB.getAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID());
                   		// The accessory row's primary key is cast to int and passed as the group
                   		// id to deleteGroupAccessory.
                   		int _groupID = (int) Aacc.getDatabasePrimaryKey();

                   		DB.deleteGroupAccessory(_groupID);
                   		// Group links are removed first so that deleteNoUsedGroup can find groups
                   		// that have just become empty.
                   		DB.deleteNoUsedGroup();
                   		DB.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(),true);
                   		DB.removeDeviceByUID(buffAcc.getUID());
                   		// The favorite row is deleted only when getFavoritesUID returns exactly 1.
                   		if(DB.getFavoritesUID(buffAcc.getUID())==1)
                   			DB.deleteFavoritesUID(buffAcc.getUID());
                		   Log.d("Run Delsss", "Run Del");
                		   if(arrayList != null)
                   			arrayList.remove(buffAcc);
                	   }
	                      Custom_Ok_Dialog ok = new Custom_Ok_Dialog(context, "Delete success",
									context.getResources().getString(R.string.ok));
            			   // The listener is registered statically on Custom_Ok_Dialog before
            			   // show.
            			   if(dialogListener != null)
            				   Custom_Ok_Dialog.registDialogListener(dialogListener);  
            			   ok.show();
                   }
                    else
                    {
                       // Shows the server's "message" text; a reply without that key throws into
                       // the catch block.
                       Custom_Ok_Dialog ok = new Custom_Ok_Dialog(context, object.getString("message"),
                               context.getResources().getString(R.string.ok));
                       ok.show();
                    }
                   
                   
	              }
	        else
	              {
	            	  Custom_Ok_Dialog Alert_dialog = new Custom_Ok_Dialog(context, 
	            				"Delete failed, please try again", 
            					context.getResources().getString(R.string.ok));
            			Alert_dialog.show();
	              }
	        } catch (JSONException e) {	            			 
	              // Parse errors show the same generic message as a null response.
	              e.printStackTrace();
	              Custom_Ok_Dialog Alert_dialog = new Custom_Ok_Dialog(context, 
	            			 "Delete failed, please try again", 
	            			  context.getResources().getString(R.string.ok));
            			Alert_dialog.show();
	        }
		}
  }
