/*
 * Lists every smart-plug accessory held in AllDeviceList and lets the user switch a plug's power,
 * open its detail screen, add a device through a QR scan, or select one plug and delete it.
 * setListrner registers this activity as listener and sensor delegate on each plug's gateway and
 * sends a CMD27 query for each plug. Gateway callbacks then update accList or the gateway's
 * connection status and redraw through the Handler or runOnUiThread. accList is the shared state:
 * syncAcclist rebuilds it, and the adapter and click listeners read it by position. isEditMode and
 * accessoryWantDelete drive a select-and-delete mode that the title bar's right button switches on
 * and off.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.annotation.TargetApi;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.DeviceOnCloud.deviceDelTask;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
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

/**
 * Receives connection, data and accessory callbacks from TUTK_Gateway objects and is the click
 * handler for the add button and the title bar's right button.
 */
public class Activity_SmartPlug_List extends GiSherlockActivity implements IRegisterSmartDevListener ,View.OnClickListener, IRegisterGatewaySensorListener{

    /**
     * Set from the TYPE extra of the starting intent, or -1 when the intent has no extras at all.
     */
    private int nType = 0;
    private static final int MAX_Connection_Status_COUNT = 10;
    private AVIOCTRLDEFs.SMsgAVIoctrlListWifiApResp p;
    /* REQUEST_CODE */
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_ADD = 0;
    /**
     * onActivityResult handles only the ADD and VIEW codes; any other request code falls through
     * to its default branch.
     */
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT = 2;
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY = 3;
    public static final int REQUEST_CODE_SMARTHOMEDEVICE_DELETE = 4;

    String TAG_ActivityLife = "Activity_Life";

    private String TAG = "Activity_SmartPlug_List";

    private static final int PLUG_MAX_LIMITS = 8;
    private Button button_plus=null;
    /**
     * When true, rows show a checkbox instead of the power button, the delete bar is shown and the
     * add button is hidden.
     */
    private boolean isEditMode=false;
    private RelativeLayout rel_dele;
    private ImageButton btnDeleteAccessory;
    /**
     * Keys are the UID string joined with the AID, so UID "ABC" with AID 3 gives "ABC3"; the row
     * checkbox clears the list before adding, so it holds at most one key.
     */
    ArrayList<String> accessoryWantDelete=new ArrayList<String>();

    /**
     * Replaced, not edited, each time syncAcclist runs, so any code holding the old reference sees
     * stale data.
     */
    List<Accessory> accList=new ArrayList<Accessory>();

