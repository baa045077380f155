/*
 * Plain data holder for one lighting device. The constructor copies the identity and account
 * fields, Online starts false and connect_count starts at zero.
 */
package com.tutk.kalaySmartHome.lighting;

public class LightingInfo {

	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public boolean Online;
	public boolean powerOn;
	
	public int connect_count = 0;
	
	public LightingInfo(long DBID, String UUID, String NickName, String UID, String View_Account, String View_Password, String Status){
		this.DBID = DBID;
		this.UUID = UUID;
		this.NickName = NickName;
		this.UID = UID;
		this.View_Account = View_Account;
		this.View_Password = View_Password;
		this.Status = Status;
		// Every new instance starts with powerOn true, whatever Status holds.
		this.powerOn = true;
	}
}
