/*
 * Models a dimmable colour light. Its fields cache on/off state, brightness, RGB channels, hue, a
 * derived hue angle, saturation and colour temperature; editAccessory fills them from the function
 * status list, and the setters and setColor change them locally. The send methods build edit
 * requests for the iotcHACtrl controller, either as a one-value AccessoryDataInfo or by replacing
 * the function status list with a single Function_Status and sending the accessory itself. Sending
 * does not write the matching cache, except sendEditColorHue, which stores hue first.
 */
package com.tutk.smarthome.dev.Accessory;

import android.graphics.Color;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.util.ArrayList;

public class LightingAccessory extends AccessoryBase{

	private int openStatus;
	private int    brightness;
	/**
	 * editAccessory and setColor keep the channels within 0 to 255, with editAccessory mapping
	 * signed payload values back up; the public channel setters store whatever they are given.
	 */
	private int colorRED;
	public void setColorRED(int colorRED) {
		this.colorRED = colorRED;
	}
	public void setColorGREEN(int colorGREEN) {
		this.colorGREEN = colorGREEN;
	}
	public void setColorBLUE(int colorBLUE) {
		this.colorBLUE = colorBLUE;
	}
	private int colorGREEN;
	private int colorBLUE;
	private int hue;
	private int saturation;
	private int colorTemperature;

	/**
	 * Written by setHue on a 0 to 360 scale and by setColor on a 0 to 100 scale; sendEditColorHue
	 * leaves it unchanged.
	 */
	private int hueAngle;

	/**
	 * Code list that sendCMD27QueryFunction hands to the base query.
	 */
	private static final int[] functioncode={1, 3, 5, 9, 11, 13, 253, 151};
	public void setHue(int hue) {
		// Multiplies before the float division: hue 50 gives 18000 / 100.0 = 180, and hue 25 gives
		// 90.
		int tempHueAngle = (int)((hue*360)/100.0f);
    	// Angles below 0 or above 360 collapse to 0, so hue 101 (363) yields 0 while hue itself is
    	// still stored as 101.
    	tempHueAngle = (tempHueAngle<0||tempHueAngle>360)?0:tempHueAngle;
    	hueAngle = tempHueAngle;
		this.hue = hue;
	}
	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
	
