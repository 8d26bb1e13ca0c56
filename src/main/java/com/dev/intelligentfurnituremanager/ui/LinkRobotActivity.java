/*
 * Walks the user through pairing a robot: scan its QR code for a MAC address, join the robot's own
 * Wi-Fi hotspot, hand it the home network's credentials over UDP, then register the binding with
 * the server. MyWifiManager receives mHandler, and every step reports back as a message on the
 * main thread; the handler starts the next step on a worker thread so that sleeps and socket or
 * HTTP calls stay off the UI. The order is LINKROBOTSUCCESS, then the UDP broadcast, then
 * LISTENERPORT, then the UDP listener, then RECI or RECIFAIL, then rejoining the chosen network,
 * then bindToRobot, then BINDSUCCESS or LINKROBOTFAIL. Fields such as scanResult, selected,
 * wifiPass, sendData and socket are shared between the UI thread and these worker threads.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.huanxin.HXSDKHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.wifi.MyWifiManager;
import com.dev.intelligentfurnituremanager.wifi.WifiConnect;
import com.dev.intelligentfurnituremanager.util.ConstantValues;
import com.easemob.EMCallBack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接机器人界面
 */

public class LinkRobotActivity extends Activity implements View.OnClickListener {
    private TextView tvTitle, tvScanResult;
    private ImageView ivLink, ivBack, ivScan;
    private EditText etWifiPass;

    private String scanResult;
    private String mac, selected;
    private String wifiPass;
    private Spinner spinner;
    private ArrayList<String> list, channelLsit;
    /**
     * Request code that ties the scanner's result back to onActivityResult.
     */
    private static final int SCANNING_REQUEST_CODE = 1;
    /**
     * Codes from CONNECT to RECIFAIL are what values for mHandler; LISTENERPORT, RECI, RECIFAIL
     * and BINDSUCCESS are posted by the worker threads in this class.
     */
    private static final int CONNECT = 5;
    private static final int CONNECTFAIL = 6;
    private static final int LISTENERPORT = 7;
    private static final int RECI = 8;
    private static final int BINDSUCCESS = 9;
    private static final int RECIFAIL = 10;
    private boolean getHots = false;