    /**
     * Handler message codes: NOT_CONNECT re-registers listeners and re-queries the plugs,
     * NOT_CONNECTION_STATUS_CHANGED only redraws the list, and SEARCHUIDOK has no case in the
     * handler.
     */
    static final int NOT_CONNECT=0;
    static final int SEARCHUIDOK=2;
    static final int NOT_CONNECTION_STATUS_CHANGED=1;
    private ListView listView;
    /**
     * Static and shared by the inner listeners; receive_30_Device_Report checks it for null before
     * redrawing.
     */
    public static SmartplugDeviceListAdapter smartplugDeviceListAdapter;
    /**
     * Builds the screen, wires the delete and add buttons, and attaches the adapter before
     * setListrner sends queries, so replies can redraw a list that already exists.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right button starts as "select"; this activity's onClick handles txt_bar_right to
        // switch edit mode.
        showRightButton(true,this,getString(R.string.activity_gateway_list_select));
        title.setText(getText(R.string.title_activity_smartplug));

        Bundle bundle = this.getIntent().getExtras();
        // A missing extras bundle gives -1, while a bundle without a TYPE key gives 0 from
        // getInt's default.
        nType = 0;
        if (bundle != null) {
            nType = bundle.getInt("TYPE");
        } else {
            nType = -1;
        }

        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.activity_smartplug_list);

        rel_dele=(RelativeLayout) findViewById(R.id.rel_dele);
        btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
        btnDeleteAccessory.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View button) {
                // With nothing selected, the button does nothing and no confirmation dialog opens.
                if(accessoryWantDelete.size() ==0) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_SmartPlug_List.this, R.style.HoloAlertDialog));
                //警告对话窗显示内容
                TextView v=new TextView(Activity_SmartPlug_List.this);
                // Converts 10dp horizontal and 20dp vertical padding to pixels; on a screen with
                // density 2.0 this gives 20px left and right and 40px top and bottom.
                v.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                v.setTextSize(20);
                v.setText(getString(R.string.listView_Device_MENU_Remove));
                builder.setView(v);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // syncAccessorys turns edit mode back off and deletes the selected plug;
                        // when no plugs remain, the screen closes.
                        syncAccessorys();
                        if(accList.size()==0)quit();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        });
        listView = (ListView) findViewById(R.id.lstSmartplugList);

        smartplugDeviceListAdapter=new SmartplugDeviceListAdapter(this);
        listView.setAdapter(smartplugDeviceListAdapter);
        button_plus=(Button)findViewById(R.id.button_plus);
        button_plus.setOnClickListener(this);
        setListrner();
    }
    /**
     * Rebuilds accList and, for each plug, points its gateway's listener and sensor delegate at
     * this activity. It then gives the accessory the gateway's control channel and sends CMD27,
     * whose answer comes back through receive_27_28_Only_N_DataInfo. Called from onCreate and
     * onRestart, after a power toggle, and when the detail screen returns without extras.
     */
    protected void setListrner(){

        syncAcclist();
        for(int i=0;i<accList.size();i++)
        {
            TUTK_Gateway mDev=AllDeviceList.getGatewayByUID(accList.get(i).getUID());
            mDev.listener = this;

            mDev.delegate_Gateway_Sensor = this;
            // The accessory sends through the gateway's mIotcHACtrl, so this must be set before
            // sendCMD27QueryFunction; the reconnect and toggle paths repeat the same step.
            accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
            try {
                accList.get(i).sendCMD27QueryFunction();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Replaces accList with the accessories of the three plug types from the global list; the
     * adapter reads accList directly, so callers must notify it afterwards.
     */
    private void syncAcclist(){
        ArrayList<AccessoryType> type=new ArrayList<AccessoryType>();
        type.add(AccessoryType.PLUG);
        type.add(AccessoryType.Plug_1_Dayang);
        type.add(AccessoryType.Plug_2_Dayang);
        accList=AllDeviceList.getAcclist(type);
    }
    /**
     * Flips isEditMode first, so confirming a delete also leaves edit mode, then compares every
     * accessory with every selected key. A plug behind a non-TUTKGateway device is removed by
     * deviceDelTask, whose callback re-syncs, closes the screen if the list is empty and redraws.
     * A plug on a TUTKGateway is removed by CMD20 and from the global list and database, and the
     * screen finishes. UIRefresh at the end hides the delete bar and clears the selection.
     */
    private void syncAccessorys(){
        isEditMode=!isEditMode;
        for(int i=0;i<accList.size();i++)
        {
            for (int j = 0; j < accessoryWantDelete.size(); j++) {

                Accessory buffAcc = accList.get(i);
                // Builds the same UID+AID key the row checkbox stores, so the match depends on
                // both sides concatenating in the same order.
                if((buffAcc.getUID()+buffAcc.getAID()).equals(accessoryWantDelete.get(j))){
                    TUTK_Gateway mDevice=AllDeviceList.getGatewayByUID(buffAcc.getUID());
                    if(mDevice.musClassCode!=ClassCode.TUTKGateway){

                        new deviceDelTask(this, mDevice, buffAcc, new Custom_Ok_Dialog.DialogListener() {
                            public void click(int nActionCode) {
                                syncAcclist();
                                if(accList.size()==0)quit();
                                smartplugDeviceListAdapter.notifyDataSetChanged();
                            }
                        }).execute();
                    }else {
                        // CMD20 with a count of 1 and a one-element AID array asks the gateway to
                        // drop just this accessory.
                        mDevice.cmd20DeleteAccessoryItems(1, new int[]{buffAcc.getAID()});

                    AllDeviceList.deleAccItem(buffAcc);
                    DatabaseManager db_manager = new DatabaseManager(Activity_SmartPlug_List.this);
                        // The database row is read before deleteAccessoryByUIDAID below, because
                        // its primary key is needed to remove the group links first.
                        Accessory acc_info = db_manager.getAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID());
                        db_manager.deleteGroupAccessory((int) acc_info.getDatabasePrimaryKey());
                        // Runs after the group link is removed, so a group that held only this
                        // plug is now empty and gets removed here.
                        db_manager.deleteNoUsedGroup();
                        db_manager.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), false);
                        // The plug's favorite entry is dropped only when exactly one favorites
                        // record exists for this UID.
                        int records = db_manager.getFavoritesUID(buffAcc.getUID());
                        if (records == 1)
                            db_manager.deleteFavoritesUIDAID(buffAcc.getUID(), buffAcc.getAID());

                        // The "delete" extra lets the caller's onActivityResult see that an
                        // accessory was removed.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("delete", true);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);

                        // Finishing happens inside the loop, right after this deletion, with the
                        // same slide-right transition that quit uses.
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                      }
                }
            }
        }
        // UIRefresh is reached after the loops in every case, including when deviceDelTask is
        // still running in the background.
        UIRefresh();
    }
    /**
     * Applies isEditMode to the delete bar, add button and right-button label. Leaving edit mode
     * also clears the selection. Both paths re-sync accList and redraw, so rows switch between
     * checkbox and power button.
     */
    void UIRefresh(){
        if(isEditMode){
            Animation mHiddenAction = AnimationUtils.loadAnimation(Activity_SmartPlug_List.this, R.anim.bottombar_slide_show);
            rel_dele.startAnimation(mHiddenAction);
            rel_dele.setVisibility(View.VISIBLE);
                button_plus.setVisibility(View.GONE);
            showRightButton(true,this,getString(R.string.activity_gateway_list_cancel));

        }else {
            Animation mHiddenAction = AnimationUtils.loadAnimation(Activity_SmartPlug_List.this, R.anim.bottombar_slide_hide);
            rel_dele.startAnimation(mHiddenAction);
            rel_dele.setVisibility(View.GONE);
            button_plus.setVisibility(View.VISIBLE);
            showRightButton(true, this, getString(R.string.activity_gateway_list_select));
            accessoryWantDelete.clear();

        }
        syncAcclist();
        smartplugDeviceListAdapter.notifyDataSetChanged();
    }
    /**
     * Handles results from the plug detail screen (VIEW) and from the QR add flow (ADD); other
     * request codes only reach the Glog line and super.
     */
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent intent) {
        Glog.D(TAG, "onActivityResult ...requestCode = "+requestCode+", resultCode ="+resultCode);

        super.onActivityResult(requestCode, resultCode, intent);

        Intent myIntent = new Intent();
        switch (requestCode) {
            case REQUEST_CODE_SMARTHOMEDEVICE_VIEW:

                syncAcclist();
                // Without extras, the listeners and CMD27 queries are sent again; with a "delete"
                // extra, the screen closes once no plugs remain.
                if(intent==null||intent.getExtras()==null)setListrner();
                else if(intent.getExtras().containsKey("delete")){
                    if(accList.size()==0)
                        quit();
                }

                break;
            case REQUEST_CODE_SMARTHOMEDEVICE_ADD:

                // RESULT_CANCELED (0) and any other result are both passed on in an intent aimed
                // at ActivityDevicesMain_Gi, and this screen finishes; only the non-zero path
                // copies the returned extras.
                if (resultCode == 0) {
                    myIntent = myIntent.setClass(this, ActivityDevicesMain_Gi.class);
                    setResult(resultCode, myIntent);
                    finish();
                } else {
                    myIntent = myIntent.setClass(this, ActivityDevicesMain_Gi.class);
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        myIntent.putExtras(bundle);
                    }
                    setResult(resultCode, myIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Clears a gateway's listener or delegate only if it still points at this activity, so a
     * screen that has since taken them over keeps its registration. Gateways no longer found by
     * UID are skipped.
     */
    protected void onDestroy() {
        Glog.E(TAG_ActivityLife, "+++onDestroy:"+TAG);
        for(int i=0;i<accList.size();i++)
        {
            TUTK_Gateway mDev=AllDeviceList.getGatewayByUID(accList.get(i).getUID());
            if(mDev==null)continue;
            if(mDev.listener==this)mDev.listener=null;
            if(mDev.delegate_Gateway_Sensor==this)mDev.delegate_Gateway_Sensor=null;
        }
        super.onDestroy();

        quit();
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void quit () {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Coming back from another screen re-registers the listeners, re-queries every plug and
     * redraws the list.
     */
    protected void onRestart() {

        Glog.E(TAG_ActivityLife, "+++onRestart:"+TAG);
        setListrner();
        this.runOnUiThread(rUIAdapter);
        super.onRestart();
    }

    /**
     * Back calls quit, and the event is still passed to the superclass afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quit();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The add button opens the QR scan screen under REQUEST_CODE_SMARTHOMEDEVICE_ADD; the right
     * title button switches edit mode and refreshes the UI.
     */
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.button_plus:
                    Intent newIntent = new Intent();
                newIntent = newIntent.setClass(Activity_SmartPlug_List.this, qr_codeActivity.class);
                startActivityForResult(newIntent, REQUEST_CODE_SMARTHOMEDEVICE_ADD);
                break;
            case R.id.txt_bar_right:
                isEditMode=!isEditMode;
                UIRefresh();
        }
    }

    /**
     * Maps the five known states to localized strings; any other value, including null, gives "!".
     */
    static public String getConnectionStatusString (Context ctx, DevConnStatus connStatus) {
        String strConnStatus = "!";
        if (connStatus == DevConnStatus.DevConnected)
            strConnStatus = ctx.getString(R.string.connConnected);
        else if (connStatus == DevConnStatus.DevConnecting)
            strConnStatus = ctx.getString(R.string.connConnecting);
        else if (connStatus == DevConnStatus.DevDisconnected)
            strConnStatus = ctx.getString(R.string.connDisconnect);
        else if (connStatus == DevConnStatus.DevConntError)
            strConnStatus = ctx.getString(R.string.connError);
        else if (connStatus == DevConnStatus.DevConntPwdError)
            strConnStatus = ctx.getString(R.string.connPwdError);
        return strConnStatus;
    }
    /**
     * Reads accList by position at draw time, so syncAcclist followed by notifyDataSetChanged is
     * what changes the rows; the item id is simply the position.
     */
    class SmartplugDeviceListAdapter extends BaseAdapter {


        public SmartplugDeviceListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return accList.size();
        }

        public Object getItem(int position) {
            return accList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        /**
         * Cached on each inflated row through setTag, so a recycled row skips the findViewById
         * calls.
         */
        public final class ViewHolder {
            public ImageView img;
            public RelativeLayout root;
            public ImageView img_connectionStatus;
            public ImageButton reconnect;
            public TextView title;
            public TextView status;
            public TextView info;
            public TextView GCM_Prompt;
            public ImageView img_status;
            public CheckBox img_del;
            Button btnDel;
            public ImageView more;
        }

        /**
         * Binds one plug row. When the accessory or its gateway cannot be found, it returns
         * convertView as given without binding. Otherwise it sets the icon, title, status text,
         * power button and row click state from the gateway's mConnStatus and the accessory's open
         * status.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            final Accessory accessory=(Accessory)getItem(position);
            final TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
            if(accessory!=null&&mDevice!=null){
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.smartplug_device_list, parent, false);
                    holder = new ViewHolder();
                    holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
                    holder.img = (ImageView) convertView.findViewById(R.id.img);
                    holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.info = (TextView) convertView.findViewById(R.id.info);
                    holder.status = (TextView) convertView.findViewById(R.id.status);
                    holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
                    holder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);
                    holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
                    holder.more = (ImageView) convertView.findViewById(R.id.img_more);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final TUTK_Gateway finalMDevice = mDevice;
                if (holder != null) {
                    int nResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());

                    // Outside edit mode, the power button and the detail arrow are shown and the
                    // checkbox is hidden; edit mode reverses this.
                    if(!isEditMode){
                        holder.img_del.setVisibility(View.GONE);
                        holder.img_status.setVisibility(View.VISIBLE);
                        holder.more.setVisibility(View.VISIBLE);
                    }else {
                        holder.img_status.setVisibility(View.GONE);
                        holder.img_del.setVisibility(View.VISIBLE);
                        holder.img_del.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Tapping a checked row unchecks it; tapping another row replaces
                                // the selection.
                                if (accessoryWantDelete.contains(accessory.getUID() + accessory.getAID()))
                                    accessoryWantDelete.remove(accessory.getUID() + accessory.getAID());
                                else {
                                    // only one accessory can be selected for deletion at a time
                                    accessoryWantDelete.clear();
                                    accessoryWantDelete.add(accessory.getUID() + accessory.getAID());
                                }
                                smartplugDeviceListAdapter.notifyDataSetChanged();
                            }
                        });
                        // Checked state comes from the selection list on every bind, so a recycled
                        // row does not carry over another plug's tick.
                        holder.img_del.setChecked(accessoryWantDelete.contains(accessory.getUID() + accessory.getAID()));
                        holder.img_del.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                // Press tints the parent row with black at alpha 0x1a (26 of 255,
                                // about 10%) and release clears it; both return false so the click
                                // still fires. CANCEL falls through to default after clearing, and
                                // returns true.
                                boolean bFlg = true;
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        bFlg = false;
                                        ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        bFlg = false;
                                        ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                        ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    default:
                                        break;
                                }
                                return bFlg;
                            }
                        });
                        holder.more.setVisibility(View.GONE);
                    }

                    // The default icon is set on every bind, so a recycled row does not keep the
                    // image it had before.
                    ImageLoader.getInstance().cancelDisplayTask(holder.img);
                    // A zero id means no icon is mapped for this accessory type, so the image view
                    // keeps whatever it last showed.
                    if (nResId != 0)
                        holder.img.setImageResource(nResId);

                    String picPath = null;
                    DatabaseManager dbManager = new DatabaseManager(Activity_SmartPlug_List.this);
                    // AID 0 stands for the gateway itself, so its picture is looked up by device
                    // UID; any other AID uses the accessory's own picture.
                    if (accessory.getAID() == 0) {
                        picPath = dbManager.getPicPathByDeviceUID(finalMDevice.mstrUid);
                    } else {
                        picPath = dbManager.getAccessoryPicPathByUIDAID(accessory.getUID(), accessory.getAID());
                    }
                    if (picPath != null) {
                        File file = new File(picPath);
                        // A stored picture is loaded asynchronously over the default icon only if
                        // the path names an existing regular file.
                        if (file != null && file.isFile() && file.exists()) {
                            ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.img);
                        }
                    }

                    // Title falls back from the accessory name to the gateway name and then to the
                    // literal "SmartPlug".
                    if (accessory.getName() != null && !accessory.getName().equals("")) {
                        holder.title.setText(accessory.getName());
                    } else {
                        if (mDevice.mstrName != null && !mDevice.mstrName.equals("")) {
                            holder.title.setText(finalMDevice.mstrName);
                        } else {
                            holder.title.setText("SmartPlug");
                        }
                    }

                    SmartDevFactory.getisWiFiOrGatewayByClassCode(finalMDevice.musClassCode);
                    String strConnStatus = getConnectionStatusString(Activity_SmartPlug_List.this,
                            mDevice.mConnStatus);
                    // Compares the localized strings, so the reconnect button is hidden only when
                    // the status maps to connConnected.
                    if (strConnStatus.equals(getString(R.string.connConnected))) {
                        holder.reconnect.setVisibility(View.INVISIBLE);
                    } else {
                        holder.reconnect.setVisibility(View.VISIBLE);
                    }

                    holder.status.setText(strConnStatus);


                    // A plug that is not connected shows the disabled power icon with no click
                    // handler and a red name icon.
                    if (mDevice.mConnStatus != DevConnStatus.DevConnected) {
                        holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
                        holder.img_status.setOnClickListener(null);
                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
                    } else if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);

                        // For the listed gateway class codes and plug types, an open status of 1
                        // shows the power-on image and any other value shows power-off.
                        switch (mDevice.musClassCode) {
                            case TUTKGateway:
                            case TUTK_Plug:
                            case Plug_1_Dayang:
                            case Plug_2_Dayang: {
                                switch (accessory.getType()) {
                                    case PLUG:
                                    case Plug_1_Dayang:
                                    case Plug_2_Dayang:
                                        try {
                                            Log.d("PlugStatus", "s  " + accessory.getSmartPlugOpenStatus());
                                            if (accessory.getSmartPlugOpenStatus() == 1) {
                                                holder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
                                            } else {
                                                holder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
                                            }
                                        } catch (NoSuchMethodException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                            }
                            break;
                        }
                        // Command 1 makes the power button switch the plug when tapped.
                        holder.img_status.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
                    } else {
                        holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
                        holder.img_status.setOnClickListener(null);
                    }

                    // Only a connected row opens the detail screen (command 0) and shows the press
                    // tint; otherwise both listeners are removed, which also clears those of a
                    // recycled row.
                    if (strConnStatus.equals(getString(R.string.connConnected))) {
                        holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 0));
                        holder.root.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean bFlg = true;
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        bFlg = false;
                                        v.setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        bFlg = false;
                                        v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                        v.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    default:
                                        break;
                                }
                                return bFlg;
                            }
                        });
                    } else {
                        holder.root.setOnClickListener(null);
                        holder.root.setOnTouchListener(null);
                    }

                    // Reconnect drops the session, reconnects with a 15 * 1000 = 15000 ms timeout,
                    // then gives the accessory the control channel again and re-sends CMD27 for
                    // the listed class codes.
                    holder.reconnect.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            finalMDevice.disconnect();
                            finalMDevice.connect(15 * 1000);

                            switch (finalMDevice.musClassCode) {
                                case TUTKGateway:
                                case TUTK_Plug:
                                case Plug_1_Dayang:
                                case Plug_2_Dayang:
                                    accessory.setIotcHACtrl(finalMDevice.mIotcHACtrl);
                                    try {
                                        accessory.sendCMD27QueryFunction();
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });

                    holder.status.setText(getConnectionStatusString(Activity_SmartPlug_List.this,
                            mDevice.mConnStatus));


                }//if(holder!=null)
            }
            return convertView;
        }

        private LayoutInflater mInflater;
    }

    /**
     * Stores the row position at bind time and reads accList again at click time. Command 0 opens
     * the detail screen with UID, class code, type and AID; 1 switches the plug's power; 2 opens
     * the detail screen with only the UID, and only while the gateway is connected.
     */
    private class DeviceListItem_OnClickListener implements View.OnClickListener {
        private final int mnPos;
        private final int mnCmdId;

        public DeviceListItem_OnClickListener (final int nPos, final int nCmdId) {
            mnPos = nPos;
            mnCmdId = nCmdId;
        }
        public void onClick(View v) {
            Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:"+mnPos+" mnCmdId:"+mnCmdId);

            final Accessory accessory = accList.get(mnPos);
            final TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(accessory.getUID());
            switch (mnCmdId) {

                case 0:
                    // Row taps are ignored in edit mode, where the checkbox handles selection.
                    if (isEditMode) return;

                    switch(accessory.getType()) {
                        case PLUG:
                        case Plug_1_Dayang:
                        case Plug_2_Dayang: {
                            Bundle bundle = new Bundle();

                            bundle.putString("dev_uid", mDevice.mstrUid);
                            bundle.putShort("dev_classcode", (short)mDevice.musClassCode.getValue());
                            bundle.putInt("accessoryType", accessory.getType().getTypeID());
                            // The detail screen gets the class code as a short and the accessory
                            // type as its numeric type id.
                            bundle.putInt("accessoryAID", accessory.getAID());
                            Log.d("getIntent++++++----", " dev_uid = " + mDevice.mstrUid + " dev_classcode = " + mDevice.musClassCode+ " AID = " + accessory.getAID()
                            );
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(Activity_SmartPlug_List.this, view_device_abocom_outlet.class);

                            startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
                            overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
                            break;
                        }
                    }
                    break;
                case 1:
                    switch (mDevice.musClassCode) {
                        case TUTKGateway:
                        case TUTK_Plug:
                        case Plug_1_Dayang:
                        case Plug_2_Dayang:
                        {
                            switch(accessory.getType()) {
                                case PLUG:
                                case Plug_1_Dayang:
                                case Plug_2_Dayang:
                                    Glog.E(TAG, "myAbocom1.mbON:" +  String.valueOf(mDevice.mbON));
                                    accessory.setIotcHACtrl(mDevice.mIotcHACtrl);
                                    try {
                                        Log.d("PlugStatus", " 2  " + accessory.getSmartPlugOpenStatus());
                                        // toggle the plug power state
                                        accessory.setSmartPlugOpenStatus((accessory.getSmartPlugOpenStatus() == 1) ? 0 : 1);
                                        // Sends the value just stored, so the local state changes
                                        // before any reply from the device.
                                        accessory.sendChangeSmartPlugOpenStatus(accessory.getSmartPlugOpenStatus());
                                    }catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }

                            // Sent for every listed class code; NOT_CONNECT makes the handler call
                            // setListrner, which re-queries all plugs so the list picks up their
                            // reported status.
                            handler.sendEmptyMessage(NOT_CONNECT);
                            break;
                        }
                    }
                    break;
                case 2:
                    switch (mDevice.musClassCode) {
                        case TUTKGateway:
                        case TUTK_Plug:
                        case Plug_1_Dayang:
                        case Plug_2_Dayang: {
                            if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dev_uid", mDevice.mstrUid);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(Activity_SmartPlug_List.this, view_device_abocom_outlet.class);
                                startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                Toast.makeText(Activity_SmartPlug_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Bound to the looper of the thread that creates the activity, so messages from gateway
     * callbacks are handled there; returning false lets the Handler's own handleMessage run as
     * well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOT_CONNECT:
                    setListrner();
                    break;
                case NOT_CONNECTION_STATUS_CHANGED:
                    runOnUiThread(rUIAdapter);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Shared redraw step posted by the handler, onRestart and receive_30_Device_Report.
     */
    Runnable rUIAdapter=new Runnable(){
        public void run() {
            smartplugDeviceListAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Stores the new status on the cached gateway object, which getView reads, then posts a
     * redraw; an unknown UID only triggers the redraw.
     */
    public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
        Glog.E("DevTrace", "Plug+++++connectionStatusChanged,UID:"+strUid+"  ,devConnStatus:"+devConnStatus.getValue());

        TUTK_Gateway mDevice=AllDeviceList.getGatewayByUID(strUid);
        if(mDevice!=null)
            mDevice.mConnStatus=devConnStatus;
        handler.sendEmptyMessage(NOT_CONNECTION_STATUS_CHANGED);
    }
    /**
     * Listener callbacks that this screen logs and otherwise ignores.
     */
    public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
        Glog.D(TAG, "Ignore - didCompleteReadData!!!");
    }
    public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int write_length, Object val) {
        Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
    }
    public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
        Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
    }
    /**
     * Only logged; the accessory list is updated through the 27/28 data callback instead.
     */
    public void receiveAccessoryAll(String strUid, int gatewayStatus, int amount, Accessory[] allAcc, boolean isLastCMD) {
        Glog.D(TAG, "receiveAccessoryAll!!! UID:"+strUid);
    }
    public void receive_27_28_AccessoryUpdate(String strUid, int status , Accessory[] changedAccessory) {

    }

    /**
     * Merges the raw 27/28 data for this UID into both the local list and the global list on the
     * UI thread, then queues a redraw. When called off the UI thread, the merge runnable is posted
     * before the message, so the redraw sees merged data.
     */
    public void receive_27_28_Only_N_DataInfo(String strUid, int amount , byte[] _N_DataInfo,boolean flag) {
        Glog.D(TAG, "receive_27_28_Only_N_DataInfo!!! UID:"+strUid);
        final String fUid = strUid;
        final int fAmount = amount;
        final byte[] fDataInfo = _N_DataInfo;
        runOnUiThread(new Runnable() {
            public void run() {
                // The merge returns a new list, so both accList and the global list are reassigned
                // instead of changed in place.
                accList=AccessoryFactory._N_27_28_DataInfoMergerAcc(fUid, accList, fAmount, fDataInfo);
                AllDeviceList.mAccessoryList=AccessoryFactory._N_27_28_DataInfoMergerAcc(fUid, AllDeviceList.mAccessoryList, fAmount, fDataInfo);
            }
        });
        handler.sendEmptyMessage(NOT_CONNECTION_STATUS_CHANGED);

    }
    /**
     * A device report only redraws, and only once the adapter exists.
     */
    public void receive_30_Device_Report() {
        if (smartplugDeviceListAdapter != null) {
            runOnUiThread(rUIAdapter);
        }
    }
    public void receiveDeleteAccessory(String strUid, int status,	int[] aidStatus) {
        Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:"+strUid);
    }


    public void receive_29_DevVer(String strUid) {
    }
    /**
     * Only the first entry's status is checked; a status of 1 shows the localized report dialog
     * with an empty last argument.
     */
    public void receive_32_Device_Push_To_Client_Function(String strUID,ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
    {
        if(pushDataInfo.get(0).status==1) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle),getString(R.string.ctxReportInfo), "");

        }
    }
    /**
     * Handles the 33 push the same way as the 32 push.
     */
    public void receive_33_Device_Push_To_Client_Function(String strUID,ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
    {
        if(pushDataInfo.get(0).status==1) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle),getString(R.string.ctxReportInfo), "");
        }
    }
    /**
     * Sensor type lists are only logged on this screen.
     */
    public void receiveSensorAllType(String strUID,
                                     ArrayList<Integer> sensorType) {
        Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:"+strUID);
    }
}
