/*
 * Declares the contract every accessory implementation fulfils: it merges several device-family
 * command interfaces into one type and adds identity, status, firmware, naming and persistence
 * accessors, plus a link to the IOTCHomeAutomationCtrl that carries its commands.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLightingAPI;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlugAPI;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangSirenAPI;

import java.util.ArrayList;

public interface Accessory extends LightingAPI, SmartPlugAPI, SampoAirConditionerAPI, 
TriggeredTypeAPI, DayangLightingAPI, DayangPlugAPI, GatewayAPI, DayangSirenAPI {
	public void 					sendChangePassword(String iothub_uid, String oldPassword, String newPassword);
	/**
	 * Callers must catch or declare the checked NoSuchMethodException.
	 */
	public int 						sendCMD27QueryFunction() throws NoSuchMethodException;
	public long 					getDatabasePrimaryKey();
	public IOTCHomeAutomationCtrl 	getIotcHACtrl();
	public int 						startFWUpgrade();
	/**
	 * This overloads rather than overrides Object.equals, so collection lookups such as
	 * ArrayList.contains still use Object.equals, not this method.
	 */
	public boolean 					equals(Accessory o);
	
	public AccessoryType 			getType();
	public String 					getUID();
	public int 						getStatus();
	public int 						getAID();
	public int 						getFunctionAmount();
	public ArrayList<Function_Status>getFunctionStatus();
	public int 						getFWUpgradeStatus();
	public String 					getFWVersion();
	public String 					getAvatorPath();
	public String 					getName();
	
	public void 					setDatabasePrimaryKey(long databasePrimaryKey);
	public void 					setIotcHACtrl(IOTCHomeAutomationCtrl iotcHACtrl);
	public void 					setFunctionAmount(int function_amount);
	public void 					setAvatorPath(String avatorPath);
	public int 						setAccessoryName(String accessoryName);	
}
