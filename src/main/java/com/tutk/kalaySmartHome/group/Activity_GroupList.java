/*
 * Shows the groups stored in the local database as a two-column grid, or a screen with shop and
 * add-device buttons when there are no devices, inside an activity with a left sliding menu.
 * onCreate builds the menu and sends a broadcast; onResume and any successful return from the
 * add-group or group-detail screens rebuild the grid through updateGroupList. A single onClick
 * handler serves both the menu buttons and the title-bar menu button, routing by view id to other
 * screens, to the login/logout dialogs, or to closing. The login button's label follows whether
 * DatabaseManager reports a login account.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tutk.Automation.ActivityAutomation;
import com.tutk.DeviceOnCloud.LoginActivity;
import com.tutk.Favorites.Activity_FavoritesList;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.AboutActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.schedule.ScheduleListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_GroupList extends SlidingFragmentActivity implements
		OnClickListener {
	private ImageButton bar_left_btn;//ActionBar的左button
	private SlidingMenu slidingMenu;//侧边栏
	private Button btnInfo, btnAllDevices, btnGroups, btnExit, btnFavorites, btnAutomation, btnShedule, btnSetting;//侧边栏button
	private Button btnOptLogout;
	/**
	 * Database access used by updateGroupList for the device check and the group list; created
	 * once in onCreate.
	 */
	private DatabaseManager manager;
	private ImageButton btnAddGroup;
	private TextView txtActionBarRight;
	public final static int REQUESTCODE_ADDGROUP = 0;
	private final static int REQUESTCODE_GROUPDETAIL = 2;
	/**
	 * Group item views from the latest rebuild; cleared and refilled on each updateGroupList call.
	 */
	private List<RelativeLayout> groupViewList = new ArrayList<RelativeLayout>();
	/**
	 * Only assigned when devices exist; the grid-filling block is guarded by the same flag, so it
	 * is non-null there.
	 */
	private TableLayout groupList;
	public final static int REQUEST_CODE_LOGIN_QUIT = 8;

	public static final int REQUEST_CODE_LOGIN = 11;
	/**
	 * Saved at the start of updateGroupList so the layout choice and the later grid-filling block
	 * use the same answer.
	 */
	private boolean haveAnyDevice = false;

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action-bar feature must be requested before setContentView, or Android throws; the
		// bar is then hidden because the layout supplies its own title bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		this.getActionBar().hide();

		setBehindContentView(R.layout.menu_frame2);
		manager = new DatabaseManager(this);
		setContentView(R.layout.activity_grouplist);
		setupSlideMenu();
		slidingMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateGroupList();
	}
	
	/**
	 * Broadcasts an intent whose action is the ActivityDevicesMain_Gi class name with extra
	 * slidingMenu set to favorites; what the receiver does is not decided here.
	 */
	private void slidingMenu(){
		Intent mintent = new Intent(ActivityDevicesMain_Gi.class.getName());
		mintent.putExtra("slidingMenu", "favorites");
		sendBroadcast(mintent);
	}

	private void setupSlideMenu() {

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
		
		// Menu opens from the left and is attached as sliding content; with above-touch disabled
		// it only opens through toggle calls, such as from the title-bar button.
		slidingMenu.setMode(SlidingMenu.LEFT);

		// 關閉滑動開啟侧边栏
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// 設定slideing menu的主要view
		slidingMenu.setMenu(R.layout.slide_menu);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// 加入侧边栏的button
		btnAllDevices = (Button) findViewById(R.id.btnAllDevices);
		btnGroups = (Button) findViewById(R.id.btnGroups);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnExit = (Button) findViewById(R.id.btnExit);
		btnOptLogout = (Button) findViewById(R.id.optLogout);
		btnFavorites = (Button) findViewById(R.id.btnFavorites);
		btnAutomation = (Button) findViewById(R.id.btnAutomation);
		btnShedule = (Button) findViewById(R.id.btnSchedule);
		btnSetting = (Button) findViewById(R.id.btnSetting);

		// 設定侧边栏button點選事件
		btnAllDevices.setOnClickListener(this);
		btnGroups.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		btnOptLogout.setOnClickListener(this);
		btnFavorites.setOnClickListener(this);
		btnAutomation.setOnClickListener(this);
		btnShedule.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		

		// An empty account string is treated as not logged in, so the button offers to log in;
		// otherwise it offers to log out.
		DatabaseManager databaseManager = new DatabaseManager(this);
		String loginStatus = databaseManager.getLoginAccount();
		if (loginStatus.equals("")) {
			btnOptLogout.setText("Log in");
		} else {
			btnOptLogout.setText("Log out");
		}
	}

	/**
	 * Rebuilds the whole screen: clears the root container, inflates one of two layouts, re-finds
	 * its views and wires the title bar, then fills the grid if devices exist. Because the root's
	 * children are replaced on every call, every view lookup must be repeated here rather than
	 * cached from onCreate.
	 */
	public void updateGroupList() {
		haveAnyDevice = manager.haveAnyDevice();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.removeAllViews();

		if (haveAnyDevice) {
			inflater.inflate(R.layout.grouplist, root, true);

			btnAddGroup = (ImageButton) findViewById(R.id.btnAddGroup);
			btnAddGroup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Activity_GroupList.this,
							Activity_GroupSetting.class);
					Bundle bundle = new Bundle();
					// Mode 0 is passed to the group settings screen; a successful result comes
					// back under REQUESTCODE_ADDGROUP and triggers a rebuild.
					bundle.putInt("mode", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE_ADDGROUP);
				}
			});
			
			groupList = (TableLayout) findViewById(R.id.groupList);
			
		}
		else {
			inflater.inflate(R.layout.grouplist_nodevice, root, true);

			ImageButton btnShopping = (ImageButton) findViewById(R.id.btnShopping);
			btnShopping.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://www.baidu.com");
					Intent i = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(i);
				}
			});
			ImageButton btnAddDevice = (ImageButton) findViewById(R.id.btnAddDevice);
			btnAddDevice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing this activity returns to the screen that started it.
					finish();
				}
			});
			
			
		}
		
		// The title bar is looked up after inflation and configured the same way for both layouts.
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView tv = (TextView)titleBar.findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_group));
		bar_left_btn = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
		bar_left_btn.setOnClickListener(this);
		
		txtActionBarRight = (TextView) titleBar.findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.INVISIBLE);
		
		if(haveAnyDevice){
			groupList.removeAllViews();
			groupViewList.clear();

			List<GroupDB> list = manager.getAllGroups();
			TableRow row = null;
			
			// Two items per row: even indexes start a new TableRow, adding the previous one first.
			// With three groups, i=0 creates row A, i=1 joins A, i=2 adds A and creates row B; B
			// is added after the loop with one item.
			for (int i = 0; i < list.size(); i++) {
				final GroupDB group = list.get(i);
				
				if (i % 2 == 0) {
					//new row
					if (row != null) groupList.addView(row);
					row = new TableRow(this);
					// With weight sum 2 and each item weight 1 at zero width, every item takes
					// half the row, including a lone last item.
					row.setWeightSum(2);
				}
				
				final RelativeLayout groupItem = (RelativeLayout)inflater.inflate(R.layout.group_list_item, null);
				final ImageView groupPic = (ImageView) groupItem.findViewById(R.id.groupPic);
				// Groups without a picture path get the default icon centered; otherwise loading
				// waits for layout.
				if (group.getPicFilePath() == null) {
					groupPic.setScaleType(ScaleType.CENTER);
					groupPic.setImageResource(R.drawable.icon_group_list);
				} else {
					ViewTreeObserver observer = groupPic.getViewTreeObserver();
					// Runs after the next layout pass and then unregisters itself, so the file is
					// read once instead of on every later layout. A missing file leaves the view
					// with the layout's default image.
					observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener(){
						@Override
						public void onGlobalLayout() {
							File groupPicFile = new File(group.getPicFilePath());
							if (groupPicFile != null && groupPicFile.exists()) {
								groupPic.setScaleType(ScaleType.CENTER_CROP);
								PicturePickerDialog.setPicIntoImageView(groupPic, groupPicFile);
							}
							groupPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
				}
				
				TextView groupName = (TextView) groupItem.findViewById(R.id.groupName);
				groupName.setText(group.getGroupName());
				
				TableRow.LayoutParams itemParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
				itemParams.weight=1;

				// The group id is stored as the view's tag; the click handler casts it back to
				// Integer, so the tag must stay an Integer.
				groupItem.setTag(group.getGroupID());
				groupItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Activity_GroupList.this,
								Activity_GroupDetail.class);
						Bundle bundle = new Bundle();
						
						bundle.putInt("groupID", (Integer) v.getTag());
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUESTCODE_GROUPDETAIL);
					}
				});
				
				// Down sets a translucent black background (alpha 26 of 255, about 10%), up and
				// cancel set opaque black. Down and up return false so the click listener still
				// fires; cancel falls through into default and returns true like every other
				// action.
				groupItem.setOnTouchListener(new OnTouchListener(){

					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						boolean returnValue = false;
						switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_DOWN:
								view.setBackgroundColor(Color.argb(26, 0, 0, 0));
								break;
							case MotionEvent.ACTION_UP:
								view.setBackgroundColor(Color.argb(255, 0, 0, 0));
								break;
							case MotionEvent.ACTION_CANCEL:
								view.setBackgroundColor(Color.argb(255, 0, 0, 0));
							default:
								returnValue = true;
						}
						return returnValue;
					}
					
				});
				
				// Every group reaches a row because index 0 always creates one first.
				row.addView(groupItem, itemParams);
				groupViewList.add(groupItem);
			}
			if (row != null) groupList.addView(row);
		}
	}

	/**
	 * Add-group and group-detail results rebuild the grid only on RESULT_OK; a successful login
	 * only relabels the button. Other request codes and results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case (REQUESTCODE_ADDGROUP):
			if (resultCode == RESULT_OK) {
				updateGroupList();
			}
			break;
		case (REQUESTCODE_GROUPDETAIL):
			if (resultCode == RESULT_OK) {
				updateGroupList();
			}
			break;
		case (REQUEST_CODE_LOGIN):
			if (resultCode == RESULT_OK) {
				btnOptLogout.setText("Log out");
			}
			break;
		default:
			break;
		}
	}

	// 為侧边栏問件加入事件
	@Override
	public void onClick(View v) {
		// Handles the sliding-menu buttons and the title-bar menu button, all registered with this
		// activity as listener.
		switch (v.getId()) {
		case R.id.optLogout:
			// The account is read fresh on each click so the dialog matches the current login
			// state rather than the label set at startup.
			final DatabaseManager databaseManager = new DatabaseManager(this);
			final String LoginAccount = databaseManager.getLoginAccount();
			if (LoginAccount.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				TextView txt = new TextView(this);
				// Padding of 10dp left and right and 20dp top and bottom converted to pixels; at
				// density 2.0 that is 20 and 40 pixels.
				txt.setPadding((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
										.getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
										.getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
										.getDisplayMetrics()));
				txt.setTextSize(20);
				txt.setGravity(Gravity.CENTER);
				txt.setText("Are you sure to log in?");
				builder.setView(txt);
				builder.setCancelable(false)
						.setPositiveButton(
								ActivityDevicesMain_Gi.setTxtColor(Activity_GroupList.this,
										getResources().getString(R.string.yes)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Closes the menu, then opens the login screen in a
										// cleared task, which removes this activity from the back
										// stack.
										slidingMenu.toggle(false);
										Intent mainIntent = new Intent(
												Activity_GroupList.this,
												LoginActivity.class);
										mainIntent
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(mainIntent);
									}
								})
						.setNegativeButton(
								ActivityDevicesMain_Gi.setTxtColor(Activity_GroupList.this,
										getResources().getString(R.string.no)),
								null);
				AlertDialog alert = builder.create();
				alert.show();

			} else {
				// Logged in: same dialog layout, but confirming logs out.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				TextView txt = new TextView(this);
				txt.setPadding((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
										.getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
										.getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
										.getDisplayMetrics()));
				txt.setTextSize(20);
				txt.setGravity(Gravity.CENTER);
				txt.setText("Caution!");
				builder.setView(txt);
				builder.setCancelable(false)
						.setPositiveButton(
								ActivityDevicesMain_Gi.setTxtColor(
										Activity_GroupList.this,
										getResources().getString(
												R.string.log_out)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Order: close menu, relabel the button, log out in the
										// database, start the login screen in a cleared task, then
										// finish and end the process.
										slidingMenu.toggle(false);
										btnOptLogout.setText("Log in");
										databaseManager.Logout();
										Intent mainIntent = new Intent(
												Activity_GroupList.this,
												LoginActivity.class);
										mainIntent
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(mainIntent);
										finish();
										System.exit(0);
									}
								})
						.setNegativeButton(
								ActivityDevicesMain_Gi.setTxtColor(Activity_GroupList.this,
										getResources().getString(R.string.cancel)), 
										null);
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		// About, automation and schedule replace this screen by finishing it after starting the
		// new one.
		case R.id.btnInfo:
			slidingMenu.toggle(false);
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			finish();
			break;
		// Returns to the screen that started this one.
		case R.id.btnAllDevices:
			slidingMenu.toggle(false);
			finish();
			break;
		// Already on the groups screen, so only the menu is closed.
		case R.id.btnGroups:
			slidingMenu.toggle(false);
			break;
		case R.id.btnExit:
			// RESULT_OK lets the caller's onActivityResult see the exit request.
			setResult(RESULT_OK);
			finish();
			break;
		// Unlike most menu targets, favorites does not finish this activity, so back returns here.
		case R.id.btnFavorites:
			slidingMenu.toggle(false);
			Intent intentC = new Intent(this, Activity_FavoritesList.class);
			startActivity(intentC);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btnAutomation:
			slidingMenu.toggle(false);
			Intent intentA = new Intent(this, ActivityAutomation.class);
			startActivity(intentA);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.btnSchedule:
			slidingMenu.toggle(false);
			Intent intentS = new Intent(this, ScheduleListActivity.class);
			startActivity(intentS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.btnSetting:
			slidingMenu.toggle(false);
			break;
		// Toggle without an argument opens or closes the menu with its default animation.
		case R.id.bar_left_btn:
			slidingMenu.toggle();
			break;
		}
	}
}
