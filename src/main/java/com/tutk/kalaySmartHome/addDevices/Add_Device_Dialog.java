/*
 * A dialog that fills the whole screen, using the add_device_dialog layout and a custom
 * full-screen theme.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.tutk.SmartHome.R;

public class Add_Device_Dialog extends Dialog
{
    public Add_Device_Dialog(Context context) {
        super(context, R.style.ThemeDialogCustomFullScreen);
        setContentView(R.layout.add_device_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }
}
