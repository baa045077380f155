/*
 * A list-row widget that inflates the _lighting_item layout into itself and optionally themes its
 * children from XML attributes. After construction, callers drive the row through protected
 * setters that show or hide and rebind the icon, connection indicator, checkbox, power and refresh
 * buttons, texts and seek bar. Each setter checks its child for null. The resource setters skip
 * the NULLNUMBER value, so the combined show-plus-resource helpers can change visibility alone.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class _Light_Item extends RelativeLayout
{

	// Sentinel resource id meaning "leave the current resource unchanged"
	protected int NULLNUMBER=5566;
	/**
	 * Values read from XML attributes in init. Each one is applied to its child only when the
	 * attribute was present.
	 */
	private Drawable iconDrawable;
	private Drawable connectionDrawable;
	private Drawable cbxDrawable;
	private Drawable powerDrawable;
	private String titleString;
	private String statusString;
	private String infoString;
	private Drawable lineDbackground;
	private Drawable lineUbackground;
	private Drawable moreDrawable;
	private Drawable bariconDrawable;
	private RelativeLayout rel_itemInfoBody;
	private ImageView img;
	private ImageView img_refresh;
	private ImageView img_connectStatus;
	private CheckBox cbx;
	private ImageView img_power;
	private TextView txtTitle;
	private TextView txtStatus;
	private TextView txtInfo;
	private ImageView img_more;
	private ImageView imgLineU;
	private LinearLayout linbar;
	private SeekBar seelbar;
	/**
	 * All three constructors route to init. A row built in code passes null attributes and keeps
	 * the layout's own defaults.
	 */
	public _Light_Item(Context context)
	{
		super(context);
		init(null, 0);
	}

	public _Light_Item(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public _Light_Item(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(AttributeSet attrs, int defStyle)
	{
		// Load attributes
		final TypedArray typedArray = getContext().obtainStyledAttributes(
				attrs,
				R.styleable._Light_Item, defStyle, 0);

		// The layout must be inflated before the findViewById calls below, or every child lookup
		// would return null.
		inflate(getContext(), R.layout._lighting_item, this);

		rel_itemInfoBody = (RelativeLayout) findViewById(R.id.itemInfoBody);
		img = (ImageView) findViewById(R.id.img);

		img_refresh = (ImageView) findViewById(R.id.img_refresh);
		img_connectStatus = (ImageView) findViewById(R.id.img_connectionStatus);
		cbx = (CheckBox) findViewById(R.id.cbx);
		img_power = (ImageView) findViewById(R.id.power_button_list);
		txtTitle = (TextView) findViewById(R.id.title);
		txtStatus = (TextView) findViewById(R.id.status);
		txtInfo = (TextView) findViewById(R.id.info);
		img_more=(ImageView)findViewById(R.id.img_more);
		imgLineU=(ImageView)findViewById(R.id.imgLineU);
		linbar=(LinearLayout)findViewById(R.id.lin_bar);
		seelbar=(SeekBar)findViewById(R.id.seekbar) ;
        // Attributes are read by their position in R.styleable._Light_Item, for example index 4
        // for the icon and 5 for the connection indicator. setCallback(this) lets each drawable
        // request redraws through this view.
        if (typedArray.hasValue(4))
        {
        	iconDrawable = typedArray.getDrawable(4);
            iconDrawable.setCallback(this);
        }
        
        if (typedArray.hasValue(5))
        {
        	connectionDrawable = typedArray.getDrawable(5);
            connectionDrawable.setCallback(this);
        }
        
        if (typedArray.hasValue(6))
        {
            cbxDrawable = typedArray.getDrawable(6);
            cbxDrawable.setCallback(this);
        }
        
        if (typedArray.hasValue(7))
        {
            powerDrawable = typedArray.getDrawable(7);
            powerDrawable.setCallback(this);
        }
        
        // getString returns null when the attribute is absent, so the null checks below leave the
        // layout's text untouched.
        titleString = typedArray.getString(8);
        statusString = typedArray.getString(9);
        infoString = typedArray.getString(10);
        
        if (typedArray.hasValue(12))
        {
        	moreDrawable = typedArray.getDrawable(12);
        	moreDrawable.setCallback(this);
        }
        if(typedArray.hasValue(11))
        {
        	lineUbackground=typedArray.getDrawable(11);
        	lineUbackground.setCallback(this);
        }
        
        if(typedArray.hasValue(13))
        {
        	bariconDrawable=typedArray.getDrawable(13);
        	bariconDrawable.setCallback(this);
        }
        
        if(iconDrawable != null){
        	img.setImageDrawable(iconDrawable);
        }
        
        if(connectionDrawable != null){
        	// View.setBackground needs API 16, which is why init carries the JELLY_BEAN target
        	// annotation.
        	img_connectStatus.setBackground(connectionDrawable);
        }
        
        if(cbxDrawable != null){
        	cbx.setBackground(cbxDrawable);
        }
        
        if(powerDrawable != null){
        	img_power.setBackground(powerDrawable);
        }
        
        if (titleString != null)
        {
            txtTitle.setText(titleString);
        }
        
        if (statusString != null)
        {
            txtStatus.setText(statusString);
        }
        
        if (infoString != null)
        {
            txtInfo.setText(infoString);
        }
        
        if(moreDrawable != null){
        	img_more.setBackground(moreDrawable);
        }
        
        if(lineUbackground != null){
        	imgLineU.setBackground(lineUbackground);
        }

        // Recycled after the last read, because the TypedArray must not be used once it has been
        // returned to the pool.
        typedArray.recycle();
    }
	
	/**
	 * Targets the info-body area, so taps there are separate from taps on the checkbox or the
	 * power button.
	 */
	protected void setItemInfoBodyOnClickListener (View.OnClickListener onClickListener)
	{
		if (rel_itemInfoBody != null)
		{
			rel_itemInfoBody.setOnClickListener(onClickListener);
		}
	}
	
	protected void setItemInfoBodyOnTouchListener (View.OnTouchListener onTouchListener)
	{
		if (rel_itemInfoBody != null)
		{
			rel_itemInfoBody.setOnTouchListener(onTouchListener);
		}
	}
	
	/**
	 * INVISIBLE keeps the icon's space, so the row does not shift. Only the info text uses GONE.
	 */
	protected void setIconShow (boolean bShow)
	{
		if (img != null)
		{
			img.setVisibility((bShow)? View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * Sets the icon on every call, so a recycled row does not keep the previous item's image.
	 * NULLNUMBER leaves it unchanged.
	 */
	protected void setIconResources (int resid)
	{
		if (img != null && resid != NULLNUMBER)
		{
			img.setImageResource(resid);
		}
	}
	
	protected void setIconShowResources (boolean bShow, int resid)
	{
		setIconShow(bShow);
		setIconResources(resid);
	}
	
	protected void setConnectionShow (boolean bShow)
	{
		if (img_connectStatus != null)
		{
			img_connectStatus.setVisibility((bShow)? View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * The connection indicator is set as a background rather than an image source, matching how
	 * init applies the XML drawable.
	 */
	protected void setConnectionResources (int resid)
	{
		if (img_connectStatus != null && resid != NULLNUMBER)
		{
			img_connectStatus.setBackgroundResource(resid);
		}
	}
	
	protected void setConnectionShowResources (boolean bShow, int resid)
	{
		setConnectionShow(bShow);
		setConnectionResources(resid);
	}
	
	protected void setCbxShow (boolean bShow){
		if(cbx != null)
		{
			cbx.setVisibility((bShow)? View.VISIBLE:View.INVISIBLE);
		}
		
	}
	
	protected void setCbxResources (int resid){
		if(cbx != null && resid != NULLNUMBER){
			cbx.setBackgroundResource(resid);
		}
		
	}
	
	/**
	 * CompoundButton notifies an attached OnCheckedChangeListener whenever the state actually
	 * changes, so a programmatic change looks to that listener like a user tap.
	 */
	protected void setCbxChecked(boolean checked)
	{
		if(cbx != null){
			
			cbx.setChecked(checked);
		}
	}
	
	protected void setCbxOnCheckedChangeListener (CompoundButton.OnCheckedChangeListener onCheckedChangeListener)
	{
		if(cbx != null){
			
			cbx.setOnCheckedChangeListener(onCheckedChangeListener);
		}
	}
	
	protected void setCbxOnClickListener (View.OnClickListener onClickListener)
	{
		
		if(cbx != null){
	
			cbx.setOnClickListener(onClickListener);
		}
	}
	
	protected void setCbxOnTouchListener (View.OnTouchListener onTouchListener)
	{
		if(cbx != null){
			
			cbx.setOnTouchListener(onTouchListener);
		}
	}
	
	protected void setCbxShowResources (boolean bShow, int resid)
	{
		setCbxShow(bShow);
		setCbxResources(resid);
	}
	
	protected void setImgPowerShow (boolean bShow)
	{
		if(img_power != null)
		{
			img_power.setVisibility((bShow)? View.VISIBLE:View.INVISIBLE);
		}
	}
	
	protected void setImgPowerOnClickListener(View.OnClickListener onClickListener)
	{
		if(img_power != null)
		{
			img_power.setOnClickListener(onClickListener);
		}
	}
	
	protected void setImgPowerBackgroundResource(int resid)
	{
		if(img_power != null && resid != NULLNUMBER)
		{
			img_power.setBackgroundResource(resid);
		}
	}
	
	/**
	 * The steps run in the order visibility, listener, background. A null listener passed here
	 * clears any earlier one on the power button.
	 */
	protected void setImgPowerShowOnClickListenerBackgroundResource(boolean bShow, View.OnClickListener onClickListener, int resid)
	{
		
		setImgPowerShow(bShow);
		setImgPowerOnClickListener(onClickListener);
		setImgPowerBackgroundResource(resid);
	}
	
	protected void setImgRefreshShow (boolean bShow)
	{
		if(img_refresh != null)
		{
			img_refresh.setVisibility((bShow)? View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * Unlike the power button, a null listener is ignored here, so a previously attached refresh
	 * listener stays in place.
	 */
	protected void setImgRefreshOnClickListener(View.OnClickListener onClickListener)
	{
		if(img_refresh != null && onClickListener != null)
		{
			img_refresh.setOnClickListener(onClickListener);
		}
	}
	
	protected void setImgRefreshBackgroundResource(int resid)
	{
		if(img_refresh != null && resid != NULLNUMBER){
			img_refresh.setBackgroundResource(resid);
		}
	}
	
	protected void setTitleString (String title)
	{
		if(txtTitle != null)
		{
			txtTitle.setText(title);
		}
	}
	
	protected void setStatusString (String status)
	{
		if(txtStatus != null)
		{
			txtStatus.setText(status);
		}
	}
	
	protected void setInfoString (String info)
	{
		if(txtInfo != null){
		}
	}
	
	/**
	 * Info visibility follows the info argument. For example, ("Lamp", "On", null) sets the title
	 * and status and removes the info line with GONE, so the row collapses.
	 */
	protected void setTitleStatusInfoString (String title, String status, String info)
	{
		setTitleString (title);
		setStatusString (status);
		setInfoString(info);
		
		if(info != null){
			txtInfo.setVisibility(View.VISIBLE);
		}else{
			
			txtInfo.setVisibility(View.GONE);
		}
		
	}
	
	protected void setOnSeekBarChangeListener (SeekBar.OnSeekBarChangeListener seekBarChangeListener){
		if (seelbar != null){
			seelbar.setOnSeekBarChangeListener(seekBarChangeListener);
		}
	}
	
	/**
	 * SeekBar clamps the value to its range and reports the change to its listener with fromUser
	 * set to false.
	 */
	protected void setSeekBarProgress (int Progress){
		if (seelbar != null){
			seelbar.setProgress(Progress);
		}
	}
	
	protected void setSeekBarProgressChangeListener (int Progress, SeekBar.OnSeekBarChangeListener seekBarChangeListener){
		
		// Progress is set before the listener is attached, so the new listener does not get a
		// callback for this initial value.
		setSeekBarProgress(Progress);
		setOnSeekBarChangeListener(seekBarChangeListener);
		
	}
	protected void setImgMoreShow(boolean bShow){
		if(img_more != null){
			img_more.setVisibility((bShow)? View.VISIBLE:View.INVISIBLE);
		}
	}


    /**
     * Gives direct access to the icon view, without the null and NULLNUMBER checks the setters
     * apply.
     */
    public ImageView getImg()
    {
        return img;
    }
}
