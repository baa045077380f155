package com.tutk.smarthome.cmdtype;

/**
 * One Wi-Fi list entry whose equality depends on SSID and security.
 */
public class _11_Wifilist{
	public String mSSID;
	public int nSignal;
	public int nWhich;
	public String mSecurity;
	
	@Override
	public boolean equals(Object o) {
	  if (o instanceof  _11_Wifilist) {
		  _11_Wifilist obj = (_11_Wifilist) o;
	    if (this.mSSID.equals(obj.mSSID) && this.mSecurity.equals(obj.mSecurity)) {
	      return true;
	    }
	  }
	  return super.equals(o);
	}
}
