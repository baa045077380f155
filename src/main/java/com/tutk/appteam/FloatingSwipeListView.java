/*
 * Wraps a ListView with a pull-down hint view above it to give pull-to-refresh. While the list
 * sits at its top during a touch scroll, a touch listener grows the hint's height with the drag
 * and then pushes it down by a top margin capped at 10 dp. Releasing at or past that cap calls the
 * OnRefreshListener. Touch events outside a touch scroll, scroll-state changes other than touch
 * scroll, and every release return the hint to idle through resetPullDownRefresh. A Handler can
 * also show the hint as a one-time tip that closes after 3 s, or earlier when the user starts
 * scrolling.
 */
package com.tutk.appteam;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class FloatingSwipeListView extends RelativeLayout  {
	private RelativeLayout pullDownHint;
	private TextView pullDownHintText;
	private ListView listView = null;
	private BaseAdapter listViewAdapter = null;
	private OnRefreshListener refreshListener = null;
	/**
	 * Accumulated vertical drag in px since the list reached its top; zeroed on every reset.
	 */
	private float overScrollY = 0.0f;
	/**
	 * Natural height of the hint, measured when a pull starts; divisor for the grow proportion.
	 */
	private int pullDownHintHeight = 0;
	private float prevY = 0.0f;
	private boolean overScroll = false;
	private RelativeLayout.LayoutParams params;
	private boolean alreadyShowPullDownHint = false;
	/**
	 * Last state reported by the list's scroll listener, read by the touch listener to decide
	 * whether a pull is in progress.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private static final int MAX_MARGIN_TOP_IN_DP = 10;
	
	private static final int MSG_WHAT_SHOW_PULLDOWN_HINT = 0;
	private static final int MSG_WHAT_CLOSE_PULLDOWN_HINT = 1;
	
    public FloatingSwipeListView(Context context) {
        super(context);
        init();
    }
    
    public FloatingSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public interface OnRefreshListener {
    	public void refresh();
    }
    
    public void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.floating_swipe_list_view, this, true );
        pullDownHint = (RelativeLayout)findViewById( R.id.pullDownWidget );
        pullDownHintText = (TextView)findViewById( R.id.msg );
        initListView();
    }
    
    // convert dp to px ( absolute pixels px)
    private static float convertDPtoPX(Context ctx, int size) {
        Resources r = ctx.getResources();
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics() );
    }
    
    /**
     * Returns to idle: hidden hint, wrap-content height, no margin, the pull text and the down
     * arrow.
     */
    private void resetPullDownRefresh() {
    	overScroll = false;
    	overScrollY = 0;
    	prevY = 0;
    	pullDownHintHeight = 0;
    	pullDownHint.setVisibility( View.INVISIBLE );
    	params = ( RelativeLayout.LayoutParams )pullDownHint.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
    	params.setMargins( 0, 0, 0, 0 );
    	pullDownHint.setLayoutParams( params );
		pullDownHintText.setText( getResources().getString( R.string.pull_to_refresh ) );
		pullDownHintText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_pulldown_down, 0, 0, 0 );
    }
    
    /**
     * Show sets a 10 dp top margin and queues close after 3000 ms; close hides the hint and sets
     * alreadyShowPullDownHint so the tip is not shown again.
     */
    private Handler handler = new Handler() {
    	public void handleMessage( Message msg ) {
    		super.handleMessage( msg );
    		switch( msg.what ) {
    			case MSG_WHAT_SHOW_PULLDOWN_HINT: {
    				params = ( RelativeLayout.LayoutParams )pullDownHint.getLayoutParams();
    				params.setMargins(0, ( int ) convertDPtoPX( getContext(), MAX_MARGIN_TOP_IN_DP ), 0, 0 );
    				pullDownHint.setLayoutParams( params );
    				pullDownHint.setVisibility( View.VISIBLE );
    				handler.sendMessageDelayed( handler.obtainMessage( MSG_WHAT_CLOSE_PULLDOWN_HINT ), 3000 );
    				break;
    			}
    			case MSG_WHAT_CLOSE_PULLDOWN_HINT: {
    				params = ( RelativeLayout.LayoutParams )pullDownHint.getLayoutParams();
    				params.setMargins( 0, 0, 0, 0 );
    				pullDownHint.setLayoutParams( params );
    				pullDownHint.setVisibility( View.INVISIBLE );
    				alreadyShowPullDownHint = true;
    				break;
    			}
    		}
    	}
    };
    
    private void initListView() {
    	listView = (ListView)findViewById( R.id.lstGatewayList );
    	setListViewAdapter();
    	listView.setOnScrollListener( new AbsListView.OnScrollListener() {
			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
				
			}
			
			public void onScrollStateChanged( AbsListView view, int scrollState ) {
				// Idle or fling ends any pull in progress.
				if( scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {
					resetPullDownRefresh();
				}
				FloatingSwipeListView.this.scrollState = scrollState;
			}
    	});
		listView.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch( View v, MotionEvent event ) {
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {		
					// A touch scroll that starts while the tip is still open cancels the queued
					// close and hides it now.
					if( alreadyShowPullDownHint == false ) {
						// cancel the pending close of the hint and close it now
						handler.removeMessages( MSG_WHAT_CLOSE_PULLDOWN_HINT );
						params = ( RelativeLayout.LayoutParams )pullDownHint.getLayoutParams();
						params.setMargins(0, 0, 0, 0 );
						pullDownHint.setLayoutParams( params );
						pullDownHint.setVisibility( View.INVISIBLE );
						alreadyShowPullDownHint = true;
					}
					View c = listView.getChildAt( 0 );
					if( c != null ) {
						// Scroll offset assuming equal row heights; it is 0 only when the first
						// row is at position 0 with its top at 0, meaning the list is at its top.
						int scrolly =  -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
						if( scrolly == 0 ) {
							if( overScroll == false ) {
								// First event at the top: record the hint's full height, then
								// collapse it to 0 and make it visible so it grows with the drag.
								overScroll = true;
								pullDownHintHeight = pullDownHint.getMeasuredHeight();
								params = ( RelativeLayout.LayoutParams )pullDownHint.getLayoutParams();
								params.height = 0;
								pullDownHint.setLayoutParams( params ); 
								pullDownHint.setVisibility( View.VISIBLE );
							} else {
								float y = event.getY();		
								// Downward movement makes the delta positive, so overScrollY grows
								// while pulling down.
								overScrollY += ( y - prevY ); 
							}
							prevY = event.getY();							
							// Example: hint 60 px and overScrollY 30 give 0.5, so the else branch
							// sets height 30.
							float proportion = overScrollY / pullDownHintHeight;
	    	    			if( proportion >= 1 ) {
	    	    				params = (RelativeLayout.LayoutParams)pullDownHint.getLayoutParams();
	    	    				params.height = LayoutParams.WRAP_CONTENT;	
	    	    				// Beyond full height the extra drag becomes a top margin; with
	    	    				// hint 60 px, density 2 and overScrollY 90 the extra 30 px is at
	    	    				// least 20 px, so the margin is capped at 20 and the text asks for
	    	    				// release.
	    	    				if( overScrollY - pullDownHintHeight >= convertDPtoPX( getContext(), MAX_MARGIN_TOP_IN_DP ) ) { // limit the margin top
	    	    					params.setMargins(0, ( int ) convertDPtoPX( getContext(), MAX_MARGIN_TOP_IN_DP ), 0, 0 );
	    	    					pullDownHintText.setText( getResources().getString( R.string.release_to_refresh ) );
	    		    				pullDownHintText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_pulldown_up, 0, 0, 0);
	    	    				} else {
	    	    					params.setMargins(0, ( int ) ( overScrollY - pullDownHintHeight ), 0, 0  );
	    	    				}
	    	    				pullDownHint.setLayoutParams( params );
	    	    			} else { 
								params = ( RelativeLayout.LayoutParams )pullDownHint.getLayoutParams();
								params.height = ( int )( pullDownHintHeight * proportion );
								pullDownHint.setLayoutParams( params ); 
							}
						} else {
							resetPullDownRefresh();
						}
					}
				} else {
					resetPullDownRefresh();
				}
    			if( event.getAction() ==  MotionEvent.ACTION_UP ) {
    				// Uses the same threshold that switched the text to release, so a refresh
    				// fires only after that prompt was shown.
    				if( overScrollY - pullDownHintHeight >= convertDPtoPX( getContext(), MAX_MARGIN_TOP_IN_DP ) && refreshListener != null ) {
    					refreshListener.refresh();		// call the on refresh listener
    				}
    				resetPullDownRefresh();
    			}
				// Returning false lets the ListView still handle the event and scroll normally.
				return false;
			}
    	});
    }
    
    public void setOnRefershListener( OnRefreshListener listener ) {
    	refreshListener = listener;
    }
    
    public void setListViewAdapter( BaseAdapter adapter ) {
    	listViewAdapter = adapter;
    	setListViewAdapter();
    }
    
    public void clearListViewContent() {
    	listViewAdapter = null;
    	setListViewAdapter();
    }
    
    /**
     * Applies the stored adapter; a null adapter empties the list.
     */
    public void setListViewAdapter() {
    	listView.setAdapter( listViewAdapter );
    }
    
    public void refreshListView() {
    	if( listViewAdapter != null ) {
    		listViewAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Posts the show message; once the tip has been closed, calls are ignored.
     */
    public void showPullDownHint() {
    	if( alreadyShowPullDownHint == false ) {
    		Message msg = handler.obtainMessage( MSG_WHAT_SHOW_PULLDOWN_HINT );
    		msg.sendToTarget();
    	}
    }
}
