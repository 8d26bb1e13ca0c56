/*
 * Static app-wide state: a Handler slot and a connectivity flag that ConnectionChangeReceiver
 * updates.
 */
package com.dev.intelligentfurnituremanager.bean;

import android.os.Handler;

public class AppStaticData {
    public static Handler mainHandler = null;
    public static boolean isConnect;
}
