/*
 * Result of command 8: the old and new password bytes, each with its own length, and the device's
 * short response to the change.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_8_Change_Password extends SHACMDRESULT {
 
	public SChangePassword _8_change_password;
	
	public SHACMDRESULT_4_Cmd_8_Change_Password(){
		_8_change_password = new SChangePassword();
	}
	
	public class SChangePassword{
		public int nOldPasswordLen;
		public byte[] pOldPassword;
		
		public int nNewPasswordLen;
		public byte[] pNewPassword;
		
		public short pChange_Password_Response;
	}
}
