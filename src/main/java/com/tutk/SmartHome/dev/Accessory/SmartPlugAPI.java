/*
 * Declares the smart plug contract: a send method that changes open status, a cached open-status
 * setter and getter, and watt, volt and ampere values set from two ints and read back as strings.
 */
package com.tutk.smarthome.dev.Accessory;

public interface SmartPlugAPI {
	public 		void sendChangeSmartPlugOpenStatus(int openStatus)throws NoSuchMethodException;
	void setSmartPlugOpenStatus(int openStatus)throws NoSuchMethodException;
	/**
	 * @Description  Get Smart Plug Open Status.
	***/
	int getSmartPlugOpenStatus()throws NoSuchMethodException;
    
    void setWatt(int alarmingTime1,int alarmingTime2 )throws NoSuchMethodException;
    
	String getWatt()throws NoSuchMethodException;
	
	void setVolt(int alarmingTime1,int alarmingTime2 )throws NoSuchMethodException;
    
	String getVolt()throws NoSuchMethodException;
	void setAmpere(int alarmingTime1,int alarmingTime2 )throws NoSuchMethodException;
	String getAmpere()throws NoSuchMethodException;

}
