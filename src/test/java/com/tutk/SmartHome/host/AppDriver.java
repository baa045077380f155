package com.tutk.SmartHome.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric the way a person would: it keeps the stack of started
 * activities, clicks views by their text, content description or id name, types into fields,
 * presses back, follows the activities and results the app starts and runs the services it
 * starts. The start command and the tests both use it.
 */
public class AppDriver {
	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode;
	}

	private final Deque<Entry> stack = new ArrayDeque<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> opened = new ArrayList<>();
	private int toastsSeen;
	private final Set<android.app.Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int serviceStarts;

	/** Starts the stand-ins and the launcher activity. */
	public static AppDriver launch() {
		standin.StandIns.startAll();
		// frames come as the host's clock runs, as a phone's do, so a repeating animation doesn't hold the waits
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		AppDriver d = new AppDriver();
		d.joinWifi(HOME_WIFI);
		d.installPlayServices();
		d.startActivity(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()), -1);
		d.settle(1000);
		return d;
	}

	/**
	 * Installs Play services and the Play Store as a phone has them, signed with the Google key
	 * that the served play-services library checks for, so that the app registers for pushes.
	 */
	public void installPlayServices() {
		try {
			java.lang.reflect.Field known = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
			known.setAccessible(true);
			java.lang.reflect.Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
			bytes.setAccessible(true);
			android.content.pm.Signature google = new android.content.pm.Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]));
			for (String pkg : new String[] {"com.google.android.gms", "com.android.vending"}) {
				android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
				pi.packageName = pkg;
				pi.versionCode = com.google.android.gms.common.GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
				pi.signatures = new android.content.pm.Signature[] {google};
				pi.applicationInfo = new android.content.pm.ApplicationInfo();
				pi.applicationInfo.packageName = pkg;
				pi.applicationInfo.enabled = true;
				shadowOf(app.getPackageManager()).installPackage(pi);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A device's alarm pushed through the push stand-in; answers whether it was delivered. */
	public boolean alarm(String uid, String text) {
		android.os.Bundle b = new android.os.Bundle();
		b.putString("uid", uid);
		b.putString("alert", text);
		boolean sent = standin.PushServer.deliver(app, b);
		settle(1000);
		return sent;
	}

	/** Taps the newest notification, then settles. */
	public AppDriver tapNotification() throws android.app.PendingIntent.CanceledException {
		List<android.app.Notification> all = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
		all.get(all.size() - 1).contentIntent.send();
		settle(1000);
		return this;
	}

	/** The password of the accounts that loginWith makes. */
	public static final String PASSWORD = "secret123";

	/**
	 * Makes a verified account of the cloud stand-in that holds the given stand-in devices (as if
	 * added earlier from another phone), then logs in from the launcher as a person would and
	 * waits for the hub.
	 */
	public static AppDriver loginWith(String email, String... uids) {
		standin.StandIns.startAll();
		com.tutk.DeviceOnCloud.VSaaS_JSON_API.UserAPI_Signup(email, PASSWORD);
		standin.CloudServer.verify(email);
		for (String uid : uids) {
			standin.Devices.Device dev = standin.Devices.get(uid);
			com.tutk.smarthome.dev.ClassCode cc = com.tutk.smarthome.dev.ClassCode.map(dev.classCode);
			int type = cc == com.tutk.smarthome.dev.ClassCode.TUTKGateway
					? com.tutk.smarthome.dev.Accessory.AccessoryType.GATEWAY.getTypeID()
					: com.tutk.Automation.ControlByteArray.getAccType(cc).getTypeID();
			com.tutk.DeviceOnCloud.VSaaS_JSON_API.DevicecAPI_Add(email, "admin", dev.password, dev.name, uid, "0",
					String.valueOf(type), String.valueOf(dev.classCode));
		}
		AppDriver d = launch();
		d.click("Log in").type("Email", email).type("Password", PASSWORD).click("Log in");
		if (!d.waitFor(() -> d.current() instanceof com.tutk.kalaySmartHome.ActivityDevicesMain_Gi, 15000)) {
			throw new AssertionError("no hub after log-in:\n" + d.screen());
		}
		d.settle(1000);
		return d;
	}

	/** The Wi-Fi network the phone is on at the start; the device stand-ins' home network. */
	public static final String HOME_WIFI = "HomeNet";

	/** Puts the phone on the given Wi-Fi network, the only one it sees. */
	public void joinWifi(String ssid) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(wm).setScanResults(java.util.Collections.singletonList(
				org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	private Intent otherApp;
	private int otherAppRequest = -1;

	/** The last intent the app handed to another app (browser, camera, gallery), or null. */
	public Intent otherApp() {
		return otherApp;
	}

	/** Comes back from the other app the current screen asked for a result (camera, gallery) with this answer. */
	public AppDriver returnFromOtherApp(int resultCode, Intent data) {
		shadowOf(current()).callOnActivityResult(otherAppRequest, resultCode, data);
		settle(500);
		return this;
	}

	/** URIs the app handed to other apps (browser, mail). */
	public List<String> opened() {
		return opened;
	}

	private void startActivity(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			opened.add(String.valueOf(intent.getData()));
			otherApp = intent;
			otherAppRequest = requestCode;
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + intent.getComponent(), e);
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				stack.pop().controller.pause().stop().destroy();
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (Entry e : stack) {
				if (e.controller.get().getClass() == cls) {
					while (stack.peek() != e) {
						stack.pop().controller.pause().stop().destroy();
					}
					windowStopped(e.controller.get(), false);
					e.controller.newIntent(intent).restart().resume();
					return;
				}
			}
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.peek().controller;
		if (below != null) {
			below.pause();
		}
		Entry e = new Entry();
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent).setup();
		stack.push(e);
		if (below != null) {
			below.stop();
			windowStopped(below.get(), true);
		}
	}

	/**
	 * As Android does when an activity stops or restarts: a stopped activity's window lays out
	 * nothing until it is shown again.
	 */
	private static void windowStopped(Activity a, boolean stopped) {
		Object root = a.getWindow().getDecorView().getViewRootImpl();
		if (root != null) {
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(root, "setWindowStopped",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, stopped));
		}
	}

	/** Runs a started service as Android does: created on its first start, then handed each start. */
	private void startService(Intent intent) {
		ServiceController<? extends Service> c = services.get(intent.getComponent().getClassName());
		if (c == null) {
			try {
				c = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no service " + intent.getComponent(), e);
			}
			services.put(intent.getComponent().getClassName(), c);
		}
		c.withIntent(intent).startCommand(0, ++serviceStarts);
	}

	/** Follows one started service, activity or finished activity; answers whether it did. */
	private boolean follow() {
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			startService(service);
			return true;
		}
		Activity top = current();
		if (top == null) {
			return false;
		}
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		if (started != null) {
			shadowOf(app).getNextStartedActivity(); // the same start, logged in both lists
			startActivity(started.intent, started.requestCode);
			return true;
		}
		Intent plain = shadowOf(app).getNextStartedActivity();
		if (plain != null) {
			startActivity(plain, -1);
			return true;
		}
		if (top.isFinishing()) {
			Entry done = stack.pop();
			done.controller.pause().stop().destroy();
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> parent = stack.peek().controller;
				windowStopped(parent.get(), false);
				parent.restart();
				if (done.requestCode >= 0) {
					shadowOf(parent.get()).callOnActivityResult(done.requestCode,
							shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				}
				parent.resume();
			}
			return true;
		}
		return false;
	}

	/** Lets the main looper and the app's threads run for about ms milliseconds, following navigation. */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			while (follow()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			sleep(20);
		} while (System.currentTimeMillis() < end);
		// the frame that shows the last change, as a phone draws one after it
		shadowOf(Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
	}

	/** Settles until the condition holds or ms pass; answers the condition. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			settle(50);
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && ownedByCurrent(dialogs.get(i))) {
				roots.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	/** Whether the dialog belongs to the current screen: a finished screen's dialog is gone with it. */
	private boolean ownedByCurrent(Dialog dialog) {
		android.content.Context c = dialog.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return !(c instanceof Activity) || c == current();
	}

	private static void collect(View v, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Every shown view, the top dialog's first. */
	public List<View> shownViews() {
		List<View> out = new ArrayList<>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return "";
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** What a person reads on the view: its text, else its hint or content description. */
	public static String label(View v) {
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				return t.toString();
			}
			CharSequence hint = ((TextView) v).getHint();
			if (hint != null && hint.length() > 0) {
				return hint.toString();
			}
		}
		return v.getContentDescription() == null ? "" : v.getContentDescription().toString();
	}

	/** The shown views whose text, hint, content description or id name is the given one. */
	public List<View> findAll(String what) {
		List<View> found = new ArrayList<>();
		for (View v : shownViews()) {
			if (what.equals(label(v)) || what.equals(idName(v))) {
				found.add(v);
			}
		}
		return found;
	}

	/** The first such view, preferring one that reacts to a click. */
	public View find(String what) {
		List<View> found = findAll(what);
		if (found.isEmpty()) {
			throw new AssertionError("nothing shown reads \"" + what + "\" on\n" + screen());
		}
		for (View v : found) {
			if (v.hasOnClickListeners() || v.isClickable()) {
				return v;
			}
		}
		return found.get(0);
	}

	public boolean shows(String what) {
		for (View v : shownViews()) {
			if (label(v).contains(what)) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the view, or the list row or clickable parent it stands in, then settles. */
	public AppDriver click(String what) {
		return click(find(what));
	}

	/**
	 * Clicks the view reading what inside the shown list or group reading container (e.g. an id
	 * name), or inside the list row that shows container, as click does.
	 */
	public AppDriver clickIn(String container, String what) {
		View c = find(container);
		for (View up = c; !(c instanceof ViewGroup) && up.getParent() instanceof View; up = (View) up.getParent()) {
			if (up.getParent() instanceof AdapterView) {
				c = up;
			}
		}
		for (View v : shownViews()) {
			for (View up = v; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
				if (up == c && (what.equals(label(v)) || what.equals(idName(v)))) {
					return click(v);
				}
			}
		}
		throw new AssertionError("nothing in \"" + container + "\" reads \"" + what + "\" on\n" + screen());
	}

	/** Turns the shown TimePicker found by its id name to the time, as a person turns its wheels. */
	public AppDriver setTime(String what, int hour, int minute) {
		android.widget.TimePicker picker = (android.widget.TimePicker) find(what);
		picker.setHour(hour);
		picker.setMinute(minute);
		settle(100);
		return this;
	}

	/** Clicks the view, or the list row or clickable parent it stands in, then settles. */
	public AppDriver click(View v) {
		View cur = v;
		while (cur != null && !cur.hasOnClickListeners() && !(cur == v && v.isClickable())
				&& !(cur.getParent() instanceof AdapterView)) {
			cur = cur.getParent() instanceof View ? (View) cur.getParent() : null;
		}
		if (cur != null && !cur.hasOnClickListeners() && cur.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) cur.getParent();
			int pos = list.getPositionForView(cur);
			list.performItemClick(cur, pos, list.getItemIdAtPosition(pos));
		} else {
			(cur == null ? v : cur).performClick();
		}
		settle(1000);
		return this;
	}

	/** Long-presses the view or the list row it stands in, then settles. */
	public AppDriver longClick(String what) {
		View v = find(what);
		for (View cur = v; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null) {
			if (cur.getParent() instanceof AdapterView && ((AdapterView<?>) cur.getParent()).getOnItemLongClickListener() != null) {
				AdapterView<?> list = (AdapterView<?>) cur.getParent();
				int pos = list.getPositionForView(cur);
				list.getOnItemLongClickListener().onItemLongClick(list, cur, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (cur.isLongClickable()) {
				cur.performLongClick();
				break;
			}
		}
		settle(1000);
		return this;
	}

	/** Drags the SeekBar found by its content description or id name to the progress and lets go. */
	public AppDriver slide(String what, int progress) {
		android.widget.SeekBar bar = (android.widget.SeekBar) find(what);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(bar, "setProgressInternal",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, progress),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false));
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
		settle(500);
		return this;
	}

	/** Touches the view at the given fractions of its width and height and lifts the finger. */
	public AppDriver touch(String what, float fx, float fy) {
		View v = find(what);
		long t = android.os.SystemClock.uptimeMillis();
		float x = fx * v.getWidth(), y = fy * v.getHeight();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle(500);
		return this;
	}

	/** Puts a finger near the top of the view, drags it dy pixels down in steps and lifts it. */
	public AppDriver pull(String what, int dy) {
		View v = find(what);
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = 10;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
		settle(500);
		return this;
	}

	/** The first shown text field, the top dialog's first: one a screen makes without a hint. */
	private View firstField() {
		for (View v : shownViews()) {
			if (v instanceof EditText) {
				return v;
			}
		}
		throw new AssertionError("no text field on\n" + screen());
	}

	/** Types the value into the field found by its hint, text, content description or id name. */
	public AppDriver type(String field, String value) {
		View v = field.isEmpty() ? firstField() : find(field);
		if (!(v instanceof EditText)) {
			throw new AssertionError(field + " is no text field");
		}
		((EditText) v).setText(value);
		settle(100);
		return this;
	}

	/** Presses back as the phone does: the back key goes down and up in the top window, a dialog's or the screen's. */
	public AppDriver back() {
		View window = roots().get(0);
		long t = android.os.SystemClock.uptimeMillis();
		window.dispatchKeyEvent(new android.view.KeyEvent(t, t, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0));
		window.dispatchKeyEvent(new android.view.KeyEvent(t, t, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK, 0));
		settle(1000);
		return this;
	}

	/** Ends the run as when the task is swiped away: every started activity is destroyed, top first. */
	public void close() {
		while (!stack.isEmpty()) {
			Entry e = stack.pop();
			if (!e.controller.get().isDestroyed()) {
				e.controller.pause().stop().destroy();
			}
		}
	}

	/** The screen as text: the activity, its title, then every shown text, dialogs first. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		if (a != null) {
			sb.append("== ").append(a.getClass().getSimpleName()).append(" [title: ").append(a.getTitle()).append("]\n");
		}
		for (View v : shownViews()) {
			String text = label(v);
			if (text.isEmpty() && v instanceof android.widget.CompoundButton) {
				text = idName(v);
			}
			if (!text.isEmpty() && (v instanceof TextView || v instanceof ImageView || v.getContentDescription() != null)) {
				sb.append("  ").append(v.getClass().getSimpleName()).append(": ").append(text.replace('\n', ' '));
				if (v instanceof EditText) {
					sb.append(((EditText) v).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod ? " [field, hidden]" : " [field]");
				} else if (v instanceof android.widget.CompoundButton) {
					sb.append(((android.widget.CompoundButton) v).isChecked() ? " [x]" : " [ ]");
				}
				sb.append('\n');
			}
		}
		List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
		if (toastsSeen < toasts.size()) {
			toastsSeen = toasts.size();
			sb.append("  Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		List<android.app.Notification> notes = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (android.app.Notification note : notes) {
			if (notificationsSeen.add(note)) {
				sb.append("  Notification: ").append(note.extras.getString("android.text")).append('\n');
			}
		}
		for (; !opened.isEmpty(); opened.remove(0)) {
			sb.append("  -> opens ").append(opened.get(0)).append('\n');
		}
		return sb.toString();
	}
}
