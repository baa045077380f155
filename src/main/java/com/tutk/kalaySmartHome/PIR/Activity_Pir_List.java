/*
 * Lists the sensor accessories of one kind, chosen from the class code in the launching intent,
 * and keeps that list in step with the devices. On resume, sendCMD27 registers the activity as
 * listener and sensor delegate on each accessory's gateway and sends a query. Replies and status
 * callbacks update AllDeviceList and redraw PIRAccessoryListAdapter. The adapter reads accList
 * directly, so every path that changes devices reloads accList before calling
 * notifyDataSetChanged. The edit mode flag and the accessoryWantDelete keys are shared by
 * UIRefresh, the row views and syncAccessorys, which deletes the selected accessory either through
 * deviceDelTask or by a gateway command plus database cleanup.
 */
package com.tutk.kalaySmartHome.PIR;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class Activity_Pir_List extends GiSherlockActivity implements IRegisterSmartDevListener,View.OnClickListener,IRegisterGatewaySensorListener{

    /**
     * Request code for the view_device_all_sensor screen opened from a connected row;
     * onActivityResult matches it to reload or close the list.
     */
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;


    public static final int REQUEST_CODE_SMARTHOMEDEVICE_DELETE = 0x4;

    String TAG = "Activity_Pir_List";
    /**
     * Accessories of the type that getAccTypeByClassCode maps from mClassCode, fetched from
     * AllDeviceList. Adapter positions and the positions held by DeviceListItem_OnClickListener
     * index into whatever list this field holds when they run.
     */
    private List<Accessory> accList;
    private ArrayList<Integer> accessoryChoosed;

    /**
     * mUID, mAccessoryType and mAID are filled only when the class code is TUTKGateway; otherwise
     * they keep their defaults of null and 0.
     */
    private String mUID;
    private int mAID;
    private int mAccessoryType;
    /**
     * Stays UNKNOWN until onCreate maps the "dev_classcode" extra. It selects which accessory type
     * is listed and which icon each row shows.
     */
    private ClassCode mClassCode = ClassCode.UNKNOWN;


    /**
     * Static, so it holds the adapter most recently built by findView in any instance; the receive
     * callbacks call notifyDataSetChanged on it.
     */
    public static PIRAccessoryListAdapter mPIRAccessoryListAdapter;

    private ListView listView = null;
    private TextView tv = null;

    private ImageButton btnDeleteAccessory;
    private Button button_plus;
    private RelativeLayout rel_dele;

    /**
     * True while rows show selection checkboxes instead of trigger icons and next buttons;
     * UIRefresh, getView and the row click handler all branch on it.
     */
    private boolean isEditMode = false;

    private RelativeLayout bottom_bar;
    private ImageButton bottom_bar_del_btn;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The bar's right button starts labelled "select"; its clicks arrive in onClick under
        // R.id.txt_bar_right and toggle edit mode.
        showRightButton(true, this, getString(R.string.activity_gateway_list_select));
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a "dev_classcode" short, because getExtras()
        // is dereferenced straight away.
        this.mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
        title.setText(SmartDevFactory.getTypeStringByClassCode(mClassCode));
        switch (this.mClassCode) {
            case TUTKGateway: {
                mUID = bundle.getString("dev_uid");
                mAccessoryType = bundle.getInt("accessoryType");
                mAID = bundle.getInt("accessoryAID");

                break;
            }
            default:
                break;
        }


        // The layout must be set before findView, which looks up views in it and builds the
        // adapter.
        setContentView(R.layout.activity_pir_list);

        findView();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every return to the screen, for example after the detail screen closes, so
        // gateways are re-registered and trigger states queried again.
        sendCMD27();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Closes with the slide-right transition; used when deletions leave no accessories of this
     * type.
     */
    void quit() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads the list first, so the size check and the redraw below see any accessory removed
        // by the child screen.
        accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));

        super.onActivityResult(requestCode, resultCode, data);
        Intent intent    = new Intent();
        switch (requestCode) {
            case REQUEST_CODE_SMARTHOMEDEVICE_VIEW: {
                // With no extras from the detail screen, UIRefresh redraws and also re-applies the
                // current edit mode to the bars.
                if (null == data || null == data.getExtras()) {
                    UIRefresh();
                } else {

                    if (data.getExtras().containsKey("delete")) {

                        // When the detail screen reports a deletion, the screen closes if nothing
                        // of this type is left; otherwise it redraws the reloaded list.
                        if (accList.size() == 0) {
                            quit();
                        } else {
                            mPIRAccessoryListAdapter.notifyDataSetChanged();
                        }

                    } else {
                        UIRefresh();
                    }

                }
                break;
            }
            // Request code 0 is the QR screen started from button_plus. Either way this screen
            // finishes with the child's result code. The child's extras are passed on only when
            // the result is not RESULT_CANCELED.
            case 0:
                if (resultCode != RESULT_CANCELED) {
                    intent = intent.setClass(this, ActivityDevicesMain_Gi.class);
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        intent.putExtras(extras);
                    }
                    setResult(resultCode, intent);
                    finish();
                } else {
                    intent = intent.setClass(this, ActivityDevicesMain_Gi.class);
                    setResult(resultCode, intent);
                    finish();
                }


                break;
        }
    }

    /**
     * Applies isEditMode to the delete bar, the plus button and the right button label, animating
     * the bar in or out. Leaving edit mode empties the selection so old keys are not carried into
     * the next edit session.
     */
    void UIRefresh() {
        if (isEditMode) {
            rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
            rel_dele.setVisibility(View.VISIBLE);
            button_plus.setVisibility(View.GONE);
            showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
        } else {
            rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
            rel_dele.setVisibility(View.GONE);
            button_plus.setVisibility(View.VISIBLE);
            showRightButton(true, this, getString(R.string.activity_gateway_list_select));
            accessoryWantDelete.clear();
        }
        mPIRAccessoryListAdapter.notifyDataSetChanged();
    }


    private void findView() {

        // The list must exist before the adapter is built, since getCount reads accList.
        accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));

        rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
        btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
        button_plus = (Button) findViewById(R.id.button_plus);


        button_plus.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lstGatewayList);
        mPIRAccessoryListAdapter = new PIRAccessoryListAdapter(this);
        listView.setAdapter(mPIRAccessoryListAdapter);

        // Delete button handler: it does nothing while no accessory is selected; otherwise it asks
        // for confirmation before syncAccessorys runs.
        btnDeleteAccessory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (accessoryWantDelete.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Pir_List.this, R.style.HoloAlertDialog));
                    TextView view1 = new TextView(Activity_Pir_List.this);
                    // Padding of 10dp on the sides and 20dp top and bottom, converted to pixels;
                    // at density 2.0 that is 20px and 40px.
                    view1.setPadding(
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Pir_List.this.getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Pir_List.this.getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Pir_List.this.getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Pir_List.this.getResources().getDisplayMetrics()));
                    view1.setTextSize(20.0F);

                    view1.setText(getString(R.string.listView_Device_MENU_Remove));
                    builder.setView(view1);
                    builder.setPositiveButton(Activity_Pir_List.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK runs the deletion and then closes the screen if the list has
                            // become empty; Cancel just dismisses the dialog.
                            Activity_Pir_List.this.syncAccessorys();
                            if(accList.size()==0)
                            {
                                quit();
                            }
                        }
                    });
                    builder.setNegativeButton(Activity_Pir_List.this.getString(R.string.cancel), null);
                    builder.show();
                }

            }
        });


        mPIRAccessoryListAdapter.notifyDataSetChanged();


    }


    /**
     * Called from the delete confirmation while in edit mode, so this flip turns edit mode off.
     * The UIRefresh at the end then hides the delete bar and clears the selection.
     */
    private void syncAccessorys() {
        isEditMode = !isEditMode;


        // Each accessory is matched against every selected key, built as UID followed by AID; for
        // example UID "ABC" with AID 12 gives "ABC12".
        for (int i = 0; i < accList.size(); i++) {
            for (int j = 0; j < accessoryWantDelete.size(); j++) {
                Accessory buffAcc = accList.get(i);

                if ((buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(j))) {


                    TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(buffAcc.getUID());


                    // Accessories whose owner is not a TUTKGateway are removed by deviceDelTask.
                    // Its callback reloads accList, closes the screen if it is empty, and redraws.
                    if (mDevice.musClassCode != ClassCode.TUTKGateway) {

                        new deviceDelTask(Activity_Pir_List.this,
                                mDevice,
                                buffAcc,
                                new Custom_Ok_Dialog.DialogListener() {
                                    @Override
                                    public void click(int request) {
                                        accList = AllDeviceList.getAcclist(getAccTypeByClassCode(Activity_Pir_List.this.mClassCode));
                                        if (accList.size() == 0) {
                                            Activity_Pir_List.this.quit();
                                        }
                                        mPIRAccessoryListAdapter.notifyDataSetChanged();
                                    }
                                }
                        ).execute();

                    } else {
                        // For an accessory on a TUTKGateway, the gateway is first told to delete
                        // this one AID, and the accessory is dropped from the in-memory list.
                        mDevice.cmd20DeleteAccessoryItems(1, new int[]{buffAcc.getAID()});
                        AllDeviceList.deleAccItem(buffAcc);
                        DatabaseManager manager = new DatabaseManager(Activity_Pir_List.this);
                        // The database row is read before it is deleted because its primary key is
                        // needed to remove the group link first. Groups left empty are pruned only
                        // after that.
                        Accessory acc = manager.getAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID());
                        manager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());

                        manager.deleteNoUsedGroup();
                        manager.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), false);
                        // The favorite entry for this UID and AID is removed only when the
                        // gateway's UID is marked as a favorite.
                        if (1 == manager.getFavoritesUID(buffAcc.getUID())) {
                            manager.deleteFavoritesUIDAID(buffAcc.getUID(), buffAcc.getAID());
                        }


                        // Reports the deletion to the caller with "delete" set to true, the same
                        // key this screen checks in results from its own detail screen, and then
                        // finishes.
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putBoolean("delete", true);
                        intent.putExtras(b);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }


                }
            }
        }

        UIRefresh();
    }


    @Override
    protected void onDestroy() {
        // Closes the screen through back(), which finishes with the slide-right transition.
        back();
        // Each gateway is detached only if it still points at this activity, so a registration
        // made since by another screen is left in place.
        for (int i = 0; i < accList.size(); i++) {
            TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
            if (null != mDev && mDev.listener == this) {
                mDev.listener = null;
            }
            if (null != mDev && mDev.delegate_Gateway_Sensor == this) {
                mDev.delegate_Gateway_Sensor = null;
            }
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, finishes the screen; the key is
        // still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            // Opens the QR screen with request code 0; its result is handled in the case 0 branch
            // of onActivityResult.
            case R.id.button_plus: {
                Intent intent = new Intent();
                intent = intent.setClass(this, qr_codeActivity.class);
                this.startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            // The right bar button flips edit mode, and UIRefresh relabels the button and shows or
            // hides the delete bar.
            case R.id.txt_bar_right: {
                isEditMode = isEditMode ? false : true;

                UIRefresh();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void receiveAccessoryAll(String uid, int satus, int number, Accessory[] accessorysArray, boolean isLastCMD) {
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int nTotal, Accessory[] accessorysArray) {
    }

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> sensorIDlist) {
        Glog.E(TAG, "receiveSensorAllType" + uid);
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int nTotal, byte[] bty_N_DataInfo, boolean isLastCMD) {
        // Merges the received info bytes for this UID into the global accessory list, then redraws
        // so trigger and status changes appear.
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, nTotal, bty_N_DataInfo);

        mPIRAccessoryListAdapter.notifyDataSetChanged();
        Log.d("sheng", "oooooooooooooooo_______");
    }

    @Override
    public void receive_30_Device_Report() {

        // The adapter is static and set only in findView, so the null check avoids a failure if
        // this callback comes while the adapter is still null.
        if (null != mPIRAccessoryListAdapter) {
            mPIRAccessoryListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void receiveDeleteAccessory(String uid, int index, int[] aryAccessoryID) {
        // For each deleted AID found in the database, the accessory is removed from memory, its
        // gateway is disconnected and dropped, and its group link, accessory row, device row and
        // favorite are deleted by key. AIDs with no database row are skipped.
        DatabaseManager mDB = new DatabaseManager(Activity_Pir_List.this);
        for (int i = 0; i < aryAccessoryID.length; i++) {
            int accessoryID = aryAccessoryID[i];
            Accessory acc = mDB.getAccessoryByUIDAID(uid, accessoryID);
            if (null != acc) {
                AllDeviceList.deleAccItem(uid, accessoryID);
                TUTK_Gateway device = AllDeviceList.getGatewayByUID(acc.getUID());
                if (null != device) {
                    device.disconnect();
                }
                AllDeviceList.deleGatewayByUID(uid);
                mDB.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
                mDB.deleteAccessoryByDBID((int) acc.getDatabasePrimaryKey());
                mDB.removeDeviceByUID(acc.getUID());
                if (1 == mDB.getFavoritesUID(acc.getUID())) mDB.deleteFavoritesUID(acc.getUID());
            }
        }

        // Unused groups are pruned once after the loop. accList is reloaded before the redraw so
        // the adapter no longer indexes removed entries.
        mDB.deleteNoUsedGroup();
        accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));
        mPIRAccessoryListAdapter.notifyDataSetChanged();

    }

    @Override
    public void receive_29_DevVer(String uid) {
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> al_accDevPushDataInfo) {
        // Only the first push entry is examined, so the list must hold at least one entry; status
        // 1 shows the report dialog.
        if (1 == al_accDevPushDataInfo.get(0).status) {
            showDialogDevicePushToClient(Activity_Pir_List.this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> al_accDevPushDataInfo) {
        if (1 == al_accDevPushDataInfo.get(0).status) {
            showDialogDevicePushToClient(Activity_Pir_List.this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }


    /**
     * Row click handler tied to a list position and a command id. Command 0 toggles a siren's
     * trigger and command 1 opens the detail screen. The accessory is looked up in accList at
     * click time, not when the row was bound.
     */
    private class DeviceListItem_OnClickListener implements View.OnClickListener {
        private final int mnPos;
        private final int mnCmdId;

        public DeviceListItem_OnClickListener(int nPos, int nCmdId) {
            mnPos = nPos;
            mnCmdId = nCmdId;
        }

        @Override
        public void onClick(View v) {
            Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);

            Accessory dev = accList.get(mnPos);

            TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(dev.getUID());


            Bundle bd = new Bundle();
            Intent intent = new Intent();

            switch (mnCmdId) {
                case 0: {

                    // Toggle the siren trigger
                    switch (mDevice.musClassCode) {
                        case TUTKGateway:
                        case TUTK_Siren:
                        case Siren_1_Dayang: {

                            switch (((Accessory)dev).getType()) {
                                case Siren_1_Dayang:
                                case SIREN_SENSOR: {
                                    Glog.E(TAG, "myAbocom1.mbON:"+String.valueOf(mDevice.mbON));

                                    // The accessory sends through the gateway's control handle, so
                                    // the handle is copied onto it before the command.
                                    dev.setIotcHACtrl(mDevice.mIotcHACtrl);

                                    // The trigger flips 1 to 0 and any other value to 1, and the
                                    // new value is sent.
                                    try {
                                        ((Accessory)dev).setTrigger(((Accessory)dev).getTrigger()==1?0:1);
                                        ((Accessory)dev).sendChangeSirenOpenTrigger(((Accessory)dev).getTrigger());
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }

                            break;
                        }
                        default: {
                            break;
                        }
                    }


                    break;
                }
                case 1: {


                    // In edit mode, tapping a row does nothing; selection goes through the row's
                    // checkbox.
                    if (isEditMode)
                        return;

                    // Passes the class code, UID, type id and AID under the same keys this screen
                    // reads in onCreate.
                    bd.putShort("dev_classcode", ((short) (mClassCode.getValue())));
                    bd.putString("dev_uid", dev.getUID());
                    bd.putInt("accessoryType", ((Accessory)dev).getType().getTypeID());
                    bd.putInt("accessoryAID", dev.getAID());

                    intent.putExtras(bd);
                    intent.setClass(Activity_Pir_List.this, view_device_all_sensor.class);
                    // The result comes back in the REQUEST_CODE_SMARTHOMEDEVICE_VIEW branch of
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;
                }
                default: {

                    break;
                }
            }


        }
    }

    /**
     * Keys of accessories selected for deletion, each the UID string followed by the AID, such as
     * "ABC12". The checkbox handler clears the list before adding, so it holds at most one key.
     */
    ArrayList<String> accessoryWantDelete = new ArrayList<String>();

    /**
     * Maps the screen's class code to the accessory type used to filter AllDeviceList. Codes with
     * no case, such as TUTKGateway and UNKNOWN, fall back to IPCAM.
     */
    AccessoryType getAccTypeByClassCode(ClassCode classcode) {
        AccessoryType type;
        switch (classcode) {
            case TUTK_PIR:
                type = AccessoryType.PIR_SENSOR;
                break;
            case TUTK_Door:
                type = AccessoryType.DOOR_SENSOR;
                break;
            case TUTK_Water:
                type = AccessoryType.WATERLEAK_SENSOR;
                break;
            case TUTK_Smoke:
                type = AccessoryType.SMOKE_SENSOR;
                break;
            case TUTK_Siren:
                type = AccessoryType.SIREN_SENSOR;
                break;
            case TUTK_Gas:
                type = AccessoryType.GAS_SENSOR;
                break;
            case TUTK_Vibrate:
                type = AccessoryType.VIBRATE_SENSOR;
                break;
            case PIR_1_Dayang:
                type = AccessoryType.PIR_1_Dayang;
                break;
            case Siren_1_Dayang:
                type = AccessoryType.Siren_1_Dayang;
                break;
            case Door_1_Dayang:
                type = AccessoryType.Door_1_Dayang;
                break;
            default:
                type = AccessoryType.IPCAM;
                break;
        }
        return type;
    }

    @Override
    public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
        Glog.E("Gianni", "connectionStatusChanged,strUid:" + strUid + ",devConnStatus:" + devConnStatus.getValue());
        // Stores the new status on the gateway, if it is known, so that getView computes row
        // status from it; the list is redrawn either way.
        TUTK_Gateway device = AllDeviceList.getGatewayByUID(strUid);
        if (null != device) {
            device.mConnStatus = devConnStatus;
        }

        mPIRAccessoryListAdapter.notifyDataSetChanged();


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

    /**
     * Maps a connection status to its localized text; any status not listed gives "!". Rows
     * compare this text with the connConnected string to decide whether they count as connected.
     */
    public static String getConnectionStatusString(Context ctx, DevConnStatus status) {
        String strResult;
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

    /**
     * When scheduled on a Timer, run executes on the timer's thread rather than the UI thread, and
     * repeats the sendCMD27 query each time it fires.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.i(TAG, "run...");
            sendCMD27();
        }
    }


    /**
     * Builds one row per entry in accList. Rows are reused through a ViewHolder tag, and each
     * row's look is derived from its accessory, its gateway's status and isEditMode.
     */
    class PIRAccessoryListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public PIRAccessoryListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return accList.size();
        }

        public Object getItem(int position) {
            return accList.get(position);
        }

        /**
         * The row id is just the position, so ids change when accList is reloaded.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A null accessory or a missing gateway gives back a bare row with no holder and no
            // listeners.
            Accessory mAccessory = (Accessory) getItem(position);
            if (null == mAccessory) {
                return (null != convertView) ? convertView : mInflater.inflate(R.layout.gateway_senser_device_list, parent, false);
            }
            final TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(mAccessory.getUID());

            if (null == gateway) {
                return (null != convertView) ? convertView : mInflater.inflate(R.layout.gateway_senser_device_list, parent, false);
            }


            // A row given back above for a missing gateway has no holder, so it is inflated anew.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.gateway_senser_device_list, parent, false);

                holder = new ViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
                holder.btn_next = (ImageView) convertView.findViewById(R.id.btn_next);

                holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
                holder.img_status_trig = (ImageView) convertView.findViewById(R.id.img_status_trig);
                holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);


                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }


            // Copies the gateway's control handle onto the accessory so the trigger reads and
            // commands below use the current gateway.
            mAccessory.setIotcHACtrl(gateway.mIotcHACtrl);

            if (holder != null) {

                Log.d("shenhe", "acc = " + mAccessory.getName() + "gateway = " + gateway.mstrName);


                // The title is the accessory's name; if that is null or empty it is the gateway's
                // name; if both are empty it is "Sensors".
                if ((mAccessory.getName() == null) || (mAccessory.getName().equals(""))) {

                    if ((gateway.mstrName == null) || (gateway.mstrName.equals(""))) {
                        holder.title.setText("Sensors");
                    }else {
                        holder.title.setText(gateway.mstrName);
                    }

                }else {
                    holder.title.setText(mAccessory.getName());

                }
                SmartDevFactory.getisWiFiOrGatewayByClassCode(gateway.musClassCode);
                // Starts as disconnected and is replaced by one of the two rules below.
                DevConnStatus mAccStatus = DevConnStatus.DevDisconnected;

                if (gateway != null) {
                    // Standalone PIR and Dayang devices report their own gateway status. A
                    // Siren_1_Dayang first gets the disabled power icon, which the connected
                    // branch below replaces.
                    if (gateway.musClassCode == ClassCode.TUTK_PIR || gateway.musClassCode == ClassCode.PIR_1_Dayang ||
                            gateway.musClassCode == ClassCode.Siren_1_Dayang || gateway.musClassCode == ClassCode.Door_1_Dayang) {
                        mAccStatus = gateway.mConnStatus;

                        if (gateway.musClassCode == ClassCode.Siren_1_Dayang) {
                            holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_d);

                        }

                    } else {
                        // For an accessory behind a gateway, it counts as connected only if the
                        // gateway is connected and the accessory status is 1. For example, a
                        // connected gateway with accessory status 0 shows disconnected.
                        if (gateway.mConnStatus == DevConnStatus.DevConnected) {

                            if (mAccessory.getStatus() == 1) {
                                mAccStatus = DevConnStatus.DevConnected;
                            } else {
                                mAccStatus = DevConnStatus.DevDisconnected;
                            }

                        } else {
                            mAccStatus = gateway.mConnStatus;
                        }
                    }
                }


                final String strConnStatus = getConnectionStatusString(Activity_Pir_List.this, mAccStatus);

                // The reconnect button is shown whenever the status text is not the connected
                // text, including the "!" fallback.
                if (strConnStatus.equals(Activity_Pir_List.this.getString(R.string.connConnected))) {
                    holder.reconnect.setVisibility(View.INVISIBLE);
                } else {
                    holder.reconnect.setVisibility(View.VISIBLE);
                }

                final TUTK_Gateway finalGateway = gateway;
                holder.reconnect.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Reconnect drops the gateway's session and calls connect with 12000.
                        finalGateway.disconnect();
                        finalGateway.connect(12000);

                    }

                });


                holder.status.setText(strConnStatus);


                try {
                    // The trigger indicator shows only outside edit mode, when the computed status
                    // is connected and the trigger is 1. getTrigger can throw
                    // NoSuchMethodException, which the outer catch handles.
                    if (!isEditMode && (mAccStatus == DevConnStatus.DevConnected) && mAccessory.getTrigger() == 1) {

                        Log.d("sheng", "        ------- 1");


                        holder.img_status.setVisibility(View.VISIBLE);
                        holder.img_status_trig.setVisibility(View.VISIBLE);


                        // Tapping the indicator hides it and, for siren accessories on
                        // siren-capable gateways, sets the trigger to 0, shows the off icon and
                        // sends the new value.
                        holder.img_status_trig.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                holder.img_status_trig.setVisibility(View.GONE);
                                switch (finalGateway.musClassCode) {
                                    case TUTKGateway:
                                    case TUTK_Siren:
                                    case Siren_1_Dayang: {


                                        switch (((Accessory)mAccessory).getType()) {
                                            case SIREN_SENSOR:
                                            case Siren_1_Dayang: {

                                                try {
                                                    ((Accessory)mAccessory).setTrigger(0);
                                                    holder.btn_next.setBackgroundResource(R.drawable.btn_poweroff_n);

                                                    Glog.E(TAG, "myAbocom1.mbON:" + String.valueOf(finalGateway.mbON));

                                                    mAccessory.setIotcHACtrl(finalGateway.mIotcHACtrl);

                                                    ((Accessory)mAccessory).sendChangeSirenOpenTrigger(((Accessory)mAccessory).getTrigger());
                                                } catch (NoSuchMethodException e) {
                                                    e.printStackTrace();
                                                }

                                                break;
                                            }
                                        }

                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        });


                    } else {

                        Log.d("sheng", "        ------- 0");

                        holder.img_status.setVisibility(View.GONE);
                        holder.img_status_trig.setVisibility(View.GONE);

                    }
                }catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }



                // The status dot starts gray, then turns green when the gateway itself is
                // connected or red when it is not; this uses the gateway's status, not the
                // computed row status.
                holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
                if (gateway != null) {
                    if (gateway.mConnStatus == DevConnStatus.DevConnected) {

                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                        holder.status.setText(strConnStatus);
                        // On a connected gateway, siren accessories show a power icon that matches
                        // the trigger, and the next button is wired to command 0, the trigger
                        // toggle.
                        switch (gateway.musClassCode) {
                            case TUTKGateway:
                            case TUTK_Siren:
                            case Siren_1_Dayang: {


                                switch (((Accessory)mAccessory).getType()) {
                                    case SIREN_SENSOR:
                                    case Siren_1_Dayang:{


                                        try {
                                            if(((Accessory)mAccessory).getTrigger() == 1) {
                                                holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_n);

                                            }else {
                                                holder.btn_next.setBackgroundResource(R.drawable.btn_poweroff_n);


                                            }
                                        } catch (NoSuchMethodException e) {
                                            e.printStackTrace();
                                        }


                                        holder.btn_next.setOnClickListener(new DeviceListItem_OnClickListener(position, 0));

                                        break;
                                    }

                                }

                                break;
                            }
                        }


                    } else {

                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                        holder.status.setText(strConnStatus);

                        // While disconnected, a Siren_1_Dayang shows the disabled power icon and
                        // its click is cleared, so a reused row cannot send a toggle.
                        if(gateway.musClassCode == ClassCode.Siren_1_Dayang){
                            holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_d);
                            holder.btn_next.setOnClickListener(null);
                        }

                    }
                }else {

                    if ((mAccessory.getStatus()) == 0) {
                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
                        holder.status.setText(strConnStatus);
                        switch (gateway.musClassCode) {
                            case TUTKGateway:
                            case TUTK_Siren:
                            case Siren_1_Dayang: {

                                switch (((Accessory)mAccessory).getType()) {
                                    case SIREN_SENSOR:
                                    case Siren_1_Dayang:{



                                        try {
                                            if(((Accessory)mAccessory).getTrigger() == 1) {
                                                holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_n);

                                            }else {
                                                holder.btn_next.setBackgroundResource(R.drawable.btn_poweroff_n);
                                            }
                                        } catch (NoSuchMethodException e) {
                                            e.printStackTrace();
                                        }


                                        holder.btn_next.setOnClickListener(new DeviceListItem_OnClickListener(position, 0));

                                        break;
                                    }

                                }

                                break;
                            }
                        }


                    } else {

                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                        holder.status.setText(strConnStatus);
                        if(gateway.musClassCode == ClassCode.Siren_1_Dayang){
                            holder.btn_next.setBackgroundResource(R.drawable.btn_poweron_d);
                            holder.btn_next.setOnClickListener(null);
                        }
                    }

                }

                // Outside edit mode the checkbox is hidden and the next button shown. In edit mode
                // the trigger icons are hidden and the next button is kept invisible so the layout
                // keeps its space.
                if (!isEditMode) {
                    holder.img_del.setVisibility(View.GONE);
                    holder.btn_next.setVisibility(View.VISIBLE);

                } else {
                    holder.img_status.setVisibility(View.GONE);
                    holder.img_status_trig.setVisibility(View.GONE);
                    holder.img_del.setVisibility(View.VISIBLE);
                    holder.btn_next.setVisibility(View.INVISIBLE);
                    // The change listener is cleared so the setChecked call that follows, when a
                    // recycled row is rebound, cannot run a handler left from an earlier binding.
                    holder.img_del.setOnCheckedChangeListener(null);

                    // A click toggles this row's key in the selection and then redraws, so the
                    // checkboxes of other rows uncheck.
                    holder.img_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Only one accessory can be selected for deletion at a time
                            if (accessoryWantDelete.contains(mAccessory.getUID() + mAccessory.getAID())) {
                                accessoryWantDelete.remove(mAccessory.getUID() + mAccessory.getAID());
                            } else {

                                accessoryWantDelete.clear();
                                accessoryWantDelete.add(mAccessory.getUID() + mAccessory.getAID());
                            }


                            mPIRAccessoryListAdapter.notifyDataSetChanged();
                        }
                    });
                    // The check state is always taken from accessoryWantDelete, so reused rows
                    // show the selection of the accessory they now display.
                    holder.img_del.setChecked(accessoryWantDelete.contains(mAccessory.getUID() + mAccessory.getAID()));

                    // Tints the parent row while the checkbox is pressed; alpha 26 of 255 is about
                    // 10% black. DOWN and UP return false so the click still reaches the checkbox.
                    // CANCEL clears the tint and falls through to return true.
                    holder.img_del.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            boolean consumeEvent;
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    ((RelativeLayout) view.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
                                    consumeEvent = false;
                                    break;
                                case MotionEvent.ACTION_UP:
                                    ((RelativeLayout) view.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                                    consumeEvent = false;
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    ((RelativeLayout) view.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                                default:
                                    consumeEvent = true;
                                    break;
                            }
                            return consumeEvent;
                        }

                    });
                }


                // The default icon for the class code is set only when the image view has no
                // drawable and the factory gave something other than NULLNUMBER.
                int nResId = SmartDevFactory.getIconByClassCode(mClassCode);
                if ((null == holder.img.getDrawable()) && (NULLNUMBER != nResId)) {
                    holder.img.setBackgroundResource(nResId);
                }


                DatabaseManager databaseManager = new DatabaseManager(Activity_Pir_List.this);

                String picPath = "";

                // AID 0 takes its picture from the device record of the gateway's UID; any other
                // AID uses the accessory's own picture path.
                if (0 == mAccessory.getAID()) {

                    picPath = databaseManager.getPicPathByDeviceUID(finalGateway.mstrUid);

                }
                else {

                    picPath = databaseManager.getAccessoryPicPathByUIDAID(mAccessory.getUID(), mAccessory.getAID());

                }


                // The stored picture is loaded through ImageLoader only when the path names an
                // existing regular file; otherwise the default icon stays.
                if (null != picPath) {
                    File file = new File(picPath);

                    if (null != file && file.isFile() && file.exists()) {
                        ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.img);
                    }

                }


                // Only rows whose status text is connected open the detail screen and show a press
                // tint. Other rows have both listeners cleared, so a reused row cannot keep an old
                // handler.
                if (strConnStatus.equals(Activity_Pir_List.this.getString(R.string.connConnected))) {
                    holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
                    holder.root.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {

                            boolean result = false;
                            // DOWN and UP return false so the click listener still fires. CANCEL
                            // clears the tint and falls through, like any other action, to return
                            // true.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    v.setBackgroundColor(Color.argb(26, 0, 0, 0));
                                    break;
                                case MotionEvent.ACTION_UP:
                                    v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                default:
                                    result = true;
                                    break;
                            }

                            return result;
                        }


                    });
                } else {
                    holder.root.setOnClickListener(null);
                    holder.root.setOnTouchListener(null);
                }

            }

            return convertView;
        }

        /**
         * Caches the views of one row so getView avoids repeated findViewById calls on reused
         * rows.
         */
        public final class ViewHolder {
            public ImageView img;
            public ImageView reconnect;
            public RelativeLayout root;
            public TextView title;
            public TextView info;
            public TextView GCM_Prompt;
            public TextView status;
            public ImageView img_connectionStatus;
            public ImageView btn_next;
            public ImageView img_status;
            public ImageView img_status_trig;
            public CheckBox img_del;
        }

    }

    /**
     * Accessories whose gateway is not registered in AllDeviceList are skipped. Each pass makes
     * this activity the gateway's listener and sensor
     * delegate, copies the control handle onto the accessory, and sends the query. Replies arrive
     * in receive_27_28_Only_N_DataInfo.
     */
    void sendCMD27() {
        // With an empty accList no gateway is registered, so no replies or status callbacks reach
        // this screen.
        for (int i = 0; i < accList.size(); i++) {
            Log.d("sheng", "oooooooooooooooo=====");
            TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
            if (null == mDev) {
                continue;
            }
            mDev.listener = this;
            mDev.delegate_Gateway_Sensor = this;
            accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
            try {
                accList.get(i).sendCMD27QueryFunction();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

}
