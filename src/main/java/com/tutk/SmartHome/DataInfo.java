/*
 * Plain mutable record of one accessory's type, AID, on/off flag, RGB colour and brightness.
 */
package com.tutk.smarthome;

public class DataInfo {
	public int nType;
	public int nAID;
	public int nOnOrOff;
	public int nR;
	public int nG;
	public int nB;
	public int nBrightness;
}
