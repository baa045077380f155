/*
 * Drives home-automation devices over IOTC sessions with a framed command protocol, keeping one
 * SIOTCHACTRLINFO per uid in mConnectDict. connect starts a Connection_Worker that opens the
 * session and channel and then starts read, write and FIFO-consumer workers, plus a session
 * checker on request; they share that entry and stop once its isConnectionAlive is 0. hacmd_*
 * builders frame a request with makeCmdData and queue it on rdtCmdFIFO for Write_Worker, while
 * Read_Worker fills rdtFIFO, which reaches delegates through DispatchMsgHandler on the main
 * thread. checkRDTRecvData splits received bytes into frames, parseRDTRecvData decodes each, and
 * IOTCNode chains query requests reply by reply.
 */
package com.tutk.smarthome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_4_NumOfSwitchers;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_5_SwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_6_AllSwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_9_Chat_Message;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory._CMD_27_N_DataInfo;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds home-automation command packets for each device UID and queues them on that device's
 * connection. It also runs the workers that connect to a device and move its data.
 *
 * Drives home-automation devices over IOTC sessions and RDT channels. Work runs on worker and
 * timer threads, and results reach delegates and observers through DispatchMsgHandler on the main
 * thread.
 */
public class IOTCHomeAutomationCtrl {

	public static final String TAG = "IOTCHomeAutomationCtrl";

	private static final int RDT_WAIT_TIMEMS 			= 2000;
	private static final int DEF_RDTChannelIdx 			= 0;
	private static final int Reliable_ChannelID 		= 0;
	/**
	 * Milliseconds. The reliable writes in this class pass the same 10000 as a literal rather than
	 * through this constant, so changing it alone changes no write.
	 */
	private static final int Reliable_SEND_TIMEMSOUT 	= 10000;

	/**
	 * Bits of SIOTCHACTRLINFO.byteWorkerIdentifyMsk. Each worker ORs its own bit in under the
	 * entry's lock when it starts and clears it when it ends, next to the nWorkerCount increment
	 * and decrement. The workers use the same values as literals: Connection 1, Session 2, Write
	 * 4, Read 8, FIFO consumer 16. A mask of 0x0C therefore means the read and write workers are
	 * running for that entry.
	 */
	public static final int MSK_Connection_Worker 		= 1;
	public static final int MSK_Session_Worker 			= 2;
	public static final int MSK_Write_Worker 			= 4;
	public static final int MSK_Read_Worker 			= 8;
	public static final int MSK_rdtFIFOConsumer_Worker 	= 16;

	public static final boolean isReliableVer 			= true;

	/**
	 * Filled by IOTCNode from an op 11 reply and read by DispatchMsgHandler when it reports a
	 * finished query. Being static, it is shared by every controller and holds only the list from
	 * the most recent op 11 reply; it stays null until one arrives.
	 */
	public static ArrayList<CMD_11_WifiInfo> c11WiFiList;

	/**
	 * Static, so shared by all controllers. hacmd_19AddAccessoryItems cancels any pending instance
	 * and arms a new 60 s timer that calls setAddAccessoryDoneFlag on expiry.
	 */
	private static Timer timerAddAccessoryItems;

	private static byte[] g_CmdBuff 					= new byte[1280];

	/**
	 * Frame begin marker, 4 bytes; g_cfrmEnd is the 2-byte end marker. checkRDTRecvData,
	 * parseRDTRecvData and makeCmdData all take frame offsets from the lengths of these two
	 * arrays, so the fixed overhead of a frame is 4 + 2 bytes plus its one- or two-byte length
	 * field.
	 */
	public static final byte[] g_cfrmBegin 				= new byte[]{0x49, 0x4F, 0x54, 0x43};
	public static final byte[] g_cfrmEnd 				= new byte[]{(byte) 0x47, (byte) 0x43};
	
	/**
	 * Devices the caller already knows. beginLanSearch replaces this static list, and
	 * LANSearch_Worker compares each found uid with mstrUid of its entries to skip querying
	 * devices already known, copying their class code, name and password instead.
	 */
	public static List<SmartDevBase> marrIotcDevs	= new ArrayList<SmartDevBase>();

	/**
	 * The outer query fields are read by IOTCNode during its chain:
	 * strConnectOutSSIDForQueryDevice non-null lets the op 8 and op 15 steps run, strNewPassword
	 * is the new password in op 8, and strPasswordForQueryDevice is copied as the Wi-Fi pass
	 * phrase. None of them is assigned inside this class, so they must be set on the controller
	 * before a query that should reach those steps.
	 */
	public QueryDeviceObserver delegateQueryDevice;
	public Timer timerQueryDeviceTimeOut;
	public String strUidForQueryDevice;
	public String strPasswordForQueryDevice;
	public String strConnectOutSSIDForQueryDevice;
	public String strNewPassword;

	/**
	 * Device version from the op 29 reply, stored by IOTCNode; null before that. When it has three
	 * parts with the first two at least 1, frames carry a two-byte length field, otherwise one
	 * byte. Every builder and both readers receive it, and it belongs to the controller, not to a
	 * uid, so one device's version affects the framing used for all.
	 */
	public char[] devVer;
	/**
	 * Guarded by this controller's monitor; see waitForAddAccessoryDoneFlag and
	 * setAddAccessoryDoneFlag.
	 */
	public boolean mAddAccessoryDone;
	/**
	 * Class codes a LAN search reports; beginLanSearch stores the caller's array here and passes
	 * it to LANSearch_Worker, which maps each entry to a ClassCode.
	 */
	private int[] mMatchClassCodeArray;

	public short nCMD11SessionID = 1;

	/**
	 * Per-uid connection state. connect puts an entry, disconnect removes it, and every hacmd_*
	 * builder looks the uid up and returns -1 when no entry is there.
	 */
	public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;

	/**
	 * Zero lets the LAN search proceed; beginLanSearch resets it to 0, and LANSearch_Worker checks
	 * it before calling IOTC_Lan_Search and again before handling the results.
	 */
	private Integer isStopLANSearch = new Integer(0);

	/**
	 * One field per worker kind for the whole controller, not per uid. Connection_Worker starts
	 * the read, write and consumer workers only when their field is null, each worker sets its own
	 * field back to null as it ends, and disconnect joins whichever threads the fields hold at
	 * that moment.
	 */
	private Thread mThdConnection_Worker 		= null;
	private Thread mThdSession_Worker 			= null;
	private Thread mThdWrite_Worker 			= null;
	private Thread mThdRead_Worker 				= null;
	private Thread mThdrdtFIFOConsumer_Worker 	= null;
	private Thread mThdLANSearch_Worker 		= null;
	private Thread mThdQuerydevice_Worker 		= null;
	private Handler mHandlerSession_Worker 		= null;

	private String GGTAG = "DevTrace";

	/**
	 * Sends every worker's results to the delegates and observers on the main thread.
	 */
	private DispatchMsgHandler mDispatchMsgHandler 	= null;

	public IOTCHomeAutomationCtrl()
	{
		mConnectDict 			= new HashMap<String, SIOTCHACTRLINFO>();
		// Every worker posts to this single handler, so all observer and delegate callbacks run on
		// the main thread, in the order the messages were posted.
		mDispatchMsgHandler 	= new DispatchMsgHandler();
	}

	
	/**
	 * Milliseconds since boot, not counting deep sleep, from SystemClock.uptimeMillis. Used to
	 * seed the UDP port and to stamp worker loop iterations.
	 */
	public static long getTickCount()
	{
		return SystemClock.uptimeMillis();
	}
	
	/**
	 * Call before any connect or LAN search; deinitIOTC undoes both steps in reverse order.
	 */
	public static void initIOTC()
	{
		 long tick = getTickCount();

		// The UDP port is 10000 plus the last four decimal digits of uptime, so it lies in
		// 10000..19999 and varies between runs: an uptime of 1234567 ms gives 4567 + 10000 =
		// 14567.
		int nUdpPort 			=(int) ((tick%10000)+10000);
		int ret 				= IOTCAPIs.IOTC_Initialize2(nUdpPort);          //init with iotc udp port

	    // A result of -3 is logged as success, the same as any non-negative result; every other
	    // negative result is logged as a failure, and the method goes on either way.
	    if(ret < 0 && ret != -3){
	    	Glog.D(TAG, "IOTC_Initialize2() failed -> " + ret);
		}else {
			Glog.D(TAG, "IOTC_Initialize2 success.");
		}

	    // Runs whatever the IOTC result was, with 64 passed as the argument.
	    AVAPIs.avInitialize(64);
	    Glog.D(TAG, "avInitialize");
	}

	public static void deinitIOTC() 
	{
		// AV is shut down before IOTC, the reverse of the order in initIOTC.
		AVAPIs.avDeInitialize();
		Glog.D(TAG, "avDeInitialize");
		IOTCAPIs.IOTC_DeInitialize();
		Glog.D(TAG, "IOTC_DeInitialize...");
	}
	
	public static String getIOTCAPIsVersion() 
	{
		byte[] bytVer = new byte[4];
		int[] lVer = new int[1];
		// The library writes the version into lVer[0].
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

    	// Formatted the same way as getIOTCAPIsVersion: four dotted unsigned bytes, high byte
    	// first.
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

    	// Formatted the same way as getIOTCAPIsVersion: four dotted unsigned bytes, high byte
    	// first.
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
	
	public static SIOTCHACTRLINFO newDictData()
	{
		// Fresh per-uid state. Both session IDs start at 5566 and the channel at 7788; workers and
		// disconnect skip any session ID that is negative or equal to 5566, so the entry stays
		// inert until Connection_Worker stores real values. The builders accept any channel ID
		// that is not negative and not 5566, so a channel of 7788 lets frames queue on rdtCmdFIFO
		// before the channel is on; they wait there for Write_Worker.
		SIOTCHACTRLINFO pDictData 						= new SIOTCHACTRLINFO();	
		pDictData.devInfo 								= new SIOTCDEVINFO();
		pDictData.nSessionIDConnStop 					= 5566;
		pDictData.nSessionID 							= 5566;
		pDictData.nChannelID 							= 7788;
		// Negative until connect stores the caller's time_in_ms, which Connection_Worker uses as
		// the delay of its IOTC time-out timer.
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
		
		// rdtFIFO carries received byte arrays from Read_Worker to RdtFIFOConsumer_Worker;
		// rdtCmdFIFO carries SCMDFIFOITEMs from addCmdToFIFO to Write_Worker. Each list is also
		// the lock and wait object for its pair.
		pDictData.rdtFIFO 								= new ArrayList();
		pDictData.rdtCmdFIFO 							= new ArrayList();
					
		return pDictData;
	}
	
	public static void deleteDictData(SIOTCHACTRLINFO dictData)
	{

	}
	
	/**
	 * Splits a received buffer into frames and returns their sizes in order, without checking
	 * their content. Each frame is 4 begin bytes, a length field, that many bytes of stage, op and
	 * body, then 2 end bytes. Sizes are built from end offsets: frames of 10 and 12 bytes give
	 * offsets 10 and 22 and the result [10, 12]. A null or empty buffer, or a non-positive length,
	 * gives an empty array.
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
			// Walks frame by frame from offset 0; the bound is the smaller of nRead_Length and the
			// array length, so a reported length larger than the buffer cannot push reads past its
			// end.
			int CountCMDindex = 0;
			while(nDataLength > CountCMDindex) {

				try {
					// A frame whose begin marker would run past the data stops the walk; frames
					// already recorded are kept and the tail is dropped.
					if (CountCMDindex + g_cfrmBegin.length > nDataLength) {
						Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Incomplete frame.");
						break;
					}
					//check RDT begin frame at the current offset
					System.arraycopy(read_buffer, CountCMDindex, recvFrmBegin, 0, g_cfrmBegin.length);
					Glog.D(TAG, "1.CountCMDindex:"+CountCMDindex);
					// The offset advances past the marker whether or not the marker matched.
					CountCMDindex += g_cfrmBegin.length;
					if (Arrays.equals(recvFrmBegin, g_cfrmBegin) == false) {
						//no valid frame begin.
						Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid begin frame.");
					}
					Glog.D(TAG, "2.CountCMDindex:"+CountCMDindex);
					
					// Same rule as parseRDTRecvData and makeCmdData for a two-byte length: devVer
					// {1,1,0} or {2,3,4} selects two bytes, while null, {1,0,5} or {0,9,9} selects
					// one. All three must agree, or frame boundaries shift by one byte.
					if(devVer!=null && devVer.length==3 &&
							devVer[0] >= 1 &&
							devVer[1] >= 1 &&
							devVer[2] >= 0){
						//get frame length; two bytes, little endian
						if (CountCMDindex + 2 > nDataLength) {
							Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Incomplete frame.");
							break;
						}
						// Two-byte length, low byte first: bytes 0x0C 0x01 give 0x010C = 268. The
						// walk stops unless those 268 bytes plus the 2 end bytes still fit in the
						// data.
						int lSize = read_buffer[CountCMDindex++] & 0xFF;
				        lSize = lSize | ((read_buffer[CountCMDindex++] << 8) & 0xff00);
				        if (lSize > nDataLength - CountCMDindex - g_cfrmEnd.length) {
				        	Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Invalid frame length.");
				        	break;
				        }
				        // Skips stage, op and body in one step; their content is read later by
				        // parseRDTRecvData.
				        CountCMDindex += lSize;
					}
					else{
						//get frame length; one byte
						if (CountCMDindex + 1 > nDataLength) {
							Glog.D(TAG, "checkRDTRecvData FAILED!!! -- Incomplete frame.");
							break;
						}
				        // One-byte length, read unsigned, so 0 to 255. A frame with length 3
				        // (stage and op, no body) spans 4 + 1 + 3 + 2 = 10 bytes.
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
			        // The end marker is always skipped, since the length check above left room for
			        // it.
			        CountCMDindex += g_cfrmEnd.length;
					if (Arrays.equals(recvFrmEnd, g_cfrmEnd) == false) {
						//not valid end frame --> we won't drop it.
						Glog.D(TAG, "checkRDTRecvData FAILED!!! -- No valid end frame.");
					} 

				} catch (Exception e) {
					System.out.println("CMD 28 format Error");
				}

				// Records the end offset of this frame; the next loop pass reads the following
				// frame from here.
				rdtCMDNum.add(CountCMDindex);
			}
		}

		// Converts end offsets to sizes: the first size is the first offset, every later one is
		// its offset minus the previous one.
		int[] rdtCMDIndex = new int[rdtCMDNum.size()];
		
		for (int i = 0; i < rdtCMDNum.size(); i++) {
			if(i==0) {
				rdtCMDIndex[i]=(Integer) rdtCMDNum.get(i);
			} else {
				rdtCMDIndex[i]=((Integer) rdtCMDNum.get(i)-(Integer) rdtCMDNum.get(i-1));
			}
			Glog.D(TAG, TAG+" rdtCMDNum["+i+"]:"+rdtCMDNum.get(i));
			Glog.D(TAG, TAG+" rdtCMDIndex["+i+"]:"+rdtCMDIndex[i]);
		}
		return rdtCMDIndex;
	}
	
    /**
     * class ClientDataHdr{
     char[4] mPcFrmBgn[c] = {'I', 'O', 'T', 'C'};
     unsigned char mDataLen;
     unsigned char mStage;
     unsigned short mPcCmdType[s];
     char[DataLen] mData;
     char[2] mPcFrmEnd[c] = {'G', 'C'};
     }
     */
    public class SHACMDRESULTALL {
        /**
         * Out-parameter for parseRDTRecvData, starting as TYPE_UNKNOWN with no data. It is a
         * non-static inner class, so creating one needs a controller instance, which IOTCNode has
         * as an inner class itself.
         */
        public CMDType data_type;
        public SHACMDRESULT data;
        public SHACMDRESULTALL () {
            data_type = CMDType.TYPE_UNKNOWN;
            data = null;
        }
        public SHACMDRESULTALL (CMDType type,  SHACMDRESULT param) {
            data_type = type;
            data = param;
        }
    };
    /**
     * Decodes one whole frame, as split by checkRDTRecvData, into pDataOut. Returns false for bad
     * arguments, a wrong begin marker, a field that does not fit (checkRemaining), a wrong stage
     * in the cases that require one, or an unknown op; pDataOut may already be partly filled then.
     * On true, pDataOut.data also gets cmdLength, operation and stage. The end marker is not read
     * here.
     */
    public static boolean parseRDTRecvData(char[] devVer, int nRead_Length, byte[] read_buffer, SHACMDRESULTALL pDataOut) {
        if (nRead_Length <= 0 ||
            read_buffer == null ||
            pDataOut == null) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Invalid parameter.");
            return false;
        }

        final byte recvFrmBegin[] = new byte[IOTCHomeAutomationCtrl.g_cfrmBegin.length];
        int nOffset = 0;
        // Field bounds are checked against the array length rather than nRead_Length; IOTCNode
        // passes arrays cut to exactly one frame, so the two agree there.
        final int nLimit = read_buffer.length;
        if (!checkRemaining(nLimit, nOffset, IOTCHomeAutomationCtrl.g_cfrmBegin.length)) return false;

        //  read the packet frame begin first
        System.arraycopy(read_buffer, nOffset, recvFrmBegin, 0, IOTCHomeAutomationCtrl.g_cfrmBegin.length);
        nOffset += IOTCHomeAutomationCtrl.g_cfrmBegin.length;

        // A buffer that does not start with the begin marker is rejected before anything else is
        // read.
        if (!Arrays.equals(recvFrmBegin, IOTCHomeAutomationCtrl.g_cfrmBegin)) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- No valid begin frame.");
            return false;
        }
        //  read packet total command length (two bytes on newer device versions)
        int cmdLength;
        int cmdLengthSize;
        if (devVer != null &&
            devVer.length == 3 &&
            devVer[0] >= 0x01 &&
            devVer[1] >= 0x01 &&
            devVer[2] >= 0x00) {
            if (!checkRemaining(nLimit, nOffset, 2)) return false;
            // Two-byte length field, low byte first, as in checkRDTRecvData.
            cmdLength = (read_buffer[nOffset++] & 0xFF) |
                        ((read_buffer[nOffset++] <<  8) & 0xFF00);
            cmdLengthSize = 2;
        } else {
            if (!checkRemaining(nLimit, nOffset, 1)) return false;
            cmdLength = read_buffer[nOffset++] & 0xFF;
            cmdLengthSize = 1;
        }
        // The stated length must equal the frame size minus both markers and the length field,
        // compared on the low 8 bits: a 10-byte frame with a one-byte field expects 10 - 4 - 2 - 1
        // = 3. A mismatch is only logged below; decoding continues.
        boolean bCheckLength_Failure = false;
        if (cmdLength != ((nRead_Length - g_cfrmEnd.length - g_cfrmBegin.length - cmdLengthSize) & 0xFF)) {
            bCheckLength_Failure = true;
        }
        //  read packet stage code then
        if (!checkRemaining(nLimit, nOffset, 3)) return false;
        // The stage byte, read as signed; the cases below compare it with 5 or 3, and it ends up
        // in pDataOut.data.stage.
        int sessionID = read_buffer[nOffset++];
        // Op code in two bytes, low byte first, mapped through CMDType.map: bytes 0x1D 0x00 give
        // 29.
        final CMDType cmdType = CMDType.map(((read_buffer[nOffset++] & 0xFF) |
                                             ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);

        // For passive frames the check is redone on the whole frame: cmdLength + field size + 4 +
        // 2 must equal nRead_Length on its low 8 bits, and a match clears the earlier failure
        // flag.
        if (cmdType == CMDType.TYPE_1_PASSIVE_MODE) {
            if ((nRead_Length & 0xFF) == (cmdLength + cmdLengthSize + IOTCHomeAutomationCtrl.g_cfrmBegin.length + IOTCHomeAutomationCtrl.g_cfrmEnd.length)) {
                bCheckLength_Failure = false;
            }
        }
        if (bCheckLength_Failure == true) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Read length check fail.\nsuppose len:" + (cmdLength + cmdLengthSize + IOTCHomeAutomationCtrl.g_cfrmBegin.length + IOTCHomeAutomationCtrl.g_cfrmEnd.length) + "\nread len:" + nRead_Length);
        }
        switch (cmdType) {
            case TYPE_1_PASSIVE_MODE:
            {
                // Passive frames need stage 5; any other stage rejects the frame.
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Passive mode data with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                SHACMDRESULT_4_Cmd_1_Passive spassiveData = new SHACMDRESULT_4_Cmd_1_Passive();
                // Passive body: a 2-byte PID, low byte first, an ACK byte, a 2-byte data length,
                // then the data. Bytes 34 12 01 03 00 followed by 3 data bytes give PID 0x1234,
                // ACK true and nDataLen 3. The 5 fixed bytes are checked here and the data length
                // just below.
                if (!checkRemaining(nLimit, nOffset, 5)) return false;
                //  read ID first
                int nID = ((read_buffer[nOffset++] & 0xFF) |
                           ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF;
                spassiveData._1_passive.usPID = (short) nID;
                //  read ACK status then
                spassiveData._1_passive.bACK = read_buffer[nOffset++] == 0 ? false : true;
                //  read data length (use short)
                Glog.E("IOTCHomeAutomationCtrl", "read_buffer[" + String.valueOf(nOffset) + "]:"
                    + Integer.toHexString(read_buffer[nOffset] & 0xFF));
                spassiveData._1_passive.nDataLen =
                        ((read_buffer[nOffset++] & 0xFF) |
                         ((read_buffer[nOffset++] & 0xFF) <<  8)) & 0xFFFF;
                Glog.E("IOTCHomeAutomationCtrl", "newData._1_passive.nDataLen:" + String.valueOf(spassiveData._1_passive.nDataLen));
                // The data must fit in what remains of the buffer; a longer stated length rejects
                // the frame instead of copying short.
                if (!checkRemaining(nLimit, nOffset, spassiveData._1_passive.nDataLen)) return false;
                spassiveData._1_passive.pData	= new byte[spassiveData._1_passive.nDataLen];
                System.arraycopy(read_buffer, nOffset, spassiveData._1_passive.pData, 0, spassiveData._1_passive.nDataLen);
                nOffset += spassiveData._1_passive.nDataLen;

                pDataOut.data_type = CMDType.TYPE_1_PASSIVE_MODE;
                pDataOut.data = spassiveData;
            }
            break;
            case TYPE_2_REPORT_DEVICE_CLASS:
            {
                // Stage 3 is expected here, but unlike the stage-5 cases a different stage is only
                // logged and decoding goes on.
                if (sessionID != 3) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + sessionID + "L");
                }
                SHACMDRESULT_4_Cmd_2_DevClassCode sDevClassCode = new SHACMDRESULT_4_Cmd_2_DevClassCode();
                // Two bytes, low byte first, mapped through ClassCode.map.
                if (!checkRemaining(nLimit, nOffset, 2)) return false;
                //  read device class
                ClassCode devClass = ClassCode.map(
                                     (short) ((((short) (read_buffer[nOffset++] & 0xFF)) |
                                               (((short) (read_buffer[nOffset++] <<  8)) & 0xFF00)) & 0xFFFF));
                sDevClassCode._2_usDevClassCode = devClass;

                pDataOut.data_type = CMDType.TYPE_2_REPORT_DEVICE_CLASS;
                pDataOut.data = sDevClassCode;
            }
            break;
            case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device product name with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                // The name fills the rest of the frame: cmdLength minus stage (1) and op (2), so
                // cmdLength 13 gives a 10-byte name. A cmdLength below 3 gives a negative length,
                // which checkRemaining rejects before the array is allocated.
                SHACMDRESULT_4_Cmd_3_ProdName sProdNameCode = new SHACMDRESULT_4_Cmd_3_ProdName();
                //  read product name length
                sProdNameCode._3_prod_name.nNameLen = cmdLength - 1 - 2;
                if (!checkRemaining(nLimit, nOffset, sProdNameCode._3_prod_name.nNameLen)) return false;
                //  read product name
                sProdNameCode._3_prod_name.pName = new byte[sProdNameCode._3_prod_name.nNameLen];
                System.arraycopy(read_buffer, nOffset, sProdNameCode._3_prod_name.pName, 0, sProdNameCode._3_prod_name.nNameLen);
                nOffset += sProdNameCode._3_prod_name.nNameLen;

