// Stand-in for the device SDK's com.tutk.IOTC.IOTCAPIs: only the members the app calls, plus
// IOTC_Connect_Stop_BySID and IOTC_Session_Close for the controller's disconnect. Sessions are made
// in this JVM to the device stand-ins of standin.Devices, found by UID; no network is used.
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Devices;
import standin.Link;

public class IOTCAPIs {
	/** Error codes of this stand-in. */
	public static final int ER_NO_SUCH_DEVICE = -90;
	public static final int ER_DEVICE_OFFLINE = -91;
	public static final int ER_CONNECT_STOPPED = -92;
	public static final int ER_INVALID_SID = -93;
	public static final int ER_ALREADY_INITIALIZED = -3;
	/** The device ended the session (went offline); the app reconnects on this code. */
	public static final int ER_REMOTE_ENDED = -23;
	/** Nothing arrived within the read timeout. */
	public static final int ER_TIMEOUT = -10007;

	private static boolean initialized;
	private static final AtomicInteger nextSid = new AtomicInteger(0);
	private static final Map<Integer, Link> sessions = new ConcurrentHashMap<>();
	private static final Set<Integer> stopped = ConcurrentHashMap.newKeySet();

	public static synchronized int IOTC_Initialize2(int udpPort) {
		if (initialized) return ER_ALREADY_INITIALIZED;
		initialized = true;
		return 0;
	}

	public static synchronized int IOTC_DeInitialize() {
		initialized = false;
		for (Integer sid : new ArrayList<>(sessions.keySet())) IOTC_Session_Close(sid);
		return 0;
	}

	/** Packed version, one byte per part, most significant first: 1.10.0.0. */
	public static void IOTC_Get_Version(int[] version) {
		version[0] = 0x010A0000;
	}

	/** Reserves a session ID for IOTC_Connect_ByUID_Parallel. */
	public static int IOTC_Get_SessionID() {
		return nextSid.getAndIncrement();
	}

	/** Returns the session ID, or a negative code for an unknown, offline or stopped device. */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		if (sid < 0) return ER_INVALID_SID;
		if (stopped.remove(sid)) return ER_CONNECT_STOPPED;
		Devices.Device dev = uid == null ? null : Devices.get(uid);
		if (dev == null) return ER_NO_SUCH_DEVICE;
		Link link = Devices.open(dev);
		if (link == null) return ER_DEVICE_OFFLINE;
		sessions.put(sid, link);
		return sid;
	}

	/** Aborts a connect that has not finished yet for this session ID. */
	public static int IOTC_Connect_Stop_BySID(int sid) {
		if (!sessions.containsKey(sid)) stopped.add(sid);
		return 0;
	}

	public static void IOTC_Session_Close(int sid) {
		stopped.remove(sid);
		Link link = sessions.remove(sid);
		if (link != null) link.close();
	}

	public static int IOTC_Session_Channel_ON(int sid, int channel) {
		Link link = sessions.get(sid);
		if (link == null) return ER_INVALID_SID;
		return link.isDropped() ? ER_REMOTE_ENDED : 0;
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Link link = sessions.get(sid);
		if (link == null) return ER_INVALID_SID;
		if (link.isDropped()) return ER_REMOTE_ENDED;
		if (info != null) {
			info.UID = link.device.uid.getBytes();
			info.RemoteIP = "127.0.0.1".getBytes();
			info.RemotePort = Devices.PORT;
			info.Mode = 0;
			info.NatType = 0;
		}
		return 0;
	}

	public static int IOTC_Get_Nat_Type() {
		return 0;
	}

	/** Hands one frame to the device; its replies come back through IOTC_Session_Read. */
	public static int IOTC_Session_Write_Reliable(int sid, byte[] buf, int len, int channel, int timeoutMs) {
		Link link = sessions.get(sid);
		if (link == null) return ER_INVALID_SID;
		if (link.isDropped()) return ER_REMOTE_ENDED;
		byte[] frame = new byte[Math.min(len, buf.length)];
		System.arraycopy(buf, 0, frame, 0, frame.length);
		link.fromApp(frame);
		return frame.length;
	}

	/** Copies the next device frame into buf: its length, -10007 after timeoutMs, or an error. */
	public static int IOTC_Session_Read(int sid, byte[] buf, int maxLen, int timeoutMs, int channel) {
		Link link = sessions.get(sid);
		if (link == null) return ER_INVALID_SID;
		byte[] frame;
		try {
			frame = link.poll(timeoutMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return ER_TIMEOUT;
		}
		if (frame == null) return link.isDropped() ? ER_REMOTE_ENDED : link.isOpen() ? ER_TIMEOUT : ER_INVALID_SID;
		int n = Math.min(frame.length, Math.min(maxLen, buf.length));
		System.arraycopy(frame, 0, buf, 0, n);
		return n;
	}

	/** The online devices, at most num[0] of them, or null when none is found. */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
		List<st_LanSearchInfo> found = new ArrayList<>();
		for (Devices.Device dev : Devices.all()) {
			if (!dev.online || found.size() >= num[0]) continue;
			st_LanSearchInfo info = new st_LanSearchInfo();
			info.UID = dev.uid.getBytes();
			info.IP = "127.0.0.1".getBytes();
			info.port = Devices.PORT;
			found.add(info);
		}
		return found.isEmpty() ? null : found.toArray(new st_LanSearchInfo[0]);
	}
}
