// Stand-in for the device SDK's channel status record com.tutk.IOTC.St_RDT_Status. The app only
// creates and stores it, so it has no members.
package com.tutk.IOTC;

public class St_RDT_Status {
}
