/*
 * Represents a gateway device on top of SmartDevBase. It logs the connection lifecycle callbacks
 * and forwards them to the base class, and it turns outgoing requests into mIotcHACtrl hacmd_*
 * calls. onReadFromRDTChannel splits each received buffer into command frames and parses each
 * frame into a SHACMDRESULTALL. It then switches on the operation code to update local state
 * (wifilist, pAllType, accessoryItemsTotal, the controller's devVer) before calling the setting,
 * Wi-Fi or sensor listener. Each listener is optional and is skipped when its field is null. Some
 * replies span several packets, so that state persists across reads until the last packet arrives.
 */
package com.tutk.smarthome.dev;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * As a ConnectionObserver, the IOTC and RDT callbacks below reach this class directly; each one
 * logs and then defers to SmartDevBase.
 */
public class TUTK_Gateway extends SmartDevBase implements ConnectionObserver {
	/**
	 * Copied into mDevPID by both init and initWithDb.
	 */
	public static final int STT_UART_Protocol_PID = 0xF4;
	
	public static final String TAG = "TUTK_Gateway";
	/**
	 * Second log tag, used for the raw read dump and the accessory counts in onReadFromRDTChannel.
	 */
	public static final String GGTAG = "Robin_Get";
	
	/**
	 * Receives the change-password result from case 8; may be null.
	 */
	public IRegisterGatewaySettingListener delegate_Gateway_Setting;
	/**
	 * Receives the Wi-Fi list, set and get results from cases 11, 15 and 16; may be null.
	 */
	public IRegisterGatewayWIFIListener delegate_Gateway_Wifi;
	/**
	 * Receives type and accessory results, the device version, and the report and push
	 * notifications from cases 17 to 33; may be null.
	 */
	public IRegisterGatewaySensorListener delegate_Gateway_Sensor;
	protected static final String CHARSET = "UTF-16LE";
	public short mDevPID;
	/**
	 * Accumulates networks across the packets of one case-11 reply; cmd11GetWifiList clears it
	 * before each request, and the listener receives this same list object.
	 */
	public List<_11_Wifilist> wifilist = new ArrayList<_11_Wifilist>();
	/**
	 * Sent with each Wi-Fi list request and post-incremented, so the first request sends 1 and the
	 * next sends 2; as a short it wraps from 32767 to -32768.
	 */
	public short cmd11SessionID = 1;
	public boolean isredlight = false;
	public boolean mbON;
	
	// 分批接收配件列表时累积的配件数组
	public Accessory[] accessoryItemsTotal = null;
	
	public ArrayList<Accessory> pAccessory = null;
 
	/**
	 * Rebuilt by case 17 from the type IDs the gateway reports, keeping only the types named in
	 * that switch.
	 */
	public ArrayList<AccessoryType> pAllType = null;
	public  int nType = -1;
	
	/**
	 * Creates the lists up front so case 17 can clear and fill pAllType without a null check.
	 */
	public TUTK_Gateway() {
		super();
		pAccessory = new ArrayList<Accessory>();
		pAllType = new ArrayList<AccessoryType>();
	}
	
	public void dealloc() {
		Glog.D(TAG, "dealloc" + mstrUid);
	}

	/**
	 * The gateway protocol ID is assigned before super.init() runs, so it is already set during
	 * base setup.
	 */
	@Override
	public void init() {
		Glog.D(TAG, "init" + mstrUid);
		this.mDevPID = STT_UART_Protocol_PID;
		super.init();

	}

	/**
	 * The base initialiser runs both before and after mDevPID is assigned, so the second call sees
	 * the gateway protocol ID.
	 */
	@Override
	public void initWithDb(String uid, ClassCode usClassCode,String strProdName, String strName, String strPwd, int nSmartLocId) {
		super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
		Glog.D(TAG, "initWithDb" + mstrUid);
		this.mDevPID = STT_UART_Protocol_PID;
		super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
	}