	 /**
	  * Mutates and returns the same instance; it loops to functionStatus.size(), so functionAmount
	  * is not consulted here.
	  */
	 static LightingAccessory editAccessory(LightingAccessory accessory){
			for(int kCount = 0 ;kCount < accessory.functionStatus.size();kCount++){
				int [] parse_V_FCI=AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
				
				try {
					if(parse_V_FCI !=null){
						switch(accessory.functionStatus.get(kCount).nFunctionCode){
						case FUNCTION_CODE.LIGHT_GET_ISONOFF:
						case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
							accessory.setLightingOpenStatus(parse_V_FCI[0]);
							break;
						case FUNCTION_CODE.LIGHT_GET_Brightness:
						case FUNCTION_CODE.LIGHT_EDIT_Brightness:
							accessory.setBrightness(parse_V_FCI[0]);
							break;
						case FUNCTION_CODE.LIGHT_GET_Color:
						case FUNCTION_CODE.LIGHT_EDIT_Color:	
							// A colour entry is applied only with exactly three values; any other
							// length leaves the channels as they were.
							if(parse_V_FCI.length==3){
								int r = parse_V_FCI[0];
								int g = parse_V_FCI[1];
								int b = parse_V_FCI[2];					
								// Adding 256 undoes a signed-byte reading: -1 becomes 255 and -128
								// becomes 128, while 0 to 127 pass through.
								accessory.setColorRED(r < 0 ? r+256 : r);
								accessory.setColorGREEN(g < 0 ? g + 256 : g);
								accessory.setColorBLUE( b < 0 ? b + 256 : b);
							}
							break;	
						case FUNCTION_CODE.LIGHT_GET_HUE:
						case FUNCTION_CODE.LIGHT_EDIT_HUE:
							// Hue gets the same correction before setHue derives hueAngle from it.
							accessory.setHue(parse_V_FCI[0] < 0 ? parse_V_FCI[0]+256 : parse_V_FCI[0]);
							break;
						case FUNCTION_CODE.LIGHT_GET_Saturation:
						case FUNCTION_CODE.LIGHT_EDIT_Saturation:
							// On/off, brightness, saturation and colour temperature are stored
							// without the 256 correction.
							accessory.setSaturation(parse_V_FCI[0]);
							break;
						case FUNCTION_CODE.LIGHT_GET_Color_Temperature:
						case FUNCTION_CODE.LIGHT_EDIT_Color_Temperature:
							accessory.setColorTemperature(parse_V_FCI[0]);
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
					e.printStackTrace();
				}
			}
			// Second pass: status codes take precedence over the values set above
			for(int kCount = 0 ;kCount < accessory.functionStatus.size();kCount++){
				// Only EDIT codes are repeated, so they override GET values regardless of list
				// order: GET brightness 10 listed after EDIT brightness 80 still ends at 80.
				int [] parse_V_FCI=AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
				
				try {
					if(parse_V_FCI != null){
						switch(accessory.functionStatus.get(kCount).nFunctionCode){
						
						case FUNCTION_CODE.LIGHT_EDIT_ISONOFF:
							// This inner catch handles the on/off setter alone; the outer catch
							// covers the other cases.
							try {
								accessory.setLightingOpenStatus(parse_V_FCI[0]);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
							
							break;
						case FUNCTION_CODE.LIGHT_EDIT_Brightness:
							accessory.setBrightness(parse_V_FCI[0]);
							break;
						case FUNCTION_CODE.LIGHT_EDIT_Color:	
							if(parse_V_FCI.length==3){
								int r = parse_V_FCI[0];
								int g = parse_V_FCI[1];
								int b = parse_V_FCI[2];										

								accessory.setColorRED(r < 0 ? r + 256: r);
								accessory.setColorGREEN(g < 0 ? g+256 : g);
								accessory.setColorBLUE( b < 0 ? b+256 : b);
							}
							break;		
						case FUNCTION_CODE.LIGHT_EDIT_HUE:
							accessory.setHue(parse_V_FCI[0]< 0 ? parse_V_FCI[0]+256 : parse_V_FCI[0]);
							break;
						case FUNCTION_CODE.LIGHT_EDIT_Saturation:
							accessory.setSaturation(parse_V_FCI[0] );
							break;
						case FUNCTION_CODE.LIGHT_EDIT_Color_Temperature:
							accessory.setColorTemperature(parse_V_FCI[0] );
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
	@Override
	public int sendCMD27QueryFunction( ) {
		return super.sendCMD27QueryFunction(functioncode);
	}
	@Override
	public void sendChangePassword(String strUid,String strOldPassword,String strNewPassword){
		// Uses the strUid argument, not this accessory's uid field.
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	};
	
	/**
	 * Sends LIGHT_EDIT_ISONOFF with one value, which the short cast truncates to 16 bits. The
	 * cached openStatus is not changed here.
	 */
	@Override
	public void sendChangeLightingOpenStatus(int openStatus) {
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID =   aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_ISONOFF;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add((short)openStatus);	
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();	
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction( uid,  1, 0,1,pAccessoryDataInfo );
	};
	
	@Override
	public void setLightingOpenStatus(int openStatus) throws NoSuchMethodException {
		this.openStatus = openStatus;
	}
	@Override
    public int getLightingOpenStatus() throws NoSuchMethodException {
    	return openStatus;
    }
	@Override
	public void sendChangeBrightness(int brightness) {
		// Builds the same single-value request as sendChangeLightingOpenStatus, with the short
		// cast keeping the low 16 bits; the cached brightness is left for setBrightness or
		// editAccessory to update.
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID =   aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Brightness;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add((short)brightness);	
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();	
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction( uid,  1, 0,1,pAccessoryDataInfo );
	};
	@Override
    public void setBrightness(int brightness)throws NoSuchMethodException {
		this.brightness = brightness;
    }

	@Override
	public int getBrightness()throws NoSuchMethodException {
		return brightness;
    }
    
	@Override
	public int getSaturation()throws NoSuchMethodException {
		return saturation;
    }
	@Override
	public void setColor(int color) throws NoSuchMethodException {
		// Reads the channels out of an ARGB int and drops alpha; the hue field is left as it was.
		colorRED = Color.red(color);
		colorGREEN = Color.green(color);
    	colorBLUE = Color.blue(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The HSV hue in degrees is rescaled to 0 to 100: pure green (120 degrees) gives 33 after
        // truncation.
        hueAngle = (int)((hsv[0]/360.0f)*100);
	}
	@Override
	public int getHueAngle()throws NoSuchMethodException {
		return hueAngle;
    }
	@Override
	public int getHue()throws NoSuchMethodException {
		return hue;
    }
	@Override
	public int getColor() throws NoSuchMethodException {
		// Color.rgb always yields an opaque colour built from the cached channels.
		return Color.rgb(colorRED, colorGREEN, colorBLUE);
    }
	/**
	 * R, G and B go at offsets 0, 2 and 4, and the odd bytes stay zero. The byte cast keeps the
	 * low 8 bits, so 255 is sent as -1, which editAccessory maps back to 255. The cached function
	 * status list is replaced by this single entry for LIGHT_EDIT_Color.
	 */
	@Override
	public int sendEditColor() {
		byte [] data = new byte[6];
		data[0] = (byte)colorRED;
		data[2] = (byte)colorGREEN;
		data[4] = (byte)colorBLUE;
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		this.getFunctionStatus().clear();
		Function_Status item = new Function_Status(FUNCTION_CODE.LIGHT_EDIT_Color, 3, data);
		this.getFunctionStatus().add(item);
		pN_Accessory.add( this );
		return iotcHACtrl.hacmd_28EditQueryFunction( uid,  pN_Accessory );
	}
	@Override
	public int sendEditColorHue(int hue) {
		// Caches hue before sending but does not recompute hueAngle, as setHue does.
		this.hue = hue;
		byte [] data = new byte[2];
		// The byte cast keeps the low 8 bits, so hue 200 is sent as -56, which editAccessory maps
		// back to 200; the second byte stays zero.
		data[0] = (byte)hue;
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		// Clearing the shared function status list drops any entries that editAccessory would
		// otherwise read.
		this.getFunctionStatus().clear();
		Function_Status item = new Function_Status(FUNCTION_CODE.LIGHT_EDIT_HUE, 1, data);
		this.getFunctionStatus().add(item);
		pN_Accessory.add( this );
		return iotcHACtrl.hacmd_28EditQueryFunction( uid, pN_Accessory );
	}	
	/**
	 * LIGHT_EDIT_Saturation matches the even case that editAccessory applies in its second pass.
	 */
	@Override
	public void sendChangeColorSaturation(int colorSaturation) {
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID =   aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Saturation;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add((short)colorSaturation);	
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();	
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction( uid,  1, 0,1,pAccessoryDataInfo );
	};
	/**
	 * LIGHT_EDIT_Color_Temperature matches the even case that editAccessory applies in its second
	 * pass.
	 */
	@Override
	public void sendChangeColorTemperature(int colorTemperature) {
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID =   aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Color_Temperature;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add((short)colorTemperature);	
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();	
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction( uid,  1, 0,1,pAccessoryDataInfo );
	};
	@Override
	 public void setColorTemperature(int colorTemperature) throws NoSuchMethodException {
		this.colorTemperature = colorTemperature;
	}
	@Override
	 public int getColorTemperature() throws NoSuchMethodException {
		return colorTemperature;
	}
	 
	 
	@Override
	public void setLight(int brightness, int colorR, int colorG, int colorB) {
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();	
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID =   aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = FUNCTION_CODE.LIGHT_EDIT_Brightness;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add((short)brightness);	
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction( uid,  1, 0,1,pAccessoryDataInfo );
	}

	
	


}
