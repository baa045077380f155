/*
 * Lets the user ask again for the activation email for the address passed in the launching
 * intent's "email" extra. The resend button starts a ResendTask, which calls
 * VSaaS_JSON_API.UserAPI_ACTIVE_EMAIL off the main thread. The task then reports the JSON reply in
 * a Custom_Ok_Dialog, and the back button only finishes the activity.
 */
package com.tutk.DeviceOnCloud;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCreatedActivity extends SherlockActivity {
    Button resend_btn = null;
    /**
     * Stays null when the intent carries no extras.
     */
    String email = null;
    private ImageButton bar_left_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_created);

        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            email = data.getString("email");
        }
        // Clearing FLAG_FORCE_NOT_FULLSCREEN lets the window follow the theme's fullscreen
        // setting.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
        ((TextView) titleBar.findViewById(R.id.bar_text)).setText("Simple home");
        bar_left_btn = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_back_n);

        bar_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        resend_btn = (Button) findViewById(R.id.resend_btn);
        resend_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap starts a new task, so repeated taps send repeated requests.
                new ResendTask().execute(AccountCreatedActivity.this.email);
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
     * doInBackground makes the network call on a worker thread; onPostExecute runs on the UI
     * thread, where the dialogs can be shown.
     */
    class ResendTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return VSaaS_JSON_API.UserAPI_ACTIVE_EMAIL(String.valueOf(params[0]));
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // no response from the server
            if (result == null) {
                return;
            }
            try {
                JSONObject response = new JSONObject(result);
                Log.d("JSON Response", result);

                // A "code" of "1" shows the localized confirmation, and any other code shows the
                // server's own "message". A missing key throws JSONException and falls through to
                // the generic dialog below.
                if (response.getString("code").equals("1")) {
                    Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AccountCreatedActivity.this,
                                                                getResources().getString(R.string.send_another),
                                                                getResources().getString(R.string.ok));
                    dlg.show();
                } else {
                    Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AccountCreatedActivity.this,
                                                                response.getString("message"),
                                                                getResources().getString(R.string.ok));
                    dlg.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AccountCreatedActivity.this,
                                                            "Unable to resend the activation email.",
                                                            getResources().getString(R.string.ok));
                dlg.show();
            }
        }
    }
}
