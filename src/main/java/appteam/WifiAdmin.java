package appteam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over WifiManager: turning Wi-Fi on, scanning, reading the current network and
 * joining a network.
 */
public class WifiAdmin {
	private WifiManager mWifiManager;
	private ConnectivityManager mConnectivityManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(true);
	}

	/**
	 * True while the phone is connected to a Wi-Fi network.
	 */
	public boolean isWifi() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * The current network's SSID as WifiManager gives it, usually in double quotes.
	 */
	public String getSSID() {
		String ssid = mWifiManager.getConnectionInfo().getSSID();
		return ssid == null ? "" : ssid;
	}

	/**
	 * The security of the named network from the last scan: "WPA2", "WPA", "WEP", or "" for an
	 * open network or one not in the scan.
	 */
	public String getEncType(String ssid) {
		for (ScanResult result : getWifiList()) {
			if (result.SSID.equals(ssid)) {
				String cap = result.capabilities == null ? "" : result.capabilities;
				if (cap.contains("WPA2"))
					return "WPA2";
				if (cap.contains("WPA"))
					return "WPA";
				if (cap.contains("WEP"))
					return "WEP";
				return "";
			}
		}
		return "";
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		List<ScanResult> list = mWifiManager.getScanResults();
		return list == null ? new ArrayList<ScanResult>() : list;
	}

	/**
	 * Builds the configuration for joining a network. Type 1 is an open network and 3 WPA or
	 * WPA2 with a pre-shared key; other types give null.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case 1:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 3:
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			return null;
		}
		return config;
	}

	/**
	 * Adds the network and switches to it. Returns false if it could not be added or enabled.
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		return netId >= 0 && mWifiManager.enableNetwork(netId, true);
	}
}
