/*
 * Collects the numeric function codes exchanged with accessories as int constants, grouped by
 * device family. Each GET or QUERY code is odd, and its EDIT partner is the next value. Values
 * overlap across families; 0x01, for example, is on/off for plugs, lights and PIR. A code can
 * therefore only be read together with the accessory type. The nested PIR enum repeats the PIR
 * constants as enum values.
 */
package com.tutk.smarthome.dev.Accessory.FunctionCode;

public class FUNCTION_CODE 
{
	public static final int Dayang_CMD_GET_Schedule = 0x97;	
	public static final int Dayang_CMD_EDIT_Schedule = 0x98;	
	public static final int Dayang_CMD_GET_AutoLightColor = 0x99;	
	public static final int Dayang_CMD_EDIT_AutoLightColor = 0x9a;	
	
	
	/**
	 * The TUTK codes occupy 0xf9..0xfe. DayangSiren1Accessory requests the name pair together with
	 * the PIR trigger.
	 */
	public static final int TUTK_CMD_GET_Name = 0xfd;	
	public static final int TUTK_CMD_EDIT_Name = 0xfe;
	public static final int TUTK_CMD_GET_FW_VERSION = 0xf9;
	public static final int TUTK_CMD_EDIT_FW_VERSION = 0xfa;
	public static final int TUTK_CMD_GET_FW_UPGRADE = 0xfb;
	public static final int TUTK_CMD_EDIT_FW_UPGRADE = 0xfc;
	
	public static final int PLUG_GET_ISONOFF = 0x01;
	public static final int PLUG_EDIT_ISONOFF = 0x02;
	public static final int PLUG_GET_Watt = 0x03;
	public static final int PLUG_EDIT_Watt = 0x04;
	public static final int PLUG_GET_Ampere = 0x05;
	public static final int PLUG_EDIT_Ampere = 0x06;
	public static final int PLUG_GET_Volt = 0x07;
	public static final int PLUG_EDIT_Volt = 0x08;
	
	
	public static final int LIGHT_GET_ISONOFF = 0x01;
	public static final int LIGHT_EDIT_ISONOFF = 0x02;
	public static final int LIGHT_GET_Brightness = 0x03;
	public static final int LIGHT_EDIT_Brightness = 0x04;
	public static final int LIGHT_GET_Color = 0x05;
	public static final int LIGHT_EDIT_Color = 0x06;
	public static final int LIGHT_GET_HUE = 0x09;
	public static final int LIGHT_EDIT_HUE = 0x0a;
	public static final int LIGHT_GET_Saturation = 0x0b;
	public static final int LIGHT_EDIT_Saturation = 0x0c;
	public static final int LIGHT_GET_Color_Temperature = 0x0d;
	public static final int LIGHT_EDIT_Color_Temperature = 0x0e;
	
	
	public static final int DEVICE_MODE_STATUS_QUERY = 0x15;
	public static final int DEVICE_MODE_STATUS_EDIT = 0x16;

	public static final int AIRCONDITIONING_SET_TEMPERATURE_QUERY = 0x19;
	public static final int AIRCONDITIONING_SET_TEMPERATURE_EDIT = 0x1a;

	public static final int TIMING_SWITCH_TIME_QUERY = 0x1b;
	public static final int TIMING_SWITCH_TIME_EDIT = 0x1c;

	public static final int OUTSIDE_TEMPERATURE_QUERY = 0x1f;
	public static final int OUTSIDE_TEMPERATURE_EDIT = 0x20;
	
	/**
	 * PIR codes 0x01..0x0e; these are the values DayangSiren1Accessory.editAccessory switches on,
	 * though the triggered-time pair is not handled there.
	 */
	public static final int PIR_GET_ISONOFF = 0x01;
	public static final int PIR_EDIT_ISONOFF = 0x02;
	public static final int PIR_GET_STATUS = 0x03;
	public static final int PIR_EDIT_STATUS = 0x04;
	public static final int PIR_GET_Trigger = 0x05;
	public static final int PIR_EDIT_Trigger = 0x06;
	public static final int PIR_GET_Alarm = 0x07;
	public static final int PIR_EDIT_Alarm = 0x08;
	public static final int PIR_GET_SOS = 0x09;
	public static final int PIR_EDIT_SOS = 0x0a;
	public static final int PIR_GET_Power = 0x0b;
	public static final int PIR_EDIT_Power = 0x0c;
	public static final int PIR_GET_TRIGGERED_TIME = 0x0d;
	public static final int PIR_EDIT_TRIGGERED_TIME = 0x0e;
	
