/*
 * Builds and looks up fixed data for automation rules: Base64 command strings for on and off,
 * mappings from ClassCode to AccessoryType, the event codes each type can raise, and display
 * labels, icons and names for types and events. Every method is static and keeps no state, and
 * most are a single switch from the argument to a fixed value. getEventType and
 * getEventTypeClassCode yield event codes, and getEventTypeString and getTypeStringByClassCode
 * turn those codes into text and icons. getAccType bridges ClassCode values to the AccessoryType
 * methods, and getRandomCharAndNumr stands apart, producing random letter-digit strings.
 */
package com.tutk.Automation;

import android.util.Base64;
import android.util.Log;

import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import java.util.Random;

public class ControlByteArray {
	// p == 1 builds the command with state byte 1, p == 2 with state byte 0
	public static String getByteArray(AccessoryType c, int p){
		// b is assigned only when c is one of the eleven listed types and p is 1 or 2; any other
		// combination leaves it null.
		byte[] b = null;
		// Every array is 22 bytes long and shares one frame. Across types only index 12 changes,
		// for example 0x17 for Light_1_Dayang, 0x02 for LIGHT and 0x0B for DOOR_SENSOR. Index 18
		// holds the state byte.
		switch(c){
		case Light_1_Dayang:
			  // The two arrays of each inner switch differ only at index 18, so p picks between
			  // them and nothing else.
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x17, 0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x17, 0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		case Light_2_Dayang:
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x18, 0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x18, 0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		case LIGHT:
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x02,  0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x02,  0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		case Plug_1_Dayang:
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x15, 0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x15, 0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		case Plug_2_Dayang:
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x16, 0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x16, 0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		case PLUG:
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x03,  0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x03,  0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		case PIR_1_Dayang:
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x19,  0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x19,  0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		// The generic and Dayang variants of a device use separate arrays that differ only in the
		// index-12 byte, for example 0x0E here against 0x19 for PIR_1_Dayang.
		case PIR_SENSOR:
			  switch (p) {
	                case 1:
	                    b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x0E,  0x00,  0x00,  0x00,   0x02,      0x01, 0x01,   0x00,  0x47, 0x43};
	                    break;
	                case 2:
	                    b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x0E,  0x00,  0x00,  0x00,   0x02,      0x01, 0x00,   0x00,  0x47, 0x43};
	                    break;
	                default:
	                    break;
	                }
		    break;

