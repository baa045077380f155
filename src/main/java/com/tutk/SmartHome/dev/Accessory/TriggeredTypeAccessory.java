/*
 * Represents a triggered-type accessory: it keeps integer fields for on/off, trigger, alarm, SOS
 * and power, plus the last triggered time as text. sendCMD27QueryFunction asks the base class to
 * query this class's code list. The static editAccessory decodes each inherited functionStatus
 * entry with AccessoryFactory.intTo_V_FunctionCodeInfo and writes index 0 to the matching field,
 * or the raw bytes for the time and name. It runs two passes so that EDIT codes override GET
 * codes.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.nio.charset.Charset;

public class TriggeredTypeAccessory extends AccessoryBase {

  private int openStatus;
  private int trigger;
  /**
   * Written by setArm and read back by getAlarm.
   */
  private int alarm;
  private int sos;
  private int power;
  /**
   * Stays empty until setLastTriggeredTime runs.
   */
  private String mLastTriggeredTime = "";
  /**
   * Code list handed as is to the base class query by sendCMD27QueryFunction.
   */
  private static final int[] functioncode = { 1, 3, 5, 7, 9, 11, 13, 253 };

  @Override
  public void setTriggeredTypeOpenStatus(int openStatus) {
    this.openStatus = openStatus;

  }

  @Override
  public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
    return openStatus;
  }

  @Override
  public void setTrigger(int trigger) {
    this.trigger = trigger;
  }

  @Override
  public int getTrigger() throws NoSuchMethodException {
    return trigger;
  }

  /**
   * Despite its name, this setter stores into alarm, which getAlarm returns.
   */
  @Override
  public void setArm(int alarm) {
    this.alarm = alarm;
  }

  public void setSOS(int sos) {
    this.sos = sos;
  }

  public void setPower(int power) {
    this.power = power;
  }

  /**
   * Reads the bytes as UTF-16LE, two bytes per character: {0x31, 0x00, 0x32, 0x00} gives "12". A
   * trailing odd byte becomes the replacement character, and a null array throws
   * NullPointerException.
   */
  public void setLastTriggeredTime(byte[] time) {
    mLastTriggeredTime = new String(time, Charset.forName("UTF-16LE"));
  }
  public String getLastTriggeredTime() {
    return mLastTriggeredTime;
  }

  @Override
  public int getAlarm() throws NoSuchMethodException {
    return alarm;
  }

  @Override
  public int getSOS() throws NoSuchMethodException {
    return sos;
  }

  @Override
  public int getPower() throws NoSuchMethodException {
    return power;
  }

  @Override
  public int sendCMD27QueryFunction() {
    return super.sendCMD27QueryFunction(functioncode);
  }

  @Override
  public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
    iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
  }

  // First pass reads every function code; second pass re-applies the even codes so they take precedence.
  static TriggeredTypeAccessory editAccessory(TriggeredTypeAccessory accessory) {
    // Every branch reads only index 0, so a non-null decoded array must hold at least one value.
    for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
      int pFunctionCodeInfoLittelEndianConversion[] = AccessoryFactory
          .intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));

      if (pFunctionCodeInfoLittelEndianConversion != null) {
        // No try block is needed here because none of these setters declares a checked exception.
        switch (accessory.functionStatus.get(kCount).nFunctionCode) {
          case FUNCTION_CODE.PIR_GET_ISONOFF:
          case FUNCTION_CODE.PIR_EDIT_ISONOFF:
            accessory.setTriggeredTypeOpenStatus(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_GET_STATUS:
          case FUNCTION_CODE.PIR_EDIT_STATUS:

            // PIR_GET_STATUS and PIR_EDIT_STATUS write straight to the inherited status field.
            accessory.status = pFunctionCodeInfoLittelEndianConversion[0];
            break;
          case FUNCTION_CODE.PIR_GET_Trigger:
          case FUNCTION_CODE.PIR_EDIT_Trigger:

            accessory.setTrigger(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_GET_Alarm:
          case FUNCTION_CODE.PIR_EDIT_Alarm:
            accessory.setArm(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_GET_SOS:
          case FUNCTION_CODE.PIR_EDIT_SOS:

            accessory.setSOS(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_GET_Power:
          case FUNCTION_CODE.PIR_EDIT_Power:
            accessory.setPower(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          // The time uses the entry's raw _V_FCI bytes, not the decoded integers.
          case FUNCTION_CODE.PIR_GET_TRIGGERED_TIME:
          case FUNCTION_CODE.PIR_EDIT_TRIGGERED_TIME:
            accessory
                .setLastTriggeredTime(accessory
                .functionStatus.get(kCount)._V_FCI);
            break;
          case FUNCTION_CODE.TUTK_CMD_GET_Name:
          case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
            accessory.setName(accessory.functionStatus.get((kCount))._V_FCI);
            
            break;


        }
      }
    }

    // This pass handles only EDIT codes, so an EDIT value overrides a GET value for the same
    // field: with PIR_EDIT_Power 1 followed by PIR_GET_Power 0, power ends at 1.
    for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
      int pFunctionCodeInfoLittelEndianConversion[] = AccessoryFactory
          .intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));

      if (pFunctionCodeInfoLittelEndianConversion != null) {
        switch (accessory.functionStatus.get(kCount).nFunctionCode) {
          case FUNCTION_CODE.PIR_EDIT_ISONOFF:
            accessory.setTriggeredTypeOpenStatus(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_EDIT_STATUS:
            accessory.status = pFunctionCodeInfoLittelEndianConversion[0];
            break;
          case FUNCTION_CODE.PIR_EDIT_Trigger:
            accessory.setTrigger(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_EDIT_Alarm:
            accessory.setArm(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_EDIT_SOS:
            accessory.setSOS(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_EDIT_Power:
            accessory.setPower(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case FUNCTION_CODE.PIR_EDIT_TRIGGERED_TIME:
            accessory.setLastTriggeredTime(accessory.functionStatus.get(kCount)._V_FCI);
            break;

          case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
            accessory.setName(accessory.functionStatus.get((kCount))._V_FCI);
            
            break;


        }
      }
    }

    // Returns the same object it was given, changed in place.
    return accessory;
  }
}
