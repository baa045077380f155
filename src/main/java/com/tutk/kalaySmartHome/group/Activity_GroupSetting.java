/*
 * Lets the user create a new group or edit an existing one, made of a name, an optional picture
 * and a non-empty list of accessory IDs, stored through DatabaseManager. The mode and, for edits,
 * the group ID come from the launching intent's extras, which are read on the first layout pass;
 * in edit mode that pass also fills the form from the database. Accessories and pictures are
 * picked in other activities, and their results come back through onActivityResult. Each name edit
 * and each result calls updateUI, which recolours the save button from canSave. Save writes with
 * addGroupToDB or updateGroupToDB, and delete removes the group; either way the activity ends with
 * a result code.
 */
package com.tutk.kalaySmartHome.group;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Activity_GroupSetting extends Activity implements OnClickListener, TextWatcher
{
    /**
     * Values of the BUNDLE_KEY_MODE extra; add is used when the extra is absent.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;

    public static final String BUNDLE_KEY_MODE = "mode";
    public static final String INTENT_EXTRA_ACCESSORYCHOOSED = "accessoryChoosed";
    /**
     * Request codes that onActivityResult switches on; the camera and gallery codes are both
     * handed to the picture dialog.
     */
    public static final int REQUESTCODE_CHOOSEACCESSORIES = 0;
    public static final int REQUESTCODE_TAKEPICTURES = 1;
    public static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;
    private TextView txtActionBarLeft;
    private TextView txtActionBarRight;
    private TextView txtAccessoryChoosedCount;
    private TextView txtAddDevice;
    private EditText editTextGroupName;
    private ImageButton btnDelete;
    private ImageView groupPicView;
    private int mode;
    /**
     * Accessory IDs currently in the group, sent to the device chooser so it starts from the
     * current selection, and replaced by the list it returns.
     */
    private ArrayList<Integer> accessoryChoosed = new ArrayList<Integer>();
    /**
     * Stays -1 in add mode; edit mode reads the real ID from the intent.
     */
    private int groupID = -1;
    private File groupPicFile;
    /**
     * File the camera is asked to write into; it becomes groupPicFile only after a successful
     * camera result, and either picture result clears it.
     */
    private File temp;
    /**
     * Set by any picked picture, so an edit counts as changed even when the name and accessories
     * match.
     */
    private boolean updatePic = false;
    /**
     * Stored name and accessory list captured in edit mode, which canSave compares against the
     * current values; both stay null in add mode.
     */
    private String oriGroupName = null;
    private ArrayList<Integer> oriAccessoryChoosed = null;

    private DatabaseManager manager;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        manager = new DatabaseManager(this);

        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.view_titlebar);
        // The title views belong to the custom action bar view, so they are found before
        // setContentView runs.
        TextView tv = (TextView) findViewById(R.id.bar_text);
        tv.setText(getText(R.string.title_activity_addgroup));
        txtActionBarLeft = (TextView) findViewById(R.id.bar_left_text_btn);
        txtActionBarLeft.setVisibility(View.VISIBLE);
        txtActionBarLeft.setText(getString(R.string.activity_groupsetting_cancel));
        txtActionBarLeft.setOnClickListener(this);
        txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
        txtActionBarRight.setVisibility(View.VISIBLE);
        txtActionBarRight.setText(getString(R.string.activity_groupsetting_save));
        txtActionBarRight.setOnClickListener(this);

        setContentView(R.layout.activity_groupsetting);

        RelativeLayout picSection = (RelativeLayout) findViewById(R.id.picSection);
        picSection.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // A new file is made on each tap; if creating it throws, temp keeps its
                    // earlier value and is still passed to the dialog.
                    temp = PicturePickerDialog.createImageFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                PicturePickerDialog.show(Activity_GroupSetting.this, REQUESTCODE_TAKEPICTURES, temp, REQUESTCODE_CHOOSEEXISTINGPHOTO);
            }
        });

        groupPicView = (ImageView) findViewById(R.id.groupPic);

        RelativeLayout addDeviceSection = (RelativeLayout) findViewById(R.id.addDeviceSection);
        addDeviceSection.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(Activity_GroupSetting.this, Activity_DeviceList.class);

                Bundle bundle = new Bundle();
                // The mode and current selection go to the chooser so it can show what is already
                // chosen.
                bundle.putInt(BUNDLE_KEY_MODE, mode);
                intent.putExtras(bundle);
                intent.putExtra(INTENT_EXTRA_ACCESSORYCHOOSED, accessoryChoosed);
                startActivityForResult(intent, REQUESTCODE_CHOOSEACCESSORIES);
            }
        });

        editTextGroupName = (EditText) findViewById(R.id.editTextGroupName);
        editTextGroupName.addTextChangedListener(this);

        txtAccessoryChoosedCount = (TextView) findViewById(R.id.txtCount);
        btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_GroupSetting.this, R.style.HoloAlertDialog));
                builder.setTitle(getString(R.string.activity_groupsetting_dialog_delete_group));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Deletes as soon as the user confirms; the caller gets RESULT_OK with a
                        // "delete" extra set to true, while a normal save returns no extras.
                        manager.deleteGroupByGroupID(groupID);
                        Intent intent = new Intent();
                        Bundle bd = new Bundle();
                        bd.putBoolean("delete", true);
                        intent.putExtras(bd);
                        setResult(Activity.RESULT_OK, intent);
                        Activity_GroupSetting.this.finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        });

        txtAddDevice = (TextView) findViewById(R.id.txtAddDevice);
        ViewTreeObserver observer = groupPicView.getViewTreeObserver();
        // Load the group data once, after the first layout pass
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                // getExtras is used without a null check, so the launching intent must carry
                // extras; a missing mode key falls back to MODE_ADD.
                Bundle bundle = getIntent().getExtras();
                mode = bundle.getInt(BUNDLE_KEY_MODE, MODE_ADD);
                if (mode == MODE_EDIT)
                {
                    txtAddDevice.setText(R.string.activity_groupsetting_devicelist);
                    groupID = bundle.getInt("groupID");
                    // The working list starts as the same object as the snapshot, so the two
                    // compare equal until the chooser returns a new list that replaces
                    // accessoryChoosed.
                    oriAccessoryChoosed = manager.getAccessoryIDByGroupID(groupID);
                    accessoryChoosed = oriAccessoryChoosed;

                    GroupDB groupDB = manager.getGroupByGroupID(groupID);
                    if (groupDB != null)
                    {
                        oriGroupName = groupDB.getGroupName();
                        editTextGroupName.setText(oriGroupName);
                        // A group with no stored path, or with a file that no longer exists, keeps
                        // the layout's default picture.
                        if (groupDB.getPicFilePath() != null)
                        {
                            groupPicFile = new File(groupDB.getPicFilePath());
                            if (groupPicFile != null && groupPicFile.exists())
                            {
                                PicturePickerDialog.setPicIntoImageView(groupPicView, groupPicFile);
                            }
                        }
                    }
                    // Only edit mode has a stored group to delete, so the button is shown only
                    // here.
                    btnDelete.setVisibility(View.VISIBLE);
                }

                updateUI();
                // Removing the listener makes this run once; later layout passes would otherwise
                // reload the database and overwrite the user's edits.
                groupPicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The save label is white only when canSave passes and otherwise uses a fixed darker colour;
     * the count badge is hidden for a null or empty list, and three chosen accessories show "3".
     */
    public void updateUI()
    {
        // accessoryChoosed becomes null if the chooser's result has no list extra.
        if (accessoryChoosed != null)
        {
            if (canSave())
            {
                txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
            }
            else
            {
                txtActionBarRight.setTextColor(Color.argb(255, 123, 39, 4));
            }

            if (accessoryChoosed.size() == 0)
            {
                txtAccessoryChoosedCount.setVisibility(View.GONE);
            }
            else
            {
                txtAccessoryChoosedCount.setVisibility(View.VISIBLE);
                txtAccessoryChoosedCount.setText(String.valueOf(accessoryChoosed.size()));
            }
        }
        else
        {
            txtAccessoryChoosedCount.setVisibility(View.GONE);
            txtActionBarRight.setTextColor(Color.argb(255, 123, 39, 4));
        }
    }

    /**
     * Both modes need a non-empty name and at least one accessory; add mode needs nothing more,
     * while edit mode also needs a new picture, name or accessory set. An unchanged edit falls out
     * of the switch and returns false.
     */
    public boolean canSave()
    {
        // Callers check accessoryChoosed for null before calling.
        if (editTextGroupName.length() == 0 || accessoryChoosed.size() <= 0)
        {
            return false;
        }
        else
        {
            switch (mode)
            {
            case MODE_ADD:
                return true;
            case MODE_EDIT:
                if (updatePic || !oriGroupName.equals(editTextGroupName.getText().toString()) || !compareList(oriAccessoryChoosed, accessoryChoosed))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats the lists as equal when their sizes match and each new ID occurs in the old list, in
     * any order: [1,2] against [2,1] is true, and [1,2] against [1,3] is false.
     */
    private boolean compareList(ArrayList<Integer> oriList, ArrayList<Integer> newList)
    {
        if (oriList.size() == newList.size())
        {
            for (Integer item : newList)
            {
                if (oriList.contains(item) == false)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Thin wrapper that passes the values straight to DatabaseManager.
     */
    public void addGroupToDB(String groupName, String picFilePath, List<Integer> list)
    {
        manager.addGroup(groupName, picFilePath, list);
    }

    public void updateGroupToDB(int group_id, String groupName, String picFilePath, List<Integer> list)
    {
        manager.updateGroup(group_id, groupName, picFilePath, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case REQUESTCODE_CHOOSEACCESSORIES:
            if (resultCode == RESULT_OK)
            {
                // The chooser returns the whole selection, which replaces the list rather than
                // merging with it.
                accessoryChoosed = (ArrayList<Integer>) data.getSerializableExtra(INTENT_EXTRA_ACCESSORYCHOOSED);
                updateUI();
            }
            break;
        case REQUESTCODE_TAKEPICTURES:
            if (resultCode == RESULT_OK)
            {
                updatePic = true;
                // The camera wrote into temp, so on success that file becomes the group picture;
                // temp is cleared so the next tap makes a new file.
                groupPicFile = temp;
                temp = null;
                if (groupPicFile != null && groupPicFile.exists())
                {
                    PicturePickerDialog.setPicIntoImageView(groupPicView, groupPicFile);
                }
                updateUI();
            }
            break;
        case REQUESTCODE_CHOOSEEXISTINGPHOTO:
            // The gallery result is read from its data Uri, so a result with a null intent is
            // ignored.
            if (resultCode == RESULT_OK && data != null)
            {
                updatePic = true;
                Uri selectedImage = data.getData();
                // If the Uri cannot be turned into a file, the preview stays as it was, but
                // updatePic is already set.
                groupPicFile = PicturePickerDialog.getFileFromGalley(Activity_GroupSetting.this, selectedImage);
                temp = null;
                if (groupPicFile != null)
                {
                    PicturePickerDialog.setPicIntoImageView(groupPicView, groupPicFile);
                }
                updateUI();
            }
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.bar_left_text_btn:
            // Cancel writes nothing to the database.
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.bar_right_text_btn:
            // A tap while the label is dimmed does nothing, because the same canSave check guards
            // the write.
            if (accessoryChoosed != null && canSave())
            {
                switch (mode)
                {
                case MODE_ADD:
                    // The path is null when no picture was stored or chosen.
                    addGroupToDB(editTextGroupName.getText().toString(),
                            groupPicFile != null ? groupPicFile.getAbsolutePath() : null,
                            accessoryChoosed);
                    break;
                case MODE_EDIT:
                    updateGroupToDB(groupID,
                            editTextGroupName.getText().toString(),
                            groupPicFile != null ? groupPicFile.getAbsolutePath() : null,
                            accessoryChoosed);
                    break;
                }
                setResult(RESULT_OK);
                finish();
            }
            break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Each text change re-checks whether the group can be saved.
        updateUI();
    }

}
