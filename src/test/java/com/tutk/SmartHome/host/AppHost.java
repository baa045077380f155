package com.tutk.SmartHome.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * The start command's main class: runs LaunchApp under Robolectric, the app's host here, with
 * the command's arguments (click:TEXT, type:FIELD=VALUE, longclick:TEXT, back, wait:MS, login:EMAIL=UID,...).
 */
public class AppHost {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("apphost.args", String.join("\n", args));
		Result r = new JUnitCore().run(Request.method(LaunchApp.class, "run"));
		r.getFailures().forEach(f -> System.err.println(f.getException() instanceof AssertionError ? f.getMessage() : f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
