/*
 * Tracks network state on connectivity broadcasts, updating AppStaticData.isConnect and showing a
 * toast for each change it records.
 */
package com.dev.intelligentfurnituremanager.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.bean.AppStaticData;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Three outcomes: an active network with Wi-Fi connected sets the flag true; an active
        // network without Wi-Fi leaves the flag unchanged and shows no toast; no active network
        // sets it false.
        if (activeNetworkInfo != null) {
            if (wifiInfo.isConnected()) {
                AppStaticData.isConnect = true;
                Toast.makeText(context, "网络已恢复正常.", Toast.LENGTH_SHORT).show();
            }
        } else {
            AppStaticData.isConnect = false;
            Toast.makeText(context, "网络断开,请检查网络.", Toast.LENGTH_SHORT).show();
        }
    }
}
