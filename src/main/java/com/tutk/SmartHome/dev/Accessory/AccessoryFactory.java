/*
 * Builds accessory objects from byte payloads for one UID and keeps their function-status lists
 * current. Each payload record holds a one-byte AID, a four-byte little-endian type code mapped
 * through AccessoryType.map, and function entries made of a code, a value count and that many
 * two-byte values. newAccessory picks the concrete class for the type, the parsers fill its
 * Function_Status list, and editAccessory then passes the object to its class's own editAccessory.
 * The 19/24 parsers read whole accessories with all their functions; the 27/28 parsers read one
 * function per record and merge records that belong to the same accessory.
 */
package com.tutk.smarthome.dev.Accessory;

import android.util.Log;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting1Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting2Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlug1Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangSiren1Accessory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static methods and no shared state, so calls may come in any order; each parser keeps
 * its own read index into the payload.
 */
public class AccessoryFactory {

	/**
	 * Returns one byte per value, or null when nFunctionCodeAmount is 0; _V_FCI must hold at least
	 * 2*nFunctionCodeAmount bytes or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] byteTo_V_FunctionCodeInfo(Function_Status pFunction_Status){
		byte[] V_FunctionCodeInfo = null;
		int idx=0;//nAmount_V_FCI*2(2byte)

		if(pFunction_Status.nFunctionCodeAmount==0){
			V_FunctionCodeInfo = null;
		}else{
			V_FunctionCodeInfo = new byte[pFunction_Status.nFunctionCodeAmount];

			// With exactly two values, the byte cast keeps only the low eight bits, to which the
			// shifted and 0xff00-masked first byte adds nothing, so each output is the pair's
			// second byte: {0x34,0x12} gives 0x12.
			if(pFunction_Status.nFunctionCodeAmount == 2) {
                for(int vCount=0;vCount<pFunction_Status.nFunctionCodeAmount;vCount++){
                    V_FunctionCodeInfo[vCount]=(byte)((pFunction_Status._V_FCI[idx]>>>8&0xff00)|(pFunction_Status._V_FCI[idx+1]&0xff));
                    idx+=2;
                }
            }else{
                // For any other count the cast again keeps the low eight bits, which here come
                // from the pair's first byte: {0x34,0x12} gives 0x34.
                for(int vCount=0;vCount<pFunction_Status.nFunctionCodeAmount;vCount++){
                    V_FunctionCodeInfo[vCount]=(byte)(((pFunction_Status._V_FCI[idx]&0xff)|pFunction_Status._V_FCI[idx+1]<<8&0xffff)&0xffff);
                    idx+=2;
                }
            }
		}
		return V_FunctionCodeInfo;
	}

    /**
     * Decodes each byte pair in _V_FCI as an unsigned little-endian 16-bit value in 0..65535;
     * returns null for a zero count and needs 2*count bytes in _V_FCI.
     */
    public static int[] intTo_V_FunctionCodeInfo(Function_Status pFunction_Status){
        int[] V_FunctionCodeInfo = null;
        int idx=0;//nAmount_V_FCI*2(2byte)

        if(pFunction_Status.nFunctionCodeAmount==0){
            V_FunctionCodeInfo = null;
        }else{
            V_FunctionCodeInfo = new int[pFunction_Status.nFunctionCodeAmount];
            Log.d("shen", "ArraysToInt = " + Arrays.toString(pFunction_Status._V_FCI));
            for(int vCount=0;vCount<pFunction_Status.nFunctionCodeAmount;vCount++){
                // The shift sign-extends the high byte and the 0xffff mask cuts it back:
                // {0x34,0x12} gives 0x1234 = 4660, and {0x00,0x80} gives 0x8000 = 32768, not a
                // negative number.
                V_FunctionCodeInfo[vCount]=((pFunction_Status._V_FCI[idx]&0xff)|pFunction_Status._V_FCI[idx+1]<<8&0xffff)&0xffff;
                idx+=2;
            }
            Log.d("shen", "ArraysToInt = " + Arrays.toString(V_FunctionCodeInfo));
        }
        return V_FunctionCodeInfo;
    }

