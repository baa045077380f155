/*
 * Result of command 15, holding the short response code a device returns after new Wi-Fi settings
 * are sent.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter extends SHACMDRESULT {
	public SSetWifi _15_new_set_wifi_parameter;
	public SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter(){
		_15_new_set_wifi_parameter = new SSetWifi();
	}
	/**
	 * Non-static inner class, so it can only be created through an outer instance, as the
	 * constructor does.
	 */
	public class SSetWifi{
		public short pResponse;
	}
}
