package com.tutk.smarthome;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.CMDType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class IOTCHomeAutomationCtrl {

	private String GGTAG = "Gianni";
	/**
	 * Output holder filled by parseRDTRecvData. It starts as TYPE_UNKNOWN with null data, and
	 * replies left with null data are skipped.
	 */
	public class SHACMDRESULTALL {
		public CMDType data_type;
		public SHACMDRESULT data;

		public SHACMDRESULTALL () {
			this.data_type = CMDType.TYPE_UNKNOWN;
			this.data = null;
		}

		public SHACMDRESULTALL (CMDType type, SHACMDRESULT param) {
			this.data_type = type;
			this.data = param;
		}
	}
	public static ArrayList<CMD_11_WifiInfo> c11WiFiList;
	/**
	 * Used only by the op 8 request, which is sent after a successful authentication.
	 */
	public String strNewPassword;
	/**
	 * When null, the chain stops after authentication and op 15 is never sent from there.
	 */
	public String strConnectOutSSIDForQueryDevice;
	public String strPasswordForQueryDevice;
	/**
	 * The version that frames and parses RDT commands. It is shared by every node of this
	 * controller and is replaced by op 29 replies.
	 */
	public char[] devVer;
	/**
	 * Keyed by device UID.
	 */
	public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;
	/**
	 * Connection observer for one device. It walks a query chain in which each reply sends the
	 * next request: 29 → 2 → 3 → 7 → 8 → 15, with 11 also leading to 15. Every step ends in
	 * setQueryDoneFlag, either directly, on a failed write, or by timeout.
	 */
	private class IOTCNode implements ConnectionObserver {

		private Timer timerQueryClassCode;
		private Timer timerQueryDevName;

		public SIOTCDEVINFO mDevInfo;

		public boolean mIsDevInfoReady;

		@Override
		public void onReadFromRDTChannel(String strUid, int sessionID, int channelIdx, byte[] read_buff) {

			// Check data
			int[] rdtCMDIndex = checkRDTRecvData(devVer, read_buff.length, read_buff);

			int idx = 0;
			byte[] read_buffs;
			SHACMDRESULTALL pDataOut;
			for (int iCMDNum = 0; iCMDNum < rdtCMDIndex.length; iCMDNum++) {
				// Processing stops at the first length that is negative or longer than the bytes
				// still unread. Every command after it in this buffer is dropped, not just the bad
				// one.
				if (rdtCMDIndex[iCMDNum] < 0 || read_buff.length - idx < rdtCMDIndex[iCMDNum]) break;

				// Split data by index
				read_buffs = new byte[rdtCMDIndex[iCMDNum]];
				// idx moves forward by the chunk length, so each chunk starts where the previous
				// one ended.
				System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[iCMDNum]);
				idx += rdtCMDIndex[iCMDNum];

				// Parsing data type
				pDataOut = new SHACMDRESULTALL();
				// When a chunk fails to parse, only that chunk is skipped. idx has already moved
				// past it, so the next chunk still starts at its own boundary.
				if (parseRDTRecvData(devVer, read_buffs.length, read_buffs, pDataOut) == false)
					continue;

				if (pDataOut.data == null) continue;

				short operation;
				byte stage;
				String debug1;
				int nRet;
				switch (pDataOut.data.operation) {
					case TYPE_2_REPORT_DEVICE_CLASS:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:2 responsed.");
						// The class-code reply has arrived, so its pending timeout must not fire.
						if (timerQueryClassCode != null) {
							timerQueryClassCode.cancel();
							timerQueryClassCode = null;
						}
						SHACMDRESULT_4_Cmd_2_DevClassCode result_2 = (SHACMDRESULT_4_Cmd_2_DevClassCode) pDataOut.data;
						mIsDevInfoReady = true;
						mDevInfo.dev_class_code = result_2._2_usDevClassCode;
						Glog.D("IOTCNode", "==================================================");
						Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode", "^^ Device class code --> " + mDevInfo.dev_class_code);
						Glog.D("IOTCNode", "==================================================");
						// The timeout is armed before the write. A lost reply then still ends the
						// query after 10 s, while a failed write ends it at once below.
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:2 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						// Op 3 is sent with stage 5 and an empty body.
						operation = 3;
						stage = 5;
						byte[] cmdBuff3 = makeCmdData(devVer, operation, stage, 0, null);
						debug1 = "RDT write: ";
						for (byte value : cmdBuff3) {
							// Each byte is logged as two hex digits. For example, byte -1 prints
							// as "0xFF ".
							debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
						}
						Glog.D("IOTCNode",debug1);
                        Glog.E(GGTAG,"Query read CMD 2 send CMD 3");
						// A negative return means the write failed. No reply will come, so the
						// query is finished right away.
						nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff3, cmdBuff3.length, channelIdx, 10 * 1000);
						Glog.D("IOTCNode","---- IOTC_Session_Write_Reliable ------onReadFromRDTChannel 3---------nRet=" + nRet + "-----------------------------");
						if (nRet < 0) {
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:2 ---------------------------------------");
						break;

					case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:3 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						SHACMDRESULT_4_Cmd_3_ProdName resule_3 = (SHACMDRESULT_4_Cmd_3_ProdName) pDataOut.data;
						// With a zero-length name, dev_product_name keeps whatever value it had
						// before.
						if (resule_3._3_prod_name.nNameLen > 0) {
							String strTmp;
							try {
								strTmp = new String(resule_3._3_prod_name.pName, "UTF-8");
								// A line break becomes a space when the character before it is not
								// a period and the character after it is not a digit.
								// "Smart\nPlug" becomes "Smart Plug". "End.\nNext" and "Model\n2"
								// are left as they are. A break at the very start is kept because
								// (.+) needs at least one character.
								mDevInfo.dev_product_name = strTmp.replaceAll("(.+)(?<!\\.)\n(?!\\d)", "$1 ");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device name --> " + mDevInfo.dev_product_name);
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:3 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						// Without a stored password the chain ends after the product name, and no
						// authentication is attempted.
						if (mDevInfo.dev_password != null) {
                            Glog.E(GGTAG,"Query read CMD 3 send CMD 7");
							byte[] pPassword;
							pPassword = mDevInfo.dev_password.getBytes();
							// The password goes into a fixed 32-byte, zero-padded field. Its bytes
							// in the platform default charset must not exceed 32, or the copy
							// throws.
							byte[] cmdbody = new byte[32];
							System.arraycopy(pPassword, 0, cmdbody, 0, pPassword.length);

							operation = 7;
							stage = 5;
							byte[] cmdBuff7 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);

							debug1 = "RDT write: ";
							for (byte value : cmdBuff7) {
								debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
							}
							Glog.D("IOTCNode",debug1);

							nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff7, cmdBuff7.length, channelIdx, 10 * 1000);
							Glog.D("IOTCNode",new StringBuilder().append("---- IOTC_Session_Write_Reliable ------").append("onReadFromRDTChannel 7").append("--------------------------------------").toString());
							if (nRet < 0) {
								setQueryDoneFlag();
							}
						} else {
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:3 ---------------------------------------");
						break;
					case TYPE_7_CLIENT_AUTHENTICATION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:7 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						SHACMDRESULT_4_Cmd_7_Client_Authentication result_7 = (SHACMDRESULT_4_Cmd_7_Client_Authentication) pDataOut.data;
						// The device info counts as ready as soon as an authentication reply is
						// parsed, whatever its result.
						mIsDevInfoReady = true;
						mDevInfo.dev_pass_response = result_7._7_password.pResponse;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						// The response is printed as four hex digits, so 1 shows as 0x0001.
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");

						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevPassword!!! <raise at IOTCNode.onReadFromRDTChannel with operation:7 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);

						// The chain moves on to op 8 only when authentication returned 1 and an
						// outgoing SSID was supplied. Otherwise the query ends here.
						if (mDevInfo.dev_pass_response == 1 && strConnectOutSSIDForQueryDevice != null) {
                            Glog.E(GGTAG,"Query read CMD 7 Done And send CMD 8");
							SIOTCHACTRLINFO pConnInfo = mConnectDict.get(strUid);
							boolean hasTheSSID = true;
							if(hasTheSSID) {
								Glog.E("IOTCNode","hacmd_ChangePassword:==" + mDevInfo.dev_password.getBytes() + "   " + strNewPassword.getBytes());
								byte[] pOldPassword = mDevInfo.dev_password.getBytes();
								byte[] pNewPassword = strNewPassword.getBytes();
								// Body layout: the old password at bytes 0-31 and the new one at
								// bytes 32-63, each zero-padded. Each must fit in 32 bytes.
								// strNewPassword must be non-null once an SSID is set.
								byte[] cmdbody = new byte[64];
								System.arraycopy(pOldPassword, 0, cmdbody, 0, pOldPassword.length);
								System.arraycopy(pNewPassword, 0, cmdbody, 32, pNewPassword.length);
								Glog.E("IOTCNode","hacmd_ChangePassword: body length " + cmdbody.length);

								operation = 8;
								stage = 5;
								byte[] cmdBuff8 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);

								debug1 = "RDT write: ";
								for (byte value : cmdBuff8) {
									debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
								}
								Glog.D("IOTCNode",debug1);

								nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff8, cmdBuff8.length, channelIdx, 10 * 1000);
								if (nRet < 0) {
									setQueryDoneFlag();
								}
							}
							else {
								setQueryDoneFlag();
							}
						} else {
							Glog.E(GGTAG,"Query read CMD 7 Done");
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:7 ---------------------------------------");
						break;
					case TYPE_8_CHANGE_PASSWORD:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:8 responsed.");
						SHACMDRESULT_4_Cmd_8_Change_Password result_8 = (SHACMDRESULT_4_Cmd_8_Change_Password) pDataOut.data;
						mIsDevInfoReady = true;
						mDevInfo.dev_change_pass_response = result_8._8_change_password.pChange_Password_Response;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Old Password --> ******");
						Glog.D("IOTCNode","^^ Input Device New Password --> ******");
						Glog.D("IOTCNode","^^ Device Change Password Response --> " + String.format("0x%04X", mDevInfo.dev_change_pass_response));
						Glog.D("IOTCNode","==================================================");

						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevPassword!!! <raise at IOTCNode.onReadFromRDTChannel with operation:7 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						// This checks the authentication result stored by operation 7, not the
						// change-password response just stored. Op 15 goes out whenever
						// authentication succeeded and an SSID is set.
						if (mDevInfo.dev_pass_response == 1 && strConnectOutSSIDForQueryDevice != null) {
                            Glog.E(GGTAG,"Query read CMD 8 Done And send CMD 15");
							boolean hasTheSSID = true;
							byte[] bSSID;
							// The SSID fills a 128-byte field and its password a 32-byte field.
							// Both strings must be non-null here and must fit their fields in
							// default-charset bytes.
							bSSID = new byte[128];
							System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
							byte[] bSSID_PWD;
							bSSID_PWD = new byte[32];
							System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);
							if (hasTheSSID) {
								// Make data
								byte[] cmdbody = new byte[160];
								System.arraycopy(bSSID, 0, cmdbody, 0, bSSID.length);
								System.arraycopy(bSSID_PWD, 0, cmdbody, 128, bSSID_PWD.length);

								operation = 15;
								stage = 5;
								byte[] cmdBuff15 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);
								debug1 = "RDT write: ";
								for (byte value : cmdBuff15) {
									debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
								}
								Glog.D("IOTCNode",debug1);

								nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff15, cmdBuff15.length, channelIdx, 10 * 1000);
								// send command fail
								if (nRet < 0) {
									setQueryDoneFlag();
								}
							} else {
								setQueryDoneFlag();
							}
						} else {
							Glog.E(GGTAG,"Query read CMD 8 Done");
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:8 ---------------------------------------");
						break;

					case TYPE_11_GET_WIFI_LIST:
						Glog.D(GGTAG,"+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						SHACMDRESULT_4_Cmd_11_Get_Wifi_List result_11 = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List) pDataOut.data;
						mIsDevInfoReady = true;
						// This field is static, so every node and every controller share it. Each
						// part of the list replaces it rather than adding to it.
						c11WiFiList = result_11._11_get_wifi_list.pCMD11WifiInfo;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Device Get WiFi Info Amount --> " + result_11._11_get_wifi_list.nAmount);
						Glog.D("IOTCNode","==================================================");

						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_GetWiFiList!!! <raise at IOTCNode.onReadFromRDTChannel with operation:11 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						Glog.E(GGTAG,"Query read CMD 11 ,nRespTotal:" + result_11._11_get_wifi_list.nRespTotal + ",nRespIndex:" + result_11._11_get_wifi_list.nRespIndex);
						// The Wi-Fi list arrives in parts with a zero-based index. Op 15 is sent
						// only after the last part. For example, with nRespTotal 3 the parts are
						// 0, 1 and 2, and the send follows part 2.
						if (result_11._11_get_wifi_list.nRespTotal == (result_11._11_get_wifi_list.nRespIndex + 1)) {
                            Glog.E(GGTAG,"Query read CMD 11 Done And send CMD 15");
							boolean hasTheSSID = true;

							byte[] bSSID;
							bSSID = new byte[128];
							System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
							byte[] bSSID_PWD;
							bSSID_PWD = new byte[32];
							System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);

							// Check if SSID exists
							for (int i = 0; i < result_11._11_get_wifi_list.pCMD11WifiInfo.size(); i++) {
								if (result_11._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID.equals(bSSID)) {
									hasTheSSID = true;
									break;
								}
							}
							if (hasTheSSID) {
								// Make data
								byte[] cmdbody = new byte[160];
								System.arraycopy(bSSID, 0, cmdbody, 0, bSSID.length);
								System.arraycopy(bSSID_PWD, 0, cmdbody, 128, bSSID_PWD.length);

								operation = 15;
								stage = 5;
								byte[] cmdBuff15 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);
								debug1 = "RDT write: ";
								for (byte value : cmdBuff15) {
									debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
								}
								Glog.D("IOTCNode",debug1);

								nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff15, cmdBuff15.length, channelIdx, 10 * 1000);
								if (nRet < 0) {
									setQueryDoneFlag();
								}
							} else {
								setQueryDoneFlag();
							}
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:11 ---------------------------------------");
						break;
					case TYPE_15_NEW_SET_WIFI_PARAMETER:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:15 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
                        Glog.E(GGTAG,"Query read CMD 15 Done");
						SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter result_15 = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter) pDataOut.data;
						mIsDevInfoReady = true;
						mDevInfo.dev_new_set_wifi_response = result_15._15_new_set_wifi_parameter.pResponse;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Device Set CMD_11_WifiInfo Response --> " + String.format("0x%04X", mDevInfo.dev_new_set_wifi_response));
						Glog.D("IOTCNode","==================================================");
						// setQueryDoneFlag runs just below and then again from this timer 10 s
						// later, unless a later reply cancels the timer. setQueryDoneFlag has to
						// tolerate being called twice.
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_SetWifi!!! <raise at IOTCNode.onReadFromRDTChannel with operation:15 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:15 ---------------------------------------");
						break;

					// Operations 17 to 33 follow one pattern: cancel the pending timeout, mark the
					// info ready, re-arm a timeout, and end the query at once.
					case TYPE_17_GET_ALL_TYPE:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:17 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_GetAllType!!! <raise at IOTCNode.onReadFromRDTChannel with operation:17 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:17 ---------------------------------------");
						break;
					// Same pattern as the operations around it, but this timeout is 60 s instead
					// of 5 s.
					case TYPE_19_ADD_ACCESSORY_ITEMS:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:19 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_AddAccessoryItems!!! <raise at IOTCNode.onReadFromRDTChannel with operation:19 responsed.>");
								setQueryDoneFlag();
							}
						}, 60 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:19 ---------------------------------------");
						break;
					case TYPE_24_GET_ACCESSORY_ITEMS:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:24 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_GetAccessoryItem_AirConditioner!!! <raise at IOTCNode.onReadFromRDTChannel with operation:24 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:24 ---------------------------------------");
						break;
					case TYPE_25_CHANGE_MESSAGE_RECORDING:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:25 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_AirConditionerFunctionChangeMessage!!! <raise at IOTCNode.onReadFromRDTChannel with operation:25 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:25 ---------------------------------------");
						break;
					case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:26 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_Edit Air Conditioner Function Change Message Recording!!! <raise at IOTCNode.onReadFromRDTChannel with operation:26 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:26 ---------------------------------------");
						break;


					case TYPE_27_QUERY_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:27 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Air Conditioner Query Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:27 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:27 ---------------------------------------");
						break;
					case TYPE_28_EDIT_QUERY_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:28 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Edit Air Conditioner Control Setting Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:28 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:28 ---------------------------------------");
						break;
					case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:32 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:32 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:32 ---------------------------------------");
						break;
					case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:33 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:33 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:33 ---------------------------------------");
						break;
					// This reply cancels no timer and does not set mIsDevInfoReady. It only starts
					// the query chain with op 2.
					case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
						SHACMDRESULT_4_Cmd_29_DevVersion temp = (SHACMDRESULT_4_Cmd_29_DevVersion) pDataOut.data;
						// devVer is replaced before op 2 is built, so op 2 and every later command
						// use the version the device reported. parseRDTRecvData reads devVer on
						// each pass, so any chunks that follow in this same buffer are also parsed
						// with the new version.
						devVer = temp._29_usDevVersion;
						// op=2
						operation = 2;
						stage = 3;

						// Op 2 carries a fixed 2-byte body at stage 3.
						byte[] pBuff = makeCmdData(devVer, operation, stage, 2, new byte[]{(byte) 0xFF, (byte) 0x00});
						debug1 = "RDT write: ";
						for (byte value : pBuff) {
							debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
						}
						Glog.D("IOTCNode", debug1);

						nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, pBuff, pBuff.length, channelIdx, 10 * 1000);
						Glog.D("IOTCNode","---- IOTC_Session_Write_Reliable ------" + "didFinishRDTConnect" + "---------nRet = " + nRet + "-----------------------------");
						if (nRet < 0) {
							// If op 2 cannot be sent, the info is marked not ready before the
							// query ends. That way a caller waiting on the flag does not take the
							// earlier state as complete.
							mIsDevInfoReady = false;
							setQueryDoneFlag();
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
