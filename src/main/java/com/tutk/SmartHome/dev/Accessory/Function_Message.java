/*
 * Public-field record of a function code, a message value and a long time value.
 */
package com.tutk.smarthome.dev.Accessory;

public class Function_Message {
    public int nFunctionCode;
    public int nMessage;
    public long pLast_AlterTime;

}
