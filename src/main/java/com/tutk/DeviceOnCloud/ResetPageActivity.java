/*
 * Asks the server to send a password-reset e-mail to an address the user types. The reset button
 * first checks the text against an e-mail pattern and only then starts ResetTask. The reply is
 * shown in an OK dialog tagged with a request code. This activity registers itself as the dialog
 * listener, and click returns to the login screen only for the success code.
 */
package com.tutk.DeviceOnCloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPageActivity extends SherlockActivity implements Custom_Ok_Dialog.DialogListener{

    EditText edit_email = null;
    Button reset_btn = null;
    /**
     * Request codes handed to the reply dialogs; click acts only on RESET_SUCCESS.
     */
    private final int RESET_SUCCESS = 0x00;
    private final int RESET_FAILED = 0x01;
   
    private ImageButton bar_left_btn;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_page);
        final Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); 
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        TextView title_text = (TextView) title_layout.findViewById(R.id.bar_text);
        title_text.setText("Log in");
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
        reset_btn = (Button) findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View arg0)
			{
				Matcher matcher = pattern.matcher(edit_email.getText().toString());  
				   // Text that does not match shows a hint dialog and sends nothing.
				   if(!matcher.matches()){
						Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ResetPageActivity.this, getResources().getString(R.string.tips_email_effective_judge_2),
								getResources().getString(R.string.ok));
						dlg.show();
				   }else{
					   new ResetTask().execute(edit_email.getText().toString());
				   }
			}
        });
    }
    @Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume rather than once, so registration repeats whenever this screen
		// comes back to the front.
		Custom_Ok_Dialog.registDialogListener(this);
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
	public void click(int Request) {
		// The success dialog carries RESET_SUCCESS, so its button opens a fresh login screen and
		// closes this one; RESET_FAILED does nothing and leaves the user here to retry.
		if(Request==RESET_SUCCESS){
			Intent mainIntent = new Intent(ResetPageActivity.this, LoginPageActivity.class);
			ResetPageActivity.this.startActivity(mainIntent);
			ResetPageActivity.this.finish();
		}
		
	}
	
	class ResetTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
            return VSaaS_JSON_API.UserAPI_ForgotPassword(String.valueOf(params[0]));
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}

		@Override
		protected void onPostExecute(String result) {
		try {
		JSONObject json = new JSONObject(result);
        
        Log.d("JSON Response", result);
        
        // Code "1" shows send_mail with a login button; any other code shows the server's
        // "message".
        if (json.getString("code").equals("1"))
        {
        	Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ResetPageActivity.this, getResources().getString(R.string.send_mail),
					getResources().getString(R.string.login), RESET_SUCCESS);
			dlg.show();
		}else
		{
			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ResetPageActivity.this, json.getString("message"),
					getResources().getString(R.string.ok), RESET_FAILED);
			dlg.show();
		}


		   } catch (JSONException e) {
			// Unparseable replies also use RESET_FAILED, so the user stays on this screen.
			e.printStackTrace();
			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ResetPageActivity.this, "Password reset failed. Please try again.",
					getResources().getString(R.string.ok), RESET_FAILED);
			dlg.show();
		}
		}
	}
	
}
