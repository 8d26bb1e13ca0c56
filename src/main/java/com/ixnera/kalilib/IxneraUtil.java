/*
 * Runs provisioning on behalf of the caller and reports each outcome to an IProvisionCallback as a
 * small JSON text. startProvision works out a "GMT±HHMM" zone string and builds an
 * IXNERAConfigThread with the credentials, that string, this object's Handler and a shared UDP
 * socket. Result codes from CommonMap come back through the Handler, which maps each code to a
 * success or fail string. A CONFIG_FIND message starts a SearchThead on a new socket, and its
 * search results come back through the same Handler. stopProvision and startProvision coordinate
 * through the static IXNERAConfigThread.isStop flag.
 */
package com.ixnera.kalilib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixnera.util.CommonMap;
import com.ixnera.util.IXNERAConfigThread;
import com.ixnera.util.SearchThead;

import java.net.DatagramSocket;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class IxneraUtil implements IIxneRa {

    /**
     * Opened once in the constructor with a 3 s receive timeout and reused by every startProvision
     * call. It stays null if opening fails.
     */
    private DatagramSocket udpSocket = null;

    public IProvisionCallback iProvisionCallback;

    private Handler handler;

    /**
     * @param iProvisionCallback the iProvisionCallback implements required method from IProvisionCallback,such as:success, fail.
     */

    public IxneraUtil(final Context context, final IProvisionCallback iProvisionCallback) {
        this.iProvisionCallback = iProvisionCallback;
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Handler built without a Looper binds to the constructing thread's Looper. So this
        // constructor must run on a Looper thread, and every callback below runs on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Codes without a case, such as CONFIG_UNFIND, are ignored. CONFIG_SUCCESS wraps
                // msg.obj, so an obj of x yields {"mac":"x"}. SEARCH_SUCCESS passes msg.obj
                // through as text.
                switch (msg.what) {
                    case CommonMap.SEARCH_SUCCESS: // SearchSuccess
                        iProvisionCallback.success(msg.obj + "");
                        break;
                    case CommonMap.SEARCH_ERROR: // SearchError
                        iProvisionCallback.fail("{\"code\":8001,\"msg\":\"discoverTimeout\"}");
                        break;
                    case CommonMap.SEARCH_STOP: // SearchStop
                        iProvisionCallback.success("{\"code\":1000,\"msg\":\"discoverStopSuccess\"}");
                        break;
                    case CommonMap.CONFIG_SUCCESS: // ProvisionSuccess
                        iProvisionCallback.success("{\"mac\":\"" + msg.obj + "\"}");
                        break;
                    case CommonMap.CONFIG_TIMEOUT: // ProvisionTimeout
                        iProvisionCallback.fail("{\"code\":8000,\"msg\":\"provisionTimeout\"}");
                        break;
                    case CommonMap.CONFIG_STOP: // ProvisionStop
                        iProvisionCallback.success("{\"code\":1000,\"msg\":\"provisionStopSuccess\"}");
                        break;
                    case CommonMap.CONFIG_FIND: // ProvisionFind
                        // The local socket shadows the field and gets no timeout. Each CONFIG_FIND
                        // opens a new one and passes msg.obj as text to the search.
                        DatagramSocket udpSocket = null;
                        try {
                            udpSocket = new DatagramSocket();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // udp_stop is static and shared by all searches, so it is cleared before
                        // the new search is constructed.
                        SearchThead.udp_stop = false;
                        new SearchThead(context, handler, udpSocket, msg.obj + "");
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, and a plain
                // Handler does nothing there.
                return false;
            }
        });
    }

    @Override
    public void startProvision(String ssid, String wifiPassword, Context context) {
        // Example for a +5:30 zone: the sum is 19800000 ms, so tzH = 5 and tzM = 19800 % 3600 / 60
        // = 30, giving "GMT+0530". For -3:30, tzH = -3 and tzM = -30, giving "GMT-0330".
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
        int tzH = (zoneOffset + dstOffset) / (60 * 60 * 1000);
        int tzM = ((zoneOffset + dstOffset) / 1000) % 3600 / 60;
        String flag;
        if (tzH < 0) {
            flag = "-";
        } else {
            flag = "+";
        }
        String tzHString;
        if (Math.abs(tzH) < 10) {
            tzHString = "0" + Math.abs(tzH);
        } else {
            tzHString = "" + Math.abs(tzH);
        }
        String timezone = "GMT" + flag + tzHString;
        if (Math.abs(tzM) < 10) {
            timezone += "0" + Math.abs(tzM);
        } else {
            timezone += "" + Math.abs(tzM);
        }

        // An empty password is sent as "none". A null password passes through unchanged.
        if ("".equals(wifiPassword)) {
            wifiPassword = "none";
        }

        // The flag is cleared first so that a later stopProvision call sees a run in progress.
        IXNERAConfigThread.isStop = false;
        new IXNERAConfigThread(context, handler, ssid, wifiPassword,timezone, udpSocket);
    }

    @Override
    public void stopProvision(Context context) {
        try {
            // The stop callback is posted only while isStop is false, so repeated calls report one
            // stop until startProvision clears the flag again.
            if (!IXNERAConfigThread.isStop) {
                IXNERAConfigThread.isStop = true;
                Message msg = new Message();
                msg.what = CommonMap.CONFIG_STOP;
                handler.sendMessage(msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
