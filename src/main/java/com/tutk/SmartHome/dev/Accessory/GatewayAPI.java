/*
 * Gateway arm, last-mode and alarming-status accessors; each declares NoSuchMethodException, which
 * AccessoryBase's versions throw until a subclass overrides them.
 */
package com.tutk.smarthome.dev.Accessory;

public interface GatewayAPI {

    void setArm(int isArm) throws NoSuchMethodException;
    int getArm() throws NoSuchMethodException;
    void setLast_mode(int isLast_mode) throws NoSuchMethodException;
    int getLast_mode() throws NoSuchMethodException;
    void setAlarming_Status(int alarming_status) throws NoSuchMethodException;
    int getAlarming_Status() throws NoSuchMethodException;
}
