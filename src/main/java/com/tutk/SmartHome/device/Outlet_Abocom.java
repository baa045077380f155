/*
 * Drives an outlet over one AV channel of a MyCamera session. The connect method opens the session
 * on a worker thread. The channel report in receiveChannelInfo then moves mConnStatus and tells
 * both the base-class listener and the delegate. Switch commands go out as 8-byte IOCtrl requests,
 * and the outlet's reply sets mbON. Each callback first checks that it comes from the current
 * mAvConn, so reports from a connection that connect replaced or disconnect dropped are ignored.
 * cmdSetOnOff sends nothing while mAvConn is null, that is, before the first connect and after
 * disconnect.
 */
package com.tutk.SmartHome.device;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.SmartDevBase;

/**********************************************
 *                This is Derived class                 *
 * Specialized for Abocom outlet device: it is  *
 * reached over an AV channel with IOCtrl       *
 * messages instead of RDT.                      *
 **********************************************/
public class Outlet_Abocom extends SmartDevBase implements IRegisterIOTCListener
{
    public static final String TAG = "Outlet_Abocom";
    /**
     * Used both to start the session and for every IOCtrl, so the outlet is only reached on this
     * one channel.
     */
    public static final int AV_CHANNEL = 0;

    /** Payload: outlet index, 1 for on or 0 for off, then 6 reserved bytes. */
    public static final int IOTYPE_USER_OUTLET_SETONOFF_REQ  = 0x2050;
    /** Payload: outlet index, the state now in force (1 on, 0 off), then reserved bytes. */
    public static final int IOTYPE_USER_OUTLET_SETONOFF_RESP = 0x2051;

    /**
     * Told of every channel report and every IOCtrl reply, after mConnStatus and mbON have already
     * been updated from it.
     */
    public Abocom_OutletDelegate delegate_Abocom_Outlet;

    /**
     * One flag for the whole device: a reply for any outlet index overwrites it, and it keeps its
     * last value after disconnect.
     */
    public boolean mbON;

    private MyCamera mAvConn;

    public Outlet_Abocom()
    {
    }

    /**
     * Opens the AV channel with the stored password. The channel state arrives through
     * receiveChannelInfo.
     */
    @Override
    public void connect(int time_in_ms)
    {
        Glog.D(TAG, "UID:" + mstrUid + "connect with TimeOut:" + time_in_ms);
        // A second connect while a session is opening or open does nothing; from a disconnected or
        // failed state it starts over.
        if (mConnStatus == DevConnStatus.DevConnected || mConnStatus == DevConnStatus.DevConnecting)
            return;
        mConnStatus = DevConnStatus.DevConnecting;
        if (listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
        // The old connection is unregistered before it is dropped so its late reports can't reach
        // this object.
        if (mAvConn != null) {
            mAvConn.unregisterIOTCListener(this);
            mAvConn.disconnect();
        }
        mAvConn = new MyCamera(mstrName, mstrUid, "admin", mstrPwd);
        mAvConn.registerIOTCListener(this);
        // The thread uses this local rather than reading mAvConn, so a disconnect or reconnect
        // meanwhile can't make it start a different or null object.
        final MyCamera conn = mAvConn;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These calls block, hence the worker thread; their outcome comes back through
                // receiveSessionInfo and receiveChannelInfo.
                conn.connect(mstrUid);
                conn.start(AV_CHANNEL, "admin", mstrPwd);
            }
        }).start();
    }

    @Override
    public void disconnect()
    {
        Glog.D(TAG, "UID:" + mstrUid + "disconnect");
        if (mAvConn != null) {
            mAvConn.unregisterIOTCListener(this);
            mAvConn.disconnect();
            mAvConn = null;
        }
        mIsOnline = false;
        mConnStatus = DevConnStatus.DevDisconnected;
        if (listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
    }

    /**
     * Asks the outlet to switch; mbON follows the outlet's reply, not the request.
     */
    public void cmdSetOnOff(byte nOutletIdx, boolean bON)
    {
        if (mAvConn == null) {
            Glog.D(TAG, "UID:" + mstrUid + " cmdSetOnOff while not connected");
            return;
        }
        // Example: outlet 2 switched on gives {2, 1, 0, 0, 0, 0, 0, 0}; the last six bytes stay
        // zero as reserved.
        byte[] req = new byte[8];
        req[0] = nOutletIdx;
        req[1] = (byte) (bON ? 1 : 0);
        mAvConn.sendIOCtrl(AV_CHANNEL, IOTYPE_USER_OUTLET_SETONOFF_REQ, req);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
    {
        if (camera != mAvConn)
            return;
        // 2 is an open channel; 5 and 6 are a wrong password and a failure.
        if (resultCode == 2) {
            mIsOnline = true;
            mConnStatus = DevConnStatus.DevConnected;
        } else if (resultCode == 5) {
            mConnStatus = DevConnStatus.DevConntPwdError;
        } else if (resultCode == 6) {
            mConnStatus = DevConnStatus.DevConntError;
        }
        // Codes other than 2, 5 and 6 keep the previous status but are still passed on to the
        // listener and the delegate.
        if (listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
        if (delegate_Abocom_Outlet != null) delegate_Abocom_Outlet.didChangeAvChannelStatus(avChannel, resultCode, this);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
    {
        if (camera != mAvConn)
            return;
        // A reply shorter than two bytes leaves mbON alone; a reply {2, 0, ...} makes mbON false
        // whichever outlet was asked for.
        if (avIOCtrlMsgType == IOTYPE_USER_OUTLET_SETONOFF_RESP && data != null && data.length > 1)
            mbON = data[1] == 1;
        if (delegate_Abocom_Outlet != null) delegate_Abocom_Outlet.didReceiveIOCtrlWithType(avChannel, avIOCtrlMsgType, data, this);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode)
    {
        // Session results are only logged; the status moves on channel reports alone.
        Glog.D(TAG, "UID:" + mstrUid + " session:" + resultCode);
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
    {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
            byte[] pFrmInfoBuf, boolean isIframe, int codecId)
    {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
            int frameCount, int incompleteFrameCount)
    {
    }
}
