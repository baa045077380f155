/*
 * Holds one cloud device's nickname, UID, viewing account and password, place, detail and location
 * as public mutable fields.
 */
package com.tutk.DeviceOnCloud;

public class OnCloudDeviceInfo {

	public String NickName = null;
	public String UID = null;
	public String View_Account = null;
	public String View_Password = null;
	public String Place = null;
	public String Detail = null;
	public String Location = null;
	
	/**
	 * Stores each argument unchanged, nulls included, with no checks.
	 */
	public OnCloudDeviceInfo(String nickname, String uid, String view_acc, 
			String view_pwd, String place, String detail, String location){
		
		this.NickName = nickname;
		this.UID = uid;
		this.View_Account = view_acc;
		this.View_Password = view_pwd;
		this.Place = place;
		this.Detail = detail;
		this.Location = location;
		
	}
}
