package com.tutk.kalaySmartHome.KalayCamera;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * The app's camera: the SDK camera with its nickname, UID and a UUID that tells apart two camera
 * objects for the same UID. The view account and password are given again to start().
 */
public class MyCamera extends Camera {
	private String mName;
	private String mUID;
	private String mUUID = UUID.randomUUID().toString();
	public boolean mEnableDither = false;

	public MyCamera(String name, String uid, String viewAcc, String viewPwd) {
		mName = name;
		mUID = uid;
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	/** AV index of the default channel, -1 while it is not started. */
	public int gettempAvIndex() {
		return getAvIndex(DEFAULT_AV_CHANNEL);
	}
}
