package com.tutk.kalaySmartHome.KalayCamera;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button. Pressing the button closes the dialog and passes its request code
 * to the listener last registered with registDialogListener.
 */
public class Custom_Ok_Dialog extends Dialog {

	public interface DialogListener {
		void click(int request);
	}

	private static DialogListener mListener;

	/** Request code of dialogs built without one; callers use 0 and up for their own. */
	private static final int NO_REQUEST = -1;

	public static void registDialogListener(DialogListener listener) {
		mListener = listener;
	}

	public Custom_Ok_Dialog(Context context, String message, String buttonText) {
		this(context, message, buttonText, NO_REQUEST);
	}

	public Custom_Ok_Dialog(Context context, String message, String buttonText, final int request) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView text = new TextView(context);
		text.setText(message);
		text.setTextSize(18);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 0, 0, pad);
		layout.addView(text);

		Button button = new Button(context);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null)
					mListener.click(request);
			}
		});
		layout.addView(button);

		setContentView(layout);
	}
}