    /**
     * Performs the same little-endian decoding as intTo_V_FunctionCodeInfo, with the same null
     * result for a zero count and the same length precondition.
     */
    public static int[] byteTo_V_FunctionCodeInfoParseConversion(Function_Status pFunction_Status){
		int[] V_FunctionCodeInfo = null;
		int idx=0;//nAmount_V_FCI*2(2byte)

		if(pFunction_Status.nFunctionCodeAmount==0){
            V_FunctionCodeInfo = null;
		}else{
            V_FunctionCodeInfo = new int[pFunction_Status.nFunctionCodeAmount];
			Log.d("shen", "ArraysToInt = " + Arrays.toString(pFunction_Status._V_FCI));
            for(int vCount=0;vCount<pFunction_Status.nFunctionCodeAmount;vCount++){
                V_FunctionCodeInfo[vCount]=((pFunction_Status._V_FCI[idx]&0xff)|pFunction_Status._V_FCI[idx+1]<<8&0xffff)&0xffff;
                idx+=2;
            }
			Log.d("shen", "ArraysToInt = " + Arrays.toString(V_FunctionCodeInfo));
		}
		return V_FunctionCodeInfo;
	}

	/**
	 * Returns null for a null type and for any type without a case here, including IPCAM and BOX,
	 * which only the other overload builds; byteTo_N_19_24_DataInfo treats that null as an unknown
	 * type.
	 */
	public static Accessory newAccessory(String uid, int aid, AccessoryType type, int functionAmount){
        AccessoryBase cAccessory = null;
        if(type==null)
            return cAccessory;
		switch (type) {
            case GATEWAY:
                cAccessory = new GatewayAccessory();
                break;
            case LIGHT:
                cAccessory = new LightingAccessory();
                break;
            case PLUG:
                cAccessory = new SmartPlugAccessory();
                break;

            case DOOR_SENSOR:
            case SMOKE_SENSOR:
            case WATERLEAK_SENSOR:
            case PIR_SENSOR:
            case GAS_SENSOR:
            case VIBRATE_SENSOR:
            case LEAK_SENSOR:
            case SIREN_SENSOR:
                // All listed sensor types share TriggeredTypeAccessory and differ in the type set
                // below.
                cAccessory = new TriggeredTypeAccessory();
                break;
            case AIR_CONDITIONER:
                cAccessory = new SampoAirConditionerAccessory();
                break;

            case Light_1_Dayang:
                cAccessory = new DayangLighting1Accessory();
                break;

            case Light_2_Dayang:
                cAccessory = new DayangLighting2Accessory();
                break;

            case Plug_1_Dayang:
                cAccessory = new DayangPlug1Accessory();
                break;

            // Plug_2_Dayang is built as DayangPlug1Accessory, which matches the cast editAccessory
            // applies to it.
            case Plug_2_Dayang:
                cAccessory = new DayangPlug1Accessory();
                break;

            // The Dayang PIR and door types reuse TriggeredTypeAccessory, matching the cast in
            // editAccessory.
            case PIR_1_Dayang:
                cAccessory = new TriggeredTypeAccessory();
                break;

            case Door_1_Dayang:
                cAccessory = new TriggeredTypeAccessory();
                break;

            case Siren_1_Dayang:
                cAccessory = new DayangSiren1Accessory();
                break;

            default:
                return cAccessory;
        }

        if(cAccessory!=null){
            // Every built accessory gets the caller's UID, AID, type and function count;
            // byteTo_N_19_24_DataInfo later uses that count to decide how many function entries to
            // read.
            cAccessory.setUID(uid);
            cAccessory.setAID(aid);
            cAccessory.setType(type);
            cAccessory.setFunctionAmount(functionAmount);
        }
        return cAccessory;
	}

