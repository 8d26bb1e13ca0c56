/*
 * Joins a named Wi-Fi network from a background thread by polling the scan list of a WifiAdmin
 * built with no receivers or callbacks. createHots resets the getHots flag, which it shares with
 * that thread, and starts the thread. The thread builds the WifiAdmin and looks for the first scan
 * result whose SSID equals the given name. On a match it opens Wi-Fi and adds a network built from
 * the name, the password and a numeric security type, then waits two seconds and checks the
 * connection once. typeOfCapabilities turns the scan's capabilities string into that numeric type.
 */
package com.dev.intelligentfurnituremanager.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;

import com.dev.intelligentfurnituremanager.util.Trace;

import java.util.List;

public class MyWifiApManager {

    WifiAdmin wifiAdmin;
    Context context = null;
    boolean getHots = false;

    public MyWifiApManager(Context context) {
        this.context = context;
    }


    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Rebuilt by each createHots thread; the empty overrides mean connection state is learned only
     * by polling isWifiConnected.
     */
    private void getWifiAdmin() {
        wifiAdmin = new WifiAdmin(context) {
            @Override
            public Intent myRegisterReceiver(BroadcastReceiver receiver,
                                             IntentFilter filter) {
                return null;
            }


            @Override
            public void myUnregisterReceiver(BroadcastReceiver receiver) {

            }


            @Override
            public void onNotifyWifiConnected() {
            }


            @Override
            public void onNotifyWifiConnectFailed() {
            }
        };
    }


    public void createHots(final String hotsName, final String hotsPsw) {
        // Reset so a repeat call searches again after an earlier match.
        getHots = false;
        new Thread(new Runnable() {
            public void run() {
                getWifiAdmin();
                ScanResult scanResult;
                // Both branches of the check after the sleep leave the loop, so the scan and
                // connect steps run once per call, whether or not a match was found.
                while (!getHots) {
                    List<ScanResult> scanResults = wifiAdmin.getmWifiList();
                    for (int i = 0; i < scanResults.size(); i++) {
                        scanResult = scanResults.get(i);
                        if (scanResult != null && !scanResult.equals("")
                                && scanResult.SSID != null && scanResult.SSID.equals(hotsName)) {
                            wifiAdmin.openWifi();
                            wifiAdmin.addNetwork(wifiAdmin.createWifiInfo(
                                    hotsName, hotsPsw,
                                    typeOfCapabilities(scanResult.capabilities)));
                            getHots = true;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only a result of 1 is treated as connected; any other value logs and ends
                    // the thread.
                    if (wifiAdmin.isWifiConnected(context) == 1) {
                        Trace.e("提示连接成功");
                        break;
                    } else {
                        Trace.e("连接失败 s级错误");
                        return;
                    }
                }
            }
        }).start();
    }


    // 17: no password, 18: WEP, 19: WPA
    private int typeOfCapabilities(String capabilities) {
        // "WPA" (WPA or WPA2) is tested before "WEP", so a string with both gives 19. Example:
        // "[WPA2-PSK-CCMP][ESS]" gives 19; null, empty or unmatched strings give 17.
        int type = 17;
        if (capabilities == null || capabilities.equals("")) {
            return type;
        } else if (capabilities.indexOf("WPA") != -1) {
            type = 19;
        } else if (capabilities.indexOf("WEP") != -1) {
            type = 18;
        }
        return type;
    }
}
