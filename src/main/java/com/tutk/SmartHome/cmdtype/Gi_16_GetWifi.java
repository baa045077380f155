/*
 * Holds Wi-Fi settings read from a device in fixed-size byte buffers whose sizes come from the
 * length fields declared above them.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.TUTK_Gateway;

public class Gi_16_GetWifi {

	int SSID_Len = 128;
	int MacAddr_Len = 18;
	int PassPhrase_Len = 32;

	public byte[] pSSID = new byte[SSID_Len];
	public byte[] pMac_Addr = new byte[MacAddr_Len];
	/**
	 * Mode and encryption stay -1 until a result fills them, so -1 marks an unset value.
	 */
	public int pSecurity_Mode = (-1);
	public int pEncryption_Type = (-1);
	public byte[] pPass_Phrase = new byte[PassPhrase_Len];

	
	
	/**
	 * Turns the raw SSID buffer into a String through TUTK_Gateway.byteToString.
	 */
	public String getSSID(){
		return TUTK_Gateway.byteToString(pSSID);
	}
}
