// Stand-in for the device SDK's com.tutk.IOTC.Packet: little-endian int packing, the two members
// the app calls.
package com.tutk.IOTC;

public class Packet {

	/** Four bytes, lowest first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. */
	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** Reads up to the first four bytes, lowest first. */
	public static int byteArrayToInt_Little(byte[] data) {
		int value = 0;
		for (int i = 0; i < 4 && i < data.length; i++)
			value |= (data[i] & 0xFF) << (8 * i);
		return value;
	}
}
