package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.PushServer;

/**
 * Pushes from the push stand-in, through the GCM receiver and service, on a phone with Google
 * Play services (AppDriver installs them): the hub registers the phone's token at start and log-in maps the devices to it.
 */
@RunWith(RobolectricTestRunner.class)
public class IOTC_GCM_IntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private static Bundle message(String uid, String alert) {
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("alert", alert);
		return b;
	}

	@Test
	public void alarmNotificationOpensTheDeviceList() throws Exception {
		String uid = "SHPIR000000000000004";
		AppDriver d = AppDriver.loginWith("gcm-alarm@b.example", uid);
		// delivered once the hub's registration has reached the push server
		assertTrue(d.waitFor(() -> PushServer.deliver(app, message(uid, "Garage motion")), 10000));
		assertTrue(d.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 5000));
		assertEquals("Garage motion", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));

		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		assertTrue(d.screen(), d.waitFor(() -> d.current() instanceof Activity_Pir_List, 5000));
	}

	@Test
	public void deviceWithPushOffGetsNoNotificationAndIsUnmapped() {
		String uid = "SHPLUG00000000000003";
		AppDriver d = AppDriver.loginWith("gcm-off@b.example", uid);
		assertTrue(d.waitFor(() -> PushServer.deliver(app, message(uid, "on")), 10000));
		assertTrue(d.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 5000));
		// push switched off on the phone while the server still maps the device
		new DatabaseManager(app).setUNGCMUID(uid, uid);

		// each push that still arrives unmaps the device, until the server stops delivering
		assertTrue(d.waitFor(() -> !PushServer.deliver(app, message(uid, "off")), 10000));
		d.settle(300);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
