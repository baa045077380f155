/*
 * Callbacks for a gateway's sensor and accessory data, each passing the gateway UID where one is
 * given. get17CMDInfo stores an implementation in a gateway's delegate_Gateway_Sensor field before
 * it sends cmd24GetAllAccessory requests. Accessory lists come as Accessory arrays, and pushed
 * device data comes as AccessoryDevicePushDataInfo lists.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;

import java.util.ArrayList;

//网关传感器监听
public interface IRegisterGatewaySensorListener {

	public void receiveSensorAllType(String strUid, ArrayList<Integer> arySensorType);
	public void receive_29_DevVer(String ver);
	public void receive_27_28_AccessoryUpdate(String strUid, int nUpdateType, Accessory[] items);
	public void receive_27_28_Only_N_DataInfo(String strUid,int nUpdateType, byte[] data, boolean isCompVerify);
	public void receive_30_Device_Report(); 
	public void receiveAccessoryAll(String strUid, int nUpdateType, int nIndex, Accessory[] items,boolean isFilterDel);
	public void receiveDeleteAccessory(String strUid, int nDelType, int[] rets);
	public void receive_32_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> items);
	//设备主动上报
	public void receive_33_Device_Push_To_Client_Function(String strUID,ArrayList<AccessoryDevicePushDataInfo> items);
	
}