	/**
	 * Enum mirror of the PIR constants; each constant takes its code from its constructor
	 * argument, and getInt returns it.
	 */
	public enum PIR
	{
		GET_ISONOFF(0x01), EDIT_ISONOFF(0x02),
		GET_STATUS(0x03), EDIT_STATUS(0x04),
		GET_Trigger(0x05), EDIT_Trigger(0x06),
		GET_Alarm(0x07), EDIT_Alarm(0x08),
		GET_SOS(0x09), EDIT_SOS(0x0a),
		GET_Power(0x0b), EDIT_Power(0x0c),
		GET_TRIGGERED_TIME(0x0d), EDIT_TRIGGERED_TIME(0x0e);

		/**
		 * Enum constants are singletons, so a setFunctionCode call changes the code every user of
		 * that constant sees for the rest of the process.
		 */
		private int nFunctionCode;
		/**
		 * Leaves nFunctionCode at 0; none of the listed constants uses this constructor.
		 */
		PIR()
		{
		}
		
		PIR(int functioncode)
		{
			nFunctionCode = functioncode;
		}
		public void setFunctionCode(int nFC)
		{
			nFunctionCode = nFC;
		}
		
		public int getInt()
		{
			return nFunctionCode;
		}
	};
	
	/**
	 * These reuse low values already taken above; 0x05, for example, is also
	 * PICO_SWITCH_STATUS_QUERY, GATEWAY_GET_QUERYALERT, PIR_GET_Trigger and LIGHT_GET_Color. A
	 * single switch that mixes families would therefore have duplicate case labels and fail to
	 * compile.
	 */
	public static final int AIRCONDITIONING_SWITCH_STATUS_QUERY = 0x01;
	public static final int AIRCONDITIONING_SWITCH_STATUS_EDIT = 0x02;
	public static final int DOUBLENET_SWITCH_STATUS_QUERY = 0x07;
	public static final int DOUBLENET_SWITCH_STATUS_EDIT = 0x08;
	public static final int ERROR_STATUS_QUERY = 0x0b;
	public static final int ERROR_STATUS_EDIT = 0x0c;
	public static final int GATEWAY_GET_ALARM_MODE = 0x03;
	public static final int GATEWAY_EDIT_ALARM_MODE = 0x04;
	public static final int GATEWAY_GET_QUERYALERT = 0x05;
	public static final int GATEWAY_EDIT_MODIFYALERT = 0x06;
	public static final int MODE_CHOOSE_STATUS_QUERY = 0x0f;
	public static final int MODE_CHOOSE_STATUS_EDIT = 0x10;
	public static final int OTHER_OPERATE_MODE_STATUS_QUERY = 0x17;
	public static final int OTHER_OPERATE_STATUS_EDIT = 0x18;
	public static final int PICO_SWITCH_STATUS_QUERY = 0x05;
	public static final int PICO_SWITCH_STATUS_EDIT = 0x06;
	public static final int SLEEPING_SWITCH_STATUS_QUERY = 0x03;
	public static final int SLEEPING_SWITCH_STATUS_EDIT = 0x04;
	public static final int STATUSTONE_SWITCH_STATUS_QUERY = 0x09;
	public static final int STATUSTONE_SWITCH_STATUS_EDIT = 0x0a;
	public static final int TIMING_STATUS_QUERY = 0x0d;
	public static final int TIMING_STATUS_EDIT = 0x0e;
	public static final int AIRVOLUME_MODE_STATUS_QUERY = 0x11;
	public static final int AIRVOLUME_MODE_STATUS_EDIT = 0x12;
	public static final int WAND_MODE_STATUS_QUERY = 0x13;
	public static final int WAND_MODE_STATUS_EDIT = 0x14;
	
}
