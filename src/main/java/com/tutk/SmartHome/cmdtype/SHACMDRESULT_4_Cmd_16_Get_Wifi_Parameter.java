/*
 * Result of command 16, wrapping a Gi_16_GetWifi that is created at construction.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter extends SHACMDRESULT {
	public Gi_16_GetWifi _16_get_wifi_parameter;
	
	public SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter(){
		_16_get_wifi_parameter = new Gi_16_GetWifi();	
	}
	
	
}
