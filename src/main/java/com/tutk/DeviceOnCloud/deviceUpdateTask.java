package com.tutk.DeviceOnCloud;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Sends a device's new name to the cloud account. Params: UID, login account, new name. The
 * reply is only logged; the local rename has already been made by the caller.
 */
public class deviceUpdateTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		return VSaaS_JSON_API.DevicecAPI_Update(params[1], params[0], params[2]);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("JSON Response Update", "" + result);
	}
}