    /**
     * Unlike the overload above, this one has no null check, so a null type makes the switch throw
     * NullPointerException; it also builds IPCAM and BOX accessories and records a database key
     * and avatar path.
     */
    public static Accessory newAccessory(int databasePrimaryKey, String uid, int aid, AccessoryType type, String avatorPath, int functionAmount){
        AccessoryBase cAccessory = null;
        switch (type) {
            case GATEWAY:
                cAccessory = new GatewayAccessory();
                break;
            case LIGHT:
                cAccessory = new LightingAccessory();
                break;
            case PLUG:
                cAccessory = new SmartPlugAccessory();
                break;
            case IPCAM:
                cAccessory = new IPCamAccessory();
                break;

            case DOOR_SENSOR:
            case SMOKE_SENSOR:
            case WATERLEAK_SENSOR:
            case PIR_SENSOR:
            case GAS_SENSOR:
            case VIBRATE_SENSOR:
            case LEAK_SENSOR:
            case SIREN_SENSOR:
                cAccessory = new TriggeredTypeAccessory();
                break;
            case AIR_CONDITIONER:
                cAccessory = new SampoAirConditionerAccessory();
                break;

            case Light_1_Dayang:
                cAccessory = new DayangLighting1Accessory();
                break;

            case Light_2_Dayang:
                cAccessory = new DayangLighting2Accessory();
                break;

            case Plug_1_Dayang:
                cAccessory = new DayangPlug1Accessory();
                break;

            case Plug_2_Dayang:
                cAccessory = new DayangPlug1Accessory();
                break;

            case PIR_1_Dayang:
                cAccessory = new TriggeredTypeAccessory();
                break;

            case Door_1_Dayang:
                cAccessory = new TriggeredTypeAccessory();
                break;

            case Siren_1_Dayang:
                cAccessory = new DayangSiren1Accessory();
                break;


            case BOX:
                cAccessory = new BoxAccessory();
                break;
            default:
                return cAccessory;
        }
        if(cAccessory!=null){
            cAccessory.setDatabasePrimaryKey(databasePrimaryKey);
            cAccessory.setUID(uid);
            cAccessory.setAID(aid);
            cAccessory.setType(type);
            cAccessory.setAvatorPath(avatorPath);
            cAccessory.setFunctionAmount(functionAmount);
        }
        return cAccessory;
    }

    /**
     * Runs the type's own editAccessory on the object in place and returns the same reference; an
     * accessory with a null function-status list comes back untouched. Each cast assumes
     * newAccessory built the object for the same type, since any other runtime class throws
     * ClassCastException.
     */
    public static Accessory editAccessory(Accessory accesaory){
        if(accesaory.getFunctionStatus()==null)
            return accesaory;

        switch (accesaory.getType()) {
            case GATEWAY:
                GatewayAccessory.editAccessory((GatewayAccessory)accesaory);
                break;
            case LIGHT:
                LightingAccessory.editAccessory((LightingAccessory)accesaory);
                break;
            case PLUG:
                SmartPlugAccessory.editAccessory((SmartPlugAccessory)accesaory);
                break;
            case DOOR_SENSOR:
            case SMOKE_SENSOR:
            case WATERLEAK_SENSOR:
            case PIR_SENSOR:
            case GAS_SENSOR:
            case VIBRATE_SENSOR:
            case LEAK_SENSOR:
            case SIREN_SENSOR:
                TriggeredTypeAccessory.editAccessory((TriggeredTypeAccessory)accesaory);
                break;
            case AIR_CONDITIONER:
                SampoAirConditionerAccessory.editAccessory((SampoAirConditionerAccessory) accesaory);
                break;

            case Light_1_Dayang:
                DayangLighting1Accessory.editAccessory((DayangLighting1Accessory)accesaory);
                break;

            case Light_2_Dayang:
                DayangLighting2Accessory.editAccessory((DayangLighting2Accessory)accesaory);
                break;

            // Both Dayang plug types share DayangPlug1Accessory's edit step because newAccessory
            // builds both as that class.
            case Plug_1_Dayang:
            case Plug_2_Dayang:
                Log.d("shen", "kkkkkk == ");
                DayangPlug1Accessory.editAccessory((DayangPlug1Accessory)accesaory);
                break;

            case PIR_1_Dayang:
            case Door_1_Dayang:
                TriggeredTypeAccessory.editAccessory((TriggeredTypeAccessory)accesaory);
                break;

            case Siren_1_Dayang:
                DayangSiren1Accessory.editAccessory((DayangSiren1Accessory)accesaory);
                break;

            // IPCAM, BOX and any type without a case are returned unchanged.
            default:
                return accesaory;
        }
        return accesaory;
    }

