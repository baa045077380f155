package com.tutk.smarthome;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives home-automation devices over IOTC sessions and RDT channels. Work runs on worker and
 * timer threads, and results reach delegates and observers through DispatchMsgHandler on the main
 * thread.
 */
public class IOTCHomeAutomationCtrl {

    public final static String TAG = "IOTCHomeAutomationCtrl";

    public char[] devVer;

    /**
     * Static, so one list is shared by every controller instance.
     */
    public static ArrayList<CMD_11_WifiInfo> c11WiFiList;

    private Thread mThdRead_Worker = null;

    private Thread mThdQuerydevice_Worker = null;

    private String GGTAG = "Devtrace";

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

            // Bit 0x8 in byteWorkerIdentifyMsk marks the read worker as running, and nWorkerCount
            // counts it. Both are undone together on exit, so the two updates must stay paired.
            synchronized (mIotcHACtrlInfo.nWorkerCount) {
                mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x8;
                mIotcHACtrlInfo.nWorkerCount++;
            }

            int nReadLen = 0, last_readRDT = 0;

            byte[] rdt_read_buff = new byte[1280];
            boolean bContinue = true;

            int res_chk = 0;
            while (bContinue) {

                // Reads happen only while both the session and channel IDs are non-negative and
                // not 5566. Otherwise this pass skips straight to the liveness check.
                if (mIotcHACtrlInfo.nSessionID >= 0 && mIotcHACtrlInfo.nSessionID != 5566) {
                    if (mIotcHACtrlInfo.nChannelID >= 0 && mIotcHACtrlInfo.nChannelID != 5566)
                    {

                        last_readRDT = (int) getTickCount();

                        // At most 1024 bytes are requested, although the buffer holds 1280. The
                        // call blocks for up to the 10000 timeout.
                        nReadLen = IOTCAPIs.IOTC_Session_Read(mIotcHACtrlInfo.nSessionID, rdt_read_buff, 1024, 10000, mIotcHACtrlInfo.nChannelID);

                        if (nReadLen > 0) {
                            // The buffer is reused on the next read, so each record gets its own
                            // array of exactly nReadLen bytes before it is queued.
                            byte[] pNewRecord = new byte[nReadLen];
                            Glog.D(TAG, "		FIFO malloc pBodyData...hashCode:" + pNewRecord.hashCode());

                            System.arraycopy(rdt_read_buff, 0, pNewRecord, 0, nReadLen);

                            Glog.E(GGTAG,"UID:"+mIotcHACtrlInfo.devInfo.uid+" ,FIFO read: ("+Glog.getGianni_byteString(rdt_read_buff) +")");

                            if (rdt_read_buff[6] == 20) {
                                Glog.E(GGTAG,"UID:"+mIotcHACtrlInfo.devInfo.uid+" ,RDT_Read:"+Glog.getGianni_byteString(rdt_read_buff));
                            }

                            // The record is added and notify() is called under the FIFO's own
                            // monitor, which wakes one consumer waiting on rdtFIFO.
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


                // The loop ends only here: when isConnectionAlive becomes 0, either set by another
                // thread or forced by a negative IOTC_Session_Check result. The check runs even
                // when no read was attempted.
                synchronized (mIotcHACtrlInfo.isConnectionAlive) {
                    Glog.D(TAG, "chk alive..." + mIotcHACtrlInfo.isConnectionAlive);

                    St_SInfo sifno = new St_SInfo();
                    res_chk = IOTCAPIs.IOTC_Session_Check(mIotcHACtrlInfo.nSessionID, sifno);

                    if(sifno!=null)
                    {
                        String uid = new String(sifno.UID);
                        Glog.D("KKKKKKK", "----uid="+uid);

                        if (uid != null && "UID_PLACEHOLDER_0000".equals(uid)) {
                            Glog.D("KKKKKKK", "res_chk..."+res_chk+ "----uid="+uid);
                        }
                    }
                    else
                    {
                        Glog.D("KKKKKKK", "res_chk..."+res_chk);

                    }

                    if (res_chk < 0) {
                        mIotcHACtrlInfo.isConnectionAlive = 0;
                    }

                    if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
                        Glog.D(TAG, "		----read_Worker----get condConnectionAlive signal...");
                        bContinue = false;
                    }

                }

            }

            // The running bit and the worker count are dropped together, mirroring the start of
            // run().
            synchronized (mIotcHACtrlInfo.nWorkerCount) {
                Glog.D(TAG, "	change byteWorkerIdentifyMsk from " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~0x8;
                Glog.D(TAG, "	                             to " + String.format("0x%X", mIotcHACtrlInfo.byteWorkerIdentifyMsk));
                mIotcHACtrlInfo.nWorkerCount--;
            }

            Glog.D(TAG, "	---read_Worker uid:" + ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid: "(null)"));

            // The owner's reference is cleared only after the loop has ended and the bookkeeping
            // is undone.
            mIotcHACtrl.mThdRead_Worker = null;

        }

    }

    private class Querydevice_Worker implements Runnable {

        private final String TAG = "Querydevice_Worker";

        private String strUidForQueryDevice;

        private String strPasswordForQueryDevice;

        private int mTimeoutInSec;

        private QueryDeviceObserver mObserver;

        private Timer timerQueryDeviceTimeOut;

        private IOTCHomeAutomationCtrl mIotcHACtrl;

        private DispatchMsgHandler mUIHandler;

