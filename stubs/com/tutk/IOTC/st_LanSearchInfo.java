// Stand-in for the device SDK's LAN search result com.tutk.IOTC.st_LanSearchInfo, returned by
// IOTCAPIs.IOTC_Lan_Search. UID and IP hold the text bytes without NUL padding.
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
