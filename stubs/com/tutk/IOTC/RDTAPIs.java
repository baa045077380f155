// Stand-in for the device SDK's com.tutk.IOTC.RDTAPIs: only the version call the app makes.
package com.tutk.IOTC;

public class RDTAPIs {

	/** Packed version, one byte per part, most significant first: 1.3.0.0. */
	public static int RDT_GetRDTApiVer() {
		return 0x01030000;
	}
}
