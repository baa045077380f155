// Stands in for the device SDK's IP camera client (com.tutk.IOTC.Camera): a session by UID, AV
// channels opened with the view password, IO controls, and showing a channel on an IMonitor. The
// camera on the other side is standin.CameraHost. Each call reports to the registered listeners on
// the calling thread before it returns. No video or audio.
package com.tutk.IOTC;

import standin.CameraHost;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {
	public static final int DEFAULT_AV_CHANNEL = 0;

	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;

	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private volatile CameraHost.Session mSession;
	/** AV index of each started channel. */
	private final Map<Integer, Integer> mAvIndex = new ConcurrentHashMap<Integer, Integer>();
	private final Set<Integer> mShowing = ConcurrentHashMap.newKeySet();
	private volatile IMonitor mMonitor;

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		mListeners.remove(listener);
	}

	/** Opens the session; does nothing while one is open. */
	public void connect(String uid) {
		if (mSession != null)
			return;
		reportSession(CONNECTION_STATE_CONNECTING);
		mSession = CameraHost.connect(uid);
		if (mSession != null)
			reportSession(CONNECTION_STATE_CONNECTED);
		else
			reportSession(CameraHost.isCamera(uid) ? CONNECTION_STATE_TIMEOUT : CONNECTION_STATE_UNKNOWN_DEVICE);
	}

	/** Opens an AV channel on the open session; does nothing without one or when the channel is open. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		CameraHost.Session session = mSession;
		if (session == null || mAvIndex.containsKey(avChannel))
			return;
		reportChannel(avChannel, CONNECTION_STATE_CONNECTING);
		int avIndex = session.startChannel(avChannel, viewAccount, viewPassword);
		if (avIndex >= 0) {
			mAvIndex.put(avChannel, avIndex);
			updateMonitor();
			reportChannel(avChannel, CONNECTION_STATE_CONNECTED);
		} else {
			reportChannel(avChannel, avIndex == CameraHost.CHANNEL_WRONG_PASSWORD
					? CONNECTION_STATE_WRONG_PASSWORD : CONNECTION_STATE_TIMEOUT);
		}
	}

	/** Closes the channels and the session without reporting. */
	public void disconnect() {
		mSession = null;
		mAvIndex.clear();
		mShowing.clear();
		updateMonitor();
	}

	public boolean isSessionConnected() {
		return mSession != null;
	}

	/** AV index of a started channel, or -1. */
	public int getAvIndex(int avChannel) {
		Integer avIndex = mAvIndex.get(avChannel);
		return avIndex == null ? -1 : avIndex;
	}

	/** Sends an IO control on a started channel; the camera's reply goes to receiveIOCtrlData. */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		CameraHost.Session session = mSession;
		if (session == null || !mAvIndex.containsKey(avChannel))
			return;
		CameraHost.Reply reply = session.ioCtrl(type, data);
		if (reply == null)
			return;
		for (IRegisterIOTCListener listener : mListeners)
			listener.receiveIOCtrlData(this, avChannel, reply.type, reply.data);
	}

	/** Shows the channel on the attached monitor. There are no frames, so the flags change nothing. */
	public void startShow(int avChannel, boolean flag, boolean useSoftMonitor) {
		mShowing.add(avChannel);
		updateMonitor();
	}

	public void stopShow(int avChannel) {
		mShowing.remove(avChannel);
		updateMonitor();
	}

	void setMonitor(IMonitor monitor) {
		mMonitor = monitor;
	}

	/** True while the channel is open and shown. */
	boolean isShowing(int avChannel) {
		return mAvIndex.containsKey(avChannel) && mShowing.contains(avChannel);
	}

	private void updateMonitor() {
		IMonitor monitor = mMonitor;
		if (monitor != null)
			monitor.update(this);
	}

	private void reportSession(int state) {
		for (IRegisterIOTCListener listener : mListeners)
			listener.receiveSessionInfo(this, state);
	}

	private void reportChannel(int avChannel, int state) {
		for (IRegisterIOTCListener listener : mListeners)
			listener.receiveChannelInfo(this, avChannel, state);
	}
}
