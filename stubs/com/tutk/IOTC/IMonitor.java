// Stands in for the device SDK's live-view monitor (com.tutk.IOTC.IMonitor). There is no video, so
// the monitor is a label that says whether the attached camera's channel is connected and shown.
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class IMonitor extends TextView {
	private volatile Camera mCamera;
	private volatile int mAvChannel;

	public IMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnMonitorClickListener(final MonitorClickListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnClick();
			}
		});
	}

	/** No video here, so there is nothing to zoom. */
	public void setMaxZoom(float maxZoom) {
	}

	/** No video here, so there is nothing to dither. */
	public void enableDither(boolean enable) {
	}

	public void attachCamera(Camera camera, int avChannel) {
		mCamera = camera;
		mAvChannel = avChannel;
		camera.setMonitor(this);
		update(camera);
	}

	/** Stops showing the attached camera here. */
	public void deattachCamera() {
		Camera camera = mCamera;
		mCamera = null;
		if (camera != null)
			camera.setMonitor(null);
	}

	/** Relabels the monitor from any thread when the attached camera changes state. */
	void update(final Camera camera) {
		if (camera != mCamera)
			return;
		post(new Runnable() {
			@Override
			public void run() {
				setText("Channel " + mAvChannel + (camera.isShowing(mAvChannel) ? ": connected" : ": not connected"));
			}
		});
	}
}
