// Stands in for the device SDK's monitor click callback (com.tutk.IOTC.MonitorClickListener).
package com.tutk.IOTC;

public interface MonitorClickListener {
	void OnClick();
}
