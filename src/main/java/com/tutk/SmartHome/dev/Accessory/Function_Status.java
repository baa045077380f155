/*
 * One function entry of code, amount and value bytes, which AccessoryBase.getByteArray writes in
 * that order; the constructor stores the array reference without copying it.
 */
package com.tutk.smarthome.dev.Accessory;

public class Function_Status {
    public int nFunctionCode; // 1 byte
    public int nFunctionCodeAmount;
    public byte _V_FCI[];

    public Function_Status() {

    }

    public Function_Status(int FunctionCode, int FunctionCodeAmount, byte TC[]) {
        this.nFunctionCode = FunctionCode;
        this.nFunctionCodeAmount = FunctionCodeAmount;
        this._V_FCI = TC;

    }
}
