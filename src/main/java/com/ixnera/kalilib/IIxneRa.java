/*
 * Declares the two calls that start provisioning with Wi-Fi credentials and stop it.
 */
package com.ixnera.kalilib;

import android.content.Context;

public interface IIxneRa {

    /**
     * start Provision IxneRa Smartplug
     */
    public abstract void startProvision(String ssid, String wifiPassword, Context context);

    /**
     * stop Provision
     */
    public abstract void stopProvision(Context context);

}
