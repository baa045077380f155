package com.tutk.smarthome;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory._CMD_27_N_DataInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

// Command builders that pack a request body and queue it for a connected device.
public class IOTCHomeAutomationCtrl
{
    /**
     * Passed unchanged as the first argument of every makeCmdData call.
     */
    public char[] devVer;

    /**
     * Static, so it is shared by all instances. Each add-accessory call replaces the reference
     * with a new timer.
     */
    private static Timer     timerAddAccessoryItems = null;

    /**
     * Keyed by device uid. Every builder returns -1 when its uid has no entry here.
     */
    public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;

    //region All Passive commands
    public int hacmd_Passive(final String strUid, final short usPid, final boolean bACK, final int nDataLength, final byte [] passiveData, final int nSleepInMS){
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x01;
            byte stage = 5;
            byte [] cmdBody = new byte[1280];
            cmdBody[0]=(byte)(usPid&0xFF);
            cmdBody[1]=(byte)((usPid>>8)&0xFF);
            cmdBody[2]=(byte)(bACK?0x1:0x0);
            cmdBody[3]=(byte)(nDataLength&0xFF);
            cmdBody[4]=(byte)((nDataLength>>8)&0xFF);

            // Header plus data must stay under the 1280-byte buffer, so at most 1274 data bytes. A
            // longer payload is silently dropped but still returns 0. Example: nDataLength 10
            // gives length 15.
            if(nDataLength + 5 < 1280) {
                System.arraycopy(passiveData, 0, cmdBody, 5, nDataLength);
                int length = nDataLength + 5;

                byte[] pBuff = makeCmdData(this.devVer, operation, stage, length, cmdBody);
                // Every builder in this class queues only when the channel ID is non-negative and
                // not 5566. Otherwise the packet is built and discarded.
                if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                    Glog.E("IOTCHomeAutomationCtrl", new String(pBuff));
                    addCmdToFIFO(dictData, pBuff, nSleepInMS);
                    String debug1 = "FIFO write: ";
                    // Builds a hex dump such as "0x0A 0xFF " with two digits per byte, for the
                    // error log only.
                    for (byte v : pBuff) {
                        debug1 += String.format("0x%02X ", v);
                    }
                    Glog.E("IOTCHomeAutomationCtrl", debug1);
                }
            }
            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_11_GETWIFILIST
    public int hacmd_11GetWifiList(final String strUid, short sessionId)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            byte [] cmdBody = new byte[2];
            // The 16-bit session ID is sent low byte first.
            cmdBody[0]=(byte)(sessionId&0xFF);
            cmdBody[1]=(byte)((sessionId>>8)&0xFF);

            // Each operation code equals its CMD number in hex, e.g. 0x0B = 11 and 0x1D = 29.
            short operation = 0x0B;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_15_NEWSET_WIFI
    public int hacmd_15NewSetWifi(final String strUid, final String strSSID, final String strPassword){
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            // getBytes uses the platform default charset, so the byte counts depend on it.
            byte [] pSSID = strSSID.getBytes();
            byte [] pPassPhrase = strPassword.getBytes();
            // Fixed 160-byte body: SSID at offsets 0-127, passphrase at 128-159. Unused bytes stay
            // zero. arraycopy throws if the passphrase exceeds 32 bytes.
            byte [] cmdBody = new byte[160];

            System.arraycopy(pSSID, 0, cmdBody, 0, pSSID.length);
            System.arraycopy(pPassPhrase, 0, cmdBody, 128, pPassPhrase.length);

            short operation = 0x0F;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_16_GETWIFI
    public int hacmd_16GetWiFi(final String strUid)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x10;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                nRet = addCmdToFIFO(dictData, pBuff, 0);
            else
            {
                nRet = 0;
            }
        }

