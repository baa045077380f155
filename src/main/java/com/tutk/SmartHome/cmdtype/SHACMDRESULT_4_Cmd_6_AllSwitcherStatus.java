/*
 * Result of command 6: a count and an array of on/off states, one per switcher.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_6_AllSwitcherStatus extends SHACMDRESULT {
	
	public STOTALSWTSTATUS _6_total_switcher_status;
	
	public SHACMDRESULT_4_Cmd_6_AllSwitcherStatus(){
		_6_total_switcher_status = new STOTALSWTSTATUS();
	}
	
	public class STOTALSWTSTATUS{
		public int nNumOfTotalSwtStatus;
		/**
		 * Null until filled; its length and nNumOfTotalSwtStatus are set independently.
		 */
		public boolean[] pTotalSwtStatus;
	}
}
