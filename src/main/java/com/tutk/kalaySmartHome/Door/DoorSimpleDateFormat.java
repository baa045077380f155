/*
 * Decides from a JSON reply whether the newest record's created_at time is at least four hours
 * old. DoorGetTime parses the first element of the "result" array and converts its UTC-style
 * timestamp to epoch milliseconds. It then compares that time with the current time. When the age
 * reaches the threshold, it passes the record's uid to AllDeviceList.getGatewayByUID with true.
 * The listener, when given, is told the outcome, and the same boolean is returned.
 */
package com.tutk.kalaySmartHome.Door;

import android.util.Log;

import com.tutk.smarthome.dev.AllDeviceList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorSimpleDateFormat {
    /**
     * Null input, malformed JSON, an empty result array or an unparsable date all leave the answer
     * false, and the listener still hears false.
     */
    public static boolean DoorGetTime(String Maintenancetime, final DoorInterface dateFormat) {
        boolean isToTime = false;

        Log.i("Sven", "response = " + Maintenancetime);

        if (Maintenancetime != null) {
            try {
                JSONObject jsonresponse = new JSONObject(Maintenancetime);
                JSONArray deviceList = jsonresponse.getJSONArray("result");
                JSONObject json = deviceList.getJSONObject(0);
                String uid = json.getString("uid");
                String date = json.getString("created_at");
                // Turns the ISO form, with its T separator and trailing Z, into the
                // space-separated layout that the pattern below expects.
                date = date.replace("T", " ").replace("Z", "");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date formatdate;
                try {
                    formatdate = sdf.parse(date);

                    TimeZone tz = TimeZone.getDefault();
                    int offset = tz.getOffset(formatdate.getTime());
                    long currentTime = System.currentTimeMillis();
                    // The UTC string is parsed as local time, which shifts it by the zone offset at that date.
                    // Taking the same offset off now cancels that shift. At UTC+8 both sides lose
                    // 28,800,000 ms.
                    currentTime -= offset;
                    long timeMin = currentTime - formatdate.getTime();
                    // Four hours or more since the last record
                    if (timeMin >= 4 * 3600 * 1000) {
                        isToTime = true;
                        AllDeviceList.getGatewayByUID(uid, true);
                    } else {
                        isToTime = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (dateFormat != null) {
            dateFormat.connectionStatusChangedDoor(isToTime);
        }
        return isToTime;
    }
}
