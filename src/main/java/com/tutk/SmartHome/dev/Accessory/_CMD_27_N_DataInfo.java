/*
 * Carries one AID, type and function-code triple and packs it into a byte record for a request.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;

public class _CMD_27_N_DataInfo {
    public int AID;
    public int Type;
    public int FunctionCode;

    //Constructor
    public _CMD_27_N_DataInfo() {}

    public _CMD_27_N_DataInfo(int nAID, int nType,  int nFunctionCode) {
        AID = nAID;
        Type = nType;
        FunctionCode = nFunctionCode;
    }

    //Operation
    public byte[] toByteArray() {
        int idx = 0;
        // The record is six bytes: a one-byte AID, the four-byte little-endian type, then a
        // one-byte function code. Casting to byte keeps only the low eight bits, so an AID of 300
        // is written as 44.
        byte[] returnVal = new byte[1+4+1];

        //AID = 1 bytes, Little Edian
        returnVal[idx] = (byte)(AID);
        idx += 1;

        //Type = 4 bytes, Little Edian
        byte[] typeBytes = Packet.intToByteArray_Little(Type);
        System.arraycopy(typeBytes, 0, returnVal, idx, typeBytes.length);
        idx += 4;

        //FunctionCode = 1 bytes, Little Edian
        returnVal[idx] = (byte)(FunctionCode);
        return returnVal;
    }
}
