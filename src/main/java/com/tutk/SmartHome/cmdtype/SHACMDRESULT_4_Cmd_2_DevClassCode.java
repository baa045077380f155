/*
 * Result of command 2, carrying the device's ClassCode.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.ClassCode;

public class SHACMDRESULT_4_Cmd_2_DevClassCode extends SHACMDRESULT {
	public ClassCode _2_usDevClassCode;
}
