package com.tutk.Automation;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP for the automation rules server. Both calls return the reply body as text.
 */
public class NetUtil {

	/**
	 * Sends a request without a body (GET, POST or DELETE) and returns the reply.
	 */
	public static String getJsonData(String method, String url) throws IOException {
		HttpURLConnection conn = open(method, url);
		try {
			return readReply(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Sends the JSON body with the given method (POST or PUT) and returns the reply, or "error"
	 * when the server can't be reached.
	 */
	public static String postJson(String method, String url, String json) {
		try {
			return send(method, url, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.d("NetUtil", method + " " + url + " failed: " + e);
			return "error";
		}
	}

	/**
	 * Sends the body with the given method and content type and returns the reply; also serves the
	 * cloud client's form posts.
	 */
	public static String send(String method, String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = open(method, url);
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readReply(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String method, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method);
		return conn;
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null)
			throw new IOException("HTTP " + conn.getResponseCode());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
