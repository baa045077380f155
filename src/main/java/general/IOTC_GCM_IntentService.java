/*
 * Handles GCM registration and incoming push intents on the service's worker thread, holding a
 * shared partial wake lock from hand-off until handling ends. runIntentInService must run first:
 * it creates and acquires the lock, stores the caller's context in mcontext and starts the
 * service. onHandleIntent then dispatches on the action and releases the lock. Registration
 * fetches a token into DatabaseManager and starts a ThreadTPNS. A received message either starts a
 * ThreadTPNS or posts a notification whose alert defaults come from the device's SmartDevBase row,
 * then broadcasts the device UID.
 */
package general;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class IOTC_GCM_IntentService extends IntentService
{
	public final static String GCM_REGISTER_TAG = "com.google.android.c2dm.intent.REGISTRATION";
	public final static String GCM_RECEIVE_TAG = "com.google.android.c2dm.intent.RECEIVE";
	public final static String GCM_REGISTER_ID_TAG = "registration_id";
	public static boolean startRun = false;
	/**
	 * The class object is the monitor that guards creating and releasing the shared wake lock.
	 */
	private static final Object LOCK = IOTC_GCM_IntentService.class;
	private static PowerManager.WakeLock sWakeLock;

	public static String channel_id, user_id, appid;

	public static boolean mSupportBaidu = false;
	public static int lastNotificationId = 0;
	/**
	 * Only runIntentInService sets this, so both handlers depend on that call having started the
	 * service.
	 */
	public static Context mcontext;
	private Thread thread;
	private Thread thread_home;
	private final int TPNS_TYPE_KALAYCAM = 1;
	private final int TPNS_TYPE_KALAYHOME = 2;


	public IOTC_GCM_IntentService() 
	{
		super("MuazzamService");
	}

	public static void runIntentInService(Context context, Intent intent) 
	{ 
		synchronized (LOCK)
		{
			// The lock is created once and reused. Each call acquires it once, matched by one
			// release in onHandleIntent, because wake locks count acquisitions by default.
			if (sWakeLock == null) 
			{
				PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
		}
		sWakeLock.acquire();

		// Redirects the received intent to this service while keeping its action and extras.
		intent.setClassName(context, IOTC_GCM_IntentService.class.getName());
		mcontext = context;
		context.startService(intent);  
	}

	@Override
	public final void onHandleIntent(Intent intent) 
	{
		try 
		{
			String action = intent.getAction();

			if (action.equals(GCM_REGISTER_TAG)) {
				handleRegistration(intent);
			} else if (action.equals(GCM_RECEIVE_TAG)) {
				handleMessage(intent);
			}
		} finally {
			// The release sits in finally so the lock is dropped even when a handler throws or the
			// action matches neither tag.
			synchronized (LOCK) {
				if (sWakeLock != null) {
					sWakeLock.release();
				}
			}
		}
	}

	/** Fetches the GCM token and starts a TPNS thread once a token is known. */
	private void handleRegistration(Intent intent)
	{
		try 
		{
			InstanceID instanceID = InstanceID.getInstance(this);
			DatabaseManager.s_GCM_token = instanceID.getToken("YOUR_GCM_SENDER_ID",
					"GCM", null);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Falls back to the previously stored token if fetching failed
		String registrationId = DatabaseManager.s_GCM_token;

		String error = intent.getStringExtra("error");
		intent.getStringExtra("unregistered");

		SharedPreferences setting_sharedPref = getSharedPreferences("Push Setting",MODE_PRIVATE);
		mSupportBaidu = setting_sharedPref.getBoolean("settings", false);

		// The thread starts whenever any token exists, even if the intent also carries an error.
		if (registrationId != null)
		{
			thread_home = new ThreadTPNS(mcontext, TPNS_TYPE_KALAYHOME);
			thread_home.start();
		}

		if (error != null) 
		{
			// Registration failed
			if ("SERVICE_NOT_AVAILABLE".equals(error)) 
			{
				Log.i("GCM", "SERVICE_NOT_AVAILABLE");
			} else {
				Log.i("GCM", "Received error: " + error);
			}
		}
	}

	private void handleMessage(Intent intent) 
	{
		String dev_uid = intent.getStringExtra("uid");
		String dev_alert = intent.getStringExtra("alert");
		Bundle bundle = intent.getExtras();

		for (String key: bundle.keySet())
		{
			Log.d("GCM",key);
		}
		DatabaseManager databaseManager = new DatabaseManager(mcontext);

		SharedPreferences setting_sharedPref = getSharedPreferences("Push Setting", MODE_PRIVATE);
		mSupportBaidu = setting_sharedPref.getBoolean("settings", false);

		SharedPreferences sharedPref = mcontext.getSharedPreferences("Interval", MODE_PRIVATE);
		// b is true only when the stored interval for this UID is exactly 6. A missing entry
		// yields -1, so b is false.
		boolean b = ((sharedPref.getInt(dev_uid, -1) == 6));

		// If the "Push Setting" flag is on or b is true, the message is dropped without any
		// notification or broadcast.
		if(!mSupportBaidu && !b)
		{
			String UNGCM_id = databaseManager.getUNGCMUID(dev_uid);
			// When the database returns this same UID, a ThreadTPNS is started instead of a
			// notification.
			if(UNGCM_id.equals(dev_uid))
			{
				thread_home = new ThreadTPNS(mcontext, dev_uid, TPNS_TYPE_KALAYCAM, TPNS_TYPE_KALAYHOME, 0);
				thread_home.start();
			}
			else
			{
				Short musClassCode = databaseManager.getClassCodeByDeviceUId(dev_uid);
				showNotification(dev_uid, dev_alert, musClassCode);
				
				// The broadcast action is the MultiViewActivity class name, so only receivers
				// registered for that string get the UID and class code.
				Intent mintent = new Intent(MultiViewActivity.class.getName());
				mintent.putExtra("dev_uid", dev_uid);
				mintent.putExtra("musClassCode", musClassCode);
				mcontext.sendBroadcast(mintent);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(String dev_uid, String dev_alert, Short musClassCode)
	{
		try 
		{
			// The counter serves as both the notification id and the PendingIntent request code.
			// Each alert therefore gets its own PendingIntent rather than having
			// FLAG_UPDATE_CURRENT overwrite an earlier one's extras.
			lastNotificationId++;

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Bundle extras = new Bundle();
			extras.putString("dev_uid", dev_uid);
			// putShort unboxes the class code, so a null lookup throws here and the catch below
			// skips the notification.
			extras.putShort("mResultCode", musClassCode);
			
			Intent intent = new Intent(this, ActivityDevicesMain_Gi.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtras(extras);
			PendingIntent contentIntent = PendingIntent.getActivity(this, lastNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder ncb = new Notification.Builder(this);
			ncb.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_push_s)// 设置顶部状态栏的小图标
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_push)) // 下拉下拉列表里面的图标，注意要是BitMap类型
					.setTicker(dev_alert) // 设置状态栏的显示的信息
					.setAutoCancel(true)
					.setContentTitle(getText(R.string.app_name)) // 设置下拉列表里的标题
					.setContentText(dev_alert); // 设置上下文内容
			Notification notification = ncb.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			DatabaseManager databaseManager = new DatabaseManager(this);
			SQLiteDatabase db = databaseManager.getReadableDatabase();
			// Passed as orderBy, this sorts rows by _id and caps the scan at 100 rows.
			String sql = "_id LIMIT 100";
			Cursor cursor;
			String strval[] = { "_id","mstrUid","event_notification" };
			cursor = db.query("SmartDevBase", strval, null, null, null, null, sql);
			String sDev_uid = "";
			int event_notification = -1;
			int nNotification = -1;
			while(cursor.moveToNext()) {
				sDev_uid = cursor.getString(1);
				event_notification = cursor.getInt(2);
				// The UID match ignores case and the first matching row wins. With no match,
				// nNotification stays -1.
				if( dev_uid.equalsIgnoreCase(sDev_uid) ) {
					nNotification = event_notification;
					break;
				}
			}
			cursor.close();
			db.close();
			// The mapping is 0 for lights, 1 for sound and 2 for vibrate. Any other value, such as
			// -1 for an unknown device, sets ~0, which turns on every default bit.
			if( nNotification == 0 ) {
				notification.defaults = Notification.DEFAULT_LIGHTS;
			}
			else if( nNotification == 1 ) {
				notification.defaults = Notification.DEFAULT_SOUND;
			}
			else if( nNotification == 2 ) {
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}
			else {
				notification.defaults = ~0;
			}
			notificationManager.notify(lastNotificationId, notification);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


}
