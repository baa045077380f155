/*
 * Result of command 4: the number of switchers, stored as a short.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_4_NumOfSwitchers extends SHACMDRESULT {
	public short _4_numOfSwitchers;
}
