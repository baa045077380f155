/*
 * Declares the single open-status setter that SampoAirConditionerAccessory implements.
 */
package com.tutk.smarthome.dev.Accessory;

public interface SampoAirConditionerAPI {
	void setSampoAirConditionerOpenStatus(int openStatus)throws NoSuchMethodException;

}
