/*
 * Declares schedule get, set and send plus auto-color send, set and get for Dayang lighting; every
 * method may throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import java.util.List;

public interface DayangLightingAPI {
	
	List<int[]> getDayangScheduleData() throws NoSuchMethodException;
	
	void setDayangScheduleData(List<int[]> pSchedule) throws NoSuchMethodException;
	
	int sendDayangSchedule() throws NoSuchMethodException;	
	
	void sendDayangLightingAutoColor(int autocolor) throws NoSuchMethodException; 
	
	void setDayangLightingAutoColor(int autocolor) throws NoSuchMethodException;
	
	int getDayangLightingAutoColor() throws NoSuchMethodException;
}
