/*
 * Controller subclass that builds command 0x28 edit packets from per-accessory records and queues
 * them for a connected device. The connection lookup, packet framing and send queue come from
 * inherited IOTCHomeAutomationCtrl members.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;

public class AccessoryCtrl extends IOTCHomeAutomationCtrl {

    public class N_DataInfo {
        public int AID;
        public byte Type[]; // support 3 bytes
        public int FunctionCode;
        public int FunctionCodeAmount;
        public byte Transfer_code[]; // size TC * amount


        public byte[] toByteArray(){
            int idx = 0 ;

            // Each record is an AID byte, 3 type bytes, the function code, the amount, then the
            // transfer bytes. The value area is the larger of 1 + amount*2 and the transfer
            // length; amount 1 with 5 name bytes gives 6 + max(3, 5) = 11 bytes.
            byte[] returnVal = new byte[6 + Math.max(1 + FunctionCodeAmount*2, Transfer_code.length)];
            returnVal[idx++] = (byte)AID;
            System.arraycopy(Type, 0, returnVal,idx, Type.length);
            // Advances a fixed 3 bytes whatever Type's length is, so Type must hold at most 3
            // bytes, and a shorter one leaves zeros.
            idx +=3;
            returnVal[idx++] = (byte)FunctionCode;
            returnVal[idx++] = (byte)FunctionCodeAmount;
            System.arraycopy(Transfer_code, 0, returnVal,idx, Transfer_code.length);

            return returnVal;
        }

        public byte[] toByteArray(int nAID, byte[] nType, int nFunctionCode, int nFunctionCodeAmount, byte[] nTransfer_code){
            int idx = 0 ;

            // This overload ignores the object's fields and sizes the buffer as 7 + amount*2, so
            // nTransfer_code must fit within 1 + amount*2 bytes.
            byte[] returnVal = new byte[7+ nFunctionCodeAmount*2];
            returnVal[idx++] = (byte) nAID;
            System.arraycopy(nType, 0, returnVal,idx, nType.length);
            idx +=3;
            returnVal[idx++] = (byte) nFunctionCode;
            returnVal[idx++] = (byte) nFunctionCodeAmount;
            System.arraycopy(nTransfer_code, 0, returnVal,idx, nTransfer_code.length);

            return returnVal;
        }
    }

    public int hacmd_ChangeName(final String strUid, int iAID, String strName) {
        // getBytes() uses the platform default charset, unlike the UTF-16LE used by AccessoryBase.
        byte pName[] = strName.getBytes();
        N_DataInfo[] pDataInfo = new N_DataInfo[1];
        pDataInfo[0] = new N_DataInfo();
        pDataInfo[0].AID = iAID;
        pDataInfo[0].Type = new byte[3];
        pDataInfo[0].FunctionCode = 0x08;
        pDataInfo[0].FunctionCodeAmount = 0x01;
        pDataInfo[0].Transfer_code = pName;
        return hacmd_28EditAccessory(strUid, 1, 1, 1, pDataInfo);
    }

    public int hacmd_28EditAccessory(final String strUid, int TotalCount, int CountIndex, int Amount, N_DataInfo[] pDataInfo) {
        int nRet = -1;
        SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null) {
            final short operation = (short) 0x0028;
            byte stage = (byte) 0x05;
            // Every record is taken to be the size of the first. Records go after a 3-byte header
            // of total count, index and amount, at offset size*i + 3. More records than Amount
            // make arraycopy throw.
            int cmdBodyLength = pDataInfo[0].toByteArray().length*Amount + 3;
            byte cmdBody[] = new byte[cmdBodyLength];
            cmdBody[0] = (byte) TotalCount;
            cmdBody[1] = (byte) CountIndex;
            cmdBody[2] = (byte) Amount;
            for (int i = 0; i < pDataInfo.length; i++) {
                System.arraycopy(pDataInfo[i].toByteArray(),0, cmdBody, pDataInfo[i].toByteArray().length*i + 3, pDataInfo[i].toByteArray().length);
            }

            byte[] pBuff = makeCmdData(devVer, operation, stage, cmdBody.length, cmdBody);
            // Channel IDs below 0 or equal to 5566 skip queuing, yet the method still returns 0;
            // only a UID missing from mConnectDict returns -1.
            if (dictData.nChannelID < 0 || dictData.nChannelID == 5566) {

            } else
                addCmdToFIFO(dictData, pBuff, 0);

            nRet = 0;
        }

        return nRet;
    }
}
