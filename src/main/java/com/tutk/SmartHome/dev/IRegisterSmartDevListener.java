/*
 * Callbacks for a device given by UID: the password query result, connection state changes per
 * channel, and the end of reads and writes with their data lengths.
 */
package com.tutk.smarthome.dev;

public interface IRegisterSmartDevListener {
	public void didResponse_queryDevicePassword(String strUid, short res); 
	public void connectionStatusChanged(String strUid, DevConnStatus oConnStatus, int nChannel);
	public void didCompleteReadData(String strUid, int nChannelID, int nCMDType, int nDataLen, Object response);
	public void didCompleteWriteData(int nSID,String strUid, int nChannelID, int nCode, int nDataLen, Object paras);
	
}
