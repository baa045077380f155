/*
 * Holds two public constant strings that name Android application packages.
 */
package com.tutk.DeviceOnCloud;

public class myPackageInfo {
	final public static String KALAY_CAM = "com.tutk.P2PCamLive.Kalay";
	final public static String KALAY_CAR = "com.tutk.Kalay.Novatek";
}
