/*
 * Base for command results: the parse stage, the command length and the CMDType the result belongs
 * to.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.CMDType;

public class SHACMDRESULT {
	
	public int stage;
	public int cmdLength;
	public CMDType operation;
}
