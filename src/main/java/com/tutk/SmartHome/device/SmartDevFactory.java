/*
 * Maps device class codes and accessory types to drawable and string resource IDs, and builds,
 * connects and disconnects smart-device objects. The lookups are plain switches. The two static
 * builders pick a concrete SmartDevBase subclass from the class code and attach the registration
 * listener, and only onStart_NewSmartDev also initialises the device and starts a connect. The
 * instance methods treat a class code with bit 0x8000 set as a UI-test device: they strip that bit
 * to find the real code, build a bare SmartDevBase for it, and skip connecting or disconnecting
 * it. deviceConnStatusString turns a device's connection state into a display label.
 */
package com.tutk.SmartHome.device;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

/**
 * The class holds no instance fields, so any instance behaves the same and the instance methods
 * could be called on a shared one.
 */
public class SmartDevFactory {
	public static final String TAG = "SmartDevFactory";
	/**
	 * Sentinel returned by getIconByClassCode and getTypeStringByClassCode when a code has no
	 * match; callers must compare against it, not 0, which is the no-match value of the first two
	 * lookups.
	 */
	public static final int NULLNUMBER = 5566;
	/**
	 * The initial value is overwritten on every path, and default sets 0, so 0 means no icon.
	 * Sampo_AIR_CONDITIONER and SmartIRRemote share the IR remote icon. Switching on a null enum
	 * throws NullPointerException.
	 */
	public static int getIconResIdByClasscode(ClassCode usDevClass) {
		int iconResourceId = R.drawable.icon_smart_outlet;
		switch(usDevClass) {
		case IP_Camera:
			iconResourceId = R.drawable.icon_ip_cam;
			break;
		case TUTK_Plug:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
		case AbocomOutlet:
		case SmartOutlet:
		case SmartOutlet_STT_TypeA:
			iconResourceId = R.drawable.icon_smart_outlet;
			break;
		case TUTK_Light:
		case Light_1_Dayang:
		case Light_2_Dayang:
			iconResourceId = R.drawable.icon_lighting;
			break;
		case TUTK_PIR:
		case PIR_1_Dayang:
			iconResourceId = R.drawable.icon_pir;
			break;
		case TUTK_Door:
		case Door_1_Dayang:
			iconResourceId = R.drawable.icon_door;
			break;
		case TUTK_Water:
			iconResourceId = R.drawable.icon_water;
			break;
		case TUTK_Smoke:
			iconResourceId = R.drawable.icon_smoke;
			break;
		case TUTK_Gas:
			iconResourceId = R.drawable.icon_gas;
			break;
		case TUTK_Siren:
		case Siren_1_Dayang:
			iconResourceId = R.drawable.icon_siren;
			break;
		case SmartPowerStrip:
			iconResourceId = R.drawable.icon_power_strip;
			break;
		case SmartOutlet_STT_TypeB:
			iconResourceId = R.drawable.icon_smart_plug;
			break;
		case SmartIRRemote:
			iconResourceId = R.drawable.icon_ir_remote;
			break;
		case Sampo_AIR_CONDITIONER:
			iconResourceId = R.drawable.icon_ir_remote;
			break;
		case TUTK_Vibrate:
			iconResourceId = R.drawable.icon_vibration;
			break;
		case TUTKGateway:
			iconResourceId = R.drawable.icon_gateway;
			break;
		default:
			iconResourceId = 0;
			break;
		}
		return iconResourceId;
	}
	/**
	 * List-style icons keyed by accessory type; AIR_CONDITIONER and LEAK_SENSOR fall back to the
	 * default icon, and any other unmatched type yields 0.
	 */
	public static int getIconResIdByAccessoryType(AccessoryType type) {
		int iconResourceId = R.drawable.icon_ipcam_list;
		switch(type) {
		case IPCAM:
		case IPCAMERA_SENSOR:
			iconResourceId = R.drawable.icon_ipcam_list;
			break;
		case PLUG:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			iconResourceId = R.drawable.icon_smartplug_list;
			break;
		case LIGHT:
		case Light_1_Dayang:
		case Light_2_Dayang:
			iconResourceId = R.drawable.icon_lighting_list;
			break;
		case PIR_SENSOR:
		case PIR_1_Dayang:
			iconResourceId = R.drawable.icon_pir_list;
			break;
		case DOOR_SENSOR:
		case Door_1_Dayang:
			iconResourceId = R.drawable.icon_door_list;
			break;
		case WATERLEAK_SENSOR:
			iconResourceId = R.drawable.icon_water_list;
			break;
		case SMOKE_SENSOR:
			iconResourceId = R.drawable.icon_smoke_list;
			break;
		case GAS_SENSOR:
			iconResourceId = R.drawable.icon_gas_list;
			break;
		case SIREN_SENSOR:
		case Siren_1_Dayang:
			iconResourceId = R.drawable.icon_siren;
			break;
		case GATEWAY:
			iconResourceId = R.drawable.icon_gateway;
			break;
		case AIR_CONDITIONER:
			iconResourceId = R.drawable.icon_default;
			break;
		case LEAK_SENSOR:
			iconResourceId = R.drawable.icon_default;
			break;
		case VIBRATE_SENSOR:
			iconResourceId = R.drawable.icon_vibration_list;
			break;
		default:
			iconResourceId = 0;
			break;
		}
		return iconResourceId;
	}
	/**
	 * Only the sensor and siren codes have entries here; every other code, including plugs, lights
	 * and the gateway, yields NULLNUMBER. It covers the same codes as getTypeStringByClassCode, so
	 * the two results can be paired.
	 */
	public static int getIconByClassCode(ClassCode usDevClassCode){
		int iconResourceId;
		switch (usDevClassCode) {
		case TUTK_PIR:
		case PIR_1_Dayang:
			iconResourceId = R.drawable.icon_pir_list;
			break;
		case TUTK_Siren:
		case Siren_1_Dayang:
			iconResourceId = R.drawable.icon_siren_list;
			break;
		case TUTK_Door:
		case Door_1_Dayang:
			iconResourceId = R.drawable.icon_door_list;
			break;
		case TUTK_Smoke:
			iconResourceId = R.drawable.icon_smoke_list;
			break;
		case TUTK_Gas:
			iconResourceId = R.drawable.icon_gas_list;
			break;
		case TUTK_Water:
			iconResourceId = R.drawable.icon_water_list;
			break;
		case TUTK_Vibrate:
			iconResourceId = R.drawable.icon_vibration_list;
			break;
		default:
			iconResourceId = NULLNUMBER;
			break;
		}
		return iconResourceId;
	}
	/**
	 * Returns a string resource ID (the activity title for the sensor type), despite the variable
	 * name; unmatched codes yield NULLNUMBER.
	 */
	public static int getTypeStringByClassCode(ClassCode usDevClassCode){
		int iconResourceId;
		switch (usDevClassCode) {
		case TUTK_PIR:
		case PIR_1_Dayang:
			iconResourceId = R.string.title_activity_pir;
			break;
		case TUTK_Siren:
		case Siren_1_Dayang:
			iconResourceId = R.string.title_activity_siren;
			break;
		case TUTK_Door:
		case Door_1_Dayang:
			iconResourceId = R.string.title_activity_door;
			break;
		case TUTK_Smoke:
			iconResourceId = R.string.title_activity_smoke;
			break;
		case TUTK_Gas:
			iconResourceId = R.string.title_activity_gas;
			break;
		case TUTK_Water:
			iconResourceId = R.string.title_activity_water;
			break;
		case TUTK_Vibrate:
			iconResourceId = R.string.title_activity_vibrate;
			break;
		default:
			iconResourceId = NULLNUMBER;
			break;
		}
		return iconResourceId;
	}
	/**
	 * True only for TUTKGateway; SmartOutlet_STT_TypeB and all other codes leave the result false.
	 */
	public static boolean getisWiFiOrGatewayByClassCode(ClassCode usDevClassCode){
		boolean isGateway = false;
		switch (usDevClassCode) {
		case TUTKGateway:
			isGateway = true;
			break;
		case SmartOutlet_STT_TypeB:
			break;
		}
		return isGateway;
	}
	/**
	 * Camera codes are built with the nickname, UID, the fixed user name "admin" and the password,
	 * and get their class code and listener set directly. Other supported codes get only the
	 * listener here, then initWithDb and connect below. Codes with no case, such as SmartOutlet,
	 * SmartIRRemote and SmartOutlet_STT_TypeB, leave the result null with no connect.
	 */
	public static SmartDevBase onStart_NewSmartDev(String strUid, ClassCode usClassCode, String strPassword, 
			String strProdName, String strDevNickName, int nAreaCode, IRegisterSmartDevListener aListener) {
		Glog.E("Kestrel","onStart_NewSmartDev,strUid:" + strUid);
		boolean bSuccess_Create_Smartdev = false;
		SmartDevBase new_smart_dev = null;
		
		switch(usClassCode) {
		case IP_Camera:
			new_smart_dev = new HomeAutomationCamera(strDevNickName, strUid,
					"admin", strPassword);
			new_smart_dev.musClassCode = usClassCode;
			new_smart_dev.listener = aListener;
			bSuccess_Create_Smartdev = true;
			break;
		case SmartOutlet_STT_TypeA:
			new_smart_dev = new Outlet_STT_PL();
			new_smart_dev.listener = aListener;
			bSuccess_Create_Smartdev = true;
			break;
		case AbocomOutlet:
			new_smart_dev = new Outlet_Abocom();
			new_smart_dev.listener = aListener;
			bSuccess_Create_Smartdev = true;
			break;
		case SmartPowerStrip:
		case Bilink4channelowerstrip: 
			new_smart_dev = new TUTKPowerStrip();
			new_smart_dev.listener = aListener;
			bSuccess_Create_Smartdev = true;
			break;
		case TUTK_PIR: 
		case TUTK_Plug:
		case TUTK_Siren: 
		case TUTK_Door: 
		case TUTK_Gas:
		case TUTK_Water:
		case TUTK_Vibrate:
		case TUTK_Smoke:
		case TUTK_Light:
		case Sampo_AIR_CONDITIONER:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
		case Light_1_Dayang:
		case Light_2_Dayang:
		case PIR_1_Dayang:
		case Siren_1_Dayang:
		case Door_1_Dayang:
		case TUTKGateway:	
			// Every sensor, plug, light and air-conditioner code, as well as the gateway itself,
			// is represented by a TUTK_Gateway object rather than a per-type class.
			new_smart_dev = new TUTK_Gateway();
			new_smart_dev.listener = aListener;
			bSuccess_Create_Smartdev = true;
			break;
		}
		
		// The success flag keeps this from dereferencing null for unmatched codes. The camera is
		// excluded because its constructor already took the credentials. The connect argument is
		// 15 * 1000 = 15000.
		if(bSuccess_Create_Smartdev && usClassCode != ClassCode.IP_Camera) {
			new_smart_dev.initWithDb(strUid, usClassCode, 
					strProdName, strDevNickName, strPassword, nAreaCode);
			new_smart_dev.connect(15 * 1000);
		}
		if (new_smart_dev!=null) {
			Glog.D("SmartDevFactory", "new_smart_dev" + new_smart_dev.toString());
		}
		return new_smart_dev;
	}
	/**
	 * Same code-to-class mapping as onStart_NewSmartDev but without the camera case, so IP_Camera
	 * returns null. Only the listener is set; no initWithDb or connect happens, so the caller must
	 * initialise the returned object.
	 */
	public static SmartDevBase onSetting_SmartDev(String strUid, ClassCode usClassCode, IRegisterSmartDevListener aListener) {
		SmartDevBase new_smart_dev = null;
		switch(usClassCode) {
		case SmartPowerStrip:
		case Bilink4channelowerstrip: 
			new_smart_dev = new TUTKPowerStrip();
			new_smart_dev.listener = aListener;
			break;
		case AbocomOutlet:
			new_smart_dev = new Outlet_Abocom();
			new_smart_dev.listener = aListener;
			break;
		case SmartOutlet_STT_TypeA:
			new_smart_dev = new Outlet_STT_PL();
			new_smart_dev.listener = aListener;
			break;
		case TUTK_PIR: 
		case TUTK_Plug:
		case TUTK_Siren: 
		case TUTK_Door: 
		case TUTK_Gas:
		case TUTK_Water:
		case TUTK_Vibrate:
		case TUTK_Smoke:
		case TUTK_Light:
		case Sampo_AIR_CONDITIONER:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
		case Light_1_Dayang:
		case Light_2_Dayang:
		case PIR_1_Dayang:
		case Siren_1_Dayang:
		case Door_1_Dayang:
		case TUTKGateway:
		
			new_smart_dev = new TUTK_Gateway();
			new_smart_dev.listener = aListener;
			break;
		}
		return new_smart_dev;
	}
	/**
	 * Builds and initialises a device from stored fields without a listener or a connect. For a
	 * real code, SmartOutlet_STT_TypeB maps to TUTKPowerStrip here, unlike the static builders.
	 * SmartOutlet, SmartIRRemote and IP_Camera return null silently, and any other unmatched code,
	 * e.g. Bilink4channelowerstrip, logs and returns null.
	 */
	public SmartDevBase createSmartDev(String uid, ClassCode usClassCode, 
			String strProdName, String strName, String strPwd, int nSmartLocId) {
		
		SmartDevBase new_smart_dev = null;
		ClassCode usRealClassCode = usClassCode;
		
		// Bit 0x8000 flags a test device: e.g. 0x8003 & 0x7fff = 0x0003 is looked up through
		// ClassCode.map. The flagged code, not the stripped one, is passed to initWithDb, so later
		// checks on it still see the flag.
		if((usClassCode.getValue() & 0x8000) != 0x000) {
			// Fake device for UI testing.
			usRealClassCode = ClassCode.map((short)(usClassCode.getValue() & 0x7fff));
			
			Glog.D(TAG, "--[createSmartDev]--------------"); 
			Glog.D(TAG, "- Fake device for test UI: %04X" + usRealClassCode);
			Glog.D(TAG, "------------------------------------"); 
			
			new_smart_dev = new SmartDevBase();
			new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
		}
		else {
			// Real Device
			
			switch(usRealClassCode) {
			case SmartOutlet_STT_TypeA:
				new_smart_dev = new Outlet_STT_PL();
				new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
				break;
			case Sampo_AIR_CONDITIONER:
			case TUTK_PIR: 
			case TUTK_Plug:
			case TUTK_Siren:
			case TUTK_Door:
			case TUTK_Gas:
			case TUTK_Water:
			case TUTK_Vibrate:
			case TUTK_Smoke:
			case TUTK_Light:	
			case Plug_1_Dayang:
			case Plug_2_Dayang:
			case Light_1_Dayang:
			case Light_2_Dayang:
			case PIR_1_Dayang:
			case Siren_1_Dayang:
			case Door_1_Dayang:
			case TUTKGateway:
			
				new_smart_dev = new TUTK_Gateway();
				new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
				break;
			case SmartPowerStrip:
			case SmartOutlet_STT_TypeB:
				new_smart_dev = new TUTKPowerStrip();
				new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
				break;
			case AbocomOutlet:
				new_smart_dev = new Outlet_Abocom();
				new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
				break;
			case SmartOutlet:
			case SmartIRRemote:
			case IP_Camera:
				break;
			default:
				Glog.D(TAG, "--[createSmartDev]--------------");
				Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + usRealClassCode);
				Glog.D(TAG, "------------------------------------");  
			}
		}
		return new_smart_dev;
	}
	
	/**
	 * Every supported real code gets connect(15 * 1000) = 15000, whatever branch it lands in. For
	 * a flagged code the stripped value is computed only for the log, and nothing connects. A null
	 * device or null musClassCode throws NullPointerException before any check.
	 */
	public void connect(SmartDevBase new_smart_dev) {
		ClassCode usRealClassCode = new_smart_dev.musClassCode;
		if((new_smart_dev.musClassCode.getValue() & 0x8000) != 0x000) {
			
			usRealClassCode = ClassCode.map((short)(new_smart_dev.musClassCode.getValue() & 0x7fff));
			Glog.D(TAG, "--[connect]--------------");
			Glog.D(TAG, "- Fake device for test UI: " + usRealClassCode);
			Glog.D(TAG, "------------------------------------");
		}
		else {
		
			switch(usRealClassCode) {
			case SmartPowerStrip:
				// SmartPowerStrip gets its own case here, but Bilink4channelowerstrip is not
				// listed, so it falls to default and is only logged.
				new_smart_dev.connect(15 * 1000);
				break;
			case SmartOutlet_STT_TypeA:
			case SmartOutlet_STT_TypeB:
				new_smart_dev.connect(15 * 1000);
				break;
			case AbocomOutlet:
			case TUTKGateway:
			case Sampo_AIR_CONDITIONER:
			case TUTK_PIR: 
			case TUTK_Plug:
			case TUTK_Siren:
			case TUTK_Door:
			case TUTK_Gas:
			case TUTK_Water:
			case TUTK_Vibrate:
			case TUTK_Smoke:
			case TUTK_Light:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
			case Light_1_Dayang:
			case Light_2_Dayang:
			case PIR_1_Dayang:
			case Siren_1_Dayang:
			case Door_1_Dayang:
			
				new_smart_dev.connect(15 * 1000);
				break;
			// These codes have no factory-built object in createSmartDev, so there is nothing to
			// connect.
			case SmartOutlet:
			case SmartIRRemote:
			case IP_Camera:
				break;
			default:
				Glog.D(TAG, "--[connect]--------------");
				Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + usRealClassCode);
				Glog.D(TAG, "------------------------------------");
			}
		}
	}
	
	/**
	 * Mirrors connect: each supported real code calls disconnect(), flagged test devices and
	 * SmartOutlet, SmartIRRemote and IP_Camera are skipped, and unlisted codes are only logged.
	 */
	public void disconnect(SmartDevBase new_smart_dev) {
		ClassCode usRealClassCode = new_smart_dev.musClassCode;
		if((new_smart_dev.musClassCode.getValue() & 0x8000) != 0x000) {
			
			usRealClassCode = ClassCode.map((short)(new_smart_dev.musClassCode.getValue() & 0x7fff));
			Glog.D(TAG, "--[disconnect]--------------");
			Glog.D(TAG, "- Fake device for test UI: " + usRealClassCode);
			Glog.D(TAG, "------------------------------------");
		}
		else {
		
			switch(usRealClassCode) {
			case SmartPowerStrip:
				new_smart_dev.disconnect();
				break;
			case SmartOutlet_STT_TypeA:
			case SmartOutlet_STT_TypeB:
				new_smart_dev.disconnect();
				break;
			case AbocomOutlet:
			case Sampo_AIR_CONDITIONER:
			case TUTK_PIR: 
			case TUTK_Plug:
			case TUTK_Siren:
			case TUTK_Door:
			case TUTK_Gas:
			case TUTK_Water:
			case TUTK_Vibrate:
			case TUTK_Smoke:
			case TUTK_Light:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
			case Light_1_Dayang:
			case Light_2_Dayang:
			case PIR_1_Dayang:
			case Siren_1_Dayang:
			case Door_1_Dayang:
			// Unlike connect, TUTKGateway is listed here next to the child device codes, with the
			// same effect.
			case TUTKGateway:
				new_smart_dev.disconnect();
				break;
			case SmartOutlet:
			case SmartIRRemote:
			case IP_Camera:
				break;
			default:
				Glog.D(TAG, "--[disconnect]--------------");
				Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + usRealClassCode);
				Glog.D(TAG, "------------------------------------");
				break;
			}
		}
	}
	
	/**
	 * Returns the literal text "null" if mConnStatus matches none of the four cases. In the error
	 * case the last IOTC error code is appended, e.g. -13 gives "Connect failed...-13". A null
	 * mConnStatus throws NullPointerException at the switch.
	 */
	public String deviceConnStatusString(SmartDevBase new_smart_dev) {
		String strConnStatus = "null";
		switch(new_smart_dev.mConnStatus) {
		case DevDisconnected:
			strConnStatus = "Disconnected";
			break;
			
		case DevConnecting:
			strConnStatus = "Connecting";
			break;
		case DevConnected:
			strConnStatus = "Connected";
			break;
		case DevConntError:
			strConnStatus = "Connect failed..." + 
					new_smart_dev.mLastIotcErrCode;
			break;
		}
		return strConnStatus;
	}
}
