package com.tutk.SmartHome.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launches the app and plays the start command's arguments, printing the screen after each. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void run() throws Exception {
		AppDriver d = AppDriver.launch();
		System.out.print(d.screen());
		String args = System.getProperty("apphost.args", "");
		for (String arg : args.isEmpty() ? new String[0] : args.split("\n")) {
			System.out.println("> " + arg);
			if (arg.startsWith("click:")) {
				d.click(arg.substring(6));
			} else if (arg.startsWith("clickin:")) {
				// clickin:LIST=VIEW clicks VIEW inside the list (or the list row) read as LIST
				int eq = arg.indexOf('=');
				d.clickIn(arg.substring(8, eq), arg.substring(eq + 1));
			} else if (arg.startsWith("time:")) {
				// time:PICKER=H:M turns the shown time picker to H:M
				int eq = arg.indexOf('='), colon = arg.lastIndexOf(':');
				d.setTime(arg.substring(5, eq), Integer.parseInt(arg.substring(eq + 1, colon)), Integer.parseInt(arg.substring(colon + 1)));
			} else if (arg.startsWith("longclick:")) {
				d.longClick(arg.substring(10));
			} else if (arg.startsWith("type:")) {
				int eq = arg.indexOf('=');
				d.type(arg.substring(5, eq), arg.substring(eq + 1));
			} else if (arg.startsWith("login:")) {
				// a verified account that holds the stand-in devices, logged in from the start
				int eq = arg.indexOf('=');
				d = AppDriver.loginWith(arg.substring(6, eq), arg.substring(eq + 1).split(","));
			} else if (arg.startsWith("verify:")) {
				// the link in the cloud's verification e-mail, opened by the account's owner
				standin.CloudServer.verify(arg.substring(7));
			} else if (arg.startsWith("slide:")) {
				int eq = arg.indexOf('=');
				d.slide(arg.substring(6, eq), Integer.parseInt(arg.substring(eq + 1)));
			} else if (arg.startsWith("touch:")) {
				// touch:VIEW=FX,FY touches the view at those fractions of its width and height
				int eq = arg.indexOf('=');
				String[] at = arg.substring(eq + 1).split(",");
				d.touch(arg.substring(6, eq), Float.parseFloat(at[0]), Float.parseFloat(at[1]));
			} else if (arg.startsWith("pull:")) {
				// pull:VIEW=DY drags a finger DY pixels down from the top of the view (pull to refresh)
				int eq = arg.indexOf('=');
				d.pull(arg.substring(5, eq), Integer.parseInt(arg.substring(eq + 1)));
			} else if (arg.startsWith("alarm:")) {
				int eq = arg.indexOf('=');
				System.out.println(d.alarm(arg.substring(6, eq), arg.substring(eq + 1)) ? "(pushed)" : "(not delivered)");
			} else if (arg.startsWith("report:")) {
				// the device reports an alarm of its accessory to every connected phone
				standin.Devices.push(arg.substring(7, arg.indexOf('/')), 32, Integer.parseInt(arg.substring(arg.indexOf('/') + 1)), 1, 1);
				d.settle(1000);
			} else if (arg.startsWith("offline:") || arg.startsWith("online:")) {
				// the device loses or regains its network
				standin.Devices.setOnline(arg.substring(arg.indexOf(':') + 1), arg.startsWith("online:"));
				d.settle(1000);
			} else if (arg.startsWith("event:")) {
				// event:UID=TYPE,BATTERY,HOURS a door's event record in the cloud, HOURS ago
				int eq = arg.indexOf('=');
				String[] e = arg.substring(eq + 1).split(",");
				standin.CloudServer.setEvent(arg.substring(6, eq), Integer.parseInt(e[0]), Integer.parseInt(e[1]), "1.0.0",
						System.currentTimeMillis() - (long) (Double.parseDouble(e[2]) * 3600000));
			} else if (arg.equals("notification")) {
				d.tapNotification();
			} else if (arg.equals("back")) {
				d.back();
			} else if (arg.startsWith("wait:")) {
				d.settle(Long.parseLong(arg.substring(5)));
			} else {
				throw new IllegalArgumentException("unknown argument " + arg);
			}
			System.out.print(d.screen());
		}
	}
}
