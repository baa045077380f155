/*
 * Result of command 29, carrying the device version as a char array.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_29_DevVersion extends SHACMDRESULT {
	public char[] _29_usDevVersion;
}
