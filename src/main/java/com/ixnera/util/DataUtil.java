/*
 * Formats the DHCP gateway, or any low-byte-first address int, as dotted text.
 */
package com.ixnera.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * Addresses of the current Wi-Fi connection, as dotted IPv4 text.
 */
@SuppressWarnings("deprecation")
public class DataUtil {

	//获取网关地址(DHCP)
	public static String getGateWay(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// Without DHCP info the gateway reads as 0, giving 0.0.0.0.
		return intToIp(dhcpInfo == null ? 0 : dhcpInfo.gateway);
	}

	//WifiInfo/DhcpInfo中的地址为低字节在前
	public static String intToIp(int i) {
		// For example 0x0101A8C0 gives 192.168.1.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
				+ ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}
}