    /**
     * Parses nAmount whole accessory records into a new array of that length: AID (1 byte), type
     * (4 bytes), function count (1 byte), then per function a code byte, a value-count byte and
     * the two-byte values. Returns null for a non-positive count or null data; slots that could
     * not be parsed stay null.
     */
    static public Accessory[] byteTo_N_19_24_DataInfo(String uid, int nAmount, byte[] nN_DataInfo) {
        Accessory[] cAccessory = null;
        int idx=0;//1byte
        if(nAmount<=0 || nN_DataInfo==null)
            return cAccessory;
        cAccessory = new Accessory[nAmount];

        // Example: bytes 03 | 01 00 00 00 | 01 | 05 01 | 64 00 give AID 3, type code 1 and one
        // function with code 5 and one value, whose bytes 64 00 decode to 100 through
        // intTo_V_FunctionCodeInfo.
        for(int nCount=0;nCount<nAmount;nCount++){
            cAccessory[nCount] = null;
            // Six bytes cover the record header; a short header logs and leaves the slot null, and
            // since idx does not move, every later slot fails the same way.
            if(idx+6<=nN_DataInfo.length){
                int pAID = nN_DataInfo[idx++]&0xFF;
                byte[] bType = new byte[4];
                System.arraycopy(nN_DataInfo, idx, bType, 0, bType.length);
                idx+=bType.length;
                int pAccessoryType = Packet.byteArrayToInt_Little(bType);
                // The function count is read without the 0xFF mask, so a byte of 0x80 or more
                // becomes negative and the function loop below runs zero times.
                int pFunctionAmount = nN_DataInfo[idx++];

                cAccessory[nCount] = AccessoryFactory.newAccessory(uid,pAID,AccessoryType.map(pAccessoryType),pFunctionAmount);
                // An unknown type logs and ends the parse, leaving this slot and all later ones
                // null.
                if(cAccessory[nCount]==null){
                    Glog.E("byteTo_N_19_24_DataInfo","Unknown accessory type:"+pAccessoryType);
                    break;
                }
                // The loop is bounded by the count stored on the accessory, which newAccessory
                // copied from the record.
                for(int kCount=0;kCount<cAccessory[nCount].getFunctionAmount();kCount++){
                    if(idx+2<=nN_DataInfo.length){
                        Function_Status pFunction_Status = new Function_Status();
                        pFunction_Status.nFunctionCode = nN_DataInfo[idx++]&0xFF;
                        pFunction_Status.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
                        // Each value takes two bytes, so a value count of 3 needs 6 bytes; if
                        // fewer remain, this accessory keeps only the functions read so far and
                        // still goes through editAccessory.
                        byte[] buff_V_FCI= new byte[pFunction_Status.nFunctionCodeAmount*2];
                        if(idx+buff_V_FCI.length>nN_DataInfo.length)
                            break;
                        System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
                        idx+=buff_V_FCI.length;
                        pFunction_Status._V_FCI = buff_V_FCI;

                        // The add branch runs when size ≤ kCount, but add(kCount, …) only succeeds
                        // when size equals kCount, as it does when the list starts empty and gains
                        // one entry per pass; an entry already at kCount is overwritten.
                        if(cAccessory[nCount].getFunctionStatus().size()<=kCount){
                            cAccessory[nCount].getFunctionStatus().add(kCount, pFunction_Status);
                        }else{
                            cAccessory[nCount].getFunctionStatus().set(kCount, pFunction_Status);
                        }
                    } else {
                        break;
                    }
                }
                //special item check
                cAccessory[nCount] = AccessoryFactory.editAccessory(cAccessory[nCount]);
            }else{
                Glog.E("byteTo_N_19_24_DataInfo","Data length Error");
            }
        }
        return cAccessory;
    }

