/*
 * Runs the verification step of adding a device, using the device name, UID, password and network
 * details passed in the launching intent. If the wired flag is set, it starts a CheckDeviceAlive
 * check; otherwise it starts an EasyWiFiSetting run that also gets the device AP and home Wi-Fi
 * credentials. Failures come back through getCheckingErr and are shown as a modal OK dialog, and
 * the dialog's click ends the page with result 80 or cancel. A successful connection either opens
 * the forced password page under request 6, whose outcome is passed back as 81 or cancel, or
 * returns 79 after a short delay. onDestroy stops whichever helper was started.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.ClassCode;

import general.CheckDevListener;
import general.CheckDeviceAlive;
import general.CheckRDTDevListener;
import general.EasyWiFiSetting;

/**
 * Implements the dialog listener and both check listeners, so the OK dialogs and the device-check
 * helper report back to this instance.
 */
public class AddDeviceCheckActivity extends Activity implements Custom_Ok_Dialog.DialogListener, CheckDevListener, CheckRDTDevListener
{
    /**
     * Used only as a prefix in the debug logs of the RDT callbacks.
     */
    String TAG = "AddDeviceCheckActivity";
    private String mDevicePWD;
    private String mDevAP;    
    private String mDevAPPwd;
    private String mDeviceName;
    private String mDeviceUID;
    
