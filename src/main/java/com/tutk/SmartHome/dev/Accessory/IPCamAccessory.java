/*
 * Accessory subclass whose password-change override is empty and issues no command.
 */
package com.tutk.smarthome.dev.Accessory;

public class IPCamAccessory extends AccessoryBase{

	
	@Override
	public void sendChangePassword(String strUid,String strOldPassword,String strNewPassword){
		
	};
}
