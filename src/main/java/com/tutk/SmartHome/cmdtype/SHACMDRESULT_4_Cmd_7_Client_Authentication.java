/*
 * Result of command 7: the password bytes, their length and the device's short response.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_7_Client_Authentication extends SHACMDRESULT{

	public SPassword _7_password;
	
	public SHACMDRESULT_4_Cmd_7_Client_Authentication(){
		_7_password = new SPassword();
	}
	
	public class SPassword{
		public int nPasswordLen;
		public byte[] pPassword;
		public short pResponse;
	}
}
