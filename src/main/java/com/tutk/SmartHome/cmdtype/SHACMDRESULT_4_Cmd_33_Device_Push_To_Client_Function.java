/*
 * Accessory-structure result for command 33 that also records a session id.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function extends
     SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE {

	public int sid;
}
