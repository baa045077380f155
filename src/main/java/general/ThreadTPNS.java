package general;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the push (TPNS) server for this phone's GCM token: registers or unregisters the token,
 * and maps or unmaps a device UID so that the device's alarms are pushed to it. The server address
 * is the system property "smarthome.push.url".
 */
public class ThreadTPNS extends Thread {
	private static final String TAG = "ThreadTPNS";

	private static final int ACTION_REGISTER = 0;
	private static final int ACTION_UNMAP = 1;
	private static final int ACTION_MAP = 2;
	private static final int ACTION_UNREGISTER = 3;

	/** Whether pushes go through Baidu instead of GCM; the screens set it to false. */
	public static boolean mSupportBaidu = false;

	private Context mContext;
	private String mUID;
	private int mAction;
	private int mTpnsType;
	private int mKind;

	/** Registers the token for the given app type (1 camera app, 2 home app). */
	public ThreadTPNS(Context context, int tpnsType) {
		this(context, null, ACTION_REGISTER, tpnsType, 0);
	}

	/** Runs an action without a UID; 3 unregisters the token. */
	public ThreadTPNS(Context context, int action, int tpnsType, int kind) {
		this(context, null, action, tpnsType, kind);
	}

	/** Maps (action 2) or unmaps (action 1) the UID for this phone's token. */
	public ThreadTPNS(Context context, String uid, int action, int tpnsType, int kind) {
		mContext = context;
		mUID = uid;
		mAction = action;
		mTpnsType = tpnsType;
		mKind = kind;
	}

	@Override
	public void run() {
		String token = DatabaseManager.s_GCM_token;
		if (token == null) {
			try {
				token = InstanceID.getInstance(mContext).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
				DatabaseManager.s_GCM_token = token;
			} catch (IOException e) {
				Glog.E(TAG, "no token: " + e);
				return;
			}
		}
		String reply;
		switch (mAction) {
		case ACTION_REGISTER:
			reply = post("/register", "token", token, "app", String.valueOf(mTpnsType));
			if (reply != null)
				mContext.sendBroadcast(new Intent("regReceiver"));
			break;
		case ACTION_UNREGISTER:
			reply = post("/unregister", "token", token, "app", String.valueOf(mTpnsType));
			break;
		case ACTION_MAP:
		case ACTION_UNMAP:
			reply = post(mAction == ACTION_MAP ? "/map" : "/unmap", "token", token, "uid", mUID,
					"app", String.valueOf(mTpnsType), "kind", String.valueOf(mKind));
			if (reply != null)
				mContext.sendBroadcast(new Intent("mappReceiver"));
			break;
		default:
			return;
		}
		Glog.D(TAG, "action " + mAction + " uid " + mUID + " -> " + reply);
	}

	/** Posts the name/value pairs as a form; returns the reply, or null on failure. */
	private static String post(String path, String... nameValues) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				if (form.length() > 0)
					form.append('&');
				form.append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			String base = System.getProperty("smarthome.push.url", "http://push.example");
			conn = (HttpURLConnection) new URL(base + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() >= 400)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			Glog.E(TAG, path + " failed: " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
