/*
 * Shared shape for accessory command results: amount, total count, raw data bytes, pairing status,
 * count index and a last-command flag.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE extends SHACMDRESULT{

	public int nAmount;
    public int nTotalcount;
    public byte[] p_N_DataInfo;
    public int nParingStatus; 
    public int nCountIndex;
    public boolean isLastCMD;	
}
