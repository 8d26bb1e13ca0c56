/*
 * Connects the device to a chosen Wi-Fi network through a WifiConnect helper and reports the
 * outcome to a Handler the caller supplies. connectWifi starts a background thread that rescans
 * and finds the named network. It maps that network's capabilities string to a WifiConnect cipher
 * type with typeOfCapabilities and calls Connect. The thread is kept in connectThread, so
 * stopConnect or a later connectWifi can interrupt it. getWifiList and getIP pass straight through
 * to the same WifiConnect, and linkWifi makes one synchronous scan-and-connect pass that reports
 * through other message codes.
 */
package com.dev.intelligentfurnituremanager.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.Log;

import com.dev.intelligentfurnituremanager.ui.LinkRobotActivity;

import java.util.ArrayList;
import java.util.List;

public class MyWifiManager {

    private Context context = null;
    boolean getHots = false;
    Handler mainHandler;
    private WifiConnect wifiConnect;
    private int timeCount=3;
    /**
     * Delegates to the WifiConnect made in the constructor, so it needs no earlier connectWifi
     * call.
     */
    public String getIP(){
        return wifiConnect.getIP();
    }



    public MyWifiManager(Activity context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
        wifiConnect=new WifiConnect(context);
     }


    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<String> getWifiList(){
        wifiConnect.startScan();
        return wifiConnect.getWifiList();
    }
    boolean hotsConnected;
    private Thread connectThread;
    /**
     * Runs on a background thread and reports through mainHandler: message 3 when the named
     * network connects, 4 when an attempt fails. A new call ends the thread of the previous one.
     */
    public void connectWifi(final String ssid,final String password) {
        // Clearing getHots before interrupting the old thread lets the new thread enter its loop
        // even if an earlier call had already connected.
        getHots = false;
        stopConnect();
        connectThread = new Thread(new Runnable() {
            public void run() {
                // Rescans about once a second until Connect succeeds, fails (4 ends the thread) or
                // the thread is interrupted; an absent SSID loops with no message.
                while (!getHots){
                    //开始扫描网络
                    wifiConnect.startScan();
                    List<ScanResult> scanResults = wifiConnect.getmWifiList();
                    for (int i = 0; i < scanResults.size(); i++) {
                        Log.e("scanResults.get(i).SSID",""+scanResults.get(i).SSID);
                        if (scanResults.get(i).SSID!=null&&scanResults.get(i).SSID.equals(ssid)) {
                            // Only the first result whose SSID equals ssid is tried per scan.
                            boolean isConnect=wifiConnect.Connect(scanResults.get(i).SSID, password, typeOfCapabilities(scanResults.get(i).capabilities));
                            // The 3-second pause falls after Connect returns and before the result
                            // is reported; an interrupt here ends the thread without sending any
                            // message.
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                return;
                            }
                            if (isConnect) {
                                getHots = true;
                                Log.i("sdkxxx", "连接该指定热点成功");
                                mainHandler.sendEmptyMessage(LinkRobotActivity.LINKROBOTSUCCESS);
                            }else{
                                Log.i("sdkxxx", "连接指定热点失败");
                                mainHandler.sendEmptyMessage(LinkRobotActivity.LINKROBOTFAIL);
                                return;
                            }
                            break;
                        }
                    }
                    // If an interrupt arrived outside a sleep and the thread's flag is still set,
                    // this sleep throws at once and the thread returns.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }

        });
        connectThread.start();
    }

    /**
     * Ends the thread of the last connectWifi call, if it still runs.
     */
    public void stopConnect() {
        if (connectThread != null) {
            // Interrupting only sets a request; the connect loop notices it only through its
            // sleeps, which then make the thread return.
            connectThread.interrupt();
        }
    }





    /**
     * WEP is tested first, then "EAP" before "PSK". Example: "[WPA2-PSK-CCMP][ESS]" gives
     * WIFICIPHER_WPA_PSK; WPA without EAP or PSK gives WIFICIPHER_NOPASS.
     */
    private WifiConnect.WifiCipherType typeOfCapabilities(String capabilities) {
        if (capabilities == null || capabilities.equals("")) {
            return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
        }
        else if(capabilities.indexOf("WEP") != -1){
            return WifiConnect.WifiCipherType.WIFICIPHER_WEP;
        }
        else if(capabilities.indexOf("WPA") != -1 && capabilities.indexOf("EAP") != -1){
            return WifiConnect.WifiCipherType.WIFICIPHER_WPA_EPA;
        }
        else if(capabilities.indexOf("WPA") != -1 && capabilities.indexOf("PSK") != -1){
            return WifiConnect.WifiCipherType.WIFICIPHER_WPA_PSK;
        }
        else{
            return WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
        }
    }



    /**
     * Runs on the calling thread and blocks it for about 4 seconds when the SSID is found, or 1
     * second otherwise. Only the first matching result is tried, sending ALTERNET on success or
     * ALTERNETFAIL on failure, and interrupted sleeps are only logged.
     */
    private void linkWifi(String wifiId, String password) {
        //开始扫描网络
        wifiConnect.startScan();
        List<ScanResult> scanResults = wifiConnect.getmWifiList();
        for (int i = 0; i < scanResults.size(); i++) {
            if (scanResults.get(i).SSID!=null&&scanResults.get(i).SSID.equals(wifiId)) {
                boolean isConnect = wifiConnect.Connect(scanResults.get(i).SSID, password, typeOfCapabilities(scanResults.get(i).capabilities));
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isConnect) {
                    mainHandler.sendEmptyMessage(LinkRobotActivity.ALTERNET);
                    break;
                } else {
                    mainHandler.sendEmptyMessage(LinkRobotActivity.ALTERNETFAIL);
                    break;
                }
            }

        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
