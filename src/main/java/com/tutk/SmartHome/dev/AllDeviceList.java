/*
 * Keeps one shared registry of devices and their accessories in two static lists, which every
 * method here reads or changes. Lookups match on UID, and for accessories on UID plus AID, and
 * return the last match when there are several. The type and class code switches join the two
 * lists' views of a device type. get17CMDInfo walks the device list, either clearing a UID's
 * accessories or asking a gateway for its accessories one type at a time.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllDeviceList{
	/**
	 * Message id with its delay in milliseconds; 3000 ms is the 3 s the name refers to.
	 */
	public static final int				MSG_RESEND_CMD27_FOR_3S = 1;
	public static final int				MSG_RESEND_CMD27_FOR_3S_TIME = 3000;
	
	/**
	 * Devices keyed by mstrUid; gateways are stored here as TUTK_Gateway, which the gateway
	 * lookups and get17CMDInfo cast to.
	 */
	public static List <SmartDevBase> 	 mDeviceList;
	/**
	 * Accessories keyed by UID and AID; many accessories can share one UID, so UID-only lookups
	 * and removals act on just one of them.
	 */
	public static List <Accessory> 		 mAccessoryList;

	
	public static final boolean			 FLAG_IS_USE_PARSE_COM=false;//如果要使用Parse.com，此值为true
	
	static {
		// Each single call on these lists is synchronized; a loop made of several calls is not one
		// atomic step.
		mDeviceList =  Collections.synchronizedList(new ArrayList<SmartDevBase>());
		mAccessoryList = Collections.synchronizedList(new ArrayList<Accessory>());
	}
	
	/**
	 * Disconnects and removes the gateway, then removes every accessory carrying its UID; a null
	 * uid does nothing.
	 */
	public static void deleGatewayByUID(String uid){
		if(uid!=null && mDeviceList!=null && mAccessoryList!=null){

			TUTK_Gateway mDev=getGatewayByUID(uid);
			// Callers repeat this for each of a gateway's accessories, so it may be gone already.
			if(mDev!=null)
				mDev.disconnect();
			mDeviceList.remove(mDev);
			for(int Index=0; Index<mAccessoryList.size(); Index++){
				if(uid.equals(mAccessoryList.get(Index).getUID())){
					mAccessoryList.remove(Index);
					// Steps back because removal shifts the next element into this index; with
					// matches at 2 and 3, removing 2 moves the old 3 to 2, which is checked again.
					Index--;
				}
			}	
		}
	}
	
	/**
	 * Scans the whole list and keeps the last UID match; a non-gateway device with that UID throws
	 * ClassCastException; a null uid gives null.
	 */
	public static TUTK_Gateway getGatewayByUID(String uid){
		TUTK_Gateway mDevice = null;
		if(uid!=null){
			for (SmartDevBase sDBbuff : mDeviceList) {
				if(sDBbuff.mstrUid.equals(uid)){
					mDevice=(TUTK_Gateway) sDBbuff;
				}
			}
		}
		return mDevice;
	}
	
	// 查找网关并设置其指示灯状态
	public static TUTK_Gateway getGatewayByUID(String uid,boolean isRead){
		TUTK_Gateway mDevice = null;
		if(uid!=null){
			for (SmartDevBase sDBbuff : mDeviceList) {
				if(sDBbuff.mstrUid.equals(uid)){
					mDevice=(TUTK_Gateway) sDBbuff;
				}
			}
		}
		// Only a found gateway gets its isredlight written; when no UID matches, nothing changes
		// and null comes back.
		if(mDevice!=null)
			mDevice.isredlight=isRead;
		return mDevice;
	}
	
	
	/**
	 * Same last-match search as getGatewayByUID but with no cast, so any device type is returned.
	 */
	public static SmartDevBase getSmartDevBaseByUID(String uid){
		SmartDevBase mDevice = null;
		
		if(uid!=null)
			for (SmartDevBase sDBbuff : mDeviceList) {
				if(sDBbuff.mstrUid.equals(uid)){
					mDevice=sDBbuff;
				}
			}
		
		return mDevice;
	}
	
	
	/**
	 * Builds a new list, so later changes to it don't touch mDeviceList; it is empty when nothing
	 * matches.
	 */
	public static List<SmartDevBase> getSDBlistByClassCode(ClassCode classcode){
		List<SmartDevBase> list = Collections.synchronizedList(new ArrayList<SmartDevBase>());
		
		for (SmartDevBase sdbBuff : mDeviceList) {
			if(sdbBuff.musClassCode==classcode){
				list.add(sdbBuff);
			}
		}
		
		return list;
	}
	
	/**
	 * Not one-to-one: LEAK_SENSOR and WATERLEAK_SENSOR both give TUTK_Water, and IPCAMERA_SENSOR
	 * gives UNKNOWN, so classCodeToType cannot always restore the type. A null type throws
	 * NullPointerException.
	 */
	static ClassCode TypeToClassCode(AccessoryType type) {
		return switch (type) {
			case GATEWAY -> ClassCode.TUTKGateway;
			case LIGHT -> ClassCode.TUTK_Light;
			case PLUG -> ClassCode.TUTK_Plug;
			case IPCAM -> ClassCode.IP_Camera;
			case DOOR_SENSOR -> ClassCode.TUTK_Door;
			case SMOKE_SENSOR -> ClassCode.TUTK_Smoke;
			case WATERLEAK_SENSOR -> ClassCode.TUTK_Water;
			case PIR_SENSOR -> ClassCode.TUTK_PIR;
			case GAS_SENSOR -> ClassCode.TUTK_Gas;
			case VIBRATE_SENSOR -> ClassCode.TUTK_Vibrate;
			case IPCAMERA_SENSOR -> ClassCode.UNKNOWN;
			case LEAK_SENSOR -> ClassCode.TUTK_Water;
			case AIR_CONDITIONER -> ClassCode.Sampo_AIR_CONDITIONER;
			case SIREN_SENSOR -> ClassCode.TUTK_Siren;
			case Plug_1_Dayang -> ClassCode.Plug_1_Dayang;
			case Plug_2_Dayang -> ClassCode.Plug_2_Dayang;
			case Light_1_Dayang -> ClassCode.Light_1_Dayang;
			case Light_2_Dayang -> ClassCode.Light_2_Dayang;
			case PIR_1_Dayang -> ClassCode.PIR_1_Dayang;
			case Door_1_Dayang -> ClassCode.Door_1_Dayang;
			case Gateway_1_Dayang -> ClassCode.Gateway_1_Dayang;
			case Siren_1_Dayang -> ClassCode.Siren_1_Dayang;
			case BOX -> ClassCode.BOX;
			default -> ClassCode.UNKNOWN;
		};
	}

	public static AccessoryType classCodeToType(ClassCode classCode){
		AccessoryType accessoryType = switch (classCode) {
			case TUTKGateway -> AccessoryType.GATEWAY;
			case Sampo_AIR_CONDITIONER -> AccessoryType.AIR_CONDITIONER;
			case TUTK_Plug -> AccessoryType.PLUG;
			case TUTK_Light -> AccessoryType.LIGHT;
			case TUTK_PIR -> AccessoryType.PIR_SENSOR;
			case TUTK_Door -> AccessoryType.DOOR_SENSOR;
			case TUTK_Water -> AccessoryType.WATERLEAK_SENSOR;
			case TUTK_Smoke -> AccessoryType.SMOKE_SENSOR;
			case TUTK_Siren -> AccessoryType.SIREN_SENSOR;
			case TUTK_Gas -> AccessoryType.GAS_SENSOR;
			case TUTK_Vibrate -> AccessoryType.VIBRATE_SENSOR;
			case Plug_1_Dayang -> AccessoryType.Plug_1_Dayang;
			case Plug_2_Dayang -> AccessoryType.Plug_2_Dayang;
			case Light_1_Dayang -> AccessoryType.Light_1_Dayang;
			case Light_2_Dayang -> AccessoryType.Light_2_Dayang;
			case PIR_1_Dayang -> AccessoryType.PIR_1_Dayang;
			case Door_1_Dayang -> AccessoryType.Door_1_Dayang;
			case IP_Camera -> AccessoryType.IPCAM;
			case BOX -> AccessoryType.BOX;
            // Class codes with no case here, such as Siren_1_Dayang, Gateway_1_Dayang and UNKNOWN,
            // give null; a null classCode throws NullPointerException at the switch.
            default -> null;
        };
		return accessoryType;
	}
	
	/**
	 * IPCAMERA_SENSOR maps to UNKNOWN, so it selects devices whose class code is UNKNOWN.
	 */
	public static List<SmartDevBase> getSDBlistByAccType(AccessoryType type){
		ClassCode classcode = TypeToClassCode(type);
		return getSDBlistByClassCode(classcode);
	}
	public static void deleAccItem(Accessory acc){
		if(acc!=null && mAccessoryList!=null){
			mAccessoryList.remove(acc);
		}	
	}
	/**
	 * Removes only the last accessory matching both uid and aid.
	 */
	public static void deleAccItem(String uid,int aid){

		Accessory acc=getAccByUIDAID(uid, aid);
		
		if(acc!=null && mAccessoryList!=null){
			mAccessoryList.remove(acc);
		}	
	}
	/**
	 * Removes one accessory, the last one with this UID; the others under it stay.
	 */
	public static void deleAccItemByUID(String uid){

		Accessory acc=getAccByUID(uid);
		
		if(acc!=null && mAccessoryList!=null){
			mAccessoryList.remove(acc);
		}	
		
	}
	
	/**
	 * Replaces every entry matching uid and aid with acc; when none matches, nothing is added.
	 */
	public static void setAccByUIDAID(String uid, int aid, Accessory acc){
		if(uid!=null)
			for(int Index=0; Index<mAccessoryList.size(); Index++){
				if(mAccessoryList.get(Index).getUID().equals(uid) && mAccessoryList.get(Index).getAID()==aid){
					mAccessoryList.set(Index, acc);
				}
			}
	}
	
	public static Accessory getAccByUIDAID(String uid, int aid){
		Accessory mAcc=null;
		
		if(uid!=null && mAccessoryList!=null){
			for(Accessory accbuff:mAccessoryList){
				if(accbuff.getUID().equals(uid) && accbuff.getAID()==aid){
					mAcc=accbuff;
				}
			}
		}
		
		return mAcc;
	}
	
	public static Accessory getAccByUID(String uid){
		Accessory mAcc=null;
		
		if(uid!=null && mAccessoryList!=null)
			for(Accessory accbuff:mAccessoryList){
				if(accbuff.getUID().equals(uid)){
					mAcc=accbuff;//返回uid下的最后一个acc
				}
			}
		
		return mAcc;
	}
	
	
	/**
	 * Keeps the list order of mAccessoryList; the result is a new list, empty when nothing
	 * matches.
	 */
	public static List<Accessory> getAcclist(AccessoryType type){
		
		List<Accessory> list = Collections.synchronizedList(new ArrayList<Accessory>());
		
		if(mAccessoryList!=null)
			for(Accessory accBuff:mAccessoryList){
				if(accBuff.getType().equals(type)){
					list.add(accBuff);
				}
			}
		
		return list;
	}
	
	/**
	 * An accessory is added once for each matching entry in type, so [PLUG, PLUG] lists every plug
	 * twice.
	 */
	public static List<Accessory> getAcclist(List<AccessoryType> type){
		
		List<Accessory> list = Collections.synchronizedList(new ArrayList<Accessory>());
		
		if(mAccessoryList!=null)
			for(Accessory accBuff:mAccessoryList){
				for(AccessoryType typeBuff:type){
					if(accBuff.getType().equals(typeBuff)){
						list.add(accBuff);
					}
				}
			}
		
		return list;
	}
	
	
	

	/**
	 * Returns cmdCount plus the number of cmd24GetAllAccessory requests sent. With cmdCount 0, one
	 * matching gateway and three types, it sends three requests, blocks about 450 ms and returns
	 * 3.
	 */
	public static int get17CMDInfo(IRegisterGatewaySensorListener iface, String strUid,List<Integer> accType,int cmdCount){
		for(int Index_sdb=0; Index_sdb<mDeviceList.size(); Index_sdb++){//sdb
			
			// Runs once per device in mDeviceList, so with three devices up to three accessories
			// of strUid are removed.
			if(accType==null){
				deleAccItemByUID(strUid);
			}else if(accType.size()==0){
				deleAccItemByUID(strUid);
			}else{
				for(int Index_aid=0;Index_aid<accType.size();Index_aid++){//aid
					// Unlike the other lookups here, this match ignores case.
					if(strUid.equalsIgnoreCase(mDeviceList.get(Index_sdb).mstrUid)){
						TUTK_Gateway dev=(TUTK_Gateway)mDeviceList.get(Index_sdb);
						dev.delegate_Gateway_Sensor=iface;
						// The gateway's listener is set and its accessory list cleared before each
						// request.
						dev.pAccessory.clear();	
						cmdCount++;
						dev.cmd24GetAllAccessory(AccessoryType.map(accType.get(Index_aid)));
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							// The interrupt is only printed; the loop goes on to the next request.
							e.printStackTrace();
						}
					}
				}
			}
		
		}	
		return cmdCount;
		
	}
	
	/**
	 * True if any accessory matches uid and aid; the whole list is scanned.
	 */
	public static boolean haveAccessory(String uid, int aid){
		boolean res=false;
		
		if(uid!=null)
			for(Accessory accbuff:mAccessoryList){
				if(accbuff.getUID().equals(uid) && accbuff.getAID()==aid){
					res=true;
				}
			}
		
		
		return res;
	}
	
	/**
	 * True if any device has this UID, compared case-sensitively.
	 */
	public static boolean haveSmartDevBase(String uid){
		boolean res=false;
		
		if(uid!=null)
			for (SmartDevBase sDBbuff : mDeviceList) {
				if(sDBbuff.mstrUid.equals(uid)){
					res=true;
				}
			}
		
		return res;
	}

}
