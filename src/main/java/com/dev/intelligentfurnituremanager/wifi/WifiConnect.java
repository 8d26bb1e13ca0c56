/*
 * Offers open, scan and join helpers over WifiManager without listening for outcomes: Connect
 * removes any saved network of the same name, builds a configuration for the cipher type and
 * enables it, so callers must check the connection themselves. getWifiList reduces the held scan
 * results to distinct names, and getIP formats the current address.
 */
package com.dev.intelligentfurnituremanager.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans, lists and joins Wi-Fi networks through Android's WifiManager. Scan results are the ones
 * the system holds when they are read; startScan only asks for fresh ones.
 */
@SuppressWarnings("deprecation")
public class WifiConnect {

    /**
     * Selects the configuration Connect builds; WIFICIPHER_NOPASS falls to the default open case.
     */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA_EPA, WIFICIPHER_WPA_PSK
    }

    private WifiManager wifiManager;

    public WifiConnect(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 打开wifi, 返回wifi是否已经打开
     */
    public boolean OpenWifi() {
        // Returns the result of the enable request, or true when Wi-Fi was already on; openWifi
        // does the same without a result.
        if (!wifiManager.isWifiEnabled()) {
            return wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        wifiManager.startScan();
    }

    /**
     * 扫描结果, 没有时为空列表
     */
    public List<ScanResult> getmWifiList() {
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * 扫描到的wifi名称(去掉空名称和重复名称)
     */
    public ArrayList<String> getWifiList() {
        ArrayList<String> list = new ArrayList<String>();
        for (ScanResult result : getmWifiList()) {
            // Null and empty names are skipped, and a repeated name keeps the position of its
            // first appearance.
            if (result.SSID != null && !result.SSID.equals("") && !list.contains(result.SSID)) {
                list.add(result.SSID);
            }
        }
        return list;
    }

    /**
     * 本机IP, 如 192.168.1.5
     */
    public String getIP() {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // The address is stored low byte first: 0x0501A8C0 gives 192.168.1.5.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 删除已保存的网络, ssid 带引号, 如 "\"name\""
     */
    public void removeNet(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        // Every saved entry with that quoted name is removed, not just the first.
        for (WifiConfiguration config : configs) {
            if (ssid.equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    /**
     * 连接指定wifi; 已保存的同名网络先删除, 以新密码重新添加. 返回是否已发起连接
     */
    public boolean Connect(String ssid, String password, WifiCipherType type) {
        // Removing first makes the new password take effect instead of an older saved entry of the
        // same name.
        removeNet("\"" + ssid + "\"");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case WIFICIPHER_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            // The enterprise case uses PEAP and sets only the password on the enterprise config.
            case WIFICIPHER_WPA_EPA:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
                config.enterpriseConfig.setPassword(password);
                break;
            case WIFICIPHER_WPA_PSK:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int netId = wifiManager.addNetwork(config);
        // False when adding (id -1) or enabling fails; true only means the connection attempt
        // started.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }
}