    /**
     * Updates an existing array in place from a payload in the same layout as
     * byteTo_N_19_24_DataInfo, pairing records with slots purely by position. Returns null for a
     * non-positive count or null data, otherwise the array passed in.
     */
    static public Accessory[] byteTo_N_19_24_DataInfoAdd(String uid, int nAmount, byte[] nN_DataInfo, Accessory[] cAccessory) {
        int idx=0;//1byte
        if(nAmount<=0 || nN_DataInfo==null)
            return null;

        for(int nCount=0;nCount<nAmount;nCount++){
            // Parsing ends at the first missing slot, including when the array is null or shorter
            // than nAmount.
            if(cAccessory==null || nCount>=cAccessory.length || cAccessory[nCount]==null)
                break;
            if(idx+6<=nN_DataInfo.length){
                int pAID = nN_DataInfo[idx++]&0xFF;
                byte[] bType = new byte[4];
                System.arraycopy(nN_DataInfo, idx, bType, 0, bType.length);
                idx+=bType.length;
                int pAccessoryType = Packet.byteArrayToInt_Little(bType);
                int pFunctionAmount = nN_DataInfo[idx++];

                // This loop uses the count from the payload, not the accessory's stored function
                // amount.
                for(int kCount=0;kCount<pFunctionAmount;kCount++){
                    if(idx+2<=nN_DataInfo.length){
                        Function_Status pFunction_Status = new Function_Status();
                        pFunction_Status.nFunctionCode = nN_DataInfo[idx++]&0xFF;
                        pFunction_Status.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
                        byte[] buff_V_FCI= new byte[pFunction_Status.nFunctionCodeAmount*2];
                        if(idx+buff_V_FCI.length>nN_DataInfo.length)
                            break;
                        System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
                        idx+=buff_V_FCI.length;
                        pFunction_Status._V_FCI = buff_V_FCI;
                        boolean isAdd = true;
                        // A status with the same function code is replaced by removing the old
                        // entry and appending the new one at the end, so the replaced entry
                        // changes position; only the first match is replaced.
                        for (int i=0;i<cAccessory[nCount].getFunctionStatus().size();i++){
                            if(cAccessory[nCount].getFunctionStatus().get(i).nFunctionCode==pFunction_Status.nFunctionCode){
                                cAccessory[nCount].getFunctionStatus().remove(i);
                                cAccessory[nCount].getFunctionStatus().add(pFunction_Status);
                                isAdd = false;
                                break;
                            }
                        }

                        // A new code is inserted at its position in the record, clamped to the
                        // list size: with two entries and kCount 5 it goes to index 2.
                        if(isAdd)
                            cAccessory[nCount].getFunctionStatus().add(Math.min(kCount, cAccessory[nCount].getFunctionStatus().size()), pFunction_Status);

                    } else {
                        break;
                    }
                }
                //special item check
                cAccessory[nCount] = AccessoryFactory.editAccessory(cAccessory[nCount]);
            }else{
                Glog.E("byteTo_N_19_24_DataInfo","Data length Error");
            }
        }
        return cAccessory;
    }