	@Override
	public void connect(int time_in_ms) {
		Glog.D(TAG, "UID:" + mstrUid + "connect with TimeOut:" + time_in_ms);
		super.connect(time_in_ms);
	}

	@Override
	public void disconnect() {
		Glog.D(TAG, "UID:" + mstrUid + ",disconnect");
		super.disconnect();
	}

	/**
	 * The timer argument is not passed on; the base overload without arguments handles the
	 * timeout, as it does for the RDT timeout below.
	 */
	@Override
	public void timeoutIOTCConnect(Object timer) {
		Glog.D(TAG, "UID:" + mstrUid + ",timeoutIOTCConnect");
		super.timeoutIOTCConnect();
	}

	@Override
	public void didFinishIOTCConnect(String strUid, int sessionID) {
		Glog.D(TAG, "UID:" + mstrUid + ",didFinishIOTCConnect SID:" + sessionID);
		super.didFinishIOTCConnect(strUid, sessionID);
	}

	@Override
	public void timeoutRDTConnect(Object timer) {
		Glog.D(TAG, "UID:" + mstrUid + ",timeoutRDTConnect");
		super.timeoutRDTConnect();
	}

	@Override
	public void didFinishRDTConnect(String strUid, int channelID, int sessionID) {
		Glog.D(TAG, "UID:" + mstrUid + ",didFinishRDTConnect idRDT:" + channelID);
		super.didFinishRDTConnect(strUid, channelID, sessionID);
	}

	@Override
	public void onUpdateSessionCheck(String strUid,int sessionID, int nIOTCSessionMode, int nOnlineNumber,Object pRemoteClientInfo) {
		Glog.D(TAG, "UID:" + mstrUid + "onUpdateSessionCheck...,sessionID:" + sessionID);
		super.onUpdateSessionCheck(strUid, sessionID,nIOTCSessionMode, nOnlineNumber, pRemoteClientInfo);
	}

	/**
	 * 将pData第1、2字节表示的地址解析为整数，存入valResult[0]
	 * @param pData
	 * @param valResult
	 */
	public void getAddress(byte[] pData, int[] valResult) {
		// pData needs at least three bytes. Bytes 1 and 2 are decoded with the platform default
		// charset and must be digit characters: "0","7" gives "07" and then 7. Any other byte
		// makes Integer.valueOf throw NumberFormatException.
		byte[] address = { 0, 0 };
		address[0] = pData[1];
		address[1] = pData[2];
		String pAddr = new String(address);
		int value = Integer.valueOf(pAddr);
		valResult[0] = value;
	}
	
	/**
	 * Reads the address from bytes 1-2 and the channel from bytes 4-5, skipping byte 3, so pData
	 * needs at least six bytes. Both values stay text. They are inserted at positions 0 and 1,
	 * which shifts any elements already in arrResult instead of replacing them.
	 */
	public void getAddressAndChannel(byte[] pData,ArrayList arrResult){
		byte[] address = { 0, 0 };
		address[0] = pData[1];
		address[1] = pData[2];
		String pAddr = new String(address);
		arrResult.add(0,pAddr);
		
		byte[] channel = { 0, 0 };
		channel[0] = pData[4];
		channel[1] = pData[5];
		String pChannel = new String(channel);
		arrResult.add(1,pChannel);
	}
	
