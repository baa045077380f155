/*
 * Signs a user in to a remote account service and then brings the local device database in line
 * with the devices that account holds. Button clicks, background tasks and their results all post
 * numbered messages to one Handler, which alone shows dialogs, starts the next task or opens the
 * next screen. A login reply with code "1" leads to message 2, which fetches the account's device
 * list. That task adds or updates local records for listed UIDs, deletes local ones the server no
 * longer lists, and then posts message 6 to open the device list screen. The saved e-mail and a
 * password digest live in the "Login Email" preferences.
 */
package com.tutk.DeviceOnCloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import general.IOTC_GCM_IntentService;
import general.ThreadTPNS;

import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPageActivity extends SherlockActivity implements Custom_Ok_Dialog.DialogListener{
    private ImageButton bar_left_btn;
    EditText edit_email = null;
    EditText edit_password = null;
    Button login_btn = null;
    Button forgot_btn = null;
    Button create_btn = null;
    /**
     * Copied from the fields at each login click; message 3 passes email on, and LoginTask saves
     * email and the digest of Password from these fields, not from the task's own arguments.
     */
    String email = null;
    String Password = null;
    private ProgressDialog pbar;
	Context context;
	/**
	 * Preferences file "Login Email": "loginEmail" is read and written, "Password" is only read
	 * here and is removed after a successful login, and "PasswordDigest" is only written.
	 */
	private SharedPreferences loginEmail;
	/**
	 * Created during construction on the UI thread, so every message is handled there. Codes: 0
	 * start login, 1 empty-field warning, 2 fetch devices, 3 unverified-account screen, 4 server
	 * message, 5 no reply, 6 open device list, 7 unreadable reply.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The progress dialog stays up while the device list is fetched after login
			if(msg.what!=2){
				// Nulled after dismiss so onPause and later messages do not dismiss the same
				// dialog again.
				if(pbar!=null&&pbar.isShowing()){
					pbar.dismiss();
					pbar=null;
				}
			}
			switch(msg.what){
			case 0:
				pbar=ProgressDialog.show(LoginPageActivity.this, null, "Logging in");
				// The task gets the current field text; its result posts another message here, and
				// any code other than 2 closes the dialog shown just above.
				new LoginTask().execute(edit_email.getText().toString(), edit_password.getText().toString());
				break;
			case 1:
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(LoginPageActivity.this, "Account / password can not be empty",
						getResources().getString(R.string.ok));
				dlg.show();
				break;
				
			case 2:
				// Only the e-mail is sent; the device task ends with message 6, 4 or 7, and any of
				// these closes the progress dialog still open from message 0.
				new deviceMyTask().execute(edit_email.getText().toString());
				break;
				
			case 3:
				Intent mainIntent = new Intent(LoginPageActivity.this, NotVerificationActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("email", email);
				mainIntent.putExtras(mBundle);
				LoginPageActivity.this.startActivity(mainIntent);
				// Finishing here means Back from the verification screen does not return to this
				// login screen.
				LoginPageActivity.this.finish();	
				break;
			case 4:
				String message = msg.getData().getString("json");
				Custom_Ok_Dialog dlg3 = new Custom_Ok_Dialog(LoginPageActivity.this, message,
						getResources().getString(R.string.ok));
				dlg3.show();
				break;
				
			case 5:
				Custom_Ok_Dialog dlg4 = new Custom_Ok_Dialog(LoginPageActivity.this, "no internet",
						getResources().getString(R.string.ok));
				dlg4.show();
				break;
				
			case 6:
				Intent mainIntent2 = new Intent(LoginPageActivity.this, ActivityDevicesMain_Gi.class);
				// NEW_TASK with CLEAR_TASK empties the back stack, so the device list becomes the
				// root and Back will not reopen the login screen.
				mainIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				LoginPageActivity.this.startActivity(mainIntent2);
				LoginPageActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				LoginPageActivity.this.finish();	
				break;
			case 7:
				Custom_Ok_Dialog dlg5 = new Custom_Ok_Dialog(LoginPageActivity.this, "No connection to the server, please check the network.",
						getResources().getString(R.string.ok));
				dlg5.show();
				break;
			}
			return false;
		}
	});
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.login_page);
        
        this.context=LoginPageActivity.this;
        loginEmail=getSharedPreferences("Login Email", MODE_PRIVATE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        TextView title_text = (TextView) title_layout.findViewById(R.id.bar_text);
        title_text.setText("Log in");
		Custom_Ok_Dialog.registDialogListener(this);
        
        bar_left_btn = (ImageButton) title_layout.findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);
        bar_left_btn.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        login_btn = (Button) findViewById(R.id.login_btn);
        forgot_btn = (Button) findViewById(R.id.forgot_btn);
        create_btn = (Button) findViewById(R.id.create_btn);
        edit_email.setText(loginEmail.getString("loginEmail", ""));
        // Filled from the plain "Password" key; LoginTask removes that key on success and stores
        // only a digest, so after a login this field normally comes up empty.
        edit_password.setText(loginEmail.getString("Password", ""));
        login_btn.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View arg0)
			{			
                email =  edit_email.getText().toString();
                Password = edit_password.getText().toString();
				if(edit_email.getText().toString()!=null&&edit_password.getText().toString()!=null){
					if(edit_email.getText().toString().equals("")||edit_password.getText().toString().equals("")){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
				}
    }
        });

        forgot_btn.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View arg0)
			{
				Intent mainIntent = new Intent(LoginPageActivity.this, ResetPageActivity.class);
				LoginPageActivity.this.startActivity(mainIntent);
			}
        });
        
        create_btn.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View arg0)
			{
				Intent mainIntent = new Intent(LoginPageActivity.this, CreateAccountActivity.class);
				LoginPageActivity.this.startActivity(mainIntent);
				LoginPageActivity.this.finish();
			}
        });
       
        // Both static flags are set false here, before any ThreadTPNS is started by this screen's
        // device sync.
        IOTC_GCM_IntentService.mSupportBaidu=false;
        ThreadTPNS.mSupportBaidu=false;
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the visible window; a later result
		// message then finds pbar null and skips its own dismiss.
		if(pbar!=null){
			pbar.dismiss();
			pbar=null;
		}

		if(handler!=null){
			
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void click(int Request) {
		
	}
	
	/**
	 * Runs after a successful login with the account e-mail; the network call runs off the UI
	 * thread, while all local database changes happen in onPostExecute on the UI thread.
	 */
	class deviceMyTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... param) {
            String response = VSaaS_JSON_API.DevicecAPI_My(String.valueOf(param[0]));
            return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = null;
				if(result != null){
					json = new JSONObject(result);
				}
				if(json != null){
					// Only code "1" syncs; any other code shows the server's "message" text, and a
					// null or unparseable reply gives message 7.
					if (json.getString("code").equals("1")) { 
						JSONArray array = json.getJSONArray("result");
						DatabaseManager mDatabaseManager = new DatabaseManager(LoginPageActivity.this);
						// Entries that match a server UID are removed from this list as they are
						// seen, so after the loop it holds only the local accessories the account
						// no longer lists.
						List<Accessory> mAccessoryList = mDatabaseManager.getAccessories();
						
						if(array != null && array.length()!=0){
							Accessory storedAccessory = null;
							String uid = null;
							String password = null;
							String nickname = null;
							int channel;
							int type;
							int mdelth=2;
							ClassCode usDevClassCode = ClassCode.UNKNOWN;
							
							for(int i = 0; i < array.length(); i++){
								storedAccessory = null;
								json = null;
								json = array.getJSONObject(i);
								json.getString("account");
								password = json.getString("password");
								nickname = json.getString("nickname");
								uid = json.getString("uid");
								channel = json.getInt("channel");
								type = json.getInt("device_type");
								usDevClassCode = ClassCode.map(json.getInt("class_node"));
								// Scans backwards so remove(j) does not shift entries still to be
								// visited; every entry with this UID is removed, and
								// storedAccessory ends as the lowest-index match.
								for(int j = mAccessoryList.size() - 1; j >= 0; j--){
									if(mAccessoryList.get(j).getUID().equals(uid)){
										storedAccessory = mAccessoryList.remove(j);
									}
								}
								// A known UID only gets its nickname and password refreshed; a new
								// UID gets an accessory row and, if none exists yet, a base
								// record.
								if(storedAccessory != null){
									mDatabaseManager.updateSmartHomeDeviceInfoByUID(uid, nickname, password);
								}else{
									Log.d("aaddcc", "log  "+nickname);
									// IP_Camera class devices are stored as IPCAM whatever their
									// device_type; all others use the type mapped from
									// device_type, and both pass 0 as the second argument.
									if(usDevClassCode==ClassCode.IP_Camera){
										if(!mDatabaseManager.haveAccessory(uid, 0, AccessoryType.IPCAM)){
											mDatabaseManager.addAccessory(uid, 0, AccessoryType.IPCAM, null);
										}
									}else{
										if(!mDatabaseManager.haveAccessory(uid, 0, AccessoryType.map(type))){
											mDatabaseManager.addAccessory(uid, 0, AccessoryType.map(type), null);
										}
									}
									try {
										
										// Removal-list entry, GCM value and base record are set
										// only when no base record exists for the UID, so the
										// ThreadTPNS call is not repeated for a UID that already
										// has one.
										if(!mDatabaseManager.haveSmartDevBase(uid)){
											mDatabaseManager.delete_remove_list(uid);
											mDatabaseManager.setUNGCMUID(uid, "");
											mDatabaseManager.addSmartDevBase(uid, usDevClassCode, "", nickname, password, channel, "");
											// Door_1_Dayang devices get 1 as the last ThreadTPNS
											// argument, all others 2.
											if(usDevClassCode!=ClassCode.Door_1_Dayang)
												new ThreadTPNS(LoginPageActivity.this, uid, 2, 2, 2).start();
											else
												new ThreadTPNS(LoginPageActivity.this, uid, 2, 2, 1).start();
										}
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
							// Local accessories that are no longer on the account are removed
							if(mAccessoryList.size()>0){
								// For each stale accessory, its device, group link, accessory row
								// and favorite entry are deleted and ThreadTPNS starts with 1 as
								// its first argument; deleteNoUsedGroup runs once after the loop.
								for(Accessory accessory : mAccessoryList){
									mDatabaseManager.deleteDeviceByDeviceUID(accessory.getUID());
									mDatabaseManager.deleteGroupAccessory((int)accessory.getDatabasePrimaryKey());
									mDatabaseManager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
									if(mDatabaseManager.getFavoritesUID(accessory.getUID())==1){
										mDatabaseManager.deleteFavoritesUID(accessory.getUID());
									}
									if(accessory.getType()!=AccessoryType.Door_1_Dayang)
										new ThreadTPNS(LoginPageActivity.this, accessory.getUID(), 1, mdelth, 2).start();
									else
										new ThreadTPNS(LoginPageActivity.this, accessory.getUID(), 1, mdelth, 1).start();
								}
								mDatabaseManager.deleteNoUsedGroup();
							}
						}else{
							// An empty server list makes every local accessory stale; unlike the
							// other branch, this one also calls delateSmartDevBase and
							// delateAccessory afterwards.
							if(mAccessoryList.size()>0){
								for(Accessory accessory : mAccessoryList){
									mDatabaseManager.deleteDeviceByDeviceUID(accessory.getUID());
									mDatabaseManager.deleteGroupAccessory((int)accessory.getDatabasePrimaryKey());
									mDatabaseManager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
									if(mDatabaseManager.getFavoritesUID(accessory.getUID())==1){
										mDatabaseManager.deleteFavoritesUID(accessory.getUID());
									}
									if(accessory.getType()!=AccessoryType.Door_1_Dayang)
										new ThreadTPNS(LoginPageActivity.this, accessory.getUID(), 1, 2, 2).start();
									else
										new ThreadTPNS(LoginPageActivity.this, accessory.getUID(), 1, 2, 1).start();
								}
								mDatabaseManager.deleteNoUsedGroup();
								mDatabaseManager.delateSmartDevBase();
								mDatabaseManager.delateAccessory();
							}
						}
						// Sent for every code "1" reply, whether or not the list was empty.
						handler.sendEmptyMessage(6);
					}else if (json!=null) {
						Message me=new Message();
						Bundle mData=new Bundle();
						mData.putString("json", json.getString("message")); 
						me.setData(mData);
						me.what=4;
						handler.sendMessage(me);
					}
				}else{
					handler.sendEmptyMessage(7);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error partway through keeps the changes already written for earlier
				// entries and shows message 7 instead of opening the device list.
				handler.sendEmptyMessage(7);
			}
		}
	}
	
	/** SHA-256 hex of the e-mail and password: the preferences keep this, never the password itself. */
	static String passwordDigest(String email, String password) {
		try {
			// The newline keeps pairs apart: ("ab","c") and ("a","bc") hash "ab\nc" and "a\nbc".
			// Each of the 32 digest bytes becomes two lowercase hex digits, with byte -1 giving
			// "ff", so the result is 64 characters long.
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((email + "\n" + password).getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must support SHA-256 and UTF-8, so this path is not expected;
			// wrapping the exception keeps callers free of checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes the e-mail and then the password; the reply chooses message 2, 3, 4, 5 or 7.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
            String response = VSaaS_JSON_API.UserAPI_login(String.valueOf(params[0]), String.valueOf(params[1]));
            
            return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}

		@Override
		protected void onPostExecute(String result) {
		try {
			Log.d("Log----", ""+result);
			JSONObject json=null;
			if (result != null)
			{
				// Strip a leading byte order mark
				if(result.startsWith("\uFEFF")){
					result=result.substring(1);
				}
				json = new JSONObject(result);
		        
		        Log.d("JSON Response", result);
		        
		        if (json.getString("code").equals("1"))
		        {
		        	// Runs only on code "1", as two commits: first the e-mail, then one edit that
		        	// writes the digest and removes the plain "Password" key.
		        	loginEmail.edit().putString("loginEmail", email).commit();
					loginEmail.edit().putString("PasswordDigest", passwordDigest(email, Password)).remove("Password").commit();
					handler.sendEmptyMessage(2);
		        }else if(json.getString("code").equals("-5")){
		        	handler.sendEmptyMessage(3);
		        }else
		        {
		        	Message me=new Message();
					Bundle mData=new Bundle();
					mData.putString("json", json.getString("message")); 
					me.setData(mData);
					me.what=4;
					handler.sendMessage(me);
		        }
		        
		     }else{
		    	 // A null reply means no answer came back and gives message 5; a reply that is not
		    	 // valid JSON, or lacks "code" or "message", ends as message 7.
		    	 handler.sendEmptyMessage(5);
		     }

		   } catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(7);
		}
		}
	}
	
}
