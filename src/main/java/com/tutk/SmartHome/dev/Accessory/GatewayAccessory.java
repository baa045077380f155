/*
 * Caches a gateway's arm mode, last mode and alarm status, and forwards password changes and
 * function queries to the iotcHACtrl controller. editAccessory fills those caches, plus firmware
 * version, upgrade status and name, by decoding each function status entry to bytes and
 * dispatching on its code. The caches change only through the setters, so they read 0 until
 * editAccessory or a caller sets them.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

public class GatewayAccessory extends AccessoryBase{

	private int nArm;
	private int nLast_mode;
	
	private int nAlarming_Status;
	private String ampere;
	private String volt;
	/**
	 * Code list that sendCMD27QueryFunction hands to the base query; editAccessory does not
	 * consult it.
	 */
	private static final int[] functioncode={3, 5, 253, 249};
	  
	@Override
	public void setArm(int arm) throws NoSuchMethodException	{
		nArm = arm;
    } 
	@Override
	public int getArm() throws NoSuchMethodException {
		return nArm;
    }
	@Override
	public void setLast_mode(int mode) throws NoSuchMethodException	{
		nLast_mode=mode;
	}
	@Override
	public int getLast_mode() throws NoSuchMethodException {
		return nLast_mode;
	}
	@Override
	public void setAlarming_Status(int alarming_status) throws NoSuchMethodException {
		nAlarming_Status = alarming_status;
	}
	@Override
	public int getAlarming_Status() throws NoSuchMethodException {
		return nAlarming_Status;
	}
	@Override
	public int sendCMD27QueryFunction( ) {
		return super.sendCMD27QueryFunction(functioncode);
	}
	
	@Override
	public void sendChangePassword(String strUid,String strOldPassword,String strNewPassword){
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}
	/**
	 * Mutates and returns the same instance. The loop bound is functionAmount, which must not
	 * exceed the functionStatus size, or get throws IndexOutOfBoundsException.
	 */
	static GatewayAccessory editAccessory(GatewayAccessory accessory){
		for(int kCount = 0 ;kCount < accessory.functionAmount;kCount++){
			// A null result skips the entry. Bytes widen to int with sign, so a byte holding 200
			// (0xC8) is stored as -56.
			byte [] parse_V_FCI=AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			
			try {
				if(parse_V_FCI !=null){
    				switch(accessory.functionStatus.get(kCount).nFunctionCode){
					case FUNCTION_CODE.GATEWAY_GET_ALARM_MODE:
					case FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE:
						accessory.setArm(parse_V_FCI[0]);
						// A one-byte payload updates arm and leaves the previous last mode in
						// place.
						if(parse_V_FCI.length>1)
							accessory.setLast_mode(parse_V_FCI[1]);
						break;
					case FUNCTION_CODE.GATEWAY_GET_QUERYALERT:
					case FUNCTION_CODE.GATEWAY_EDIT_MODIFYALERT:
						accessory.setAlarming_Status(parse_V_FCI[0]);
						break;
					case FUNCTION_CODE.TUTK_CMD_GET_FW_VERSION:
					case FUNCTION_CODE.TUTK_CMD_EDIT_FW_VERSION:
						// Firmware version and name take the raw _V_FCI payload rather than the
						// decoded bytes.
						accessory.setFWVersion(accessory.functionStatus.get(kCount)._V_FCI);
						break;
					case FUNCTION_CODE.TUTK_CMD_GET_FW_UPGRADE:
					case FUNCTION_CODE.TUTK_CMD_EDIT_FW_UPGRADE:
						accessory.setFWUpgradeStatus(parse_V_FCI[0]);		
						break;
					case FUNCTION_CODE.TUTK_CMD_GET_Name:
					case FUNCTION_CODE.TUTK_CMD_EDIT_Name:	
						accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
						break;
					default:
						break;
					}
				}
			} catch (NoSuchMethodException e) {
				// Catching per entry keeps one failing setter from stopping the rest of the list.
				e.printStackTrace();
			}
		}
		// Second pass: status codes take precedence over the values set above
		for(int kCount = 0 ;kCount < accessory.functionAmount;kCount++){
			// Only EDIT codes are re-applied, so an EDIT entry overrides a GET entry whatever
			// their order: with [EDIT arm 1, GET arm 0], the first pass ends at 0 and this pass
			// restores 1.
			byte [] parse_V_FCI=AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			
			try {
				if(parse_V_FCI != null){
    				switch(accessory.functionStatus.get(kCount).nFunctionCode){
					case FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE:
						accessory.setArm(parse_V_FCI[0]);
						if(parse_V_FCI.length>1)
							accessory.setLast_mode(parse_V_FCI[1]);
						break;
					case FUNCTION_CODE.GATEWAY_EDIT_MODIFYALERT:
						accessory.setAlarming_Status(parse_V_FCI[0]);
						break;
					case FUNCTION_CODE.TUTK_CMD_EDIT_FW_VERSION:
						accessory.setFWVersion(accessory.functionStatus.get(kCount)._V_FCI);
						break;
					case FUNCTION_CODE.TUTK_CMD_EDIT_FW_UPGRADE:
						accessory.setFWUpgradeStatus(parse_V_FCI[0]);	
						break;
					case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
						accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
						break;
					default:
						break;
    				}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		return accessory;

	}

}