	/**
	 * Handles every frame in the buffer first, then always hands the whole undivided buffer to the
	 * base class, whatever was parsed.
	 */
	@Override
	public void onReadFromRDTChannel(String strUid, int sessionID,int channelIdx, byte[] read_buff) {
		Glog.E(GGTAG,
				"TUTK_Gateway" + "onReadFromRDTChannel:" + Glog.getGianni_byte10String(read_buff));
		IOTCHomeAutomationCtrl.SHACMDRESULTALL pDataOut;
		pDataOut = null;
		// Each returned entry is used below as the length of one consecutive frame, computed for
		// the current devVer.
		int[] rdtCMDIndex = IOTCHomeAutomationCtrl.checkRDTRecvData(
				mIotcHACtrl.devVer, read_buff.length, read_buff);
		// idx holds the start of the next frame. With lengths 10 and 6 on a 16-byte buffer, bytes
		// 0-9 and then 10-15 are copied. The loop stops at the first entry longer than the whole
		// buffer.
		for (int k = 0, idx = 0, m_nCMDLen = rdtCMDIndex.length; k < m_nCMDLen
				&& read_buff.length >= rdtCMDIndex[k]; k++) {
			byte[] read_buffs = new byte[rdtCMDIndex[k]];
			// System.arraycopy checks bounds before copying, so when it throws, read_buffs stays
			// all zeros and still goes to the parser.
			try {
				System.arraycopy(read_buff, idx, read_buffs, 0,
						rdtCMDIndex[k]);
			} catch (java.lang.IndexOutOfBoundsException e) {
				Glog.E(GGTAG, "TUTK_Gateway" + "IndexOutOfBoundsException:" + e);
			}

			idx += rdtCMDIndex[k];
			// A new result holder is made for each frame. A false return or a null data field
			// skips the switch for that frame.
			pDataOut = mIotcHACtrl.new SHACMDRESULTALL();
			if (IOTCHomeAutomationCtrl.parseRDTRecvData(mIotcHACtrl.devVer,
					read_buffs.length, read_buffs, pDataOut)
					&& pDataOut.data != null) {
				// response data
				switch (pDataOut.data.operation) {
				// 1. Parsing the basic command of UART protocol
				case TYPE_8_CHANGE_PASSWORD: {
					SHACMDRESULT_4_Cmd_8_Change_Password newData = (SHACMDRESULT_4_Cmd_8_Change_Password) pDataOut.data;
					if (delegate_Gateway_Setting != null) {
						// The listener gets true only when the response value is exactly 1.
						delegate_Gateway_Setting.receiveGatewaySetting(mstrUid, pDataOut.data.operation,  ( newData._8_change_password.pChange_Password_Response == 1 ));
					}
					break;
				}
				// Networks from every packet are added to wifilist. The listener fires only for
				// the packet whose nRespIndex equals nRespTotal - 1, so with nRespTotal 3 it fires
				// on index 2.
				case TYPE_11_GET_WIFI_LIST: {
					SHACMDRESULT_4_Cmd_11_Get_Wifi_List newData = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List) pDataOut.data;
					if (newData._11_get_wifi_list.nAmount > 0
							&& newData._11_get_wifi_list.nAmount >= 0) {

						for (int i = 0; i < newData._11_get_wifi_list.pCMD11WifiInfo
								.size(); i++) {
							_11_Wifilist buff = new _11_Wifilist();
							buff.mSSID = byteToString(newData._11_get_wifi_list.pCMD11WifiInfo
									.get(i).pSSID);
							buff.mSecurity = byteToString(newData._11_get_wifi_list.pCMD11WifiInfo
									.get(i).pSecurity);
							buff.nSignal = newData._11_get_wifi_list.pCMD11WifiInfo
									.get(i).nSignal;
							buff.nWhich = 0;
							if (wifilist.size() == 0) {
								wifilist.add(buff);
							} else {
								// contains is checked on each pass, so after the first add it
								// returns true and each entry is added at most once; equality
								// follows _11_Wifilist.equals.
								for (int j = 0; j < wifilist.size(); j++) {
									if (!wifilist.contains(buff)) {
										wifilist.add(buff);
									}

								}
							}

						}
					}
					if (newData._11_get_wifi_list.nRespTotal == newData._11_get_wifi_list.nRespIndex + 1) {
						if (delegate_Gateway_Wifi != null && wifilist != null) {
							delegate_Gateway_Wifi.receiveWiFilist(mstrUid,
									wifilist);
						}
					}
					break;
				}
				case TYPE_15_NEW_SET_WIFI_PARAMETER: {
					SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter newData = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter) pDataOut.data;
					if (delegate_Gateway_Wifi != null) {
						delegate_Gateway_Wifi.receivesetWiFiResponse(mstrUid,
								newData._15_new_set_wifi_parameter.pResponse);
					}
					break;
				}
				case TYPE_16_GET_WIFI_PARAMETER: {
					SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter newData = (SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter) pDataOut.data;
					if (delegate_Gateway_Wifi != null) {
						delegate_Gateway_Wifi.receivesetGetWiFi(mstrUid, newData._16_get_wifi_parameter);
					}
					break;
				}
				// pAllType is cleared only when the reply lists at least one type, so an empty
				// reply keeps the previous list. IDs that map to null, or to a type not named in
				// the switch, are dropped from pAllType, but the listener still gets the raw ID
				// list.
				case TYPE_17_GET_ALL_TYPE: {
					SHACMDRESULT_4_Cmd_17_GetAllType newData = (SHACMDRESULT_4_Cmd_17_GetAllType) pDataOut.data;
					if (newData._17_get_all_type.nNumOfGetAllType > 0) {
						pAllType.clear();
						for (int i = 0; i < newData._17_get_all_type.pGetAllType
								.size(); i++) {
							AccessoryType type = AccessoryType.map(newData._17_get_all_type.pGetAllType.get(i));
							
							if(type != null) {
								switch (type) {

								case GATEWAY:
									pAllType.add(AccessoryType.GATEWAY);
									break;
								case LIGHT:
									pAllType.add(AccessoryType.LIGHT);
									break;
								case PLUG:
									pAllType.add(AccessoryType.PLUG);
									break;
								case DOOR_SENSOR:
									pAllType.add(AccessoryType.DOOR_SENSOR);
									break;
								case SMOKE_SENSOR:
									pAllType.add(AccessoryType.SMOKE_SENSOR);
									break;
								case WATERLEAK_SENSOR:
									pAllType.add(AccessoryType.WATERLEAK_SENSOR);
									break;
								case PIR_SENSOR:
									pAllType.add(AccessoryType.PIR_SENSOR);
									break;
								case GAS_SENSOR:
									pAllType.add(AccessoryType.GAS_SENSOR);
									break;
								case VIBRATE_SENSOR:
									pAllType.add(AccessoryType.VIBRATE_SENSOR);
									break;
								case Plug_1_Dayang:
									pAllType.add(AccessoryType.Plug_1_Dayang);
									break;
								case Plug_2_Dayang:
									pAllType.add(AccessoryType.Plug_2_Dayang);
									break;
								case Door_1_Dayang:
									pAllType.add(AccessoryType.Door_1_Dayang);
									break;
								default:
									break;
								}
							}
						}
					}
					
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receiveSensorAllType(mstrUid, newData._17_get_all_type.pGetAllType);
					}

					break;
				}
				// The first packet (nCountIndex 0) starts a new running array in
				// accessoryItemsTotal. Later packets pass that array to
				// byteTo_N_19_24_DataInfoAdd, and the packet whose nCountIndex is nTotalcount - 1
				// clears it. With nTotalcount 3, packets 0, 1 and 2 start, continue and end the
				// batch.
				case TYPE_19_ADD_ACCESSORY_ITEMS: {
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;
					Glog.E(GGTAG, "Add Accessory Items : " + newData.nAmount);
					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0)
					{
						byte[] read_buffer = newData.p_N_DataInfo;
						try {
							if(newData.nCountIndex == 0)
							{
								accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid,newData.nAmount, read_buffer);
								accessoryItemsTotal = accessoryItems;					
							} else {
								accessoryItems =  AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid,newData.nAmount, read_buffer,accessoryItemsTotal);
								if(newData.nCountIndex == newData.nTotalcount - 1)
								{
									accessoryItemsTotal = null;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					if(delegate_Gateway_Sensor != null){
						// Passes the reply's pairing status; case 24 passes a fixed 1 here and
						// case 31 a fixed 0.
						delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, newData.nParingStatus, newData.nAmount,accessoryItems,newData.isLastCMD );
					}
					
					break;
				}
				case TYPE_20_DELETE_ACCESSORY_ITEMS: {
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;
					// Stays null when nAmount is zero or less, and the listener receives that
					// null.
					int[] nAIDs = null;
					if(newData.nAmount > 0)
					{
						byte[] read_buffer = newData.p_N_DataInfo;
						// The array is sized from the buffer, not nAmount, and each byte is
						// read unsigned, so 0xC8 becomes 200.
						nAIDs = new int[read_buffer.length];
						for(int a = 0; a < read_buffer.length;a++ )
						{
							nAIDs[a] =read_buffer[a] & 0xFF; 
						}
							
					} 
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receiveDeleteAccessory(mstrUid, newData.nAmount, nAIDs);
					}
					
					break;
				}
				// Uses the same batching through accessoryItemsTotal as case 19; only the status
				// given to the listener differs.
				case TYPE_24_GET_ACCESSORY_ITEMS: {
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;
					Glog.E(GGTAG, "Get Accessory Items : " + newData.nAmount);
					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0)
					{
						byte[] read_buffer = newData.p_N_DataInfo;
						try {
							if(newData.nCountIndex == 0)
							{
								accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid,newData.nAmount, read_buffer);
								accessoryItemsTotal = accessoryItems;					
							} else {
								accessoryItems =  AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid,newData.nAmount, read_buffer,accessoryItemsTotal);
								if(newData.nCountIndex == newData.nTotalcount - 1)
								{
									accessoryItemsTotal = null;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, 1,newData.nAmount, accessoryItems, newData.isLastCMD);
					}
					
