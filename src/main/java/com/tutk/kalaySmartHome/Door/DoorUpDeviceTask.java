/*
 * Fetches a device's latest record from the cloud API on a background thread and applies it to a
 * local accessory. A progress dialog is shown before the request, and doInBackground sends
 * params[0] to VSaaS_JSON_API.DevicecAPI_Get. onPostExecute parses the reply, updates the matching
 * Accessory's trigger and battery values, reports to the handler and closes the dialog. Only the
 * Accessory-and-Handler constructor sets the fields that the result step uses. The other
 * constructor leaves both null, so accessory updates and handler messages are skipped.
 */
package com.tutk.kalaySmartHome.Door;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.tutk.DeviceOnCloud.VSaaS_JSON_API;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.smarthome.dev.Accessory.Accessory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorUpDeviceTask extends AsyncTask<String, Integer, String> {

    private ProgressDialog pbar = null;
    private Context context;
    private Accessory buffAcc;
    private String UID;
    Handler handler;
    Custom_Ok_Dialog.DialogListener dialogListener;

    public DoorUpDeviceTask(Context context, Accessory buffAcc, Handler handler) {
        this.context = context;
        this.buffAcc = buffAcc;
        // The UID is read from the accessory at construction, so buffAcc must be non-null here.
        this.UID = buffAcc.getUID();
        this.handler = handler;
    }

    public DoorUpDeviceTask(Context context, String UID, Custom_Ok_Dialog.DialogListener dialogListener) {
        this.context = context;
        this.UID = UID;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onPreExecute() {
        this.pbar = ProgressDialog.show(context, null, "loading ...");
    }

    @Override
    protected String doInBackground(String... params) {
        // execute must be given at least one argument; the first one is the request parameter.
        return VSaaS_JSON_API.DevicecAPI_Get(String.valueOf(params[0]));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject response = null;
            if (result != null) {
                response = new JSONObject(result);
                Log.d("JSON Response My", result);
            }

            if (response != null) {
                // Only a code equal to the string "1" counts as success; any other code, a null or
                // unparsable reply, or a missing field ends in message 1.
                if (response.getString("code").equals("1")) {
                    if (response.has("result")) {
                        JSONArray deviceList = response.getJSONArray("result");
                        JSONObject json = deviceList.getJSONObject(0);
                        String uid = json.getString("uid");
                        int event_type = json.getInt("event_type");
                        int battery = json.getInt("battery");
                        String version = json.getString("fw_version");

                        Log.i("sheng", "111111111111111111uid = " + uid + "event_type = " + event_type +
                                "battery = " + battery + "version = " + version);

                        // The match ignores case; a reply for a different uid leaves the accessory
                        // untouched but still sends message 2 below.
                        if (buffAcc != null && buffAcc.getUID().equalsIgnoreCase(uid)) {
                            //0 = 沒有觸發 , 1 = 有觸發
                            int triger = 0;

                            // Event type 13 maps to 1 and 14 maps to 0; any other type keeps the
                            // default 0.
                            switch (event_type) {
                                case 13:
                                    triger = 1;
                                    break;

                                case 14:
                                    triger = 0;
                                    break;
                            }
                            // If either setter throws NoSuchMethodException, the error is only
                            // printed and the success message is still sent.
                            try {
                                buffAcc.setTrigger(triger);
                                buffAcc.setArm(battery); //Use Arm as battery.
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }

                        if (handler != null) { // successful
                            handler.sendEmptyMessage(2);
                        }

                    } else if (response != null) {
                        if (handler != null) { // failed
                            handler.sendEmptyMessage(1);
                        }
                    }
                } else {
                    if (handler != null) { // failed
                        handler.sendEmptyMessage(1);
                    }
                }
            } else {
                if (handler != null) { // failed
                    handler.sendEmptyMessage(1);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (handler != null) { // failed
                handler.sendEmptyMessage(1);
            }
        } finally {

            // Runs on every path, so the dialog closes after a one-second pause whether the reply
            // succeeded or failed.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (pbar != null) {
                pbar.dismiss();
                pbar = null;
            }
        }


    }

}
