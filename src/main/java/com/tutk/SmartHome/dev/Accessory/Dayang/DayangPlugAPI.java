/*
 * Declares get, set and send for a Dayang plug schedule, each able to throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import java.util.List;

public interface DayangPlugAPI {
	
	List<int[]> getDayangScheduleData() throws NoSuchMethodException;
	
	void setDayangScheduleData(List<int[]> pSchedule) throws NoSuchMethodException;
	
	int sendDayangSchedule() throws NoSuchMethodException;
}
