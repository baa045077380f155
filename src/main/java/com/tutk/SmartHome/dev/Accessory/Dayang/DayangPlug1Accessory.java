/*
 * A smart plug accessory with a Dayang schedule. It queries power, current, voltage, schedule and
 * name codes, packs schedule entries into a code 152 entry for sending, and decodes status reports
 * in two passes like the lighting classes. Unlike them, its decode loops are bounded by
 * functionAmount and use AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion. Sending clears
 * the shared functionStatus list and leaves only the outgoing entry in it.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import android.util.Log;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory.SmartPlugAccessory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayangPlug1Accessory extends SmartPlugAccessory {
	
	private static final int[] functioncode = new int[] {
		// On
		1,
		// Watt
		3,
		// Ampere
		5,
		// Volt
		7,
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
	 * The setter replaces this reference rather than copying into it, and the getter hands out
	 * this same list.
	 */
	private List<int[]> nScheduleData = new ArrayList<int[]>();

	@Override
	public List<int[]> getDayangScheduleData() {
		return nScheduleData;
	}

	@Override
	public void setDayangScheduleData(List<int[]> nScheduleData) {
		this.nScheduleData = nScheduleData;
	}
	
	@Override
	public int sendDayangSchedule() {
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		
		// two bytes per value, six values per schedule entry
		byte pSchedule[] = new byte[this.nScheduleData.size()*2*6];
		
		int ii = 0;
		for (int[] Schedule : this.nScheduleData) {
			// Only the low 8 bits of each value are kept, e.g. 260 becomes 4.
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

		// Any decoded entries are dropped, so the list holds just this entry and the function
		// amount becomes 1.
		getFunctionStatus().clear();
		getFunctionStatus().add(function_status);
		setFunctionAmount(getFunctionStatus().size());
		pN_Accessory.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
	}
	
	/**
	 * Decodes functionStatus into plug fields and returns the same object. functionAmount must not
	 * exceed the list size, because every index below it is read, including by the logging before
	 * the null check.
	 */
	public static DayangPlug1Accessory editAccessory(DayangPlug1Accessory accessory) {
		// First pass: odd status codes and their even set codes
		for(int kCount = 0; kCount < accessory.functionAmount; kCount++) {
			Log.d("plugdbg", "================= "+accessory.functionStatus.get(kCount).nFunctionCode);
			Log.d("plugdbg", "kCount = "+kCount+" function = "+accessory.functionAmount);
			int V_FCI[]  = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(kCount));
			Log.d("plugdbg", "Arrays = "+Arrays.toString(V_FCI));
			Log.d("plugdbg", "=================");
			try {
				if (V_FCI == null) {
					continue;
				}
				switch (accessory.functionStatus.get(kCount).nFunctionCode) {
				case 1:
				case 2:
					accessory.setSmartPlugOpenStatus(V_FCI[0]);
					break;
				case 3:		
				case 4:						
					// Watt, ampere and volt each take the first two decoded values, so these codes
					// need at least two.
					accessory.setWatt(V_FCI[0],V_FCI[1]);
					break;
				case 5:
				case 6:
					accessory.setAmpere(V_FCI[0],V_FCI[1]);
					break;
				case 7:
				case 8:
					accessory.setVolt(V_FCI[0],V_FCI[1]);
					break;
				case 151:
				case 152:
					{
						// six values per schedule entry
						List<int[]> setData = new ArrayList<int[]>();
						// Takes whole groups of six only: leftover values are ignored, and fewer
						// than six give an empty schedule.
						for (int k = 0; k + 6 <= V_FCI.length;) {
							setData.add(new int[]{V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++],V_FCI[k++]});	
						}

						accessory.setDayangScheduleData(setData);	
					}				
					break;	
				case 253:
				case 254:
					// The name takes the raw _V_FCI field, not the decoded ints.
					accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				default:
					break;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		// Second pass: set codes only, so they take precedence
		for(int kCount = 0; kCount < accessory.functionAmount; kCount++) {
			int V_FCI[] = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(kCount));
			try {
				if (V_FCI == null) {
					continue;
				}
				switch (accessory.functionStatus.get(kCount).nFunctionCode) {
				case 2:
					accessory.setSmartPlugOpenStatus(V_FCI[0]);
					break;
				case 4:						
					accessory.setWatt(V_FCI[0],V_FCI[1]);
					break;
				case 6:
					accessory.setAmpere(V_FCI[0],V_FCI[1]);
					break;
				case 8:
					accessory.setVolt(V_FCI[0],V_FCI[1]);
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
