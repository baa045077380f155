/*
 * Declares the siren trigger operations: a local setter and a change command.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

public interface DayangSirenAPI
{
	public void setTrigger(int nTrigger) throws NoSuchMethodException;
	public void sendChangeSirenOpenTrigger(int nTrigger) throws NoSuchMethodException;
}
