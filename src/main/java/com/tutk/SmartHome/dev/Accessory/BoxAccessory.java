/*
 * Concrete AccessoryBase whose only addition is a password-change method that does nothing.
 */
package com.tutk.smarthome.dev.Accessory;

public class BoxAccessory extends AccessoryBase {
    @Override
    public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {}
}
