/*
 * One scanned Wi-Fi network: a signal value plus a fixed 128-byte SSID buffer and a 64-byte
 * security buffer.
 */
package com.tutk.smarthome.cmdtype;

public class CMD_11_WifiInfo {
	public int nSignal;
	public byte[] pSSID = new byte[128];
	public byte[] pSecurity = new byte[64];
}
