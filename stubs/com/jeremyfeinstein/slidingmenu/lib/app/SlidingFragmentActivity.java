/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no served repository
 * carries. Only setBehindContentView is called; the subclasses build their own SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class SlidingFragmentActivity extends FragmentActivity {

	private View mBehindView;

	/** Keeps the view behind the content; nothing here opens it. */
	public void setBehindContentView(int layoutResId) {
		mBehindView = getLayoutInflater().inflate(layoutResId, null);
	}
}
