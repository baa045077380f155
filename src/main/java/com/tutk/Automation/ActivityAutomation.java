/*
 * Shows a list of automation rules fetched for the user's motion and door sensor accessories, and
 * lets the user enable, disable, delete, add or open a rule, with a sliding side menu for moving
 * between screens. updateUI gathers the sensor UIDs and loads the rules on a worker thread under a
 * 40-second timeout. Each worker thread reports back through the UI-thread handler with a message
 * code, and the handler swaps in the parsed rule list and refreshes the adapter. The progress
 * dialog field is shared by updateUI, the timeout, the delete flow and the handler, and each
 * dismissal sets it back to null.
 */
package com.tutk.Automation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tutk.DeviceOnCloud.LoginActivity;
import com.tutk.Favorites.Activity_FavoritesList;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.AboutActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.group.Activity_GroupList;
import com.tutk.schedule.ScheduleListActivity;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the title bar buttons and every side-menu button, all
 * dispatched by view id in onClick.
 */
public class ActivityAutomation extends SlidingFragmentActivity implements View.OnClickListener {

    /**
     * Request codes are passed to startActivityForResult and matched again in onActivityResult;
     * the two rule-editor launches both reload the list when they return RESULT_OK.
     */
    public static final int REQUESTCODE_CHOOSEACCESSORIES = 0;
    public static final int REQUESTCODE_TAKEPICTURES = 1;
    public static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;
    public static final int REQUESTCODE_ADDGROUP = 3;
    public static final int REQUESTCODE_EDITGROUP = 4;
    private static final int REQUESTCODE_GROUPDETAIL = 5;
    public static final int REQUEST_CODE_LOGIN_QUIT = 8;
    public static final int REQUEST_CODE_LOGIN = 11;
    public static final String INTENT_EXTRA_ACCESSORYCHOOSED = "accessoryChoosed";
    public static final String BUNDLE_KEY_GROUPID = "groupID";
    /**
     * Sent as an extra when a new rule is added.
     */
    private ArrayList<Integer> accessoryChoosed = new ArrayList<Integer>();
    /**
     * Layouts whose icEdit icon is shown or hidden each time edit mode is toggled.
     */
    private List<RelativeLayout> groupViewList = new ArrayList<RelativeLayout>();
    private ListView groupList;
    private ImageButton btnAddGroup;
    private TextView txtActionBarRight;
    private SlidingMenu slidingMenu;
    private ImageButton bar_left_btn;
    private Button btnAllDevices;
    private Button btnGroups;
    private Button btnInfo;
    private Button btnExit;
    private Button btnOptLogout;
    private Button btnFavorites;
    private Button btnAutomation;
    private Button btnSchedule;
    private Button btnSetting;
    /**
     * Static so that the handler, which refreshes the list, can reach it; it is assigned in
     * onCreate.
     */
    public static SmartplugDeviceListAdapter smartplugDeviceListAdapter ;
    /**
     * Rules shown by the adapter; the handler replaces the whole list after each successful load
     * instead of changing it in place.
     */
    public static List<Automation> ifThenAccessory = new ArrayList<Automation>();
    /**
     * Scratch field reassigned at the start of every getView call before it is used.
     */
    private SmartplugDeviceListAdapter.ViewHolder holder = null;
    Context context ;
    /**
     * Drives the right title label, and the rows read that label to decide whether to show the
     * toggle or the delete icon.
     */
    private boolean isEditMode = false;

    /**
     * Null means no progress dialog is showing; every dismissal clears it so that the next show
     * creates a fresh one.
     */
    private ProgressDialog mProgressDialog = null;
    private DatabaseManager manager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature must be requested before any content is set; it is then hidden
        // because the layout supplies its own title bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        context= this;
        setBehindContentView(R.layout.menu_frame2);
        manager = new DatabaseManager(this);
        setContentView(R.layout.activity_automaton_list);

        // This runs before the adapter exists, but the handler was built on the UI thread, so its
        // result messages are only handled after onCreate returns and the adapter and labels are
        // in place.
        updateUI() ;

