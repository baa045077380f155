/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no served
 * repository carries. Only the members the app calls: a left menu inflated from a layout, laid
 * over the activity content and shown or hidden by toggle(). Swiping is not supported; the app
 * turns it off (TOUCHMODE_NONE) anyway.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private View mMenu;
	private View mShadow;
	private int mShadowWidth;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
		// A tap on the uncovered part of the content closes the menu.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(false);
			}
		});
	}

	/** The uncovered content is dimmed by this fraction while the menu shows. */
	public void setFadeDegree(float degree) {
		setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		layoutMenu();
	}

	public void setShadowDrawable(int resId) {
		if (mShadow == null) {
			mShadow = new View(getContext());
			addView(mShadow);
		}
		mShadow.setBackgroundResource(resId);
		layoutMenu();
	}

	/** The menu leaves this much of the content uncovered on its right. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutMenu();
	}

	/** LEFT is the only mode there is. */
	public void setMode(int mode) {
	}

	/** The menu never follows a swipe, which is what TOUCHMODE_NONE asks for. */
	public void setTouchModeAbove(int mode) {
	}

	public void setMenu(int layoutResId) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		// The menu keeps its own clicks; only taps beside it reach the close listener above.
		mMenu.setClickable(true);
		addView(mMenu);
		layoutMenu();
	}

	/** Lays the menu over the activity's content, so findViewById on the activity finds its views. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		toggle(true);
	}

	/** Shows the menu if hidden, hides it if shown. There is no animation either way. */
	public void toggle(boolean animate) {
		setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
		if (isMenuShowing())
			bringToFront();
	}

	private void layoutMenu() {
		if (mMenu != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.rightMargin = mBehindOffset;
			mMenu.setLayoutParams(lp);
		}
		if (mShadow != null) {
			// A strip of the shadow drawable along the menu's right edge.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mShadowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.rightMargin = Math.max(0, mBehindOffset - mShadowWidth);
			lp.gravity = android.view.Gravity.RIGHT;
			mShadow.setLayoutParams(lp);
		}
	}
}
