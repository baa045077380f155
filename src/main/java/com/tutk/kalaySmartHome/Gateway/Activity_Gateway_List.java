/*
 * Shows the gateways kept in AllDeviceList as a list where each row can be armed or disarmed,
 * switched between three modes, reconnected, opened into its sensor list, or picked for deletion
 * in an edit mode. The activity registers itself as listener and sensor delegate on every gateway,
 * and sends each gateway accessory query 27 through setListener. Callbacks from the gateways
 * update the accessory at AID 0 or connection status and then redraw through rUIAdapter or
 * UIRefresh. GatewayDeviceListAdapter binds rows from smartDevBaseList, and
 * DeviceListItem_OnClickListener turns row taps into sensor-list launches or cmd28SetArmAndmode
 * calls. onDestroy must detach the listeners that onCreate, onStart, onRestart and setListener
 * attach.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Activity_Gateway_List extends GiSherlockActivity implements
        IRegisterSmartDevListener, View.OnClickListener,
        IRegisterGatewaySensorListener {
    static final String UNKNOWN = "";
    static final int NULLAP = 0;
    static final int NOT_CONNECT = 0;
    /**
     * The only message code that handler acts on; it posts rUIAdapter to redraw the rows.
     */
    static final int NOT_CONNECTION_STATUS_CHANGED = 1;
    static final int SEARCHUIDOK = 2;
    static final int MAX_LAN_SEARCH_COUNT = 4;
    private static final int MAX_Connection_Status_COUNT = 10;
    /**
     * Caps the rows added by the resultCode 1 branch of onActivityResult: with 8 rows shown, a
     * newly built gateway is still created and queried but is not appended to smartDevBaseList.
     */
    public static final int GATEWAY_MAX_LIMITS = 8;

    /**
     * Created in onCreate and used by rUIAdapter, UIRefresh, the animation listener and the
     * callbacks to redraw every row.
     */
    public static GatewayDeviceListAdapter gatewayDeviceListAdapter = null;
    private ImageButton bar_left_btn;
    private TextView bar_right_text_btn;
    private ImageButton bar_right_btn;
    private RelativeLayout bottom_bar;

    public static String Ssid = UNKNOWN;
    private int nType = NULLAP;
    String TAG_ActivityLife = "Activity_Life";
    private String TAG = "Activity_Gateway_List";

    private static final int REQUEST_CODE_SMARTHOMEDEVICE_ADD = 0;
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT = 2;
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY = 3;
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_DELETE = 4;
    private Button button_plus = null;
    private boolean bPasswordResponse = false;
    /**
     * Flipped by bar_right_text_btn. While true the rows show checkboxes instead of the more and
     * alarm images, the bottom delete bar replaces button_plus, and tapping a row body opens
     * nothing.
     */
    private boolean isEditMode = false;
    private ImageButton bottom_bar_del_btn;
    /**
     * UIDs picked for deletion. The checkbox listener clears the list before adding, so it holds
     * at most one UID; the delete dialog removes each entry it holds.
     */
    private ArrayList<String> gatewayWantDelete = new ArrayList<String>();

    private ListView listView;
    private GatewayDeviceListAdapter.ViewHolder holder = null;
    /**
     * Backs getCount, getItem and the position lookups in DeviceListItem_OnClickListener; onCreate
     * and UIRefresh reassign it from AllDeviceList.getSDBlistByClassCode.
     */
    List<SmartDevBase> smartDevBaseList = Collections
            .synchronizedList(new ArrayList<SmartDevBase>());

    /**
     * Gateway accessories collected by setListener; receive_27_28_Only_N_DataInfo swaps in the
     * merged list it gets back.
     */
    private List<Accessory> accList;
    private AVIOCTRLDEFs.SMsgAVIoctrlListWifiApResp p;
    private int cmdCountTag = 0;
    /**
     * Built lazily by the first armed row drawn and then shared by every row that is alarming.
     */
    private AlphaAnimation mAlphaAnimation;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom title for the action bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);
        TextView tv = (TextView) findViewById(R.id.bar_text);

        tv.setText(getText(R.string.title_activity_gateway));

        Bundle bundle = getIntent().getExtras();
        // nType ends up as the "TYPE" extra when extras exist and -1 when the activity was started
        // without any.
        nType = NULLAP;
        if (bundle != null)
            nType = bundle.getInt("TYPE");
        else
            nType = -1;

        setContentView(R.layout.activity_gateway_list);

        bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.INVISIBLE);
        bar_left_btn.setOnClickListener(this);
        bar_right_text_btn = (TextView) findViewById(R.id.bar_right_text_btn);
        bar_right_text_btn.setVisibility(View.VISIBLE);
        bar_right_text_btn.setText(getString(R.string.activity_gateway_list_select));
        bar_right_text_btn.setOnClickListener(this);
        // Loaded before the adapter is created so the first getCount already sees the gateways.
        smartDevBaseList = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTKGateway);

        listView = (ListView) findViewById(R.id.lstGatewayList);
        gatewayDeviceListAdapter = new GatewayDeviceListAdapter(this);
        listView.setAdapter(gatewayDeviceListAdapter);

        button_plus = (Button) findViewById(R.id.button_plus);
        button_plus.setOnClickListener(this);

        bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);

        bottom_bar_del_btn = (ImageButton) findViewById(R.id.bottom_bar_btn_delete);
        bottom_bar_del_btn.setOnClickListener(this);

        // When the caller asks for the sensor list straight away, the UID and class code are
        // forwarded to Activity_Gateway_Sensor_List under request code VIEW, so its result comes
        // back through the same path as a tapped row.
        if (bundle != null
                && bundle.getBoolean("enterGatewaySensorListPage") == true) {

            String uid = bundle.getString("dev_uid");
            short classCode = bundle.getShort("dev_classCod");

            Bundle bundle1 = new Bundle();
            bundle1.putString("dev_uid", uid);
            bundle1.putShort("dev_classcode", classCode);

            Intent intent = new Intent();
            intent.putExtras(bundle1);
            intent.setClass(this, Activity_Gateway_Sensor_List.class);
            startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // Without that request, each listed gateway gets this activity as its sensor delegate
            // here; setListener below sets it again for every gateway accessory.
            if (smartDevBaseList.size() > 0) {
                for (int i = 0; i < smartDevBaseList.size(); i++) {
                    TUTK_Gateway device = (TUTK_Gateway) smartDevBaseList.get(i);
                    device.delegate_Gateway_Sensor = this;

                    try {
                        Thread.sleep(250);// 250 ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Runs on both branches, so even when the sensor list opens at once this activity is
        // already registered on every gateway.
        setListener();

    }

    /**
     * Every gateway in AllDeviceList is first given a GATEWAY accessory at AID 0 if it has none,
     * because getView, the arm handlers and receive_27_28_AccessoryUpdate all read
     * AllDeviceList.getAccByUIDAID(uid, 0). Then each gateway accessory gets this activity as
     * listener and delegate, receives its gateway's mIotcHACtrl, and sends query 27.
     */
    private void setListener() {
        for (SmartDevBase dev : AllDeviceList.mDeviceList) {
            if (dev.musClassCode == ClassCode.TUTKGateway) {
                // The haveAccessory check keeps repeated calls, such as the one from onRestart,
                // from adding a second AID 0 accessory for the same UID.
                if (!AllDeviceList.haveAccessory(dev.mstrUid, 0)) {
                    AllDeviceList.mAccessoryList.add(AccessoryFactory
                            .newAccessory(dev.mstrUid, 0,
                                    AccessoryType.GATEWAY, 0));
                }
            }
        }
        ArrayList<AccessoryType> type = new ArrayList<AccessoryType>();
        type.add(AccessoryType.GATEWAY);
        accList = AllDeviceList.getAcclist(type);

        for (int i = 0; i < accList.size(); i++) {
            TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i)
                    .getUID());
            mDev.listener = this;
            mDev.delegate_Gateway_Sensor = this;

            // The accessory is handed the gateway's control object before sendCMD27QueryFunction
            // is called on it.
            accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
            try {
                accList.get(i).sendCMD27QueryFunction();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Glog.D(TAG, "onActivityResult ...requestCode = " + requestCode
                + ", resultCode =" + resultCode);

        // UIRefresh reloads the rows before the request code is examined; if no gateway is left it
        // finishes with RESULT_OK and a "delete" extra, and the switch below still runs
        // afterwards.
        UIRefresh();

        switch (requestCode) {
            case REQUEST_CODE_SMARTHOMEDEVICE_ADD:
                // The add entry answers with the new device's class code and details (or RESULT_OK
                // with "flg" 0 when nothing was added). They go on to the hub, which loads and counts
                // the new device, as from the other lists.
                setResult(resultCode, data);
                quit();
                break;

            case REQUEST_CODE_SMARTHOMEDEVICE_VIEW:

                // A child that reports a deletion while the reloaded list is empty also ends this
                // page with the slide-right transition.
                if (data != null && data.getExtras() != null
                        && data.getExtras().containsKey("delete")
                        && smartDevBaseList.size() == 0) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }

                // resultCode 1 carries a full device description in extras; resultCode 4 empties
                // the shown list.
                switch (resultCode) {
                    case 1:

                        Bundle bundle1 = data.getExtras();

                        String strUid = bundle1.getString("mstrUid");
                        short usClassCode = (short) bundle1.getInt("musClassCode");
                        String strProdName = bundle1.getString("mstrProdName");
                        String strName = bundle1.getString("mstrName");
                        String strPwd = bundle1.getString("mstrPwd");
                        int nSmartLoc = bundle1.getInt("mnSmartLoc");
                        // Create a new smart device in the device list
                        SmartDevBase new_smart_dev = SmartDevFactory
                                .onStart_NewSmartDev(strUid,
                                        ClassCode.map(usClassCode), strPwd,
                                        strProdName, strName, nSmartLoc, this);
                        TUTK_Gateway mGateway = ((TUTK_Gateway) new_smart_dev);

                        if (new_smart_dev != null) {
                            mGateway.cmdGetAllType();
                            if (smartDevBaseList.size() < GATEWAY_MAX_LIMITS) {
                                smartDevBaseList.add(new_smart_dev);
                                gatewayDeviceListAdapter.notifyDataSetChanged();
                            }
                        }

                        break;

                    case 4:
                        // Only the rows shown are dropped; rUIAdapter then redraws the now empty
                        // list.
                        smartDevBaseList.clear();
                        runOnUiThread(rUIAdapter);

                        break;

                }

                break;

            case REQUEST_CODE_SMARTHOMEDEVICE_EDIT:
                // Edits can change names or pictures, so the rows are redrawn to read them again.
                runOnUiThread(rUIAdapter);
                break;

            case REQUEST_CODE_SMARTHOMEDEVICE_HISTORY:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void quit() {

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // ---------------------------------------------------------------
    // Activity's life circle area
    // ---------------------------------------------------------------
    @Override
    protected void onStart() {
        // Re-attaches this activity as listener on every shown device. For the two outlet class
        // codes the current time is only formatted as month, day, hour, minute and four-digit year
        // run together, and logged.
        Glog.E(TAG_ActivityLife, "+++onStart:" + TAG);
        int dev_size = 0;
        SmartDevBase dev;

        if (smartDevBaseList != null) {
            dev_size = smartDevBaseList.size();
            for (int i = 0; i < dev_size; i++) {
                dev = smartDevBaseList.get(i);
                dev.listener = this;

                switch (dev.musClassCode) {
                    case SmartOutlet_STT_TypeA:
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "MMddHHmmyyyy", Locale.US);
                        Date curDate = new Date(System.currentTimeMillis());
                        String dateString = formatter.format(curDate);
                        Glog.E(TAG, "Date: " + dateString);

                        break;

                    case AbocomOutlet:
                        formatter = new SimpleDateFormat("MMddHHmmyyyy",
                                Locale.US);
                        curDate = new Date(System.currentTimeMillis());
                        dateString = formatter.format(curDate);
                        Glog.E(TAG, "Date: " + dateString);
                        break;

                }
            }
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Any device whose listener or sensor delegate still points at this activity is detached,
        // so later gateway callbacks don't reach a destroyed activity.
        for (SmartDevBase dev : AllDeviceList.mDeviceList) {
            if (dev.listener == this) {
                dev.listener = null;
            }
            if (dev instanceof TUTK_Gateway
                    && ((TUTK_Gateway) dev).delegate_Gateway_Sensor == this) {
                ((TUTK_Gateway) dev).delegate_Gateway_Sensor = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Coming back from another screen, listeners are attached again, rows are redrawn and
        // setListener re-sends query 27 so the arm state is fresh.
        Glog.E(TAG_ActivityLife, "+++onRestart:" + TAG);

        if (smartDevBaseList != null) {
            for (int i = 0; i < smartDevBaseList.size(); i++) {
                SmartDevBase dev = smartDevBaseList.get(i);
                dev.listener = this;
            }
        }
        runOnUiThread(rUIAdapter);
        setListener();

        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back goes through quit so the page closes with the same slide-right transition as
            // the left title button.
            case KeyEvent.KEYCODE_BACK:
                quit();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();

        switch (v.getId()) {

            // Opens the QR code scanner under request code ADD; onActivityResult passes its result
            // straight to this activity's caller and closes.
            case R.id.button_plus:

                intent = intent.setClass(this, qr_codeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_ADD);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

                break;

            case R.id.bottom_bar_btn_delete:

                // With nothing checked the delete button does nothing and no dialog appears.
                if (gatewayWantDelete.size() == 0)
                    break;

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.HoloAlertDialog));
                TextView view = new TextView(this);

                // Padding is given in dp and converted to pixels with the display density; at a
                // density of 2.0, 10 dp becomes 20 px on the sides and 20 dp becomes 40 px above
                // and below. setTextSize(20) is in sp.
                view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                10,
                                getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20,
                                getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                10,
                                getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20,
                                getResources().getDisplayMetrics()));

                view.setTextSize(20);
                view.setText(getString(R.string.listView_Device_MENU_Remove));

                builder.setView(view);

                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Remove_DeviceList ends in UIRefresh, which may finish the
                                // activity once the last gateway is gone.
                                for (String uid : gatewayWantDelete) {
                                    Remove_DeviceList(uid);
                                }

                                // Clicking the edit button leaves edit mode, and that path clears
                                // gatewayWantDelete; it comes only after the loop, because
                                // clearing first would leave nothing to delete.
                                bar_right_text_btn.performClick();

                            }

                        });

                builder.setNegativeButton(getString(R.string.cancel), null);

                builder.show();

                break;

            case R.id.bar_left_btn:
                quit();
                break;

            case R.id.bar_right_text_btn:

                // Leaving edit mode drops the picked UIDs and slides the delete bar out; entering
                // it slides the bar in and hides button_plus.
                if (isEditMode) {
                    gatewayWantDelete.clear();

                    bottom_bar.startAnimation(AnimationUtils.loadAnimation(
                            this,
                            R.anim.bottombar_slide_hide));

                    bottom_bar.setVisibility(View.GONE);

                    button_plus.setVisibility(View.VISIBLE);
                } else {
                    bottom_bar.startAnimation(AnimationUtils.loadAnimation(
                            this,
                            R.anim.bottombar_slide_show));

                    bottom_bar.setVisibility(View.VISIBLE);

                    button_plus.setVisibility(View.GONE);
                }

                isEditMode = !isEditMode;

                // Redraws the rows so they switch between checkboxes and the more/alarm images.
                gatewayDeviceListAdapter.notifyDataSetChanged();
                break;
        }
    }

    // The Adapter class for ListView
    class GatewayDeviceListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public GatewayDeviceListAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // Reads smartDevBaseList each time, so a reassignment in UIRefresh shows up at the
            // next notifyDataSetChanged.
            return smartDevBaseList.size();
        }

        @Override
        public Object getItem(int position) {

            return smartDevBaseList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are just positions, so they change whenever rows are removed.
            return position;
        }

        // Builds one gateway row of the list
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final SmartDevBase dev = (SmartDevBase) getItem(position);

            // A null entry gives a null row view.
            if (null == dev) {
                return null;
            }

            _Gateway_Item holder;

            // The custom row view also acts as its own holder and stores itself as its tag, so a
            // recycled convertView hands back the same object.
            if (convertView == null) {
                convertView = new _Gateway_Item(
                        getApplicationContext());
                holder = (_Gateway_Item) convertView;
                holder.setTag(holder);
            } else {
                holder = (_Gateway_Item) convertView.getTag();
            }

            if (null != holder) {
                // ---------------------------------------------------------------------
                // Set common items
                // ---------------------------------------------------------------------
                final int iconResId = SmartDevFactory.getIconResIdByClasscode(

                        dev.musClassCode);

                // Edit mode shows the checkbox and hides the more and alarm images; normal mode
                // does the reverse.
                if (isEditMode) {
                    holder.setImgMoreShow(false);
                    holder.setCbxShow(true);
                    holder.setImgAlarmShow(false);
                } else {
                    holder.setImgMoreShow(true);
                    holder.setCbxShow(false);
                    holder.setImgAlarmShow(true);
                }

                // The text built here also decides the refresh button below, by comparison with
                // the connConnected string.
                String strConnStatus = getConnectionStatusString(
                        Activity_Gateway_List.this, ((
                                TUTK_Gateway) dev).mConnStatus);

                Accessory acc;

                // The row title shows the name held by the gateway's AID 0 accessory rather than
                // the device's own name.
                acc = AllDeviceList.getAccByUIDAID(dev.mstrUid, 0);

                if (((TUTK_Gateway) dev).musClassCode == ClassCode.TUTKGateway) {
                    holder.setTitleStatusInfoString(
                            acc.getName(),
                            strConnStatus,
                            ((TUTK_Gateway) dev).mstrUid);
                } else if (((TUTK_Gateway) dev).musClassCode == ClassCode.TUTKGateway) {
                    holder.setTitleStatusInfoString(acc.getName(),
                            strConnStatus, null);
                }

                // The refresh button appears for every state other than connected, including
                // connecting and password error.
                if (strConnStatus.equals(getString(R.string.connConnected))) {
                    holder.setImgRefreshShow(false);
                } else {
                    holder.setImgRefreshShow(true);
                }

                // Offline rows get the offline arm artwork; connected rows read arm state and last
                // mode from the AID 0 accessory.
                if (((TUTK_Gateway) dev).mConnStatus != DevConnStatus.DevConnected) {
                    holder.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm_offline);
                    holder.setConnectionResources(R.drawable.icon_name_gr);
                } else if (((TUTK_Gateway) dev).mConnStatus == DevConnStatus.DevConnected) {
                    holder.setConnectionResources(R.drawable.icon_name_g);

                    Accessory gatewayAcc;

                    try {
                        gatewayAcc = AllDeviceList.getAccByUIDAID(dev.mstrUid, 0);
                        if (gatewayAcc.getArm() == 1) {// arm==1, disarm==0
                            holder.setImgAlarmBackgroundResource(R.drawable.btn_gateway_arm);

                            // All three mode buttons are reset to their normal armed artwork
                            // first, so only the last mode chosen below stands out.
                            holder.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_n, null);
                            holder.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_n, null);
                            holder.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_n, null);

                            // Alpha runs 0.2 to 1.0 over 500 ms and repeats 4 times in reverse,
                            // five passes or 2500 ms in all, ending fully opaque. At the end the
                            // list is rebound, so the same animation object is passed to the mode
                            // button again while alarming status stays non-zero.
                            if (mAlphaAnimation == null) {
                                mAlphaAnimation = new AlphaAnimation(0.2f, 1.0f);
                                mAlphaAnimation.setDuration(500);
                                mAlphaAnimation.setRepeatCount(4);
                                mAlphaAnimation.setRepeatMode(Animation.REVERSE);
                                mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        gatewayDeviceListAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }

                            // Blink the current mode only while alarming
                            AlphaAnimation anim;
                            if (gatewayAcc.getAlarming_Status() != 0) {
                                anim = mAlphaAnimation;
                            } else {
                                anim = null;
                            }
                            // last_mode 0 is alarm, 1 phone and 2 alarm plus phone, matching the
                            // codes sent by DeviceListItem_OnClickListener; any other value
                            // highlights no button.
                            switch (gatewayAcc.getLast_mode()) {
                                case 0:
                                    holder.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_h, anim);
                                    break;
                                case 1:
                                    holder.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_h, anim);
                                    break;
                                case 2:
                                    holder.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_h, anim);
                                    break;
                            }

                        } else {
                            // Disarmed rows keep showing which mode was chosen last, using the
                            // disarmed artwork for that button.
                            holder.setImgAlarmBackgroundResource(R.drawable.btn_gateway_disarm);

                            holder.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n, null);
                            holder.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n, null);
                            holder.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n, null);

                            switch (gatewayAcc.getLast_mode()) {
                                case 0:
                                    holder.setImgArmAlarmBackgroundResource(R.drawable.btn_arm_alarm_d, null);
                                    break;
                                case 1:
                                    holder.setImgArmPhoneBackgroundResource(R.drawable.btn_arm_phone_d, null);
                                    break;
                                case 2:
                                    holder.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_arm_alarmphone_d, null);
                                    break;
                            }
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.setConnectionResources(R.drawable.icon_name_r);

                    holder.setImgArmPhoneBackgroundResource(R.drawable.btn_disarm_phone_n, null);
                    holder.setImgArmAlarmBackgroundResource(R.drawable.btn_disarm_alarm_n, null);
                    holder.setImgArmAlarmPhoneBackgroundResource(R.drawable.btn_disarm_alarmphone_n, null);
                }//end connection

                final TUTK_Gateway finalMDevice = (TUTK_Gateway) dev;

                // Refresh drops the session and opens a new one with connect(3000).
                holder.setImgRefreshOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalMDevice.disconnect();
                        finalMDevice.connect(3000);
                    }
                });

                // The old listener is removed before the checked state is set, so binding a
                // recycled row doesn't fire the previous device's listener and change
                // gatewayWantDelete.
                holder.setCbxOnCheckedChangeListener(null);
                holder.setCbxChecked(gatewayWantDelete
                        .contains(((TUTK_Gateway) dev).mstrUid));

                holder.setCbxOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Gives single selection: if A is picked and B is tapped, the list becomes
                        // [B] and the redraw unchecks A; tapping B again empties it.
                        if (gatewayWantDelete.contains(((TUTK_Gateway) dev).mstrUid)) {
                            gatewayWantDelete.remove(((TUTK_Gateway) dev).mstrUid);
                        } else {
                            gatewayWantDelete.clear();
                            gatewayWantDelete.add(((TUTK_Gateway) dev).mstrUid);
                        }

                        gatewayDeviceListAdapter.notifyDataSetChanged();
                    }

                });

                // Tints the row's parent layout with a faint black (alpha 26 of 255) while pressed
                // and clears it on release or cancel; returning false on down and up lets the
                // checkbox still handle the touch.
                holder.setCbxOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                ((RelativeLayout) v
                                        .getParent())
                                        .setBackgroundColor(Color
                                                .argb(26, 0, 0, 0));
                                return false;

                            case MotionEvent.ACTION_UP:

                                ((RelativeLayout) v
                                        .getParent())
                                        .setBackgroundColor(Color
                                                .argb(0, 0, 0, 0));
                                return false;

                            case MotionEvent.ACTION_CANCEL:
                                ((RelativeLayout) v
                                        .getParent())
                                        .setBackgroundColor(Color
                                                .argb(0, 0, 0, 0));
                        }

                        return true;
                    }
                });

                // Click handlers go only to connected rows; offline rows get every handler
                // cleared, so taps on them do nothing. Codes 3, 4, 5 and 6 match TYPE_ARM_SWITCH,
                // TYPE_ARM_ALARM, TYPE_ARM_PHONE and TYPE_ARM_ALARM_PHONE.
                if (((TUTK_Gateway) dev).mConnStatus == DevConnStatus.DevConnected) {

                    holder.setImgAlarmOnClickListener(new DeviceListItem_OnClickListener(
                            position, 3));
                    holder.setImgArmPhoneOnClickListener(new DeviceListItem_OnClickListener(
                            position,
                            5));
                    holder.setImgArmAlarmOnClickListener(new DeviceListItem_OnClickListener(
                            position,
                            4));
                    holder.setImgArmAlarmPhoneOnClickListener(new DeviceListItem_OnClickListener(
                            position,
                            6));

                    // In edit mode the row body has no click handler, so a tap can't open the
                    // sensor list while picking rows to delete.
                    if (isEditMode) {
                        holder.setItemInfoBodyOnClickListener(null);
                    } else {
                        holder.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(
                                position,
                                0));
                    }

                    holder.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    v.setBackgroundColor(Color.argb(26, 0, 0, 0));
                                    return false;

                                case MotionEvent.ACTION_UP:
                                    v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                    return false;

                                case MotionEvent.ACTION_CANCEL:
                                    v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                            }

                            return true;
                        }
                    });

                } else {
                    holder.setImgAlarmOnClickListener(null);
                    holder.setItemInfoBodyOnClickListener(null);
                    holder.setItemInfoBodyOnTouchListener(null);

                    holder.setImgArmPhoneOnClickListener(null);
                    holder.setImgArmAlarmOnClickListener(null);
                    holder.setImgArmAlarmPhoneOnClickListener(null);

                }

                // The picture path is looked up by UID each time the row is bound.
                DatabaseManager manager = new DatabaseManager(
                        Activity_Gateway_List.this);

                String picPath = manager
                        .getPicPathByDeviceUID(finalMDevice.mstrUid);

                // Any pending load for this recycled image view is cancelled and the class code
                // icon set first, so a previous device's picture can't land in this row.
                ImageLoader.getInstance().cancelDisplayTask(holder.getImg());
                holder.getImg().setImageResource(iconResId);

                if (picPath != null) {
                    File file = new File(picPath);

                    // The picture is loaded only when the stored path points to an existing
                    // regular file. Otherwise the row shows the class code icon.
                    if (file != null && file.isFile() && file.exists()) {
                        ImageLoader.getInstance().displayImage(
                                Uri.fromFile(file).toString(), holder.getImg());
                    }

                }

            }

            return convertView;
        }

        public final class ViewHolder {

            public ImageView img;
            public TextView title;
            public ImageButton reconnect;
            public TextView info;
            public TextView status;
            public ImageView img_status;
            public ImageView img_alarm;
            public RelativeLayout root;
            public ImageView icMore;
            public CheckBox cbx;
            public ImageView img_connectionStatus;
        }
    }

    // Click handler for the item body and the arm / mode buttons of a row
    private class DeviceListItem_OnClickListener implements
            View.OnClickListener {

        /**
         * Command codes passed in by getView; codes 1 and 2 are never handled in onClick.
         */
        public static final int TYPE_TO_SENSOR_LIST = 0;
        public static final int TYPE_ARM_SWITCH = 3;
        public static final int TYPE_ARM_ALARM = 4;
        public static final int TYPE_ARM_PHONE = 5;
        public static final int TYPE_ARM_ALARM_PHONE = 6;

        private final int mnCmdId;
        private final int mnPos;

        /**
         * The row position is captured when the row is bound; onClick reads smartDevBaseList at
         * that position when tapped.
         */
        public DeviceListItem_OnClickListener(int nPos, int nCmdId) {

            mnPos = nPos;
            mnCmdId = nCmdId;
        }

        @Override
        public void onClick(View v) {

            Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos
                    + " mnCmdId:" + mnCmdId);
            SmartDevBase devBase = smartDevBaseList.get(mnPos);
            Bundle bundle = new Bundle();

            bundle.putString("dev_uid", devBase.mstrUid);
            // The class code goes to the sensor list as a short under "dev_classcode".
            bundle.putShort(
                    "dev_classcode",
                    (short) devBase.musClassCode.getValue());

            Intent intent = new Intent();

            switch (mnCmdId) {
                // Opens the sensor list only outside edit mode and only for gateway class codes;
                // its result returns under request code VIEW.
                case TYPE_TO_SENSOR_LIST:
                    if (!isEditMode) {
                        switch (devBase.musClassCode) {
                            case TUTKGateway:
                                intent.putExtras(bundle);
                                intent.setClass(
                                        Activity_Gateway_List.this,
                                        Activity_Gateway_Sensor_List.class);
                                startActivityForResult(
                                        intent,
                                        REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
                                overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                                break;
                        }
                    }

                    break;
                // Flips arm state and keeps the last mode: arm 1 with mode 2 sends
                // cmd28SetArmAndmode(0, 2), arm 0 with mode 2 sends (1, 2).
                case TYPE_ARM_SWITCH:
                    TUTK_Gateway gateway = (TUTK_Gateway) devBase;
                    Accessory acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);

                    try {
                        if (acc.getArm() == 1) {
                            gateway.cmd28SetArmAndmode(0, acc.getLast_mode());
                        } else {
                            gateway.cmd28SetArmAndmode(1, acc.getLast_mode());
                        }

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                // Mode changes are sent only while the gateway is armed and not alarming; during
                // an alarm a tip is shown instead, and when disarmed nothing is sent.
                case TYPE_ARM_ALARM:
                    gateway = (TUTK_Gateway) devBase;
                    acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);

                    try {

                        if (acc.getAlarming_Status() == 0) {
                            if (acc.getArm() == 1) {
                                gateway.cmd28SetArmAndmode(acc.getArm(), 0);//alarm
                            }
                        } else {
                            Toast.makeText(Activity_Gateway_List.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                    break;

                case TYPE_ARM_PHONE:
                    gateway = (TUTK_Gateway) devBase;
                    acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);

                    try {
                        if (acc.getAlarming_Status() == 0) {
                            if (acc.getArm() == 1) {
                                gateway.cmd28SetArmAndmode(acc.getArm(), 1);//phone
                            }
                        } else {
                            Toast.makeText(Activity_Gateway_List.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                case TYPE_ARM_ALARM_PHONE:
                    gateway = (TUTK_Gateway) devBase;
                    acc = AllDeviceList.getAccByUIDAID(gateway.mstrUid, 0);

                    try {
                        if (acc.getAlarming_Status() == 0) {
                            if (acc.getArm() == 1) {
                                gateway.cmd28SetArmAndmode(acc.getArm(), 2);//alarmphone
                            }
                        } else {
                            Toast.makeText(Activity_Gateway_List.this, getString(R.string.tips_plz_unlock), Toast.LENGTH_SHORT).show();
                        }

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;

            }
            // Redraws after every tap; the arm art changes only once the AID 0 accessory itself is
            // updated, as receive_27_28_AccessoryUpdate does.
            runOnUiThread(rUIAdapter);
        }

    }

    /**
     * Acts on NOT_CONNECTION_STATUS_CHANGED only; other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOT_CONNECTION_STATUS_CHANGED:
                    runOnUiThread(rUIAdapter);
                    break;
            }
        }
    };

    /**
     * Shared redraw passed to runOnUiThread by callbacks, click handlers and lifecycle methods so
     * the adapter is notified on the UI thread.
     */
    Runnable rUIAdapter = new Runnable() {

        @Override
        public void run() {

            gatewayDeviceListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void connectionStatusChanged(String strUid,
                                        DevConnStatus devConnStatus, int nIotcErrCode) {

        Glog.E("GatewayDebug", "Gateway+++++++connectionStatusChanged,"
                + "UID:" + strUid
                + "  ,devConnStatus:" + devConnStatus.getValue());
        // The new status is stored on the gateway object that getView reads, so the row for that
        // UID shows it on the next bind.
        TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
        if (mDevice != null) {
            mDevice.mConnStatus = devConnStatus;
        }
        gatewayDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a connection state to its display text; any state without a case gives "!". getView
     * compares the result with connConnected to choose the refresh button.
     */
    public static String getConnectionStatusString(Context ctx,
                                                   DevConnStatus status) {

        String strResult = null;

        switch (status) {
            case DevConntPwdError:
                strResult = ctx.getString(R.string.connPwdError);
                break;
            case DevConntError:
                strResult = ctx.getString(R.string.connError);
                break;
            case DevDisconnected:
                strResult = ctx.getString(R.string.connDisconnect);
                break;
            case DevConnecting:
                strResult = ctx.getString(R.string.connConnecting);
                break;
            case DevConnected:
                strResult = ctx.getString(R.string.connConnected);
                break;
            default:
                strResult = "!";
                break;
        }

        return strResult;
    }

    @Override
    public void didCompleteReadData(String strUid, int sessionID,
                                    int channelIdx, int read_length, Object val) {
        // Raw data reads and writes are not used by this list.
        Glog.D(TAG, "Ignore - didCompleteReadData!!!");
    }

    @Override
    public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
                                     int sessionID, int channelIdx, int read_length, Object val) {
        Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
    }

    @Override
    public void didResponse_queryDevicePassword(String strUid,
                                                short usPassResponse) {
        Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
    }

    // Reloads the gateway list and leaves the page when no gateway is left
    void UIRefresh() {

        // A result of -1 is Activity.RESULT_OK. After the last gateway is deleted the reload gives
        // size 0, so the page finishes with "delete" set to true.
        smartDevBaseList = AllDeviceList
                .getSDBlistByClassCode(ClassCode.TUTKGateway);
        gatewayDeviceListAdapter.notifyDataSetChanged();

        if (smartDevBaseList.size() == 0) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("delete", true);
            intent.putExtras(bundle);
            setResult(-1, intent);
            quit();
        }

    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {

    }

    @Override
    public void receiveAccessoryAll(String uid, int paringStatus, int amount,
                                    Accessory[] accessorys, boolean isLastCMD) {
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int amount,
                                              Accessory[] accessorys) {
        AllDeviceList.getGatewayByUID(uid);
        // Only the first accessory in the array is read: its arm state and last mode are copied
        // into the AID 0 accessory that getView draws, whatever amount says.
        if (accessorys != null) {
            try {
                Accessory acc = AllDeviceList.getAccByUIDAID(uid, 0);
                acc.setArm(accessorys[0].getArm());
                acc.setLast_mode(accessorys[0].getLast_mode());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(rUIAdapter);
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount,
                                              byte[] _N_DataInfo, boolean isLastCMD) {
        // The merged list replaces accList, and UIRefresh reloads the rows, which may also leave
        // the page if no gateway remains.
        accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList,
                amount, _N_DataInfo);

        UIRefresh();
    }

    @Override
    public void receive_30_Device_Report() {
        // A device report needs no state change here, only a redraw.
        runOnUiThread(rUIAdapter);
    }

    @Override
    public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
    }

    @Override
    public void receive_29_DevVer(String uid) {
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid,
                                                          ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        // Only the first push entry is checked; a status of 1 raises the report dialog, and any
        // other status is ignored.
        if (pushDataInfo.get(0).status == 1) {//if on
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid,
                                                          ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
        // Same check as report 32: the first entry's status of 1 raises the report dialog.
        if (pushDataInfo.get(0).status == 1) {//if on
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    /**
     * Removes the device row from the database, then the in-memory gateway and its sensors, and
     * ends with UIRefresh so the reload no longer sees the gateway; if none remain the activity
     * finishes.
     */
    public void Remove_DeviceList(String sele_del_Uid) {
        DatabaseManager manager;
        System.out.println("Remove_DeviceList uid:" + sele_del_Uid);
        manager = new DatabaseManager(this);
        manager.removeDeviceByUID(sele_del_Uid);

        // 刪除當下的這台
        AllDeviceList.deleGatewayByUID(sele_del_Uid);
        // 把這台gateway上的所有sensor都拿掉
        removeGatewaySensor(sele_del_Uid);
        UIRefresh();

    }

    /**
     * For each accessory stored under the UID, its group links are deleted by database key and it
     * is dropped from the in-memory list. After the loop its accessory rows, groups left unused
     * and the device row are removed from the database.
     */
    public void removeGatewaySensor(String uid) {
        DatabaseManager manager = new DatabaseManager(this);
        List<Accessory> list = manager.getAccessoriesByUID(uid);
        for (Accessory accessory : list) {

            Accessory acc = manager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
            if (acc != null) {
                // getAccessoryByUIDAID can return null, and then only the in-memory removal below
                // runs for that accessory.
                manager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
            }
            AllDeviceList.deleAccItem(uid, accessory.getAID());
            AllDeviceList.deleGatewayByUID(uid);
        }
        manager.deleteAccessoryByUID(uid);
        // Runs after the group links and accessory rows for this UID are gone.
        manager.deleteNoUsedGroup();
        manager.removeDeviceByUID(uid);
    }
}
