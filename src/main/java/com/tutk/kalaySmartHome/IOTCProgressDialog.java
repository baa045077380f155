/*
 * Progress dialog kept as one shared instance. Each show call closes the previous dialog and opens
 * a new one, and it can arm a timer that closes the dialog after a delay. Any dismissal stops the
 * shared timer.
 */
package com.tutk.kalaySmartHome;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class IOTCProgressDialog extends ProgressDialog {
	
	/**
	 * Holds the dialog opened most recently. The static show methods replace it, and the timer
	 * task closes it.
	 */
	private static IOTCProgressDialog instance = null;
	private static Timer mTimer = null; // Timer that dismisses the dialog after a timeout

    public IOTCProgressDialog(Context context) {
        super(context);
    }
    
    public IOTCProgressDialog(Context context, int theme) {
    	super(context, theme);
    }
    
    /*
     * return TRUE to let the touch event don't be passed down 
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Every touch is consumed, so nothing behind the dialog gets touch events.
    	return true;
    }
    
    static TextView mMessageView;
    public static IOTCProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
            
    	// Closing the previous dialog first keeps only one of these dialogs on screen.
    	if(instance != null)
        {
        	instance.dismiss();
        }
    	instance = new IOTCProgressDialog(context);
    	if( message != null)
    		instance.setMessage(message);
    	if(title != null)
    	{
    		TextView msgv = new TextView(context);
    		msgv.setTextColor(Color.BLACK);
    		msgv.setTextSize(16);
    		msgv.setText(title);
    		
    		instance.setCustomTitle( msgv );
    	}
    	
        instance.setCancelable(cancelable);
        instance.setIndeterminate(indeterminate);
        // Centers the dialog window on screen.
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        instance.show();   
            
        return instance;
    }
    
    public static IOTCProgressDialog show(Context context, CharSequence title, CharSequence message,
    		boolean indeterminate, boolean cancelable, long timeoutDelay) {
    	
    	cancelTimer();
    	show(context, title, message, indeterminate, cancelable);
    	// The timer is created only after show, because show dismisses the previous instance and
    	// dismiss clears mTimer. A timer created earlier would be cancelled at once.
    	mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Dismisses whatever instance is current when the delay runs out.
				instance.dismiss();
			}
		}, timeoutDelay);
    	return instance;
    }

    private static void cancelTimer()
    {
    	if( mTimer != null)
    	{
    		mTimer.cancel();
    		mTimer = null;
    	}
    }
    
    /**
     * Any dismissal, manual or timed, cancels the shared timer, even when the timer was armed for
     * a different instance.
     */
    @Override
    public void dismiss() {
    	cancelTimer(); // stop timer to prevent dialog dismiss
    	super.dismiss();
    }
}