        /**
         * The timeout timer starts at construction, not when the thread starts. For example,
         * timeoutInSec 30 schedules the task 30000 ms later.
         */
        public Querydevice_Worker(IOTCHomeAutomationCtrl ctl, String strUid, String strPassword, int timeoutInSec, QueryDeviceObserver observer, DispatchMsgHandler uiMessageHandler) {
            mIotcHACtrl = ctl;
            mUIHandler = uiMessageHandler;
            strUidForQueryDevice = strUid;
            strPasswordForQueryDevice = strPassword;
            mObserver = observer;
            mTimeoutInSec = timeoutInSec;  //---in seconds
            timerQueryDeviceTimeOut = new Timer();
            // If the timer is still scheduled when the delay expires, it posts the timeout to the
            // observer on the main thread and clears the owner's worker reference. The timer is
            // handed to queryDeviceClassCode along with everything else.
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
            // The reference is cleared on normal completion too, so it is cleared from either this
            // path or the timer.
            mIotcHACtrl.mThdQuerydevice_Worker = null;
        }

    }

    /**
     * Bound to the main looper, so every delegate and observer callback below runs on the UI
     * thread, whichever worker posts the message.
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
                // msg.obj must be a non-null SParam4ReadFromRDTChannel; only its fields are
                // null-checked.
                case MSG_ReadFromRDTChannel: {
                    SParam4ReadFromRDTChannel param = (SParam4ReadFromRDTChannel) inMsg.obj;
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
                // The password callback fires only when dev_password is set. The Wi-Fi list
                // callback fires only when dev_pass_response is 1, and it passes the static
                // c11WiFiList shared by all instances.
                case MSG_QueryDeviceDone: {
                    IOTCNode node = (IOTCNode) inMsg.obj;
                    if (null != node && null != node.mObserver) {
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
         * These parameter holders are inner classes, so they are created through a handler
         * instance, as handler.new SParam4ReadFromRDTChannel(...).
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

    /**
     * Tracks one device query. The callbacks record connection state and error codes, and release
     * the thread blocked in waitForQueryDoneFlag.
     */
    private class IOTCNode implements ConnectionObserver {

        private final String TAG = "IOTCNode";

        public boolean mIsIOTCConnected;

        public boolean mIsRDTConnected;

        public boolean mIsDevInfoReady;

        public SIOTCDEVINFO mDevInfo;

        public QueryDeviceObserver mObserver;

        public boolean mQueryProcessDone;

        public int nErrCodeMain;

        public int nErrCodeSub;

        private Timer timerQueryClassCode;

        private Timer timerQueryDevName;

        private IOTCNode() {
            mDevInfo = new SIOTCDEVINFO();
        }

        /**
         * The done flag is reset before waiting, so each wait is released by the first
         * setQueryDoneFlag call that follows it.
         */
        public void waitForQueryDoneFlag()
                throws InterruptedException {
            synchronized (this) {
                mQueryProcessDone = false;
                wait();
            }
        }

        /**
         * Only the first call after a reset notifies. Later calls, such as a timer firing after a
         * failure has already released the waiter, are logged and ignored.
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
            Glog.D(TAG, ">>>> timeoutIOTCConnect\n" + "	uid:" + mDevInfo.uid);
            mIsIOTCConnected = false;
            mIsRDTConnected = false;
            mIsDevInfoReady = false;
            setQueryDoneFlag();
        }

        /**
         * Success only marks the IOTC link as up and keeps the waiter blocked for the RDT stage.
         * Failure stores main code -1 with the negative session ID as the sub code, then releases
         * it.
         */
        @Override
        public void didFinishIOTCConnect(String strUid, int sessionID) {
            Glog.D(TAG, ">>>> didFinishIOTCConnect\n" + "	uid:" + strUid + "\n" + "	sessionID:" + sessionID);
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

            // A negative channel ID is an RDT failure: main code -2, and the channel ID becomes
            // the sub code.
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
                // The timer is armed before the write, so a write that fails or goes unanswered
                // still ends the wait. It is not cancelled here; when it fires after the waiter
                // has already been released, the call is ignored.
                timerQueryClassCode.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Glog.D(TAG, "IOTCNode - timeout_QueryClassCode!!! <raise at IOTCNode.didFinishRDTConnect>");
                        setQueryDoneFlag();
                    }
                }, 10000);

                // Operation 0x001D at stage 0x05 is encoded by makeCmdData together with devVer
                // and no payload.
                short operation = (short) 0x001D;
                byte stage = (byte) 0x05;
                byte[] pBuff = makeCmdData(devVer, operation, stage, 0, null);


                String debug1="RDT write: ";
                for(byte v : pBuff){

                    debug1+=String.format("0x%02X ",v );
                }

                Glog.D(TAG, debug1);

                // The write uses the session and channel from this callback, with a 10000 timeout.
                // A negative result releases the waiter at once with mIsDevInfoReady false and
                // leaves the error codes unchanged.
                int nRet = IOTCAPIs.IOTC_Session_Write_Reliable(sessionID, pBuff, pBuff.length, channelID, 10000);

                Glog.D(TAG, "---- IOTC_Session_Write_Reliable ------didFinishRDTConnect---------nRet = " + nRet + "-----------------------------");

                if (nRet < 0) {
                    mIsDevInfoReady = false;
                    setQueryDoneFlag();
                }

            }
            Glog.D(TAG, "---- didFinishRDTConnect --------------------------------------------");
        }
    }

}
