/*
 * Receives push SDK broadcasts and, for pass-through messages, acknowledges them, parses a device
 * list from the JSON payload, stores it in the application singleton and rebroadcasts it. Control
 * runs from the action switch in onReceive through feedback and parsing to a "com.dev.list"
 * broadcast whose "dev" extra carries the list; all other actions are ignored.
 */
package com.dev.intelligentfurnituremanager.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {
    private ArrayList<String> dataList;
    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Only action code 10001 is handled; every other value falls through to default and does
        // nothing.
        switch (bundle.getInt("action")) {

            // pass-through message data
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // Reports receipt of this task and message back through the push SDK with feedback
                // code 90001; the boolean result is only printed.
                boolean result = PushManager.getInstance().
                        sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Bytes are decoded with the platform default charset.
                    String dataStr = new String(payload);
                    Log.i("11111", dataStr);

                    try {
                        // Expected shape: an object whose "active" value is read as text and
                        // parsed as a JSON array, of which only element 0's "data" string is used.
                        JSONObject jo = new JSONObject(dataStr);
                        String listStr = jo.getString("active");
                        JSONArray ja = new JSONArray(listStr);

                        JSONObject jo1 = ja.getJSONObject(0);
                        Log.i("333", jo1.toString());
                        String data = jo1.getString("data");
                        Log.i("444", data);


                        String[] dataArr = data.split(",");
                        dataList = new ArrayList<String>();

                        // the first and last fields are not device entries
                        for (int i = 0; i < dataArr.length; i++) {
                            // For "h,d1,d2,t" the list becomes [d1, d2]; with two or fewer fields
                            // it ends up empty.
                            if (i == 0 || i == (dataArr.length - 1)) {

                            } else {
                                dataList.add(dataArr[i]);
                            }
                            Log.i("2222", dataArr[i]);
                        }


                        // Stored before the broadcast below, so the application-wide copy is
                        // already set when listeners react.
                        LoveLinkUApplication.getInstance().setDataList(dataList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    /**
                     * 将接收到的设备数据广播出去
                     */
                    Intent in = new Intent();
                    // If parsing threw, this broadcast still goes out, carrying whatever dataList
                    // held before, possibly null.
                    in.putStringArrayListExtra("dev", dataList);
                    in.setAction("com.dev.list");
                    context.sendBroadcast(in);

                }
                break;
            default:
                break;
        }
    }
}
