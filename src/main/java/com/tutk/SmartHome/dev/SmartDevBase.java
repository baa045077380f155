package com.tutk.smarthome.dev;

import android.os.Handler;
import android.os.Looper;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;

/**
 * Per-device connection state. The controller reports results back through the ConnectionObserver
 * callbacks below, and each state change is forwarded to the listener if one is set.
 */
public class SmartDevBase implements ConnectionObserver
{
	public static final String TAG = "SmartDevBase";
	public String mstrUid;
	public ClassCode musClassCode;
	public String mstrProdName;
	public String mstrName;
	public String mstrPwd;
	
	public String mstrChangeOldPwd;
	public String mstrChangeNewPwd;
	
	public int mnSmartLoc; 
	
	public boolean mIsOnline;
	public IOTCHomeAutomationCtrl mIotcHACtrl;
	public DevConnStatus mConnStatus;
	public int mLastIotcErrCode;
	public IRegisterSmartDevListener listener;
	
	public static final boolean bEnableOutSourcingLimitionMechanism = false;
	private static final int DEF_ForceDisconnectTimeInMins = 5;
	private Handler mHandlerAutoDisconnectIn5Mins = new Handler();
	private Runnable mRunnableAutoDisconnectIn5Mins = new Runnable(){
		public void run(){
			Glog.D(TAG,"==== onForceDisconnect_OutSourcing ==== UID:"+mstrUid);
			disconnect();
			mHandlerAutoDisconnectIn5Mins.removeCallbacks(this);
		}
	};
	
	private static final String built_Year = "15";
	private static final String built_Month = "7";
	private static final String built_Day = "17";
	/**
	 * Built as "0." + day + "." + month + "." + year, so the day comes before the month.
	 */
	public static final String SMARTDEV_BUILD_DATE="0."+built_Day+"."+built_Month+"."+built_Year; 
	public static final String DEFAULT_VERSION = "0.0.0";
	private String GGTAG = "Gianni";
	protected String mFWVersion = DEFAULT_VERSION;
	protected String mLatestFWVersion = DEFAULT_VERSION;
	
    public static final String getSmartDeviceFrameworkVersion()
    {
        return SMARTDEV_BUILD_DATE;
    }
	
	public void init()
	{
		// Defaults go through initWithDb, which also creates the controller and resets the status.
		initWithDb("", ClassCode.UNKNOWN, "", "", "888888",-1);
		mIsOnline = false;
        mConnStatus = DevConnStatus.DevDisconnected;
        mLastIotcErrCode = 0;
	}
	
	/**
	 * Each call replaces mIotcHACtrl with a new controller and resets the status to disconnected,
	 * whatever the previous state was.
	 */
	public void initWithDb(String uid, ClassCode usClassCode, String strProdName, String strName, String strPwd, int nSmartLocId)
	{
		mstrUid = uid;
		musClassCode = usClassCode;
		mstrProdName = strProdName;
		mstrName = strName;
		mstrPwd = strPwd;
		mnSmartLoc = nSmartLocId;
		
		mIsOnline = false;
        mConnStatus = DevConnStatus.DevDisconnected;
        mLastIotcErrCode = 0;
		mIotcHACtrl = new IOTCHomeAutomationCtrl();
		Glog.D(TAG,"---SmartDevBase initWithDb - SmartDevice.framework version: "+IOTCHomeAutomationCtrl.getSmartDeviceFrameworkVersion());
	}
	
