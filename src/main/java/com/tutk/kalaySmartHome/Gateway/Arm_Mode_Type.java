/*
 * Integer codes for three arm modes: home 0, silence 1, alarm 2.
 */
package com.tutk.kalaySmartHome.Gateway;

public class Arm_Mode_Type {
	public static final int Home_Mode   = 0;
	public static final int Silence_Mode   = 1;
	public static final int Alarm_Mode = 2;
}