    /**
     * Reads one function per record: AID (1 byte), type (4 bytes), function code, value count and
     * the two-byte values, so the shortest record is 7 bytes. Each record becomes its own
     * accessory with a function amount of 1, and parse_N_27_28_AccMerger joins consecutive records
     * of the same accessory. Returns null for a non-positive count, null data or any unknown type.
     */
    static public Accessory[] parse_N_27_28_DataInfo(String uid, int nAmount, byte[] nN_DataInfo) {
        if(nAmount<=0 || nN_DataInfo==null)
            return null;
        // The array's runtime type is AccessoryBase[], so each stored element must be an
        // AccessoryBase; newAccessory returns only AccessoryBase subclasses, and anything else
        // would throw ArrayStoreException.
        Accessory[] cAccessory = new AccessoryBase[nAmount];
        Accessory[] pAccessory = null;
        int idxAID=0;//1byte
        int idx=0;//1byte

        // Example: two records for AID 3, type code 1, with function codes 5 and 6 give two
        // single-status accessories, which the merger turns into one accessory with both statuses
        // and a function amount of 2.
        for(int nCount=0;nCount<nAmount;nCount++){
            if(idx+7<=nN_DataInfo.length){
                int pAID = nN_DataInfo[idx++]&0xFF;
                byte[] bType = new byte[4];
                System.arraycopy(nN_DataInfo, idx, bType, 0, bType.length);
                idx+=bType.length;
                int pAccessoryType = Packet.byteArrayToInt_Little(bType);

                // An unknown type returns at once, and since pAccessory is still null, records
                // already parsed are discarded.
                cAccessory[nCount] = AccessoryFactory.newAccessory(uid, pAID, AccessoryType.map(pAccessoryType), 1);
                if(null==cAccessory[nCount])
                    return pAccessory;

                // When the built accessory does not match the record's AID and type, idx rewinds
                // to idxAID and this slot stays null, to be dropped by the merger.
                if(cAccessory[nCount].getAID()!=pAID || cAccessory[nCount].getType()!=AccessoryType.map(pAccessoryType)){
                    idx=idxAID;
                    Glog.E("parse_N_27_28_DataInfo","Find by "+nCount+":not found this 'AID':"+pAID+" and 'Type':"+pAccessoryType);
                    continue;
                }

                Function_Status pFunction_Status = new Function_Status();
                pFunction_Status.nFunctionCode = nN_DataInfo[idx++]&0xFF;
                pFunction_Status.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
                byte[] buff_V_FCI= new byte[pFunction_Status.nFunctionCodeAmount*2];
                if(idx+buff_V_FCI.length>nN_DataInfo.length){
                    Glog.E("parse_N_27_28_DataInfo","Data length Error");
                    break;
                }
                System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
                idx+=buff_V_FCI.length;
                pFunction_Status._V_FCI = buff_V_FCI;

                cAccessory[nCount].getFunctionStatus().add(pFunction_Status);

                idxAID+=idx;
            }else{
                // A short record logs and leaves the slot null without moving idx.
                Glog.E("parse_N_27_28_DataInfo","Data length Error");
            }
        }
        // merge consecutive entries of the same accessory
        cAccessory = parse_N_27_28_AccMerger(cAccessory);
        // The merger has removed null slots, so the returned array can be shorter than nAmount.
        pAccessory = cAccessory;

        return pAccessory;
    }

    /**
     * Drops null slots, then folds each accessory into its predecessor when both have equal UID,
     * AID and type, so only neighbours merge: A, A, B becomes A, B, but A, B, A stays three
     * entries. Needs a non-null array and non-null UIDs on the entries compared.
     */
    static public Accessory[] parse_N_27_28_AccMerger(Accessory[] sAccessory) {
        ArrayList<Accessory> pN_Accessory = new ArrayList<>();
        for(int i=0;i<sAccessory.length;i++){
            if(sAccessory[i]!=null)
                pN_Accessory.add(sAccessory[i]);
        }

        Log.d("shen", "kkkkkk = " + sAccessory.length + "   " + pN_Accessory.size());

        for(int i=0;i<pN_Accessory.size();i++){
            if( (i+1)<pN_Accessory.size() && pN_Accessory.get(i).getUID().equals(pN_Accessory.get(i+1).getUID()) &&
                    pN_Accessory.get(i).getAID() == pN_Accessory.get(i+1).getAID() && pN_Accessory.get(i).getType() == pN_Accessory.get(i+1).getType()){
                for(int j=0;j<pN_Accessory.get(i+1).getFunctionStatus().size();j++){
                    pN_Accessory.get(i).getFunctionStatus().add(pN_Accessory.get(i+1).getFunctionStatus().get(j));
                    // The amount grows by one per moved status, so an accessory with amount 1 that
                    // absorbs one status ends at 2.
                    pN_Accessory.get(i).setFunctionAmount(pN_Accessory.get(i).getFunctionAmount()+1);
                }
                pN_Accessory.remove(i+1);
                // Stepping i back re-checks the same entry against its new neighbour, so a run of
                // three matching entries collapses into one.
                i--;
            }
        }

        Accessory[] accessories = new AccessoryBase[pN_Accessory.size()];
        for(int i=0;i<pN_Accessory.size();i++){
            accessories[i] = pN_Accessory.get(i);
            // editAccessory runs once per merged accessory, after all its statuses are in place.
            accessories[i]=AccessoryFactory.editAccessory(accessories[i]);
        }

        return accessories;
    }


