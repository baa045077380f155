/*
 * Result of command 1: a PID, a data length, the data bytes and an ACK flag, kept in a holder
 * created at construction.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_1_Passive extends SHACMDRESULT{

	public SPASSIVESTORE _1_passive;
	
	public SHACMDRESULT_4_Cmd_1_Passive(){
		_1_passive = new SPASSIVESTORE();
	}
	

	public class SPASSIVESTORE{
		public short usPID;
		public int nDataLen;
		/**
		 * Null until filled; nDataLen is stored apart from the array's own length.
		 */
		public byte[] pData;
		public boolean bACK;
	}

}