		case Door_1_Dayang:
			  switch (p) {
	            case 1:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x1a,  0x00,  0x00,  0x00,   0x02,      0x01, 0x01, 0x00,  0x47, 0x43};
	                break;
	            case 2:
	                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x1a,  0x00,  0x00,  0x00,   0x02,      0x01, 0x00, 0x00,   0x47, 0x43};
	                break;
	            default:
	                break;
	            }
		    break;
		case DOOR_SENSOR:
			  switch (p) {
	                case 1:
	                    b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x0B,  0x00,  0x00,  0x00,   0x02,      0x01, 0x01, 0x00,  0x47, 0x43};
	                    break;
	                case 2:
	                    b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,    0x01, 0x00,  0x01,  0x00,  0x0B,  0x00,  0x00,  0x00,   0x02,      0x01, 0x00, 0x00,   0x47, 0x43};
	                    break;
	                default:
	                    break;
	                }
		    break;
	   // Unlike every other case, index 16 here is 0x06 rather than 0x02, so a siren array differs
	   // from the others in two places besides the state byte.
	   case Siren_1_Dayang:
		    switch (p) {
            case 1:
                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,   0x01,  0x00,  0x01,  0x00,  0x21,  0x00,  0x00, 0x00,   0x06,      0x01, 0x01, 0x00,  0x47, 0x43};
                break;
            case 2:
                b = new byte[] { 0x49, 0x4f, 0x54, 0x43,   (byte) 0x0f,  0x05, 0x1c, 0x00,   0x01,  0x00,  0x01,  0x00,  0x21,  0x00,  0x00, 0x00,   0x06,      0x01, 0x00, 0x00,   0x47, 0x43};
                break;
            default:
                break;
            }
	    break;
	    // Any other AccessoryType, such as GATEWAY or SMOKE_SENSOR, assigns no array.
	    default:
	    break;
		}


		// Flag 0 is Base64.DEFAULT, which on Android ends the output with a line break, so
		// replaceAll strips it. A 22-byte array encodes to 32 characters: seven full three-byte
		// groups plus a last single byte padded with two '=' signs.
		return Base64.encodeToString(b, 0).replaceAll("\n", "");
	}

	/**
	 * Maps a device's ClassCode to the AccessoryType that the other methods switch on, and returns
	 * null for any code not listed. Generic TUTK codes go to the generic types, and each Dayang
	 * code goes to the AccessoryType of the same name. IP_Camera maps to IPCAMERA_SENSOR, not
	 * IPCAM.
	 */
	public static AccessoryType getAccType(ClassCode c){
		AccessoryType acc = null;
		// Logs the raw value of c before matching, so it shows even when the code maps to nothing.
		Log.d("shen", "c= "+c.getValue());
		switch(c){
		case Sampo_AIR_CONDITIONER:
			acc = AccessoryType.AIR_CONDITIONER;
			break;
		case TUTKGateway:
			acc = AccessoryType.GATEWAY;
			break;
		case TUTK_Plug:
			acc = AccessoryType.PLUG;
			break;
		case TUTK_Light:
			acc = AccessoryType.LIGHT;
			break;
		case TUTK_PIR:
			acc = AccessoryType.PIR_SENSOR;
			break;
		case TUTK_Door:
			acc = AccessoryType.DOOR_SENSOR;
			break;
		case TUTK_Water:
			acc = AccessoryType.WATERLEAK_SENSOR;
			break;
		case TUTK_Smoke:
			acc = AccessoryType.SMOKE_SENSOR;
			break;
		// TUTK_Siren becomes SIREN_SENSOR, which getEventType gives no codes, while Siren_1_Dayang
		// gets 8 and 9 there.
		case TUTK_Siren:
			acc = AccessoryType.SIREN_SENSOR;
			break;
		case TUTK_Gas:
			acc = AccessoryType.GAS_SENSOR;
			break;
		case TUTK_Vibrate:
			acc = AccessoryType.VIBRATE_SENSOR;
			break;
		case Plug_1_Dayang:
			acc = AccessoryType.Plug_1_Dayang;
			break;
		case Plug_2_Dayang:
			acc = AccessoryType.Plug_2_Dayang;
			break;
		case Light_1_Dayang:
			acc = AccessoryType.Light_1_Dayang;
			break;
		case Light_2_Dayang:
			acc = AccessoryType.Light_2_Dayang;
			break;
		case PIR_1_Dayang:
			acc = AccessoryType.PIR_1_Dayang;
			break;
		case Door_1_Dayang:
			acc = AccessoryType.Door_1_Dayang;
			break;
		case Siren_1_Dayang:
			acc = AccessoryType.Siren_1_Dayang;
		  break;
		case IP_Camera:
			acc = AccessoryType.IPCAMERA_SENSOR;
			break;
		default:
			break;
		}
	// The ternary keeps an unmapped code from dereferencing null, and the log then prints the text
	// null.
	Log.d("shen","" + (acc == null ? null : acc.getTypeID()));
	return acc;
	}

	  /**
	   * Returns the event codes a device of this ClassCode can raise. Only PIR_1_Dayang (6, 7),
	   * Door_1_Dayang (13, 14) and Siren_1_Dayang (8, 9) get codes; every other listed code gets
	   * an empty array, and an unlisted code falls to default and stays null.
	   */
	  public static int[] getEventTypeClassCode(ClassCode accessoryType) {
	        int[] eventTypes = null;
	        switch (accessoryType) {
	        case Sampo_AIR_CONDITIONER:
	        	eventTypes = new int[]{};
	        	break;
	        case TUTK_Plug:
	        	eventTypes = new int[]{};
	            break;
	        case TUTK_Light:
	        	eventTypes = new int[]{};
	            break;
	        case TUTK_PIR:
	        	eventTypes = new int[]{};
	            break;
	        case TUTK_Door:
	        	eventTypes = new int[]{};
	            break;
	        case TUTK_Water:
	        	eventTypes = new int[]{};
	            break;
	        case TUTK_Smoke:
	        	eventTypes = new int[]{};
	            break;
	        case TUTK_Siren:
	        	eventTypes = new int[]{};
	            break;
	        case TUTK_Gas:
	        	eventTypes = new int[]{};
	            break;
            case TUTK_Vibrate:
	        	eventTypes = new int[]{};
	            break;
	        // The Dayang plugs and lights report no events, just like the generic TUTK codes.
	        case Plug_1_Dayang:
	        	eventTypes = new int[]{};
	            break;
	        case Plug_2_Dayang:
	        	eventTypes = new int[]{};
	            break;
	        case Light_1_Dayang:
	        	eventTypes = new int[]{};
	            break;
	        case Light_2_Dayang:
	        	eventTypes = new int[]{};
	            break;
	        case PIR_1_Dayang:
	        	eventTypes = new int[]{6, 7};
	            break;
	        case Door_1_Dayang:
	        	eventTypes = new int[]{13, 14};
	        break;
	        case Siren_1_Dayang:
	        	eventTypes = new int[]{8, 9};
	        break;
	        // TUTKGateway and IP_Camera fall through to one shared empty-array branch.
	        case TUTKGateway:
	        case IP_Camera:
	        	eventTypes = new int[]{};
	        	break;
	        default:
	        	break;
	        }
	        return eventTypes;
	    }

	/**
	 * AccessoryType counterpart of getEventTypeClassCode: its three Dayang pairs match that method's
	 * pairs, and PIR_SENSOR and DOOR_SENSOR share those of PIR_1_Dayang and Door_1_Dayang. Unlike
	 * that method, an unlisted type gets an empty array and never null.
	 */
	public static int[] getEventType(AccessoryType accessoryType) {
		int[] eventTypes = null;
		switch (accessoryType) {
		// PIR_SENSOR and DOOR_SENSOR get codes here, while getEventTypeClassCode gives TUTK_PIR
		// and TUTK_Door none. The codes a device gets therefore depend on which enum the caller
		// starts from.
		case PIR_SENSOR:
			eventTypes = new int[] { 6, 7 };
			break;
		case DOOR_SENSOR:
			eventTypes = new int[] { 13, 14 };
			break;
		// SIREN_SENSOR gets no codes, unlike Siren_1_Dayang further down.
		case SIREN_SENSOR:
			eventTypes = new int[]{};
			break;
		case GATEWAY:
			eventTypes = new int[]{};
			break;
		case IPCAM:
			eventTypes = new int[]{};
			break;
		case SMOKE_SENSOR:
			eventTypes = new int[]{};
			break;
		case WATERLEAK_SENSOR:
			eventTypes = new int[]{};
			break;
		case GAS_SENSOR:
			eventTypes = new int[]{};
			break;
        case VIBRATE_SENSOR:
			eventTypes = new int[]{};
			break;
		case IPCAMERA_SENSOR:
			eventTypes = new int[]{};
			break;
		case LEAK_SENSOR:
			eventTypes = new int[]{};
			break;
		case AIR_CONDITIONER:
			eventTypes = new int[]{};
			break;
		case LIGHT:
			eventTypes = new int[]{};
			break;
		case PLUG:
			eventTypes = new int[]{};
			break;
		case PIR_1_Dayang:
			eventTypes = new int[] { 6, 7 };
			break;
		case Door_1_Dayang:
			eventTypes = new int[] { 13, 14 };
		break;
		case Siren_1_Dayang:
			eventTypes = new int[] { 8, 9 };
		break;
		case Light_1_Dayang:
			eventTypes = new int[] { };
		break;
		case Light_2_Dayang:
			eventTypes = new int[] { };
		break;
		case Plug_1_Dayang:
			eventTypes = new int[] { };
		break;
		case Plug_2_Dayang:
			eventTypes = new int[] { };
		break;
		default:
			eventTypes = new int[]{};
			break;
		}
		return eventTypes;
	}

	/**
	 * Turns an event code into its display label and never returns null. Codes 6, 8 and 10 read
	 * Trigger and 7, 9 and 11 read Non-Trigger, so the label alone does not tell which device
	 * raised the event. Code 12 and any unlisted code give the empty string. For example,
	 * Door_1_Dayang's pair 13, 14 becomes Door Open and Door Close.
	 */
	public static String getEventTypeString(int eventType) {
		String strings = "";
		switch(eventType)
		{
		case 6:
			strings = "Trigger";
			break;
		case 7:
			strings = "Non-Trigger";
			break;
		case 8:
			strings = "Trigger";
			break;
		case 9:
			strings = "Non-Trigger";
			break;
		case 10:
			strings = "Trigger";
			break;
		case 11:
			strings = "Non-Trigger";
			break;
		case 12:
			strings = "";
			break;
		case 13:
			strings = "Door Open";
			break;
		case 14:
			strings = "Door Close";
			break;
		// Neither event-type method here returns 15, so Low Battery is reached only by codes that
		// come from elsewhere.
		case 15:
			strings = "Low Battery";
			break;
		default:
			break;
		}

		return strings;
	}

	/**
	 * Picks the drawable resource id for a type's list icon; despite the method name, it takes an
	 * AccessoryType. param matters only for the door types: 13 gives icon_door, 14 gives
	 * icon_door_close and any other value gives icon_smoke_list. For example, (Door_1_Dayang, 14)
	 * returns icon_door_close. An unlisted type returns 0, which is never a valid Android resource
	 * id.
	 */
	public static int getTypeStringByClassCode(AccessoryType accType, int param)
	{
		int resource = 0;

			switch (accType)
			{
			case PIR_SENSOR:
			case PIR_1_Dayang:
				resource = R.drawable.icon_pir_list;
				break;
			case DOOR_SENSOR:
			case Door_1_Dayang:
				switch (param)
				{
				case 13:
					resource = R.drawable.icon_door;
					break;
				case 14:
					resource = R.drawable.icon_door_close;
					break;
				default:
					resource = R.drawable.icon_smoke_list;
					break;
				}
				break;
			case SIREN_SENSOR:
			case Siren_1_Dayang:
				resource = R.drawable.icon_siren;
				break;
			case GATEWAY:
				resource = R.drawable.icon_gateway;
				break;
			case IPCAM:
			case IPCAMERA_SENSOR:
				resource = R.drawable.icon_ipcam_list;
				break;
			case SMOKE_SENSOR:
				resource = R.drawable.icon_smoke_list;
				break;
			case WATERLEAK_SENSOR:
				resource = R.drawable.icon_water_list;
				break;
			case GAS_SENSOR:
				resource = R.drawable.icon_gas_list;
				break;
			case VIBRATE_SENSOR:
				resource = R.drawable.icon_vibration_list;
				break;
			// LEAK_SENSOR and AIR_CONDITIONER get the shared icon_default, while unlisted types
			// get 0.
			case LEAK_SENSOR:
				resource = R.drawable.icon_default;
				break;
			case AIR_CONDITIONER:
				resource = R.drawable.icon_default;
				break;
			case LIGHT:
			case Light_1_Dayang:
			case Light_2_Dayang:
				resource = R.drawable.icon_lighting_list;
				break;
			case PLUG:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
				resource = R.drawable.icon_smartplug_list;
				break;
			default:
				break;
			}

		return resource;
	}

    /**
     * Returns a display name for the type. The name starts as Device, so any unlisted type keeps
     * that label. Generic and Dayang variants share a name except for PIR: PIR_SENSOR reads
     * Sensors Pir while PIR_1_Dayang reads Sensors.
     */
    public static String getTypeToName(AccessoryType type){
        String name = "Device";
        switch (type){
            case LIGHT:case Light_1_Dayang:case Light_2_Dayang:
                name = "Light";
                break;
            case PLUG:case Plug_1_Dayang:case Plug_2_Dayang:
                name = "Plug";
                break;
            case PIR_SENSOR:
                name = "Sensors Pir";
                break;
            case DOOR_SENSOR:case Door_1_Dayang:
                name = "Door";
                break;
            case SMOKE_SENSOR:
                name = "SMOKE_ SENSOR";
                break;
            case WATERLEAK_SENSOR:
                name = "WATERLEAK SENSOR";
                break;
            case GAS_SENSOR:
                name = "Gas";
                break;
            case VIBRATE_SENSOR:
                name = "VIBRATE SENSOR";
                break;
            case SIREN_SENSOR:case Siren_1_Dayang:
                name = "Siren";
                break;
            case LEAK_SENSOR:
                name = "LEAK SENSOR";
                break;
            case GATEWAY:
                name = "GATEWAY";
                break;
            case AIR_CONDITIONER:
                name = "AIR CONDITIONER";
                break;
            case IPCAM:case IPCAMERA_SENSOR:
                name = "Cameras";
                break;
            case PIR_1_Dayang:
                name = "Sensors";
                break;
            default:
            	break;
        }

        return name;
    }

	// Random string of upper-case letters A-Z and digits 0-9
	public static String getRandomCharAndNumr(Integer length) {
        // val grows by string concatenation, one character per pass. A length of 0 or less skips
        // the loop and returns the empty string, and a null length throws NullPointerException
        // when it is unboxed in the loop test.
        String val = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // A fair coin chooses letter or digit for each position. Any one letter therefore
            // appears with chance 1/2 × 1/26 = 1/52 per position, and any one digit with 1/2 ×
            // 1/10 = 1/20.
            boolean isChar = random.nextBoolean();
            if (isChar) {
                // nextInt(26) yields 0 to 25, and adding 65 lands on the ASCII range 'A' to 'Z';
                // for example, 7 gives 72, which is 'H'.
                val += (char) (random.nextInt(26) + 65);
            } else {
                val += String.valueOf(random.nextInt(10));
            }

        }

        return val;
    }

}
