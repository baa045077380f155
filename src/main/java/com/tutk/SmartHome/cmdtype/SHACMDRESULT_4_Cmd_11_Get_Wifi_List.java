/*
 * Result of command 11: a Wi-Fi list of CMD_11_WifiInfo entries, with an amount, a response index
 * and total, and a session id.
 */
package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_11_Get_Wifi_List extends SHACMDRESULT{
	
	public SGetWifiList _11_get_wifi_list;
	
	/**
	 * Creates the inner holder up front so callers can fill it without a null check.
	 */
	public SHACMDRESULT_4_Cmd_11_Get_Wifi_List(){
		_11_get_wifi_list = new SGetWifiList();
	}
	
	public class SGetWifiList{

		public int nAmount;
		public int nRespIndex;
		public int nRespTotal;
		public short nSessionId;
	    /**
	     * Starts empty and grows as entries are added; nAmount is set separately from its size.
	     */
	    public ArrayList<CMD_11_WifiInfo> pCMD11WifiInfo = new ArrayList<CMD_11_WifiInfo>();
	    
	}
}
