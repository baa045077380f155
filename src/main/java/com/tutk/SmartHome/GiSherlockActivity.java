/*
 * Base activity for screens that share one custom action bar. onCreate inflates a title, two image
 * buttons and two text buttons, and hides all four buttons. Subclasses then reveal the buttons and
 * attach listeners through the show helpers. The class also holds one shared progress dialog, with
 * an optional timer that hides it after a delay, and gives back/next slide transitions and two
 * dialog builders. Subclasses must assign mstrTitle before calling super.onCreate, because the
 * title text is set from it there.
 */
package com.tutk.SmartHome;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;

import java.util.Timer;
import java.util.TimerTask;

public class GiSherlockActivity extends SherlockActivity
{
	protected ProgressDialog progressDialog;

	protected TextView title;
	protected ImageButton imgbtn_bar_left;
	protected ImageButton imgbtn_bar_right;
	protected Timer mTimer;
	protected String mstrTitle;
	public boolean isGoMain = false;
	//============================================================================================
	// override functions
	//============================================================================================	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.actionbar_gi_title);

		// Set title
		title = (TextView) findViewById(R.id.txt_bar_title);
		// The text is copied once from mstrTitle, so changing mstrTitle later does not update the
		// bar.
		if(title != null)
			title.setText(mstrTitle);

		// These lookups have no null check, so the custom layout must contain each of these ids or
		// setVisibility throws a NullPointerException.
		imgbtn_bar_left = (ImageButton) findViewById(R.id.imgbtn_bar_left);
		imgbtn_bar_left.setVisibility(View.INVISIBLE);

		imgbtn_bar_right = (ImageButton) findViewById(R.id.imgbtn_bar_right);
		imgbtn_bar_right.setVisibility(View.INVISIBLE);
		// The right image button starts with this background, so showRightImageButton with
		// NULLNUMBER keeps it.
		imgbtn_bar_right.setBackgroundResource(R.drawable.btn_title_ok_switch);

		txt_bar_left = (TextView) findViewById(R.id.txt_bar_left);
		txt_bar_left.setVisibility(View.INVISIBLE);
		txt_bar_right = (TextView) findViewById(R.id.txt_bar_right);
		txt_bar_right.setVisibility(View.INVISIBLE);

