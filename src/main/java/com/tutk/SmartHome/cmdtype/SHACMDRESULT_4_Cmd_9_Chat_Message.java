/*
 * Result of command 9: message bytes with their length, plus a one-byte serial number kept outside
 * the holder.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_9_Chat_Message extends SHACMDRESULT {
	
	public SMessage _9_chat_message;
	public byte _9_bySN;
	
	public SHACMDRESULT_4_Cmd_9_Chat_Message(){
		_9_chat_message = new SMessage();
	}
	
	public class SMessage{
		public int nMessageLen;
		public byte[] pMessage;
	}
}
