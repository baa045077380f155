package com.tutk.SmartHome.device;

import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.SmartDevBase;

/**
 * An IP camera kept in the device lists. It only holds its MyCamera; the screens that show the
 * camera connect it themselves.
 */
public class HomeAutomationCamera extends SmartDevBase {
	public MyCamera smartHomeCamera;

	public HomeAutomationCamera(String strNickName, String strUid, String strViewAcc, String strViewPwd) {
		mstrUid = strUid;
		mstrName = strNickName;
		mstrPwd = strViewPwd;
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		smartHomeCamera = new MyCamera(strNickName, strUid, strViewAcc, strViewPwd);
	}

	public MyCamera getCamera() {
		return smartHomeCamera;
	}
}
