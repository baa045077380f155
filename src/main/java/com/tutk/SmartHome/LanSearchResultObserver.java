/*
 * Callbacks for a LAN search: one update per device found, then either completion or a timeout.
 */
package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;

public interface LanSearchResultObserver {
	public void timeoutLanSearch();
	public void lanSearchUpdate(SIOTCDEVINFO _dev);
	public void lanSearchCompleted();
}
