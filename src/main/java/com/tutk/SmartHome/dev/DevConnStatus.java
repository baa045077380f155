/*
 * Device connection states with int codes: the negative codes are errors, and 0 to 2 run from
 * disconnected to connected.
 */
package com.tutk.smarthome.dev;

public enum  DevConnStatus {  
	DevConntPwdError(-2),
	DevConntError(-1),
	DevDisconnected(0),
	DevConnecting(1),
	DevConnected(2),
	;
	private int value = 0;  

	DevConnStatus(int value) {  
	    this.value = value;  
	}  
  
	public int getValue() {  
	    return value;  
	}  
}
