package com.tutk.DeviceOnCloud;

import android.util.Log;

import com.tutk.Automation.NetUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Client of the cloud account and device-list API. Every call runs one HTTP request and returns
 * the reply's JSON text, or null when the server can't be reached. Call it off the UI thread.
 * The server address is the system property "smarthome.cloud.url".
 */
public class VSaaS_JSON_API {
	private static final String TAG = "VSaaS_JSON_API";

	private static String baseUrl() {
		return System.getProperty("smarthome.cloud.url", "http://cloud.example");
	}

	public static String UserAPI_login(String email, String password) {
		return post("/user/login", "email", email, "password", password);
	}

	public static String UserAPI_Signup(String email, String password) {
		return post("/user/signup", "email", email, "password", password);
	}

	/** Asks the server to send the activation e-mail again. */
	public static String UserAPI_ACTIVE_EMAIL(String email) {
		return post("/user/activate", "email", email);
	}

	public static String UserAPI_ForgotPassword(String email) {
		return post("/user/forgot", "email", email);
	}

	public static String UserAPI_ChangePassword(String email, String oldPassword, String newPassword) {
		return post("/user/password", "email", email, "old_password", oldPassword, "new_password", newPassword);
	}

	/** Lists the devices bound to the account. */
	public static String DevicecAPI_My(String account) {
		return post("/device/my", "account", account);
	}

	public static String DevicecAPI_Add(String account, String viewAccount, String viewPassword, String nickname,
			String uid, String channel, String deviceType, String classNode) {
		return post("/device/add", "account", account, "view_account", viewAccount, "password", viewPassword,
				"nickname", nickname, "uid", uid, "channel", channel, "device_type", deviceType, "class_node", classNode);
	}

	public static String DevicecAPI_Del(String account, String uid) {
		return post("/device/del", "account", account, "uid", uid);
	}

	/** Renames a device of the account. */
	public static String DevicecAPI_Update(String account, String uid, String nickname) {
		return post("/device/update", "account", account, "uid", uid, "nickname", nickname);
	}

	/** The device's last event record. */
	public static String DevicecAPI_Get(String uid) {
		return post("/device/get", "uid", uid);
	}

	private static String post(String path, String... nameValues) {
		return postForm(baseUrl() + path, nameValues);
	}

	/** Posts the name/value pairs as a form to the URL and returns the reply text, or null on failure. */
	public static String postForm(String url, String... nameValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				if (form.length() > 0)
					form.append('&');
				form.append(nameValues[i]).append('=').append(encode(nameValues[i + 1]));
			}
			return NetUtil.send("POST", url, "application/x-www-form-urlencoded; charset=UTF-8",
					form.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Log.d(TAG, url + " failed: " + e);
			return null;
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
