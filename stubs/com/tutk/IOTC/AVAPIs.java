// Stand-in for the device SDK's com.tutk.IOTC.AVAPIs: only init, deinit and version, the calls the
// app makes. No audio or video is carried.
package com.tutk.IOTC;

public class AVAPIs {

	private static int maxChannels;

	/** Returns the number of channels allowed. */
	public static int avInitialize(int nMaxChannelNum) {
		maxChannels = nMaxChannelNum;
		return maxChannels;
	}

	public static int avDeInitialize() {
		maxChannels = 0;
		return 0;
	}

	/** Packed version, one byte per part, most significant first: 1.5.0.0. */
	public static int avGetAVApiVer() {
		return 0x01050000;
	}
}
