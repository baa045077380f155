/*
 * Drives the screen where a user puts a gateway into sensor-pairing mode and records the sensors
 * it reports. onCreate reads the launch extras and finds the gateway in AllDeviceList, or creates
 * a new connection through SmartDevFactory. It then registers the activity as the gateway's sensor
 * delegate. Tapping the pairing image starts a looping animation, sends cmdAddAccessoryItems and
 * arms a 25-second timeout; receiveAccessoryAll then stores new accessories in memory and in the
 * database. The flags pairing and addSensorComplete are shared by the UI thread, the timeout
 * handler, the animation callback and the worker thread, and the animation's finish callback
 * closes the screen with its result.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TimerTask;

public class Activity_Add_Sensor_Pairing extends GiSherlockActivity implements IRegisterSmartDevListener, View.OnClickListener,
        Serializable, IRegisterGatewaySensorListener {
    /**
     * Values of the "AddDevice" extra; they select which extra keys name the device and whether
     * the bottom bar with the Later option is shown.
     */
    public static final int FLOW_TYPE_FIND_DEVICE = 0;
    public static final int FLOW_TYPE_ADD_NEW_GATEWAY = 1;

    /* Layout */
    String TAG = "Activity_Add_Sensor_Pairing";
    private RelativeLayout mBottom_bar = null;
    private TextView mTxtLater = null;
    private ImageButton bar_right_btn;
    private ImageButton bar_left_btn;

    private TUTK_Gateway mGateway;
    private ImageView view_device_abocom_outlet_0_imageView = null;
    private String strUid = null;
    private ClassCode classcode = ClassCode.UNKNOWN;
    /**
     * Three-element version taken from the DEVICEVERSION extra and copied onto the gateway's
     * control object when present.
     */
    private char[] devVer;
    CustomAnimationDrawable cad;

    /* Extra Variable */
    private int nFlowType = FLOW_TYPE_FIND_DEVICE;
    /**
     * Set only when onCreate had to create the device itself; back disconnects it, while a gateway
     * found in AllDeviceList is left connected.
     */
    private SmartDevBase mSmartDevBase = null;
    /**
     * pairing is true from the tap until success, timeout or leaving; addSensorComplete tells the
     * animation callback to finish the screen; pairTimeout records that the last attempt timed
     * out.
     */
    private boolean pairing = false;
    private boolean addSensorComplete = false;
    private boolean pairTimeout = false;

    // timeout
    private final static int MSG_WHAT_PAIRING_TIMEOUT = 1;
    /**
     * 25,000 ms after the tap, the handler cancels the attempt unless back(true) has already
     * removed the message.
     */
    private final static int TIMEOUT_PAIRING = 25 * 1000;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);

        TextView tv = (TextView) findViewById(R.id.bar_text);
        tv.setText(getText(R.string.title_activity_gateway));

        setContentView(R.layout.activity_add_sensor_pairing);

        bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.INVISIBLE);

        bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
        bar_right_btn.setVisibility(View.INVISIBLE);

        mBottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
        mTxtLater = (TextView) findViewById(R.id.txt_Later);
        mTxtLater.setOnClickListener(this);

        Glog.E("Live", "onCreate:" + TAG);

        /* Find View */
        findView();


        // The flow type chooses between dev_uid/dev_classcode and the fallback keys
        // UID/DEVICE_CLASS_CODE; an absent AddDevice value reads as 0, which is the find-device
        // flow.
        Bundle bundle = this.getIntent().getExtras();
        nFlowType = bundle.getInt("AddDevice");
        switch (nFlowType) {
            case FLOW_TYPE_FIND_DEVICE:
                strUid = bundle.getString("dev_uid");
                classcode = ClassCode.map(bundle.getShort("dev_classcode"));
                mBottom_bar.setVisibility(View.GONE);
                break;
            case FLOW_TYPE_ADD_NEW_GATEWAY:
                strUid = bundle.getString("dev_uid");
                classcode = ClassCode.map(bundle.getShort("dev_classcode"));
                mBottom_bar.setVisibility(View.VISIBLE);
                break;
            default:
                strUid = bundle.getString("UID");
                classcode = ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE"));
                break;
        }

        if (bundle.containsKey("DEVICEVERSION")) {
            int ver[] = bundle.getIntArray("DEVICEVERSION");
            // Only the first three entries are used, each cast to char.
            devVer = new char[]{(char) ver[0], (char) ver[1], (char) ver[2]};
        }
        //Check TUTKGateway is existed or not.
        if (strUid != null)
            mGateway = AllDeviceList.getGatewayByUID(strUid);

        // With no known gateway, a new device is built from the extras, with location 0 and this
        // activity as its listener.
        if (mGateway == null) {
            String strPwd = bundle.getString("dev_pwd");
            String strProdName = bundle.getString("dev_prodName");
            String strName = bundle.getString("dev_Name");
            int nSmartLoc = 0;
            mSmartDevBase = null;
            mSmartDevBase = SmartDevFactory.onStart_NewSmartDev(strUid, classcode, strPwd, strProdName, strName,
                    nSmartLoc, this);

            // Any class code other than IP_Camera is treated as a gateway and cast to
            // TUTK_Gateway.
            if (classcode != ClassCode.IP_Camera) {
                if (mSmartDevBase != null) {
                    mGateway = (TUTK_Gateway) mSmartDevBase;
                    mGateway.delegate_Gateway_Sensor = this;
                }
            }
        } else {
            mGateway.delegate_Gateway_Sensor = this;
        }

        if (devVer != null) {
            mGateway.mIotcHACtrl.devVer = devVer;
        }


    }

    private void findView() {
        view_device_abocom_outlet_0_imageView = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
        view_device_abocom_outlet_0_imageView.setImageResource(R.drawable.btn_pairing_n);
        view_device_abocom_outlet_0_imageView.setOnClickListener(btnListener);
    }


    @Override
    protected void onDestroy() {
        // Dropping the pending timeout keeps the handler from touching views after the activity is
        // gone; the delegate is cleared only if no other listener has replaced this one.
        if (handlerUI != null) {
            handlerUI.removeMessages(MSG_WHAT_PAIRING_TIMEOUT);
        }
        if (mGateway != null && mGateway.delegate_Gateway_Sensor == this) {
            mGateway.delegate_Gateway_Sensor = null;
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void back(boolean enterSensorPage) {

        if (mSmartDevBase != null) {
            mSmartDevBase.disconnect();
            mSmartDevBase = null;
        }

        if (!enterSensorPage) {
            pairing = false;
            Intent intent = new Intent();
            intent.putExtra("enterGatewaySensorListPage", enterSensorPage);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            handlerUI.removeMessages(MSG_WHAT_PAIRING_TIMEOUT);
            pairing = false;
            addSensorComplete = true;
            pairTimeout = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key repeats from a held button do not call back again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back(false);
        }

        return super.onKeyDown(keyCode, event);

    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onClick(View clickView) {

        Intent intent;


        switch (clickView.getId()) {

            // back(false) sets its own result after this one, so the activity returns
            // enterGatewaySensorListPage false.
            case R.id.txt_Later:
                intent = new Intent();
                setResult(RESULT_OK, intent);
                back(false);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.bar_left_btn:
                back(false);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }


    @Override
    public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
        Glog.E(TAG, "connectionStatusChanged");

    }

    @Override
    public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
        Glog.E(TAG, "didCompleteReadData");

    }

    @Override
    public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
        Glog.E(TAG, "didCompleteWriteData");

    }

    @Override
    public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
        Glog.E(TAG, "didResponse_queryDevicePassword");

    }

    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_device_abocom_outlet_0_imageView: {
                    // Only a TUTKGateway class code starts pairing, and a tap while pairing is
                    // already true is ignored.
                    switch (classcode) {
                        case TUTKGateway:
                            if (mGateway != null && !pairing) {
                                view_device_abocom_outlet_0_imageView.setImageResource(R.drawable.kalay_ani_light_pairing);
                                // Each pass of the animation ends in onAnimationFinish. It
                                // finishes the activity once addSensorComplete is set and restarts
                                // the animation while pairing stays true. Otherwise it leaves the
                                // animation stopped, which is the state after a timeout.
                                cad = new CustomAnimationDrawable((AnimationDrawable) getResources().getDrawable(
                                        R.drawable.kalay_ani_light_pairing)) {
                                    @Override
                                    void onAnimationFinish() {
                                        if (addSensorComplete) {
                                            stop();
                                            Intent intent = new Intent();
                                            intent.putExtra("enterGatewaySensorListPage", true);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        } else if (pairing) {
                                            stop();
                                            start();
                                        }
                                    }
                                };
                                view_device_abocom_outlet_0_imageView.setBackgroundDrawable(cad);
                                // The flags are reset before the command is sent, so a quick reply
                                // from the gateway already sees pairing as true and is handled.
                                addSensorComplete = false;
                                pairing = true;
                                pairTimeout = false;
                                cad.start();

                                mGateway.cmdAddAccessoryItems();

                                // If no accepted reply with a new accessory arrives within 25,000
                                // ms, this message resets the screen.
                                handlerUI.sendEmptyMessageDelayed(MSG_WHAT_PAIRING_TIMEOUT, TIMEOUT_PAIRING);
                            }
                            break;
                    }
                    break;
                }

            }
        }
    };

    protected Handler handlerUI = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {


            switch (message.what) {
                // Guarded by cad, which exists only after a pairing tap; clearing pairing makes
                // later receiveAccessoryAll replies be ignored, and the image returns to its idle
                // picture.
                case MSG_WHAT_PAIRING_TIMEOUT:
                    if (cad != null) {
                        Toast.makeText(Activity_Add_Sensor_Pairing.this, "pairing failed", Toast.LENGTH_SHORT).show();
                        pairing = false;
                        addSensorComplete = false;
                        pairTimeout = true;
                        cad.stop();
                        cad.selectDrawable(0);
                        view_device_abocom_outlet_0_imageView.setImageResource(R.drawable.btn_pairing_n);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public void receive_30_Device_Report() {
    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        // Only the first push entry is checked; status 0x01 shows the report dialog.
        if (pushDataInfo.get(0).status == 0x01) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        if (pushDataInfo.get(0).status == 0x01) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    @Override
    public void receiveAccessoryAll(String uid, int paringStatus, int amount, final Accessory[] accessorys,
                                    boolean isLastCMD) {
        // Replies are ignored unless an attempt is active, so responses after a timeout or
        // completion have no effect.
        if (pairing) {
            if (paringStatus == 0x01) { // Accept
                // Database work runs off the UI thread; the toast is posted back to the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        DatabaseManager manager = new DatabaseManager(Activity_Add_Sensor_Pairing.this);

                        // A missing accessory array only re-sends the add command, asking the
                        // gateway again.
                        if (accessorys == null || mGateway == null) {
                            if (mGateway != null)
                                mGateway.cmdAddAccessoryItems();
                            return;
                        }

                        // resend stays true only when every reported accessory is already in the
                        // database, which includes an empty array. For example, three
                        // already-stored accessories cause another cmdAddAccessoryItems, while one
                        // unknown accessory is stored and ends the attempt.
                        boolean resend = true;
                        // Locking the shared list keeps each contains-then-add pair together
                        // against other code that synchronizes on the same list.
                        synchronized (AllDeviceList.mAccessoryList) {
                            for (int j = 0; j < accessorys.length; j++) {
                                // An accessory already in the shared list is not added to the
                                // gateway's list either.
                                if (!AllDeviceList.mAccessoryList.contains(accessorys[j])) {
                                    AllDeviceList.mAccessoryList.add(accessorys[j]);
                                    mGateway.pAccessory.add(accessorys[j]);
                                }

                                // The database check is separate from the in-memory one and is
                                // keyed on UID, AID and type.
                                if (!manager.haveAccessory(accessorys[j].getUID(), accessorys[j].getAID(),
                                        accessorys[j].getType())) {
                                    manager.addAccessory(accessorys[j].getUID(), accessorys[j].getAID(),
                                            accessorys[j].getType(), null);
                                    resend = false;
                                }
                            }
                        }

                        if (resend) {
                            mGateway.cmdAddAccessoryItems();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activity_Add_Sensor_Pairing.this, "added success", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Marks completion; the running animation closes the screen when its
                            // current pass ends.
                            back(true);
                        }

                    }
                }.start();
            } else if (paringStatus == 0x02) { // refuse (paring fail)
                Toast.makeText(this, "paired fail", Toast.LENGTH_SHORT).show();
            } else if (paringStatus == 0x03) { // repeat paired
                Toast.makeText(this, "repeat paired", Toast.LENGTH_SHORT).show();
            } else if (paringStatus == 0x04) { // paired is full
                Toast.makeText(this, "paired is full", Toast.LENGTH_SHORT).show();
            } else if (paringStatus == 0x05) { // paired time out
                Toast.makeText(this, "paired time out", Toast.LENGTH_SHORT).show();
            } else if (paringStatus == 0x06) {
                Toast.makeText(this, "system busy can't enter paired mode.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void receive_29_DevVer(String uid) {
    }

    @Override
    public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
    }

    public class timerTask extends TimerTask {

        @Override
        public void run() {
        }
    }

    /**
     * Adds a finish callback to AnimationDrawable: start schedules onAnimationFinish after the sum
     * of all frame durations.
     */
    public abstract class CustomAnimationDrawable extends AnimationDrawable {

        Handler mAnimationHandler;

        public CustomAnimationDrawable(AnimationDrawable aniDrawable) {

            /* Add each frame to our animation drawable */
            for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
                // Frames and their durations are copied one by one from the given drawable.
                this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
            }
        }

        @Override
        public void start() {
            super.start();
             /*
             * Call super.start() to call the base class start animation method.
             * Then add a handler to call onAnimationFinish() when the total
             * duration for the animation has passed
             */
            mAnimationHandler = new Handler();
            // A new Handler is created on each start and bound to the calling thread's looper, so
            // each restart from onAnimationFinish schedules exactly one new callback.
            mAnimationHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onAnimationFinish();
                }

            }, getTotalDuration_2());

        }

        /**
         * Sums the frame durations; for example, frames of 100, 200 and 300 ms give 600 ms.
         */
        public int getTotalDuration_2() {
            int iDuration = 0;

            for (int i = 0; i < this.getNumberOfFrames(); i++) {
                iDuration += this.getDuration(i);
            }

            return iDuration;
        }

        /**
         * Called at the end of each pass; the subclass decides whether to stop, restart or finish.
         */
        abstract void onAnimationFinish();
    }

}
