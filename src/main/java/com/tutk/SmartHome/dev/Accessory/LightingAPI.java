/*
 * Declares the lighting contract that LightingAccessory implements. Send methods build edit
 * commands for the device, while set and get methods write and read cached state that
 * editAccessory fills from the function status list. Every method declares the checked
 * NoSuchMethodException, so callers must catch or rethrow it even where an implementation never
 * throws.
 */
package com.tutk.smarthome.dev.Accessory;

public interface LightingAPI {
	public 		void sendChangeLightingOpenStatus(int openStatus)throws NoSuchMethodException;
	public 		void sendChangeBrightness(int brightness)throws NoSuchMethodException;
	/**
	 * In LightingAccessory the request is built from the cached channels, so setColor or the
	 * channel setters must run first; the int is the controller's edit result.
	 */
	public		int sendEditColor()throws NoSuchMethodException;
	public		int sendEditColorHue(int hue)throws NoSuchMethodException;
	public 		void sendChangeColorSaturation(int saturation)throws NoSuchMethodException;
	public 		void sendChangeColorTemperature(int colorTemperature)throws NoSuchMethodException;
	void setLightingOpenStatus(int openStatus)throws NoSuchMethodException;
	/**
	 * @Description  Get Lighting Open Status.
	***/
	int getLightingOpenStatus()throws NoSuchMethodException;
	
	void setBrightness(int brightness)throws NoSuchMethodException;
 /**
 * @Description  Get Brightness.
***/
	int getBrightness()throws NoSuchMethodException;
	
/**
 * @Description  Get Saturation.
***/
	int getSaturation()throws NoSuchMethodException;
	
	void setColor(int color)throws NoSuchMethodException;
	/**
	 * @Description  Get HueAngle.
	***/
		int getHueAngle()throws NoSuchMethodException;
	    /**
		 * @Description  Get Color Hue.
		***/
	int getHue()throws NoSuchMethodException;
	/**
	 * @Description  Get Color.
	***/
	int getColor()throws NoSuchMethodException;
	void setColorTemperature(int colorTemperature)throws NoSuchMethodException;
	 /**
	 * @Description  Get ColorTemperature.
	***/
	int getColorTemperature()throws NoSuchMethodException;
	
	
	public void setLight(int brightness,int colorR,int colorG,int colorB) throws NoSuchMethodException;
	
	
}
