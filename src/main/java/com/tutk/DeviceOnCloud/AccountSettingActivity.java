/*
 * Shows the saved login email and offers two actions: changing the password and logging out. The
 * email comes from the private "Login Email" preferences, which ChangePWSettingActivity also reads
 * and writes, and the change-password row opens that activity. Logging out is only confirmed here:
 * OK sets RESULT_OK and finishes without clearing any stored data.
 */
package com.tutk.DeviceOnCloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;

public class AccountSettingActivity extends Activity {
    LinearLayout changePassword;
    RelativeLayout optLogout;
    TextView txt_user = null;
    String appName;
    /**
     * Key "loginEmail" in this file holds the address, shown as blank when absent.
     */
    private SharedPreferences loginEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //app title bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText("Settings");
        ImageButton bar_btn = ((ImageButton) findViewById(R.id.bar_btn));
        bar_btn.setImageResource(R.drawable.btn_back);
        bar_btn.setBackgroundResource(0);

        // The button is hidden, so its finish listener cannot fire while it stays invisible.
        bar_btn.setVisibility(View.INVISIBLE);
        bar_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        setContentView(R.layout.activity_settings);
        PackageManager pm = this.getPackageManager();
        // The app label is placed at the top of the logout dialog text.
        appName = this.getApplicationInfo().loadLabel(pm).toString();
        loginEmail = getSharedPreferences("Login Email", Context.MODE_PRIVATE);

        txt_user = (TextView) findViewById(R.id.txt_user);
        txt_user.setText(loginEmail.getString("loginEmail", ""));
        changePassword = (LinearLayout) findViewById(R.id.changePasswordSection);
        optLogout = (RelativeLayout) findViewById(R.id.optLogout);

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(AccountSettingActivity.this, ChangePWSettingActivity.class);
                AccountSettingActivity.this.startActivity(mainIntent);
            }

        });

        optLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatabaseManager(AccountSettingActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingActivity.this);
                TextView view = new TextView(AccountSettingActivity.this);
                // Padding is given in dp and converted to pixels: 10dp left and right, 20dp top
                // and bottom. On a screen of density 2 that is 20px and 40px.
                view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, AccountSettingActivity.this.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, AccountSettingActivity.this.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, AccountSettingActivity.this.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, AccountSettingActivity.this.getResources().getDisplayMetrics()));
                view.setTextSize(20);
                view.setGravity(Gravity.CENTER);
                view.setText(appName + "\n\n" + "Do you want to log out?");
                builder.setView(view);
                // Not cancelable, so back or an outside tap cannot dismiss the dialog; Cancel has
                // a null listener and only closes it.
                builder.setCancelable(false)
                        .setNegativeButton(setTxtColor(getResources().getString(R.string.cancel)), null)
                        .setPositiveButton(setTxtColor(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The caller receives RESULT_OK only if it launched this activity
                                // with startActivityForResult.
                                AccountSettingActivity.this.setResult(RESULT_OK);
                                AccountSettingActivity.this.finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Colors the whole label black, and SPAN_EXCLUSIVE_INCLUSIVE extends the color to text
     * inserted at its end.
     */
    private SpannableStringBuilder setTxtColor(CharSequence string) {
        SpannableStringBuilder style = new SpannableStringBuilder(string);
        style.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.black)),
                0, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }
}
