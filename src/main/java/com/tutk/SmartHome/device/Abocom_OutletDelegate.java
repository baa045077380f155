/*
 * Callbacks an Abocom outlet uses to report AV channel status changes and received IO control
 * data.
 */
package com.tutk.SmartHome.device;

public interface Abocom_OutletDelegate {

	public void didChangeAvChannelStatus(int nAvChannel, int nAVChannelStatus,	Outlet_Abocom objAboCom);
	
	public void didReceiveIOCtrlWithType(int nAVChannel, int nIOType,byte[] btWriteData,Outlet_Abocom objAboCom);
	
}
