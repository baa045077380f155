// Stand-in for the device SDK's logger com.tutk.Logger.Glog: only the members the app calls.
// Lines go to System.out (D) or System.err (W, E) when the system property apphost.log is "true";
// otherwise nothing is printed.
package com.tutk.Logger;

public class Glog {

	private static boolean enabled() {
		return "true".equals(System.getProperty("apphost.log"));
	}

	public static void D(String tag, String msg) {
		if (enabled()) System.out.println("D/" + tag + ": " + msg);
	}

	public static void W(String tag, String msg) {
		if (enabled()) System.err.println("W/" + tag + ": " + msg);
	}

	public static void E(String tag, String msg) {
		if (enabled()) System.err.println("E/" + tag + ": " + msg);
	}

	/** Hex dump, e.g. {0x49, 0x4F} gives "49 4F". */
	public static String getGianni_byteString(byte[] data) {
		if (data == null) return "null";
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (byte b : data) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** Decimal dump of the unsigned byte values, e.g. {0x49, 0x4F} gives "73 79". */
	public static String getGianni_byte10String(byte[] data) {
		if (data == null) return "null";
		StringBuilder sb = new StringBuilder(data.length * 4);
		for (byte b : data) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(b & 0xFF);
		}
		return sb.toString();
	}
}
