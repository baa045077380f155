package com.tutk.smarthome;

import android.os.Handler;
import android.os.SystemClock;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.SmartDevBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class IOTCHomeAutomationCtrl {

	public static final String TAG = "IOTCHomeAutomationCtrl";

	private static final int RDT_WAIT_TIMEMS 			= 2000;
	private static final int DEF_RDTChannelIdx 			= 0;
	private static final int Reliable_ChannelID 		= 0;
	private static final int Reliable_SEND_TIMEMSOUT 	= 10000;

	public static final int MSK_Connection_Worker 		= 1;
	public static final int MSK_Session_Worker 			= 2;
	public static final int MSK_Write_Worker 			= 4;
	public static final int MSK_Read_Worker 			= 8;
	public static final int MSK_rdtFIFOConsumer_Worker 	= 16;

	public static final boolean isReliableVer 			= true;

	public static ArrayList<CMD_11_WifiInfo> c11WiFiList;

	private static Timer timerAddAccessoryItems;

	private static byte[] g_CmdBuff 					= new byte[1280];

	public static final byte[] g_cfrmBegin 				= new byte[]{0x49, 0x4F, 0x54, 0x43};
	public static final byte[] g_cfrmEnd 				= new byte[]{(byte) 0x47, (byte) 0x43};
	
	public static List<SmartDevBase> marrIotcDevs	= new ArrayList<SmartDevBase>();

	public QueryDeviceObserver delegateQueryDevice;
	public Timer timerQueryDeviceTimeOut;
	public String strUidForQueryDevice;
	public String strPasswordForQueryDevice;
	public String strConnectOutSSIDForQueryDevice;
	public String strNewPassword;

	public char[] devVer;
	public boolean mAddAccessoryDone;
	private int[] mMatchClassCodeArray;

	public short nCMD11SessionID = 1;

	public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;

	private Integer isStopLANSearch = new Integer(0);

	private Thread mThdConnection_Worker 		= null;
	private Thread mThdSession_Worker 			= null;
	private Thread mThdWrite_Worker 			= null;
	private Thread mThdRead_Worker 				= null;
	private Thread mThdrdtFIFOConsumer_Worker 	= null;
	private Thread mThdLANSearch_Worker 		= null;
	private Thread mThdQuerydevice_Worker 		= null;
	private Handler mHandlerSession_Worker 		= null;

	private String GGTAG = "DevTrace";

	
	public static long getTickCount()
	{
		// Uptime in milliseconds, which does not advance during deep sleep and is not wall-clock
		// time.
		return SystemClock.uptimeMillis();
	}
	
	public static void initIOTC()
	{
		 long tick = getTickCount();

		// Derives a UDP port in 10000..19999 from uptime, so repeated starts are likely to pick
		// different ports.
		int nUdpPort 			=(int) ((tick%10000)+10000);
		int ret 				= IOTCAPIs.IOTC_Initialize2(nUdpPort);          //init with iotc udp port

	    // Any non-negative result and -3 are both logged as success. AV initialization runs either
	    // way.
	    if(ret < 0 && ret != -3){
	    	Glog.D(TAG, "IOTC_Initialize2() failed -> " + ret);
		}else {
			Glog.D(TAG, "IOTC_Initialize2 success.");
		}

	    AVAPIs.avInitialize(64);
	    Glog.D(TAG, "avInitialize");
	}

	public static void deinitIOTC() 
	{
		// Tears down AV before IOTC, the reverse of the order used in initIOTC.
		AVAPIs.avDeInitialize();
		Glog.D(TAG, "avDeInitialize");
		IOTCAPIs.IOTC_DeInitialize();
		Glog.D(TAG, "IOTC_DeInitialize...");
	}
	
	public static String getIOTCAPIsVersion() 
	{
		byte[] bytVer = new byte[4];
		int[] lVer = new int[1];
		IOTCAPIs.IOTC_Get_Version(lVer);
        
    	StringBuffer sb = new StringBuffer(); 
        int ver = lVer[0];
        bytVer[3] = (byte) ver;  
        bytVer[2] = (byte) (ver >> 8);  
        bytVer[1] = (byte) (ver >> 16);  
        bytVer[0] = (byte) (ver >> 24);
        sb.append(bytVer[0] & 0xFF).append('.').append(bytVer[1] & 0xFF).append('.').append(bytVer[2] & 0xFF).append('.').append(bytVer[3] & 0xFF);  
		
		return sb.toString();
	}
	
	public static String getRDTAPIsVerion()
	{
		byte[] bytVer = new byte[4];
        
    	StringBuffer sb = new StringBuffer(); 

    	int ver = RDTAPIs.RDT_GetRDTApiVer();
    	
        bytVer[3] = (byte) ver;  
        bytVer[2] = (byte) (ver >> 8);  
        bytVer[1] = (byte) (ver >> 16);  
        bytVer[0] = (byte) (ver >> 24);
        sb.append(bytVer[0] & 0xFF).append('.').append(bytVer[1] & 0xFF).append('.').append(bytVer[2] & 0xFF).append('.').append(bytVer[3] & 0xFF);  
		
		return sb.toString();		
	}
	
	public static String getAVAPIsVerion()
	{
		byte[] bytVer = new byte[4];
        
    	StringBuffer sb = new StringBuffer(); 

    	int ver = AVAPIs.avGetAVApiVer();
    	
        bytVer[3] = (byte) ver;  
        bytVer[2] = (byte) (ver >> 8);  
        bytVer[1] = (byte) (ver >> 16);  
        bytVer[0] = (byte) (ver >> 24);
        sb.append(bytVer[0] & 0xFF).append('.').append(bytVer[1] & 0xFF).append('.').append(bytVer[2] & 0xFF).append('.').append(bytVer[3] & 0xFF);  
		
		return sb.toString();			
	}
	
	public static final String getSmartDeviceFrameworkVersion() {
		return SmartDevBase.getSmartDeviceFrameworkVersion();
	}
	
	/**
	 * Each call creates its own status objects and FIFO lists, so connections never share them.
	 */
	public static SIOTCHACTRLINFO newDictData()
	{
		SIOTCHACTRLINFO pDictData 						= new SIOTCHACTRLINFO();	
		pDictData.devInfo 								= new SIOTCDEVINFO();
		pDictData.nSessionIDConnStop 					= 5566;
		pDictData.nSessionID 							= 5566;
		pDictData.nChannelID 							= 7788;
		pDictData.nConnt_Timeout 						= -1;
		pDictData.bWithSessionChk 						= false;
		pDictData.nConntTimes 							= 0;
		pDictData.nConntMode 							= 0;
		pDictData.nDevNAT 								= -1;
		pDictData.nClientNAT 							= -1;
		pDictData.nWorkerCount							= 0;
		pDictData.byteWorkerIdentifyMsk					= 0;
		
		pDictData.pSessionStatus 						= new St_SInfo();
		pDictData.pChannelStatus 						= new St_RDT_Status();
		pDictData.delegate 								= null;		//home automation control interface
		
		pDictData.rdtFIFO 								= new ArrayList();
		pDictData.rdtCmdFIFO 							= new ArrayList();
					
		return pDictData;
	}
	
	public static void deleteDictData(SIOTCHACTRLINFO dictData)
	{

	}
	
	/**
	 * Splits a read buffer into frames and returns each frame's byte length in order, for example
	 * two 10-byte frames give {10, 10}. Returns an empty array when nRead_Length is not positive
	 * or read_buffer is null.
	 */
	public static int[] checkRDTRecvData(char[] devVer, int nRead_Length, byte[] read_buffer) 
	{
		String TAG = "checkRDTRecvData";

		byte[] recvFrmBegin	= new byte[g_cfrmBegin.length];
		byte[] recvFrmEnd	= new byte[g_cfrmEnd.length];
		
		List rdtCMDNum = new ArrayList(); 
		
		Glog.E(TAG+10, ""+Glog.getGianni_byte10String(read_buffer));
		
		if ((nRead_Length > 0) && (read_buffer != null)) {
			Glog.E(TAG, "checkRDTRecvData read_buffer:"+Glog.getGianni_byteString(read_buffer));
			
			//check rdt frame
			int nDataLength = Math.min(nRead_Length, read_buffer.length);
			int CountCMDindex = 0;
			while(nDataLength > CountCMDindex) {

				try {
					if (CountCMDindex + g_cfrmBegin.length > nDataLength) {
						Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Incomplete frame.");
						break;
					}
					//check RDT begin frame, always taken from the start of the buffer
					System.arraycopy(read_buffer, 0, recvFrmBegin, 0, g_cfrmBegin.length);
					Glog.D(TAG, "1.CountCMDindex:"+CountCMDindex);
					CountCMDindex += g_cfrmBegin.length;
					if (Arrays.equals(recvFrmBegin, g_cfrmBegin) == false) {
						//no valid frame begin.
						Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid begin frame.");
					}
					Glog.D(TAG, "2.CountCMDindex:"+CountCMDindex);
					
					// The chars are compared by numeric value. Versions with at least 1 in the
					// first two parts use a two-byte length field, and all others use one byte.
					if(devVer!=null && devVer.length==3 &&
							devVer[0] >= 1 &&
							devVer[1] >= 1 &&
							devVer[2] >= 0){
						//get frame length; two bytes, little endian
						if (CountCMDindex + 2 > nDataLength) {
							Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Incomplete frame.");
							break;
						}
						// Low byte first, so the bytes 0x10 0x01 give a payload length of 272.
						int lSize = read_buffer[CountCMDindex++] & 0xFF;
				        lSize = lSize | ((read_buffer[CountCMDindex++] << 8) & 0xff00);
				        // The payload plus the two-byte end marker must fit in the remaining data,
				        // or the loop stops without recording this frame.
				        if (lSize > nDataLength - CountCMDindex - g_cfrmEnd.length) {
				        	Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Invalid frame length.");
				        	break;
				        }
				        CountCMDindex += lSize;
					}
					else{
						//get frame length; one byte
						if (CountCMDindex + 1 > nDataLength) {
							Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Incomplete frame.");
							break;
						}
				        int lSize = read_buffer[CountCMDindex++] & 0xFF;
				        if (lSize > nDataLength - CountCMDindex - g_cfrmEnd.length) {
				        	Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Invalid frame length.");
				        	break;
				        }
				        CountCMDindex += lSize;
					}
			        Glog.D(TAG, "3.CountCMDindex:"+CountCMDindex);
					//end 2 bytes
			        System.arraycopy(read_buffer, CountCMDindex, recvFrmEnd, 0, g_cfrmEnd.length);
			        CountCMDindex += g_cfrmEnd.length;
					// A mismatched end marker is only logged, and the frame still counts.
					if (Arrays.equals(recvFrmEnd, g_cfrmEnd) == false) {
						//not valid end frame --> we won't drop it.
						Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid end frame.");
					} 

				} catch (Exception e) {
					System.out.println("CMD 28 format Error");
				}

				// Records the cumulative end offset of each frame. This also happens after a
				// mismatched begin marker or a caught exception.
				rdtCMDNum.add(CountCMDindex);
			}
		}

		int[] rdtCMDIndex = new int[rdtCMDNum.size()];
		
		for (int i = 0; i < rdtCMDNum.size(); i++) {
			if(i==0) {
				rdtCMDIndex[i]=(Integer) rdtCMDNum.get(i);
			} else {
				// Offsets are turned into per-frame lengths. A frame of 4 begin bytes, 1 length
				// byte, 3 payload bytes and 2 end bytes ends at 10, and a second one ends at 20,
				// giving 10 and 10.
				rdtCMDIndex[i]=((Integer) rdtCMDNum.get(i)-(Integer) rdtCMDNum.get(i-1));
			}
			Glog.D(TAG, TAG+" rdtCMDNum["+i+"]:"+rdtCMDNum.get(i));
			Glog.D(TAG, TAG+" rdtCMDIndex["+i+"]:"+rdtCMDIndex[i]);
		}
		return rdtCMDIndex;
	}
	
}
