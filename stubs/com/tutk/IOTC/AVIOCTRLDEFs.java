// Stands in for the device SDK's camera IO-control definitions (com.tutk.IOTC.AVIOCTRLDEFs): the
// IO-control types the app sends and the requests it builds. Each reply type is its request type
// plus one. Numbers are little-endian; strings are zero-padded.
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 808;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 809;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 810;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 811;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 817;
	public static final int IOTYPE_USER_IPCAM_SET_PASSWORD_REQ = 818;
	public static final int IOTYPE_USER_IPCAM_SET_PASSWORD_RESP = 819;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 928;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 929;

	/** Bytes of each password field in SMsgAVIoctrlSetPasswdReq. */
	public static final int PASSWORD_SIZE = 32;

	/** Old password then new password, PASSWORD_SIZE bytes each. The reply holds an int: 0 done, -1 refused. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] content = new byte[PASSWORD_SIZE * 2];
			byte[] o = oldPwd.getBytes(StandardCharsets.UTF_8);
			byte[] n = newPwd.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(o, 0, content, 0, Math.min(o.length, PASSWORD_SIZE));
			System.arraycopy(n, 0, content, PASSWORD_SIZE, Math.min(n.length, PASSWORD_SIZE));
			return content;
		}
	}

	/** Four reserved bytes. The reply holds the product name and the device name, 16 bytes each. */
	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** Four reserved bytes. The reply holds the stream count, then each stream's channel (ints). */
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** The channel (int 0) and four reserved bytes. The reply holds the channel and the codec (0: no audio). */
	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	/** Four reserved bytes asking for the camera's time zone. The reply holds its offset from GMT in minutes. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlListWifiApResp {
	}

	public static class SWifiAp {
	}
}
