// Part of the device stand-in (no real devices or network here): one open session between the app
// and a device of standin.Devices. The device queues frames for the app; IOTCAPIs reads them.
package standin;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Link {
	public final Devices.Device device;
	private final LinkedBlockingQueue<byte[]> toApp = new LinkedBlockingQueue<>();
	/** Closed by the app (IOTC_Session_Close). */
	volatile boolean closed;
	/** Ended from the device side: the device went offline or the data file was reloaded. */
	volatile boolean dropped;
	/** Length-field size of the last frame the app sent: replies and pushes use the same. */
	volatile boolean twoByteLength;

	Link(Devices.Device device) {
		this.device = device;
	}

	public boolean isOpen() {
		return !closed && !dropped;
	}

	public boolean isDropped() {
		return dropped;
	}

	void send(byte[] frame) {
		toApp.add(frame);
	}

	/** Next frame for the app, or null when none arrives within timeoutMs or the link is shut. */
	public byte[] poll(int timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
		while (isOpen()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) return toApp.poll();
			byte[] f = toApp.poll(Math.min(left, 200), TimeUnit.MILLISECONDS);
			if (f != null) return f;
		}
		return null;
	}

	/** A frame written by the app; the device answers on this link. */
	public void fromApp(byte[] frame) {
		DeviceProtocol.receive(this, frame);
	}

	public void close() {
		closed = true;
		synchronized (device.links) {
			device.links.remove(this);
		}
	}
}
