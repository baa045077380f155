package com.tutk.SmartHome.host;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * As on a device, an activity's result is the one set before finish(): Android hands it on when
 * finish() runs, so a setResult after that changes nothing.
 */
@Implements(Activity.class)
public class ShadowFinishedActivity extends ShadowActivity {
	@Implementation
	@Override
	protected void setResult(int resultCode) {
		if (!isFinishing()) {
			super.setResult(resultCode);
		}
	}

	@Implementation
	@Override
	protected void setResult(int resultCode, Intent data) {
		if (!isFinishing()) {
			super.setResult(resultCode, data);
		}
	}
}
