package com.tutk.smarthome.cmdtype;

import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.smarthome.ConnectionObserver;

import java.util.ArrayList;

/**
 * Mutable per-connection state: session and channel ids, connect settings, RDT and session status,
 * device info, the observer, NAT types and two RDT FIFOs.
 */
public class SIOTCHACTRLINFO{
	public int nSessionID;
	public int nSessionIDConnStop;
	public int nChannelID;
	public int nConntMode;
	public int nConnt_Timeout;
	public int nConntTimes;
	public Integer nWorkerCount;
	
	public St_RDT_Status pChannelStatus; 
	public St_SInfo pSessionStatus;
	public boolean bWithSessionChk;
	
	public SIOTCDEVINFO devInfo;
	
	public Integer isConnectionAlive;
	public ConnectionObserver delegate;
	
	
	public int nClientNAT;
	public int nDevNAT;
	
	public ArrayList<byte[]> rdtFIFO;
	public ArrayList<SCMDFIFOITEM> rdtCmdFIFO;
	
	
	public byte byteWorkerIdentifyMsk;
	
	/**
	 * The two Integer fields start at 0 rather than null, so unboxing them does not throw; every
	 * other object field, including both FIFOs, stays null until assigned.
	 */
	public SIOTCHACTRLINFO(){
		nWorkerCount = new Integer(0);
		isConnectionAlive = new Integer(0);
	}
}
