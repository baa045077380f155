/*
 * Base activity that swaps the action bar for a custom title layout and looks up its title text
 * and its buttons. After setup, only Back and Refresh keep the layout's own visibility. Subclasses
 * set mstrTitle, reveal the buttons they need, and call the transition helpers for slide
 * animations.
 */
package com.tutk.kalaySmartHome;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.SmartHome.R;

public class GaSherlockActivity extends SherlockActivity {
	
	protected TextView title;
	protected String mstrTitle;
	protected ImageButton mActionBarBtn_Back;
	protected ImageButton mActionBarBtn_Refresh;
	protected ImageButton mActionBarBtn_Add;
	protected TextView mActionBarBtn_edit;
	protected TextView mActionBarBtn_done;
	protected TextView mActionBarBtn_save;
	protected TextView mActionBarBtn_cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so it applies when the window is built.
		this.setTheme(R.style.Theme_Styled);
		super.onCreate(savedInstanceState);
		ActionBar ab = this.getSupportActionBar();
		// With only DISPLAY_SHOW_CUSTOM set, the action bar shows just the custom view, without
		// the default title or home icon.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.actionbar_title);
		title = (TextView)this.findViewById(R.id.actionbar_title_text);
		// mstrTitle is read here, so a subclass must assign it before calling super.onCreate.
		// Otherwise the title shows null.
		if(title!=null)
			title.setText(mstrTitle);
		
		mActionBarBtn_Back    = (ImageButton)this.findViewById(R.id.titlebar_back);
		mActionBarBtn_Refresh = (ImageButton)this.findViewById(R.id.titlebar_refresh);
		mActionBarBtn_Add     = (ImageButton)this.findViewById(R.id.titlebar_add);
		mActionBarBtn_edit    = (TextView)this.findViewById(R.id.titlebar_edit);
		mActionBarBtn_done    = (TextView)this.findViewById(R.id.titlebar_done);
		mActionBarBtn_save    = (TextView)this.findViewById(R.id.titlebar_save);
		mActionBarBtn_cancel  = (TextView)this.findViewById(R.id.titlebar_cancel);	
		
		// Add, edit, done, save and cancel start hidden. Subclasses reveal them, for example Add
		// through showActionBarAddButton.
		mActionBarBtn_edit.setVisibility(View.INVISIBLE);
		mActionBarBtn_Add.setVisibility(View.INVISIBLE);
		mActionBarBtn_done.setVisibility(View.INVISIBLE);
		mActionBarBtn_save.setVisibility(View.INVISIBLE);
		mActionBarBtn_cancel.setVisibility(View.INVISIBLE);
		
	}
	
	protected void showActionBarAddButton(boolean bShow, View.OnClickListener onclickListener)
	{
		if( mActionBarBtn_Add != null )
		{
			mActionBarBtn_Add.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
			// A null listener changes only the visibility and keeps any listener set earlier.
			if( onclickListener != null )
				mActionBarBtn_Add.setOnClickListener(onclickListener);
		}
	}
	
	protected void doTransitionBack(){
		// The reverse slide animation is applied to the finish that was just requested.
		this.finish();
		overridePendingTransition(R.anim.ani_slide_left_in, R.anim.ani_slide_right_out);
	}
	
	protected void doTransitionNext() {
		// Android applies this only to a transition that was just started, so call it right after
		// startActivity.
		overridePendingTransition(R.anim.ani_slide_right_in, R.anim.ani_slide_left_out);
	}

}
