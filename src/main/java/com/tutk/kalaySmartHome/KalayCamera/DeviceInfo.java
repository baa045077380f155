package com.tutk.kalaySmartHome.KalayCamera;

import android.graphics.Bitmap;

/**
 * One camera row, shared by the camera screens through InitCamActivity.DeviceList. Status holds
 * the text of one of the R.string.connstus_* strings, or "" before the camera was first connected.
 */
public class DeviceInfo {
	public long DBID;
	/** The UUID of the MyCamera this row belongs to. */
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	/** Pushes received for this camera since it was last opened. */
	public int n_gcm_count = 0;
	public boolean ShowTipsForFormatSDCard = false;

	public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAcc, String viewPwd,
			String status, int eventNotification, int channel, Bitmap snapshot) {
		DBID = dbId;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAcc;
		View_Password = viewPwd;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channel;
		Snapshot = snapshot;
	}
}