		// Created only here; before onCreate runs, the show and hide helpers find it null and do
		// nothing.
		progressDialog = new ProgressDialog(this);
	}

	// Marker value meaning "keep the current background resource"
	protected int NULLNUMBER = 5566;


	/**
	 * With bShow true and a positive delay, any earlier timer is cancelled and a new one hides the
	 * dialog after that many milliseconds. For example, (true, 5000) shows it and hides it 5 s
	 * later unless it is hidden earlier. A zero or negative delay just shows or hides it.
	 */
	protected void showProgressDialog(boolean bShow, long timeoutDelay) {
		if(bShow && timeoutDelay > 0) {
			if(mTimer != null)
				mTimer.cancel();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer's thread, so the hide goes through the
					// runOnUiThread path.
					showProgressDialog(false);
				}
			}, timeoutDelay);
		}
		showProgressDialog(bShow);
	}
	/**
	 * Safe to call from any thread because all dialog work is posted to the UI thread; show and
	 * dismiss happen only when the dialog is not already in the target state.
	 */
	protected void showProgressDialog(final boolean bShow){

		runOnUiThread(new Runnable(){
			public void run(){
				if (progressDialog != null) {
					if (bShow) {
						if (!progressDialog.isShowing())
							progressDialog.show();
					} else {
						if (progressDialog.isShowing()){

							// The pending auto-hide timer is cancelled only on a real dismiss, so
							// a later hide does not try to close a dialog that is already gone.
							if(mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
							progressDialog.dismiss();
						}
					}
				}
			}
		});
	}

	protected void showLeftButton(boolean bShow, View.OnClickListener onclickListener, String text)
	{
		if(txt_bar_left != null)
		{
			txt_bar_left.setVisibility((bShow) ? View.VISIBLE : View.INVISIBLE);
			// The text and listener are replaced only when a listener is passed, so hiding with a
			// null listener keeps the old text and handler.
			if(onclickListener != null) {
				txt_bar_left.setText(text);
				txt_bar_left.setOnClickListener(onclickListener);
			}
		}
	}

	protected void setRightTxtColor(final int color) {
		if(txt_bar_right != null) {
			// Posting to the view's queue lets callers change the color from a background thread.
			txt_bar_right.post(new Runnable() {
				@Override
				public void run() {
					txt_bar_right.setTextColor(color);
				}
			});
		}
	}

	protected void showRightButton(boolean bShow, View.OnClickListener onclickListener, String text)
	{
		if(txt_bar_right != null)
		{
			txt_bar_right.setVisibility((bShow) ? View.VISIBLE : View.INVISIBLE);
			if(onclickListener != null) {
				txt_bar_right.setText(text);
				txt_bar_right.setOnClickListener(onclickListener);
			}
		}
	}

	protected void showLeftImageButton(boolean bShow, View.OnClickListener onclickListener, int resid)
	{
		if(imgbtn_bar_left != null)
		{
			imgbtn_bar_left.setVisibility((bShow) ? View.VISIBLE : View.INVISIBLE);
			if(onclickListener != null)
				imgbtn_bar_left.setOnClickListener(onclickListener);
			// Any value other than NULLNUMBER, including 0, is passed to setBackgroundResource.
			if(resid != NULLNUMBER)
				imgbtn_bar_left.setBackgroundResource(resid);
		}
	}

	protected void showRightImageButton(boolean bShow, View.OnClickListener onclickListener, int resid)
	{
		if(imgbtn_bar_right != null)
		{
			imgbtn_bar_right.setVisibility((bShow) ? View.VISIBLE : View.INVISIBLE);
			if(onclickListener != null)
				imgbtn_bar_right.setOnClickListener(onclickListener);
			if(resid != NULLNUMBER)
				imgbtn_bar_right.setBackgroundResource(resid);
		}
	}
	//============================================================================================
	// protected functions
	//============================================================================================
	protected TextView txt_bar_left;




	protected TextView txt_bar_right;

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	protected void doTransitionBack()
	{
		// The slide animation is applied to the finish that was just requested.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	protected void doTransitionNext()
	{
		// Only overrides the pending transition, so callers must call it right after their own
		// startActivity or finish.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected AlertDialog.Builder showDialog(Context context, CharSequence title, CharSequence message, CharSequence btnTitle)
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// The dialog is already shown here, and its message text is centered after showing because
		// the message view exists only then.
		AlertDialog dlg = dlgBuilder.show();
		TextView messageText = (TextView)dlg.findViewById(android.R.id.message);
		if(messageText !=null)
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		// The returned builder belongs to a dialog that is already visible, so calling show() on
		// it again opens a second dialog.
		return dlgBuilder;
	}

	public void showDialogDevicePushToClient(final Context context, final CharSequence tv_title, final CharSequence tv_message, final CharSequence tv_btnTitle) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
				TextView tv = new TextView(context);

				// Converts 10 dp and 20 dp to pixels for this display, which gives 10 dp side
				// padding and 20 dp top and bottom padding around the message.
				int p_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
				int p_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
				tv.setPadding(p_10,p_20,p_10,p_20);
				tv.setTextSize(20);
				tv.setText(tv_message);

				dlgBuilder.setView(tv);
				dlgBuilder.setTitle(tv_title);
				dlgBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
						// ActivityDevicesMain_Gi in the task. The context is then cast to Activity
						// for the transition, so it must be an Activity.
						Intent intent = new Intent(context, ActivityDevicesMain_Gi.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});

				// A null listener means Cancel only dismisses the dialog.
				dlgBuilder.setNegativeButton(context.getString(R.string.cancel), null);
				dlgBuilder.show();
			}
		});

	}
}
