/*
 * Result of command 5: the index and on state of one switcher.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_5_SwitcherStatus extends SHACMDRESULT {
	public SSWTSTATUS _5_switcher_status;
	
	public SHACMDRESULT_4_Cmd_5_SwitcherStatus(){
		_5_switcher_status = new SSWTSTATUS();
	}
	
	public class SSWTSTATUS{
		public int index;
		public boolean isON;
	}
}
