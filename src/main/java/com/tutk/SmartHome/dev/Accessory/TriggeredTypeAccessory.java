package com.tutk.smarthome.dev.Accessory;

import java.nio.charset.Charset;

/**
 * Triggered-type accessory: open status, trigger, alarm, SOS, power and last triggered time, all
 * filled by editAccessory.
 */
public class TriggeredTypeAccessory extends AccessoryBase {

  private int openStatus;
  private int trigger;
  private int alarm;
  private int sos;
  private int power;
  private String mLastTriggeredTime = "";
  /**
   * Odd codes queried by CMD27; editAccessory also accepts each even partner and 254.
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
   * Stores into alarm, which getAlarm returns.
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

  public void setLastTriggeredTime(byte[] time) {
    // Bytes are read as UTF-16LE, two bytes per character, e.g. 8 bytes give 4 characters.
    // Malformed input is replaced, not rejected.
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
    // Decodes with intTo_V_FunctionCodeInfo and reads only index 0. The setters here declare no
    // exception, so no catch is needed.
    for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
      int pFunctionCodeInfoLittelEndianConversion[] = AccessoryFactory
          .intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));

      if (pFunctionCodeInfoLittelEndianConversion != null) {
        switch (accessory.functionStatus.get(kCount).nFunctionCode) {
          case 1:
          case 2:
            accessory.setTriggeredTypeOpenStatus(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 3:
          case 4:

            // Codes 3 and 4 write straight to the inherited status field.
            accessory.status = pFunctionCodeInfoLittelEndianConversion[0];
            break;
          case 5:
          case 6:

            accessory.setTrigger(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 7:
          case 8:
            accessory.setArm(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 9:
          case 10:

            accessory.setSOS(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 11:
          case 12:
            accessory.setPower(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 13:
          case 14:
            // The time comes from the raw _V_FCI bytes, not from the decoded integers.
            accessory
                .setLastTriggeredTime(accessory
                .functionStatus.get(kCount)._V_FCI);
            break;
          case 253:
          case 254:
            accessory.setName(accessory.functionStatus.get((kCount))._V_FCI);
            
            break;


        }
      }
    }

    // Even codes run last, so they win over an odd code for the same field whatever the list
    // order.
    for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
      int pFunctionCodeInfoLittelEndianConversion[] = AccessoryFactory
          .intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));

      if (pFunctionCodeInfoLittelEndianConversion != null) {
        switch (accessory.functionStatus.get(kCount).nFunctionCode) {
          case 2:
            accessory.setTriggeredTypeOpenStatus(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 4:
            accessory.status = pFunctionCodeInfoLittelEndianConversion[0];
            break;
          case 6:
            accessory.setTrigger(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 8:
            accessory.setArm(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 10:
            accessory.setSOS(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 12:
            accessory.setPower(pFunctionCodeInfoLittelEndianConversion[0]);
            break;
          case 14:
            accessory.setLastTriggeredTime(accessory.functionStatus.get(kCount)._V_FCI);
            break;

          case 254:
            accessory.setName(accessory.functionStatus.get((kCount))._V_FCI);
            
            break;


        }
      }
    }

    return accessory;
  }
}
