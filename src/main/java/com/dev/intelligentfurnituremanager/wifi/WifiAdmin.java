/*
 * Wraps WifiManager for turning Wi-Fi on, scanning, building configurations and joining a network.
 * addNetwork registers one shared receiver through the subclass before adding the network, and the
 * receiver unregisters itself on the first connected state or authentication error before calling
 * the matching abstract callback. Subclasses supply the registering context and the reactions to
 * each outcome.
 */
package com.dev.intelligentfurnituremanager.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins networks through WifiManager. After addNetwork it listens for the outcome through the
 * subclass's myRegisterReceiver and reports it to onNotifyWifiConnected or
 * onNotifyWifiConnectFailed (a wrong password), then calls myUnregisterReceiver.
 */
@SuppressWarnings("deprecation")
public abstract class WifiAdmin {

    private WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Always called with the same connectReceiver; the subclass chooses which context registers
     * it.
     */
    public abstract Intent myRegisterReceiver(BroadcastReceiver receiver, IntentFilter filter);

    public abstract void myUnregisterReceiver(BroadcastReceiver receiver);

    public abstract void onNotifyWifiConnected();

    public abstract void onNotifyWifiConnectFailed();

    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()) {
                    // Unregistering before the callback keeps later network broadcasts from
                    // reporting the same attempt twice.
                    myUnregisterReceiver(this);
                    onNotifyWifiConnected();
                }
            } else if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                myUnregisterReceiver(this);
                onNotifyWifiConnectFailed();
            }
        }
    };

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 开始扫描并返回当前的扫描结果
     */
    public List<ScanResult> getmWifiList() {
        // startScan only asks for a new scan, so the list returned is whatever results the system
        // holds now, possibly from an earlier scan.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * 添加网络并连接, 结果通过 onNotifyWifiConnected / onNotifyWifiConnectFailed 通知
     */
    public boolean addNetwork(WifiConfiguration config) {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered before the network is added so a quick connection broadcast is not missed.
        myRegisterReceiver(connectReceiver, filter);
        int netId = wifiManager.addNetwork(config);
        // False when the network cannot be added (id -1) or enabled; true only means the attempt
        // began.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    /**
     * type: 17 无密码, 18 WEP, 19 WPA
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys inside double quotes, e.g. home is
        // stored as "home" with the quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == 18) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == 19) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * 1: 已连接wifi, 0: 未连接
     */
    public int isWifiConnected(Context context) {
        // Asks ConnectivityManager through the given context rather than the stored WifiManager.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected() ? 1 : 0;
    }
}
