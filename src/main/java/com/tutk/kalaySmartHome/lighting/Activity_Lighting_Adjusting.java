/*
 * Shows and drives one lighting accessory that hangs off a gateway: power, colour temperature and,
 * for the Light_1_Dayang class, colour, saturation, brightness and auto colour. onCreate reads the
 * uid, class code, AID and type extras, finds the gateway and accessory in AllDeviceList, makes
 * itself the gateway's sensor delegate and asks for the accessory list. User actions re-attach the
 * gateway's control object to the accessory and then send the command. Gateway callbacks refresh
 * the accessory and post updateUI to the UI thread, which ends the loading animation that a power
 * request or the first start begins. The screen also handles the favorites, schedule, settings and
 * delete buttons.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.HSVMediator;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.schedule.Schedule_Activity;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Activity_Lighting_Adjusting extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener {
    /**
     * Request code for the settings screen; onActivityResult only looks at the returned "delete"
     * extra, not at this code.
     */
    private final static int REQUESTCODE_LIGHTINT_SETTING = 0x00;
    /**
     * Circle colour for the colour control when the light is on; the next two constants are used
     * when it is off and while an answer is awaited.
     */
    private static final int COLOR_DEVICE_OPEN = Color.rgb(0x8C, 0xC1, 0x1F);
    private static final int COLOR_DEVICE_OFF = Color.rgb(0xE9, 0x57, 0x16);
    private static final int COLOR_DEVICE_LOADING = Color.rgb(0xC8, 0xC8, 0xC8);
    private String uid;
    private AccessoryType type;
    private int aid;
    // UI
    private boolean autoColorIsON;
    private SeekBar temperatureCtrl;
    private Button openSetting, removeAccessory, btn_favorites, btn_schedule, settingButton;
    private ImageView powerSwitch;
    private LinearLayout autoColor;
    private ToggleButton autoColorOff;
    private HSVMediator lightColorCtrl;
    private ColorPicker picker;
    private SaturationBar saturation;
    // 設定值
    private Accessory accessory;
    // frame animation
    private AnimationDrawable powerSwitchAnim = null;
    private TUTK_Gateway gateway = null;
    private int prevColor;
    private ImageButton colorPickerMask, brightnessMask, saturationMask,
            temperatureMask;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("");
        setContentView(R.layout.activity_lighting_adjusting);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            uid = bundle.getString("dev_uid");
            classCode = ClassCode.map(bundle.getShort("dev_classcode"));
            aid = bundle.getInt("accessoryAID");
            type = AccessoryType.map(bundle.getInt("type"));
            // Only these four class codes look up a gateway. For any other code, gateway and
            // accessory stay null, and every block guarded on them below is skipped.
            switch (classCode) {
                case TUTK_Light:
                case TUTKGateway:
                case Light_1_Dayang:
                case Light_2_Dayang:
                    gateway = AllDeviceList.getGatewayByUID(uid);
                    if(gateway != null)
                    {
                        // The gateway keeps one delegate reference, so this screen now gets its
                        // accessory callbacks until another screen replaces it or onDestroy clears
                        // it.
                        gateway.delegate_Gateway_Sensor = this;
                    	accessory = AllDeviceList.getAccByUIDAID(uid, aid);
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            // Asks the gateway for all accessories of this type; the answer comes
                            // back through receiveAccessoryAll.
                            gateway.cmd24GetAllAccessory(accessory.getType());
                        }
                    }
                    break;
            }
        }
        saturation = (SaturationBar) findViewById(R.id.saturationbar);
        picker = (ColorPicker) findViewById(R.id.picker);
        // Runs after the accessory lookup so the colour mediator starts from the accessory's
        // stored colour, or white when no accessory was found.
        colorPickerSetting();

        powerSwitch = (ImageView) findViewById(R.id.power_button);
        powerSwitch.setOnClickListener(this);

        openSetting = (Button) findViewById(R.id.btn_stg);
        openSetting.setOnClickListener(this);

        removeAccessory = (Button) findViewById(R.id.btn_dlt);
        removeAccessory.setVisibility(View.VISIBLE);
        removeAccessory.setOnClickListener(this);

        btn_favorites = (Button) findViewById(R.id.btn_favorites);
        btn_favorites.setOnClickListener(this);
        DatabaseManager db = new DatabaseManager(this);
        // A result of 1 from getFavoritesUID marks the uid as a favourite, so the button starts in
        // its highlighted state.
        if(db.getFavoritesUID(uid) == 1) btn_favorites.setBackgroundResource(R.drawable.btn_collection_h);

        btn_schedule = (Button) findViewById(R.id.btn_schedule);
        btn_schedule.setOnClickListener(this);

        autoColor = (LinearLayout) findViewById(R.id.autoColor);
        autoColorOff = (ToggleButton) findViewById(R.id.autoColorOff);
        autoColorOff.setOnClickListener(this);

        colorPickerMask = (ImageButton) findViewById(R.id.pickerMask);
        brightnessMask = (ImageButton) findViewById(R.id.valuebarMask);
        saturationMask = (ImageButton) findViewById(R.id.saturationbarMask);
        temperatureMask = (ImageButton) findViewById(R.id.seekBarTemperatureMask);
        // powerON is still false at this point, so the masks go up for an off light and the
        // loading animation runs until setPowerOn gets the real state.
        updatePowerStatus(true);
        if(gateway != null && accessory != null)
        {
            // Title order: accessory name if it is non-empty, otherwise the gateway name,
            // otherwise "Light". A non-empty accessory name is also copied into gateway.mstrName,
            // which the favourites button later saves.
            if(accessory.getName() != null && accessory.getName().equals("") == false){
            	title.setText(accessory.getName());
            	if(accessory.getName().equals(gateway.mstrName) == false) gateway.mstrName = accessory.getName();
            }
            else if(gateway.mstrName != null && gateway.mstrName.equals("") == false)
            	title.setText(gateway.mstrName);
            else title.setText("Light");
            
            if(classCode == ClassCode.Light_1_Dayang) {
                try {
                    // A stored auto-colour value of exactly 1 counts as on; any other value leaves
                    // the toggle unchecked.
                    autoColorIsON = (accessory.getDayangLightingAutoColor() == 1) ? true
                            : false;
                    autoColorOff.setChecked(autoColorIsON);
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                }
            } else {
                // Classes other than Light_1_Dayang get no colour, saturation or brightness
                // controls, and their masks are hidden too.
                picker.setVisibility(View.GONE);
                saturation.setVisibility(View.GONE);
                colorPickerMask.setVisibility(View.GONE);
                brightnessMask.setVisibility(View.GONE);
                saturationMask.setVisibility(View.GONE);
            }

        }
        temperatureCtrl = (SeekBar) findViewById(R.id.seekBarTemperature);
        temperatureCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Sends the colour temperature only when the thumb is released, so a drag sends one
            // command with its final progress rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (accessory != null) {
                        accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                        accessory.sendChangeColorTemperature(seekBar.getProgress());
                    }
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the delegate and asks for fresh data on return, because a screen opened
        // meanwhile may have taken over the gateway's single delegate slot.
        if(gateway != null)
        {
            gateway.delegate_Gateway_Sensor = this;
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                gateway.cmd24GetAllAccessory(accessory.getType());
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen returns a "delete" extra once it has removed the accessory. This
        // screen then passes that intent on to its own caller and closes.
        if(data != null && data.getExtras() != null)
            if(data.getExtras().containsKey("delete")){
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With waitServerAck true, shows the loading animation and loading circle colour while the
     * device has not confirmed yet. With false, stops the animation and picks the button image and
     * circle colour from powerON. Mask visibility is refreshed first in both cases.
     */
    private void updatePowerStatus(boolean waitServerAck) {
        switchMaskVisibilityByIsPowerOn();
        // set power button
        // set color picker status
        if (waitServerAck) {
            if (classCode == ClassCode.Light_1_Dayang)
                powerSwitch.setImageResource(R.drawable.kalay_ani_light_blue_onlineing);
            else powerSwitch.setImageResource(R.drawable.kalay_ani_light_blue_onlineing_on);
            lightColorCtrl.setCircleColor(COLOR_DEVICE_LOADING);
            // The loading drawables set just above are expected to be AnimationDrawables; the
            // reference is kept so a later call with false can stop the animation.
            powerSwitchAnim = (AnimationDrawable) powerSwitch.getDrawable();
            powerSwitchAnim.start();
        } else {
            if (powerSwitchAnim != null) {
                powerSwitchAnim.stop();
            }
            if (classCode == ClassCode.Light_1_Dayang)
            powerSwitch.setImageResource(powerON ==  true ? R.drawable.btn_powerswitch_on : R.drawable.btn_powerswitch_off);
            else  powerSwitch.setImageResource(powerON == true ? R.drawable.btn_lightcontrol_on : R.drawable.btn_lightcontrol_off);
            lightColorCtrl.setCircleColor(powerON == true ? COLOR_DEVICE_OPEN : COLOR_DEVICE_OFF);
        }

    }

    /**
     * For Light_1_Dayang, masks cover the colour, brightness and saturation controls while the
     * light is off. Other classes always hide those controls and mask only the temperature bar
     * while off.
     */
    private void switchMaskVisibilityByIsPowerOn() {
        if (classCode == ClassCode.Light_1_Dayang) {
            colorPickerMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
            brightnessMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
            saturationMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
        } else {
            picker.setVisibility(View.GONE);
            saturation.setVisibility(View.GONE);
            colorPickerMask.setVisibility(View.GONE);
            brightnessMask.setVisibility(View.GONE);
            saturationMask.setVisibility(View.GONE);
            temperatureMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
        }
    }

    // control picker
    public void colorPickerSetting() {
        try {
            this.lightColorCtrl = new HSVMediator(picker, saturation,
                    (SeekBar) findViewById(R.id.seekBarBrightness), accessory != null ? accessory.getColor() : Color.WHITE, accessory);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local view of the light's power state. It is flipped ahead of the device's answer on a tap,
     * then overwritten from the accessory's open status in setPowerOn.
     */
    private boolean powerON = false;
    @Override
    public void onClick(View v) {
        Intent myIntent = new Intent();
        Bundle l_bundle_uid = getIntent().getExtras();
        switch (v.getId()) {
            case R.id.power_button:
                // The state is flipped first and the loading view shown, then the new state is
                // sent as 1 or 0; the display settles only when a report comes back through
                // updateUI.
                switchIsPowerOn();
                updatePowerStatus(true);
                try {
                    if (accessory != null) {
                        accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                        accessory.sendChangeLightingOpenStatus(convertIsPowerOntoOpenStatus(powerON));
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.autoColorOff:
                // The toggle already holds its new checked state when the click arrives, so that
                // state is sent as 1 for on and 0 for off.
                autoColorIsON = ((CompoundButton) v).isChecked();
                try {
                    accessory.sendDayangLightingAutoColor((autoColorIsON) ? 1 : 0);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_schedule:
                // Looks up the gateway again by uid and passes its uid, its class code as a short
                // and this accessory's AID to the schedule screen.
                TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(uid);
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", mDevice.mstrUid);
                bundle.putShort("dev_classcode", (short) mDevice.musClassCode.getValue());
                bundle.putInt("AID", aid);
                myIntent.putExtras(bundle);
                myIntent.setClass(this, Schedule_Activity.class);
                startActivity(myIntent);
                break;
            case R.id.btn_stg:
                // Forwards this screen's own extras unchanged, so the settings screen gets the
                // same uid, class code, AID and type.
                myIntent.putExtras(l_bundle_uid);
                myIntent = myIntent.setClass(this, Activity_Gateway_Sensor_Setting.class);
                startActivityForResult(myIntent, REQUESTCODE_LIGHTINT_SETTING);
				doTransitionNext();
                break;
            case R.id.btn_favorites:
                DatabaseManager db = new DatabaseManager(this);
                // Toggles the favourite: it removes the uid if it is already a favourite, or else
                // adds a row with the gateway name, uid, AID, an empty string and the accessory
                // type. The button image is updated to match.
                if(db.getFavoritesUID(uid) == 1)
                {
                    db.deleteFavoritesUID(uid);
                    btn_favorites.setBackgroundResource(R.drawable.btn_collection_n); 
                }else{
                    db.addFavorites(gateway.mstrName, uid, aid, "",  AllDeviceList.getAccByUIDAID(uid, aid).getType());
                    btn_favorites.setBackgroundResource(R.drawable.btn_collection_h);
                }
                break;
            case R.id.btn_dlt:
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
                TextView text = new TextView(this);
                // Converts 10 dp and 20 dp to pixels for the dialog padding; at a display density
                // of 2.0 they become 20 and 40 pixels.
                int ten = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                int twenty = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                text.setPadding(ten, twenty, ten, twenty);
                text.setTextSize(20);
                text.setText(getString(R.string.listView_Device_MENU_Remove));
                builder.setView(text);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        remove_device();
                    }
                });
                // A null listener just closes the dialog; only the positive button reaches
                // remove_device.
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
                break;
        }
    }

    /**
     * Maps the flag to the open-status values read back in setPowerOn: true gives 1 and false
     * gives 0.
     */
    private int convertIsPowerOntoOpenStatus(boolean isPowerOn) {
        return isPowerOn ? 1 : 0;
    }

    private void switchIsPowerOn() {
        if (powerON == true) {
            powerON = false;
        } else {
            powerON = true;
        }
    }

    /**
     * Set from the intent in onCreate and checked by the layout, power and mask logic; UNKNOWN
     * until then.
     */
    private ClassCode classCode = ClassCode.UNKNOWN;

    private Timer timer = null;

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The delegate is cleared only if it still points here, so a screen that has since taken
        // the slot keeps its callbacks.
        if (gateway != null && gateway.delegate_Gateway_Sensor == this) {
            gateway.delegate_Gateway_Sensor = null;
        }
        super.onDestroy();
    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> sensorType) {

    }

    @Override
    public void receiveAccessoryAll(String uid, int pairingStatus, int amount, Accessory[] accessory, boolean isLastCMD) {
        // Handles only a pairing status of 1. The first accessory in the array that matches on
        // UID, AID and type replaces the held one, after taking over its database key and avatar
        // path. The UI refreshes only if such a match was found.
        if (pairingStatus == 1) {
            boolean isUp = false;
            if (accessory != null) {
                for (Accessory acc : accessory) {
                    if (this.accessory.getUID().equals(acc.getUID())) {
                        if (this.accessory.getAID() == acc.getAID()) {
                            if (this.accessory.getType() == acc.getType()) {
                                acc.setDatabasePrimaryKey(this.accessory.getDatabasePrimaryKey());
                                acc.setAvatorPath(this.accessory.getAvatorPath());
                                this.accessory = acc;
                                isUp = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (isUp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        }

    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int pairingStatus, Accessory[] accessory) {

    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int type, byte[] N_DataInfo, boolean isLast) {
        // Merges the raw data for the given type into the held accessory by passing it in as a
        // one-element list and taking the first merged result. A type of zero or less, null data
        // or no accessory leaves everything unchanged.
        if (type > 0 && N_DataInfo != null && accessory != null) {
            List<Accessory> tranferAcc = new ArrayList<Accessory>();
            tranferAcc.add(accessory);
            accessory = AccessoryFactory
                    ._N_27_28_DataInfoMergerAcc(uid, tranferAcc, type, N_DataInfo).get(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }

	@Override
	public void receive_30_Device_Report() {
        Log.d("tester", "30 ---");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUI();
			}
		});
	}

    /**
     * Reloads the accessory from AllDeviceList by uid and AID, so this reference replaces any one
     * set by the callbacks. It then applies power state, colour temperature, colour and name. If a
     * getter throws NoSuchMethodException, the steps after it are skipped.
     */
    private void updateUI()
    {
        accessory = AllDeviceList.getAccByUIDAID(uid, aid);
        if(accessory != null)
        {
            try {
                setPowerOn();
                temperatureCtrl.setProgress(accessory.getColorTemperature());
                lightColorCtrl.setColorUI(accessory);
                title.setText(accessory.getName());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
	public void receive_29_DevVer(String uid) {
			
	}
	
    /**
     * Open status 1 sets power on and 0 sets it off. Any other value keeps the previous powerON,
     * but the display still leaves the loading state because updatePowerStatus(false) always runs.
     */
    private void setPowerOn() throws NoSuchMethodException {
        if (accessory != null) {
            if(accessory.getLightingOpenStatus() == 1 ){
                powerON = true ;
            }else if(accessory.getLightingOpenStatus() == 0) {
                powerON = false ;
            }
            updatePowerStatus(false);
        }
    }

    @Override
    public void receiveDeleteAccessory(String uid, int amount, int[] deleAID) {
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> existData) {
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> existData) {
    }

    /**
     * A message with what equal to 1 asks the gateway again for all accessories of this
     * accessory's type; other message codes are ignored.
     */
    protected Handler handler_resendCMD27 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (accessory != null) {
                        gateway.cmd24GetAllAccessory(accessory.getType());
                    }
                    break;
            }
        }
    };

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void remove_device(){
        // For a TUTKGateway, the removal is done here. The accessory is deleted on the gateway,
        // then from the in-memory list. Next come the local database entries: group membership,
        // groups left unused, the accessory row and its favorite. The gateway itself stays. Other
        // classes hand the removal to deviceDelTask.
        if(gateway.musClassCode == ClassCode.TUTKGateway){
            gateway.cmd20DeleteAccessoryItems(1,new int[] {accessory.getAID()});
            AllDeviceList.deleAccItem(accessory);
            
            DatabaseManager dm = new DatabaseManager(this);
            // Reads the stored row for this UID and AID to get its primary key, which the
            // group-membership delete needs.
            Accessory a = dm.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
            dm.deleteGroupAccessory((int) a.getDatabasePrimaryKey());
            dm.deleteNoUsedGroup();
            dm.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(),false);
            if(dm.getFavoritesUID(uid) == 1){
                dm.deleteFavoritesUIDAID(uid, accessory.getAID());
            }
           
            // Cleared after the last use of its UID and AID, so the database steps above must stay
            // ahead of this line.
            accessory = null;

            Intent myIntent = new Intent();
            Bundle myBundle = new Bundle();
            // Carries the same "delete" flag that onActivityResult watches for, so the caller can
            // tell the accessory was removed.
            myBundle.putBoolean("delete", true);
            myIntent.putExtras(myBundle);
            setResult(RESULT_OK, myIntent);
            doTransitionBack();
        }else{
           
            // Runs the delete task with no arguments. Its dialog listener sets the same "delete"
            // result as the branch above and then closes this screen with the slide-out animation.
            new deviceDelTask(this, gateway, accessory, new Custom_Ok_Dialog.DialogListener() {
                
                @Override
                public void click(int request) {
                    
                    Intent myIntent = new Intent();
                    Bundle myBundle = new Bundle();
                    myBundle.putBoolean("delete", true);
                    myIntent.putExtras(myBundle);
                    setResult(RESULT_OK, myIntent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    
                }
            }).execute(new String[]{});
            
            
        }
    }

}
