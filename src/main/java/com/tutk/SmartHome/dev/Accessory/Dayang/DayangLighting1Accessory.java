/*
 * Extends the second Dayang lighting accessory with an auto-color value. The value can be sent to
 * the device as a single code 154 entry, stored locally, and read back. The static editAccessory
 * decodes the accessory's function status list into lighting fields in two passes, so each even
 * code overrides its odd partner. Sending reuses the shared functionStatus list as the outgoing
 * buffer and discards whatever was decoded into it.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;

import java.util.ArrayList;
import java.util.List;

public class DayangLighting1Accessory extends DayangLighting2Accessory{

	private static final int[] functioncode = new int[] {
		// On
		1,
		// Brightness
		3,
		// RGBColor_RGB
		5,
		// Hue
		9,
		// Saturation
		11,
		// ScheduleTime
		151,
		// Accessory_Name
		253 };
	
	/**
	 * Hands this class's code list to the inherited sendCMD27QueryFunction(int[]) and returns its
	 * result.
	 */
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}
	
	/**
	 * Holds the value last given to setDayangLightingAutoColor or decoded from code 153/154. It
	 * starts at 0, and sendDayangLightingAutoColor does not change it.
	 */
	int nAutoColor;

	@Override
	public void sendDayangLightingAutoColor(int autocolor) throws NoSuchMethodException {
		
		byte byte_autocolor[] = new byte[1];
		
		// Only the low 8 bits survive the cast, e.g. 300 becomes 44.
		byte_autocolor[0] = (byte) autocolor;
		
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		// 154: set auto color
		Function_Status function_status = new Function_Status(
				154, 
				1,
				byte_autocolor);

		// functionStatus doubles as the outgoing buffer, so it is emptied to hold just this entry,
		// and the function amount becomes 1.
		getFunctionStatus().clear();
		getFunctionStatus().add(function_status);
		setFunctionAmount(getFunctionStatus().size());
		pN_Accessory.add(this);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
	}
	
	@Override
	public void setDayangLightingAutoColor(int autocolor)
			throws NoSuchMethodException {
		nAutoColor = autocolor;
	}
	
	@Override
	public int getDayangLightingAutoColor() throws NoSuchMethodException {
		return nAutoColor;
	}
	
	/**
	 * Reads every entry of functionStatus through AccessoryFactory.intTo_V_FunctionCodeInfo, skips
	 * entries that decode to null, and returns the same object it was given. Only
	 * NoSuchMethodException is caught per entry; any other exception ends the method.
	 */
	public static DayangLighting1Accessory editAccessory(DayangLighting1Accessory accessory) {
		// First pass: odd status codes and their even set codes
		for(int kCount = 0; kCount < accessory.functionStatus.size(); kCount++) {
			int V_FCI[] = AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			try {
				if (V_FCI == null) {
					continue;
				}
				switch (accessory.functionStatus.get(kCount).nFunctionCode) {
				case 1:
				case 2:
					accessory.setLightingOpenStatus(V_FCI[0]);
					break;
				case 3:
				case 4:
					// Maps a negative signed byte into 128..255, e.g. -56 becomes 200.
					accessory.setBrightness(V_FCI[0] < 0 ? V_FCI[0] + 256 : V_FCI[0]);
					break;
				case 151:
				case 152:
					{
						// six values per schedule entry
						List<int[]> setData = new ArrayList<int[]>();
						// Takes whole groups of six only: 14 values give two entries and the last
						// two are dropped. Fewer than six give an empty list, which still replaces
						// the old schedule.
						for (int k = 0; k + 6 <= V_FCI.length;) {
							setData.add(new int[]{V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++]});	
						}

						accessory.setDayangScheduleData(setData);	
					}				
					break;	
				case 153:
				case 154:
					accessory.setDayangLightingAutoColor(V_FCI[0]);
					break;
				case 253:
				case 254:
					// The name takes the raw _V_FCI field, not the decoded ints.
					accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				case 9:
				case 10:
					accessory.setHue(V_FCI[0] );
					break;
				case 11:
				case 12:
					accessory.setSaturation(V_FCI[0]);
					break;
				case 5:
				case 6:
					// Any other length leaves all three colour channels unchanged.
					if (V_FCI.length == 3) {
						accessory.setColorRED(	V_FCI[0] < 0 ? V_FCI[0] + 256 : V_FCI[0]);
						accessory.setColorGREEN(	V_FCI[1] < 0 ? V_FCI[1] + 256 : V_FCI[1]);
						accessory.setColorBLUE(	 V_FCI[2] < 0 ? V_FCI[2] + 256 : V_FCI[2]);					
					}
					break;
				case 13:
				case 14:
					accessory.setColorTemperature(V_FCI[0] );
					break;
				default:
					break;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		// Second pass: set codes only, so they take precedence
		for(int kCount = 0; kCount < accessory.functionStatus.size(); kCount++) {
			int V_FCI[] = AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if (V_FCI == null) {
				continue;
			}
			try {
				switch (accessory.functionStatus.get(kCount).nFunctionCode) {
				case 2:
					try {
						accessory.setLightingOpenStatus(V_FCI[0]);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					accessory.setBrightness(V_FCI[0] < 0 ? V_FCI[0] + 256 : V_FCI[0]);
					break;
				case 152:
					{
						List<int[]> setData = new ArrayList<int[]>();
						for (int k = 0; k + 6 <= V_FCI.length;) {
							setData.add(new int[]{V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++]});	
						}
						accessory.setDayangScheduleData(setData);					
					}				
					break;	
				case 154:
					accessory.setDayangLightingAutoColor(V_FCI[0]);
					break;
				case 254:
					accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				case 10:
					accessory.setHue(V_FCI[0] );
					break;
				case 12:
					accessory.setSaturation(V_FCI[0]);
					break;
				case 6:
					if (V_FCI.length == 3) {
						accessory.setColorRED(	V_FCI[0] < 0 ? V_FCI[0] + 256 : V_FCI[0]);
						accessory.setColorGREEN(	V_FCI[1] < 0 ? V_FCI[1] + 256 : V_FCI[1]);
						accessory.setColorBLUE(	 V_FCI[2] < 0 ? V_FCI[2] + 256 : V_FCI[2]);					
					}
					break;
				case 14:
					accessory.setColorTemperature(V_FCI[0] );					
					break;
				default:
					break;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}		
		return accessory;		
	}	
}
