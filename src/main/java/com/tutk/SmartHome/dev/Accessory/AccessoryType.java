/*
 * Maps wire type IDs to accessory constants and back.
 */
package com.tutk.smarthome.dev.Accessory;

public enum AccessoryType {
    GATEWAY(0x01),
    LIGHT(0x02),
    PLUG(0x03),
    IPCAM(0x04),
    DOOR_SENSOR(0x0B),
    SMOKE_SENSOR(0x0C),
    WATERLEAK_SENSOR(0x0D),
    PIR_SENSOR(0x0E),
    GAS_SENSOR(0x0F),
    VIBRATE_SENSOR(0x10),
    IPCAMERA_SENSOR(0x11),
    LEAK_SENSOR(0x12),
    AIR_CONDITIONER(0x13),
    SIREN_SENSOR(0x14),
    Plug_1_Dayang(0x15),
    Plug_2_Dayang(0x16),
    Light_1_Dayang(0x17),
    Light_2_Dayang(0x18),
    PIR_1_Dayang(0x19),
    Door_1_Dayang(0x1A),
    Siren_1_Dayang(0x21),
    Gateway_1_Dayang(0x22),
    BOX(0x23);
    private int type;
    AccessoryType(int type) {
        this.type = type;
    }

    /**
     * Linear search over values() returning the first constant whose ID matches, or null;
     * map(0x03) gives PLUG and map(0x05) gives null.
     */
    public static AccessoryType map(int type) {
        AccessoryType[] types = values();
        int length = types.length;
        for(int i = 0; i < length; i++) {
            AccessoryType currType = types[i];
            if(currType.getTypeID() == type) {
                return currType;
            }
        }
        return null;
    }

    public int getTypeID() {
        return type;
    }

    /**
     * Changes the ID on the shared enum constant itself, so map and getTypeID see the new value
     * everywhere in the process.
     */
    public void setType(int type) {
        this.type = type;
    }
}
