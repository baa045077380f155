/*
 * Sensor link state with reversed codes: 0 is connected and 1 disconnected.
 */
package com.tutk.smarthome.dev;

public enum  DevSensorConnStatus {  
	DevDisconnected(1),
	DevConnected(0),
	;
	private int value = 0;  

	DevSensorConnStatus(int value) {  
	    this.value = value;  
	}  
  
	public int getValue() {  
	    return value;  
	}  
}
