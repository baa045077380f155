/*
 * Callback that DoorGetTime notifies with whether four hours have passed.
 */
package com.tutk.kalaySmartHome.Door;

public interface DoorInterface {
    void connectionStatusChangedDoor(boolean isToTime);
}
