/*
 * Holds a WifiManager and a snapshot of the connection info; getIPAddress and getSSID read that
 * snapshot, so callers call updateWifi to see a later connection. The configuration helpers read
 * the saved network list on each call and add, enable or remove entries through WifiManager.
 */
package com.ixnera.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi state and saved networks for the provisioning threads. The connection info is read at
 * construction and again on updateWifi().
 */
@SuppressWarnings("deprecation")
public class WifiAdmin {
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
	}

	//刷新连接信息
	public void updateWifi() {
		wifiInfo = wifiManager.getConnectionInfo();
	}

	//本机IP(低字节在前), 未连接时为0
	public int getIPAddress() {
		return wifiInfo == null ? 0 : wifiInfo.getIpAddress();
	}

	//当前网络名称, 不带引号; 未连接时为""
	public String getSSID() {
		String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
		// WifiManager.UNKNOWN_SSID counts as no network, so it also gives an empty name.
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// Strips one pair of surrounding quotes, so "home" becomes home; a lone quote character is
		// left as it is.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public void startScan() {
		wifiManager.startScan();
	}

	//已保存的网络, wifi关闭时可能为null
	public List<WifiConfiguration> getConfiguration() {
		return wifiManager.getConfiguredNetworks();
	}

	//连接已保存列表中第index个网络
	public void connectConfiguration(int index) {
		List<WifiConfiguration> list = getConfiguration();
		// No saved list, or an index past its end, does nothing.
		if (list == null || index >= list.size()) {
			return;
		}
		wifiManager.enableNetwork(list.get(index).networkId, true);
	}

	//添加网络并连接
	public void addNetwork(WifiConfiguration wcg) {
		int netId = wifiManager.addNetwork(wcg);
		wifiManager.enableNetwork(netId, true);
	}

	/**
	 * type: 1 无密码, 2 WEP, 3 WPA. removeOld: 非0时先删除已保存的同名网络, 以免重复添加.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type, int removeOld) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		List<WifiConfiguration> list = getConfiguration();
		// Old entries are removed as soon as the configuration is built, before it is ever added
		// through addNetwork.
		if (removeOld != 0 && list != null) {
			for (WifiConfiguration old : list) {
				if (config.SSID.equals(old.SSID)) {
					wifiManager.removeNetwork(old.networkId);
				}
			}
		}
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
