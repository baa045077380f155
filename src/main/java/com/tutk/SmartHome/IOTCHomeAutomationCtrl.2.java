package com.tutk.smarthome;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_4_NumOfSwitchers;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_5_SwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_6_AllSwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_9_Chat_Message;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import java.util.Arrays;

public class IOTCHomeAutomationCtrl {
    public char[] devVer;
    public static final byte[] g_cfrmBegin = {(byte) 'I', (byte) 'O', (byte) 'T', (byte) 'C'};
    public static final byte[] g_cfrmEnd   = {(byte) 'G', (byte) 'C'};

    /**
     * class ClientDataHdr{
     char[4] mPcFrmBgn[c] = {'I', 'O', 'T', 'C'};
     unsigned char mDataLen;
     unsigned char mStage;
     unsigned short mPcCmdType[s];
     char[DataLen] mData;
     char[2] mPcFrmEnd[c] = {'G', 'C'};
     }
     */
    public class SHACMDRESULTALL {
        public CMDType data_type;
        public SHACMDRESULT data;
        public SHACMDRESULTALL () {
            data_type = CMDType.TYPE_UNKNOWN;
            data = null;
        }
        public SHACMDRESULTALL (CMDType type,  SHACMDRESULT param) {
            data_type = type;
            data = param;
        }
    };
    /**
     * This parses one frame: begin marker, length, stage, command code, then payload. It returns
     * false on bad arguments, a missing begin marker, too few bytes, a wrong stage where that is
     * enforced, or an unknown command. The end marker's contents are never read; only its length
     * enters the length check.
     */
    public static boolean parseRDTRecvData(char[] devVer, int nRead_Length, byte[] read_buffer, SHACMDRESULTALL pDataOut) {
        if (nRead_Length <= 0 ||
            read_buffer == null ||
            pDataOut == null) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Invalid parameter.");
            return false;
        }

        final byte recvFrmBegin[] = new byte[IOTCHomeAutomationCtrl.g_cfrmBegin.length];
        int nOffset = 0;
        // Bounds are checked against the array's full length. nRead_Length is used only in the
        // frame length comparison, so any bytes after the received data still count as readable.
        final int nLimit = read_buffer.length;
        if (!checkRemaining(nLimit, nOffset, IOTCHomeAutomationCtrl.g_cfrmBegin.length)) return false;

        //  read the packet frame begin first
        System.arraycopy(read_buffer, nOffset, recvFrmBegin, 0, IOTCHomeAutomationCtrl.g_cfrmBegin.length);
        nOffset += IOTCHomeAutomationCtrl.g_cfrmBegin.length;

