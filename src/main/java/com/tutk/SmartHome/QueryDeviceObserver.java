/*
 * Callbacks that report device query outcomes: a class code result, a failure with size and error
 * code, a timeout, a password-check response, and a Wi-Fi list together with a set-Wi-Fi result
 * code.
 */
package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

public interface QueryDeviceObserver {
	public void queryDeviceCompleted(String uid, ClassCode _classCode);
	public void queryDeviceFailed(int _nSize, int _nErrorCode);
	public void queryDeviceTimeOut();
	
	public void queryDevicePasswordCompleted(String uid, short _response);
	
	public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> _WifiList, int result);

}
