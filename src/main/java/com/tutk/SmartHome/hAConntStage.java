/*
 * Two connection stages, not ready and ready, each carrying a fixed int value (3 or 5) that
 * getValue exposes.
 */
package com.tutk.smarthome;

public enum hAConntStage {
	conntST_NOTReady(3),
	conntST_Ready(5);
	
	private int value;
	
	private hAConntStage(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
}
