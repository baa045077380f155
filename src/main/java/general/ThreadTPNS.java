package general;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.tutk.Logger.Glog;
import com.tutk.DeviceOnCloud.VSaaS_JSON_API;
import com.tutk.SmartHome.DatabaseManager;

import java.io.IOException;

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

	/** Posts the name/value pairs as a form to the push server; returns the reply, or null on failure. */
	private static String post(String path, String... nameValues) {
		return VSaaS_JSON_API.postForm(System.getProperty("smarthome.push.url", "http://push.example") + path, nameValues);
	}
}
