/*
 * Keeps trying to join a named hotspot on a background thread through a WifiConnect helper,
 * reporting nothing to the caller except through logs. connect2Hots first resets getHots,
 * timeCount and hotsConnected. Each pass then turns Wi-Fi on, waits for the shared
 * AppStaticData.isConnect flag and scans. It tries the first result named hotsName with a cipher
 * type from typeOfCapabilities, then sleeps before the next pass. The type argument selects extra
 * steps: 2 removes a stored network before connecting and checks internet access afterwards, while
 * 1 only logs.
 */
package com.dev.intelligentfurnituremanager.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.dev.intelligentfurnituremanager.bean.AppStaticData;
import com.dev.intelligentfurnituremanager.util.PubFun;
import com.dev.intelligentfurnituremanager.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class MyWifiManager1 {

    private Context context = null;
    boolean getHots = false;
    private WifiConnect wifiConnect;
    private int timeCount=3;



    public MyWifiManager1(Context context) {
        this.context = context;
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
    public void connect2Hots(final String hotsName, final String hotsPsw,final int type) {
        getHots = false;
        // Reset so each call starts with a 3-second retry pause and no earlier success.
        timeCount=3;
        hotsConnected = false;
        new Thread(new Runnable() {
            public void run() {
                while (!getHots){
                    wifiConnect.openWifi();
                    // wait until the connection flag is set
                    while (!AppStaticData.isConnect) {
                        try {
                            Thread.currentThread().sleep(100);
                            Trace.e("100毫秒在检测");
                        } catch (InterruptedException e) {
                        }
                    }
                    //开始扫描网络
                    wifiConnect.startScan();
                    List<ScanResult> scanResults = wifiConnect.getmWifiList();
                    for (int i = 0; i < scanResults.size(); i++) {
                        if (scanResults.get(i) != null && !scanResults.get(i).equals("")) {
                            Trace.e(scanResults.get(i).SSID);
                        } else {
                            continue;
                        }
                        if (scanResults.get(i).SSID.equals(hotsName)) {
                            Trace.e("准备连接"+ hotsName);
                            if(type == 2){
                                // The name is wrapped in double quotes, the form Android uses for
                                // SSIDs in saved network configurations.
                                wifiConnect.removeNet("\"_IntelligentFurnitureHots\"");
                            }
                            boolean isConnect = wifiConnect.Connect(hotsName, hotsPsw, typeOfCapabilities(scanResults.get(i).capabilities));
                            // A success sets getHots, so the outer loop ends after this pass; a
                            // timeCount of 10 makes that final sleep 10 seconds instead of 3.
                            if (isConnect) {
                                getHots=true;
                                hotsConnected = true;
                                timeCount = 10;
                            }
                            break;
                        }
                    }
                    try {
                        // After a failed or absent match the pause is 3 seconds, and the loop runs
                        // again with no retry limit; interruptions are only logged.
                        Thread.sleep(timeCount*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // getHots is already true whenever hotsConnected is, so these branches only
                    // log; with type 2 the message appears only when PubFun.checkInternet returns
                    // true.
                    if (hotsConnected && type == 1) {
                        Trace.e("提示连接成功");
                        getHots = true;
                    } else if (hotsConnected && type == 2) {
                        if (PubFun.checkInternet(context)) {
                            Trace.e("wifiAdmin connect");
                        }
                    }
                }
            }

        }).start();
    }



    /**
     * Same mapping as MyWifiManager, logging the input under a tag per branch: WEP first, then
     * "EAP", then "PSK"; "[WPA2-PSK-CCMP][ESS]" gives WIFICIPHER_WPA_PSK.
     */
    private WifiConnect.WifiCipherType typeOfCapabilities(String capabilities) {

        // Each branch assigns the value once and logs the input under its own tag before the
        // single return.
        WifiConnect.WifiCipherType wifiCipherType ;
        if (capabilities == null || capabilities.equals("")) {
            Trace.e("capabilities4",capabilities);
            wifiCipherType =  WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
        }
        else if(capabilities.indexOf("WEP") != -1){
            Trace.e("capabilities1",capabilities);
            wifiCipherType =  WifiConnect.WifiCipherType.WIFICIPHER_WEP;
        }
        else if(capabilities.indexOf("WPA") != -1 && capabilities.indexOf("EAP") != -1){
            Trace.e("capabilities2",capabilities);
            wifiCipherType =  WifiConnect.WifiCipherType.WIFICIPHER_WPA_EPA;
        }
        else if(capabilities.indexOf("WPA") != -1 && capabilities.indexOf("PSK") != -1){
            Trace.e("capabilities21",capabilities);
            wifiCipherType =  WifiConnect.WifiCipherType.WIFICIPHER_WPA_PSK;
        }
        else{
            Trace.e("capabilities3",capabilities);
            wifiCipherType =  WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
        }

        return wifiCipherType;
    }
}