    /**
     * onCreate creates only one of these two helpers, chosen by mIsWired, and the other stays
     * null; onDestroy relies on that to quit only the started one.
     */
    private EasyWiFiSetting mEasyWiFi;
    private CheckDeviceAlive mCheckDev;
    private String mWifiSSID;
    private String mWifiPassword;
    private boolean mIsWired;
    /**
     * Static, so it outlives this instance; it holds the connected camera only when the forced
     * password page is opened, and getConnected clears it on the other path.
     */
    public static MyCamera mTempCamera = null;
    /**
     * Created with the activity on the main thread, so the delayed finish posted in getConnected
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Passed to quit() in onDestroy. It is true only while the forced-password page is being opened,
     * and onResume resets it.
     */
    private boolean mIsItent = false; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Installs the custom title bar layout before the content view, and then looks up its text
    	// view to set the page title.
    	ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_add_new_device));
		
		setContentView(R.layout.add_device_check_wifi_setting); 
		
		// Any missing string extra becomes null; getConnected later reads the length of
		// mDevicePWD, so the caller must supply "pwd".
		mDeviceName = getIntent().getStringExtra("name"); 
		mDeviceUID = getIntent().getStringExtra("uid");        
		mDevicePWD = getIntent().getStringExtra("pwd");  		
		mWifiSSID = getIntent().getStringExtra("ssid");        
		mWifiPassword = getIntent().getStringExtra("wifi_pwd");         
		mDevAP = getIntent().getStringExtra("ap");        
		mDevAPPwd = getIntent().getStringExtra("ap_pwd");     
		mIsWired = getIntent().getBooleanExtra("is_wired", false);
		
		// Wired devices need only the liveness check with name, UID and password; the Wi-Fi path
		// also needs the device AP and target network credentials to push the setting.
		if(mIsWired){
		    mCheckDev = new CheckDeviceAlive(this, this, this, mDeviceName, mDeviceUID, mDevicePWD);
		    mCheckDev.startCheck();
		}else{
		    mEasyWiFi = new EasyWiFiSetting(this,this,this,mDeviceName,mDeviceUID,mDevicePWD, mDevAP, mDevAPPwd, mWifiSSID, mWifiPassword, mDevAPPwd);
		    mEasyWiFi.startSetWiFi();
		}
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		mIsItent = false;
		// Registered again on every resume, so dialog clicks reach this instance after it returns
		// from the password page.
		Custom_Ok_Dialog.registDialogListener(this);
		
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Both checks are null-guarded because only one helper exists; mIsItent tells the helper
        // whether the page is closing while the password page is open.
        if(mEasyWiFi != null)  mEasyWiFi.quit(mIsItent);
        if(mCheckDev != null)  mCheckDev.quit(mIsItent);
    
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 6, the forced password page, is handled; other result codes from it leave
        // this page open.
        switch (requestCode) {
        case 6:
            switch (resultCode) {
            case Activity.RESULT_OK:
                // On success the password page's data is forwarded unchanged, under result 81, to
                // whoever opened this page.
                setResult(81, data);
                finish();                
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
                break;
            case Activity.RESULT_CANCELED:
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
                break;
            }
            break;
        }
    }
    
    @Override
    public void click(int request) {
    	// A request of 0 ends the page with result 80; any other value ends it as cancelled.
    	if(request==0)
    		setResult(80);
    	else
    		setResult(Activity.RESULT_CANCELED);	
    	
    	finish();
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
    	
    }
     
    @Override
    public boolean onKeyDown(int KeyCode,KeyEvent event){  
        switch(KeyCode){  
            // Back finishes with the slide-out animation and returns false instead of passing the
            // key to the default handling.
            case KeyEvent.KEYCODE_BACK:{                         
                finish();               
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
                return false;  
            }
        }
        return super.onKeyDown(KeyCode, event);  
    }
    
    @Override
    public void getCheckingErr(int result) {
        // Copied into a final local so the anonymous Runnable can read it; runOnUiThread then
        // shows the dialog on the UI thread.
        final int fResult = result;
        runOnUiThread(new Runnable()
        {
            public void run()
            {        
        
                // Each known negative code picks its own message, and every dialog ignores outside
                // touches so the user must press OK; any code not listed shows nothing.
                switch(fResult){
                    case -3:
                        // Only this case depends on the mode, passing 1 when wired and 0 for Wi-Fi
                        // setup; -1, -2 and -4 always pass 1, and -5 to -9 always pass 0.
                        Custom_Ok_Dialog dlgCheckFailedPwd = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_pws_not_correct).toString(), getText(R.string.ok).toString(),(mIsWired)?1:0);
                        dlgCheckFailedPwd.setCanceledOnTouchOutside(false); 
                        Window window = dlgCheckFailedPwd.getWindow();
                        window.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckFailedPwd.show();
                        break;
                    case -2:
                        Custom_Ok_Dialog dlgCheckFailed = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_check_failed).toString(), getText(R.string.ok).toString(),1);
                        dlgCheckFailed.setCanceledOnTouchOutside(false); 
                        Window windowF = dlgCheckFailed.getWindow();
                        windowF.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckFailed.show();
                        break;                      
                    case -1:
                        Custom_Ok_Dialog dlgCheckUnknown = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_check_unknown).toString(), getText(R.string.ok).toString(),1);
                        dlgCheckUnknown.setCanceledOnTouchOutside(false); 
                        Window windowU = dlgCheckUnknown.getWindow();
                        windowU.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckUnknown.show();
                        break;
                    case -4:
                        Custom_Ok_Dialog dlgCheckFailedSet = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_set_wifi).toString(), getText(R.string.ok).toString(),1);
                        dlgCheckFailedSet.setCanceledOnTouchOutside(false); 
                        Window windowS = dlgCheckFailedSet.getWindow();
                        windowS.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckFailedSet.show();
                        break;
                    case -5:
                        Custom_Ok_Dialog dlgCheckFailedSes = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_create_session).toString(), getText(R.string.ok).toString(),0);
                        dlgCheckFailedSes.setCanceledOnTouchOutside(false); 
                        Window windowSes = dlgCheckFailedSes.getWindow();
                        windowSes.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckFailedSes.show();
                        break;
                    case -7:
                        Custom_Ok_Dialog dlgCheckFailedChan = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_create_channel).toString(), getText(R.string.ok).toString(),0);
                        dlgCheckFailedChan.setCanceledOnTouchOutside(false); 
                        Window windowChan = dlgCheckFailedChan.getWindow();
                        windowChan.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckFailedChan.show();
                        break;
                    case -6:
                        Custom_Ok_Dialog dlgCheckFailedAP = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_cant_connect_AP).toString(), getText(R.string.ok).toString(),0);
                        dlgCheckFailedAP.setCanceledOnTouchOutside(false); 
                        Window windowAP = dlgCheckFailedAP.getWindow();
                        windowAP.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckFailedAP.show();
                        break;
                    case -8:
                        Custom_Ok_Dialog dlgCheckFailedWifi = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_failed_get_wifilist).toString(), getText(R.string.ok).toString(),0);
                        dlgCheckFailedWifi.setCanceledOnTouchOutside(false); 
                        Window windowWifi = dlgCheckFailedWifi.getWindow();
                        windowWifi.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dlgCheckFailedWifi.show();
                        break;
                    case -9:
                    	Custom_Ok_Dialog dlgCheckFailedN = new Custom_Ok_Dialog(AddDeviceCheckActivity.this, getText(R.string.tips_network_unreachable).toString(), getText(R.string.ok).toString(),0);
                    	dlgCheckFailedN.setCanceledOnTouchOutside(false); 
                    	Window windowNetwork = dlgCheckFailedN.getWindow();
                    	windowNetwork.setWindowAnimations(R.style.setting_dailog_animstyle);
                    	dlgCheckFailedN.show();
                    	break;
                }
            }
        });
    }
    
    @Override
    public void getConnected(MyCamera camera) {
        // The password is accepted only if it is 8 to 20 characters long and matches, as a whole
        // string, letters then digits or digits then letters. For example, "abcd1234" is accepted,
        // while "a1b2c3d4", "abcdefgh" and "abc123" each open the change page.
        if((mDevicePWD.length()<8 || mDevicePWD.length()>20|| !(mDevicePWD.matches("[a-zA-Z]+[0-9]+") || mDevicePWD.matches("[0-9]+[a-zA-Z]+"))))
        {
            //Go to forcing password changing page
            mTempCamera = camera;
            // Set before startActivityForResult so that quit() gets true if this page is
            // destroyed while the password page is open.
            mIsItent = true;
        
            Intent intent = new Intent(AddDeviceCheckActivity.this, ForciblePwdChangingActivity.class);
            intent.putExtra("pwd", mDevicePWD);
            startActivityForResult(intent, 6);   
        }else
        {
            // The camera is disconnected before finishing, so no open connection is left behind.
            camera.disconnect();
            mTempCamera = null;
            // Ends the page with result 79 after 1500 ms instead of at once.
            handler.postDelayed(new Runnable()
            {

                public void run()
                {                              
                    AddDeviceCheckActivity.this.setResult(79);
                    AddDeviceCheckActivity.this.finish();                
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
                }
            }, 1500);                 
        }
    
    }   
    
	@Override
	public void getRDTCheckingErr(int nErrorCodeMain, int nErrCodeSub,
			int nTimeOut) {
		 // The RDT error callback only writes a debug log and changes no state.
		 Glog.D("Halvard", TAG +",getRDTCheckingErr!!!");
	}

	@Override
	public void getRDTDeviceCompleted(String strProdName,
			ClassCode usDevClassCode, short pPassResponse, int c15WiFiResponse, char[] devVer) {
		 // The RDT completion callback also only logs and ignores all of its arguments.
		 Glog.D("Halvard", TAG +",getRDTDeviceCompleted!!!");
	}

}
