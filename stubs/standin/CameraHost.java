// Stands in for the IP cameras that the device SDK's Camera reaches: a session to an online camera
// listed in Devices, its single AV channel (opened with the camera's password) and its answers to
// the IO controls the app sends. No video or audio.
package standin;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.smarthome.dev.ClassCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public final class CameraHost {
	public static final int CHANNEL_WRONG_PASSWORD = -1;
	public static final int CHANNEL_NONE = -2;

	private static final AtomicInteger nextAvIndex = new AtomicInteger();

	private CameraHost() {
	}

	public static boolean isCamera(String uid) {
		Devices.Device dev = Devices.get(uid);
		return dev != null && dev.classCode == ClassCode.IP_Camera.getValue();
	}

	/** A session to the camera with this UID, or null when no camera has it or it is offline. */
	public static Session connect(String uid) {
		return isCamera(uid) && Devices.get(uid).online ? new Session(Devices.get(uid)) : null;
	}

	public static final class Reply {
		public final int type;
		public final byte[] data;

		Reply(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	public static final class Session {
		private final Devices.Device dev;

		Session(Devices.Device dev) {
			this.dev = dev;
		}

		/**
		 * Opens an AV channel. Returns its AV index, CHANNEL_WRONG_PASSWORD, or CHANNEL_NONE for a
		 * channel other than 0 (the camera has one) or an offline camera. The view account is not
		 * checked.
		 */
		public int startChannel(int avChannel, String account, String password) {
			if (avChannel != 0 || !dev.online)
				return CHANNEL_NONE;
			synchronized (dev) {
				if (dev.password == null || !dev.password.equals(password))
					return CHANNEL_WRONG_PASSWORD;
			}
			return nextAvIndex.getAndIncrement();
		}

		/** The camera's answer to an IO control, or null for a type it does not know or when offline. */
		public Reply ioCtrl(int type, byte[] data) {
			if (!dev.online)
				return null;
			ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
			switch (type) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PASSWORD_REQ: {
				String oldPwd = field(data, 0, AVIOCTRLDEFs.PASSWORD_SIZE);
				String newPwd = field(data, AVIOCTRLDEFs.PASSWORD_SIZE, AVIOCTRLDEFs.PASSWORD_SIZE);
				int result = -1;
				synchronized (dev) {
					if (oldPwd.equals(dev.password) && newPwd.length() > 0) {
						dev.password = newPwd;
						result = 0;
					}
				}
				out.putInt(result);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
				put(out, dev.prodName);
				put(out, dev.name);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ:
				out.putInt(1).putInt(0);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
				out.putInt(0).putInt(0);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ:
				out.putInt(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
				break;
			default:
				return null;
			}
			byte[] reply = new byte[out.position()];
			System.arraycopy(out.array(), 0, reply, 0, reply.length);
			return new Reply(type + 1, reply);
		}

		private static String field(byte[] data, int offset, int size) {
			int end = offset;
			while (end < offset + size && end < data.length && data[end] != 0)
				end++;
			return new String(data, offset, Math.max(0, end - offset), StandardCharsets.UTF_8);
		}

		private static void put(ByteBuffer out, String s) {
			byte[] b = new byte[16];
			if (s != null) {
				byte[] src = s.getBytes(StandardCharsets.UTF_8);
				System.arraycopy(src, 0, b, 0, Math.min(src.length, 16));
			}
			out.put(b);
		}
	}
}
