// Stand-in for the push (TPNS) server that general.ThreadTPNS calls: keeps the registered phone
// tokens and the device UIDs mapped to each token in memory, and delivers a device's alarm to the
// app the way GCM would, only when the UID is mapped to a registered token.
package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import general.IOTC_GCM_IntentService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushServer {

	/** registered token -> app type */
	private static final Map<String, String> registered = new HashMap<String, String>();
	/** token -> mapped device UIDs */
	private static final Map<String, Set<String>> mapped = new HashMap<String, Set<String>>();
	private static HttpServer server;

	/** Starts the server on a free loopback port and points "smarthome.push.url" at it. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			server = StandIns.serve(0, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					String path = ex.getRequestURI().getPath();
					boolean ok = answer(path, StandIns.params(ex));
					StandIns.reply(ex, ok ? 200 : 400, ok ? "{\"code\":\"1\"}" : "{\"code\":\"-1\"}");
				}
			});
		} catch (IOException e) {
			throw new IllegalStateException("push stand-in can't start", e);
		}
		System.setProperty("smarthome.push.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static synchronized boolean answer(String path, Map<String, String> p) {
		String token = p.get("token");
		String uid = p.get("uid");
		if (token == null)
			return false;
		if (path.equals("/register")) {
			registered.put(token, p.get("app"));
		} else if (path.equals("/unregister")) {
			registered.remove(token);
			mapped.remove(token);
		} else if (path.equals("/map") && uid != null) {
			Set<String> uids = mapped.get(token);
			if (uids == null)
				mapped.put(token, uids = new HashSet<String>());
			uids.add(uid);
		} else if (path.equals("/unmap") && uid != null) {
			Set<String> uids = mapped.get(token);
			if (uids != null)
				uids.remove(uid);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Pushes a device's message (extras "uid" and "alert") to the app's GCM receiver, if the UID
	 * is mapped to a registered token. Returns whether it was delivered.
	 */
	public static boolean deliver(Context context, Bundle extras) {
		String uid = extras.getString("uid");
		boolean found = false;
		synchronized (PushServer.class) {
			for (Map.Entry<String, Set<String>> e : mapped.entrySet())
				if (registered.containsKey(e.getKey()) && e.getValue().contains(uid))
					found = true;
		}
		if (!found)
			return false;
		// As GCM does: a broadcast to the app's package that only holders of its C2D_MESSAGE
		// permission receive.
		Intent intent = new Intent(IOTC_GCM_IntentService.GCM_RECEIVE_TAG);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent, context.getPackageName() + ".permission.C2D_MESSAGE");
		return true;
	}
}
