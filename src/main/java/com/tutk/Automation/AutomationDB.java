/*
 * Describes one device as it is used in an automation: nickname, UID, accessory type, event codes
 * and a few status fields. The constructors that take a ClassCode or an AccessoryType derive the
 * event list through ControlByteArray, and the ClassCode constructor also derives the type there.
 * Equality and hashing use only the nickname, UID and type, so two entries for the same device
 * that differ in status or events count as equal.
 */
package com.tutk.Automation;

import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

public class AutomationDB {

	private int favoritesID;
	private String NickName;
	private String UID;
	private String View_Account;
	private String View_Password;
	private String Status;
	private AccessoryType type;
	private boolean isOff;
	/**
	 * Starts as an empty array, so the constructors that do not derive events leave getEvents
	 * returning an array rather than null.
	 */
	private int[] events = new int[0];
	private int  eventsA;
    private String control;
	public AutomationDB(String nickName) {
		super();
		NickName = nickName;
	}
	public AutomationDB(String nickName, String uID, ClassCode classCode) {
		super();
		NickName = nickName;
		UID = uID;
		type = ControlByteArray.getAccType(classCode);
		events = ControlByteArray.getEventTypeClassCode(classCode);
	}
	public AutomationDB(String nickName, String uID, AccessoryType type) {
		super();
		NickName = nickName;
		UID = uID;
		this.type = type;
		events = ControlByteArray.getEventType(type);
	}
	public AutomationDB() {
		super();
	}
	public int getFavoritesID() {
		return favoritesID;
	}
	public void setFavoritesID(int favoritesID) {
		this.favoritesID = favoritesID;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getView_Account() {
		return View_Account;
	}
	public void setView_Account(String view_Account) {
		View_Account = view_Account;
	}
	public String getView_Password() {
		return View_Password;
	}
	public void setView_Password(String view_Password) {
		View_Password = view_Password;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public AccessoryType getType() {
		return type;
	}
	public void setType(AccessoryType type) {
		this.type = type;
	}
	public boolean isOff() {
		return isOff;
	}
	public void setIsOff(boolean isOff) {
		this.isOff = isOff;
	}
	public int[] getEvents() {
		return events;
	}
	public void setEvents(int[] events) {
		this.events = events;
	}
	public int getEventsA() {
		return eventsA;
	}
public void setControl(String control) {
	this.control = control;
}
public String getControl() {
	return control;
}
public void setEventsA(int eventsA) {
	this.eventsA = eventsA;
}
	/**
	 * Full constructor; events are derived from type as in the AccessoryType constructor,
	 * independent of eventsA.
	 */
	public AutomationDB(int favoritesID, String nickName, String uID,
			String view_Account, String view_Password, String status,
			AccessoryType type, boolean isOff, int eventsA) {
		super();
		this.favoritesID = favoritesID;
		NickName = nickName;
		UID = uID;
		View_Account = view_Account;
		View_Password = view_Password;
		Status = status;
		this.type = type;
		this.isOff = isOff;
		this.eventsA = eventsA;
		events = ControlByteArray.getEventType(type);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AutomationDB equals = (AutomationDB) o;

		if (!this.NickName.equals(equals.NickName))
			return false;

		if (!this.UID.equals(equals.UID))
			return false;

		return this.type == equals.type;
	}

	@Override
	public int hashCode() {
		int result = NickName != null ? NickName.hashCode() : 0;
		result = 31 * result + (UID != null ? UID.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		return result;
	}
}
