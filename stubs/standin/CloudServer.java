// Stand-in for the cloud account and device-list server that com.tutk.DeviceOnCloud.VSaaS_JSON_API
// calls. Keeps accounts (with their e-mail verification state), each account's devices and each
// device's last event in memory. Replies are {"code":"1",...} on success, otherwise a negative code
// with a "message": -1 wrong password, -2 no such account, -3 device bound to another account,
// -4 account exists, -5 e-mail not verified, -6 no such device, -7 no event recorded, -8 bad request,
// -9 unknown path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves each request on a loopback HttpServer by passing the path and parameters to answer, and
 * sends the JSON it returns, success or failure, with HTTP status 200. A JSONException or runtime
 * error, such as a missing or non-numeric channel reaching Integer.parseInt, becomes code -8
 * instead. answer, verify, setEvent and sentMails are synchronized on the class, so they share the
 * account, binding, event and mail collections one call at a time.
 */
public class CloudServer {

	static class Account {
		String password;
		boolean verified;
	}

	static class Binding {
		String account, viewAccount, password, nickname, uid;
		int channel, deviceType, classNode;
	}

	static class Event {
		int type, battery;
		String fwVersion;
		long createdAt;
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	/** uid -> the account binding it, in the order devices were added */
	private static final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();
	private static final Map<String, Event> events = new HashMap<String, Event>();
	private static final List<String> mails = new ArrayList<String>();
	private static HttpServer server;

	/** Starts the server on a free loopback port and points "smarthome.cloud.url" at it. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			server = StandIns.serve(0, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					String reply;
					try {
						reply = answer(ex.getRequestURI().getPath(), StandIns.params(ex));
					} catch (JSONException | RuntimeException e) {
						reply = "{\"code\":\"-8\",\"message\":\"Bad request.\"}";
					}
					StandIns.reply(ex, 200, reply);
				}
			});
		} catch (IOException e) {
			throw new IllegalStateException("cloud stand-in can't start", e);
		}
		System.setProperty("smarthome.cloud.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Marks the account's e-mail as verified, as its activation link would. */
	public static synchronized boolean verify(String email) {
		Account a = accounts.get(email);
		if (a == null)
			return false;
		a.verified = true;
		return true;
	}

	/** Records a device's last event, as the device itself would post it. */
	public static synchronized void setEvent(String uid, int eventType, int battery, String fwVersion, long createdAtMillis) {
		Event e = new Event();
		e.type = eventType;
		e.battery = battery;
		e.fwVersion = fwVersion == null ? "" : fwVersion;
		e.createdAt = createdAtMillis;
		events.put(uid, e);
	}

	/** The e-mails sent so far, each as "activate <address>" or "reset <address>". */
	public static synchronized List<String> sentMails() {
		return new ArrayList<String>(mails);
	}

	private static synchronized String answer(String path, Map<String, String> p) throws JSONException {
		String email = p.get("email");
		Account acc = email == null ? null : accounts.get(email);
		if (path.equals("/user/signup")) {
			if (acc != null)
				return fail(-4, "The account already exists.");
			acc = new Account();
			acc.password = p.get("password");
			accounts.put(email, acc);
			mails.add("activate " + email);
			return ok();
		}
		if (path.equals("/user/login")) {
			if (acc == null)
				return fail(-2, "The account does not exist.");
			if (!acc.password.equals(p.get("password")))
				return fail(-1, "Wrong account or password.");
			if (!acc.verified)
				return fail(-5, "The e-mail address has not been verified.");
			return ok();
		}
		if (path.equals("/user/activate") || path.equals("/user/forgot")) {
			if (acc == null)
				return fail(-2, "The account does not exist.");
			mails.add((path.equals("/user/activate") ? "activate " : "reset ") + email);
			return ok();
		}
		if (path.equals("/user/verify")) {
			return verify(email) ? ok() : fail(-2, "The account does not exist.");
		}
		if (path.equals("/user/password")) {
			if (acc == null)
				return fail(-2, "The account does not exist.");
			if (!acc.password.equals(p.get("old_password")))
				return fail(-1, "The old password is wrong.");
			acc.password = p.get("new_password");
			return ok();
		}

		String account = p.get("account");
		String uid = p.get("uid");
		Binding bound = uid == null ? null : bindings.get(uid);
		if (path.equals("/device/my")) {
			if (!accounts.containsKey(account))
				return fail(-2, "The account does not exist.");
			JSONArray list = new JSONArray();
			for (Binding b : bindings.values()) {
				if (!b.account.equals(account))
					continue;
				JSONObject o = new JSONObject();
				o.put("account", b.viewAccount);
				o.put("password", b.password);
				o.put("nickname", b.nickname);
				o.put("uid", b.uid);
				o.put("channel", b.channel);
				o.put("device_type", b.deviceType);
				o.put("class_node", b.classNode);
				list.put(o);
			}
			return new JSONObject().put("code", "1").put("result", list).toString();
		}
		if (path.equals("/device/add")) {
			if (!accounts.containsKey(account))
				return fail(-2, "The account does not exist.");
			if (bound != null && !bound.account.equals(account))
				return fail(-3, "The device has been bound to another account.");
			Binding b = new Binding();
			b.account = account;
			b.viewAccount = p.get("view_account");
			b.password = p.get("password");
			b.nickname = p.get("nickname");
			b.uid = uid;
			b.channel = Integer.parseInt(p.get("channel"));
			b.deviceType = Integer.parseInt(p.get("device_type"));
			b.classNode = Integer.parseInt(p.get("class_node"));
			bindings.put(uid, b);
			return ok();
		}
		if (path.equals("/device/del") || path.equals("/device/update")) {
			if (bound == null || !bound.account.equals(account))
				return fail(-6, "The device is not on this account.");
			if (path.equals("/device/del"))
				bindings.remove(uid);
			else
				bound.nickname = p.get("nickname");
			return ok();
		}
		if (path.equals("/device/event")) {
			long at = p.containsKey("created_at") ? Long.parseLong(p.get("created_at")) : System.currentTimeMillis();
			setEvent(uid, Integer.parseInt(p.get("event_type")), Integer.parseInt(p.get("battery")), p.get("fw_version"), at);
			return ok();
		}
		if (path.equals("/device/get")) {
			Event e = uid == null ? null : events.get(uid);
			if (e == null)
				return fail(-7, "No record.");
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("event_type", e.type);
			o.put("battery", e.battery);
			o.put("fw_version", e.fwVersion);
			o.put("created_at", utc.format(new Date(e.createdAt)));
			return new JSONObject().put("code", "1").put("result", new JSONArray().put(o)).toString();
		}
		return fail(-9, "Unknown request " + path);
	}

	private static String ok() throws JSONException {
		return new JSONObject().put("code", "1").put("message", "OK").toString();
	}

	private static String fail(int code, String message) throws JSONException {
		return new JSONObject().put("code", String.valueOf(code)).put("message", message).toString();
	}
}
