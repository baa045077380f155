/*
 * Holds the command codes and subtype values for an online upgrade request. It also builds that
 * request's binary payload from a record type.
 */
package com.tutk.customedcommand;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

public class CustomCommand extends AVIOCTRLDEFs {
	public static final int  UPGRADE_ONLINE_TYPE_CHECK = 0;
	public static final int	 UPGRADE_ONLINE_TYPE_SYS = 1;
	public static final int	 UPGRADE_ONLINE_TYPE_UI  = 2;
	public static final int	 UPGRADE_ONLINE_TYPE_SYS_UI = 3;
	
	public static final int  IOTYPE_USER_IPCAM_SET_UPGRADEONLIN_RESP = 8263;
	public static final int  IOTYPE_USER_IPCAM_SET_UPGRDEONLIN_REQ   = 8262;
	
	public static class SMsgAVIoctrlSetUpgradeOnlineReq{
		int     recordType;
		byte    reserved[] = new byte[4];

	    //8 bytes
	    public static byte[] parseContent(int recordType){
	        // The payload is always 8 bytes. The four bytes from Packet.intToByteArray_Little go
	        // to offsets 0-3, and offsets 4-7 stay zero, which lines up with the four reserved
	        // bytes.
	        byte byteContent[]=new byte[8];
	        System.arraycopy(Packet.intToByteArray_Little(recordType), 0, byteContent, 0, 4);
	        return byteContent;
	    }
	}

}
