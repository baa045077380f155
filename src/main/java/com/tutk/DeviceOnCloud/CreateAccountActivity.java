/*
 * Sign-up screen: it collects an email, a password and a confirmation, checks them on the device,
 * then sends them to the signup API on a background task. onCreate wires the back and "already"
 * buttons to leave the screen and the two eye icons to toggle masking. It also wires the terms
 * label to a web page, the checkbox image to the agreement flag, and the create button to a chain
 * of checks. On success the button shows a progress dialog, copies the credentials into fields and
 * starts CreateTask. CreateTask closes that dialog and then either opens the account-created
 * screen or shows an error dialog.
 */
package com.tutk.DeviceOnCloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends SherlockActivity {	
	private ImageButton bar_left_btn;
	
	private TextView txtActionBarRight;
	
	EditText create_email = null;
	
	EditText create_password = null;
	
	EditText create_confirmpw = null;
	
	TextView termofuse = null;
	
	Button create_btn = null;
	
	Button already = null;
	
	ImageView termofuse_off;
	
	/**
	 * Starts false and becomes true on the first tap of the checkbox image; the create button will
	 * not submit while it is false.
	 */
	boolean termofuse_off_on = false;
	
	ImageView show_password;
	
	ImageView show_confirmpw;
	

	boolean passwordHidden = true;

	boolean confirmHidden = true;
	 
	/**
	 * Shown by the create button just before CreateTask starts; onPostExecute dismisses it and
	 * sets it back to null.
	 */
	private ProgressDialog pbar;
	 
	/**
	 * Email and password are copied here at submit time so onPostExecute can pass the submitted
	 * values on to the next screen.
	 */
	String email = null;
	
	String passw = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // Must come before setContentView, since Android does not accept window features requested
        // after content has been added.
        requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_account);	
        final Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");        
        
        final Window window = getWindow();	
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
        
        RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar_layout);
        TextView txtActionBarCenter = (TextView) title_bar.findViewById(R.id.bar_text);
        txtActionBarCenter.setText("Create Account");
		bar_left_btn = (ImageButton) title_bar.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);
		// The back arrow only finishes this activity, so the user returns to whichever screen
		// started it.
		bar_left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					finish();							
				}
			}
		);	 			
		
		create_email = (EditText) findViewById(R.id.create_email);
		create_password = (EditText) findViewById(R.id.create_password);
		create_confirmpw = (EditText) findViewById(R.id.create_confirmpw);
		termofuse = (TextView) findViewById(R.id.termofuse);
		create_btn = (Button) findViewById(R.id.create_btn);
		already = (Button) findViewById(R.id.already);
		termofuse_off = (ImageView) findViewById(R.id.termofuse_off);
		
		show_password = (ImageView) findViewById(R.id.show_password);
		show_confirmpw = (ImageView) findViewById(R.id.show_confirmpw);
		
		// A tap while passwordHidden is true shows the password and clears the flag; a tap while
		// it is false hides the password and sets the flag. The confirm toggle below does the
		// same with its own confirmHidden. Both start true, as both fields start hidden.
		show_password.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
				if (passwordHidden) {
					create_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					show_password.setBackgroundResource(R.drawable.account_showpw_h);
					
					passwordHidden = false;
				} else {
					create_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					show_password.setBackgroundResource(R.drawable.account_showpw_n);
					
					passwordHidden = true;
				}
				
			}
		});
		
		show_confirmpw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (confirmHidden) {
					confirmHidden = false;
					create_confirmpw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					show_confirmpw.setBackgroundResource(R.drawable.account_showpw_h);
				} else {
					create_confirmpw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					show_confirmpw.setBackgroundResource(R.drawable.account_showpw_n);
					confirmHidden = true;
				}
				
			}
		});
		
		// Joins two string resources into HTML, with the second wrapped in a font color tag, and
		// renders it with Html.fromHtml so only that part is colored.
		String str = getResources().getString(R.string.termofuse_1) + "<font color=\"#42843C\">" + getResources().getString(R.string.termofuse_2) + "</fornt>";
		
		termofuse.setText(Html.fromHtml(str));
		
		
		// Opens WebViewActivity and passes the terms address in its extras under the key "url".
		termofuse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(CreateAccountActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.terms.example/EndUserLicenseAgreement.aspx");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		termofuse_off.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				termofuse_off.setBackgroundResource(R.drawable.account_checkbox_h);
				termofuse_off_on = true;
			}
		});
		
		// The checks run in a fixed order and the first failure shows its dialog and stops. The
		// order is: empty fields, password length, terms agreement, matching passwords, then email
		// format.
		create_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pws = create_password.getText().toString();
				String conpws = create_confirmpw.getText().toString();
				
				Matcher matcher = pattern.matcher(create_email.getText().toString());
				if (pws == null || "".equals(pws) || conpws == null || "".equals(conpws)) {
					
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this , getResources().getString(R.string.tips_all_field_can_not_empty),
							getResources().getString(R.string.ok)); 
					dlg.show();
				
				} else if (pws.length() < 8 || conpws.length() < 8) {
					
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this , getResources().getString(R.string.tips_pwd_len),
							getResources().getString(R.string.ok)); 
					dlg.show();
				
				} else if (!termofuse_off_on) {
					
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this , "Click box to agree to Terms of Use.",
							getResources().getString(R.string.ok)); 
					dlg.show();
				
				} else if (!pws.equals(conpws)) {
					
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this , getResources().getString(R.string.tips_new_passwords_do_not_match),
							getResources().getString(R.string.ok)); 
					dlg.show();
				} else if(!matcher.matches()){
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
							CreateAccountActivity.this,
							getResources().getString(R.string.tips_email_effective_judge),
							getResources().getString(R.string.ok));
					dlg.show();
					
				} else if ( create_email.getText().toString() != null && create_password.getText().toString() != null && create_confirmpw.getText().toString() != null) {
					
					// The progress dialog blocks further input while the request runs; CreateTask
					// closes it.
					pbar = ProgressDialog .show(CreateAccountActivity.this ,null , "Loading");
					email = create_email.getText().toString();
					passw = create_password.getText().toString();
					CreateTask ct = new CreateTask();
					// The email becomes params[0] and the password params[1] in doInBackground.
					ct.execute(create_email.getText().toString(), create_password.getText().toString());
				}
			}
		});
		
		// Opens the login page and finishes this activity, so pressing back from login does not
		// return to sign-up.
		already.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent mainIntent;
		        mainIntent = new Intent(CreateAccountActivity.this, LoginPageActivity.class);
		        CreateAccountActivity.this.startActivity(mainIntent);
		        finish();
			}
		});
		      
    }
    
    @Override
	protected void onStart() {
		super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    
    /**
     * Runs the signup call off the UI thread and handles its raw JSON reply back on the UI thread;
     * it reads the outer pbar, email and passw fields.
     */
    class CreateTask extends AsyncTask<String, Integer, String> {
	    
		@Override
		protected String doInBackground(String... params) {
			// The API result comes back as a string; onPostExecute reads a null result as a
			// network failure.
			return VSaaS_JSON_API.UserAPI_Signup(String.valueOf(params[0]),  String.valueOf(params[1]));
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before any result dialog or screen change, and pbar is cleared
			// so a later check sees no dialog.
			if (pbar != null && pbar.isShowing()) {
				pbar.dismiss();
				pbar = null;
			}
			if (result == null) {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this, "Please check if the network is good or try again later.",
		        		getResources().getString(R.string.ok));
		        			dlg.show();
		        	} else {
		        		JSONObject JSONresponse;
		        		try {
		        			JSONresponse = new JSONObject(result);
		        		Log.d("JSON Response", result);
		        		// Code "1" means success: the next screen gets the submitted email and
		        		// password under "email" and "passw", and this screen finishes.
		        		if(JSONresponse.getString("code").equals("1")){
		                 
		        			Intent mainIntent = new Intent(CreateAccountActivity.this, AccountCreatedActivity.class);
		        			Bundle bundle = new Bundle();		        			
		        			bundle.putString("email", email);
		        			bundle.putString("passw", passw);
		        			mainIntent.putExtras(bundle);  
		        			CreateAccountActivity.this.startActivity(mainIntent);
		        			finish();
		        				        
		        		} else if (JSONresponse.getString("code").equals("-4")) {
		        			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this, "existing user account select other login info.",
		        					getResources().getString(R.string.ok));
		        			dlg.show();
		        		} else {
		        			// Any other code shows the server's "message" text as it is.
		        			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this, JSONresponse.getString("message"),
		        					getResources().getString(R.string.ok));
		        			dlg.show();
		        				}
		        			} catch ( JSONException e ) {
		        					e.printStackTrace();
		        					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(CreateAccountActivity.this, "Please check if the network is good or try again later.",
		        							getResources().getString(R.string.ok));
		        					dlg.show();
		        			}
		        	}
		}
    }
}