	/**
	 * Does nothing while connected or connecting, so repeated calls never start a second attempt.
	 * The outcome arrives later through didFinishIOTCConnect and didFinishRDTConnect.
	 */
	public void connect(int time_in_ms)
	{
        Glog.E(TAG,"UID:"+mstrUid+"connect with TimeOut:"+time_in_ms);
        if (mConnStatus.equals(DevConnStatus.DevConnected))
        {
        	Glog.E(TAG,"UID:"+mstrUid+"connect------>is connected");
        }
        else if (mConnStatus.equals(DevConnStatus.DevConnecting))
        {
        	Glog.E(TAG,"UID:"+mstrUid+"connect------>is "+"connecting");
        }
        else
        {
        	// The status changes before the controller call, so a connect issued during the
        	// attempt is ignored. The error code is cleared so the listener sees 0.
        	mConnStatus = DevConnStatus.DevConnecting;
        	mLastIotcErrCode = 0;
            if (listener!=null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
            mIotcHACtrl.connect(mstrUid, time_in_ms, this, true);
        }        
	}
	
	/**
	 * Acts only when connected; a connecting or error state is left as it is. The status and
	 * listener update at once, but the controller disconnect runs on a new thread, so it may
	 * finish after this returns.
	 */
	public void disconnect()
	{
		disconnect(null);
	}

	/**
	 * Disconnects as disconnect() does, then runs afterDisconnect on the main thread once the
	 * controller has disconnected; when not connected, it runs at once.
	 */
	private void disconnect(final Runnable afterDisconnect)
	{
		Glog.D(TAG,"UID:"+mstrUid+"disconnect");
        if (mConnStatus!=DevConnStatus.DevConnected) 
        {
        	Glog.D(TAG,"UID:"+mstrUid+"disconnect----->is disconnected");
        	if (afterDisconnect!=null) afterDisconnect.run();
        }
        else
        {
            mIsOnline = false;
            mConnStatus = DevConnStatus.DevDisconnected;
            if (listener!=null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
            new Thread(new Runnable()
            {
				@Override
				public void run() {
               	mIotcHACtrl.disconnect(mstrUid);
               	if (afterDisconnect!=null) new Handler(Looper.getMainLooper()).post(afterDisconnect);
				}
			}).start();
        }                	
	}
	
	/**
	 * Unlike disconnect, this runs in any state and blocks the caller. The password-error state is
	 * neither connected nor connecting, so a later connect starts a new attempt.
	 */
	public void disconnect_pwd_err()
	{
		Glog.D(TAG,"UID:"+mstrUid+"disconnect_pwd_err");
    	mIotcHACtrl.disconnect(mstrUid);	//disconnect IOTC
        mIsOnline = false;
        mConnStatus = DevConnStatus.DevConntPwdError;
        if (listener!=null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}
	
	public void timeoutIOTCConnect(Object theTimer)
	{
		Glog.D(TAG,"UID:"+mstrUid+"timeoutIOTCConnect");
		// mLastIotcErrCode is left unchanged, so the listener receives the last error seen.
		mConnStatus = DevConnStatus.DevDisconnected;
        if (listener!=null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}
	
	//ConnectionObserver implementation
	@Override
	public void didFinishIOTCConnect(String strUid, int sessionID)
	{
		Glog.D(TAG,"UID:"+mstrUid+",didFinishIOTCConnect SID:"+sessionID);
		Glog.D(GGTAG,"UID:"+mstrUid+",didFinishIOTCConnect SID:"+sessionID);
        // A negative session ID is an error code. A valid one does not mark the device connected;
        // only didFinishRDTConnect does.
        if (sessionID<0)
        {
            mConnStatus = DevConnStatus.DevConntError;
            mLastIotcErrCode = sessionID;
            if (listener!=null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
        }
	}	
		
	@Override
	public void onUpdateSessionCheck(String strUid, int sessionID, int retVal1, int retVal2, Object pointer)
	{
		// Acts only on a valid session whose IOTC or RDT check failed, and only IOTC result -23
		// triggers a reconnect.
		if( sessionID >= 0 && ( retVal1 < 0 || retVal2 < 0 ) )
		{
			Glog.D(TAG,"IOTCSessionCheck-->"+retVal1+", RDTSessionCheck-->"+retVal2);
			Glog.D(GGTAG,"IOTCSessionCheck-->"+retVal1+", RDTSessionCheck-->"+retVal2);
			switch( retVal1 )
			{
				// IOTC session check error -23: reconnect
				case -23:
					// disconnect moves Connected to Disconnected so the following connect is not
					// skipped by its guard; connect starts once the controller has disconnected, on
					// the main thread, where its listener calls belong.
					disconnect(new Runnable()
					{
						@Override
						public void run() {
							connect(12000);
						}
					});
					break;
			}
		}
	}
	
	public void timeoutRDTConnect(Object theTimer)
	{
		Glog.D(TAG,"UID:"+mstrUid+"timeoutRDTConnect");
		mConnStatus = DevConnStatus.DevDisconnected;
        if (listener!=null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}
	
	/**
	 * Empty; these observer timeouts change no state.
	 */
	@Override
	public void timeoutIOTCConnect()
	{
		
	}
	
	@Override
	public void timeoutRDTConnect()
	{
		
	}
	
	@Override
	public void didFinishRDTConnect(String strUid, int channelID, int sessionID)
	{
		Glog.D(TAG,"UID:"+mstrUid+"didFinishRDTConnect idRDT:"+channelID);
        // The only place that sets online and Connected.
        mIsOnline = true;
        mConnStatus = DevConnStatus.DevConnected;
        if (listener!=null) listener.connectionStatusChanged(strUid, mConnStatus, mLastIotcErrCode);
	}
	
	
	@Override
	public void onReadFromRDTChannel(String strUid, int sessionID, int channelIdx, byte[] read_buff)
	{
        Glog.D(TAG,"UID:"+mstrUid+" ,onReadFromRDTChannel...");
        // byte 6 holds the command type; 29 is the get-device-version command
        if (read_buff[6]==29)
		{
        	Glog.E(GGTAG,"UID:"+mstrUid+" ,GetDeviceVersion,onReadFromRDTChannel...read_buff:"+Glog.getGianni_byteString(read_buff));
		}
        if (listener!=null)
        	listener.didCompleteReadData(strUid, sessionID, channelIdx, read_buff.length, read_buff);
	}
	
	@Override
	public void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, byte[] write_buff)
	{
        Glog.D(TAG,"UID:"+mstrUid+"onWriteToRDTChannel...");
        if (listener!=null) listener.didCompleteWriteData(nRDT_WriteRetVal, strUid, sessionID, channelIdx, write_buff.length, write_buff);
	}
	
	
	public void cmd7ClientAuthentication(String strPassword)
	{
		mIotcHACtrl.hacmd_ClientAuthentication(mstrUid,strPassword);
	}
	
	public void cmd8ChangePassword(String strOldPassword,String strNewPassword)
	{
		mIotcHACtrl.hacmd_ChangePassword(mstrUid,strOldPassword,strNewPassword);
	}
	
	public String getFWVersion()
	{
		return mFWVersion;
	}
	/**
	 * Set Firmware version
	 * If version is null or empty, it will be default valued DEFAULT_VERSION
	 * @param ver Must be the device version, this function will NOT check if its version is valid
	 */
	public void setFWVersion(String ver)
	{
		// Null or empty is stored as DEFAULT_VERSION, so a reported "0.0.0" is the same as no
		// data.
		mFWVersion = ( ver == null || ver.isEmpty() ) ? DEFAULT_VERSION : ver;
	}
	
	public String getLatestFWVersion()
	{
		return mLatestFWVersion;
	}
	/**
	 * setLatestFWVersion
	 * If version is null or empty, it will be default valued DEFAULT_VERSION
	 * @param ver must be the new version, this function will NOT check if its version is valid
	 */
	public void setLatestFWVersion(String ver)
	{
		mLatestFWVersion = (ver == null || ver.isEmpty()) ? DEFAULT_VERSION : ver;
	}
	/**
	 * hasFWVersionData
	 * @return True if firmware version data has been set
	 */
	public boolean hasFWVersionData()
	{
		return !getFWVersion().equals(DEFAULT_VERSION);
	}
	/**
	 * hasLatestFWVersionData
	 * @return True if latest firmware version data has been set
	 */
	public boolean hasLatestFWVersionData()
	{
		return !getLatestFWVersion().equals(DEFAULT_VERSION);
	}
	/**
	 * checkNewFWVersion
	 * check if there has new version compared with device firmware version 
	 * @return True if there has new version
	 */
	public boolean checkNewFWVersion()
	{
		// Versions are compared as strings, not ordered. For example, "1.2.0" against "1.10.0"
		// gives true whichever one is latest.
		return hasFWVersionData()&&hasLatestFWVersionData()&&!getFWVersion().equals(getLatestFWVersion());
	}
}
