package com.tutk.kalaySmartHome.KalayCamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view that holds the group screen's camera monitor.
 */
public class VerticalScrollView extends ScrollView {
	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
