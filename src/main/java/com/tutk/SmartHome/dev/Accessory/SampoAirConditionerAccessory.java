package com.tutk.smarthome.dev.Accessory;

/**
 * Air conditioner accessory that caches status fields decoded from its function status entries.
 */
public class SampoAirConditionerAccessory extends AccessoryBase {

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
	 * Null until an entry for the matching code is decoded; after that each holds two values.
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
	 * Single pass: the odd and even codes of a pair write the same field, so the entry later in
	 * functionStatus wins. Reads functionAmount entries. Codes 29, 30 and any unlisted code are
	 * ignored, and entries that decode to null are skipped.
	 */
	static SampoAirConditionerAccessory editAccessory(SampoAirConditionerAccessory accessory){
		for(int kCount = 0 ;kCount < accessory.functionAmount;kCount++){
			int [] parse_V_FCI=AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if(parse_V_FCI !=null){
				switch(accessory.functionStatus.get(kCount).nFunctionCode){
				case 1:
				case 2:
					accessory.setSampoAirConditionerOpenStatus(parse_V_FCI[0]);
					break;					
				case 3:
				case 4:
					accessory.setSleep(parse_V_FCI[0]);
					break;
				case 5:
				case 6:
					accessory.setPico(parse_V_FCI[0]);
					break;
				case 7:
				case 8:	
					accessory.setDoublenet(parse_V_FCI[0]);
					break;
				case 9:
				case 10:	
					accessory.setStatusTone(parse_V_FCI[0]);
					break;
				case 11:
				case 12:	
					accessory.setError(parse_V_FCI[0]);
					break;
				case 13:
				case 14:	
					accessory.setTiming(parse_V_FCI[0]);					
					break;					
				case 15:
				case 16:	
					accessory.setModeChoose(parse_V_FCI[0]);
					break;					
				case 17:
				case 18:	
					accessory.setAirVolume(parse_V_FCI[0]);
					break;					
				case 19:
				case 20:	
					accessory.setWand(parse_V_FCI[0]);
					break;
				case 21:
				case 22:	
					accessory.setDeviceMode(parse_V_FCI[0]);
					break;
				case 23:
				case 24:	
					accessory.setOtherOperateMode(parse_V_FCI[0]);
					break;					
				case 25:
				case 26:	
					// Needs at least two decoded values; a shorter array throws
					// ArrayIndexOutOfBoundsException out of editAccessory. Only the first two
					// values are copied into a new array, so extra values are dropped.
					int[] i_V_= new int[2];
					i_V_[0]=parse_V_FCI[0];
					i_V_[1]=parse_V_FCI[1];
					accessory.setTemperature(i_V_);
					break;
				case 27:
				case 28:	
					
					int[] i_V_1= new int[2];
					i_V_1[0]=parse_V_FCI[0];
					i_V_1[1]=parse_V_FCI[1];
					accessory.setTimingSwitchTime(i_V_1);
					break;
				case 31:
				case 32:	
					int[] i_V_2= new int[2];
					i_V_2[0]=parse_V_FCI[0];
					i_V_2[1]=parse_V_FCI[1];
					accessory.setOutsideTemperature(i_V_2);
					break;
				case 253:
				case 254:	
					// Name takes the raw _V_FCI, not the decoded values.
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
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}
}