        btnAddGroup = (ImageButton) findViewById(R.id.btnAddGroup);
        btnAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivityAutomation.this, ActivityAutomationIfThan.class);
                intent.putExtra(INTENT_EXTRA_ACCESSORYCHOOSED, accessoryChoosed);
                // Returning RESULT_OK from the editor makes onActivityResult reload the rules.
                startActivityForResult(intent, REQUESTCODE_CHOOSEACCESSORIES);
            }
        });

        groupList = (ListView) findViewById(R.id.automatonList);
        smartplugDeviceListAdapter = new SmartplugDeviceListAdapter(this);
        groupList.setAdapter(smartplugDeviceListAdapter);
        groupList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the list's own handling.
                return false;
            }
        });
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("devtag","groupList");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The SID of the rule at the tapped position tells the editor which rule to open.
                bundle.putString("SID", ifThenAccessory.get(position).getSid());
                intent.putExtras(bundle);
                intent.setClass(ActivityAutomation.this, ActivityAutomationIfThan.class);
                startActivityForResult(intent, REQUESTCODE_TAKEPICTURES);
            }
        });
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
        TextView txtTitle = (TextView) titleBar.findViewById(R.id.bar_text);
        txtTitle.setText("Actions");
        bar_left_btn = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
        bar_left_btn.setOnClickListener(this);
        txtActionBarRight = (TextView) titleBar.findViewById(R.id.bar_right_text_btn);
        txtActionBarRight.setVisibility(View.VISIBLE);
        txtActionBarRight.setOnClickListener(this);
        setupSlideMenu();
        // Sets the initial "edit" label, which getView compares against to render rows in normal
        // mode.
        updateRightBtn();


    }

    private void setupSlideMenu() {
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // With TOUCHMODE_NONE, swiping the content does not open the menu; only the title bar's
        // left button toggles it.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setMenu(R.layout.slide_menu);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // These buttons are in the slide_menu layout and are looked up after the menu is attached
        // to the activity.
        btnAllDevices = (Button) findViewById(R.id.btnAllDevices);
        btnGroups = (Button) findViewById(R.id.btnGroups);
        btnInfo = (Button) findViewById(R.id.btnInfo);
        btnExit = (Button) findViewById(R.id.btnExit);
        btnOptLogout = (Button) findViewById(R.id.optLogout);
        btnFavorites = (Button) findViewById(R.id.btnFavorites);
        btnAutomation = (Button) findViewById(R.id.btnAutomation);
        btnSchedule = (Button) findViewById(R.id.btnSchedule);
        btnSetting = (Button) findViewById(R.id.btnSetting);

        btnAllDevices.setOnClickListener(this);
        btnGroups.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnOptLogout.setOnClickListener(this);
        btnFavorites.setOnClickListener(this);
        btnAutomation.setOnClickListener(this);
        btnSchedule.setOnClickListener(this);
        btnSetting.setOnClickListener(this);

        DatabaseManager databaseManager = new DatabaseManager(this);
        String strName = DatabaseManager.getLoginAccount();
        // An empty stored account name counts as logged out, so the menu offers "Log in";
        // otherwise it offers "Log out".
        if (strName.equals("")) {
            btnOptLogout.setText("Log in");
        } else {
            btnOptLogout.setText("Log out");
        }

    }


    public void updateRightBtn() {
        // getView compares this exact text with the edit string, so any rename here must keep both
        // in step.
        if (isEditMode) {
            txtActionBarRight.setText(getString(R.string.activity_accessorylist_cancel));
        } else {
            txtActionBarRight.setText(getString(R.string.activity_grouplist_edit));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both rule-editor flows reload from the server only on RESULT_OK; a cancelled editor
        // leaves the list as it is.
        switch (requestCode) {
            case REQUESTCODE_CHOOSEACCESSORIES:
                if (resultCode == RESULT_OK) {
                    updateUI() ;
                }
                break;
            case REQUESTCODE_TAKEPICTURES:
                if (resultCode == RESULT_OK) {
                    updateUI() ;
                }
                break;
            case REQUESTCODE_CHOOSEEXISTINGPHOTO:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        data.getData();

                    }
                }
                break;
            // A successful login flips the menu label without reloading anything else.
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    btnOptLogout.setText("Log out");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.optLogout:
                DatabaseManager databaseManager = new DatabaseManager(this);
                String strName = DatabaseManager.getLoginAccount();
                // The same empty-account test chooses between the login prompt and the logout
                // confirmation.
                if (strName.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final TextView textView = new TextView(this);
                    // Converts 10 dp and 20 dp to pixels for the display density; at density 2.0
                    // this gives 20 px of side padding and 40 px of top and bottom padding.
                    int paddingx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    int paddingy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                    textView.setPadding(paddingx, paddingy, paddingx, paddingy);
                    textView.setTextSize(20);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("Are you sure to log in?");
                    builder.setView(textView);

                    builder.setCancelable(false)
                            .setPositiveButton(ActivityDevicesMain_Gi.setTxtColor(this,getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    slidingMenu.toggle(false);
                                    Intent mainIntent = new Intent(ActivityAutomation.this,LoginActivity.class);
                                    // NEW_TASK together with CLEAR_TASK discards the current task,
                                    // so LoginActivity starts as the only activity in a fresh
                                    // task.
                                    mainIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK |
                                            android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mainIntent);
                                }
                            })
                            .setNegativeButton(ActivityDevicesMain_Gi.setTxtColor(this,getResources().getString(R.string.no)), null);
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final TextView textView = new TextView(this);
                    int paddingx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    int paddingy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                    textView.setPadding(paddingx, paddingy, paddingx, paddingy);
                    textView.setTextSize(20);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("Caution!");
                    builder.setView(textView);
                    builder.setCancelable(false)
                            .setPositiveButton(ActivityDevicesMain_Gi.setTxtColor(this,getResources().getString(R.string.log_out)), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    slidingMenu.toggle(false);
                                    btnOptLogout.setText("Log in");
                                    // The stored login is cleared before LoginActivity starts;
                                    // finish and System.exit(0) then end this activity and the
                                    // process.
                                    databaseManager.Logout();
                                    Intent mainIntent = new Intent(ActivityAutomation.this, LoginActivity.class);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mainIntent);
                                    finish();
                                    System.exit(0);

                                }
                            })
                            .setNegativeButton(ActivityDevicesMain_Gi.setTxtColor(this,getResources().getString(R.string.cancel)), null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.btnInfo:
                // Each menu action first closes the menu without animation; most then start their
                // screen and finish this one so it does not stay on the back stack.
                slidingMenu.toggle(false);
                Intent intent = new Intent(this, AboutActivity.class);

                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            case R.id.btnAllDevices:
                // Only finishes, which returns to whatever activity lies below in the back stack.
                slidingMenu.toggle(false);
                finish();

                break;

            case R.id.btnGroups:
                slidingMenu.toggle(false);
                Intent intent2 = new Intent(this, Activity_GroupList.class);
                startActivity(intent2);
                finish();
                break;
            case R.id.btnFavorites:
                slidingMenu.toggle(false);
                Intent intent3 = new Intent(this, Activity_FavoritesList.class);
                // Unlike the other menu targets, this one does not finish, so pressing back from
                // favorites returns here.
                startActivity(intent3);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btnAutomation:
                // Only closes the menu; no other screen is opened.
                slidingMenu.toggle(false);
                break;
            case R.id.btnSchedule:
                slidingMenu.toggle(false);
                Intent intent_schedule= new Intent(this, ScheduleListActivity.class);
                startActivity(intent_schedule);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            case R.id.btnSetting:
                slidingMenu.toggle(false);
                break;
            case R.id.btnExit:
                // RESULT_OK tells the launching activity that the user chose to exit.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.bar_left_btn:
                slidingMenu.toggle();
                break;
            case R.id.bar_right_text_btn:
                // The label must be updated before notifyDataSetChanged, because getView reads the
                // label and not isEditMode to choose each row's controls.
                isEditMode = !isEditMode;
                updateRightBtn();
                smartplugDeviceListAdapter.notifyDataSetChanged();
                if (isEditMode) {
                    // In edit mode the add and menu buttons are hidden, so the right label, now
                    // "cancel", is the way out of edit mode.
                    btnAddGroup.setVisibility(View.GONE);
                    bar_left_btn.setVisibility(View.GONE);
                } else {
                    btnAddGroup.setVisibility(View.VISIBLE);
                    bar_left_btn.setVisibility(View.VISIBLE);
                }
                for (RelativeLayout item : groupViewList) {
                    ImageView icEdit = (ImageView) item.findViewById(R.id.icEdit);
                    if (isEditMode) {
                        icEdit.setVisibility(View.VISIBLE);
                    } else {
                        icEdit.setVisibility(View.GONE);
                    }
                }


                break;
        }
    }

    private void updateUI() {
        // An existing dialog is reused, such as the one shown by code 3 while a delete runs, so
        // only one is ever open.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, "Searching...", true);
        }

        // Timeout path: it closes the progress dialog and shows a blocking alert whose only button
        // finishes the activity.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Connection timeout!").setCancelable(
                        false).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        };
        // 40000 ms is 40 seconds. The worker cancels this runnable right after posting its result,
        // so the timeout fires only when the load takes longer; its result message is then still
        // handled afterwards.
        handler.postDelayed(runnable, 40000);

        new Thread() {
            public void run() {
                int i = 0;
                List<Accessory> ifThen = new ArrayList<Accessory>();
                // Rules are looked up for three sensor accessory types together; with 2, 1 and 0
                // accessories of those types, ifThen holds 3 entries, and uid is filled at indexes
                // 0 to 2.
                ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.PIR_SENSOR));
                ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.PIR_1_Dayang));
                ifThen.addAll(AllDeviceList.getAcclist(AccessoryType.Door_1_Dayang));
                // With no sensors at all there is nothing to query, so code 2 is sent and the
                // handler tells the user a sensor is needed.
                if (ifThen.size() == 0) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    handler.removeCallbacks(runnable);
                } else {
                    String[] uid = new String[ifThen.size()];
                    for (Accessory accessory : ifThen) {
                        uid[i++] = (accessory.getUID());
                    }
                    // An empty date array is sent with the UIDs.
                    String[] date = new String[0];
                    String reply = null;
                    try {
                        reply = JsonUtil.getAllRulesCode(uid, date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // reply is still null if the request threw. It is sent as code 0 anyway, and the
                    // handler then keeps the current list, closes the dialog and reports the failure.
                    Log.d("POST1", reply + " ");
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("json", reply);
                    msg.setData(b);
                    msg.what = 0;
                    // Code 0 carries the raw reply to the handler, which parses it on the UI
                    // thread.
                    handler.sendMessage(msg);
                    handler.removeCallbacks(runnable);
                }

            }
        }.start();
    }

    class SmartplugDeviceListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        /**
         * The context is kept for the confirmation dialogs built inside the row listeners.
         */
        public SmartplugDeviceListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context =context;
        }

        @Override
        public int getCount() {
            // Reads the static field on every call, so the list assigned by the handler is picked
            // up at the next notifyDataSetChanged.
            return ifThenAccessory.size();
        }

        @Override
        public Object getItem(int position) {
            return ifThenAccessory.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id because rules have no numeric id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Automation accessory = ifThenAccessory.get(position);
            if (accessory == null) {
                return null;
            }
            // New rows are inflated once and their child views cached in a ViewHolder stored as
            // the tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.automation_device_list, parent, false);
                holder = new SmartplugDeviceListAdapter.ViewHolder();
                holder.nOn_Off = (ToggleButton) convertView.findViewById(R.id.nOn_Off);
                holder.nDelete = (ImageView) convertView.findViewById(R.id.nDelete);
                holder.nName = (TextView) convertView.findViewById(R.id.nName);
                holder.itemRoot = (LinearLayout) convertView.findViewById(R.id.itemRoot);
                convertView.setTag(holder);
            } else {
                holder = (SmartplugDeviceListAdapter.ViewHolder) convertView.getTag();
            }

            if (null != holder) {
                holder.nName.setText("");
                // The row mode comes from the title label's text: with "edit" showing, rows are in
                // normal mode with the toggle; any other label, the cancel text, shows the delete
                // icon instead.
                String strConnStatus = (String) txtActionBarRight.getText();
                if (strConnStatus.equals(getString(R.string.activity_grouplist_edit))) {
                    holder.nDelete.setVisibility(View.GONE);
                    holder.nOn_Off.setVisibility(View.VISIBLE);
                }else {
                    holder.nOn_Off.setVisibility(View.GONE);
                    holder.nDelete.setVisibility(View.VISIBLE);
                }
                // The checked state mirrors isEnabled(), so checked means the rule is enabled.
                holder.nOn_Off.setChecked(accessory.isEnabled());
                // Listeners are attached again on every bind because rows are recycled; otherwise
                // a reused row would act on the rule it showed before.
                holder.nOn_Off.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read after the click has already flipped the toggle, so this is the new
                        // state, which the rule also keeps for the next bind of its row. The reply
                        // is only logged, so the row is not reverted if the request fails.
                        final boolean enabled = ((ToggleButton) v).isChecked();
                        accessory.setEnabled(enabled);
                        // The request runs on its own thread so the UI thread does not wait for
                        // it.
                        new Thread() {
                            public void run() {
                                String reply = null;
                                try {
                                    reply = JsonUtil.postRulesCode(accessory.getSid(), enabled);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.d("POST1", reply + " ");
                            }
                        }.start();
                    }
                });
                holder.nDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Deleting happens only after the user confirms; "no" just closes the
                        // dialog.
                        builder.setMessage("Delete the action?").setCancelable(false).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new Thread(){
                                    @Override
                                    public void run() {
                                        // Code 3 is posted first so the UI thread shows a progress
                                        // dialog while the delete request runs.
                                        handler.sendEmptyMessage(3);
                                        String reply = null;
                                        try {
                                            reply = JsonUtil.deleteRules(accessory.getSid());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            Log.d("POST", reply + "    ");
                                            Message msg = new Message();
                                            Bundle b = new Bundle();
                                            b.putString("json", reply);
                                            msg.setData(b);
                                            msg.what = 1;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }.start();

                            }
                        })
                                .setNegativeButton(context.getResources().getString(R.string.no), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                holder.nName.setText(accessory.getName());
                // Tapping the row root opens the editor for this row's rule SID with the same
                // request code as the list's item click, so a RESULT_OK return reloads the list.
                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("SID", accessory.getSid());
                        intent.putExtras(bundle);
                        intent.setClass(ActivityAutomation.this, ActivityAutomationIfThan.class);
                        startActivityForResult(intent, REQUESTCODE_TAKEPICTURES);

                    }
                });
            }
            return convertView;
        }
        /**
         * Holds one row's child views so that getView need not look them up on each bind.
         */
        public final class ViewHolder {
            public ToggleButton nOn_Off;
            public ImageView nDelete;
            public TextView nName;
            public LinearLayout itemRoot;
        }
    }
    /**
     * Built in a field initializer while the activity is constructed on the UI thread, so
     * handleMessage runs there and may touch views. Codes: 0 rules loaded, 1 delete finished, 2 no
     * sensors found, 3 show progress.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            // getData() returns an empty Bundle for a message sent without data, such as code 3,
            // so reply is null there.
            String reply = b.getString("json");
            switch (msg.what) {
                // A non-null reply replaces the rule list with the parsed rules; in both branches
                // the adapter is refreshed and the progress dialog closed.
                case 0:
                    Log.d("POST3",""+reply);
                    if (reply != null) {
                        ifThenAccessory = JsonParser.parseAllRulesResult(reply);
                        Log.d("POST3",reply);
                    }else {
                        Log.d("POST3","null");
                        new AlertDialog.Builder(context).setMessage("Loading failed!").setCancelable(false).setPositiveButton(context.getResources().getString(R.string.yes), null).show();
                    }
                    smartplugDeviceListAdapter.notifyDataSetChanged();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
                case 1:
                    // A reply of exactly "1" counts as a successful delete and triggers a full
                    // reload, which reuses the dialog opened by code 3 until code 0 closes it.
                    if (reply != null && reply.equals("1")) {
                        updateUI() ;
                    } else {
                        // the delete request showed a progress dialog; close it before reporting the failure
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Delete failed!").setCancelable(false).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                // With no sensors the screen cannot be used, so confirming the alert finishes the
                // activity.
                case 2:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("You Must Have a Motion or a Sensor To Activate This Function").setCancelable(false).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                case 3:
                    // Opens the dialog only if none is showing, so repeated deletes do not stack
                    // dialogs.
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(ActivityAutomation.this, null, "Searching...", true);
                    }
                    break;

            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });
}
