/*
 * Plain holder of an accessory's AID, status, operation number and type.
 */
package com.tutk.smarthome.dev.Accessory;

public class AccessoryDevicePushDataInfo {

    public int AID;
    public int status;
    public int operationNumber;
    public AccessoryType type;
}