    /**
     * Updates the accessories in pAccessory from a 27/28 payload, pairing records with slots in
     * order; returns the same array, unchanged when either argument is null.
     */
    static public Accessory[] _N_27_28_DataInfoMergerAcc(Accessory[] pAccessory, int nAmount, byte[] nN_DataInfo) {
        if(pAccessory==null || nN_DataInfo==null)
            return pAccessory;

        int idxAID=0;//1byte
        int idx=0;//1byte

        for(int nCount=0;nCount<nAmount;nCount++){
                // Stops at the first slot past the array end or holding null, or when fewer than
                // the 7 bytes of a minimal record remain.
                if(nCount>=pAccessory.length || pAccessory[nCount]==null || idx+7>nN_DataInfo.length){
                    Glog.E("parse_N_27_28_DataInfo","Data length Error");
                    break;
                }
                int pAID = nN_DataInfo[idx++]&0xFF;
                byte[] bType = new byte[4];
                System.arraycopy(nN_DataInfo, idx, bType, 0, bType.length);
                idx+=bType.length;
                int pAccessoryType = Packet.byteArrayToInt_Little(bType);

                // On an AID or type mismatch, idx rewinds to idxAID, the start of the unread
                // record, so the same record is tried against the next slot: if slot 0 holds AID 2
                // and the record is for AID 3, slot 1 is compared next.
                if(pAccessory[nCount].getAID()!=pAID || pAccessory[nCount].getType()!=AccessoryType.map(pAccessoryType)){
                    idx=idxAID;
                    Glog.E("parse_N_27_28_DataInfo",String.format("parse_N_27_28_DataInfo: not found this 'AID %d' and 'Type%d'", pAID, pAccessoryType));
                    continue;
                }

                boolean isHas = false;

                Function_Status pFunction_Status = new Function_Status();
                pFunction_Status.nFunctionCode = nN_DataInfo[idx++]&0xFF;
                pFunction_Status.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
                byte[] buff_V_FCI= new byte[pFunction_Status.nFunctionCodeAmount*2];
                if(idx+buff_V_FCI.length>nN_DataInfo.length){
                    Glog.E("parse_N_27_28_DataInfo","Data length Error");
                    break;
                }
                System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
                idx+=buff_V_FCI.length;
                pFunction_Status._V_FCI = buff_V_FCI;

                // Net effect of this block and the next: a non-empty list is cleared and ends with
                // only the new status and a function amount of 1, while an empty list just gets
                // the status appended and its amount raised by one.
                if(pAccessory[nCount].getFunctionStatus().size()>0){
                    /*清除舊有並且重新記錄*/
                    pAccessory[nCount].getFunctionStatus().clear();
                    pAccessory[nCount].setFunctionAmount(0);
                    for (int i=0;i<pAccessory[nCount].getFunctionStatus().size();i++){
                        if(pAccessory[nCount].getFunctionStatus().get(i).nFunctionCode==pFunction_Status.nFunctionCode){
                            pAccessory[nCount].getFunctionStatus().remove(i);
                            pAccessory[nCount].getFunctionStatus().add(pFunction_Status);
                            isHas=true;
                        }
                    }
                }

                if(!isHas){
                    pAccessory[nCount].setFunctionAmount(pAccessory[nCount].getFunctionAmount() + 1);
                    pAccessory[nCount].getFunctionStatus().add(pFunction_Status);
                }

                pAccessory[nCount]=AccessoryFactory.editAccessory(pAccessory[nCount]);
                // idxAID moves to the end of the consumed record, so the next rewind lands on the
                // following record.
                idxAID=idx;

        }
        return pAccessory;
    }

