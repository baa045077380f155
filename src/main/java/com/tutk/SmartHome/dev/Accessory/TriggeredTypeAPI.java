/*
 * Declares the triggered-type accessors for on/off status, trigger, alarm, arm, SOS and power,
 * each able to throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory;

public interface TriggeredTypeAPI {
  void setTriggeredTypeOpenStatus(int openStatus) throws NoSuchMethodException;

  int getTriggeredTypeOpenStatus() throws NoSuchMethodException;

  int getTrigger() throws NoSuchMethodException;

  int getAlarm() throws NoSuchMethodException;

  void setArm(int arm) throws NoSuchMethodException;

  int getSOS() throws NoSuchMethodException;

  int getPower() throws NoSuchMethodException;

}
