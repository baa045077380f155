/*
 * Gateway Wi-Fi callbacks, each with the gateway UID: a list of _11_Wifilist entries, the current
 * Wi-Fi data, and an int result for a set request.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;

import java.util.List;

public interface IRegisterGatewayWIFIListener {
	//wifi相关
	//11
	public void receiveWiFilist(String strUid, List<_11_Wifilist> list);
	public void receivesetGetWiFi(String strUid, Gi_16_GetWifi data);
	public void receivesetWiFiResponse(String strUid, int res);
}
