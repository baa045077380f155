package com.tutk.SmartHome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.device.TUTKPowerStrip;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.kalaySmartHome.Gateway.StandInData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Devices;

/**
 * The 4-channel strip screen, opened as the SAMPO list's row opens it, for a strip the app has
 * connected the way the hub connects its devices.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerStripTest {
	static final String STRIP = "PTSTRIP0000000000001";

	@BeforeClass
	public static void devices() {
		StandInData.use("device|" + STRIP + "|pw|SmartPowerStrip|Power Strip|Office strip|switches=4");
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	/**
	 * Polls at most 100 times. Each step advances the paused main looper 50 ms and sleeps 50 ms of
	 * real time so background threads progress, about 5 s in all. The final check lets a late
	 * success still count.
	 */
	static boolean waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		return c.getAsBoolean();
	}

	@Test
	public void channelsSwitchOneByOne() throws Exception {
		standin.StandIns.startAll();
		TUTKPowerStrip strip = (TUTKPowerStrip) SmartDevFactory.onStart_NewSmartDev(STRIP, ClassCode.SmartPowerStrip,
				"pw", "Power Strip", "Office strip", 0, null);
		AllDeviceList.mDeviceList.add(strip);
		assertTrue(waitFor(() -> strip.mConnStatus == DevConnStatus.DevConnected));
		// The switch is turned on only at the device, so channel 3 showing on proves the screen
		// read its status from the device.
		Devices.get(STRIP).switches[2] = true;

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), view_device_smart_plug_b_link.class);
		intent.putExtra("dev_uid", STRIP);
		intent.putExtra("dev_classcode", (short) ClassCode.SmartPowerStrip.getValue());
		view_device_smart_plug_b_link screen = Robolectric.buildActivity(view_device_smart_plug_b_link.class, intent).setup().get();
		// the screen shows the device's channels once their status arrives
		assertTrue(waitFor(() -> shadowOf(screen.findViewById(R.id.img_channel_3).getBackground()).getCreatedFromResId() == R.drawable.switch_on));

		// the first channel goes on; the third, on at the device, goes off
		screen.findViewById(R.id.img_channel_1).performClick();
		assertTrue(waitFor(() -> Devices.get(STRIP).switches[0]));
		screen.findViewById(R.id.img_channel_3).performClick();
		assertTrue(waitFor(() -> !Devices.get(STRIP).switches[2]));
		// Index 0 is channel 1 and index 2 is channel 3; channel 2 stays off, so each click
		// changed only its own channel.
		assertTrue(Devices.get(STRIP).switches[0] && !Devices.get(STRIP).switches[1]);
	}
}
