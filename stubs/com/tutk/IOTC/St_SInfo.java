// Stand-in for the device SDK's session info record com.tutk.IOTC.St_SInfo, filled by
// IOTCAPIs.IOTC_Session_Check. Only the fields the app reads.
package com.tutk.IOTC;

public class St_SInfo {
	public byte Mode;
	public byte NatType;
	public byte[] RemoteIP = new byte[0];
	public int RemotePort;
	public byte[] UID = new byte[0];
}