        // Any frame that does not start with 'I','O','T','C' is rejected before anything else is
        // read.
        if (!Arrays.equals(recvFrmBegin, IOTCHomeAutomationCtrl.g_cfrmBegin)) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- No valid begin frame.");
            return false;
        }
        //  read packet total command length (two bytes on newer device versions)
        int cmdLength;
        int cmdLengthSize;
        // The length field is two bytes, little endian, only when devVer has exactly three
        // elements with the first two at least 1. Otherwise it is a single byte. This choice moves
        // every later offset by one.
        if (devVer != null &&
            devVer.length == 3 &&
            devVer[0] >= 0x01 &&
            devVer[1] >= 0x01 &&
            devVer[2] >= 0x00) {
            if (!checkRemaining(nLimit, nOffset, 2)) return false;
            // The high byte is shifted and then masked, so sign extension from a negative byte is
            // dropped. Example: 0x34, 0x92 gives 0x9234, not a negative value.
            cmdLength = (read_buffer[nOffset++] & 0xFF) |
                        ((read_buffer[nOffset++] <<  8) & 0xFF00);
            cmdLengthSize = 2;
        } else {
            if (!checkRemaining(nLimit, nOffset, 1)) return false;
            cmdLength = read_buffer[nOffset++] & 0xFF;
            cmdLengthSize = 1;
        }
        boolean bCheckLength_Failure = false;
        // cmdLength counts the stage byte, the two command type bytes and the payload, but not the
        // framing or the length field itself. Only the low eight bits are compared. Example: 20
        // bytes read with a one-byte length gives 20 - 2 - 4 - 1 = 13.
        if (cmdLength != ((nRead_Length - g_cfrmEnd.length - g_cfrmBegin.length - cmdLengthSize) & 0xFF)) {
            bCheckLength_Failure = true;
        }
        //  read packet stage code then
        if (!checkRemaining(nLimit, nOffset, 3)) return false;
        // The stage byte is kept signed, so values from 0x80 up compare as negative and never
        // match the stage codes below.
        int sessionID = read_buffer[nOffset++];
        // The command code is 16 bits, little endian, and is read right after the stage byte.
        final CMDType cmdType = CMDType.map(((read_buffer[nOffset++] & 0xFF) |
                                             ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);

        // For passive mode the same relation is checked again, with the read length masked to
        // eight bits, and a match clears the failure flag.
        if (cmdType == CMDType.TYPE_1_PASSIVE_MODE) {
            if ((nRead_Length & 0xFF) == (cmdLength + cmdLengthSize + IOTCHomeAutomationCtrl.g_cfrmBegin.length + IOTCHomeAutomationCtrl.g_cfrmEnd.length)) {
                bCheckLength_Failure = false;
            }
        }
        // A length mismatch is only logged. Parsing still goes on, and the result can still be
        // true.
        if (bCheckLength_Failure == true) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Read length check fail.\nsuppose len:" + (cmdLength + cmdLengthSize + IOTCHomeAutomationCtrl.g_cfrmBegin.length + IOTCHomeAutomationCtrl.g_cfrmEnd.length) + "\nread len:" + nRead_Length);
        }
        switch (cmdType) {
            case TYPE_1_PASSIVE_MODE:
            {
                // Passive mode, product name, outlet count and switch commands are rejected unless
                // the stage is 5. Device class and device version only log a stage mismatch.
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Passive mode data with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                SHACMDRESULT_4_Cmd_1_Passive spassiveData = new SHACMDRESULT_4_Cmd_1_Passive();
                // These five bytes are the 2-byte ID, the ACK byte and the 2-byte data length.
                // They cover the byte peeked by the log call below.
                if (!checkRemaining(nLimit, nOffset, 5)) return false;
                //  read ID first
                int nID = ((read_buffer[nOffset++] & 0xFF) |
                           ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF;
                spassiveData._1_passive.usPID = (short) nID;
                //  read ACK status then
                spassiveData._1_passive.bACK = read_buffer[nOffset++] == 0 ? false : true;
                //  read data length (use short)
                Glog.E("IOTCHomeAutomationCtrl", "read_buffer[" + String.valueOf(nOffset) + "]:"
                    + Integer.toHexString(read_buffer[nOffset] & 0xFF));
                // The data length is unsigned, from 0 to 65535. It is checked against the buffer
                // before the array is allocated.
                spassiveData._1_passive.nDataLen =
                        ((read_buffer[nOffset++] & 0xFF) |
                         ((read_buffer[nOffset++] & 0xFF) <<  8)) & 0xFFFF;
                Glog.E("IOTCHomeAutomationCtrl", "newData._1_passive.nDataLen:" + String.valueOf(spassiveData._1_passive.nDataLen));
                if (!checkRemaining(nLimit, nOffset, spassiveData._1_passive.nDataLen)) return false;
                spassiveData._1_passive.pData	= new byte[spassiveData._1_passive.nDataLen];
                System.arraycopy(read_buffer, nOffset, spassiveData._1_passive.pData, 0, spassiveData._1_passive.nDataLen);
                nOffset += spassiveData._1_passive.nDataLen;

                pDataOut.data_type = CMDType.TYPE_1_PASSIVE_MODE;
                pDataOut.data = spassiveData;
            }
            break;
            case TYPE_2_REPORT_DEVICE_CLASS:
            {
                if (sessionID != 3) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + sessionID + "L");
                }
                SHACMDRESULT_4_Cmd_2_DevClassCode sDevClassCode = new SHACMDRESULT_4_Cmd_2_DevClassCode();
                if (!checkRemaining(nLimit, nOffset, 2)) return false;
                //  read device class
                ClassCode devClass = ClassCode.map(
                                     (short) ((((short) (read_buffer[nOffset++] & 0xFF)) |
                                               (((short) (read_buffer[nOffset++] <<  8)) & 0xFF00)) & 0xFFFF));
                sDevClassCode._2_usDevClassCode = devClass;

                pDataOut.data_type = CMDType.TYPE_2_REPORT_DEVICE_CLASS;
                pDataOut.data = sDevClassCode;
            }
            break;
            case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device product name with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                SHACMDRESULT_4_Cmd_3_ProdName sProdNameCode = new SHACMDRESULT_4_Cmd_3_ProdName();
                //  read product name length
                sProdNameCode._3_prod_name.nNameLen = cmdLength - 1 - 2;
                if (!checkRemaining(nLimit, nOffset, sProdNameCode._3_prod_name.nNameLen)) return false;
                //  read product name
                sProdNameCode._3_prod_name.pName = new byte[sProdNameCode._3_prod_name.nNameLen];
                System.arraycopy(read_buffer, nOffset, sProdNameCode._3_prod_name.pName, 0, sProdNameCode._3_prod_name.nNameLen);
                nOffset += sProdNameCode._3_prod_name.nNameLen;

                pDataOut.data_type = CMDType.TYPE_3_REPORT_DEVICE_PRODUCT_NAME;
                pDataOut.data = sProdNameCode;
            }
            break;
            case TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report switcher count with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                SHACMDRESULT_4_Cmd_4_NumOfSwitchers sNumOfSwtCode = new SHACMDRESULT_4_Cmd_4_NumOfSwitchers();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read shown switchers count
                sNumOfSwtCode._4_numOfSwitchers = (short) read_buffer[nOffset++];

                pDataOut.data_type = CMDType.TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE;
                pDataOut.data = sNumOfSwtCode;
            }
            break;
            case TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Active switcher with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                SHACMDRESULT_4_Cmd_5_SwitcherStatus sSwtStatus = new SHACMDRESULT_4_Cmd_5_SwitcherStatus();
                if (!checkRemaining(nLimit, nOffset, 2)) return false;
                //  read switcher index
                sSwtStatus._5_switcher_status.index = read_buffer[nOffset++];
                //  read switcher state(ON/OFF) then
                sSwtStatus._5_switcher_status.isON = read_buffer[nOffset++] == 0 ? false : true;

                pDataOut.data_type = CMDType.TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET;
                pDataOut.data = sSwtStatus;
            }
            break;
            case TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report entire switcher(s) status with WRONG stage code:" + sessionID + "L");
                    return false;
                }

                SHACMDRESULT_4_Cmd_6_AllSwitcherStatus sAllSwitcherStatus = new SHACMDRESULT_4_Cmd_6_AllSwitcherStatus();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read total switcher(s) count
                sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus = read_buffer[nOffset++];
                if (!checkRemaining(nLimit, nOffset, sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus)) return false;
                //  read total switcher(s) status
                sAllSwitcherStatus._6_total_switcher_status.pTotalSwtStatus = new boolean[sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus];
                // This dumps the whole array, including any bytes past nRead_Length.
                String rawData = "RDT Read(" + read_buffer.length + "): ";
                for (byte b : read_buffer) {
                    rawData += String.format("0x%02X ", b);
                }
                Glog.D("case 6: ", rawData);
                for (int i = 0; i < sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus; i++) {
                    sAllSwitcherStatus._6_total_switcher_status.pTotalSwtStatus[i] = read_buffer[nOffset++] == 0 ? false : true;
                }

                pDataOut.data_type = CMDType.TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET;
                pDataOut.data = sAllSwitcherStatus;
            }
            break;
            case TYPE_7_CLIENT_AUTHENTICATION:
            {
                SHACMDRESULT_4_Cmd_7_Client_Authentication sClientPass = new SHACMDRESULT_4_Cmd_7_Client_Authentication();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read response code on Client Authentication
                sClientPass._7_password.pResponse = (short) (read_buffer[nOffset++] & 0xFF);

                pDataOut.data_type = CMDType.TYPE_7_CLIENT_AUTHENTICATION;
                pDataOut.data = sClientPass;
            }
            break;
            case TYPE_8_CHANGE_PASSWORD:
            {
                SHACMDRESULT_4_Cmd_8_Change_Password sChPass = new SHACMDRESULT_4_Cmd_8_Change_Password();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read response code on Change Password
                sChPass._8_change_password.pChange_Password_Response = (short) (read_buffer[nOffset++] & 0xFF);

                pDataOut.data_type = CMDType.TYPE_8_CHANGE_PASSWORD;
                pDataOut.data = sChPass;
            }
            break;
            case TYPE_9_CHAT_MESSAGE:
            {
                SHACMDRESULT_4_Cmd_9_Chat_Message sChatMessage = new SHACMDRESULT_4_Cmd_9_Chat_Message();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read message serial number
                sChatMessage._9_bySN = read_buffer[nOffset++];
                //  read message
                sChatMessage._9_chat_message.nMessageLen = cmdLength - 1 - 2 - 1;
                if (!checkRemaining(nLimit, nOffset, sChatMessage._9_chat_message.nMessageLen)) return false;
                sChatMessage._9_chat_message.pMessage = new byte[sChatMessage._9_chat_message.nMessageLen];
                System.arraycopy(read_buffer, nOffset, sChatMessage._9_chat_message.pMessage, 0, sChatMessage._9_chat_message.nMessageLen);
                nOffset += sChatMessage._9_chat_message.nMessageLen;

                pDataOut.data_type = CMDType.TYPE_9_CHAT_MESSAGE;
                pDataOut.data = sChatMessage;
            }
            break;
            case TYPE_11_GET_WIFI_LIST:
            {
                SHACMDRESULT_4_Cmd_11_Get_Wifi_List sWifiList = new SHACMDRESULT_4_Cmd_11_Get_Wifi_List();
                if (!checkRemaining(nLimit, nOffset, 5)) return false;
                //  read WIFI session ID
                sWifiList._11_get_wifi_list.nSessionId = (short) ((((short) (read_buffer[nOffset++] & 0xFF))) |
                                                                  (((short) (read_buffer[nOffset++] << 8)) & 0xFF00));
                // read Response Index
                sWifiList._11_get_wifi_list.nRespIndex = read_buffer[nOffset++];
                // read Response Total
                sWifiList._11_get_wifi_list.nRespTotal = read_buffer[nOffset++];
                // read Response Amount
                sWifiList._11_get_wifi_list.nAmount = read_buffer[nOffset++];
                //  read Information
                int cmdLengthWifiDataInfo = cmdLength - 1 - 2 - 2 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, cmdLengthWifiDataInfo)) return false;
                byte []	p_N_WiFiDataInfo = new byte[cmdLengthWifiDataInfo];
                System.arraycopy(read_buffer, nOffset, p_N_WiFiDataInfo, 0, cmdLengthWifiDataInfo);
                nOffset += cmdLengthWifiDataInfo;
                //Parsing Information
                int SSID_Len = 128;
                int Security_Len = 64;
                // Each entry is a 128-byte SSID, a 64-byte security field and one signal byte, 193
                // bytes in all. Example: amount 2 needs 386. A negative amount counts as zero, and
                // the loop then does not run.
                int nWifiInfoLen = (SSID_Len + Security_Len + 1) * Math.max(0, sWifiList._11_get_wifi_list.nAmount);
                // This checks that the entries fit inside the copied block, not inside
                // read_buffer, so the loop below cannot read past it.
                if (!checkRemaining(cmdLengthWifiDataInfo, 0, nWifiInfoLen)) return false;
                //Parsing Information Start
                CMD_11_WifiInfo Info;
                byte []	p_N_WiFiDataInfo_TEMP = p_N_WiFiDataInfo;
                int index = 0;
                for(int i = 0; i < sWifiList._11_get_wifi_list.nAmount; i++){
                    Info = new CMD_11_WifiInfo();
                    System.arraycopy(p_N_WiFiDataInfo_TEMP, index, Info.pSSID, 0, SSID_Len);
                    index += SSID_Len;
                    System.arraycopy(p_N_WiFiDataInfo_TEMP, index, Info.pSecurity, 0, Security_Len);
                    index += Security_Len;
                    Info.nSignal = (int) (p_N_WiFiDataInfo_TEMP[index++] & 0xFF);

                    sWifiList._11_get_wifi_list.pCMD11WifiInfo.add(Info);
                }

                pDataOut.data_type = CMDType.TYPE_11_GET_WIFI_LIST;
                pDataOut.data = sWifiList;
            }
            break;
            case TYPE_15_NEW_SET_WIFI_PARAMETER:
            {
                SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter sNew_Set_Wifi_Parameter = new SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read response code on SET WIFI
                sNew_Set_Wifi_Parameter._15_new_set_wifi_parameter.pResponse = (short) (read_buffer[nOffset++] & 0xFF);

                pDataOut.data_type = CMDType.TYPE_15_NEW_SET_WIFI_PARAMETER;
                pDataOut.data = sNew_Set_Wifi_Parameter;
            }
            break;
            case TYPE_16_GET_WIFI_PARAMETER:
            {
                SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter sGet_Wifi_Parameter = new SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter();
                // The layout is fixed: SSID, MAC, security mode byte, encryption type byte, then
                // pass phrase. The field sizes come from the result object's preallocated arrays,
                // so all of them are checked at once here.
                if (!checkRemaining(nLimit, nOffset,
                        sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID.length +
                        sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length + 2 +
                        sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length)) return false;
                //	read SSID
                System.arraycopy(read_buffer, nOffset, sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID, 0, sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID.length);
                nOffset += sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID.length;
                //	read Mac address
                System.arraycopy(read_buffer, nOffset, sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr, 0, sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length);
                nOffset += sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length;
                //	read security mode
                sGet_Wifi_Parameter._16_get_wifi_parameter.pSecurity_Mode = (int) (read_buffer[nOffset++] & 0xFF);
                //	read encryption type
                sGet_Wifi_Parameter._16_get_wifi_parameter.pEncryption_Type = (int) (read_buffer[nOffset++] & 0xFF);
                //	read pass phrase
                System.arraycopy(read_buffer, nOffset, sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase, 0, sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length);
                nOffset += sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length;

                pDataOut.data_type = CMDType.TYPE_16_GET_WIFI_PARAMETER;
                pDataOut.data = sGet_Wifi_Parameter;
            }
            break;
            case TYPE_17_GET_ALL_TYPE:
            {
                SHACMDRESULT_4_Cmd_17_GetAllType sGetAllType = new SHACMDRESULT_4_Cmd_17_GetAllType();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read type count
                sGetAllType._17_get_all_type.nNumOfGetAllType = read_buffer[nOffset++];
                //  read types (4 bytes each, little endian)
                if (sGetAllType._17_get_all_type.nNumOfGetAllType <= 0) {
                    sGetAllType._17_get_all_type.pGetAllType = null;
                } else {
                    // Each type is four bytes, little endian. Example: 3 types need 12 bytes.
                    if (!checkRemaining(nLimit, nOffset, 4 * sGetAllType._17_get_all_type.nNumOfGetAllType)) return false;
                    for (int i = 0; i < sGetAllType._17_get_all_type.nNumOfGetAllType; ++i) {
                        byte b_Type[] = new byte[4];
                        System.arraycopy(read_buffer, nOffset, b_Type, 0, 4);
                        sGetAllType._17_get_all_type.pGetAllType.add(Packet.byteArrayToInt_Little(b_Type));
                        nOffset += 4;
                    }
                }

                pDataOut.data_type = CMDType.TYPE_17_GET_ALL_TYPE;
                pDataOut.data = sGetAllType;
            }
            break;
            // Cases 19 through 28 fall through into one shared parser. Each data_type assignment
            // is overwritten by the next one, and finally by TYPE_28 below, so data.operation is
            // the only place that keeps which of these commands arrived.
            case TYPE_19_ADD_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_19_ADD_ACCESSORY_ITEMS;
            case TYPE_20_DELETE_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_20_DELETE_ACCESSORY_ITEMS;
            case TYPE_24_GET_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_24_GET_ACCESSORY_ITEMS;
            case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS;
            case TYPE_25_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_25_CHANGE_MESSAGE_RECORDING;
            case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING;
            case TYPE_27_QUERY_FUNCTION: pDataOut.data_type = CMDType.TYPE_27_QUERY_FUNCTION;
            case TYPE_28_EDIT_QUERY_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE sAddAccessoryItems = new SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE();
                // read Paring Status
                int cmdLengthDataInfo_N = 0;
                if (cmdType == CMDType.TYPE_19_ADD_ACCESSORY_ITEMS) {
                    // For TYPE_19 the extra pairing status byte comes first, so seven header bytes
                    // are subtracted instead of six.
                    cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                    if (!checkRemaining(nLimit, nOffset, 1)) return false;
                    sAddAccessoryItems.nParingStatus = read_buffer[nOffset++];
                } else {
                    cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1;
                }
                if (!checkRemaining(nLimit, nOffset, 3)) return false;
                // read Total count
                sAddAccessoryItems.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sAddAccessoryItems.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sAddAccessoryItems.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sAddAccessoryItems.nAmount <= 0) {
                    sAddAccessoryItems.p_N_DataInfo = null;
                } else {
                    // When the amount is positive but the computed data length is zero or
                    // negative, p_N_DataInfo is left as the result object created it.
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sAddAccessoryItems.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sAddAccessoryItems.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                // The chunk index starts at 0, so with a total of 3 the chunk with index 2 is the
                // last.
                if (sAddAccessoryItems.nCountIndex + 1 == sAddAccessoryItems.nTotalcount) {
                    sAddAccessoryItems.isLastCMD = true;
                } else {
                    sAddAccessoryItems.isLastCMD = false;
                }
                // This is TYPE_28 for every command in the shared group above, so to tell them
                // apart, use data.operation.
                pDataOut.data_type = CMDType.TYPE_28_EDIT_QUERY_FUNCTION;
                pDataOut.data = sAddAccessoryItems;
            }
            break;
            case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function sTypeDeviceReportToClientFunction = new SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function();
                // The header bytes are the stage, command (2), SID, total, index and amount.
                // Example: cmdLength 27 leaves 20 data bytes.
                int cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, 4)) return false;
                // read SID
                sTypeDeviceReportToClientFunction.sid = read_buffer[nOffset++];
                // read Total count
                sTypeDeviceReportToClientFunction.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sTypeDeviceReportToClientFunction.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sTypeDeviceReportToClientFunction.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sTypeDeviceReportToClientFunction.nAmount <= 0) {
                    sTypeDeviceReportToClientFunction.p_N_DataInfo = null;
                } else {
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sTypeDeviceReportToClientFunction.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sTypeDeviceReportToClientFunction.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                if (sTypeDeviceReportToClientFunction.nCountIndex + 1 == sTypeDeviceReportToClientFunction.nTotalcount) {
                    sTypeDeviceReportToClientFunction.isLastCMD = true;
                } else {
                    sTypeDeviceReportToClientFunction.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION;
                pDataOut.data = sTypeDeviceReportToClientFunction;
            }
            break;
            case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function sTypeDevicePushToClientFunction = new SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function();
                // This uses the same seven-byte header layout as TYPE_30.
                int cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, 4)) return false;
                // read SID
                sTypeDevicePushToClientFunction.sid = read_buffer[nOffset++];
                // read Total count
                sTypeDevicePushToClientFunction.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sTypeDevicePushToClientFunction.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sTypeDevicePushToClientFunction.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sTypeDevicePushToClientFunction.nAmount <= 0) {
                    sTypeDevicePushToClientFunction.p_N_DataInfo = null;
                } else {
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sTypeDevicePushToClientFunction.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sTypeDevicePushToClientFunction.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                if (sTypeDevicePushToClientFunction.nCountIndex + 1 == sTypeDevicePushToClientFunction.nTotalcount) {
                    sTypeDevicePushToClientFunction.isLastCMD = true;
                } else {
                    sTypeDevicePushToClientFunction.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION;
                pDataOut.data = sTypeDevicePushToClientFunction;
            }
            break;
            case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function sTypeDevicePushToClientFunction = new SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function();
                // This uses the same seven-byte header layout as TYPE_30.
                int cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, 4)) return false;
                // read SID
                sTypeDevicePushToClientFunction.sid = read_buffer[nOffset++];
                // read Total count
                sTypeDevicePushToClientFunction.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sTypeDevicePushToClientFunction.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sTypeDevicePushToClientFunction.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sTypeDevicePushToClientFunction.nAmount <= 0) {
                    sTypeDevicePushToClientFunction.p_N_DataInfo = null;
                } else {
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sTypeDevicePushToClientFunction.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sTypeDevicePushToClientFunction.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                if (sTypeDevicePushToClientFunction.nCountIndex + 1 == sTypeDevicePushToClientFunction.nTotalcount) {
                    sTypeDevicePushToClientFunction.isLastCMD = true;
                } else {
                    sTypeDevicePushToClientFunction.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION;
                pDataOut.data = sTypeDevicePushToClientFunction;
            }
            break;
            case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + sessionID + "L");
                }
                SHACMDRESULT_4_Cmd_29_DevVersion sDevVer = new SHACMDRESULT_4_Cmd_29_DevVersion();
                // There are three 16-bit little-endian values. The char[3] they fill has the same
                // shape that the devVer length-field check above expects.
                if (!checkRemaining(nLimit, nOffset, 6)) return false;
                //  read device version
                char ver[] = new char[3];
                ver[0] = (char) (((read_buffer[nOffset++] & 0xFF) |
                                 ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);
                ver[1] = (char) (((read_buffer[nOffset++] & 0xFF) |
                                 ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);
                ver[2] = (char) (((read_buffer[nOffset++] & 0xFF) |
                                 ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);
                sDevVer._29_usDevVersion = ver;

                pDataOut.data_type = CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION;
                pDataOut.data = sDevVer;
            }
            break;
            default:
            {
                // pDataOut has not been written on this path, so it keeps whatever it held before.
                Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Unknow operation code:" + cmdType + "L");
                return false;
            }
        }
        // Every case that reaches this point has assigned a non-null result to pDataOut.data, so
        // the shared header fields can be stamped here. data.operation keeps the command code as
        // it was parsed, even where data_type holds a different one.
        pDataOut.data.cmdLength = cmdLength;
        pDataOut.data.operation = cmdType;
        pDataOut.data.stage = sessionID;

        return true;
    }

    /**
     * Rejects negative counts as well as counts past the end. A negative count can come from a
     * length subtraction or from a signed byte. Comparing against limit - offset, instead of
     * offset + count, keeps the sum from overflowing int. Example: limit 20, offset 17 allows at
     * most 3 more bytes.
     */
    private static boolean checkRemaining(int limit, int offset, int count) {
        if (count < 0 || count > limit - offset) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Packet too short.");
            return false;
        }
        return true;
    }
}
