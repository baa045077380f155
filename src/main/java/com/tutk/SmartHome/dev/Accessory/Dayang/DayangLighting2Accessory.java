/*
 * A lighting accessory with a Dayang schedule: it queries a fixed code list, keeps schedule
 * entries of six ints, packs them into a code 152 entry for sending, and decodes status reports
 * back into fields. editAccessory reads the shared functionStatus list. sendDayangSchedule clears
 * that list and refills it with the single outgoing entry, so decoding after a send sees only that
 * entry.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import android.util.Log;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory.LightingAccessory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayangLighting2Accessory extends LightingAccessory {
	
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
	 * setDayangScheduleData replaces this reference rather than copying into it, and the getter
	 * returns this same list, so changes to it show up in the next sendDayangSchedule. Each int[]
	 * must hold at least six values.
	 */
	public List<int[]> nScheduleData = new ArrayList<int[]>();

	public List<int[]> getDayangScheduleData() {
		return nScheduleData;
	}

	public void setDayangScheduleData(List<int[]> nScheduleData) {
		this.nScheduleData = nScheduleData;
	}
	
	/**
	 * Packs each entry into 12 bytes: value j goes to byte 2*j of its block and the odd byte stays
	 * 0. Two entries fill 24 bytes, with the second starting at byte 12. Returns the result of
	 * hacmd_28EditQueryFunction.
	 */
	public int sendDayangSchedule() {
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		
		// two bytes per value, six values per schedule entry
		byte pSchedule[] = new byte[this.nScheduleData.size()*2*6];
		
		int ii = 0;
		for (int[] Schedule : this.nScheduleData) {
			// Casting keeps only the low 8 bits of each value.
			pSchedule[(ii+0)*2] = (byte) (Schedule[0] );
			pSchedule[(ii+1)*2] = (byte) (Schedule[1] );
			pSchedule[(ii+2)*2] = (byte) (Schedule[2] );
			pSchedule[(ii+3)*2] = (byte) (Schedule[3] );
			pSchedule[(ii+4)*2] = (byte) (Schedule[4] );
			pSchedule[(ii+5)*2] = (byte) (Schedule[5] );
			ii += 6;			
		}
		
		Log.d("Schedule", Arrays.toString(pSchedule)+ "===");
		
		// 152: set schedule
		Function_Status function_status = new Function_Status(
				152, 
				this.nScheduleData.size()*6,
				pSchedule);

		// Replaces any decoded status with just this entry, and the function amount becomes 1.
		getFunctionStatus().clear();
		getFunctionStatus().add(function_status);
		setFunctionAmount(getFunctionStatus().size());
		pN_Accessory.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
	}
	
	/**
	 * Same two-pass decode as DayangLighting1Accessory but without auto color. Brightness is
	 * mapped to 0..255 like the colour fields.
	 */
	public static DayangLighting2Accessory editAccessory(DayangLighting2Accessory accessory) {
		// First pass: odd status codes and their even set codes
		for(int kCount = 0; kCount < accessory.functionStatus.size(); kCount++) {
			// Entries that decode to null are skipped. Only NoSuchMethodException is caught per
			// entry; any other exception ends the method.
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
					accessory.setBrightness(V_FCI[0] < 0 ? V_FCI[0] + 256 : V_FCI[0]);
					break;
				case 151:
				case 152:
					{
						// six values per schedule entry
						List<int[]> setData = new ArrayList<int[]>();
						// Stops at the last full group of six: 13 values give two entries and the
						// 13th is ignored. Under six gives an empty list, which still replaces the
						// schedule.
						for (int k = 0; k + 6 <= V_FCI.length;) {
							setData.add(new int[]{V_FCI[k++], V_FCI[k++], V_FCI[k++], V_FCI[k++], V_FCI[k++], V_FCI[k++]});	
						}

						accessory.setDayangScheduleData(setData);	
					}				
					break;				
				case 253:
				case 254:
					// The name uses the raw _V_FCI field rather than the decoded ints.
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
					// Any length other than 3 leaves the colour channels as they were.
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
		// Returns the argument itself, now updated in place.
		return accessory;		
	}	
}
