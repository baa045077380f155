package com.tutk.smarthome;

import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IOTCHomeAutomationCtrl {
    public class SHACMDRESULTALL {
        public CMDType data_type;
        public SHACMDRESULT data;

        /**
         * An empty result starts with TYPE_UNKNOWN and no data.
         */
        public SHACMDRESULTALL()
        {
            data_type = CMDType.TYPE_UNKNOWN;
            data = null;
        }

        public SHACMDRESULTALL(CMDType type, SHACMDRESULT SHAcmdResut)
        {
            data_type = type;
            data = SHAcmdResut;
        }
    }

    //////[LANSearch_Worker] ///////////////////////////////////////////////////////////
    private class LANSearch_Worker implements Runnable{
        /**
         * This fixed wait bounds only the blocking IOTC_Lan_Search call. It is separate from
         * nTimeInMS, which bounds the whole worker, including the connect and query of each
         * device.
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
            // The timeout only reports 910 and drops the controller's reference; it does not stop
            // this worker. The search keeps running, so the observer can still get 911 updates and
            // a final 912 after a 910.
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

            boolean bContinue = !isStopLanSearchByUser();
            if(bContinue){
                Glog.D(TAG, "\tlanSearch_Worker -> IOTC_Lan_Search... with timeout:" + mLanSearchTimeOutForIOTCInternalCall + "(ms)");
                int nMaxCount = 32;
                int[] num = {nMaxCount};
                // num holds the capacity, 32 entries, for the search call.
                st_LanSearchInfo[] pResult = IOTCAPIs.IOTC_Lan_Search(num, mLanSearchTimeOutForIOTCInternalCall);
                if (pResult != null) {
                    Glog.D(TAG, "pResult:" + new String(pResult[0].UID));
                }
                // The search blocks for up to 3000 ms, so a stop request made during it is checked
                // again before any device is contacted.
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
                            // UTF-8 is always supported by Java, so these catch blocks do not run
                            // in practice. If they did, the UID would stay null, match no listed
                            // device and be queried as unknown.
                            try {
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
                            // Unknown devices are handled one at a time. Each one is connected
                            // with a 60000 ms limit, then the worker blocks until its class info
                            // query is done. Total time grows with the number of new devices and
                            // can pass nTimeInMS.
                            if(!bIgnoreDevAlreadyInList){
                                // -- unknown dev: connect to it and wait until its class info is queried
                                pNode.mDevInfo.uid = strDevTobeAdd_Uid;
                                pNode.mDevInfo.ip = strDevTobeAdd_IP;
                                // The port is narrowed to short, so ports above 32767 are stored
                                // as negative values.
                                pNode.mDevInfo.port = (short)general_dev.port;
                                pNode.mDevInfo.dev_class_code = ClassCode.UNKNOWN;
                                pNode.mDevInfo.dev_product_name = "(Empty)";
                                pNode.mDevInfo.dev_password = "(Empty)";
                                pNode.mDevInfo.bAlreadyInDevList = false;
                                Glog.D(TAG, "\t\t+++[" + nIdx + "] UID:" + pNode.mDevInfo.uid);
                                connect(pNode.mDevInfo.uid, 60000, pNode, false);
                                try {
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
                                // The filter holds ints but is mapped as short, so only the low 16
                                // bits of each entry count.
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
            
            // Cancelling here keeps a late 910 from arriving after 912. If the timer has already
            // fired, this changes nothing.
            if (timerLANSearchTimeOut != null){
                timerLANSearchTimeOut.cancel();
                timerLANSearchTimeOut = null;
            }
            
            // 912: LAN search done
            mUIHandler.obtainMessage(912, mLANSearchResultObserver).sendToTarget();
            // The reference is also cleared on timeout. Either path leaves the controller free to
            // start a new worker.
            mIotcHACtrl.mThdLANSearch_Worker = null;
            Glog.D(TAG, "---lanSearch_Worker");            
        }    
    }
    /////[IOTCNode]/////////////////////////////////////////////////////////////////
    private class IOTCNode implements ConnectionObserver
    {
        @Override
        public void onWriteToRDTChannel(int nRDT_WriteRetVal, String uid, int sessionID, int channelIdx, byte[] write_buff) {
        }

        @Override
        public void onUpdateSessionCheck(String strUid, int nResendIOTCCount, int nResendRDTCount, int nRestartSessionCount, Object callbackContext) {
        }
    }

    /**
     * This list is static, so every controller instance shares it. The LAN search reads it to skip
     * devices that are already added.
     */
    public static List<SmartDevBase> marrIotcDevs = new ArrayList<SmartDevBase>();
    private Thread mThdLANSearch_Worker = null;
    private int[] mMatchClassCodeArray;
}
