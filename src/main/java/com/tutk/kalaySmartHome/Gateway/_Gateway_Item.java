/*
 * A list-row view for a gateway that inflates the gateway_device_list layout into itself and keeps
 * references to its icon, status images, texts, check box, arm buttons and seek bar. At
 * construction, init reads optional drawables and strings from XML attributes of the _Light_Item
 * styleable by position and applies those that are present. Subclasses then drive the row through
 * protected setters, most of which null-check their target view, so a layout without that widget
 * turns the call into a no-op. Setters that take a resource id skip the image change when given
 * NULLNUMBER, letting callers change only visibility or listeners.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class _Gateway_Item extends RelativeLayout {
	
	 private RelativeLayout rel_itemInfoBody;
	 private ImageView img;
     private ImageButton reconnect;
	 private ImageView img_more;
	 private ImageView img_status;
	 private ImageView img_connectStatus;
	 private TextView txtTitle;
     private TextView txtStatus;
	 private TextView txtInfo;
	 private CheckBox cbx;
	 private ImageButton img_alarm;
	 private ImageButton img_arm_phone;
	 private ImageButton img_arm_alarm;
	 private ImageButton img_arm_alarmphone;
	 private ImageButton img_arm_phone_animation;
	 private ImageView imgLineU;
	 private LinearLayout linbar;
	 private SeekBar seelbar;
	 
	 /**
	  * Sentinel passed in place of a resource id. The resource setters compare against it and skip
	  * the image change. Being protected and non-final, a subclass can change it.
	  */
	 protected int NULLNUMBER = 5566;
	 
	 /**
	  * Filled from XML attributes in init; each stays null when its attribute is absent, and null
	  * ones are not applied.
	  */
	 private Drawable iconDrawable;
	 private Drawable connectionDrawable;
	 private Drawable moreDrawable;
	 private Drawable powerDrawable;
	 private Drawable lineDbackground;
	 private Drawable lineUbackground;
	 private Drawable cbxDrawable;
	 private Drawable bariconDrawable;
	 
	 private String titleString;
	 private String statusString;
	 private String infoString;
	 
	 /**
	  * Built from code with no attribute set, so init has no XML attributes of this element to
	  * read.
	  */
	 public _Gateway_Item(Context context) {
		 super(context);
		 init(null, 0);
	 }
	 public _Gateway_Item(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 init(attrs, 0);
	 }
	 public _Gateway_Item(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 init(attrs, defStyle);
	 }
	 /**
	  * TargetApi(16) covers View.setBackground, which init calls and which was added in that API
	  * level.
	  */
	 @TargetApi(16)
	 private void init(AttributeSet attrs, int defStyle) {
		 // Attributes are read by their position in the _Light_Item styleable array (4 to 13
		 // below). Any change to that styleable that shifts positions would send values to the
		 // wrong widgets.
		 final TypedArray a=getContext().obtainStyledAttributes(attrs,R.styleable._Light_Item, defStyle, 0);
		 
		 // Inflating with this as root attaches the layout's views as children, so the
		 // findViewById calls below search that inflated tree.
		 inflate(getContext(),R.layout.gateway_device_list,this);
		 rel_itemInfoBody = (RelativeLayout)findViewById(R.id.itemInfoBody);
		 img              = (ImageView)    findViewById(R.id.img); // 圖標
		 reconnect        = (ImageButton)  findViewById(R.id.reconnect); //更新
		 txtTitle         = (TextView)     findViewById(R.id.title);
		 txtInfo          = (TextView)     findViewById(R.id.info);
	     txtStatus        = (TextView)     findViewById(R.id.status);
		 img_connectStatus= (ImageView)    findViewById(R.id.img_connectionStatus); // 線上狀態
		 img_status       = (ImageView)    findViewById(R.id.img_status);
		 cbx              = (CheckBox)     findViewById(R.id.cbx);
		 img_alarm        = (ImageButton)  findViewById(R.id.img_alarm); // 設防狀態
	 	 img_more         = (ImageView)    findViewById(R.id.img_more);
		 img_arm_phone    = (ImageButton)  findViewById(R.id.img_arm_phone);
		 img_arm_alarm    = (ImageButton)  findViewById(R.id.img_arm_alarm);
		 img_arm_alarmphone    = (ImageButton)  findViewById(R.id.img_arm_alarmphone);
		 imgLineU         = (ImageView)    findViewById(R.id.imgLineU);
		 //bar
		 linbar           =(LinearLayout)findViewById(R.id.lin_bar);
		 seelbar          =(SeekBar)findViewById(R.id.seekbar);
		 
		 
		 // Each drawable is read only when its index has a value. setCallback(this) lets the
		 // drawable ask this view to redraw when it changes.
		 if (a.hasValue(4)) {
			 	iconDrawable=a.getDrawable(4);
			 	iconDrawable.setCallback(this);
		 	}
		 if (a.hasValue(5)) {
			 connectionDrawable=a.getDrawable(5);
			 connectionDrawable.setCallback(this);
		 }
		 if (a.hasValue(6)) {
			 	cbxDrawable=a.getDrawable(6);
			 	cbxDrawable.setCallback(this);
		 	}
		 if (a.hasValue(7)) {
			 powerDrawable=a.getDrawable(7);
			 powerDrawable.setCallback(this);
		 }
		 
		 // getString gives null for an absent index, which the null checks below turn into leaving
		 // the layout's own text in place.
		 titleString=a.getString(8);
		 statusString=a.getString(9);
		 infoString=a.getString(10);
		 
		 if (a.hasValue(12)) {
			 moreDrawable=a.getDrawable(12);
			 moreDrawable.setCallback(this);
		 }
		 if (a.hasValue(11)) {
			 lineUbackground=a.getDrawable(11);
			 lineUbackground.setCallback(this);
		 }
		 if (a.hasValue(13)) {
			 	bariconDrawable=a.getDrawable(13);
			 	bariconDrawable.setCallback(this);
		 	}
		 
		 // Drawables are applied only after all reads. All of them go in as backgrounds except the
		 // icon, which is set as the image content.
		 if(iconDrawable!= null){
			 img.setImageDrawable(iconDrawable);
		 }
		 if(connectionDrawable!= null){
			 img_connectStatus.setBackground(connectionDrawable);
		 }
		 
		 if(cbxDrawable!= null){
			 cbx.setBackground(cbxDrawable);
		 }
		 if(powerDrawable!= null){
			 img_alarm.setBackground(powerDrawable);
		 }
		 
		 if(titleString!= null){
			 txtTitle.setText(titleString);
		 }
		 if(statusString!= null){
			 txtStatus.setText(statusString);
		 }
		 if(infoString!= null){
			 txtInfo.setText(infoString);
		 }
		 
		 if(moreDrawable!= null){
			 img_more.setBackground(moreDrawable);
		 }
		 if(lineUbackground!= null){
			 imgLineU.setBackground(lineUbackground);
		 }
		 // Recycling hands the TypedArray back for reuse, so it must come after the last read from
		 // a.
		 a.recycle();
	 }

	 /**
	  * Clicks anywhere on the row's info area go to this listener.
	  */
	 protected void setItemInfoBodyOnClickListener( OnClickListener onclickListener){
		 if (rel_itemInfoBody!=null) {
				rel_itemInfoBody.setOnClickListener(onclickListener);
			} 
	 }
	 
	 protected void setItemInfoBodyOnTouchListener( OnTouchListener onTouchListener){
		 if (rel_itemInfoBody!=null) {
				rel_itemInfoBody.setOnTouchListener(onTouchListener);
			} 
	 }
	 
	 /**
	 * is img show
	 * @param bool
	 */
	 protected void setIconShow(boolean bool){
		 // INVISIBLE rather than GONE keeps the hidden widget's space, so neighbouring views do
		 // not shift. The other show setters hide the same way.
		 if (img!=null) {
			img.setVisibility(bool?View.VISIBLE:View.INVISIBLE);
		 } 
	 }
	 
	 /**
	 * setting icon
	 * @param src
	 */
	 protected void setIconResources( int src){
		 // A src equal to NULLNUMBER leaves the image unchanged. setIconShowResources(true,
		 // NULLNUMBER) only makes the icon visible. setIconShowResources(false, someRealId) hides
		 // it and also swaps the image for when it is shown again.
		 if (img!=null && src!=NULLNUMBER) {
			 img.setImageResource(src);
		 } 
	 }
	 /**
	  * setting 圖標 顯示/圖示
	  * @param show
	  * @param src
	  */
	 protected void setIconShowResources(boolean show,int src){
		 setIconShow(show);
		 setIconResources(src);
	 }
	 
	 /**
	  *線上狀態顯示
	  * @param show
	  */
	 protected void setConnectionShow(boolean show){
		if (img_connectStatus!=null) {
			img_connectStatus.setVisibility((show?View.VISIBLE:View.INVISIBLE));
		}
	 }
	 
	 /**
	  * 線上狀態顯示圖標
	  * @param src
	  */
	 protected void setConnectionResources( int src){
		 if (img_connectStatus!=null && src!=NULLNUMBER) {
			 img_connectStatus.setBackgroundResource(src);
		 } 
	 }
	 /**
	  * setting 線上狀態 顯示/圖示
	  * @param show
	  * @param src
	  */
	 protected void setConnectionShowResources(boolean show,int src){
		 setConnectionShow(show);
		 setConnectionResources(src);
	 }
	 
	 /**
	  * 勾選框顯示
	  * @param show
	  */
	 protected void setCbxShow(boolean show){
		if (cbx!=null) {
			cbx.setVisibility((show?View.VISIBLE:View.INVISIBLE));
		}
	 }
	 
	 /**
	  * 勾選框背景圖標
	  * @param src
	  */
	 protected void setCbxResources( int src){
		 if (cbx!=null && src!=NULLNUMBER) {
			 cbx.setBackgroundResource(src);
		 } 
	 }
	 /**
	  * check
	  * @param checked
	  */
	 protected void setCbxChecked(boolean checked){
		 // setChecked notifies a listener set through setCbxOnCheckedChangeListener when the state
		 // actually changes. Updating the row from data can therefore trigger that listener.
		 if (cbx!=null) {
				cbx.setChecked(checked);
			} 
	 }
	 
	 /**
	  * checkon
	  * @param listener
	  */
	 protected void setCbxOnCheckedChangeListener( CompoundButton.OnCheckedChangeListener listener){
		 if (cbx!=null) {
				cbx.setOnCheckedChangeListener(listener);
			} 
	 }
	 /**
	  * ontouch
	  * @param setOnTouchListener
	  */
	 protected void setCbxOnTouchListener( OnTouchListener setOnTouchListener){
		 if (cbx!=null) {
				cbx.setOnTouchListener(setOnTouchListener);
			} 
	 }
	 /**
	  * setting 勾選框 顯示/圖示
	  * @param show
	  * @param src
	  */
	 protected void setCbxShowResources(boolean show,int src){
		 setCbxShow(show);
		 setCbxResources(src);
	 }
	 

	 /**
	  * 設防狀態顯示
	  * @param show
	  */
	 protected void setImgAlarmShow(boolean show){
		 if (img_alarm!=null) {
			 img_alarm.setVisibility((show?View.VISIBLE:View.INVISIBLE));
		}
	 }
	 
	 /**
	  * setOnClick設防狀態
	  */
	 protected void setImgAlarmOnClickListener( OnClickListener onclickListener){
		 if (img_alarm!=null) {
			 img_alarm.setOnClickListener(onclickListener);
		 } 
	 }
	 /**
	  * setOnClick手機
	  */
	 protected void setImgArmPhoneOnClickListener( OnClickListener onclickListener){
		 if (img_arm_phone!=null) {
			 img_arm_phone.setOnClickListener(onclickListener);
		 } 
	 }
	 /**
	  * setOnClick警報
	  */
	 protected void setImgArmAlarmOnClickListener( OnClickListener onclickListener){
		 if (img_arm_alarm!=null) {
			 img_arm_alarm.setOnClickListener(onclickListener);
		 } 
	 }
	 /**
	  * setOnClick警報手機
	  */
	 protected void setImgArmAlarmPhoneOnClickListener( OnClickListener onclickListener){
		 if (img_arm_alarmphone!=null) {
			 img_arm_alarmphone.setOnClickListener(onclickListener);
		 } 
	 }
	 
	 
	 /**
	  * 設防狀態顯示圖標
	  * @param src
	  */
	 protected void setImgAlarmBackgroundResource( int src){
		 if (img_alarm!=null && src!=NULLNUMBER) {
			 img_alarm.setBackgroundResource(src);
		 } 
	 }
	 
	 
	 
	 
	 
	 /**
	  * 手機狀態顯示圖標
	  * @param src
	  * @param animation
	  */
	 protected void setImgArmPhoneBackgroundResource( int src,AlphaAnimation animation ){
		 // Background and animation are handled separately, so NULLNUMBER lets a caller start or
		 // stop only the animation. A non-null animation starts at once; null detaches any
		 // animation from the button.
		 if (img_arm_phone!=null) {
			 if (src!=NULLNUMBER)img_arm_phone.setBackgroundResource(src);
			 if (animation!=null) img_arm_phone.startAnimation(animation);
			 else img_arm_phone.setAnimation(null);
		 } 
	 }
	 
	 /**
	  * 警報狀態顯示圖標
	  * @param src
	  * @param animation
	  */
	 protected void setImgArmAlarmBackgroundResource( int src,AlphaAnimation animation ){
		 // Same pattern as the phone button: NULLNUMBER keeps the background, and a null animation
		 // detaches any current one.
		 if (img_arm_alarm!=null) {
			 if (src!=NULLNUMBER)img_arm_alarm.setBackgroundResource(src);
			 if (animation!=null) img_arm_alarm.startAnimation(animation);
			 else img_arm_alarm.setAnimation(null);
		 } 
	 }
	 
	 /**
	  * 警報加手機狀態顯示圖標
	  * @param src
	  * @param animation
	  */
	 protected void setImgArmAlarmPhoneBackgroundResource( int src,AlphaAnimation animation ){
		 // Same pattern again, for the combined alarm-and-phone button.
		 if (img_arm_alarmphone!=null) {
			 if (src!=NULLNUMBER)img_arm_alarmphone.setBackgroundResource(src);
			 if (animation!=null) img_arm_alarmphone.startAnimation(animation);
			 else img_arm_alarmphone.setAnimation(null);
		 } 
	 }
	 /**
	  * 設防狀態顯示/背景圖示/點擊事件
	  * @param show
	  * @param onclickListener
	  * @param src
	  */
	 protected void setImgAlarmShowOnClickListenerBackgroundResource(boolean show
			  										,OnClickListener onclickListener
			  										,int src) {
		 // Visibility, click listener and image in one call; pass NULLNUMBER to keep the current
		 // image.
		 setImgAlarmShow(show);
		 setImgAlarmOnClickListener(onclickListener);
		 setImgAlarmBackgroundResource( src);
	 }
	 
	 /**
	  * 更新狀態顯示
	  * @param show
	  */
	 protected void setImgRefreshShow(boolean show){
		if (reconnect!=null) {
			reconnect.setVisibility((show?View.VISIBLE:View.INVISIBLE));
		}
	 }
	 
	 /**
	  * 更新狀態click
	  * @param onclickRefresh
	  */
	 protected void setImgRefreshOnClickListener( OnClickListener onclickRefresh){
		 // Unlike the other listener setters, a null listener is ignored here, so a refresh
		 // listener set earlier cannot be removed through this method.
		 if (reconnect!=null&&onclickRefresh!=null) {
			 reconnect.setOnClickListener(onclickRefresh);
		 } 
	 }
	 
	 /**
	  * 更新狀態顯示圖標
	  * @param src
	  */
	 protected void setImgRefreshBackgroundResource( int src){
		 if (reconnect!=null && src!=NULLNUMBER) {
			 reconnect.setBackgroundResource(src);
		 } 
	 }
	 
	 
	 /**
	  * 字串顯示
	  * @param title
	  */
	 protected void setTitleString(String title){
		 if (txtTitle!=null) {
			 txtTitle.setText(title);
		} 
	 }
	 
	 protected void setStatusString(String status){
		 if (txtStatus!=null) {
			 txtStatus.setText(status);
		} 
	 }
	 
	 protected void setInfoString(String info){
		 if (txtInfo!=null) {
			 txtInfo.setText(info);
		} 
	 }

	 
	 /**
	  * 字串顯示, info 為 null 時隱藏
	  * @param title
	  * @param status
	  * @param info
	  */
	 protected void  setTitleStatusInfoString(String title,String status,String info){
		 // setInfoString runs even for null, which empties the text. The info view is then taken
		 // out of the layout with GONE rather than INVISIBLE, so the row closes up that space.
		 setTitleString(title);
		 setStatusString(status);
		 setInfoString(info);
		 if (info != null) {
			 txtInfo.setVisibility(View.VISIBLE);
		} else {
			txtInfo.setVisibility(View.GONE);
		}
	 }
	 
	 /**
	  * SEEKBAR事件
	  * @param listener
	  */
	 protected void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
		 if (seelbar!=null) {
			 seelbar.setOnSeekBarChangeListener(listener);
		}
	 }
	 
	 /**
	  * 設定SEEKBAR 位置
	  * @param position
	  */
	 protected void setSeekBarProgress(int position){
		 
		 if (seelbar!=null) {
			 seelbar.setProgress(position);
		}
	 }
	 
	 /**
	  * 設定SEEKBAR 位置&事件
	  * @param position
	  * @param listener
	  */
	 protected void setSeekBarProgressChangeListener(int position,SeekBar.OnSeekBarChangeListener listener){
		 
		 // Progress is set before the new listener is attached, so the new listener does not hear
		 // this setProgress call. A listener set by an earlier call would still hear it.
		 setSeekBarProgress(position);
		 setOnSeekBarChangeListener(listener);
	 }
	 
	 /**
	  * 更多狀態顯示
	  * @param show
	  */
	 protected void setImgMoreShow(boolean show){
		if (img_more!=null) {
			img_more.setVisibility((show?View.VISIBLE:View.INVISIBLE));
		}
	 }
	 
	/**
	* return img
	*/
	public ImageView getImg() {
		// Hands the icon view itself to outside callers, unlike the protected setters.
		return img;
	}

	
	 
}
