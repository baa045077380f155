package com.tutk.smarthome;

import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds home-automation command packets for each device UID and queues them on that device's
 * connection. It also runs the workers that connect to a device and move its data.
 */
public class IOTCHomeAutomationCtrl {
	public char[] devVer;	
	public boolean mAddAccessoryDone;
	public HashMap<String,SIOTCHACTRLINFO> mConnectDict = null; //Key:uid , value: connection's info
	private Thread mThdConnection_Worker = null;
	private Thread mThdSession_Worker = null;
	private Thread mThdWrite_Worker = null;
	private Thread mThdRead_Worker = null;	
	private Thread mThdrdtFIFOConsumer_Worker = null;
    // 30
    /*
    def nTotalcount;//1 byte
    def nCountIndex;//1 byte
    def nAmount;//1 byte
    Abstract<AIDInfo> pDataInfo;//  
     * */	
	public int hacmd_30DeviceReporttoClientFunction(String strUid,int sid,int nTotalCount,int nCountIndex,int nAmount,ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){

			short operation = 30;// operation
	    	byte stage = 0x05;//stage	    	
	    	
	    	int length = 0;
	    	int i = 0;
	    	// Sizes the body before it is filled: 7 bytes per accessory plus 2 per function code.
	    	// With nAmount=2 and 3 codes each, length is 2*(7+6)=26 and the body is 30 bytes.
	    	// pDataInfo must be non-null here whenever nAmount > 0.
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
	    	int nowLength = 0;
	    	// Header values are cast to byte, so anything above 255 wraps: 300 is sent as 44.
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
		    		// The type ID is copied just after the cursor, and the cursor then advances 4,
		    		// so it rests on the last type byte. Every field here pre-increments the
		    		// cursor, so it always points at the last byte written.
		    		System.arraycopy(typeBuf, 0, cmdBody, nowLength+1, typeBuf.length);
		    		nowLength = nowLength + 4 ;
		    		
		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCode;

		    		nowLength++;
		    		cmdBody[nowLength] = (byte)pDataInfo.get(i).nFunctionCodeAmount;
		    		

		    		for(int j=0;j< pDataInfo.get(i).nFunctionCodeAmount;j++){
		    			nowLength++;
		    			// Each function code takes two bytes, low byte first: 0x1234 is written as
		    			// 0x34 then 0x12.
		    			cmdBody[nowLength] = (byte)((short)0x00FF & pDataInfo.get(i).pFunctionCodeInfo.get(j));
		    			nowLength++;
		    			cmdBody[nowLength] = (byte)(((short)0xFF00 & pDataInfo.get(i).pFunctionCodeInfo.get(j))>>8);
		    		}
	        	}		
			}
	    	

	    	byte[] pBuff = makeCmdData(devVer,operation, stage, cmdBody.length,cmdBody);	    	

	    	// The packet is queued only on a usable channel. Otherwise it is dropped, yet the
	    	// method still returns 0; -1 means only that the UID is not in mConnectDict.
	    	if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
	    		addCmdToFIFO(dictData,pBuff,0);
	    	}
	    	nRet = 0;
		}
    	return nRet;
	}
	
    // 31
	public int hacmd_31GetAllTypeandAccessoryItems(String strUid){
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
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){

			short operation = 32;// operation
	    	byte stage = 0x05;//stage	    	
	    	
	    	int length = 0;
	    	int i = 0;
	    	// 7 bytes per accessory with no function-code list, so nAmount=3 gives a 4+21=25 byte
	    	// body. If pDataInfo is null, these entries stay zero-filled.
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
	public int hacmd_33evicePushToClientFunction(String strUid,int sid,int nTotalCount,int nCountIndex,int nAmount,ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){

			short operation = 33;// operation
	    	byte stage = 0x05;//stage	    	
	    	
	    	int length = 0;
	    	int i = 0;
	    	for( i=0;i<nAmount;i++){
	    		length += 1;//nAID
	    		length += 1;//nAdd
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
			
			// Bit 0x01 of byteWorkerIdentifyMsk marks the connection worker as running. It is
			// cleared and the count decremented at the end of run().
			synchronized (this.mIotcHACtrlInfo.nWorkerCount) {
				
				this.mIotcHACtrlInfo.nWorkerCount ++;				
				this.mIotcHACtrlInfo.byteWorkerIdentifyMsk = (byte) (this.mIotcHACtrlInfo.byteWorkerIdentifyMsk | 1);
			}
			Glog.D(TAG,"\tuid:"+this.mUid
					+"\n\t\tsessionID4ConnStop:"+this.mIotcHACtrlInfo.nSessionIDConnStop
					+"\n\t\ttimeout:"+this.mIotcHACtrlInfo.nConnt_Timeout+"ms"
					+"\n\t\tsid"+this.mIotcHACtrlInfo.nSessionID
					+"\n\t\tconnectionObserver:"+this.mIotcHACtrlInfo.delegate.hashCode());
			
			int consumedTick = (int) getTickCount();
			
			// If IOTC_Connect_ByUID_Parallel has not returned within nConnt_Timeout ms, message
			// 900 goes to the handler. The timer is cancelled as soon as the call returns.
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
			// The session ID is held in nSessionIDConnStop only while the connect call blocks,
			// then reset to -1.
			this.mIotcHACtrlInfo.nSessionIDConnStop = IOTCAPIs.IOTC_Get_SessionID();
			Glog.D(TAG,"invoke IOTC_Connect_ByUID_Parallel("+this.mIotcHACtrlInfo.devInfo.uid
					+" , "+ this.mIotcHACtrlInfo.nSessionIDConnStop+")");
			this.mIotcHACtrlInfo.nSessionID = IOTCAPIs
	    			.IOTC_Connect_ByUID_Parallel(
	    					this.mIotcHACtrlInfo.devInfo.uid, this.mIotcHACtrlInfo.nSessionIDConnStop);
			Glog.D(TAG,"\t\t--IOTC_Connect_ByUID_Parallel uid:"+this.mIotcHACtrlInfo.devInfo.uid+"--"+
							"\n\t\t"+"sid:"+this.mIotcHACtrlInfo.nSessionID );
			
			if(timerCreateConnectionTimeOut != null){
				timerCreateConnectionTimeOut.cancel();
				timerCreateConnectionTimeOut = null;
			}			
			this.mIotcHACtrlInfo.nSessionIDConnStop = -1;
			int rdtWaitTimeOut_InMs = 15000;
			
			//after IOTC_Connect_ByUID
			if(this.mIotcHACtrlInfo.delegate != null){
				// Message 902 is sent whether the connect succeeded or failed, so the handler must
				// check nSessionID.
				Message msg = mUIHandler.obtainMessage(902,
							mIotcHACtrlInfo);
				msg.sendToTarget();
			}
			
			if(this.mIotcHACtrlInfo.nSessionID >= 0) {
	        	int rdtStartTick = (int) getTickCount();
	        	//==== wait RDT create ====	        	        	
	        	Glog.D(TAG,	"prepare to connect RDT in "+ rdtWaitTimeOut_InMs+"(ms)");
	        	// Message 901 fires if opening channel 0 takes longer than 15000 ms.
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
	        		this.mIotcHACtrlInfo.isConnectionAlive = 1;
	        		Glog.D(TAG,"!!!!!!!! mIotcHACtrlInfo.isConnectionAlive = 1!!!!!!");
	    			// The worker threads are fields of the controller, not of the UID. A later
	    			// connection reuses the running workers, which keep the UID and info they were
	    			// started with.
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
	        	// The session checker is started only on request and independently of the channel
	        	// check above.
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
			
			synchronized (this.mIotcHACtrlInfo.nWorkerCount) {
				Glog.D(TAG,"\tchange byteWorkerIdentifyMsk from "+String.format("0x%X",this.mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				this.mIotcHACtrlInfo.byteWorkerIdentifyMsk = (byte) (this.mIotcHACtrlInfo.byteWorkerIdentifyMsk & ~1);
				Glog.D(TAG,"\t                             to "+String.format("0x%X",this.mIotcHACtrlInfo.byteWorkerIdentifyMsk));
				this.mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG,"\ttotal connection in dictionary:"+mConnectDict.size());
			Glog.D(TAG,"---connection_Worker (1) uid:"+this.mUid);
			this.mIotcHACtrl.mThdConnection_Worker = null;
			return;
		}
		
	}	

	/**
	 * The flag is cleared before waiting, so a set call made earlier has no effect. The caller
	 * returns only after a later setAddAccessoryDoneFlag or an interrupt.
	 */
	public void waitForAddAccessoryDoneFlag() throws InterruptedException {		
		synchronized(this) {
			mAddAccessoryDone = false;
            wait();			
        }
	}
	public void setAddAccessoryDoneFlag() {
		synchronized(this) {
			// Notifies only when the flag is still false. A second set with no wait in between
			// only logs, and only one waiting thread is woken.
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
}