					break;
				}
				// Both listener methods run. The first gets the raw payload, which is null when
				// nAmount is zero or less. The second gets the parsed accessories, which are null
				// if parsing failed.
				case TYPE_27_QUERY_FUNCTION: {
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;
					byte[] read_buffer = null;
					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0)
					{
						read_buffer = newData.p_N_DataInfo;
						try {
							accessoryItems = AccessoryFactory.parse_N_27_28_DataInfo(mstrUid,newData.nAmount, read_buffer);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(mstrUid,newData.nAmount,read_buffer,newData.isLastCMD);
						delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(mstrUid,newData.nAmount, accessoryItems);
					} 
					
					break;
				}
				// Handled exactly like case 27.
				case TYPE_28_EDIT_QUERY_FUNCTION: {
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;
					byte[] read_buffer = null;
					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0)
					{
						read_buffer = newData.p_N_DataInfo;
						try {
							accessoryItems = AccessoryFactory.parse_N_27_28_DataInfo(mstrUid,newData.nAmount, read_buffer);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(mstrUid,newData.nAmount, read_buffer,newData.isLastCMD);
						delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(mstrUid,newData.nAmount, accessoryItems);
					}
					
					break;
				}
				case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION: {
					SHACMDRESULT_4_Cmd_29_DevVersion newData = (SHACMDRESULT_4_Cmd_29_DevVersion) pDataOut.data;
					// Later checkRDTRecvData, parseRDTRecvData and makeCmdData calls read this
					// devVer, so frame splitting and building follow the reported version from the
					// next read on.
					mIotcHACtrl.devVer = newData._29_usDevVersion;
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receive_29_DevVer(mstrUid);
					}
					short operation = (short) 0x02;
					byte stage = (byte) 0x03;
					
					byte[] cmdBody = new byte[2];  
					cmdBody[0] = (byte) 0xFF;
					cmdBody[1] = (byte) 0x00;

					byte[] pBuff = mIotcHACtrl.makeCmdData( mIotcHACtrl.devVer, operation, stage, (short) 0x02, cmdBody);

					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append("RDT write: ") ;			
					// Each byte is printed as two uppercase hex digits; the formatter adds 256 to
					// negative bytes, so -1 prints as 0xFF.
					for (byte byteChar : pBuff) {
						sBuilder.append(String.format("0x%02X ", byteChar));
					}	
					Glog.D(TAG, sBuilder.toString());

					break;
				}
				// Merges the report into AllDeviceList.mAccessoryList first. It then decodes the
				// same payload again and sends it back through
				// hacmd_30DeviceReporttoClientFunction with the reply's sid and batch counters.
				case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION: {
					SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function new30Data = (SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function) pDataOut.data;
					byte[] _030_read_buffer = null;
					if(new30Data.nAmount > 0)
					{
						_030_read_buffer = new30Data.p_N_DataInfo;
					}

					AccessoryFactory._N_27_28_DataInfoMergerAcc(mstrUid, AllDeviceList.mAccessoryList, new30Data.nAmount, _030_read_buffer);

					ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
					// Each record is a 1-byte AID, a 4-byte little-endian type, a 1-byte function
					// code, a 1-byte parameter count n, then n 2-byte parameters, so a record with
					// n = 2 takes 7 + 4 = 11 bytes. Decoding stops at a header shorter than 7
					// bytes or at a parameter block that runs past the end, and that record is
					// dropped.
					for (int index = 0, length = (_030_read_buffer == null ? 0 : _030_read_buffer.length); index < length;) 
					{
						if (index + 7 > length) break;
						AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();

						accessoryDataInfo.nAID = (int) (_030_read_buffer[index] & 0x0FF);
						index = index + 1;
						
						byte[] bType = new byte[4];
						System.arraycopy(_030_read_buffer, index, bType, 0, 4);

						accessoryDataInfo.nAccessoryType = AccessoryType.map( Packet.byteArrayToInt_Little(bType));

						index = index + 4;
						accessoryDataInfo.nFunctionCode = _030_read_buffer[index]& 0x0FF;
						index = index + 1;
						accessoryDataInfo.nFunctionCodeAmount = _030_read_buffer[index]& 0x0FF;
						index = index + 1;
						if(index > _030_read_buffer.length) break;
						if(index + 2 * accessoryDataInfo.nFunctionCodeAmount > length) break;
						// Parameter bytes 0x34 0x12 give 0x1234; a high byte of 0x80 or more gives
						// a negative short.
						for (int i = 0; i < accessoryDataInfo.nFunctionCodeAmount; i++) 
						{
							// 每个功能参数为2字节小端序
							accessoryDataInfo.pFunctionCodeInfo.add( (short)(((_030_read_buffer[index + 1]&0xff)<<8)|(_030_read_buffer[index]&0xff)) );
							index = index + 2;
						}
						
						pAccessoryDataInfo.add(accessoryDataInfo);							
					}
					
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receive_30_Device_Report();
					}
					
					// The count sent back is the number of records actually decoded. A payload
					// that declares 3 records but holds only 2 whole ones sends 2.
					if(new30Data.nAmount != pAccessoryDataInfo.size() )
					{
						new30Data.nAmount = pAccessoryDataInfo.size();
					}
					mIotcHACtrl.hacmd_30DeviceReporttoClientFunction(mstrUid, new30Data.sid, new30Data.nTotalcount, new30Data.nCountIndex, new30Data.nAmount, pAccessoryDataInfo);
					
					break;
				}
				// Parses the whole payload in one call, without the batch state of cases 19 and
				// 24.
				case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: {
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE new31Data = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) pDataOut.data;
					Glog.E(GGTAG, "Get Accessory Items : " + new31Data.nAmount);
					Accessory[] accessoryItems = null;
					if(new31Data.nAmount > 0)
					{
						byte[] read_buffer = new31Data.p_N_DataInfo;
						try {
							accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, new31Data.nAmount, read_buffer);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid, 0, new31Data.nAmount, accessoryItems, new31Data.isLastCMD);
					}

					break;
				}
				
				// Records are 7 bytes: AID, 4-byte little-endian type, status and operation
				// number. A trailing fragment shorter than 7 bytes is ignored, so a 15-byte
				// payload yields 2 records.
				case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION: {
					SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function new32Data = (SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function) pDataOut.data;
					byte[] _032_read_buffer = null;
					if(new32Data.nAmount > 0)
					{
						_032_read_buffer = new32Data.p_N_DataInfo;
					}
					
					ArrayList<AccessoryDevicePushDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDevicePushDataInfo>();
					for (int index = 0, length = (_032_read_buffer == null ? 0 : _032_read_buffer.length); index < length;) 
					{
						if (index + 7 > length) break;
						AccessoryDevicePushDataInfo accessoryDataInfo = new AccessoryDevicePushDataInfo();

						accessoryDataInfo.AID = (int) (_032_read_buffer[index] & 0x0FF);
						index = index + 1;
						
						byte[] bType = new byte[4];
						System.arraycopy(_032_read_buffer, index, bType, 0, 4);

						accessoryDataInfo.type = AccessoryType.map( Packet.byteArrayToInt_Little(bType));

						index = index + 4;
						accessoryDataInfo.status = _032_read_buffer[index]& 0x0FF;
						index = index + 1;
						accessoryDataInfo.operationNumber = _032_read_buffer[index]& 0x0FF;
						index = index + 1;							
						pAccessoryDataInfo.add(accessoryDataInfo);							
					}
					
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receive_32_Device_Push_To_Client_Function(mstrUid, pAccessoryDataInfo);
					}
					
					break;
				}
				
				// Records are 2 bytes, status then operation number, with no AID or type. A 5-byte
				// payload yields 2 records and drops the last byte.
				case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION: {
					SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function new33Data = (SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function) pDataOut.data;
					byte[] _033_read_buffer = null;
					if(new33Data.nAmount > 0)
					{
						_033_read_buffer = new33Data.p_N_DataInfo;
					}
					
					ArrayList<AccessoryDevicePushDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDevicePushDataInfo>();
					for (int index = 0, length = (_033_read_buffer == null ? 0 : _033_read_buffer.length); index < length;) 
					{
						if (index + 2 > length) break;
						AccessoryDevicePushDataInfo accessoryDataInfo = new AccessoryDevicePushDataInfo();
						
						accessoryDataInfo.status = _033_read_buffer[index]& 0x0FF;
						index = index + 1;
						accessoryDataInfo.operationNumber = _033_read_buffer[index]& 0x0FF;
						index = index + 1;							
						pAccessoryDataInfo.add(accessoryDataInfo);							
					}
					
					if(delegate_Gateway_Sensor != null){
						delegate_Gateway_Sensor.receive_33_Device_Push_To_Client_Function(mstrUid, pAccessoryDataInfo);
					}
					
					break;
				}

				default:
					
					break;
				}
			}
		}

		super.onReadFromRDTChannel(strUid, sessionID, channelIdx, read_buff);
	}

	@Override
	public void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, byte[] write_buff) { 
		Glog.D(TAG, "UID:" + mstrUid + " onWriteToRDTChannel...");
		super.onWriteToRDTChannel(nRDT_WriteRetVal, strUid, sessionID, channelIdx, write_buff);
	}
	
	//Commands
	public void cmd11GetWifiList() {
		// Clearing first means the next reply starts a fresh list. The counter's current value is
		// sent and is then incremented.
		wifilist.clear();
		mIotcHACtrl.hacmd_11GetWifiList(mstrUid, cmd11SessionID++);
	}
	
	public void cmd15NewSetWifi(String strSSID, String strPassword) {
		mIotcHACtrl.hacmd_15NewSetWifi(mstrUid, strSSID, strPassword);
	}
	
	public void cmd16GetWiFi() {
		mIotcHACtrl.hacmd_16GetWiFi(mstrUid);
	}
	
	public void cmdGetAllType() {
		mIotcHACtrl.hacmd_17GetAllType(mstrUid);
	}
	
	public void cmdAddAccessoryItems() {
		mIotcHACtrl.hacmd_19AddAccessoryItems(mstrUid);
	}
	 
	public void cmd20DeleteAccessoryItems(int nAmount,int[] nAID) {
		mIotcHACtrl.hacmd_20DeleteAccessoryItems(mstrUid,nAmount,nAID);
	}
	
	/**
	 * 按类型搜索
	 * @param type
	 */
	public void cmdGetAccessoryItems(AccessoryType type) { 
		mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid,type.getTypeID() );
	}
	
	/**
	 * Sends the same request as cmdGetAccessoryItems. type must not be null, because getTypeID is
	 * called on it.
	 */
	public void cmd24GetAllAccessory(AccessoryType type) {
		mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid,type.getTypeID() );
	}
	
	public void cmd25ChangeMessageRecording(int type) {
		mIotcHACtrl.hacmd_25ChangeMessageRecording(mstrUid,type);
	}
	
	/**
	 * Forwards the batch position (nCountIndex of nTotalcount), the record count and the records
	 * to the controller unchanged; the same holds for cmd27 and cmd28 below.
	 */
	public void cmd26EditChangeMessageRecording(int nTotalcount, int nCountIndex,int nAmount,ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
		mIotcHACtrl.hacmd_26EditChangeMessageRecording(mstrUid, nTotalcount, nCountIndex, nAmount, pAccessoryDataInfo);
	}
	
	public void cmd27QueryFunction(int nTotalcount, int nCountIndex,int nAmount,ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
		mIotcHACtrl.hacmd_27QueryFunction(mstrUid, nTotalcount, nCountIndex, nAmount, pAccessoryDataInfo);
	}
	
	public void cmd28EditQueryFunction(int nTotalcount, int nCountIndex,int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
		mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, nTotalcount, nCountIndex, nAmount, pAccessoryDataInfo);
		
	}
	
	public void cmd29QueryDeviceVersionFunction() {
		mIotcHACtrl.hacmd_29QueryDevVersion(mstrUid);
	}
	
	public void cmd31GetAllTypeandAccessoryItems() {
		mIotcHACtrl.hacmd_31GetAllTypeandAccessoryItems(mstrUid);
	}
	
	/**
	 * The argument order differs from the controller call: sid is second here but is passed to the
	 * controller before nTotalcount.
	 */
	public void cmd32DevicePushToClientFunction(int nTotalcount, int sid, int nCountIndex,int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
		mIotcHACtrl.hacmd_32DevicePushToClientFunction(mstrUid, sid, nTotalcount, nCountIndex, nAmount, pAccessoryDataInfo);
	}


	/**
	 * Reads up to the first zero byte, so "ABC" then 0 then "xx" gives "ABC". The bytes are
	 * decoded as UTF-8, as the device sends a network name and cmd15NewSetWifi sends it back.
	 */
	public static String byteToString(byte[] data) {
		// A null array throws NullPointerException, and an array with no zero byte is decoded
		// whole.
		int nLength = 0;
		while (nLength < data.length && data[nLength] != 0) {
			nLength++;
		}
		return new String(data, 0, nLength, StandardCharsets.UTF_8);
	}
	
	//外部调用接口
	/**
	 * 布防或撤防（网关设置）
	 * @param isArm
	 * @param mode
	 */
	public void cmd28SetArmAndmode( int isArm,int mode ){
		// Builds one gateway record (AID 0, GATEWAY_EDIT_ALARM_MODE, parameters isArm then mode)
		// and sends it as a single batch: total 1, index 0, amount 1. Both ints are narrowed to
		// short, so 40000 becomes -25536.
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = 0;
		accessoryDataInfo.nAccessoryType = AccessoryType.GATEWAY;
		accessoryDataInfo.nFunctionCode = FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE;
		accessoryDataInfo.nFunctionCodeAmount = 2;
		accessoryDataInfo.pFunctionCodeInfo.add( (short)isArm );
		accessoryDataInfo.pFunctionCodeInfo.add( (short)mode );
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);
		mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, 1, 0, 1, pAccessoryDataInfo);
	}
	
}
