package general;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;

import appteam.WifiAdmin;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

/**
 * Puts a new device on the home Wi-Fi. The phone first joins the device's own AP (when one is
 * given), then the device is queried by UID; the query logs in with the device password, changes
 * it to the new password and sends the home SSID and password (op 15). Sibling of
 * CheckDeviceAlive: IP cameras are handed over as a connected MyCamera through CheckDevListener,
 * other devices report through CheckRDTDevListener once the Wi-Fi reply is in.
 */
public class EasyWiFiSetting implements IRegisterIOTCListener, QueryDeviceObserver{
	String TAG = EasyWiFiSetting.class.getSimpleName();
	private Context mContext;
	private CheckDevListener mListener;
	private CheckRDTDevListener mRDTListener;
	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl;
	private MyCamera mCamera = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	private String mDeviceName;
	private String mDeviceUID;
	private String mDevicePWD;
	private String mDevAP;
	private String mDevAPPwd;
	private String mWifiSSID;
	private String mWifiPWD;
	private String mNewPWD;

	String strRDTProdName;
	ClassCode usRDTDevClassCode;
	short pRDTPassResponse = -1;
	private boolean mQuit = false;

	public EasyWiFiSetting(Context context, CheckRDTDevListener RDTlistener, CheckDevListener listener, String name, String uid, String pwd,
			String devAP, String devAPPwd, String ssid, String wifiPwd, String newPwd){
		mContext = context;
		mRDTListener = RDTlistener;
		mListener = listener;
		mDeviceName = name;
		mDeviceUID = uid;
		mDevicePWD = pwd;
		mDevAP = devAP;
		mDevAPPwd = devAPPwd;
		mWifiSSID = ssid;
		mWifiPWD = wifiPwd;
		mNewPWD = newPwd;
	}

	/**
	 * Runs on a new thread. A device AP that cannot be joined reports -6.
	 */
	public void startSetWiFi(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(mDevAP != null && mDevAP.length() > 0) {
					WifiAdmin wifiAdmin = new WifiAdmin(mContext);
					wifiAdmin.openWifi();
					WifiConfiguration config = wifiAdmin.CreateWifiInfo(mDevAP, mDevAPPwd,
							(mDevAPPwd == null || mDevAPPwd.length() == 0) ? 1 : 3);
					if(!wifiAdmin.addNetwork(config)) {
						Glog.E(TAG, "cannot join device AP " + mDevAP);
						reportErr(-6);
						return;
					}
				}
				mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();
				mIOTCHomeAutomationCtrl.strConnectOutSSIDForQueryDevice = mWifiSSID;
				mIOTCHomeAutomationCtrl.strPasswordForQueryDevice = (mWifiPWD == null) ? "" : mWifiPWD;
				mIOTCHomeAutomationCtrl.strNewPassword = mNewPWD;
				Glog.D(TAG, "Set WiFi with UID");
				mIOTCHomeAutomationCtrl.queryDeviceClassCodeAndProdName(mDeviceUID, mDevicePWD, 20, EasyWiFiSetting.this);
			}
		}).start();
	}

	/**
	 * Stops reporting. With isIntent true a connected camera stays connected for the next screen.
	 */
	public void quit(boolean isIntent){
		mQuit = true;
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			if(isIntent == false)
				mCamera.disconnect();
		}
		handler.removeCallbacksAndMessages(null);
	}

	private void reportErr(final int code){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(!mQuit && mListener != null)
					mListener.getCheckingErr(code);
			}
		});
	}

	@Override
	public void queryDeviceTimeOut() {
		Glog.D(TAG, "queryDeviceTimeOut");
		if(!mQuit && mRDTListener != null)
			mRDTListener.getRDTCheckingErr(1, 1, 1);
	}

	@Override
	public void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub) {
		Glog.D(TAG, "queryDeviceFailed " + nErrorCodeMain + "," + nErrCodeSub);
		if(!mQuit && mRDTListener != null)
			mRDTListener.getRDTCheckingErr(5566, 7788, 0);
	}

	/**
	 * The device answered: the progress moves to stage 2.
	 */
	@Override
	public void queryDeviceCompleted(String strProdName, ClassCode usDevClassCode) {
		Glog.D(TAG, "queryDeviceCompleted " + strProdName + " " + usDevClassCode);
		strRDTProdName = strProdName;
		usRDTDevClassCode = usDevClassCode;
		if(!mQuit && mRDTListener != null)
			mRDTListener.getRDTCheckingErr(1, 1, 2);
	}

	/**
	 * A refused login ends here. After a login the query has changed the password to the new one,
	 * so an IP camera goes on to a camera session with it, like CheckDeviceAlive; other devices
	 * wait for the Wi-Fi reply.
	 */
	@Override
	public void queryDevicePasswordCompleted(String strPassword, short pPassResponse) {
		Glog.D(TAG, "queryDevicePasswordCompleted, pPassResponse:" + pPassResponse);
		pRDTPassResponse = pPassResponse;
		if(mQuit)
			return;
		if(pPassResponse != 1) {
			if(mRDTListener != null)
				mRDTListener.getRDTDeviceCompleted(strRDTProdName, usRDTDevClassCode, pPassResponse, -1, mIOTCHomeAutomationCtrl.devVer);
		} else if(usRDTDevClassCode == ClassCode.IP_Camera && mListener != null) {
			mRDTListener = null;
			mCamera = new MyCamera(mDeviceName, mDeviceUID, "admin", mNewPWD);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mCamera.registerIOTCListener(EasyWiFiSetting.this);
					mCamera.connect(mDeviceUID);
					mCamera.start(0, "admin", mNewPWD);
				}
			}).start();
		}
	}

	/**
	 * 1 means the device took the Wi-Fi settings; anything else reports -4.
	 */
	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse) {
		Glog.D(TAG, "queryDeviceWiFiListAndSetWiFiCompleted, c15WiFiResponse:" + c15WiFiResponse);
		if(mQuit || mRDTListener == null)
			return;
		if(c15WiFiResponse == 1)
			mRDTListener.getRDTDeviceCompleted(strRDTProdName, usRDTDevClassCode, pRDTPassResponse, c15WiFiResponse, mIOTCHomeAutomationCtrl.devVer);
		else
			reportErr(-4);
	}

	/**
	 * Camera session: codes 1 and 2 are progress, anything else fails the session (-5).
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if(camera == mCamera && resultCode != 1 && resultCode != 2) {
			mCamera.disconnect();
			reportErr(-5);
		}
	}

	/**
	 * Camera channel: 2 hands the camera over, 5 is a wrong password (-3), 6 a failed channel (-7).
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if(camera != mCamera)
			return;
		if(resultCode == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(!mQuit && mListener != null)
						mListener.getConnected(mCamera);
				}
			});
		} else if(resultCode == 5) {
			mCamera.disconnect();
			reportErr(-3);
		} else if(resultCode == 6) {
			mCamera.disconnect();
			reportErr(-7);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}
}
