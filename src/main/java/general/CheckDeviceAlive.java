/*
 * Checks whether a device is reachable, first by a home-automation query and then, for cameras,
 * through an AV connection. startCheck acts only when an RDT listener was given: it starts a
 * thread that creates the IOTCHomeAutomationCtrl and queries the class code and product name.
 * Results arrive through the QueryDeviceObserver callbacks. For an IP camera, queryDeviceCompleted
 * drops the RDT listener and connects a MyCamera on another thread; the session and channel
 * callbacks then report success or a negative error code to CheckDevListener. quit detaches from
 * the camera and clears pending handler work.
 */
package general;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

public class CheckDeviceAlive implements IRegisterIOTCListener, QueryDeviceObserver{
	String TAG = CheckDeviceAlive.class.getSimpleName();
	private Context mContext;
	private CheckDevListener mListener;
	private CheckRDTDevListener mRDTListener;
	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl;
	private MyCamera mCamera = null;
	private Handler handler = new Handler();
	
	private String mDeviceName;
	private String mDeviceUID;
	private String mDevicePWD;
	
	/* RDT Query Device Info Callback */
	short pRDTPassResponse = -1;
	/**
	 * Holds the Wi-Fi response code; it stays -1 if queryDeviceWiFiListAndSetWiFiCompleted has not
	 * run before the password result is reported.
	 */
	int RDTc15WiFiResponse = -1;
	String strRDTProdName;
	ClassCode usRDTDevClassCode;
	
	/**
	 * Objects built with this constructor have no RDT listener, so startCheck does nothing for
	 * them.
	 */
	public CheckDeviceAlive(Context context, CheckDevListener listener, String name, String uid, String pwd){
		mContext = context;
		mListener = listener;
		mDeviceName = name;
		mDeviceUID = uid;
		mDevicePWD = pwd;
	}
	
	/* for RDT */
	public CheckDeviceAlive(Context context, CheckRDTDevListener RDTlistener, CheckDevListener listener, String name, String uid, String pwd){
		mRDTListener = RDTlistener;
		mContext = context;
		mListener = listener;
		mDeviceName = name;
		mDeviceUID = uid;
		mDevicePWD = pwd;
	}
	
	/**
	 * mIOTCHomeAutomationCtrl is assigned inside the thread, and queryDevicePasswordCompleted
	 * later reads devVer from it.
	 */
	public void startCheck(){
		if(mRDTListener != null) {	/* If mRDTListener != null, goto Connect RDT */
        	Thread mConnectRDTThread = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();
    								
    				Glog.D(TAG, "Connect RDT with UID");
    				beginQueryDeviceClassCodeAndProdName();
    			}			
    		});
    		mConnectRDTThread.start();
        }
	}
	
	/**
	 * With isIntent true the camera stays connected and only this listener is removed; with false
	 * the camera is also disconnected. Passing null to removeCallbacksAndMessages drops every
	 * pending message and callback.
	 */
	public void quit(boolean isIntent){
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			if(isIntent == false)
				mCamera.disconnect();
		}
		
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	/**
	 * Only events for this object's own camera are handled. Code 4 disconnects and reports -1.
	 * Codes 1 and 2 are ignored. Any other code disconnects and reports -2.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if(camera == mCamera){
			if(resultCode == 4)
			{
				if (mCamera != null) 
					mCamera.disconnect();
				if(mListener != null)
					mListener.getCheckingErr(-1);
			}
			else if(resultCode == 1 ||
					resultCode == 2)
				return;
			else {
				if (mCamera != null) 
					mCamera.disconnect();
				if(mListener != null)
					mListener.getCheckingErr(-2);
			}
		}
	}

	/**
	 * Code 2 reports the connected camera and clears mRDTListener, so later RDT callbacks stop
	 * forwarding. Code 5 reports -3 and code 6 reports -2, each after a disconnect. Other codes do
	 * nothing.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if(mCamera==camera){
			if (resultCode == 2) {
				if (mListener != null) {
					if (mCamera != null) {
						mListener.getConnected(mCamera);
	    				if(mRDTListener != null)
	    					mRDTListener = null;
					}
				}					
			}
			else if (resultCode == 5) {
				if (mCamera != null) 
					mCamera.disconnect();
				if(mListener != null)
					mListener.getCheckingErr(-3);
			}
			else if (resultCode == 6) {
				if (mCamera != null) 
					mCamera.disconnect();
				if(mListener != null)
					mListener.getCheckingErr(-2);
			}
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		
	}

	@Override
	public void queryDeviceTimeOut() {
		Glog.D("Rowan", TAG + ",queryDeviceTimeOut!!!");
		if(mRDTListener != null)
			mRDTListener.getRDTCheckingErr(1, 1, 1);
	}

	/**
	 * Stores the product name and class code for the password callback to report. Only an IP
	 * camera switches to the camera flow, which uses the fixed user "admin". Clearing mRDTListener
	 * there means the password result is no longer forwarded.
	 */
	@Override
	public void queryDeviceCompleted(String strProdName,
			ClassCode usDevClassCode) {
		Glog.D("Rowan", TAG + ",queryDeviceCompleted!!!");

		strRDTProdName = strProdName;
		usRDTDevClassCode = usDevClassCode;
		
		if(usDevClassCode == ClassCode.IP_Camera) {
			/* for Camera Flow */
			mRDTListener = null;
			if(mListener != null) {
				mCamera = new MyCamera(mDeviceName, mDeviceUID, "admin", mDevicePWD);
				Thread mConnectThread = new Thread(new Runnable() {
					@Override
					public void run() {
						mCamera.registerIOTCListener(CheckDeviceAlive.this);
						mCamera.connect(mDeviceUID);
						mCamera.start( 0, "admin", mDevicePWD);
					}		
				});
				mConnectThread.start();
			}
		}
	}

	/**
	 * The device's error codes are not forwarded; the RDT listener gets the fixed values 5566,
	 * 7788 and 0.
	 */
	@Override
	public void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub) {
		Glog.D("Rowan", TAG + ",queryDeviceFailed!!!");

		if(mRDTListener != null)
			mRDTListener.getRDTCheckingErr(5566, 7788, 0);
	}

	/**
	 * Reports the gathered results: the name and class code from queryDeviceCompleted, the Wi-Fi
	 * code (or -1) and devVer. The switch has only a default branch, so it has no effect.
	 */
	@Override
	public void queryDevicePasswordCompleted(String strPassword,
			short pPassResponse) {
		Glog.D("Rowan", TAG + ",queryDevicePasswordCompleted!!! , pPassResponse:" + pPassResponse);
		
		pRDTPassResponse = pPassResponse;
		switch(pPassResponse){
		default:
	
			break;
		}
		
		if(mRDTListener != null)
			mRDTListener.getRDTDeviceCompleted(strRDTProdName, usRDTDevClassCode, pRDTPassResponse, RDTc15WiFiResponse, mIOTCHomeAutomationCtrl.devVer);
	}

	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(
			ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse) {
		Glog.D("Rowan", TAG + ",queryDeviceWiFiListAndSetWiFiCompleted!!!");	
		
		RDTc15WiFiResponse = c15WiFiResponse;
	}
	
	/* RDT Test, Query Device ClassCode and Prod Name. */
	void beginQueryDeviceClassCodeAndProdName(){
		
		// The query is sent only for a 20-character UID; for any other length nothing is sent, so
		// no callback reaches either listener.
		if(mDeviceUID.length() == 20)
			mIOTCHomeAutomationCtrl.queryDeviceClassCodeAndProdName(mDeviceUID, mDevicePWD, 20, this);
	}
}
