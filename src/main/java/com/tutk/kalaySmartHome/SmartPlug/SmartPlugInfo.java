/*
 * Holds one smart plug record: a database row id, identifiers, a nickname, view credentials and a
 * status string, all public fields set by the constructor.
 */
package com.tutk.kalaySmartHome.SmartPlug;

public class SmartPlugInfo {
    public long DBID;
    public String UUID;
    public String NickName;
    public String UID;
    public String View_Account;
    public String View_Password;
    public String Status;
    /**
     * The constructor does not set this counter; it starts at zero and callers change it directly.
     */
    public int connect_count = 0;
    
    
    public SmartPlugInfo(long db_id, String uuid, String nickname, String uid, String view_acc, String view_pwd, String status)
    {
        this.DBID = db_id;
        this.UUID = uuid;
        this.NickName = nickname;
        this.UID = uid;
        this.View_Account = view_acc;
        this.View_Password = view_pwd;
        this.Status = status;
    }
}