    public static final int ALTERNET = 11;
    public static final int ALTERNETFAIL = 12;
    /**
     * Public so code outside the class can post them; LINKROBOTSUCCESS starts the UDP handshake,
     * and LINKROBOTFAIL ends the attempt with a toast. bindToRobot also posts LINKROBOTFAIL when
     * the server answers with an issuccess other than "1".
     */
    public static final int LINKROBOTSUCCESS = 3;
    public static final int LINKROBOTFAIL = 4;
    /**
     * JSON payload for the robot, assigned on a worker thread just before that same thread starts
     * UpSendThread, which reads it.
     */
    private String sendData;
    private String ipStr;
    private byte[] buf;
    private String receiveInfo;
    private String revMsg;
    /**
     * Held in a field by UdpReceiveThread and closed in its finally block.
     */
    private DatagramSocket socket;
    /**
     * Loop flag for the receive thread; it is cleared as soon as one packet arrives or the attempt
     * is abandoned.
     */
    private Boolean listenStatus = false;
    private LoveLinkUApplication mChatApplication;
    private WifiConnect wifiConnect;
    MyWifiManager manager;
    private WifiConnect wc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_link_robot);
        ((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(this);
        mChatApplication = LoveLinkUApplication.getInstance();
        // The dialog is created before any Wi-Fi work starts, because handler cases call
        // pd.dismiss() without a null check.
        pd = new ProgressDialog(this);
        pd.setMessage("正在连接中...");
        // initData must run before initView, because initView reads list, which initData fills
        // from the manager.
        initData();
        initView();
        //环信退出
        HXSDKHelper.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void initData() {
        // mHandler is a field initializer, so it already exists here; the manager reports Wi-Fi
        // results to this activity through it.
        manager = new MyWifiManager(LinkRobotActivity.this, mHandler);
        list = manager.getWifiList();
        SharedPreferences sp = getSharedPreferences("scanresult", MODE_PRIVATE);
        // Restores the last scanned MAC so an earlier scan survives a restart; it is null if
        // nothing was ever scanned, and the link button then refuses to proceed.
        scanResult = sp.getString("scan", null);
    }

    private void initView() {
        spinner = (Spinner) findViewById(R.id.spinner);
        // With no networks the spinner gets no adapter, so selected stays null and the link button
        // shows a toast instead of connecting.
        if (list.isEmpty()) {
            Toast.makeText(LinkRobotActivity.this, "附近没有wifi，无法操作", Toast.LENGTH_LONG).show();
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(LinkRobotActivity.this,
                    R.layout.spinner_item, R.id.list_textViewId, list);
            spinner.setAdapter(adapter);
            spinner.setPrompt("请选择网络");
            spinner.setOnItemSelectedListener(new SpinnerListener());
        }
        ivLink = (ImageView) findViewById(R.id.iv_link);
        ivLink.setOnClickListener(this);
        etWifiPass = (EditText) findViewById(R.id.et_write_password);
        etWifiPass.setText("YOUR_WIFI_PASSWORD");
        // Read here and again on every link click, so edits made to the field take effect.
        wifiPass = etWifiPass.getText().toString().trim();

        tvTitle = (TextView) findViewById(R.id.tv_title_content);
        tvTitle.setText("连接机器人");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivScan = (ImageView) findViewById(R.id.iv_scan);
        ivScan.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_scan:
                Intent in = new Intent();
                in.setClass(LinkRobotActivity.this, MipcaActivityCapture.class);
                startActivityForResult(in, SCANNING_REQUEST_CODE);
                System.gc();
                break;
            case R.id.iv_link:
                // The checks run in a fixed order: a scanned MAC, then a non-empty password, then
                // a selected home network. Only when all three pass is the connection started.
                wifiPass = etWifiPass.getText().toString().trim();
                if (TextUtils.isEmpty(scanResult)) {
                    Toast.makeText(LinkRobotActivity.this, "请扫描之后连接", 3000)
                            .show();
                } else {
                    if (TextUtils.isEmpty(wifiPass)) {
                        Toast.makeText(LinkRobotActivity.this, "密码不能为空", 3000)
                                .show();
                    } else if (selected == null) {
                        Toast.makeText(LinkRobotActivity.this, "附近没有wifi，不能连接机器人", 3000)
                                .show();
                    } else {
                        pd.show();
                        // the robot's hotspot is named after its scanned MAC address
                        String scanParse = "lovelink" + scanResult.replaceAll(":", "");

                        Log.i("sdkxxx", "扫描的相匹配的wifi名字：" + scanParse);
                        // Joins the robot's hotspot first; for a scanned AA:BB:CC:DD:EE:FF the
                        // SSID is lovelinkAABBCCDDEEFF. The result arrives later on mHandler, and
                        // pd stays up until a later message dismisses it.
                        manager.connectWifi(scanParse, "ROBOT_HOTSPOT_PASSWORD");


                    }
                }


            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens LinkEquipActivity and finishes this screen, instead of returning to
        // whatever screen came before.
        Intent in = new Intent();
        in.setClass(LinkRobotActivity.this, LinkEquipActivity.class);
        startActivity(in);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.stopConnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanner returns a JSON string; only its "mac" field is used. Malformed
                    // JSON is only logged, so the earlier scanResult is kept.
                    String result = data.getExtras().getString("result");
                    try {
                        JSONObject jo = new JSONObject(result);
                        scanResult = jo.getString("mac");


                        SharedPreferences sp = getSharedPreferences("scanresult", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("scan", scanResult);
                        // Persists the MAC under the same "scanresult"/"scan" key that initData
                        // reads.
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                break;
            default:
                break;
        }
    }

    class SpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override

        public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                   long id) {
            // The chosen SSID is sent to the robot as SSID and is rejoined by the phone after the
            // handshake.
            selected = adapterView.getItemAtPosition(position).toString();

            Toast.makeText(LinkRobotActivity.this, "" + selected, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            Toast.makeText(LinkRobotActivity.this, "您没有选择任何选项",
                    Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The handler is created while the activity is being constructed, so handleMessage runs on the
     * main thread. That is why dialogs and toasts are used directly here, while sleeps and network
     * I/O go to threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LINKROBOTSUCCESS: {
                    Log.i("sdkxxx", "切换网络成功");
                    new Thread() { // 等网络切换好, 不占主线程
                        public void run() {
                    try {
                        // Gives the phone 4000 ms to get an address on the robot's hotspot before
                        // getIP is read.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ipStr = manager.getIP();
                    Log.i("sdkxxx", "" + ipStr);
                    // The payload looks like {"SSID":selected,"PSW":wifiPass,"IP":ipStr}: the home
                    // network's credentials plus the phone's address on the robot's network.
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("SSID", selected);
                        jo.put("PSW", wifiPass);
                        jo.put("IP", ipStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendData = jo.toString();
                    Log.i("sdkxxx", "sendData length" + sendData.length());
                    sendDataToRobot();
                        }
                    }.start();
                }
                break;
                case LINKROBOTFAIL: {
                    pd.dismiss();
                    Toast.makeText(LinkRobotActivity.this, "连接机器人失败，请重新连接", 3000)
                            .show();
                }
                break;

                case CONNECT: {
                    Log.i("sdkxxx", "正在执行joinHot()");
                }
                break;
                case CONNECTFAIL: {
                    pd.dismiss();
                    Toast.makeText(LinkRobotActivity.this, "连接失败，请重启机器人", Toast.LENGTH_LONG)
                            .show();

                }
                break;
                case LISTENERPORT: {

                    // Posted by UpSendThread 2 seconds after the broadcast; the listener thread is
                    // started from here.
                    recData();

                }
                break;
                case RECI: {
                    // The robot answered, so the phone leaves its hotspot, rejoins the selected
                    // network, and binds after 4000 ms so the server can be reached.
                    pd.dismiss();

                    manager.connectWifi(selected, wifiPass);
                    bindToRobot(4000);


                }
                break;
                case BINDSUCCESS: {
                    pd.dismiss();
                    Toast.makeText(LinkRobotActivity.this, "连接成功", 3000).show();
                }
                break;
                case RECIFAIL: {
                    pd.dismiss();
                    // A missing answer still leads to the rejoin-and-bind step, with a 3000 ms
                    // wait; the server's reply decides what the user finally sees.
                    manager.connectWifi(selected, wifiPass);
                    bindToRobot(3000);
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * 等 wait 毫秒让网络切换好(在自己的线程里, 不占主线程), 再绑定机器人
     */
    private void bindToRobot(final long wait) {
        Log.i("sdkxxx", "在执行绑定机器人");
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    Thread.sleep(wait);
                    Log.i("sdkxxx", "11111");

                    JSONObject jo = new JSONObject();
                    // deviceId is the scanned MAC, and telephone comes from the application
                    // object.
                    jo.put("deviceId", scanResult);
                    jo.put("telephone", LoveLinkUApplication.getInstance().getTelephone());
                    // The JSON travels as a query parameter, so it is URL-encoded as UTF-8 before
                    // being added to the URL.
                    String jsonStr = URLEncoder.encode(jo.toString(), "UTF-8");

                    String url = URLCreater.getUrl(2) + "?type=" + ConstantValues.BINDROBOT + "&jsonStr=" + jsonStr;
                    String result = HttpUtil.doGet(url);
                    Log.i("sdkxxx", "result1" + result);
                    // When result is null, has no issuccess field, or any step throws, nothing is
                    // posted, and no outcome message is shown.
                    if (result != null) {
                        JSONObject resultJo = new JSONObject(result);
                        if (resultJo.has("issuccess")) {
                            if (resultJo.getString("issuccess").equals("1")) {
                                mHandler.sendEmptyMessage(BINDSUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(LINKROBOTFAIL);
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    class UpSendThread extends Thread {

        @Override
        public void run() {
            // Same port that UdpReceiveThread binds, so the robot's reply is expected to come back
            // to port 5188.
            int server_port = 5188;
            DatagramSocket s = null;
            try {
                s = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }

            InetAddress broadcast = null;
            try {
                // Sends to the broadcast address from URLCreater, so the phone does not need to
                // know the robot's own IP.
                broadcast = InetAddress.getByName(URLCreater.getBroadcastAddress());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // sendData was assigned on the thread that started this one, just before the start
            // call.
            byte[] messageByte = sendData.getBytes();
            Log.e("messageByte", messageByte.length + "");
            DatagramPacket p = new DatagramPacket(messageByte, messageByte.length, broadcast,
                    server_port);
            try {
                s.send(p);
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ee", e.getMessage());
            }

            try {
                // Waits 2 seconds, then asks the main thread via LISTENERPORT to start the
                // listener.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandler.sendEmptyMessage(LISTENERPORT);

        }
    }

    class UdpReceiveThread extends Thread {

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            try {

                // Binds local port 5188; any datagram that arrives there counts as the robot's
                // reply.
                socket = new DatagramSocket(5188);
                socket.setSoTimeout(30000); // 机器人不回答时, 30秒后报告失败
                listenStatus = true;
                while (listenStatus) {
                    long currentTime = System.currentTimeMillis();
                    long blankTime = currentTime - startTime;
                    Log.i("sdkxxx", blankTime + "");
                    if (blankTime < 30) {
                        Log.i("sdkxxx", "在刷新获取数据");
                        byte[] inBuf = new byte[1024];
                        DatagramPacket inPacket = new DatagramPacket(inBuf,
                                inBuf.length);
                        // Blocks until a packet arrives or the 30-second socket timeout expires; a
                        // timeout throws and is handled by the catch block, which reports
                        // RECIFAIL.
                        socket.receive(inPacket);
                        receiveInfo = new String(inPacket.getData());

                        if (!receiveInfo.isEmpty() && receiveInfo != null) {

                            // One packet is enough: the loop ends, and the main thread moves on to
                            // rejoining and binding.
                            mHandler.sendEmptyMessage(RECI);
                            listenStatus = false;

                        }
                    } else {
                        listenStatus = false;
                        mHandler.sendEmptyMessage(RECIFAIL);


                    }
                }
            } catch (Exception e) {
                // Every failure, including a port that cannot be bound or a receive timeout, is
                // reported the same way, as RECIFAIL.
                Log.e("eee", e.getMessage());
                mHandler.sendEmptyMessage(RECIFAIL);
            } finally {
                // Closing the socket in finally frees port 5188 for the next pairing attempt.
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }

    /**
     * Created in onCreate and dismissed by most handler cases.
     */
    private ProgressDialog pd;

    /**
     * Starts the UDP broadcast on its own thread; it is called from the LINKROBOTSUCCESS worker
     * thread.
     */
    private void sendDataToRobot() {
        new UpSendThread().start();

    }

    /**
     * Starts the UDP listener; it is called from the main thread when LISTENERPORT is handled.
     */
    private void recData() {
        new UdpReceiveThread().start();
    }

}
