/*
 * Lists every stored accessory as a checkable row, labelled with the name a connected device
 * reports or else its type name, followed by its UID. Rows are built in the order of the
 * accessories list, so row i and accessories.get(i) stay paired. onCreate checks the rows whose
 * primary keys came in with the intent, and onClick either reads the checked rows back into keys
 * on save or cancels.
 */
package com.tutk.kalaySmartHome.group;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Automation.ControlByteArray;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the members of a group: every stored accessory with a checkbox. It is started with "mode"
 * and "accessoryChoosed" (the accessory primary keys already chosen), and on save returns
 * RESULT_OK with the chosen keys under "accessoryChoosed".
 */
public class Activity_DeviceList extends Activity implements OnClickListener
{
	/**
	 * Loaded once in onCreate; its order is the row order of the list view, which both the
	 * pre-checking and the save rely on.
	 */
	private List<Accessory> accessories;
	private ListView listView;

	public static String convertAccessoryTypeToReadableString(AccessoryType type)
	{
		return ControlByteArray.getTypeToName(type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.activity_groupsetting_devicelist));
		TextView txtActionBarLeft = (TextView) findViewById(R.id.bar_left_text_btn);
		txtActionBarLeft.setVisibility(View.VISIBLE);
		txtActionBarLeft.setText(getString(R.string.activity_groupsetting_cancel));
		// Both bar buttons share this listener; onClick tells save apart by its id and treats any
		// other click as cancel.
		txtActionBarLeft.setOnClickListener(this);
		TextView txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText(getString(R.string.activity_groupsetting_save));
		txtActionBarRight.setOnClickListener(this);

		setContentView(R.layout.activity_devicelist);

		accessories = new DatabaseManager(this).getAccessories();
		List<String> names = new ArrayList<String>();
		for (Accessory acc : accessories)
		{
			// The stored rows hold no names; a connected device reports them.
			Accessory live = AllDeviceList.getAccByUIDAID(acc.getUID(), acc.getAID());
			// A missing device, or a null or empty name, falls back to the type's readable name,
			// so with no live device the row reads as the type name followed by the UID in
			// brackets.
			String name = live != null && live.getName() != null && !live.getName().equals("") ? live.getName() : convertAccessoryTypeToReadableString(acc.getType());
			names.add(name + " (" + acc.getUID() + ")");
		}
		listView = (ListView) findViewById(R.id.accessoryListView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));

		@SuppressWarnings("unchecked")
		ArrayList<Integer> choosed = (ArrayList<Integer>) getIntent().getSerializableExtra(Activity_GroupSetting.INTENT_EXTRA_ACCESSORYCHOOSED);
		for (int i = 0; i < accessories.size(); i++)
		{
			// The key is cast to int because the extra holds Integers, and a boxed long would
			// never equal them in contains. A missing extra leaves every row unchecked.
			if (choosed != null && choosed.contains((int) accessories.get(i).getDatabasePrimaryKey()))
				listView.setItemChecked(i, true);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.bar_right_text_btn)
		{
			ArrayList<Integer> choosed = new ArrayList<Integer>();
			for (int i = 0; i < accessories.size(); i++)
			{
				// Position i is accessory i, since the adapter got the names in the same order.
				if (listView.isItemChecked(i))
					choosed.add((int) accessories.get(i).getDatabasePrimaryKey());
			}
			Intent intent = new Intent();
			intent.putExtra(Activity_GroupSetting.INTENT_EXTRA_ACCESSORYCHOOSED, choosed);
			setResult(RESULT_OK, intent);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		// Finishing in both branches returns to the caller with whichever result was set.
		finish();
	}
}
