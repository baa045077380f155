/*
 * Accessory-structure result for command 30 that also records a session id.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function extends
		SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE {
	public int sid;
}
