/*
 * Holds one favorite-device record: its id, nickname, UID, AID, viewing credentials, status and
 * accessory type, with a getter and setter for each. The constructor fills all eight fields at
 * once. equals treats two records as the same favorite from a subset of those fields.
 */
package com.tutk.Favorites;

import com.tutk.smarthome.dev.Accessory.AccessoryType;

public class FavoritesDB {
	private int favoritesID;
	private String NickName;
	private String UID;
	private int AID;
	private String View_Account;
	private String View_Password;
	private String Status;
	private AccessoryType type;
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
	public int getAID() {
		return AID;
	}
	public void setAID(int aID) {
		AID = aID;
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
	public FavoritesDB(int favoritesID, String nickName, String uID, int aID,
			String view_Account, String view_Password, String status,
			AccessoryType type) {
		super();
		this.favoritesID = favoritesID;
		NickName = nickName;
		UID = uID;
		AID = aID;
		View_Account = view_Account;
		View_Password = view_Password;
		Status = status;
		this.type = type;
	}
	
	 /**
	  * Equality uses only the nickname, UID and type, so two records that differ only in
	  * favoritesID, AID, credentials or status are equal.
	  */
	 @Override
	    public boolean equals(Object o) {
	        if(this == o) {
	            return true;
	        }

	        if(o == null || getClass() != o.getClass()) {
	            return false;
	        }

	        FavoritesDB that = (FavoritesDB) o;

	        // The type is compared by reference, which works for enum constants; NickName and UID
	        // use String.equals on this record's values.
	        return NickName.equals(that.NickName) && UID.equals(that.UID) && type == that.type;

	      }

	
	
	
	
	
}