    /**
     * Matches each record against the whole list by UID, AID and type instead of by position,
     * updates the first match and skips records with none; returns the list passed in, also when
     * either argument is null or the payload is cut short.
     */
    static public List<Accessory> _N_27_28_DataInfoMergerAcc(String uid, List<Accessory> parseAccData, int nAmount, byte[] nN_DataInfo) {
        if(nN_DataInfo==null || parseAccData==null)
            return parseAccData;

        int idxAID=0;//1byte
        int idx=0;//1byte

        for(int nCount=0;nCount<nAmount;nCount++){
            Log.d("shen", "nN_DataInfo = " + Arrays.toString(nN_DataInfo));
            if(idx+5>nN_DataInfo.length)
                return parseAccData;

            int pAID = nN_DataInfo[idx++]&0xFF;
            byte[] bType = new byte[4];
            System.arraycopy(nN_DataInfo, idx, bType, 0, bType.length);
            idx+=bType.length;
            int pAccessoryType = Packet.byteArrayToInt_Little(bType);
            // idxAID now marks this record's function code, the start of its function entry.
            idxAID=idx;
            if(idx+2>nN_DataInfo.length)
                return parseAccData;
            // idxNext is where the next record starts: code and count take 2 bytes and each value
            // 2 more, so a count of 1 with idxAID 5 gives 9. Jumping there after the search skips
            // the record whether or not a list entry matched.
            int idxNext = idxAID + 2 + (nN_DataInfo[idxAID+1]&0xFF)*2;

            for(int i=0;i<parseAccData.size();i++){
                // Each list entry is tried from the same start, so failed comparisons consume no
                // bytes.
                idx=idxAID;
                if(!parseAccData.get(i).getUID().equals(uid)||
                        parseAccData.get(i).getAID()!=pAID ||
                        parseAccData.get(i).getType()!=AccessoryType.map(pAccessoryType)){
                    Glog.E("parse_N_27_28_DataInfo",String.format("parse_N_27_28_DataInfo: 'UID %s' not found this 'AID %d' and 'Type%d'", uid, pAID, pAccessoryType));
                    continue;
                }

                if(idx+2>nN_DataInfo.length)
                    return parseAccData;

                boolean isHas = false;
                Function_Status pFunction_Status = new Function_Status();
                pFunction_Status.nFunctionCode = nN_DataInfo[idx++]&0xFF;
                pFunction_Status.nFunctionCodeAmount = nN_DataInfo[idx++]&0xFF;
                byte[] buff_V_FCI= new byte[pFunction_Status.nFunctionCodeAmount*2];
                Log.d("shen", "nN_DataInfo = " + Arrays.toString(nN_DataInfo)+"  "+idx+"  "+buff_V_FCI.length);
                // If the payload is shorter than the value count claims, System.arraycopy throws
                // before copying anything, the exception is logged, and the values stay zero while
                // idx still advances by the full length.
                try {
                    System.arraycopy(nN_DataInfo, idx, buff_V_FCI, 0, buff_V_FCI.length);
                }catch (IndexOutOfBoundsException e) {
                    Log.d("sheng", "index = "+e.getMessage());
                }catch (ArrayStoreException e1){
                    Log.d("sheng", "Array = "+e1.getMessage());
                }
                idx+=buff_V_FCI.length;
                pFunction_Status._V_FCI = buff_V_FCI;

                Log.d("shen","nN_DataInfo = " + Arrays.toString(buff_V_FCI));

                // As in the array variant, a non-empty list ends with only this status and an
                // amount of 1, while an empty list gets the status appended and its amount raised
                // by one.
                if(parseAccData.get(i).getFunctionStatus().size()>0){
                    /*清除舊有並且重新記錄*/
                    parseAccData.get(i).getFunctionStatus().clear();
                    parseAccData.get(i).setFunctionAmount(0);
                    for (int m=0;m<parseAccData.get(i).getFunctionStatus().size();m++){
                        if(parseAccData.get(i).getFunctionStatus().get(m).nFunctionCode==pFunction_Status.nFunctionCode){
                            parseAccData.get(i).getFunctionStatus().remove(m);
                            parseAccData.get(i).getFunctionStatus().add(pFunction_Status);
                            Log.d("shen","nN_DataInfo = " + Arrays.toString(parseAccData.get(i).getFunctionStatus().get(m)._V_FCI) );
                            isHas=true;
                        }
                    }
                }

                if(!isHas){
                    parseAccData.get(i).setFunctionAmount(parseAccData.get(i).getFunctionAmount() + 1);
                    parseAccData.get(i).getFunctionStatus().add(pFunction_Status);
                    Log.d("shen","nN_DataInfo = " + Arrays.toString(pFunction_Status._V_FCI)+" - "+parseAccData.get(i).getFunctionAmount() );
                }

                // The edited result is stored back, and break ends the search so only the first
                // matching entry is updated.
                parseAccData.set(i, AccessoryFactory.editAccessory(parseAccData.get(i)));
                idxAID+=idx;
                break;
            }
            // idx resets to idxNext here and does not rely on where the search loop left it.
            idx=idxNext;
        }
        return parseAccData;
    }
}
