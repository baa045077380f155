// Stand-in for the automation rules server that com.tutk.Automation.JsonUtil calls through
// NetUtil, on 127.0.0.1:8281 (JsonUtil appends ":8281" to "smarthome.rules.base"). Keeps rules and
// device descriptions in memory:
//   GET /rules[?devices=uid,...]   {"rules":[rule...]}, only rules with a condition on one of the uids
//   POST /rules  (rule JSON)       creates it; answers the stored rule with its "id"
//   GET|PUT|DELETE /rules/{id}     the rule / replaces it (answers it) / deletes it (answers "1")
//   POST /rules/{id}/enable|disable  answers "1"
//   POST /devices (device JSON), GET /devices/{uid}
// A rule is {"id","name","enabled":bool,"condition":[{"uid","event"}],"action":[{"uid","control"}]}.
// Anything it can't do is answered with "error".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RulesServer {
	public static final int PORT = 8281;

	private static final Map<String, JSONObject> rules = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	private static int nextId = 1;
	private static HttpServer server;
	private static boolean waiting;

	/** Starts the server on 127.0.0.1:8281 and points "smarthome.rules.base" at it. */
	public static synchronized void start() {
		System.setProperty("smarthome.rules.base", "http://127.0.0.1");
		if (server != null || waiting)
			return;
		try {
			server = StandIns.serve(PORT, HANDLER);
		} catch (BindException e) {
			// another copy of this stand-in (e.g. in another class loader or a parallel run) serves
			// the port: this one takes it over once that one has stopped
			System.err.println("rules stand-in: port " + PORT + " in use");
			waiting = true;
			Thread t = new Thread(() -> {
				while (true) {
					try {
						Thread.sleep(100);
						synchronized (RulesServer.class) {
							server = StandIns.serve(PORT, HANDLER);
							waiting = false;
						}
						return;
					} catch (IOException | InterruptedException ignored) {
					}
				}
			});
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			throw new IllegalStateException("rules stand-in can't start", e);
		}
	}

	private static final HttpHandler HANDLER = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String reply;
			try {
				reply = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), StandIns.query(ex), StandIns.body(ex));
			} catch (JSONException e) {
				reply = null;
			}
			StandIns.reply(ex, reply == null ? 400 : 200, reply == null ? "error" : reply);
		}
	};

	private static synchronized String answer(String method, String path, Map<String, String> query, String body) throws JSONException {
		String[] parts = path.substring(1).split("/");
		if (parts[0].equals("rules")) {
			if (parts.length == 1 && method.equals("GET")) {
				Set<String> uids = null;
				if (query.containsKey("devices"))
					uids = new HashSet<String>(Arrays.asList(query.get("devices").split(",")));
				JSONArray list = new JSONArray();
				for (JSONObject rule : rules.values())
					if (uids == null || onDevices(rule, uids))
						list.put(rule);
				return new JSONObject().put("rules", list).toString();
			}
			if (parts.length == 1 && method.equals("POST")) {
				JSONObject rule = store(String.valueOf(nextId), new JSONObject(body), true);
				nextId++;
				return rule.toString();
			}
			JSONObject rule = parts.length > 1 ? rules.get(parts[1]) : null;
			if (rule == null)
				return null;
			if (parts.length == 2) {
				if (method.equals("GET"))
					return rule.toString();
				if (method.equals("PUT"))
					return store(parts[1], new JSONObject(body), rule.getBoolean("enabled")).toString();
				if (method.equals("DELETE")) {
					rules.remove(parts[1]);
					return "1";
				}
			}
			if (parts.length == 3 && method.equals("POST") && (parts[2].equals("enable") || parts[2].equals("disable"))) {
				rule.put("enabled", parts[2].equals("enable"));
				return "1";
			}
			return null;
		}
		if (parts[0].equals("devices")) {
			if (parts.length == 1 && method.equals("POST")) {
				JSONObject device = new JSONObject(body);
				devices.put(device.getString("uid"), device);
				return device.toString();
			}
			if (parts.length == 2 && method.equals("GET")) {
				JSONObject device = devices.get(parts[1]);
				return device == null ? null : device.toString();
			}
		}
		return null;
	}

	/** Keeps the sent rule's fields under the id; "enabled" keeps its old value when not sent. */
	private static JSONObject store(String id, JSONObject sent, boolean enabled) throws JSONException {
		JSONObject rule = new JSONObject();
		rule.put("id", id);
		rule.put("name", sent.getString("name"));
		rule.put("enabled", sent.optBoolean("enabled", enabled));
		rule.put("condition", sent.getJSONArray("condition"));
		rule.put("action", sent.getJSONArray("action"));
		rules.put(id, rule);
		return rule;
	}

	private static boolean onDevices(JSONObject rule, Set<String> uids) throws JSONException {
		JSONArray condition = rule.getJSONArray("condition");
		for (int i = 0; i < condition.length(); i++)
			if (uids.contains(condition.getJSONObject(i).getString("uid")))
				return true;
		return false;
	}
}