        return nRet;
    }
    //endregion

    //region CMD_17_GETALLTYPE
    public int hacmd_17GetAllType(final String strUid)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x11;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_19_ADDACCESSORYITEMS
    public int hacmd_19AddAccessoryItems(final String strUid)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x13;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            // The timer starts even when the command was not queued. After 60 s (60 * 1000 ms) it
            // sets the add-accessory done flag.
            timerAddAccessoryItems = new Timer();
            timerAddAccessoryItems.schedule(new TimerTask() {
                @Override
                public void run() {
                    Glog.D("IOTCHomeAutomationCtrl", "IOTCNode - timeout_AddAccessoryItems!!!");
                    setAddAccessoryDoneFlag();
                }
            }, 60 * 1000);
            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_20_DELETEACCESSORYITEMS
    public int hacmd_20DeleteAccessoryItems(final String strUid, int Amount, int[] AIDs)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x14;
            byte stage = 5;

            // Body is 1, 0, Amount, then one byte per AID, each truncated to its low byte.
            // Example: Amount 2 and AIDs {7, 9} give {1, 0, 2, 7, 9}.
            byte[] cmdBody = new byte[1 + 1 + 1 + Amount];
            cmdBody[0] = 1;
            cmdBody[1] = 0;
            cmdBody[2] = (byte)Amount;

            // The loop follows AIDs.length, not Amount. More AIDs than Amount throws, and fewer
            // leaves zero bytes.
            for(int i = 0; i < AIDs.length; i ++){
                cmdBody[3 + i] = (byte)AIDs[i];
            }

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_24_GETACCESSORYITEMS
    public int hacmd_24GetAccessoryItems(final String strUid, int type)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x18;
            byte stage = 5;

            // The type is sent as a 4-byte little-endian int.
            byte[] cmdBody = new byte[4];
            byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(type);
            System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }

    //region CMD_25_CHANGEMESSAGERECORDING
    public int hacmd_25ChangeMessageRecording(final String strUid, int type)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x19;
            byte stage = 5;

            byte[] cmdBody = new byte[4];
            byte[] bytes = Packet.intToByteArray_Little(type);
            System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_26_EDITCHANGEMESSAGERECORDING
    public int hacmd_26EditChangeMessageRecording(final String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1A;
            byte stage = 5;

            // Each accessory takes 6 bytes (AID, 4-byte type, function count), and each function
            // adds 10 more. The 3-byte header is added after. Example: two accessories with 1 and
            // 3 functions give 3 + 2*6 + 4*10 = 55.
            int CMD_body_length = 0;
            for(int i=0;i<nAmount;++i)
            {
                // Both this sizing loop and the fill loop below index the first nAmount list
                // entries, so the list must hold at least that many.
                for(int j=0 ;j<pDataInfo.get(i).nFunctionAmount; ++j)
                {
                    CMD_body_length += 1+1+8;
                }
                CMD_body_length += 1+4+1;
            }
            CMD_body_length += 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //loop for N
            for( int i=0;i<nAmount;++i)
            {
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nAID;
                byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
                System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                nowLength += 4;
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionAmount;
                //loop for function amount
                for(int j=0;j<pDataInfo.get(i).nFunctionAmount;++j)
                {
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).pFunction_message.get(j).nFunctionCode;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).pFunction_message.get(j).nMessage;
                    // Skips seven bytes, which stay zero, before the last-alter-time byte. Each
                    // function entry stays 10 bytes.
                    nowLength += 7;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).pFunction_message.get(j).pLast_AlterTime;
                }
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_27_QUERYFUNCTION
    public int hacmd_27QueryFunction(final String strUid, int totalCount, int countIndex, int amount, ArrayList<AccessoryDataInfo> pDataInfo)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1B;
            byte stage = 5;

            // 3-byte header plus 6 bytes per accessory: AID, 4-byte type, function code. Example:
            // amount 4 gives 27 bytes.
            int CMD_body_length = 0;
            for(int i=0;i<amount;++i)
            {
                CMD_body_length += 1 + 4 + 1;
            }
            CMD_body_length += 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) totalCount;
            cmdBody[nowLength++] = (byte) countIndex;
            cmdBody[nowLength++] = (byte) amount;

            //loop for N
            for( int i=0;i<amount;++i)
            {
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nAID;
                byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
                System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                nowLength += 4;
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionCode;
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_28_EDITQUERYFUNCTION
    public int hacmd_28EditQueryFunction(final String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1C;
            byte stage = 5;

            // Each accessory takes 7 bytes plus 2 per function code. Example: one accessory with 2
            // codes gives 3 + 7 + 4 = 14.
            int CMD_body_length = 0;
            for(int i=0;i<nAmount;++i)
            {
                CMD_body_length += 1 + 4 + 1 + 1;
                for(int j=0 ;j<pDataInfo.get(i).nFunctionCodeAmount; ++j)
                {
                    CMD_body_length += 1 + 1;
                }
            }
            CMD_body_length += 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //loop for N
            if(pDataInfo != null) {
                for (int i = 0; i < nAmount; ++i) {
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).nAID;
                    byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
                    System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                    nowLength += 4;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionCode;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionCodeAmount;
                    for (int j = 0; j < pDataInfo.get(i).nFunctionCodeAmount; ++j) {
                        // Each function-code value is written as a 16-bit little-endian short.
                        cmdBody[nowLength++] = (byte) ((pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue() & 0xFF));
                        cmdBody[nowLength++] = (byte) ((pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue() >> 8) & 0xFF);
                    }
                }
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_28_EDITQUERYFUNCTION (Only for one function code_amount)
    public int hacmd_28EditQueryFunctionForOneFunctionCodeAmount(final String strUid, int nAID, int nType, int nFunctionCode, short nTransfer_Code)
    {
        int nRet = 0;
        return nRet;
    }
    //endregion

    //region CMD_27_QUERYFUNCTION
    public int hacmd_27QueryFunction(final String strUid, _CMD_27_N_DataInfo[] data)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            // Always sent as a single page: total count 1, index 0, every entry in one body.
            int nTotalCount = 1, nCountIndex = 0, nAmount = data.length;

            short operation = 0x1B;
            byte stage = 5;

            // Sized at 6 bytes per entry, the same layout as the other CMD 27 builder. Each
            // toByteArray result must fit that slot or arraycopy throws.
            int CMD_body_length = nAmount * 6 + 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //reset nowLength and copy data to command_body
            nowLength = 3;
            //loop for N
            if(data != null) {
                for (int i = 0; i < nAmount; ++i) {
                    byte[] buff = data[i].toByteArray();
                    System.arraycopy(buff, 0, cmdBody, nowLength, buff.length);
                    nowLength += buff.length;
                }
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_28_EDITQUERYFUNCTION
    public int hacmd_28EditQueryFunction(final String strUid, ArrayList<Accessory> pN_Accessory)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            // The entry count comes from the first accessory's function-status list, not from the
            // accessory list size.
            int nTotalCount = 1, nCountIndex = 0, nAmount = pN_Accessory.get(0).getFunctionStatus().size();

            short operation = 0x1C;
            byte stage = 5;

            int N_length = 0;
            for(int i=0; i<nAmount; ++i)
            {
                // Sizing assumes each entry's raw function-code bytes take 2 bytes per declared
                // code. The copy below writes the full length of the function status's code array.
                N_length += 1 + 4 + 1 + 1;
                for(int j=0; j< ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i)).nFunctionCodeAmount; ++j)
                {
                    N_length += 2;
                }
            }
            int CMD_body_length = N_length + 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //reset nowLength and copy data to command_body
            nowLength = 3;
            //loop for N
            if(pN_Accessory != null) {
                for (int i = 0; i < nAmount; ++i) {
                    // An entry is written only while the write offset is at most N_length + 3.
                    if(nowLength <= N_length + 1 + 1 + 1) {
                        cmdBody[nowLength++] = (byte) pN_Accessory.get(i).getAID();
                        byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pN_Accessory.get(i).getType().getTypeID());
                        System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                        nowLength += 4;
                        cmdBody[nowLength++] = (byte) ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i)).nFunctionCode;
                        cmdBody[nowLength++] = (byte) ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i)).nFunctionCodeAmount;
                        byte[] buff = ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i))._V_FCI;
                        System.arraycopy(buff, 0, cmdBody, nowLength, buff.length);
                        nowLength += buff.length;
                    }
                }
            }
            // The body is logged as text, so non-printable bytes may show up garbled.
            Glog.E("IOTCHomeAutomationCtrl","hacmd_28EditQueryFunction:"+ new String(cmdBody));
            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_29_QUERYDEVVERSION
    public int hacmd_29QueryDevVersion(final String strUid)
    {
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1D;
            byte stage = 5;
            // No body, so a length of 0 is passed.
            byte[] cmdBody = null;

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, 0, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

}
