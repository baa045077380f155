/*
 * Public-field holder grouping an accessory's AID, type and function count, one function code with
 * its status and message, and lists of them; each instance starts with empty lists and fresh
 * status and message objects.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;

public class AccessoryDataInfo {
    public int nAID;
    public AccessoryType nAccessoryType; // 1 byte
    public int nFunctionAmount;


    public int nFunctionCode; // 1 byte
    public int nFunctionCodeAmount;

    public short sTime1;
    public short sTime2;

    public Function_Status _function_status = new Function_Status();
    public Function_Message _function_message = new Function_Message();
    public ArrayList<Short> pFunctionCodeInfo = new ArrayList<>();
    public ArrayList<Function_Status> pFunction_Status = new ArrayList<>();
    public ArrayList<Function_Message> pFunction_message = new ArrayList<>();
}
