/*
 * Numeric device class codes; map turns a received integer into its constant by a linear scan over
 * values(). Codes with no constant, such as 0xF0, become UNKNOWN, as does 0.
 */
package com.tutk.smarthome.dev;

public enum  ClassCode {  	
	UNKNOWN(0),
	IP_Camera(0x3FF),//1023
	SmartPowerStrip(0xFF),//255
	SmartOutlet(0xFE),//254
	SmartOutlet_STT_TypeA(0xFD),//253
	SmartOutlet_STT_TypeB(0xFC),//252 
	SmartIRRemote(0xFB),//251 
	AbocomOutlet(0xFA),//250 
	Bilink4channelowerstrip(0xF9),//249 
	HomeGateway(0xF8),//248
	PhilipsLight(0xF7),//247
	Bosch(0xF6),//246
	EuropeanZhitong(0xF5),//245
	TUTKGateway(0xF4),//244
	Sampo_AIR_CONDITIONER(0xF3),//243
	TUTK_Plug(0xF2),
	TUTK_Light(0xF1),
	TUTK_PIR(0xEF),
	TUTK_Door(0xEE),//238
	TUTK_Water(0xED),
	TUTK_Smoke(0xEC),
	TUTK_Siren(0xEB),
	TUTK_Gas(0xEA),
	TUTK_Vibrate(0xE9),
	Plug_1_Dayang(0XE8),
	Plug_2_Dayang(0XE7),
	Light_1_Dayang(0XE6),
	Light_2_Dayang(0XE5),
	PIR_1_Dayang(0XE4),
	Door_1_Dayang(0XE3),
	
	Siren_1_Dayang(0XDF),
	Gateway_1_Dayang(0xDE),
	
	BOX(0x3E5)
	;
	

	  private int value = 0;  

	  ClassCode(int classCode) {  
	    value = classCode;  
	  }  
  
	  /**
	   * Returns the first constant whose value is equal: map(0xF4), that is 244, gives
	   * TUTKGateway.
	   */
	  public static ClassCode map(int classcode) {
	    for (ClassCode type : ClassCode.values()) {
	      if (type.getValue() == classcode) {
	        return type;
	      }
	    }
	    return UNKNOWN;
	  }
	  public int getValue() {  
	    return value;  
	  }  
}