                pDataOut.data_type = CMDType.TYPE_3_REPORT_DEVICE_PRODUCT_NAME;
                pDataOut.data = sProdNameCode;
            }
            break;
            case TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report switcher count with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                SHACMDRESULT_4_Cmd_4_NumOfSwitchers sNumOfSwtCode = new SHACMDRESULT_4_Cmd_4_NumOfSwitchers();
                // One byte, read signed, so 0x80 and above come out negative.
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read shown switchers count
                sNumOfSwtCode._4_numOfSwitchers = (short) read_buffer[nOffset++];

                pDataOut.data_type = CMDType.TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE;
                pDataOut.data = sNumOfSwtCode;
            }
            break;
            case TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Active switcher with WRONG stage code:" + sessionID + "L");
                    return false;
                }
                SHACMDRESULT_4_Cmd_5_SwitcherStatus sSwtStatus = new SHACMDRESULT_4_Cmd_5_SwitcherStatus();
                // Body: switcher index (signed byte), then on/off, where any nonzero byte counts
                // as on.
                if (!checkRemaining(nLimit, nOffset, 2)) return false;
                //  read switcher index
                sSwtStatus._5_switcher_status.index = read_buffer[nOffset++];
                //  read switcher state(ON/OFF) then
                sSwtStatus._5_switcher_status.isON = read_buffer[nOffset++] == 0 ? false : true;

                pDataOut.data_type = CMDType.TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET;
                pDataOut.data = sSwtStatus;
            }
            break;
            case TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET:
            {
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report entire switcher(s) status with WRONG stage code:" + sessionID + "L");
                    return false;
                }

                SHACMDRESULT_4_Cmd_6_AllSwitcherStatus sAllSwitcherStatus = new SHACMDRESULT_4_Cmd_6_AllSwitcherStatus();
                // Count byte, read signed. A count of 0x80 or above is negative, so checkRemaining
                // rejects the frame; otherwise one byte per switcher follows, nonzero meaning on.
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read total switcher(s) count
                sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus = read_buffer[nOffset++];
                if (!checkRemaining(nLimit, nOffset, sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus)) return false;
                //  read total switcher(s) status
                sAllSwitcherStatus._6_total_switcher_status.pTotalSwtStatus = new boolean[sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus];
                String rawData = "RDT Read(" + read_buffer.length + "): ";
                for (byte b : read_buffer) {
                    rawData += String.format("0x%02X ", b);
                }
                Glog.D("case 6: ", rawData);
                for (int i = 0; i < sAllSwitcherStatus._6_total_switcher_status.nNumOfTotalSwtStatus; i++) {
                    sAllSwitcherStatus._6_total_switcher_status.pTotalSwtStatus[i] = read_buffer[nOffset++] == 0 ? false : true;
                }

                pDataOut.data_type = CMDType.TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET;
                pDataOut.data = sAllSwitcherStatus;
            }
            break;
            case TYPE_7_CLIENT_AUTHENTICATION:
            {
                // One response byte, read unsigned into a short, 0 to 255; IOTCNode treats 1 as
                // accepted when deciding whether to go on.
                SHACMDRESULT_4_Cmd_7_Client_Authentication sClientPass = new SHACMDRESULT_4_Cmd_7_Client_Authentication();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read response code on Client Authentication
                sClientPass._7_password.pResponse = (short) (read_buffer[nOffset++] & 0xFF);

                pDataOut.data_type = CMDType.TYPE_7_CLIENT_AUTHENTICATION;
                pDataOut.data = sClientPass;
            }
            break;
            case TYPE_8_CHANGE_PASSWORD:
            {
                SHACMDRESULT_4_Cmd_8_Change_Password sChPass = new SHACMDRESULT_4_Cmd_8_Change_Password();
                // One response byte, read unsigned, 0 to 255.
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read response code on Change Password
                sChPass._8_change_password.pChange_Password_Response = (short) (read_buffer[nOffset++] & 0xFF);

                pDataOut.data_type = CMDType.TYPE_8_CHANGE_PASSWORD;
                pDataOut.data = sChPass;
            }
            break;
            case TYPE_9_CHAT_MESSAGE:
            {
                SHACMDRESULT_4_Cmd_9_Chat_Message sChatMessage = new SHACMDRESULT_4_Cmd_9_Chat_Message();
                // Body: a serial byte, then the message filling the rest of the frame, cmdLength
                // minus stage, op and serial: cmdLength 9 gives a 5-byte message.
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read message serial number
                sChatMessage._9_bySN = read_buffer[nOffset++];
                //  read message
                sChatMessage._9_chat_message.nMessageLen = cmdLength - 1 - 2 - 1;
                if (!checkRemaining(nLimit, nOffset, sChatMessage._9_chat_message.nMessageLen)) return false;
                sChatMessage._9_chat_message.pMessage = new byte[sChatMessage._9_chat_message.nMessageLen];
                System.arraycopy(read_buffer, nOffset, sChatMessage._9_chat_message.pMessage, 0, sChatMessage._9_chat_message.nMessageLen);
                nOffset += sChatMessage._9_chat_message.nMessageLen;

                pDataOut.data_type = CMDType.TYPE_9_CHAT_MESSAGE;
                pDataOut.data = sChatMessage;
            }
            break;
            case TYPE_11_GET_WIFI_LIST:
            {
                SHACMDRESULT_4_Cmd_11_Get_Wifi_List sWifiList = new SHACMDRESULT_4_Cmd_11_Get_Wifi_List();
                // Header after stage and op: a 2-byte list session ID, low byte first, then page
                // index, page total and entry count, one signed byte each. The entry data is the
                // rest, cmdLength minus these 8 bytes.
                if (!checkRemaining(nLimit, nOffset, 5)) return false;
                //  read WIFI session ID
                sWifiList._11_get_wifi_list.nSessionId = (short) ((((short) (read_buffer[nOffset++] & 0xFF))) |
                                                                  (((short) (read_buffer[nOffset++] << 8)) & 0xFF00));
                // read Response Index
                sWifiList._11_get_wifi_list.nRespIndex = read_buffer[nOffset++];
                // read Response Total
                sWifiList._11_get_wifi_list.nRespTotal = read_buffer[nOffset++];
                // read Response Amount
                sWifiList._11_get_wifi_list.nAmount = read_buffer[nOffset++];
                //  read Information
                int cmdLengthWifiDataInfo = cmdLength - 1 - 2 - 2 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, cmdLengthWifiDataInfo)) return false;
                byte []	p_N_WiFiDataInfo = new byte[cmdLengthWifiDataInfo];
                System.arraycopy(read_buffer, nOffset, p_N_WiFiDataInfo, 0, cmdLengthWifiDataInfo);
                nOffset += cmdLengthWifiDataInfo;
                //Parsing Information
                int SSID_Len = 128;
                int Security_Len = 64;
                // Each Wi-Fi entry is 128 SSID bytes, 64 security bytes and one unsigned signal
                // byte, 193 in all, so an entry count of 2 needs 386 bytes of entry data or the
                // frame is rejected. A negative entry count is treated as 0 here, and the loop
                // below then adds nothing.
                int nWifiInfoLen = (SSID_Len + Security_Len + 1) * Math.max(0, sWifiList._11_get_wifi_list.nAmount);
                if (!checkRemaining(cmdLengthWifiDataInfo, 0, nWifiInfoLen)) return false;
                //Parsing Information Start
                CMD_11_WifiInfo Info;
                byte []	p_N_WiFiDataInfo_TEMP = p_N_WiFiDataInfo;
                int index = 0;
                for(int i = 0; i < sWifiList._11_get_wifi_list.nAmount; i++){
                    Info = new CMD_11_WifiInfo();
                    // Copies fixed-width fields as they are, padding included; nothing here trims
                    // them or converts them to strings.
                    System.arraycopy(p_N_WiFiDataInfo_TEMP, index, Info.pSSID, 0, SSID_Len);
                    index += SSID_Len;
                    System.arraycopy(p_N_WiFiDataInfo_TEMP, index, Info.pSecurity, 0, Security_Len);
                    index += Security_Len;
                    Info.nSignal = (int) (p_N_WiFiDataInfo_TEMP[index++] & 0xFF);

                    sWifiList._11_get_wifi_list.pCMD11WifiInfo.add(Info);
                }

                pDataOut.data_type = CMDType.TYPE_11_GET_WIFI_LIST;
                pDataOut.data = sWifiList;
            }
            break;
            case TYPE_15_NEW_SET_WIFI_PARAMETER:
            {
                SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter sNew_Set_Wifi_Parameter = new SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter();
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read response code on SET WIFI
                sNew_Set_Wifi_Parameter._15_new_set_wifi_parameter.pResponse = (short) (read_buffer[nOffset++] & 0xFF);

                pDataOut.data_type = CMDType.TYPE_15_NEW_SET_WIFI_PARAMETER;
                pDataOut.data = sNew_Set_Wifi_Parameter;
            }
            break;
            case TYPE_16_GET_WIFI_PARAMETER:
            {
                SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter sGet_Wifi_Parameter = new SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter();
                // Fixed layout sized by the result object's own arrays: SSID, MAC address, a
                // security-mode byte, an encryption-type byte, then the pass phrase. All of it is
                // checked at once before any copy, so a short frame leaves the result untouched.
                if (!checkRemaining(nLimit, nOffset,
                        sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID.length +
                        sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length + 2 +
                        sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length)) return false;
                //	read SSID
                System.arraycopy(read_buffer, nOffset, sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID, 0, sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID.length);
                nOffset += sGet_Wifi_Parameter._16_get_wifi_parameter.pSSID.length;
                //	read Mac address
                System.arraycopy(read_buffer, nOffset, sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr, 0, sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length);
                nOffset += sGet_Wifi_Parameter._16_get_wifi_parameter.pMac_Addr.length;
                //	read security mode
                sGet_Wifi_Parameter._16_get_wifi_parameter.pSecurity_Mode = (int) (read_buffer[nOffset++] & 0xFF);
                //	read encryption type
                sGet_Wifi_Parameter._16_get_wifi_parameter.pEncryption_Type = (int) (read_buffer[nOffset++] & 0xFF);
                //	read pass phrase
                System.arraycopy(read_buffer, nOffset, sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase, 0, sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length);
                nOffset += sGet_Wifi_Parameter._16_get_wifi_parameter.pPass_Phrase.length;

                pDataOut.data_type = CMDType.TYPE_16_GET_WIFI_PARAMETER;
                pDataOut.data = sGet_Wifi_Parameter;
            }
            break;
            case TYPE_17_GET_ALL_TYPE:
            {
                SHACMDRESULT_4_Cmd_17_GetAllType sGetAllType = new SHACMDRESULT_4_Cmd_17_GetAllType();
                // Body: a signed count byte, then one 4-byte type per count, each read little
                // endian with Packet.byteArrayToInt_Little. A count of 0 or less leaves the type
                // list null.
                if (!checkRemaining(nLimit, nOffset, 1)) return false;
                //  read type count
                sGetAllType._17_get_all_type.nNumOfGetAllType = read_buffer[nOffset++];
                //  read types (4 bytes each, little endian)
                if (sGetAllType._17_get_all_type.nNumOfGetAllType <= 0) {
                    sGetAllType._17_get_all_type.pGetAllType = null;
                } else {
                    if (!checkRemaining(nLimit, nOffset, 4 * sGetAllType._17_get_all_type.nNumOfGetAllType)) return false;
                    for (int i = 0; i < sGetAllType._17_get_all_type.nNumOfGetAllType; ++i) {
                        byte b_Type[] = new byte[4];
                        System.arraycopy(read_buffer, nOffset, b_Type, 0, 4);
                        sGetAllType._17_get_all_type.pGetAllType.add(Packet.byteArrayToInt_Little(b_Type));
                        nOffset += 4;
                    }
                }

                pDataOut.data_type = CMDType.TYPE_17_GET_ALL_TYPE;
                pDataOut.data = sGetAllType;
            }
            break;
            // Ops 19, 20, 24, 31, 25, 26, 27 and 28 fall through to one shared body, so each
            // assignment here is overwritten by the next and data_type ends as
            // TYPE_28_EDIT_QUERY_FUNCTION. The real op stays in pDataOut.data.operation, set from
            // cmdType after the switch, and IOTCNode switches on that field.
            case TYPE_19_ADD_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_19_ADD_ACCESSORY_ITEMS;
            case TYPE_20_DELETE_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_20_DELETE_ACCESSORY_ITEMS;
            case TYPE_24_GET_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_24_GET_ACCESSORY_ITEMS;
            case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: pDataOut.data_type = CMDType.TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS;
            case TYPE_25_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_25_CHANGE_MESSAGE_RECORDING;
            case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING: pDataOut.data_type = CMDType.TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING;
            case TYPE_27_QUERY_FUNCTION: pDataOut.data_type = CMDType.TYPE_27_QUERY_FUNCTION;
            case TYPE_28_EDIT_QUERY_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE sAddAccessoryItems = new SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE();
                // read Paring Status
                int cmdLengthDataInfo_N = 0;
                // Only op 19 carries a pairing-status byte ahead of the page fields, so its item
                // data is cmdLength minus 7 (stage, op, status, total, index, amount) instead of
                // minus 6.
                if (cmdType == CMDType.TYPE_19_ADD_ACCESSORY_ITEMS) {
                    cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                    if (!checkRemaining(nLimit, nOffset, 1)) return false;
                    sAddAccessoryItems.nParingStatus = read_buffer[nOffset++];
                } else {
                    cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1;
                }
                // Page fields: total page count, this page's index, item count, one signed byte
                // each.
                if (!checkRemaining(nLimit, nOffset, 3)) return false;
                // read Total count
                sAddAccessoryItems.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sAddAccessoryItems.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sAddAccessoryItems.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sAddAccessoryItems.nAmount <= 0) {
                    sAddAccessoryItems.p_N_DataInfo = null;
                } else {
                    // The item bytes are kept raw in p_N_DataInfo for the caller to decode. They
                    // are skipped when the item count is 0 or less, or when the computed length is
                    // not positive.
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sAddAccessoryItems.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sAddAccessoryItems.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                // isLastCMD marks the final page: index 2 of a total of 3 is last, since 2 + 1 ==
                // 3. A total of 0 never matches any index.
                if (sAddAccessoryItems.nCountIndex + 1 == sAddAccessoryItems.nTotalcount) {
                    sAddAccessoryItems.isLastCMD = true;
                } else {
                    sAddAccessoryItems.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_28_EDIT_QUERY_FUNCTION;
                pDataOut.data = sAddAccessoryItems;
            }
            break;
            case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function sTypeDeviceReportToClientFunction = new SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function();
                // Same paging as the shared body above, with a leading sid byte instead of a
                // pairing status, so the item data is cmdLength minus 7 (stage, op, sid, total,
                // index, amount).
                int cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, 4)) return false;
                // read SID
                sTypeDeviceReportToClientFunction.sid = read_buffer[nOffset++];
                // read Total count
                sTypeDeviceReportToClientFunction.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sTypeDeviceReportToClientFunction.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sTypeDeviceReportToClientFunction.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sTypeDeviceReportToClientFunction.nAmount <= 0) {
                    sTypeDeviceReportToClientFunction.p_N_DataInfo = null;
                } else {
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sTypeDeviceReportToClientFunction.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sTypeDeviceReportToClientFunction.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                if (sTypeDeviceReportToClientFunction.nCountIndex + 1 == sTypeDeviceReportToClientFunction.nTotalcount) {
                    sTypeDeviceReportToClientFunction.isLastCMD = true;
                } else {
                    sTypeDeviceReportToClientFunction.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION;
                pDataOut.data = sTypeDeviceReportToClientFunction;
            }
            break;
            case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function sTypeDevicePushToClientFunction = new SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function();
                // Same layout and length rule as op 30: sid, total, index, amount, then raw item
                // bytes, with isLastCMD set from index + 1 == total.
                int cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, 4)) return false;
                // read SID
                sTypeDevicePushToClientFunction.sid = read_buffer[nOffset++];
                // read Total count
                sTypeDevicePushToClientFunction.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sTypeDevicePushToClientFunction.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sTypeDevicePushToClientFunction.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sTypeDevicePushToClientFunction.nAmount <= 0) {
                    sTypeDevicePushToClientFunction.p_N_DataInfo = null;
                } else {
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sTypeDevicePushToClientFunction.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sTypeDevicePushToClientFunction.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                if (sTypeDevicePushToClientFunction.nCountIndex + 1 == sTypeDevicePushToClientFunction.nTotalcount) {
                    sTypeDevicePushToClientFunction.isLastCMD = true;
                } else {
                    sTypeDevicePushToClientFunction.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION;
                pDataOut.data = sTypeDevicePushToClientFunction;
            }
            break;
            case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
            {
                SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function sTypeDevicePushToClientFunction = new SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function();
                // Same layout and length rule as op 30 and op 32.
                int cmdLengthDataInfo_N = cmdLength - 1 - 2 - 1 - 1 - 1 - 1;
                if (!checkRemaining(nLimit, nOffset, 4)) return false;
                // read SID
                sTypeDevicePushToClientFunction.sid = read_buffer[nOffset++];
                // read Total count
                sTypeDevicePushToClientFunction.nTotalcount = read_buffer[nOffset++];
                // read CountIndex
                sTypeDevicePushToClientFunction.nCountIndex = read_buffer[nOffset++];
                // read Amount
                sTypeDevicePushToClientFunction.nAmount = read_buffer[nOffset++];
                //  read Information
                if (sTypeDevicePushToClientFunction.nAmount <= 0) {
                    sTypeDevicePushToClientFunction.p_N_DataInfo = null;
                } else {
                    if (cmdLengthDataInfo_N > 0) {
                        if (!checkRemaining(nLimit, nOffset, cmdLengthDataInfo_N)) return false;
                        sTypeDevicePushToClientFunction.p_N_DataInfo = new byte[cmdLengthDataInfo_N];
                        System.arraycopy(read_buffer, nOffset, sTypeDevicePushToClientFunction.p_N_DataInfo, 0, cmdLengthDataInfo_N);
                        nOffset += cmdLengthDataInfo_N;
                    }
                }
                if (sTypeDevicePushToClientFunction.nCountIndex + 1 == sTypeDevicePushToClientFunction.nTotalcount) {
                    sTypeDevicePushToClientFunction.isLastCMD = true;
                } else {
                    sTypeDevicePushToClientFunction.isLastCMD = false;
                }
                pDataOut.data_type = CMDType.TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION;
                pDataOut.data = sTypeDevicePushToClientFunction;
            }
            break;
            case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
            {
                // A stage other than 5 is only logged here, and decoding goes on.
                if (sessionID != 5) {
                    Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Report device class with WRONG stage code:" + sessionID + "L");
                }
                SHACMDRESULT_4_Cmd_29_DevVersion sDevVer = new SHACMDRESULT_4_Cmd_29_DevVersion();
                // Three 16-bit parts, each low byte first: bytes 01 00 02 00 00 00 give {1, 2, 0},
                // which IOTCNode stores as devVer and which then selects two-byte length fields.
                if (!checkRemaining(nLimit, nOffset, 6)) return false;
                //  read device version
                char ver[] = new char[3];
                ver[0] = (char) (((read_buffer[nOffset++] & 0xFF) |
                                 ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);
                ver[1] = (char) (((read_buffer[nOffset++] & 0xFF) |
                                 ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);
                ver[2] = (char) (((read_buffer[nOffset++] & 0xFF) |
                                 ((read_buffer[nOffset++] <<  8) & 0xFF00)) & 0xFFFF);
                sDevVer._29_usDevVersion = ver;

                pDataOut.data_type = CMDType.TYPE_29_QUERY_DEVICE_VERSION_FUNCTION;
                pDataOut.data = sDevVer;
            }
            break;
            default:
            {
                Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Unknow operation code:" + cmdType + "L");
                return false;
            }
        }
        // Set for every decoded op, including those sharing the paged body, so consumers should
        // switch on operation rather than on data_type.
        pDataOut.data.cmdLength = cmdLength;
        pDataOut.data.operation = cmdType;
        pDataOut.data.stage = sessionID;

        return true;
    }

    /**
     * True when count bytes fit between offset and limit. A negative count, which comes from a
     * cmdLength too short for its fixed fields, fails too. The check subtracts offset from limit
     * rather than adding count to offset, so a large count cannot wrap around past the limit.
     */
    private static boolean checkRemaining(int limit, int offset, int count) {
        if (count < 0 || count > limit - offset) {
            Glog.D("IOTCHomeAutomationCtrl", "parseRDTRecvData FAILED!!! -- Packet too short.");
            return false;
        }
        return true;
    }

	/**
	 * Builds one frame as parseRDTRecvData and checkRDTRecvData read it: 'I','O','T','C', the
	 * length of stage + operation + body, the stage, the operation (two bytes, little endian), the
	 * first nBodyLength bytes of cmdBody, then 'G','C'. The length field takes two bytes, little
	 * endian, for the same devVer values as in the readers, and one byte otherwise. cmdBody may be
	 * null when nBodyLength is 0.
	 */
	public static byte[] makeCmdData(char[] devVer, short operation, byte stage, int nBodyLength, byte[] cmdBody)
	{
		boolean bTwoByteLength = (devVer != null && devVer.length == 3 &&
				devVer[0] >= 1 &&
				devVer[1] >= 1 &&
				devVer[2] >= 0);
		// cmdLength counts stage, two op bytes and the body: a 2-byte body gives 5, so with a
		// one-byte field the frame is 4 + 1 + 5 + 2 = 12 bytes. With a two-byte field it grows by
		// one byte.
		int nCmdLength = 1 + 2 + nBodyLength;
		byte[] pBuff = new byte[g_cfrmBegin.length + (bTwoByteLength ? 2 : 1) + nCmdLength + g_cfrmEnd.length];
		int nOffset = 0;

		System.arraycopy(g_cfrmBegin, 0, pBuff, nOffset, g_cfrmBegin.length);
		nOffset += g_cfrmBegin.length;
		// Low byte first; the high byte follows only in two-byte mode, so with a one-byte field a
		// length above 255 keeps only its low 8 bits.
		pBuff[nOffset++] = (byte) (nCmdLength & 0xFF);
		if (bTwoByteLength) {
			pBuff[nOffset++] = (byte) ((nCmdLength >> 8) & 0xFF);
		}
		pBuff[nOffset++] = stage;
		// Op in two bytes, low byte first: operation 0x1D writes 1D 00.
		pBuff[nOffset++] = (byte) (operation & 0xFF);
		pBuff[nOffset++] = (byte) ((operation >> 8) & 0xFF);
		if (nBodyLength > 0) {
			// Copies only the first nBodyLength bytes, so a larger scratch array is fine, as
			// hacmd_Passive relies on; cmdBody must hold at least that many bytes.
			System.arraycopy(cmdBody, 0, pBuff, nOffset, nBodyLength);
			nOffset += nBodyLength;
		}
		System.arraycopy(g_cfrmEnd, 0, pBuff, nOffset, g_cfrmEnd.length);
		return pBuff;
	}

	/**
	 * Queues one frame for the Write_Worker of this connection, which sends it and then sleeps
	 * nSleepInMS before the next one.
	 */
	protected int addCmdToFIFO(SIOTCHACTRLINFO dictData, byte[] pBuff, int nSleepInMS)
	{
		// The list is also the lock, matching Write_Worker, which waits on it when empty; notify
		// wakes that single waiter. The method returns 0 whatever happens.
		synchronized (dictData.rdtCmdFIFO) {
			dictData.rdtCmdFIFO.add(new SCMDFIFOITEM(pBuff, nSleepInMS));
			dictData.rdtCmdFIFO.notify();
		}
		return 0;
	}

	/**
	 * Starts connecting to strUid on a Connection_Worker and returns at once. The observer gets
	 * the results on the main thread. time_in_ms bounds the IOTC connect; with bWithSessionChk a
	 * Session_Worker also checks the session every 5 s.
	 */
	public int connect(String strUid, int time_in_ms, ConnectionObserver observer, boolean bWithSessionChk)
	{
		// Connecting the same uid again replaces the entry in mConnectDict; the workers of the
		// earlier entry keep their own reference to it.
		SIOTCHACTRLINFO dictData 	= newDictData();
		dictData.devInfo.uid 		= strUid;
		dictData.nConnt_Timeout 	= time_in_ms;
		dictData.bWithSessionChk 	= bWithSessionChk;
		dictData.delegate 			= observer;
		mConnectDict.put(strUid, dictData);

		// The field is overwritten by each connect, so disconnect can only join the most recent
		// Connection_Worker.
		mThdConnection_Worker = new Thread(new Connection_Worker(this, strUid, dictData, mDispatchMsgHandler));
		mThdConnection_Worker.start();
		return 0;
	}

	/**
	 * Ends the connection to strUid: stops a connect still in progress, stops the workers, closes
	 * the session and drops the uid from mConnectDict. The worker threads belong to this
	 * controller, so this waits until they have ended, and a following connect starts new ones.
	 * Returns -1 when strUid has no entry.
	 */
	public int disconnect(String strUid)
	{
		// Removing the entry first makes every later builder call for this uid return -1 while the
		// shutdown below runs.
		SIOTCHACTRLINFO dictData = mConnectDict.remove(strUid);
		if (dictData == null) {
			return -1;
		}
		Glog.D(TAG, "+++disconnect uid:" + strUid);
		// While Connection_Worker blocks in IOTC_Connect_ByUID_Parallel this holds the reserved
		// session ID; the worker sets it to -1 once the call returns, so only a connect still in
		// progress is stopped here.
		if (dictData.nSessionIDConnStop >= 0 && dictData.nSessionIDConnStop != 5566) {
			IOTCAPIs.IOTC_Connect_Stop_BySID(dictData.nSessionIDConnStop);
		}
		// Waits for the connection worker before closing anything, so it cannot start read or
		// write workers on a session that is about to close.
		joinWorker(mThdConnection_Worker, null);

		// isConnectionAlive 0 is the stop signal that every worker loop tests under this same
		// lock.
		synchronized (dictData) {
			dictData.isConnectionAlive = 0;
		}
		// No session check or message after this point refers to the closed session.
		int nSessionID = dictData.nSessionID;
		// The session ID is cleared before the close, so the session checker and the builders'
		// checks skip it from here on.
		dictData.nSessionID = -1;
		if (nSessionID >= 0 && nSessionID != 5566) {
			IOTCAPIs.IOTC_Session_Close(nSessionID);
		}
		// Session_Worker sleeps 5 s between checks; the interrupt ends that sleep so it sees the
		// stop flag without waiting out the full delay.
		Thread thdSession = mThdSession_Worker;
		if (thdSession != null) {
			// it sleeps 5 s between checks
			thdSession.interrupt();
		}
		joinWorker(thdSession, null);
		// Write_Worker and RdtFIFOConsumer_Worker can be waiting on their FIFOs, so joinWorker
		// keeps notifying those lists until the threads reach their alive check. Read_Worker gets
		// no wake-up and ends after its current IOTC_Session_Read returns.
		joinWorker(mThdWrite_Worker, dictData.rdtCmdFIFO);
		joinWorker(mThdrdtFIFOConsumer_Worker, dictData.rdtFIFO);
		joinWorker(mThdRead_Worker, null);
		deleteDictData(dictData);
		Glog.D(TAG, "---disconnect uid:" + strUid);
		return 0;
	}

	/**
	 * Waits for a worker thread to end, waking it from waitObj (its FIFO) meanwhile.
	 */
	private static void joinWorker(Thread thd, Object waitObj)
	{
		// Skips a null thread, one that has ended, or the calling thread itself, so a worker that
		// ends up calling disconnect does not wait on itself. Joins in 100 ms slices so the notify
		// is repeated until the worker next reaches its wait or its alive check.
		while (thd != null && thd != Thread.currentThread() && thd.isAlive()) {
			if (waitObj != null) {
				synchronized (waitObj) {
					waitObj.notifyAll();
				}
			}
			try {
				thd.join(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// If the calling thread is interrupted, waiting stops early and the worker may
				// still be running when disconnect goes on.
				return;
			}
		}
	}

	/**
	 * Searches the LAN on a LANSearch_Worker and returns at once. Devices already in devList are
	 * not queried again; found devices whose class code is in matchClassCodeArray are reported to
	 * the observer.
	 */
	public void beginLanSearch(int time_in_ms, LanSearchResultObserver observer, int[] matchClassCodeArray, List<SmartDevBase> devList)
	{
		isStopLANSearch 		= 0;
		mMatchClassCodeArray 	= matchClassCodeArray;
		// A null list is replaced by an empty one, so then no found device counts as known and
		// every one is connected and queried.
		marrIotcDevs 			= (devList != null) ? devList : new ArrayList<SmartDevBase>();

		// The search runs on its own thread, and results arrive as handler messages 910 to 912 on
		// the main thread.
		mThdLANSearch_Worker = new Thread(new LANSearch_Worker(this, time_in_ms, observer, mMatchClassCodeArray, mDispatchMsgHandler));
		mThdLANSearch_Worker.start();
	}

	private boolean isStopLanSearchByUser()
	{
		// Any nonzero value means stop.
		return isStopLANSearch != 0;
	}

	/**
	 * Queries the class code, product name and password check of strUid on a Querydevice_Worker
	 * and returns at once. The observer gets the result on the main thread, or a time-out after
	 * timeoutInSec seconds.
	 */
	public void queryDeviceClassCodeAndProdName(String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer)
	{
		// Constructing Querydevice_Worker already starts its time-out timer, before the thread
		// itself runs.
		mThdQuerydevice_Worker = new Thread(new Querydevice_Worker(this, strUid, strPassword, timeoutInSec, observer, mDispatchMsgHandler));
		mThdQuerydevice_Worker.start();
	}

	/**
	 * Connects to strUid with an IOTCNode as observer, waits until its query chain is done, then
	 * disconnects and posts the result.
	 */
	private void queryDeviceClassCode(String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, Timer timerTimeOut, DispatchMsgHandler uiMessageHandler)
	{
		// A fresh node per query carries the uid, password and observer, and collects the class
		// code, name and responses as replies arrive.
		IOTCNode pNode 				= new IOTCNode();
		pNode.mDevInfo.uid 			= strUid;
		pNode.mDevInfo.dev_password = strPassword;
		pNode.mObserver 			= observer;

		// The query's own timeout also bounds the IOTC connect, and bWithSessionChk is false, so
		// no session checker runs for this connection.
		connect(strUid, 1000 * timeoutInSec, pNode, false);
		try {
			// Blocks this worker until IOTCNode sets its done flag: at the end of the chain, after
			// a failed write, a connect failure or one of its step timers.
			pNode.waitForQueryDoneFlag();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Disconnects even after a failure, so the entry and its workers are gone before the
		// result is posted.
		disconnect(strUid);

		// Cancels the 907 time-out timer of Querydevice_Worker; if it already fired, the observer
		// gets both the time-out and this result.
		if (timerTimeOut != null) {
			timerTimeOut.cancel();
		}
		// mIsDevInfoReady chooses the message: true after any handled reply reports completion,
		// otherwise MSG_QueryDeviceFail reports the node's nErrCodeMain and nErrCodeSub.
		Message msg = uiMessageHandler.obtainMessage(
				pNode.mIsDevInfoReady ? DispatchMsgHandler.MSG_QueryDeviceDone : DispatchMsgHandler.MSG_QueryDeviceFail,
				pNode);
		msg.sendToTarget();
	}

    // Command builders that pack a request body and queue it for a connected device.
    //region All Passive commands
    public int hacmd_Passive(final String strUid, final short usPid, final boolean bACK, final int nDataLength, final byte [] passiveData, final int nSleepInMS){
        // Like every hacmd_* builder, returns -1 only when strUid has no entry and 0 otherwise,
        // even when nothing was queued. Passive body: PID low byte first, an ACK byte, data length
        // low byte first, then the data: PID 0x0102 with ACK and 3 bytes gives 02 01 01 03 00
        // followed by the 3 data bytes.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x01;
            byte stage = 5;
            // A fixed 1280-byte scratch buffer; makeCmdData copies only the first length bytes
            // from it.
            byte [] cmdBody = new byte[1280];
            cmdBody[0]=(byte)(usPid&0xFF);
            cmdBody[1]=(byte)((usPid>>8)&0xFF);
            cmdBody[2]=(byte)(bACK?0x1:0x0);
            cmdBody[3]=(byte)(nDataLength&0xFF);
            cmdBody[4]=(byte)((nDataLength>>8)&0xFF);

            // Data of 1275 bytes or more is not queued, and 0 is still returned.
            if(nDataLength + 5 < 1280) {
                System.arraycopy(passiveData, 0, cmdBody, 5, nDataLength);
                int length = nDataLength + 5;

                byte[] pBuff = makeCmdData(this.devVer, operation, stage, length, cmdBody);
                if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                    Glog.E("IOTCHomeAutomationCtrl", new String(pBuff));
                    // nSleepInMS travels with the frame; Write_Worker sleeps that long after
                    // sending it, which spaces out this frame and whatever follows it.
                    addCmdToFIFO(dictData, pBuff, nSleepInMS);
                    String debug1 = "FIFO write: ";
                    for (byte v : pBuff) {
                        debug1 += String.format("0x%02X ", v);
                    }
                    Glog.E("IOTCHomeAutomationCtrl", debug1);
                }
            }
            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_11_GETWIFILIST
    public int hacmd_11GetWifiList(final String strUid, short sessionId)
    {
        // Body: the 2-byte list session ID, low byte first. The device answers with op 11 pages
        // that parseRDTRecvData turns into Wi-Fi entries.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            byte [] cmdBody = new byte[2];
            cmdBody[0]=(byte)(sessionId&0xFF);
            cmdBody[1]=(byte)((sessionId>>8)&0xFF);

            short operation = 0x0B;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            // Frames are queued only while the channel ID is not negative and not 5566; otherwise
            // nothing is sent and 0 is still returned.
            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_15_NEWSET_WIFI
    public int hacmd_15NewSetWifi(final String strUid, final String strSSID, final String strPassword){
        // Body of 160 bytes: the SSID from offset 0 and the pass phrase from offset 128, both in
        // the platform default charset, with zero padding. The pass phrase must fit its 32 bytes
        // and the SSID the 160-byte body, or arraycopy throws IndexOutOfBoundsException.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            byte [] pSSID = strSSID.getBytes();
            byte [] pPassPhrase = strPassword.getBytes();
            byte [] cmdBody = new byte[160];

            System.arraycopy(pSSID, 0, cmdBody, 0, pSSID.length);
            System.arraycopy(pPassPhrase, 0, cmdBody, 128, pPassPhrase.length);

            short operation = 0x0F;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_16_GETWIFI
    public int hacmd_16GetWiFi(final String strUid)
    {
        // Empty body. Returns the result of addCmdToFIFO when queued and 0 when not, so 0 either
        // way once the uid is found.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x10;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                nRet = addCmdToFIFO(dictData, pBuff, 0);
            else
            {
                nRet = 0;
            }
        }

        return nRet;
    }
    //endregion

    //region CMD_17_GETALLTYPE
    public int hacmd_17GetAllType(final String strUid)
    {
        // Empty body; the op 17 reply lists the types as 4-byte little-endian values.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x11;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_19_ADDACCESSORYITEMS
    public int hacmd_19AddAccessoryItems(final String strUid)
    {
        // Queues op 19 with an empty body and arms the shared 60 s accessory timer, so a thread in
        // waitForAddAccessoryDoneFlag is released at latest when that timer fires.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if(dictData != null)
        {
            short operation = 0x13;
            byte stage = 5;

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
                addCmdToFIFO(dictData, pBuff, 0);

            // A cancelled Timer cannot be scheduled again, so the old one is cancelled and a new
            // one created; this keeps a single pending accessory timer across controllers.
            if (timerAddAccessoryItems != null) {
                timerAddAccessoryItems.cancel();
            }
            timerAddAccessoryItems = new Timer();
            timerAddAccessoryItems.schedule(new TimerTask() {
                @Override
                public void run() {
                    Glog.D("IOTCHomeAutomationCtrl", "IOTCNode - timeout_AddAccessoryItems!!!");
                    setAddAccessoryDoneFlag();
                }
            }, 60 * 1000);
            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_20_DELETEACCESSORYITEMS
    public int hacmd_20DeleteAccessoryItems(final String strUid, int Amount, int[] AIDs)
    {
        // Body: the bytes 1 and 0, the amount, then one byte per AID. The body holds Amount AIDs,
        // so AIDs.length must not exceed Amount, or the loop throws; fewer AIDs leave zero bytes
        // at the end.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x14;
            byte stage = 5;

            byte[] cmdBody = new byte[1 + 1 + 1 + Amount];
            cmdBody[0] = 1;
            cmdBody[1] = 0;
            cmdBody[2] = (byte)Amount;

            for(int i = 0; i < AIDs.length; i ++){
                cmdBody[3 + i] = (byte)AIDs[i];
            }

            byte [] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_24_GETACCESSORYITEMS
    public int hacmd_24GetAccessoryItems(final String strUid, int type)
    {
        // Body: the 4-byte type, little endian via Packet.intToByteArray_Little.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x18;
            byte stage = 5;

            byte[] cmdBody = new byte[4];
            byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(type);
            System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }

    //region CMD_25_CHANGEMESSAGERECORDING
    public int hacmd_25ChangeMessageRecording(final String strUid, int type)
    {
        // Body: the 4-byte type, little endian via Packet.intToByteArray_Little, the same layout
        // as op 24 under op 25.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x19;
            byte stage = 5;

            byte[] cmdBody = new byte[4];
            byte[] bytes = Packet.intToByteArray_Little(type);
            System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_26_EDITCHANGEMESSAGERECORDING
    public int hacmd_26EditChangeMessageRecording(final String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo)
    {
        // Body: total count, page index, item count, then per accessory its AID byte, 4-byte
        // little-endian type and function count, and 10 bytes per function. One accessory with two
        // functions gives 3 + 6 + 20 = 29 bytes. pDataInfo must hold at least nAmount entries.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1A;
            byte stage = 5;

            int CMD_body_length = 0;
            for(int i=0;i<nAmount;++i)
            {
                for(int j=0 ;j<pDataInfo.get(i).nFunctionAmount; ++j)
                {
                    CMD_body_length += 1+1+8;
                }
                CMD_body_length += 1+4+1;
            }
            CMD_body_length += 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //loop for N
            for( int i=0;i<nAmount;++i)
            {
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nAID;
                byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
                System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                nowLength += 4;
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionAmount;
                //loop for function amount
                for(int j=0;j<pDataInfo.get(i).nFunctionAmount;++j)
                {
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).pFunction_message.get(j).nFunctionCode;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).pFunction_message.get(j).nMessage;
                    // Per function: code byte, message byte, 7 bytes left at zero, then one byte
                    // of pLast_AlterTime, 10 bytes in all, matching the size computed above.
                    nowLength += 7;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).pFunction_message.get(j).pLast_AlterTime;
                }
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_27_QUERYFUNCTION
    public int hacmd_27QueryFunction(final String strUid, int totalCount, int countIndex, int amount, ArrayList<AccessoryDataInfo> pDataInfo)
    {
        // Body: 3 page bytes, then 6 bytes per accessory, namely AID, 4-byte little-endian type
        // and function code. Two accessories give 3 + 12 = 15 bytes; pDataInfo must hold at least
        // amount entries.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1B;
            byte stage = 5;

            int CMD_body_length = 0;
            for(int i=0;i<amount;++i)
            {
                CMD_body_length += 1 + 4 + 1;
            }
            CMD_body_length += 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) totalCount;
            cmdBody[nowLength++] = (byte) countIndex;
            cmdBody[nowLength++] = (byte) amount;

            //loop for N
            for( int i=0;i<amount;++i)
            {
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nAID;
                byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
                System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                nowLength += 4;
                cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionCode;
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_28_EDITQUERYFUNCTION
    public int hacmd_28EditQueryFunction(final String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo)
    {
        // Per accessory: AID, 4-byte type, function code, the count of function-code values, then
        // 2 bytes per value, low byte first. One accessory with 3 values gives 3 + 7 + 6 = 16
        // bytes. The size loop reads pDataInfo before the null check below, so with nAmount above
        // 0 a list is needed.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1C;
            byte stage = 5;

            int CMD_body_length = 0;
            for(int i=0;i<nAmount;++i)
            {
                CMD_body_length += 1 + 4 + 1 + 1;
                for(int j=0 ;j<pDataInfo.get(i).nFunctionCodeAmount; ++j)
                {
                    CMD_body_length += 1 + 1;
                }
            }
            CMD_body_length += 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //loop for N
            if(pDataInfo != null) {
                for (int i = 0; i < nAmount; ++i) {
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).nAID;
                    byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
                    System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                    nowLength += 4;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionCode;
                    cmdBody[nowLength++] = (byte) pDataInfo.get(i).nFunctionCodeAmount;
                    for (int j = 0; j < pDataInfo.get(i).nFunctionCodeAmount; ++j) {
                        cmdBody[nowLength++] = (byte) ((pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue() & 0xFF));
                        cmdBody[nowLength++] = (byte) ((pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue() >> 8) & 0xFF);
                    }
                }
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_28_EDITQUERYFUNCTION (Only for one function code_amount)
    public int hacmd_28EditQueryFunctionForOneFunctionCodeAmount(final String strUid, int nAID, int nType, int nFunctionCode, short nTransfer_Code)
    {
        return 0;
    }
    //endregion

    //region CMD_27_QUERYFUNCTION
    public int hacmd_27QueryFunction(final String strUid, _CMD_27_N_DataInfo[] data)
    {
        // Sends one page, total 1 and index 0, with data.length entries. The body is sized at 6
        // bytes per entry and each entry's toByteArray is copied in turn, so every result must fit
        // 6 bytes.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            int nTotalCount = 1, nCountIndex = 0, nAmount = data.length;

            short operation = 0x1B;
            byte stage = 5;

            int CMD_body_length = nAmount * 6 + 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //reset nowLength and copy data to command_body
            nowLength = 3;
            //loop for N
            if(data != null) {
                for (int i = 0; i < nAmount; ++i) {
                    byte[] buff = data[i].toByteArray();
                    System.arraycopy(buff, 0, cmdBody, nowLength, buff.length);
                    nowLength += buff.length;
                }
            }

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_28_EDITQUERYFUNCTION
    public int hacmd_28EditQueryFunction(final String strUid, ArrayList<Accessory> pN_Accessory)
    {
        // Uses only the first accessory of the list: one page whose item count is that accessory's
        // number of function statuses. Each status is written as AID, 4-byte type, function code,
        // function-code count, then its raw _V_FCI bytes. The size assumes _V_FCI holds 2 bytes
        // per function code.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            int nTotalCount = 1, nCountIndex = 0, nAmount = pN_Accessory.get(0).getFunctionStatus().size();

            short operation = 0x1C;
            byte stage = 5;

            int N_length = 0;
            for(int i=0; i<nAmount; ++i)
            {
                N_length += 1 + 4 + 1 + 1;
                for(int j=0; j< ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i)).nFunctionCodeAmount; ++j)
                {
                    N_length += 2;
                }
            }
            int CMD_body_length = N_length + 3;
            byte [] cmdBody = new byte[CMD_body_length];
            int nowLength = 0;

            cmdBody[nowLength++] = (byte) nTotalCount;
            cmdBody[nowLength++] = (byte) nCountIndex;
            cmdBody[nowLength++] = (byte) nAmount;

            //reset nowLength and copy data to command_body
            nowLength = 3;
            //loop for N
            if(pN_Accessory != null) {
                for (int i = 0; i < nAmount; ++i) {
                    if(nowLength <= N_length + 1 + 1 + 1) {
                        cmdBody[nowLength++] = (byte) pN_Accessory.get(0).getAID();
                        byte[] bytes = com.tutk.IOTC.Packet.intToByteArray_Little(pN_Accessory.get(0).getType().getTypeID());
                        System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
                        nowLength += 4;
                        cmdBody[nowLength++] = (byte) ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i)).nFunctionCode;
                        cmdBody[nowLength++] = (byte) ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i)).nFunctionCodeAmount;
                        byte[] buff = ((Function_Status) pN_Accessory.get(0).getFunctionStatus().get(i))._V_FCI;
                        System.arraycopy(buff, 0, cmdBody, nowLength, buff.length);
                        nowLength += buff.length;
                    }
                }
            }
            Glog.E("IOTCHomeAutomationCtrl","hacmd_28EditQueryFunction:"+ new String(cmdBody));
            byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion

    //region CMD_29_QUERYDEVVERSION
    public int hacmd_29QueryDevVersion(final String strUid)
    {
        // Empty body. The op 29 reply gives devVer; until it arrives frames use a one-byte length
        // field.
        int nRet = -1;

        final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
        if (dictData != null)
        {
            short operation = 0x1D;
            byte stage = 5;
            byte[] cmdBody = null;

            byte[] pBuff = makeCmdData(this.devVer, operation, stage, 0, cmdBody);

            if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566) {
                addCmdToFIFO(dictData, pBuff, 0);
            }

            nRet = 0;
        }

        return nRet;
    }
    //endregion


	//region CMD_4_REPORTSWITCHERNUM
	public int hacmd_ReportSwitcherNum(final String strUid)
	{
		// Empty body; the op 4 reply carries one switcher-count byte.
		int nRet = -1;

		final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if (dictData != null)
		{
			short operation = 0x04;
			byte stage = 5;

			byte[] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

			if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				addCmdToFIFO(dictData, pBuff, 0);

			nRet = 0;
		}

		return nRet;
	}
	//endregion

	//region CMD_5_ACTIVESWITCHER
	public int hacmd_ActiveSwitcher(final String strUid, int nSwitchIdx, boolean bON)
	{
		int nRet = -1;

		final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if (dictData != null)
		{
			// Body: switcher index, then 1 for ON or 0 for OFF, as in the op 5 reply.
			byte[] cmdBody = new byte[2];
			cmdBody[0] = (byte) nSwitchIdx;
			cmdBody[1] = (byte) (bON ? 1 : 0);

			short operation = 0x05;
			byte stage = 5;

			byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

			if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				addCmdToFIFO(dictData, pBuff, 0);

			nRet = 0;
		}

		return nRet;
	}
	//endregion

	//region CMD_6_REPORTSWITCHERSTATUS
	public int hacmd_ReportSwitcherStatus(final String strUid)
	{
		// Empty body; the op 6 reply carries a count byte and one on/off byte per switcher.
		int nRet = -1;

		final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if (dictData != null)
		{
			short operation = 0x06;
			byte stage = 5;

			byte[] pBuff = makeCmdData(this.devVer, operation, stage, 0, null);

			if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				addCmdToFIFO(dictData, pBuff, 0);

			nRet = 0;
		}

		return nRet;
	}
	//endregion

	//region CMD_7_CLIENTAUTHENTICATION
	public int hacmd_ClientAuthentication(final String strUid, final String strPassword)
	{
		int nRet = -1;

		final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if (dictData != null)
		{
			// The password goes into a fixed 32-byte, zero-padded field.
			byte[] pPassword = strPassword.getBytes();
			// A password longer than 32 bytes makes arraycopy throw.
			byte[] cmdBody = new byte[32];
			System.arraycopy(pPassword, 0, cmdBody, 0, pPassword.length);

			short operation = 0x07;
			byte stage = 5;

			byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

			if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				addCmdToFIFO(dictData, pBuff, 0);

			nRet = 0;
		}

		return nRet;
	}
	//endregion

	//region CMD_8_CHANGEPASSWORD
	public int hacmd_ChangePassword(final String strUid, final String strOldPassword, final String strNewPassword)
	{
		int nRet = -1;

		final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if (dictData != null)
		{
			// Body: the old password at bytes 0-31 and the new one at bytes 32-63, each
			// zero-padded.
			byte[] pOldPassword = strOldPassword.getBytes();
			byte[] pNewPassword = strNewPassword.getBytes();
			// Either password longer than 32 bytes makes arraycopy throw.
			byte[] cmdBody = new byte[64];
			System.arraycopy(pOldPassword, 0, cmdBody, 0, pOldPassword.length);
			System.arraycopy(pNewPassword, 0, cmdBody, 32, pNewPassword.length);

			short operation = 0x08;
			byte stage = 5;

			byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

			if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				addCmdToFIFO(dictData, pBuff, 0);

			nRet = 0;
		}

		return nRet;
	}
	//endregion

	//region CMD_9_CHATMESSAGE
	public int hacmd_ChatMessage(final String strUid, byte SN, final String strMessage)
	{
		int nRet = -1;

		final SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if (dictData != null)
		{
			// Body: the message serial number, then the message bytes.
			byte[] pMessage = strMessage.getBytes();
			// The message keeps its full byte length; with a one-byte length field, 3 + 1 + length
			// must stay at or below 255 to be framed whole.
			byte[] cmdBody = new byte[1 + pMessage.length];
			cmdBody[0] = SN;
			System.arraycopy(pMessage, 0, cmdBody, 1, pMessage.length);

			short operation = 0x09;
			byte stage = 5;

			byte[] pBuff = makeCmdData(this.devVer, operation, stage, cmdBody.length, cmdBody);

			if (dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				addCmdToFIFO(dictData, pBuff, 0);

			nRet = 0;
		}

		return nRet;
	}
	//endregion

    // 30
    /*
    def nTotalcount;//1 byte
    def nCountIndex;//1 byte
    def nAmount;//1 byte
    Abstract<AIDInfo> pDataInfo;//  
     * */	
	public int hacmd_30DeviceReporttoClientFunction(String strUid,int sid,int nTotalCount,int nCountIndex,int nAmount,ArrayList<AccessoryDataInfo> pDataInfo){
		// Body: sid, total count, page index and item count, then per accessory its AID, 4-byte
		// little-endian type, function code, function-code count and 2 bytes per code, low byte
		// first. One accessory with 2 codes gives 4 + 7 + 4 = 15 bytes.
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){

			short operation = 30;// operation
	    	byte stage = 0x05;//stage	    	
	    	
	    	int length = 0;
	    	int i = 0;
	    	for( i=0;i<nAmount;i++){
	    		length += 1;//nAID
	    		length += 4;//nType
	    		length += 1;//nAdd
	    		length += 1;//nFunctionCodeAmount	    		
	    		
	    		for(int j=0;j< pDataInfo.get(i).nFunctionCodeAmount;j++){
	    			length += 2;//nFunctionCode	    			
	    		}    		
	    	}

	    	// sid, totalCount, countIndex and amount take one byte each
	    	byte[] cmdBody = new byte[1+1+1+1+length];
	    	// nowLength points at the byte just written and is incremented before each following
	    	// write, unlike the other builders that post-increment.
	    	int nowLength = 0;
	    	cmdBody[nowLength] = (byte)sid;

	    	nowLength++;//goto totalCount_Len
	    	cmdBody[nowLength] = (byte)nTotalCount;

	    	nowLength++;//goto countIndex_Len
	    	cmdBody[nowLength] = (byte)nCountIndex;
	    	
	    	nowLength++;//goto totalAmount_Len
	    	cmdBody[nowLength] = (byte)nAmount;
	    	
			if(pDataInfo != null){
	    		for( i=0;i<nAmount;i++){
	    			    		
		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
		    		
		    		byte[] typeBuf = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
		    		// The type goes just after the AID, and nowLength then moves to its last byte,
		    		// so the next increment lands on the function code.
		    		System.arraycopy(typeBuf, 0, cmdBody, nowLength+1, typeBuf.length);
		    		nowLength = nowLength + 4 ;
		    		
		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCode;

		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCodeAmount;
		    		

		    		for(int j=0;j< pDataInfo.get(i).nFunctionCodeAmount;j++){
		    			nowLength++;
		    			// Each function code is split low byte first: 0x1234 writes 34 12.
		    			cmdBody[nowLength] = (byte)((short)0x00FF & pDataInfo.get(i).pFunctionCodeInfo.get(j));
		    			nowLength++;
		    			cmdBody[nowLength] = (byte)(((short)0xFF00 & pDataInfo.get(i).pFunctionCodeInfo.get(j))>>8);
		    		}
	        	}		
			}
	    	

	    	byte[] pBuff = makeCmdData(devVer,operation, stage, cmdBody.length,cmdBody);	    	

	    	if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
	    		addCmdToFIFO(dictData,pBuff,0);
	    	}
	    	nRet = 0;
		}
    	return nRet;
	}
	
    // 31
	public int hacmd_31GetAllTypeandAccessoryItems(String strUid){
		// Empty body; the reply is decoded by the shared paged body in parseRDTRecvData.
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 31;// operation
	    	byte stage = 0x05;//stage	    	

	    	byte[] pBuff = makeCmdData(devVer,operation, stage,0,null);	    	

	    	if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
	    		addCmdToFIFO(dictData,pBuff,0);
	    	}
	    	nRet = 0;
		}
    	return nRet;
	}	
    // 32
	public int hacmd_32DevicePushToClientFunction(String strUid,int sid,int nTotalCount,int nCountIndex,int nAmount,ArrayList<AccessoryDataInfo> pDataInfo){
		// Same framing as op 30 but without the per-code values: 4 header bytes plus 7 per
		// accessory, and the function-code count is still written.
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){

			short operation = 32;// operation
	    	byte stage = 0x05;//stage	    	
	    	
	    	int length = 0;
	    	int i = 0;
	    	for( i=0;i<nAmount;i++){
	    		length += 1;//nAID
	    		length += 4;//nType
	    		length += 1;//nAdd
	    		length += 1;//nFunctionCodeAmount	    		
	    	}

	    	// sid, totalCount, countIndex and amount take one byte each
	    	byte[] cmdBody = new byte[1+1+1+1+length];
	    	int nowLength = 0;
	    	cmdBody[nowLength] = (byte)sid;

	    	nowLength++;//goto totalCount_Len
	    	cmdBody[nowLength] = (byte)nTotalCount;

	    	nowLength++;//goto countIndex_Len
	    	cmdBody[nowLength] = (byte)nCountIndex;
	    	
	    	nowLength++;//goto totalAmount_Len
	    	cmdBody[nowLength] = (byte)nAmount;
	    	
			if(pDataInfo != null){
	    		for( i=0;i<nAmount;i++){
	    			    		
		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
		    		
		    		byte[] typeBuf = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
		    		System.arraycopy(typeBuf, 0, cmdBody, nowLength+1, typeBuf.length);
		    		nowLength = nowLength + 4 ;
		    		
		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCode;

		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCodeAmount;
	        	}		
			}
	    	

	    	byte[] pBuff = makeCmdData(devVer,operation, stage, cmdBody.length,cmdBody);	    	

	    	if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
	    		addCmdToFIFO(dictData,pBuff,0);
	    	}
	    	nRet = 0;
		}
    	return nRet;
	}		

    // 33
	public int hacmd_33DevicePushToClientFunction(String strUid,int sid,int nTotalCount,int nCountIndex,int nAmount,ArrayList<AccessoryDataInfo> pDataInfo){
		// Same body as op 32, sent under op 33.
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){

			short operation = 33;// operation
	    	byte stage = 0x05;//stage	    	
	    	
	    	int length = 0;
	    	int i = 0;
	    	for( i=0;i<nAmount;i++){
	    		length += 1;//nAID
	    		length += 4;//nType
	    		length += 1;//nAdd
	    		length += 1;//nFunctionCodeAmount
	    	}

	    	// sid, totalCount, countIndex and amount take one byte each
	    	byte[] cmdBody = new byte[1+1+1+1+length];
	    	int nowLength = 0;
	    	cmdBody[nowLength] = (byte)sid;

	    	nowLength++;//goto totalCount_Len
	    	cmdBody[nowLength] = (byte)nTotalCount;

	    	nowLength++;//goto countIndex_Len
	    	cmdBody[nowLength] = (byte)nCountIndex;
	    	
	    	nowLength++;//goto totalAmount_Len
	    	cmdBody[nowLength] = (byte)nAmount;
	    	
			if(pDataInfo != null){
	    		for( i=0;i<nAmount;i++){
	    			    		
		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
		    		
		    		byte[] typeBuf = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
		    		System.arraycopy(typeBuf, 0, cmdBody, nowLength+1, typeBuf.length);
		    		nowLength = nowLength + 4 ;
		    		
		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCode;

		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCodeAmount;
	        	}		
			}
	    	

	    	byte[] pBuff = makeCmdData(devVer,operation, stage, cmdBody.length,cmdBody);	    	

	    	if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
	    		addCmdToFIFO(dictData,pBuff,0);
	    	}
	    	nRet = 0;
		}
    	return nRet;
	}			
	
	// connecting	
	private class Connection_Worker implements Runnable{
		/**
		 * Runs once per connect: opens the IOTC session, turns on channel 0, then starts the read,
		 * write and consumer workers, plus the session checker when asked, for any worker field
		 * still empty. It posts 902 after the connect call and 903 after the channel step, and
		 * arms timers that post 900 and 901 if those steps run past their limits.
		 */
		private final String TAG = "Connection_Worker";
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;

		private Timer timerCreateConnectionTimeOut;
		public Connection_Worker(IOTCHomeAutomationCtrl ctl,String strUid,SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler){
			mIotcHACtrl = ctl;
			this.mUid = strUid;
			this.mIotcHACtrlInfo = dictData;
			this.mUIHandler = uiMessageHandler;

		}
		@Override
		public void run() {
			Glog.D(TAG,"+++connection_Worker uid:"+this.mUid);
			if(this.mIotcHACtrlInfo == null){
				
				Glog.D(TAG,"---connection_Worker (2) uid:"+this.mUid);
				this.mIotcHACtrl.mThdConnection_Worker = null;
				return;
			}
			
			// Counts itself into the entry's worker count and mask under the entry's lock, the
			// same lock every other worker uses.
			synchronized (this.mIotcHACtrlInfo) {
				
				this.mIotcHACtrlInfo.nWorkerCount ++;				
				this.mIotcHACtrlInfo.byteWorkerIdentifyMsk = (byte) (this.mIotcHACtrlInfo.byteWorkerIdentifyMsk | 1);
			}
			Glog.D(TAG,"\tuid:"+this.mUid
					+"\n\t\tsessionID4ConnStop:"+this.mIotcHACtrlInfo.nSessionIDConnStop
					+"\n\t\ttimeout:"+this.mIotcHACtrlInfo.nConnt_Timeout+"ms"
					+"\n\t\tsid"+this.mIotcHACtrlInfo.nSessionID
					+"\n\t\tconnectionObserver:"+this.mIotcHACtrlInfo.delegate.hashCode());
			
			int consumedTick = (int) getTickCount();
			
			// Posts 900 if the connect call outlasts nConnt_Timeout, while the call keeps running;
			// its own result still follows through 902. time_in_ms must not be negative, since
			// Timer.schedule rejects a negative delay.
			this.timerCreateConnectionTimeOut = new Timer();
			this.timerCreateConnectionTimeOut.schedule(new TimerTask() {  
				@Override
				public void run() {				
					Message msg = mUIHandler.obtainMessage(900,
							mIotcHACtrlInfo);			
					msg.sendToTarget();
					mIotcHACtrl.mThdConnection_Worker = null;
					return;
				}  
			},  this.mIotcHACtrlInfo.nConnt_Timeout);

			this.mIotcHACtrlInfo.nConntTimes++;
			// Reserves a session ID first so that disconnect can stop this connect with
			// IOTC_Connect_Stop_BySID while the call below blocks.
			this.mIotcHACtrlInfo.nSessionIDConnStop = IOTCAPIs.IOTC_Get_SessionID();
			Glog.D(TAG,"invoke IOTC_Connect_ByUID_Parallel("+this.mIotcHACtrlInfo.devInfo.uid
					+" , "+ this.mIotcHACtrlInfo.nSessionIDConnStop+")");
			// Blocks until connected or failed; a negative result is an error code, which reaches
			// the delegate through 902.
			this.mIotcHACtrlInfo.nSessionID = IOTCAPIs
	    			.IOTC_Connect_ByUID_Parallel(
	    					this.mIotcHACtrlInfo.devInfo.uid, this.mIotcHACtrlInfo.nSessionIDConnStop);
			Glog.D(TAG,"\t\t--IOTC_Connect_ByUID_Parallel uid:"+this.mIotcHACtrlInfo.devInfo.uid+"--"+
							"\n\t\t"+"sid:"+this.mIotcHACtrlInfo.nSessionID );
			
			// Cancelled once the call returns, so 900 is posted only if the call ran past the
			// limit.
			if(timerCreateConnectionTimeOut != null){
				timerCreateConnectionTimeOut.cancel();
				timerCreateConnectionTimeOut = null;
			}			
			// -1 tells disconnect there is no connect left to stop.
			this.mIotcHACtrlInfo.nSessionIDConnStop = -1;
			int rdtWaitTimeOut_InMs = 15000;
			
			//after IOTC_Connect_ByUID
			if(this.mIotcHACtrlInfo.delegate != null){
				Message msg = mUIHandler.obtainMessage(902,
							mIotcHACtrlInfo);
				msg.sendToTarget();
			}
			
			// Only a valid session goes on to the channel step; otherwise the worker just clears
			// its mask bit and ends.
			if(this.mIotcHACtrlInfo.nSessionID >= 0) {
	        	int rdtStartTick = (int) getTickCount();
	        	//==== wait RDT create ====	        	        	
	        	Glog.D(TAG,	"prepare to connect RDT in "+ rdtWaitTimeOut_InMs+"(ms)");
	        	// Posts 901 if the channel step takes more than 15 s.
	        	timerCreateConnectionTimeOut = new Timer();
				timerCreateConnectionTimeOut.schedule(new TimerTask() {  
					@Override
					public void run() {				
						Message msg = mUIHandler.obtainMessage(901,
								mIotcHACtrlInfo);			
						msg.sendToTarget();
						mIotcHACtrl.mThdConnection_Worker = null;		
						return;
					}  
				}, 	  rdtWaitTimeOut_InMs);				
	        	Glog.D(TAG,"invoke RDT_Create( sid:"+this.mIotcHACtrlInfo.nSessionID+" , wait:2000(ms) , rdt_channel_idx0)");
	        	// Channel 0 is stored before IOTC_Session_Channel_ON, whose result is not read, so
	        	// 903 reports channel 0 and the check below lets the workers start.
	        	this.mIotcHACtrlInfo.nChannelID = 0;
	        	IOTCAPIs.IOTC_Session_Channel_ON(this.mIotcHACtrlInfo.nSessionID,this.mIotcHACtrlInfo.nChannelID);
				
	        	if(timerCreateConnectionTimeOut != null){
	        		timerCreateConnectionTimeOut.cancel();
	        		timerCreateConnectionTimeOut = null;
	    		}	        	
	    		
	    		//after RDT_Create
	        	if(this.mIotcHACtrlInfo.delegate != null){
	    			Message msg = mUIHandler.obtainMessage(903,
	    						mIotcHACtrlInfo);
	    			msg.sendToTarget();
	    		}
	        	
	        	
	        	//assert : rdt connection OK
	        	if(this.mIotcHACtrlInfo.nChannelID >= 0){
	        		// 1 lets the worker loops run until disconnect, or a failed session check in
	        		// Read_Worker, sets it to 0.
	        		this.mIotcHACtrlInfo.isConnectionAlive = 1;
	        		Glog.D(TAG,"!!!!!!!! mIotcHACtrlInfo.isConnectionAlive = 1!!!!!!");
	    			// The worker fields are per controller, so while one connection's workers run,
	    			// a second connect starts none and logs that they exist.
	    			if( this.mIotcHACtrl.mThdrdtFIFOConsumer_Worker == null){
	    				mThdrdtFIFOConsumer_Worker = new Thread(
	    						new RdtFIFOConsumer_Worker(this.mIotcHACtrl,this.mUid,this.mIotcHACtrlInfo, this.mUIHandler));
	    				mThdrdtFIFOConsumer_Worker.start();
	    			}
	    			else{
	    				Glog.D(TAG,"!!!!!!!! RdtFIFOConsumer_Worker already existed!");
	    			}	        		
	        		
					if (mThdRead_Worker == null) {
						mThdRead_Worker = new Thread(new Read_Worker(
								this.mIotcHACtrl,this.mUid,this.mIotcHACtrlInfo, this.mUIHandler));
						mThdRead_Worker.start();
					}
					else{
						Glog.D(TAG,"!!!!!!!! Read_Worker already existed!");
					}
					if (mThdWrite_Worker == null) {
						mThdWrite_Worker = new Thread(
								new Write_Worker(this.mIotcHACtrl,this.mUid,this.mIotcHACtrlInfo, this.mUIHandler));
						mThdWrite_Worker.start();
					}
					else{
						Glog.D(TAG,"!!!!!!!! Write_Worker already existed!");
					}
	        	}
	        	// The session checker is optional and also starts only when its field is empty.
	        	if(this.mIotcHACtrlInfo.bWithSessionChk == true){
	        		if (mThdSession_Worker == null) {
						mThdSession_Worker = new Thread(new Session_Worker(
								this.mIotcHACtrl,this.mUid,this.mIotcHACtrlInfo, this.mUIHandler));
						mThdSession_Worker.start();
					}
					else{
						Glog.D(TAG,"!!!!!!!! Session_Worker already existed!");
					}
	        	}
	        }
			
			synchronized (this.mIotcHACtrlInfo) {
				Glog.D(TAG,"\tchange byteWorkerIdentifyMsk from "+String.format("0x%X",this.mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				this.mIotcHACtrlInfo.byteWorkerIdentifyMsk = (byte) (this.mIotcHACtrlInfo.byteWorkerIdentifyMsk & ~1);
				Glog.D(TAG,"\t                             to "+String.format("0x%X",this.mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				this.mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG,"\ttotal connection in dictionary:"+mConnectDict.size());
			Glog.D(TAG,"---connection_Worker (1) uid:"+this.mUid);
			// Clearing the field lets a later connect start a new connection worker.
			this.mIotcHACtrl.mThdConnection_Worker = null;
			return;
		}
		
	}	

	/**
	 * Blocks until setAddAccessoryDoneFlag notifies. The flag is cleared first and waited on once
	 * without a recheck, so a set that happened earlier does not release this call; the next set,
	 * such as the 60 s timer of hacmd_19AddAccessoryItems, does.
	 */
	public void waitForAddAccessoryDoneFlag() throws InterruptedException {		
		synchronized(this) {
			mAddAccessoryDone = false;
            wait();			
        }
	}
	/**
	 * Sets the flag and wakes one waiter; a further call before the next wait only logs.
	 */
	public void setAddAccessoryDoneFlag() {
		synchronized(this) {
			if(!mAddAccessoryDone) {
				mAddAccessoryDone = true;
				Glog.D("IOTCHomeAutomationCtrl", "mAddAccessoryDone set to true.");
				this.notify();	
			}
			else {
				Glog.D("IOTCHomeAutomationCtrl", "!!!!!!!! mAddAccessoryDone already is true.");
			}
			
        }
	}

	/**
	 * Checks the session every 5 s: on success it copies remote IP, port, connect mode and both
	 * NAT types into the entry, and after each pass it posts 906 with the check result. It ends
	 * when isConnectionAlive is 0; disconnect interrupts its sleep so that happens without waiting
	 * out the delay.
	 */
	private class Session_Worker implements Runnable {
		private final String TAG = "Session_Worker";
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;
		private Timer timerSessionWorker;

		public Session_Worker(IOTCHomeAutomationCtrl ctl, String strUid,
				SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}

		public void run() {
			Glog.D(TAG, "\t+++session_Worker mUid:" + mUid);

			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x02;
				mIotcHACtrlInfo.nWorkerCount++;
			}

			boolean bContinue = true;
			if (mIotcHACtrlInfo.bWithSessionChk) {
				while (bContinue) {
					try {
						// An interrupt from disconnect ends the sleep early; the pass then skips
						// the check, because disconnect has already set the session ID to -1, and
						// sees the stop flag.
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// Passed on unchanged when no check runs; the second value is always sent as
					// set here.
					int nRet = 0xFFFFFFF;
					int nRet2 = 0xFFFFFFF;
					/* get session info */
					if (mIotcHACtrlInfo.nSessionID >= 0
							&& mIotcHACtrlInfo.nSessionID != 5566) {
						synchronized (mUIHandler) {
							nRet = IOTCAPIs.IOTC_Session_Check(
									mIotcHACtrlInfo.nSessionID,
									mIotcHACtrlInfo.pSessionStatus);
						}
						if (nRet >= 0) {
							// Copies the remote address and connection details into devInfo so
							// delegates can read them from the entry passed with 906.
							mIotcHACtrlInfo.devInfo.ip = new String(
									mIotcHACtrlInfo.pSessionStatus.RemoteIP);
							mIotcHACtrlInfo.devInfo.port = (short) mIotcHACtrlInfo.pSessionStatus.RemotePort;
							mIotcHACtrlInfo.nConntMode = mIotcHACtrlInfo.pSessionStatus.Mode;
							mIotcHACtrlInfo.nDevNAT = mIotcHACtrlInfo.pSessionStatus.NatType;
							mIotcHACtrlInfo.nClientNAT = IOTCAPIs
									.IOTC_Get_Nat_Type();
						} else {
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid + " IOTC_Session_Check ..." + nRet);
						}
					}
					// 906 is posted after every pass, including when no check ran because the
					// session ID was a sentinel.
					DispatchMsgHandler.SParam4OnUpdateSessionCheck msgParam = mUIHandler.new SParam4OnUpdateSessionCheck(
							mIotcHACtrlInfo, nRet, nRet2);
					Message msg = mUIHandler.obtainMessage(
							906,
							msgParam);
					msg.sendToTarget();

					synchronized (mIotcHACtrlInfo) {
						if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
							Glog.D(TAG,
									"\t\t----session_Worker----get condConnectionAlive signal...");
							bContinue = false;
							break;
						}
					}
				}
				Glog.D(TAG, "bContinue:" + String.valueOf(bContinue));
			}

			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~(0x02);

				Glog.D(TAG, "\t                             to "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.nWorkerCount--;
			}

			Glog.D(TAG,
					"\t---session_Worker uid:"
							+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid
									: "(null)"));
			
			mIotcHACtrl.mThdSession_Worker = null;			
		}
	}

	/**
	 * Sends queued frames one at a time with IOTC_Session_Write_Reliable, posts 905 with the
	 * result and the frame, then sleeps the item's nSleepInMS. It waits on rdtCmdFIFO while that
	 * is empty; addCmdToFIFO and joinWorker notify it.
	 */
	private class Write_Worker implements Runnable {
		private final String TAG = "Write_Worker";
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;

		public Write_Worker(IOTCHomeAutomationCtrl ctl, String strUid,
				SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}

		public void run() {
			Glog.D(TAG, "\t+++write_Worker mUid:" + mUid);

			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.nWorkerCount++;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x04;
			}

			int last_checkCmdFIFO = 0;
			boolean bContinue_checkCmdFIFO = true;

			while (bContinue_checkCmdFIFO) {
				last_checkCmdFIFO = (int) getTickCount();
				SCMDFIFOITEM rdtWriteData = null;
				try {
					synchronized (mIotcHACtrlInfo.rdtCmdFIFO) {
						// Waits once rather than in a loop: a wake-up with nothing queued falls
						// through to the alive check, which is how disconnect stops this worker.
						if (mIotcHACtrlInfo.rdtCmdFIFO.isEmpty()) {
							mIotcHACtrlInfo.rdtCmdFIFO.wait();
						}
						if (mIotcHACtrlInfo.rdtCmdFIFO.size() >= 1) {
							rdtWriteData = mIotcHACtrlInfo.rdtCmdFIFO
									.remove(0);
						}
					}
					if (rdtWriteData != null) {
						String debug = "RDT write: ";
						for (byte v : rdtWriteData.data)
							debug += String.format("0x%02X ", v);
						debug += String
								.format("\n ---- with sleep %d(ms)",
										rdtWriteData.nSleepInMS);
						Glog.D(TAG, "IOTC " + debug);
						// Uses the entry's current session and channel for each frame, so frames
						// queued before the connection was ready are sent on the channel set
						// later.
						int nRet = IOTCAPIs.IOTC_Session_Write_Reliable(
								mIotcHACtrlInfo.nSessionID, rdtWriteData.data,
								rdtWriteData.data.length,
								mIotcHACtrlInfo.nChannelID, 10000);
						Glog.D(TAG,
								"---- IOTC_Session_Write_Reliable ------"
										+ TAG + "  nRet = " + nRet
										+ "--------------------------------------");
						// A failed write is logged and still reported through 905 with its
						// negative result; the frame is not queued again.
						if (nRet < 0) {
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
							Glog.D(TAG, " Uid:" + mIotcHACtrlInfo.devInfo.uid
										+ " IOTC_Session_Write ret:" + nRet);
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
						}
						DispatchMsgHandler.SParam4WriteToRDTChannel msgParam4WriteToRDT = mUIHandler.new SParam4WriteToRDTChannel(
								nRet, mIotcHACtrlInfo, rdtWriteData.data);
						Message msg4WriteToRDT = mUIHandler.obtainMessage(
								905,
								msgParam4WriteToRDT);
						msg4WriteToRDT.sendToTarget();
						// The per-frame delay paces this frame and everything queued behind it.
						Thread.sleep(rdtWriteData.nSleepInMS);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The alive check runs after every item or wake-up, under the entry's lock.
				synchronized (mIotcHACtrlInfo) {
					Glog.D(TAG,
							"chk alive..." + mIotcHACtrlInfo.isConnectionAlive);
					if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG,
								"\t\t----write_Worker----get condConnectionAlive signal...");
						bContinue_checkCmdFIFO = false;
						break;
					}
				}
			}
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~(0x04);

				Glog.D(TAG, "\t                             to "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG,
					"\t---write_Worker uid:"
							+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid
									: "(null)"));
			
			mIotcHACtrl.mThdWrite_Worker = null;
		}
	}

	/**
	 * Moves received buffers from rdtFIFO to the main thread as 904 messages in arrival order,
	 * where the delegate's onReadFromRDTChannel receives each one.
	 */
	private class RdtFIFOConsumer_Worker implements Runnable {
		private final String TAG = "RdtFIFOConsumer_Worker";
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;

		public RdtFIFOConsumer_Worker(IOTCHomeAutomationCtrl ctl,
				String strUid, SIOTCHACTRLINFO dictData,
				DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}

		public void run() {
			Glog.D(TAG, "\t+++rdtFIFOConsumer_Worker mUid:" + mUid);
			synchronized (mIotcHACtrlInfo) {
				mIotcHACtrlInfo.nWorkerCount++;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x10;
			}

			int last_checkFIFO = 0;
			boolean bContinue = true;
			while (bContinue) {
				last_checkFIFO = (int) getTickCount();
				byte[] data = null;
				try {

					synchronized (mIotcHACtrlInfo.rdtFIFO) {
						// Waits once, as Write_Worker does: a notify from joinWorker with nothing
						// queued leads straight to the alive check.
						if (mIotcHACtrlInfo.rdtFIFO.isEmpty()) {
							mIotcHACtrlInfo.rdtFIFO.wait();
						}
						if (mIotcHACtrlInfo.rdtFIFO.size() >= 1) {
							data = mIotcHACtrlInfo.rdtFIFO.remove(0);

						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Nothing is posted after an empty wake-up.
				if (data != null) {
					DispatchMsgHandler.SParam4ReadFromRDTChannel msgParam4ReadFromRDT = mUIHandler.new SParam4ReadFromRDTChannel(
							mIotcHACtrlInfo, data);
					Message msg4ReadFromRDT = mUIHandler.obtainMessage(
							904,
							msgParam4ReadFromRDT);
					msg4ReadFromRDT.sendToTarget();
				}
				synchronized (mIotcHACtrlInfo) {
					Glog.D(TAG,
							"chk alive..." + mIotcHACtrlInfo.isConnectionAlive);
					if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG,
								"\t\t----rdtFIFOConsumer_Worker----get condConnectionAlive signal...");
						bContinue = false;
						break;
					}
				}
			}
			synchronized (mIotcHACtrlInfo) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~(0x10);

				Glog.D(TAG, "\t                             to "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG,
					"\t---rdtFIFOConsumer_Worker uid:"
							+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid
									: "(null)"));
			
			mIotcHACtrl.mThdrdtFIFOConsumer_Worker = null;
		}
	}

    /**
     * Reads in a loop while the session and channel IDs are valid, appending a copy of each read
     * to rdtFIFO. After every attempt it checks the session, and a negative result sets
     * isConnectionAlive to 0, which ends this worker and signals the others.
     */
    private class Read_Worker implements Runnable {

        private final String TAG = "Read_Worker";

        private String mUid;

        private SIOTCHACTRLINFO mIotcHACtrlInfo;

        private IOTCHomeAutomationCtrl mIotcHACtrl;

        private DispatchMsgHandler mUIHandler;

        public Read_Worker(IOTCHomeAutomationCtrl ctl, String strUid, SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
            mIotcHACtrl = ctl;
            mUid = strUid;
            mIotcHACtrlInfo = dictData;
            mUIHandler = uiMessageHandler;
        }

        @Override
        public void run() {

            Glog.D(TAG, "	+++read_Worker mUid:" + mUid);

            synchronized (mIotcHACtrlInfo) {
                mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x8;
                mIotcHACtrlInfo.nWorkerCount++;
            }

            int nReadLen = 0, last_readRDT = 0;

            // The buffer has 1280 bytes while each read asks for at most 1024.
            byte[] rdt_read_buff = new byte[1280];
            boolean bContinue = true;

            int res_chk = 0;
            while (bContinue) {

                if (mIotcHACtrlInfo.nSessionID >= 0 && mIotcHACtrlInfo.nSessionID != 5566) {
                    if (mIotcHACtrlInfo.nChannelID >= 0 && mIotcHACtrlInfo.nChannelID != 5566)
                    {

                        last_readRDT = (int) getTickCount();

                        // One read may hold several frames; checkRDTRecvData splits them later in
                        // the consumer's delegate.
                        nReadLen = IOTCAPIs.IOTC_Session_Read(mIotcHACtrlInfo.nSessionID, rdt_read_buff, 1024, 10000, mIotcHACtrlInfo.nChannelID);

                        if (nReadLen > 0) {
                            // A fresh copy per read, since rdt_read_buff is reused by the next
                            // call.
                            byte[] pNewRecord = new byte[nReadLen];
                            Glog.D(TAG, "		FIFO malloc pBodyData...hashCode:" + pNewRecord.hashCode());

                            System.arraycopy(rdt_read_buff, 0, pNewRecord, 0, nReadLen);

                            Glog.E(GGTAG,"UID:"+mIotcHACtrlInfo.devInfo.uid+" ,FIFO read: ("+Glog.getGianni_byteString(rdt_read_buff) +")");

                            if (rdt_read_buff[6] == 20) {
                                Glog.E(GGTAG,"UID:"+mIotcHACtrlInfo.devInfo.uid+" ,RDT_Read:"+Glog.getGianni_byteString(rdt_read_buff));
                            }

                            // Adds under the list's lock and notifies RdtFIFOConsumer_Worker,
                            // which waits on the same list.
                            synchronized (mIotcHACtrlInfo.rdtFIFO) {
                                mIotcHACtrlInfo.rdtFIFO.add(pNewRecord);
                                mIotcHACtrlInfo.rdtFIFO.notify();
                            }

                        } else if(nReadLen != -10007) {

                            Glog.D(TAG, "==!!!!!!!!!===================================================================================");
                            Glog.D(TAG, "		!!!Uid:" + mIotcHACtrlInfo.devInfo.uid + " RDT_Read errcode:" + nReadLen + "L");

                            Glog.D(TAG, "==!!!!!!!!!===================================================================================");

                        }

                    }

                }


                synchronized (mIotcHACtrlInfo) {
                    Glog.D(TAG, "chk alive..." + mIotcHACtrlInfo.isConnectionAlive);

                    St_SInfo sessionInfo = new St_SInfo();
                    // A session check after every read attempt decides whether the loop goes on,
                    // so a dropped session ends all workers of the entry.
                    res_chk = IOTCAPIs.IOTC_Session_Check(mIotcHACtrlInfo.nSessionID, sessionInfo);

                    if(sessionInfo!=null)
                    {
                        String uid = new String(sessionInfo.UID);
                        Glog.D("KKKKKKK", "----uid="+uid);

                        if (uid != null && "UID_PLACEHOLDER_0000".equals(uid)) {
                            Glog.D("KKKKKKK", "res_chk..."+res_chk+ "----uid="+uid);
                        }
                    }
                    else
                    {
                        Glog.D("KKKKKKK", "res_chk..."+res_chk);

                    }

                    // A failed check marks the connection dead; the write and consumer workers see
                    // it at their next alive check.
                    if (res_chk < 0) {
                        mIotcHACtrlInfo.isConnectionAlive = 0;
                    }

                    if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
                        Glog.D(TAG, "		----read_Worker----get condConnectionAlive signal...");
                        bContinue = false;
                    }

                }

            }

            synchronized (mIotcHACtrlInfo) {
                Glog.D(TAG, "	change byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~0x8;
                Glog.D(TAG, "	                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                mIotcHACtrlInfo.nWorkerCount--;
            }

            Glog.D(TAG, "	---read_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid: "(null)"));

            mIotcHACtrl.mThdRead_Worker = null;

        }

    }

    /**
     * Its timer starts at construction and posts 907 after timeoutInSec unless
     * queryDeviceClassCode cancels it first; run does the whole query on this thread.
     */
    private class Querydevice_Worker implements Runnable {

        private final String TAG = "Querydevice_Worker";

        private String strUidForQueryDevice;

        private String strPasswordForQueryDevice;

        private int mTimeoutInSec;

        private QueryDeviceObserver mObserver;

        private Timer timerQueryDeviceTimeOut;

        private IOTCHomeAutomationCtrl mIotcHACtrl;

        private DispatchMsgHandler mUIHandler;

        public Querydevice_Worker(IOTCHomeAutomationCtrl ctl, String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, DispatchMsgHandler uiMessageHandler) {
            mIotcHACtrl = ctl;
            mUIHandler = uiMessageHandler;
            strUidForQueryDevice = strUid;
            strPasswordForQueryDevice = strPassword;
            mObserver = observer;
            mTimeoutInSec = timeoutInSec;  //---in seconds
            // Created in the constructor, so the time-out counts from
            // queryDeviceClassCodeAndProdName rather than from when the thread starts.
            timerQueryDeviceTimeOut = new Timer();
            timerQueryDeviceTimeOut.schedule(new TimerTask() {
                @Override
                public void run() {
                    Glog.D(TAG, "timeoutQueryDevice (in " + mTimeoutInSec + "sec)...");
                    Message msg = mUIHandler.obtainMessage(DispatchMsgHandler.MSG_QueryDeviceClassCodeAndProdNameTimeOut, mObserver);
                    msg.sendToTarget();
                    mIotcHACtrl.mThdQuerydevice_Worker = null;
                }
            }, 1000 * mTimeoutInSec);
        }

        @Override
        public void run() {
            queryDeviceClassCode(strUidForQueryDevice, strPasswordForQueryDevice, mTimeoutInSec, mObserver, timerQueryDeviceTimeOut, mUIHandler);
            mIotcHACtrl.mThdQuerydevice_Worker = null;
        }

    }

    /**
     * Bound to the main looper. Each message code maps to one observer or delegate callback, and a
     * null obj, delegate or observer makes the message do nothing. Codes 900 to 912 are the
     * literals and constants the workers post.
     */
    private static class DispatchMsgHandler extends Handler {
        public static final int MSG_IOTCConnTimeOut = 900;
        public static final int MSG_RDTConnTimeOut = 901;
        public static final int MSG_IOTCConnectionReady = 902;
        public static final int MSG_RDTConnectionReady = 903;
        public static final int MSG_ReadFromRDTChannel = 904;
        public static final int MSG_WriteToRDTChannel = 905;
        public static final int MSG_OnUpdateSessionCheck = 906;
        public static final int MSG_QueryDeviceClassCodeAndProdNameTimeOut = 907;
        public static final int MSG_QueryDeviceDone = 908;
        public static final int MSG_QueryDeviceFail = 909;
        public static final int MSG_LANSearchTimeOut = 910;
        public static final int MSG_LANSearchUpdate = 911;
        public static final int MSG_LANSearchCompleted = 912;

        public DispatchMsgHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message inMsg) {
            switch (inMsg.what) {
                case MSG_IOTCConnTimeOut: {
                    SIOTCHACTRLINFO iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
                    if (null != iotcHACtrlInfo && null != iotcHACtrlInfo.delegate) {
                        iotcHACtrlInfo.delegate.timeoutIOTCConnect();
                    }
                    break;
                }
                case MSG_RDTConnTimeOut: {
                    SIOTCHACTRLINFO iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
                    if (null != iotcHACtrlInfo && null != iotcHACtrlInfo.delegate) {
                        iotcHACtrlInfo.delegate.timeoutRDTConnect();
                    }
                    break;
                }
                case MSG_IOTCConnectionReady: {
                    SIOTCHACTRLINFO iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
                    if (null != iotcHACtrlInfo && null != iotcHACtrlInfo.delegate) {
                        // The session ID passed on may be negative: the connect's error code.
                        iotcHACtrlInfo.delegate.didFinishIOTCConnect(iotcHACtrlInfo.devInfo.uid, iotcHACtrlInfo.nSessionID);
                    }
                    break;
                }
                case MSG_RDTConnectionReady: {
                    SIOTCHACTRLINFO iotcHACtrlInfo = (SIOTCHACTRLINFO) inMsg.obj;
                    if (null != iotcHACtrlInfo && null != iotcHACtrlInfo.delegate) {
                        iotcHACtrlInfo.delegate.didFinishRDTConnect(iotcHACtrlInfo.devInfo.uid, iotcHACtrlInfo.nChannelID, iotcHACtrlInfo.nSessionID);
                    }
                    break;
                }
                case MSG_ReadFromRDTChannel: {
                    SParam4ReadFromRDTChannel param = (SParam4ReadFromRDTChannel) inMsg.obj;
                    // read_buff is the raw read from Read_Worker and may hold several frames.
                    if (null != param.iotcHaCtrlInfo && null != param.iotcHaCtrlInfo.delegate && null != param.read_buff) {
                        param.iotcHaCtrlInfo.delegate.onReadFromRDTChannel(param.iotcHaCtrlInfo.devInfo.uid, param.iotcHaCtrlInfo.nSessionID, param.iotcHaCtrlInfo.nChannelID, param.read_buff);
                    }
                    break;
                }
                case MSG_WriteToRDTChannel: {
                    SParam4WriteToRDTChannel param = (SParam4WriteToRDTChannel) inMsg.obj;
                    if (null != param.iotcHaCtrlInfo && null != param.iotcHaCtrlInfo.delegate && null != param.write_buff) {
                        param.iotcHaCtrlInfo.delegate.onWriteToRDTChannel(param.nRDTWriteRetValue, param.iotcHaCtrlInfo.devInfo.uid, param.iotcHaCtrlInfo.nSessionID, param.iotcHaCtrlInfo.nChannelID, param.write_buff);
                    }
                    break;
                }
                case MSG_OnUpdateSessionCheck: {
                    SParam4OnUpdateSessionCheck param = (SParam4OnUpdateSessionCheck) inMsg.obj;
                    if (null != param.iotcHaCtrlInfo && null != param.iotcHaCtrlInfo.delegate) {
                        param.iotcHaCtrlInfo.delegate.onUpdateSessionCheck(param.iotcHaCtrlInfo.devInfo.uid, param.iotcHaCtrlInfo.nSessionID, param.nRet_IOTCSessionCheck, param.nRet_RDTStatusCheck, param.iotcHaCtrlInfo);
                    }
                    break;
                }
                case MSG_QueryDeviceClassCodeAndProdNameTimeOut: {
                    QueryDeviceObserver observer = (QueryDeviceObserver) inMsg.obj;
                    if (null != observer) {
                        observer.queryDeviceTimeOut();
                    }
                    break;
                }
                case MSG_QueryDeviceDone: {
                    IOTCNode node = (IOTCNode) inMsg.obj;
                    if (null != node && null != node.mObserver) {
                        // Completion always reports name and class code; the password result
                        // follows only when a password was set, and the Wi-Fi result only when the
                        // password response was 1, using the shared static c11WiFiList, which
                        // stays null if no list arrived.
                        node.mObserver.queryDeviceCompleted(node.mDevInfo.dev_product_name, node.mDevInfo.dev_class_code);
                        if (null != node.mDevInfo.dev_password) {
                            node.mObserver.queryDevicePasswordCompleted(node.mDevInfo.dev_password, node.mDevInfo.dev_pass_response);
                        }
                        if (node.mDevInfo.dev_pass_response == 1) {
                            node.mObserver.queryDeviceWiFiListAndSetWiFiCompleted(c11WiFiList, node.mDevInfo.dev_new_set_wifi_response);
                        }
                    }
                    break;
                }
                case MSG_QueryDeviceFail: {
                    IOTCNode node = (IOTCNode) inMsg.obj;
                    if (null != node && null != node.mObserver) {
                        node.mObserver.queryDeviceFailed(node.nErrCodeMain, node.nErrCodeSub);
                    }
                    break;
                }
                case MSG_LANSearchTimeOut: {
                    LanSearchResultObserver observer = (LanSearchResultObserver) inMsg.obj;
                    if (null != observer) {
                        observer.timeoutLanSearch();
                    }
                    break;
                }
                case MSG_LANSearchUpdate: {
                    SParam4LANSearchUpdate param = (SParam4LANSearchUpdate) inMsg.obj;
                    if (null != param && null != param.mObserver) {
                        param.mObserver.lanSearchUpdate(param.mIotcDevInfo);
                    }
                    break;
                }
                case MSG_LANSearchCompleted: {
                    LanSearchResultObserver observer = (LanSearchResultObserver) inMsg.obj;
                    if (null != observer) {
                        observer.lanSearchCompleted();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Inner classes of the handler, so workers create them through mUIHandler.new.
         */
        public class SParam4ReadFromRDTChannel {
            public SIOTCHACTRLINFO iotcHaCtrlInfo;

            public byte[] read_buff;

            public SParam4ReadFromRDTChannel(SIOTCHACTRLINFO ctrlInfo, byte[] buff) {
                iotcHaCtrlInfo = ctrlInfo;
                read_buff = buff;
            }
        }

        public class SParam4WriteToRDTChannel {
            public SIOTCHACTRLINFO iotcHaCtrlInfo;

            public byte[] write_buff;

            public int nRDTWriteRetValue;

            public SParam4WriteToRDTChannel(int nAPIRetValue, SIOTCHACTRLINFO ctrlInfo, byte[] buff) {
                nRDTWriteRetValue = nAPIRetValue;
                iotcHaCtrlInfo = ctrlInfo;
                write_buff = buff;
            }
        }

        public class SParam4OnUpdateSessionCheck {
            public int nRet_IOTCSessionCheck;
            public int nRet_RDTStatusCheck;
            public SIOTCHACTRLINFO iotcHaCtrlInfo;

            public SParam4OnUpdateSessionCheck(SIOTCHACTRLINFO ctrlInfo, int aRet_IOTCSessionCheck, int aRet_RDTStatusCheck) {
                nRet_IOTCSessionCheck = aRet_IOTCSessionCheck;
                nRet_RDTStatusCheck = aRet_RDTStatusCheck;
                iotcHaCtrlInfo = ctrlInfo;
            }
        }

        public class SParam4LANSearchUpdate {
            public SIOTCDEVINFO mIotcDevInfo;
            public LanSearchResultObserver mObserver;

            public SParam4LANSearchUpdate(SIOTCDEVINFO iotcDevInfo, LanSearchResultObserver observer) {
                mIotcDevInfo = iotcDevInfo;
                mObserver = observer;
            }
        }
    }

    //////[LANSearch_Worker] ///////////////////////////////////////////////////////////
    private class LANSearch_Worker implements Runnable{
        /**
         * Runs one IOTC_Lan_Search lasting 3 s. For each device found it either copies known
         * details from marrIotcDevs or connects with an IOTCNode and waits for its query chain,
         * then posts 911 once per matching filter entry, and 912 at the end. A separate timer
         * posts 910 after nTimeInMS while the work may still be running.
         */
        private static final int mLanSearchTimeOutForIOTCInternalCall = 3000;
        private final String TAG = "LANSearch_Worker";
        
        private IOTCHomeAutomationCtrl mIotcHACtrl = null;
        private int nTimeInMS;
        private LanSearchResultObserver mLANSearchResultObserver = null;
        private Timer timerLANSearchTimeOut ;
        private int[] mMatchClassCodeArray = null; 
        private DispatchMsgHandler mUIHandler = null;

        public LANSearch_Worker(IOTCHomeAutomationCtrl ctl, int time_in_ms, LanSearchResultObserver lanSearchResultObserver, int[] matchClassCodeArray, DispatchMsgHandler uiMessageHandler) {
            super();
            this.mIotcHACtrl = ctl;
            this.nTimeInMS = time_in_ms;
            this.mLANSearchResultObserver = lanSearchResultObserver;
            this.mMatchClassCodeArray = matchClassCodeArray;
            this.mUIHandler =  uiMessageHandler;
        }

        @Override
        public void run() {
            Glog.D(TAG, "+++lanSearch_Worker"
                    +"\n\tlanSearchResultObserver:"+mLANSearchResultObserver.hashCode()
                    +"\n\tlansearch_timeout:"+nTimeInMS);

            // -- setup the runtime control
            timerLANSearchTimeOut = new Timer();
            // The time-out only posts 910; the search and queries go on, and 912 is still posted
            // at the end.
            timerLANSearchTimeOut.schedule(new TimerTask() {
                @Override
                public void run() {
                    Glog.D(TAG, "timeoutLanSearch (in "+nTimeInMS+"ms)...");
                    // 910: LAN search timed out
                    Message msg = mUIHandler.obtainMessage(910, mLANSearchResultObserver);
                    msg.sendToTarget();
                    
                    // -- release the reference to the LAN Search worker thread
                    mIotcHACtrl.mThdLANSearch_Worker = null;                    
                }
            },nTimeInMS);           

            // The stop flag is checked before the search and again after it, so a stop during the
            // search skips all queries but still posts 912.
            boolean bContinue = !isStopLanSearchByUser();
            if(bContinue){
                Glog.D(TAG, "\tlanSearch_Worker -> IOTC_Lan_Search... with timeout:" + mLanSearchTimeOutForIOTCInternalCall + "(ms)");
                int nMaxCount = 32;
                // nMaxCount goes in as num[0] alongside a 3000 ms search limit.
                int[] num = {nMaxCount};
                st_LanSearchInfo[] pResult = IOTCAPIs.IOTC_Lan_Search(num, mLanSearchTimeOutForIOTCInternalCall);
                if (pResult != null) {
                    Glog.D(TAG, "pResult:" + new String(pResult[0].UID));
                }
                bContinue = !isStopLanSearchByUser();
                if(bContinue){
                    int nIdx = 0;                       
                    Glog.D(TAG, "\t\t--[IOTC_Lan_Search]--");
                    Glog.D(TAG, "\t\t  total_num => " + (pResult == null ? 0 : pResult.length));
                    if (pResult != null) {
                        for (st_LanSearchInfo element : pResult) {
                            try {
                                Glog.D(TAG, "\t\t  [" + nIdx + "] UID:" + new String(element.UID, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            nIdx++;
                        }
                    }
                    Glog.D(TAG, "\t\t---------------------");

                    nIdx = 0;
                    if (pResult != null) {
                        for (st_LanSearchInfo general_dev : pResult) {
                            boolean bIgnoreDevAlreadyInList = false;
                            SmartDevBase alreadyAddDev = null;

                            String strDevTobeAdd_Uid = null;
                            String strDevTobeAdd_IP = null;
                            try {
                                // UID and IP bytes are decoded as UTF-8; on failure the strings
                                // stay null.
                                strDevTobeAdd_Uid = new String(general_dev.UID, "UTF-8");
                                strDevTobeAdd_IP = new String(general_dev.IP, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // -- check if the discovered dev will be ignore to get its dev class info --
                            for(SmartDevBase devInList : marrIotcDevs){
                                if(devInList.mstrUid.equals(strDevTobeAdd_Uid) ){
                                    bIgnoreDevAlreadyInList = true;
                                    alreadyAddDev = devInList;
                                    break;
                                }
                            }
                            // -- END check --

                            IOTCNode pNode = new IOTCNode();
                            // Unknown devices are connected one at a time with a 60 s IOTC limit
                            // and disconnected before the next, so the search takes longer with
                            // every unknown device found.
                            if(!bIgnoreDevAlreadyInList){
                                // -- unknown dev: connect to it and wait until its class info is queried
                                pNode.mDevInfo.uid = strDevTobeAdd_Uid;
                                pNode.mDevInfo.ip = strDevTobeAdd_IP;
                                pNode.mDevInfo.port = (short)general_dev.port;
                                pNode.mDevInfo.dev_class_code = ClassCode.UNKNOWN;
                                pNode.mDevInfo.dev_product_name = "(Empty)";
                                pNode.mDevInfo.dev_password = "(Empty)";
                                pNode.mDevInfo.bAlreadyInDevList = false;
                                Glog.D(TAG, "\t\t+++[" + nIdx + "] UID:" + pNode.mDevInfo.uid);
                                connect(pNode.mDevInfo.uid, 60000, pNode, false);
                                try {
                                    // Blocks until the node's chain ends by success, failure or
                                    // one of its step timers.
                                    pNode.waitForQueryDoneFlag();
                                    Glog.D(TAG,"........ got it ^^");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                disconnect(pNode.mDevInfo.uid);
                            }else{
                                Glog.D(TAG, "\t\t+++[" + nIdx + "] UID:" + strDevTobeAdd_Uid + " !!!Ignore to query dev class and prodname due to already in dev list!!!");
                                pNode.mDevInfo.uid = strDevTobeAdd_Uid;
                                pNode.mDevInfo.ip = strDevTobeAdd_IP;
                                pNode.mDevInfo.port = (short)general_dev.port;
                                // Known devices reuse the class code, name and password from the
                                // caller's list and are not connected.
                                pNode.mDevInfo.dev_class_code = alreadyAddDev.musClassCode;
                                pNode.mDevInfo.dev_product_name = alreadyAddDev.mstrProdName;
                                pNode.mDevInfo.dev_password = alreadyAddDev.mstrPwd;
                                pNode.mDevInfo.bAlreadyInDevList = true;
                            }
                            Glog.D(TAG, "\t\t-->[" + nIdx + "] UID:" + strDevTobeAdd_Uid
                                    +" ClassCode: "+pNode.mDevInfo.dev_class_code
                                    +" Name:"+pNode.mDevInfo.dev_product_name
                                    +" Password:"+pNode.mDevInfo.dev_password
                            );                                

                            // -- check if the class code of the found dev matches the filter;
                            // -- matches are delivered to the observer on the UI thread via the handler
                            for(int toMatchClassCode : mMatchClassCodeArray)
                            {
                                // Each filter entry is mapped to a ClassCode and compared by
                                // identity with the device's code; a filter listing the same code
                                // twice posts the device twice.
                                ClassCode value = ClassCode.map((short)toMatchClassCode);
                                if( pNode.mDevInfo.dev_class_code == value){
                                    Glog.D(TAG,"\t\t\t"+pNode.mDevInfo.dev_class_code+"L == "+value+"L bingo!");
                                    DispatchMsgHandler.SParam4LANSearchUpdate param = mUIHandler.new SParam4LANSearchUpdate(pNode.mDevInfo, mLANSearchResultObserver);
                                    // 911: LAN search result update
                                    mUIHandler.obtainMessage(911,param).sendToTarget();
                                }else{
                                    Glog.D(TAG,"\t\t\t"+pNode.mDevInfo.dev_class_code+"L != "+value+"L !!!");
                                }
                            }

                            Glog.D(TAG, "\t\t---[" + nIdx + "] UID:" + pNode.mDevInfo.uid);
                            nIdx++;                             
                        }
                    }
                }
                
            }
            
            // Cancelling stops a 910 that has not fired yet from following 912.
            if (timerLANSearchTimeOut != null){
                timerLANSearchTimeOut.cancel();
                timerLANSearchTimeOut = null;
            }
            
            // 912: LAN search done
            mUIHandler.obtainMessage(912, mLANSearchResultObserver).sendToTarget();
            mIotcHACtrl.mThdLANSearch_Worker = null;
            Glog.D(TAG, "---lanSearch_Worker");            
        }    
    }

    /////[IOTCNode]/////////////////////////////////////////////////////////////////
    private class IOTCNode implements ConnectionObserver {

        /**
         * Connection observer that drives the query chain. On channel ready it sends op 29; the
         * version reply stores devVer and sends op 2; the class code sends op 3; the name sends op
         * 7 when a password is set; a response of 1 with strConnectOutSSIDForQueryDevice set sends
         * op 8, whose reply sends op 15. Step timers and every failure or final reply set the done
         * flag the waiting worker blocks on.
         */
        private final String TAG = "IOTCNode";

        public boolean mIsIOTCConnected;

        public boolean mIsRDTConnected;

        /**
         * Set by the handled replies, not by the op 29 reply; queryDeviceClassCode posts done when
         * it is true and fail when it is false.
         */
        public boolean mIsDevInfoReady;

        public SIOTCDEVINFO mDevInfo;

        public QueryDeviceObserver mObserver;

        /**
         * Guarded by the node's monitor; once true it stays true, so later timer firings only log.
         */
        public boolean mQueryProcessDone;

        /**
         * -1 when the IOTC connect failed, with the session result in nErrCodeSub; -2 when the
         * channel failed, with the channel ID in nErrCodeSub.
         */
        public int nErrCodeMain;

        public int nErrCodeSub;

        private Timer timerQueryClassCode;

        private Timer timerQueryDevName;

        private IOTCNode() {
            mDevInfo = new SIOTCDEVINFO();
        }

        /**
         * Returns once the done flag is set, including when it was set before this call.
         */
        public void waitForQueryDoneFlag()
                throws InterruptedException {
            synchronized (this) {
                // Rechecking in a loop also covers a flag set before the call and spurious
                // wake-ups.
                while (!mQueryProcessDone) {
                    wait();
                }
            }
        }

        /**
         * Sets the flag once and wakes the waiter; repeated calls from later timers or replies
         * only log.
         */
        public void setQueryDoneFlag() {
            synchronized (this) {
                if (!mQueryProcessDone) {
                    mQueryProcessDone = true;
                    Glog.D(TAG, "mQueryProcessDone set to true.");
                    notify();
                } else {
                    Glog.D(TAG, "!!!!!!!! mQueryProcessDone already is true.");
                }
            }
        }

        @Override
        public void timeoutIOTCConnect() {
            // The connect call may still be running; the query ends as failed because
            // mIsDevInfoReady is false.
            Glog.D(TAG, ">>>> timeoutIOTCConnect\n" + "	uid:" + mDevInfo.uid);
            mIsIOTCConnected = false;
            mIsRDTConnected = false;
            mIsDevInfoReady = false;
            setQueryDoneFlag();
        }

        @Override
        public void didFinishIOTCConnect(String strUid, int sessionID) {
            Glog.D(TAG, ">>>> didFinishIOTCConnect\n" + "	uid:" + strUid + "\n" + "	sessionID:" + sessionID);
            // Success only records the connection; the chain goes on in didFinishRDTConnect.
            if (sessionID >= 0) {
                mIsIOTCConnected = true;
            } else {
                nErrCodeMain = -1;
                nErrCodeSub = sessionID;
                setQueryDoneFlag();
            }
            Glog.D(TAG, "---- didFinishIOTCConnect --------------------------------------------");
        }

        @Override
        public void timeoutRDTConnect() {
            Glog.D(TAG, ">>>> timeoutRDTConnect\n" + "	uid:" + mDevInfo.uid);
            mIsRDTConnected = false;
            mIsDevInfoReady = false;
            setQueryDoneFlag();
        }

        @Override
        public void didFinishRDTConnect(String strUid, int channelID, int sessionID) {
            Glog.D(TAG, ">>>> didFinishRDTConnect\n" + "	uid:" + strUid + "\n" + "	channelID:" + channelID);

            // A negative channel ends the query at once with main code -2.
            if (channelID < 0) {
                nErrCodeMain = -2;
                nErrCodeSub = channelID;
                Glog.D(TAG, "!!!RDT channelID:" + channelID + "L");
                mIsRDTConnected = false;
                setQueryDoneFlag();
            } else {
                mIsRDTConnected = true;

                // Release the waiting query if the device does not answer in time
                timerQueryClassCode = new Timer();
                timerQueryClassCode.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Glog.D(TAG, "IOTCNode - timeout_QueryClassCode!!! <raise at IOTCNode.didFinishRDTConnect>");
                        setQueryDoneFlag();
                    }
                }, 10000);

                short operation = (short) 0x001D;
                byte stage = (byte) 0x05;
                // devVer is still null here unless an earlier query on this controller set it, so
                // op 29 normally goes out with a one-byte length field.
                byte[] pBuff = makeCmdData(devVer, operation, stage, 0, null);


                String debug1="RDT write: ";
                for(byte v : pBuff){

                    debug1+=String.format("0x%02X ",v );
                }

                Glog.D(TAG, debug1);

                // Written straight to the session instead of through rdtCmdFIFO; this callback
                // runs on the main thread, so the write waits there up to its 10000 ms limit.
                int nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, pBuff, pBuff.length, channelID, 10000);

                Glog.D(TAG, "---- IOTC_Session_Write_Reliable ------didFinishRDTConnect---------nRet = " + nRet + "-----------------------------");

                if (nRet < 0) {
                    mIsDevInfoReady = false;
                    setQueryDoneFlag();
                }

            }
            Glog.D(TAG, "---- didFinishRDTConnect --------------------------------------------");
        }

		/**
		 * Splits the buffer with checkRDTRecvData, parses each frame and acts on its op; a frame
		 * that fails to parse is skipped and the following ones are still handled.
		 */
		@Override
		public void onReadFromRDTChannel(String strUid, int sessionID, int channelIdx, byte[] read_buff) {

			// Check data
			int[] rdtCMDIndex = checkRDTRecvData(devVer, read_buff.length, read_buff);

			int idx = 0;
			byte[] read_buffs;
			SHACMDRESULTALL pDataOut;
			for (int iCMDNum = 0; iCMDNum < rdtCMDIndex.length; iCMDNum++) {
				// Stops at a negative size or one that would run past the buffer.
				if (rdtCMDIndex[iCMDNum] < 0 || read_buff.length - idx < rdtCMDIndex[iCMDNum]) break;

				// Split data by index
				read_buffs = new byte[rdtCMDIndex[iCMDNum]];
				System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[iCMDNum]);
				idx += rdtCMDIndex[iCMDNum];

				// Parsing data type
				pDataOut = new SHACMDRESULTALL();
				// Each frame is parsed with the devVer in effect now; an op 29 reply earlier in
				// the same buffer changes it for the frames that follow.
				if (parseRDTRecvData(devVer, read_buffs.length, read_buffs, pDataOut) == false)
					continue;

				if (pDataOut.data == null) continue;

				short operation;
				byte stage;
				String debug1;
				int nRet;
				switch (pDataOut.data.operation) {
					case TYPE_2_REPORT_DEVICE_CLASS:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:2 responsed.");
						// The class code has arrived, so the 10 s guard armed in
						// didFinishRDTConnect is cancelled.
						if (timerQueryClassCode != null) {
							timerQueryClassCode.cancel();
							timerQueryClassCode = null;
						}
						SHACMDRESULT_4_Cmd_2_DevClassCode result_2 = (SHACMDRESULT_4_Cmd_2_DevClassCode) pDataOut.data;
						mIsDevInfoReady = true;
						mDevInfo.dev_class_code = result_2._2_usDevClassCode;
						Glog.D("IOTCNode", "==================================================");
						Glog.D("IOTCNode", "^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode", "^^ Device class code --> " + mDevInfo.dev_class_code);
						Glog.D("IOTCNode", "==================================================");
						// Guards the name step: with no op 3 reply within 10 s the query ends.
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:2 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						operation = 3;
						stage = 5;
						// Asks for the product name with op 3 and an empty body.
						byte[] cmdBuff3 = makeCmdData(devVer, operation, stage, 0, null);
						debug1 = "RDT write: ";
						for (byte value : cmdBuff3) {
							debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
						}
						Glog.D("IOTCNode",debug1);
                        Glog.E(GGTAG,"Query read CMD 2 send CMD 3");
						nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff3, cmdBuff3.length, channelIdx, 10 * 1000);
						Glog.D("IOTCNode","---- IOTC_Session_Write_Reliable ------onReadFromRDTChannel 3---------nRet=" + nRet + "-----------------------------");
						if (nRet < 0) {
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:2 ---------------------------------------");
						break;

					case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:3 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						SHACMDRESULT_4_Cmd_3_ProdName resule_3 = (SHACMDRESULT_4_Cmd_3_ProdName) pDataOut.data;
						if (resule_3._3_prod_name.nNameLen > 0) {
							String strTmp;
							try {
								strTmp = new String(resule_3._3_prod_name.pName, "UTF-8");
								// Joins wrapped lines: a newline not after a period and not before
								// a digit becomes a space, so Smart, newline, Plug becomes Smart
								// Plug, while a newline after a period or before a digit stays.
								mDevInfo.dev_product_name = strTmp.replaceAll("(.+)(?<!\\.)\n(?!\\d)", "$1 ");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device name --> " + mDevInfo.dev_product_name);
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:3 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						// The password step runs only when a password was given; without one the
						// chain ends after the name.
						if (mDevInfo.dev_password != null) {
                            Glog.E(GGTAG,"Query read CMD 3 send CMD 7");
							byte[] pPassword;
							pPassword = mDevInfo.dev_password.getBytes();
							// The password goes into a zero-padded 32-byte field, as in
							// hacmd_ClientAuthentication.
							byte[] cmdbody = new byte[32];
							System.arraycopy(pPassword, 0, cmdbody, 0, pPassword.length);

							operation = 7;
							stage = 5;
							byte[] cmdBuff7 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);

							debug1 = "RDT write: ";
							for (byte value : cmdBuff7) {
								debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
							}
							Glog.D("IOTCNode",debug1);

							nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff7, cmdBuff7.length, channelIdx, 10 * 1000);
							Glog.D("IOTCNode",new StringBuilder().append("---- IOTC_Session_Write_Reliable ------").append("onReadFromRDTChannel 7").append("--------------------------------------").toString());
							if (nRet < 0) {
								setQueryDoneFlag();
							}
						} else {
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:3 ---------------------------------------");
						break;
					case TYPE_7_CLIENT_AUTHENTICATION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:7 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						SHACMDRESULT_4_Cmd_7_Client_Authentication result_7 = (SHACMDRESULT_4_Cmd_7_Client_Authentication) pDataOut.data;
						mIsDevInfoReady = true;
						mDevInfo.dev_pass_response = result_7._7_password.pResponse;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");

						// Guards the next step: with no further reply within 10 s the query ends.
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevPassword!!! <raise at IOTCNode.onReadFromRDTChannel with operation:7 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);

						// The password change and Wi-Fi steps run only when the device answered 1
						// and strConnectOutSSIDForQueryDevice is set; otherwise the chain ends
						// after op 7.
						if (mDevInfo.dev_pass_response == 1 && strConnectOutSSIDForQueryDevice != null) {
                            Glog.E(GGTAG,"Query read CMD 7 Done And send CMD 8");
							SIOTCHACTRLINFO pConnInfo = mConnectDict.get(strUid);
							boolean hasTheSSID = true;
							if(hasTheSSID) {
								Glog.E("IOTCNode","hacmd_ChangePassword:==" + mDevInfo.dev_password.getBytes() + "   " + strNewPassword.getBytes());
								byte[] pOldPassword = mDevInfo.dev_password.getBytes();
								byte[] pNewPassword = strNewPassword.getBytes();
								// Old password at bytes 0 to 31 and new one at 32 to 63, the
								// layout of hacmd_ChangePassword.
								byte[] cmdbody = new byte[64];
								System.arraycopy(pOldPassword, 0, cmdbody, 0, pOldPassword.length);
								System.arraycopy(pNewPassword, 0, cmdbody, 32, pNewPassword.length);
								Glog.E("IOTCNode","hacmd_ChangePassword: body length " + cmdbody.length);

								operation = 8;
								stage = 5;
								byte[] cmdBuff8 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);

								debug1 = "RDT write: ";
								for (byte value : cmdBuff8) {
									debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
								}
								Glog.D("IOTCNode",debug1);

								nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff8, cmdBuff8.length, channelIdx, 10 * 1000);
								if (nRet < 0) {
									setQueryDoneFlag();
								}
							}
							else {
								setQueryDoneFlag();
							}
						} else {
							Glog.E(GGTAG,"Query read CMD 7 Done");
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:7 ---------------------------------------");
						break;
					case TYPE_8_CHANGE_PASSWORD:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:8 responsed.");
						SHACMDRESULT_4_Cmd_8_Change_Password result_8 = (SHACMDRESULT_4_Cmd_8_Change_Password) pDataOut.data;
						mIsDevInfoReady = true;
						mDevInfo.dev_change_pass_response = result_8._8_change_password.pChange_Password_Response;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Old Password --> ******");
						Glog.D("IOTCNode","^^ Input Device New Password --> ******");
						Glog.D("IOTCNode","^^ Device Change Password Response --> " + String.format("0x%04X", mDevInfo.dev_change_pass_response));
						Glog.D("IOTCNode","==================================================");

						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_QueryDevPassword!!! <raise at IOTCNode.onReadFromRDTChannel with operation:7 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						// Same condition as after op 7: with response 1 and an SSID set, the Wi-Fi
						// parameters are sent with op 15.
						if (mDevInfo.dev_pass_response == 1 && strConnectOutSSIDForQueryDevice != null) {
                            Glog.E(GGTAG,"Query read CMD 8 Done And send CMD 15");
							boolean hasTheSSID = true;
							byte[] bSSID;
							// SSID zero-padded to 128 bytes and pass phrase to 32, giving the
							// 160-byte body of hacmd_15NewSetWifi; a longer SSID or pass phrase
							// makes arraycopy throw.
							bSSID = new byte[128];
							System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
							byte[] bSSID_PWD;
							bSSID_PWD = new byte[32];
							System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);
							if (hasTheSSID) {
								// Make data
								byte[] cmdbody = new byte[160];
								System.arraycopy(bSSID, 0, cmdbody, 0, bSSID.length);
								System.arraycopy(bSSID_PWD, 0, cmdbody, 128, bSSID_PWD.length);

								operation = 15;
								stage = 5;
								byte[] cmdBuff15 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);
								debug1 = "RDT write: ";
								for (byte value : cmdBuff15) {
									debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
								}
								Glog.D("IOTCNode",debug1);

								nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff15, cmdBuff15.length, channelIdx, 10 * 1000);
								// send command fail
								if (nRet < 0) {
									setQueryDoneFlag();
								}
							} else {
								setQueryDoneFlag();
							}
						} else {
							Glog.E(GGTAG,"Query read CMD 8 Done");
							setQueryDoneFlag();
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:8 ---------------------------------------");
						break;

					case TYPE_11_GET_WIFI_LIST:
						Glog.D(GGTAG,"+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						SHACMDRESULT_4_Cmd_11_Get_Wifi_List result_11 = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List) pDataOut.data;
						mIsDevInfoReady = true;
						// Each page replaces the shared static list, which DispatchMsgHandler
						// reports after the query completes.
						c11WiFiList = result_11._11_get_wifi_list.pCMD11WifiInfo;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Device Get WiFi Info Amount --> " + result_11._11_get_wifi_list.nAmount);
						Glog.D("IOTCNode","==================================================");

						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_GetWiFiList!!! <raise at IOTCNode.onReadFromRDTChannel with operation:11 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						Glog.E(GGTAG,"Query read CMD 11 ,nRespTotal:" + result_11._11_get_wifi_list.nRespTotal + ",nRespIndex:" + result_11._11_get_wifi_list.nRespIndex);
						// Only the last page leads to op 15: a total of 3 with index 2 sends it,
						// while earlier pages just re-arm the guard timer.
						if (result_11._11_get_wifi_list.nRespTotal == (result_11._11_get_wifi_list.nRespIndex + 1)) {
                            Glog.E(GGTAG,"Query read CMD 11 Done And send CMD 15");
							boolean hasTheSSID = true;

							byte[] bSSID;
							bSSID = new byte[128];
							System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
							byte[] bSSID_PWD;
							bSSID_PWD = new byte[32];
							System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);

							// Check if SSID exists
							for (int i = 0; i < result_11._11_get_wifi_list.pCMD11WifiInfo.size(); i++) {
								if (result_11._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID.equals(bSSID)) {
									hasTheSSID = true;
									break;
								}
							}
							if (hasTheSSID) {
								// Make data
								byte[] cmdbody = new byte[160];
								System.arraycopy(bSSID, 0, cmdbody, 0, bSSID.length);
								System.arraycopy(bSSID_PWD, 0, cmdbody, 128, bSSID_PWD.length);

								operation = 15;
								stage = 5;
								byte[] cmdBuff15 = makeCmdData(devVer, operation, stage, cmdbody.length, cmdbody);
								debug1 = "RDT write: ";
								for (byte value : cmdBuff15) {
									debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
								}
								Glog.D("IOTCNode",debug1);

								nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, cmdBuff15, cmdBuff15.length, channelIdx, 10 * 1000);
								if (nRet < 0) {
									setQueryDoneFlag();
								}
							} else {
								setQueryDoneFlag();
							}
						}
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:11 ---------------------------------------");
						break;
					case TYPE_15_NEW_SET_WIFI_PARAMETER:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:15 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
                        Glog.E(GGTAG,"Query read CMD 15 Done");
						SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter result_15 = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter) pDataOut.data;
						// Stores the set-Wi-Fi response and ends the chain; the timer armed below
						// fires later and only logs, since the flag is already set.
						mIsDevInfoReady = true;
						mDevInfo.dev_new_set_wifi_response = result_15._15_new_set_wifi_parameter.pResponse;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Device Set CMD_11_WifiInfo Response --> " + String.format("0x%04X", mDevInfo.dev_new_set_wifi_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_SetWifi!!! <raise at IOTCNode.onReadFromRDTChannel with operation:15 responsed.>");
								setQueryDoneFlag();
							}
						}, 10 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:15 ---------------------------------------");
						break;

					// From here on each handled reply marks the node ready and ends the chain at
					// once; the timers they arm only log when they fire later.
					case TYPE_17_GET_ALL_TYPE:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:17 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_GetAllType!!! <raise at IOTCNode.onReadFromRDTChannel with operation:17 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:17 ---------------------------------------");
						break;
					case TYPE_19_ADD_ACCESSORY_ITEMS:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:19 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_AddAccessoryItems!!! <raise at IOTCNode.onReadFromRDTChannel with operation:19 responsed.>");
								setQueryDoneFlag();
							}
						}, 60 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:19 ---------------------------------------");
						break;
					case TYPE_24_GET_ACCESSORY_ITEMS:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:24 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_GetAccessoryItem_AirConditioner!!! <raise at IOTCNode.onReadFromRDTChannel with operation:24 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:24 ---------------------------------------");
						break;
					case TYPE_25_CHANGE_MESSAGE_RECORDING:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:25 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_AirConditionerFunctionChangeMessage!!! <raise at IOTCNode.onReadFromRDTChannel with operation:25 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:25 ---------------------------------------");
						break;
					case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:26 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout_Edit Air Conditioner Function Change Message Recording!!! <raise at IOTCNode.onReadFromRDTChannel with operation:26 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:26 ---------------------------------------");
						break;


					case TYPE_27_QUERY_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:27 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Air Conditioner Query Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:27 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:27 ---------------------------------------");
						break;
					case TYPE_28_EDIT_QUERY_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:28 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Edit Air Conditioner Control Setting Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:28 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:28 ---------------------------------------");
						break;
					case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:32 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:32 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:32 ---------------------------------------");
						break;
					case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
						Glog.D("IOTCNode","+++IOTCNode.onReadFromRDTChannel operation:33 responsed.");
						if (timerQueryDevName != null) {
							timerQueryDevName.cancel();
							timerQueryDevName = null;
						}
						mIsDevInfoReady = true;
						Glog.D("IOTCNode","==================================================");
						Glog.D("IOTCNode","^^ Device mDevInfo.uid --> " + mDevInfo.uid);
						Glog.D("IOTCNode","^^ Input Device Password --> ******");
						Glog.D("IOTCNode","^^ Device Password Response --> " + String.format("0x%04X", mDevInfo.dev_pass_response));
						Glog.D("IOTCNode","==================================================");
						timerQueryDevName = new Timer();
						timerQueryDevName.schedule(new TimerTask() {
							@Override
							public void run() {
								Glog.D("IOTCNode","IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:33 responsed.>");
								setQueryDoneFlag();
							}
						}, 5 * 1000);
						setQueryDoneFlag();
						Glog.D("IOTCNode","---IOTCNode.onReadFromRDTChannel operation:33 ---------------------------------------");
						break;
					// Stores the device version in the controller's devVer, which changes the
					// length field size for every later frame built or parsed by this controller,
					// then asks for the class code with op 2, stage 3 and the two-byte body 0xFF
					// 0x00.
					case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
						SHACMDRESULT_4_Cmd_29_DevVersion temp = (SHACMDRESULT_4_Cmd_29_DevVersion) pDataOut.data;
						devVer = temp._29_usDevVersion;
						// op=2
						operation = 2;
						stage = 3;

						byte[] pBuff = makeCmdData(devVer, operation, stage, 2, new byte[]{(byte) 0xFF, (byte) 0x00});
						debug1 = "RDT write: ";
						for (byte value : pBuff) {
							debug1 = new StringBuilder().append(debug1).append(String.format("0x%02X ", value)).toString();
						}
						Glog.D("IOTCNode", debug1);

						nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, pBuff, pBuff.length, channelIdx, 10 * 1000);
						Glog.D("IOTCNode","---- IOTC_Session_Write_Reliable ------" + "didFinishRDTConnect" + "---------nRet = " + nRet + "-----------------------------");
						// A failed write ends the query as failed, since no class-code reply can
						// follow.
						if (nRet < 0) {
							mIsDevInfoReady = false;
							setQueryDoneFlag();
						}
						break;
					default:
						break;
				}
			}
		}

        /**
         * Write results are not used by the query chain.
         */
        @Override
        public void onWriteToRDTChannel(int nRDT_WriteRetVal, String uid, int sessionID, int channelIdx, byte[] write_buff) {
        }

        /**
         * The query connections are opened with bWithSessionChk false, so no session-check results
         * arrive here.
         */
        @Override
        public void onUpdateSessionCheck(String strUid, int nResendIOTCCount, int nResendRDTCount, int nRestartSessionCount, Object callbackContext) {
        }
    }
}
