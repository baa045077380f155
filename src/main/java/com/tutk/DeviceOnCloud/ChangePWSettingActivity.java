/*
 * Lets the user change the password, checking the input locally before calling the server.
 * onCreate loads the login and the stored password digest from the "Login Email" preferences. The
 * update button checks the three fields against them, shows a progress dialog and starts
 * ChangePWTask, which calls VSaaS_JSON_API.UserAPI_ChangePassword in the background. On a success
 * code the task stores the new password's digest and removes any plain "Password" entry, then its
 * dialog finishes the activity. Rejections and errors go through ShowAlertDialong, whose button
 * only closes the dialog.
 */
package com.tutk.DeviceOnCloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePWSettingActivity extends Activity implements Custom_Ok_Dialog.DialogListener {
    /**
     * Request value for which click() finishes the activity.
     */
    private final int CHANGE_SUCCESS = 0;
    EditText old_pw = null;
    EditText new_pw = null;
    EditText confirm_new_pw = null;
    RelativeLayout update_area = null;
    String login = null;
    /**
     * Kept so that onPostExecute can store its digest once the server accepts it.
     */
    String newPassword = null;
    /**
     * Holds the stored digest, not the plain password; entered passwords are digested together
     * with the login before any comparison.
     */
    String oldPassword = null;
    private Switch swPush;
    private SharedPreferences settings;
    private SharedPreferences loginEmail;
    /**
     * Shown while ChangePWTask runs; onPostExecute dismisses it and clears the field.
     */
    private ProgressDialog pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //app title bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText("Change Password");
        ImageButton bar_btn = ((ImageButton) findViewById(R.id.bar_btn));
        bar_btn.setImageResource(R.drawable.btn_back);
        bar_btn.setVisibility(View.INVISIBLE);
        bar_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        setContentView(R.layout.changepw_setting);

        old_pw = (EditText) findViewById(R.id.old_pw);
        new_pw = (EditText) findViewById(R.id.new_pw);
        confirm_new_pw = (EditText) findViewById(R.id.confirm_new_pw);

        loginEmail = getSharedPreferences("Login Email", Context.MODE_PRIVATE);
        login = loginEmail.getString("loginEmail", null);
        // A login saved by an older version holds the plain "Password"; its digest stands in for it.
        oldPassword = loginEmail.getString("PasswordDigest", loginEmail.contains("Password")
                ? LoginPageActivity.passwordDigest(login, loginEmail.getString("Password", null)) : null);
        update_area = (RelativeLayout) findViewById(R.id.update_area);
        update_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Checks run in order and stop at the first failure: empty field, length under 8,
                // mismatch, wrong old password, then new password equal to the old one.
                String old = old_pw.getText().toString();
                String pwd = new_pw.getText().toString();
                String comfirmPwd = confirm_new_pw.getText().toString();
                if (old == null || "".equals(old) || pwd == null || "".equals(pwd) || comfirmPwd == null || "".equals(comfirmPwd)) {
                    ShowAlertDialong(getResources().getString(R.string.tips_all_field_can_not_empty), getResources().getString(R.string.ok));
                } else if (pwd.length() < 8 || comfirmPwd.length() < 8) {
                    ShowAlertDialong(getResources().getString(R.string.tips_pwd_len), getResources().getString(R.string.ok));
                } else if (!pwd.equals(comfirmPwd)) {
                    ShowAlertDialong(getResources().getString(R.string.tips_new_passwords_do_not_match), getResources().getString(R.string.ok));
                } else if (!LoginPageActivity.passwordDigest(login, old).equals(oldPassword)) {
                    ShowAlertDialong(getResources().getString(R.string.tips_email_effective_judge_3), getResources().getString(R.string.ok));
                } else if (LoginPageActivity.passwordDigest(login, pwd).equals(oldPassword)) {
                    ShowAlertDialong(getResources().getString(R.string.tips_email_effective_judge_4), getResources().getString(R.string.ok));
                } else if (old_pw.getText().toString() == null || new_pw.getText().toString() == null || confirm_new_pw.getText().toString() == null) {
                } else {
                    newPassword = new_pw.getText().toString();
                    pbar = ProgressDialog.show(ChangePWSettingActivity.this, null, "Loading");
                    // Arguments go as login, old, new, matching params[0] to params[2] in
                    // doInBackground. The plain passwords are sent to the server, and only a
                    // digest is saved locally.
                    new ChangePWTask().execute(login, old_pw.getText().toString(), new_pw.getText().toString());
                }
            }
        });
        Custom_Ok_Dialog.registDialogListener(this);
    }

    /**
     * Shows the message in a non-cancelable dialog whose single button only closes it; every
     * validation and error message uses it.
     */
    private void ShowAlertDialong(CharSequence message, CharSequence buttonName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView view = new TextView(this);
        view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setText(message);
        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton(setTxtColor(buttonName), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private SpannableStringBuilder setTxtColor(CharSequence string) {
        SpannableStringBuilder style = new SpannableStringBuilder(string);
        style.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.DeepSkyBlue)),
                0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    @Override
    public void click(int request) {
        // Only CHANGE_SUCCESS (0) closes the screen; any other request value is ignored.
        if (request == CHANGE_SUCCESS) {
            finish();
        }
    }

    class ChangePWTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and returns the raw reply text; a null reply is reported by
            // onPostExecute as a network problem.
            return VSaaS_JSON_API.UserAPI_ChangePassword(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]));
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so later dialogs are not left behind it, and set to null so a
            // repeated call skips the dismiss.
            if (pbar != null && pbar.isShowing()) {
                pbar.dismiss();
                pbar = null;
            }
            if (result == null) {
                ShowAlertDialong("Please check if the network is good or try again later.", ChangePWSettingActivity.this.getResources().getString(R.string.ok));
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.d("JSON Response", result);

                    // On code "1" the new digest replaces the stored one and the plain "Password"
                    // key is removed in the same commit, so the next change is checked against the
                    // new password.
                    if (response.getString("code").equals("1")) {
                        loginEmail.edit().putString("PasswordDigest", LoginPageActivity.passwordDigest(login, newPassword)).remove("Password").commit();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePWSettingActivity.this);
                        builder.setMessage(R.string.change_updated)
                                .setCancelable(false)
                                .setPositiveButton(setTxtColor(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Any other code shows the server's message, and the fields keep their
                        // text so the user can retry.
                        ShowAlertDialong(response.getString("message"), getResources().getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply or a missing key is reported the same way as no reply.
                    ShowAlertDialong("Please check if the network is good or try again later.", ChangePWSettingActivity.this.getResources().getString(R.string.ok));
                }
            }
        }
    }
}
