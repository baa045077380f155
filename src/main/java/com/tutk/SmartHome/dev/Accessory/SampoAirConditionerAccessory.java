/*
 * Models an air conditioner by caching its switch states, modes, error, timing and three two-value
 * readings: set temperature, outside temperature and timed switch time. editAccessory fills these
 * caches in one pass over the function status list and treats each query and edit code pair alike,
 * so when both appear the later entry in the list wins. Password changes go to the iotcHACtrl
 * controller.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

public class SampoAirConditionerAccessory extends AccessoryBase {

	/**
	 * Switch and mode fields hold the first decoded value of their matching code, and stay 0 until
	 * editAccessory or a setter runs.
	 */
	private int openStatus;
	private int sleep;		
	private int pico;		
	private int doublenet;
	private int statusTone;
	private int error;
	private int timing;
	private int modeChoose;
	private int airVolume;
	private int wand; 
	private int deviceMode;
	private int otherOperateMode;
	/**
	 * Each two-value field holds either a fresh two-element array from editAccessory or whatever
	 * array a caller passes to its setter, stored by reference.
	 */
	private int[] outsideTemperature;
	private int[] temperature;
	private int[] timingSwitchTime;
	@Override
	public void setSampoAirConditionerOpenStatus(int openStatus) {
		this.openStatus = openStatus;
	}
	public void setSleep(int sleep) {
		this.sleep = sleep;
	}
	public void setPico(int pico) {
		this.pico = pico;
	}
	public void setDoublenet(int doublenet) {
		this.doublenet = doublenet;
	}
	public void setStatusTone(int statusTone) {
		this.statusTone = statusTone;
	}
	public void setError(int error) {
		this.error = error;
	}
	public void setTiming(int timing) {
		this.timing = timing;
	}
	public void setModeChoose(int modeChoose) {
		this.modeChoose = modeChoose;
	}
	public void setAirVolume(int airVolume) {
		this.airVolume = airVolume;
	}
	public void setWand(int wand) {
		this.wand = wand;
	}
	public void setDeviceMode(int deviceMode) {
		this.deviceMode = deviceMode;
	}
	public void setOtherOperateMode(int otherOperateMode) {
		this.otherOperateMode = otherOperateMode;
	}
	public void setOutsideTemperature(int[] outsideTemperature) {
		this.outsideTemperature = outsideTemperature;
	}
	public void setTemperature(int[] temperature) {
		this.temperature = temperature;
	}
	public void setTimingSwitchTime(int[] timingSwitchTime) {
		this.timingSwitchTime = timingSwitchTime;
	}
	/**
	 * Mutates and returns the same instance. No try block is needed because every setter called
	 * here is declared on this class without a checked exception.
	 */
	static SampoAirConditionerAccessory editAccessory(SampoAirConditionerAccessory accessory){
		// functionAmount must not exceed the list size, or get throws IndexOutOfBoundsException.
		for(int kCount = 0 ;kCount < accessory.functionAmount;kCount++){
			// Entries whose payload decodes to null are skipped; values are stored as decoded,
			// with no signed-byte correction.
			int [] parse_V_FCI=AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if(parse_V_FCI !=null){
				switch(accessory.functionStatus.get(kCount).nFunctionCode){
				case FUNCTION_CODE.AIRCONDITIONING_SWITCH_STATUS_QUERY:
				// Single-value codes take only the first decoded value, and any extra values are
				// ignored.
				case FUNCTION_CODE.AIRCONDITIONING_SWITCH_STATUS_EDIT:
					accessory.setSampoAirConditionerOpenStatus(parse_V_FCI[0]);
					break;					
				case FUNCTION_CODE.SLEEPING_SWITCH_STATUS_QUERY:
				case FUNCTION_CODE.SLEEPING_SWITCH_STATUS_EDIT:
					accessory.setSleep(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PICO_SWITCH_STATUS_QUERY:
				case FUNCTION_CODE.PICO_SWITCH_STATUS_EDIT:
					accessory.setPico(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.DOUBLENET_SWITCH_STATUS_QUERY:
				case FUNCTION_CODE.DOUBLENET_SWITCH_STATUS_EDIT:	
					accessory.setDoublenet(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.STATUSTONE_SWITCH_STATUS_QUERY:
				case FUNCTION_CODE.STATUSTONE_SWITCH_STATUS_EDIT:	
					accessory.setStatusTone(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.ERROR_STATUS_QUERY:
				case FUNCTION_CODE.ERROR_STATUS_EDIT:	
					accessory.setError(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.TIMING_STATUS_QUERY:
				case FUNCTION_CODE.TIMING_STATUS_EDIT:	
					accessory.setTiming(parse_V_FCI[0]);					
					break;					
				case FUNCTION_CODE.MODE_CHOOSE_STATUS_QUERY:
				case FUNCTION_CODE.MODE_CHOOSE_STATUS_EDIT:	
					accessory.setModeChoose(parse_V_FCI[0]);
					break;					
				case FUNCTION_CODE.AIRVOLUME_MODE_STATUS_QUERY:
				case FUNCTION_CODE.AIRVOLUME_MODE_STATUS_EDIT:	
					accessory.setAirVolume(parse_V_FCI[0]);
					break;					
				case FUNCTION_CODE.WAND_MODE_STATUS_QUERY:
				case FUNCTION_CODE.WAND_MODE_STATUS_EDIT:	
					accessory.setWand(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.DEVICE_MODE_STATUS_QUERY:
				case FUNCTION_CODE.DEVICE_MODE_STATUS_EDIT:	
					accessory.setDeviceMode(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.OTHER_OPERATE_MODE_STATUS_QUERY:
				case FUNCTION_CODE.OTHER_OPERATE_STATUS_EDIT:	
					accessory.setOtherOperateMode(parse_V_FCI[0]);
					break;					
				case FUNCTION_CODE.AIRCONDITIONING_SET_TEMPERATURE_QUERY:
				case FUNCTION_CODE.AIRCONDITIONING_SET_TEMPERATURE_EDIT:	
					// Two-value codes copy the first two values into a new array, so a payload
					// with fewer than two values throws ArrayIndexOutOfBoundsException, which is
					// not caught and ends the whole loop.
					int[] i_V_= new int[2];
					i_V_[0]=parse_V_FCI[0];
					i_V_[1]=parse_V_FCI[1];
					accessory.setTemperature(i_V_);
					break;
				case FUNCTION_CODE.TIMING_SWITCH_TIME_QUERY:
				case FUNCTION_CODE.TIMING_SWITCH_TIME_EDIT:	
					
					int[] i_V_1= new int[2];
					i_V_1[0]=parse_V_FCI[0];
					i_V_1[1]=parse_V_FCI[1];
					accessory.setTimingSwitchTime(i_V_1);
					break;
				case FUNCTION_CODE.OUTSIDE_TEMPERATURE_QUERY:
				case FUNCTION_CODE.OUTSIDE_TEMPERATURE_EDIT:	
					int[] i_V_2= new int[2];
					i_V_2[0]=parse_V_FCI[0];
					i_V_2[1]=parse_V_FCI[1];
					accessory.setOutsideTemperature(i_V_2);
					break;
				case FUNCTION_CODE.TUTK_CMD_GET_Name:
				case FUNCTION_CODE.TUTK_CMD_EDIT_Name:	
					// The name is taken from the raw _V_FCI payload, not the decoded values.
					accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				default:
					break;
				}
			}
		}
		return accessory;
	}
	@Override
	public void sendChangePassword(String strUid,String strOldPassword,String strNewPassword){
		// Forwards the given uid and passwords unchanged to the controller.
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}
}
