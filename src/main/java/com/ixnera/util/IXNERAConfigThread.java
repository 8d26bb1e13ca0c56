/*
 * Runs a device setup handshake over one shared UDP socket, using three threads that the
 * constructor starts at once. ConfigThread keeps sending zero-filled packets to the gateway on
 * port 15000; the lengths come from JniC.PackageConfigData and are built from the Wi-Fi BSSID, the
 * password and a timezone index. SendThread broadcasts a timestamped heartbeat every second.
 * ReviceThread waits for a reply that contains "config", and then sets the static isStop flag,
 * which ends all three loops. It then posts the parsed device details to the handler as
 * SEARCH_SUCCESS.
 */
package com.ixnera.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import smartplug.JniC;

@SuppressWarnings("deprecation")
public class IXNERAConfigThread {
	private String wifipwd;
	private Context context;
	private DatagramSocket udpSocket;
	/**
	 * Static and unsynchronized, so every thread of every instance reads the same flag; only
	 * ReviceThread sets it to true.
	 */
	public static boolean isStop = false;
	private Handler handler;
	public IXNERAConfigThread(Context context, Handler handler, String ssid, String wifipwd, String timezone, DatagramSocket udpSocket) {
		// Cleared before the threads start, so their loops run; this also wakes the flag for any
		// threads still running from an earlier instance.
		isStop = false;
		this.context = context;
		this.handler = handler;
		this.wifipwd = wifipwd;
		this.udpSocket = udpSocket;
		ConfigThread ct = new ConfigThread();
		ct.start();
		SendThread st = new SendThread();
		st.start();
		ReviceThread rt = new ReviceThread();
		rt.start();
	}
	
	 private String intToIp(int i) { 
         return ( i & 0xFF)+"." + 
                 ((i >> 8 ) & 0xFF) +"." + 
                 ((i >> 16 ) & 0xFF) + "." +
                 "255"; 
     } 
	 
	 /**
	  * Returns "" when Wi-Fi is disabled; otherwise it returns whatever BSSID the current
	  * connection reports.
	  */
	 public static String getWifiMac(Context context){ 
	        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
			String bssid = "";
			if(mWifi.isWifiEnabled()){
				WifiInfo wifiInfo = mWifi.getConnectionInfo(); 
				bssid = wifiInfo.getBSSID();
			}
			return bssid;
	}
	
	//发送数据线程
	private class SendThread extends Thread{
		public void run(){
			while (!isStop) {
				WifiAdmin wifiAdmin = new WifiAdmin(context);
				int wifiIp = wifiAdmin.getIPAddress();
				String ip = intToIp(wifiIp);
				InetAddress broadcastAddr = null;
				try {
					broadcastAddr = InetAddress.getByName(ip);
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
				// The heartbeat carries the local time as text, so each packet differs from the
				// one before.
				SimpleDateFormat   fmt=new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");   
				Date   cur=new Date(System.currentTimeMillis());   
				String str=fmt.format(cur); 
				JniC jnic = new JniC();
				byte[] cmd_buf = jnic.PackageHeartData(str);
				DatagramPacket datapacket = new DatagramPacket(cmd_buf,
						cmd_buf.length, broadcastAddr,
						27431);
				try {
					udpSocket.send(datapacket);
				} catch (Exception e) {
					// A failed send reports CONFIG_TIMEOUT but does not stop the loop, so the
					// thread retries a second later.
					Message msgTimeOut = new Message();
					msgTimeOut.what = CommonMap.CONFIG_TIMEOUT;
					handler.sendMessage(msgTimeOut);
					e.printStackTrace();
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//接受数据线程
	private class ReviceThread extends Thread{
		public void run(){
			while (!isStop) {
				byte[] buf = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buf,buf.length);
				try {
					udpSocket.receive(packet);
				} catch (IOException e1) {
					e1.printStackTrace();
					// A closed socket ends this thread for good; any other receive error just
					// waits for the next packet.
					if (udpSocket.isClosed()) {
						break;
					}
					continue;
				}
				int len = packet.getLength();
				JniC jnic = new JniC();
				String backMsg = jnic.AnalyzeRecvData(buf, len);
				if (!backMsg.contains("config")) {
					continue;
				}
				String[] data = backMsg.split("%");
				// Stopping here also ends the config and heartbeat loops; the one-second sleep
				// lets them exit before the result is posted.
				isStop = true;
				try {
					sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String back_mac = data[1];
				Message msg1 = Message.obtain();
				String type = "";
				String status = data[3];
				String[] statusArr = status.split("#");
				String devstatus = "";
				// The type and device status are filled in only when the status field has a '#'
				// and contains "hv", e.g. "A#hv1" gives type "mini_w" and status "A", while
				// "A#hv2" gives "mini_b"; any other status leaves both empty.
				if (statusArr.length>1) {
					if (status.toLowerCase().contains("hv")) {
						if(status.toLowerCase().contains("hv1")){
							type = "mini_w";
						}else {
							type = "mini_b";
						}
						devstatus=statusArr[0];
					}
				}
				String devicePwd = data[2];
				msg1.obj = "{\"mac\":\""+back_mac+"\",\"type\":\""+type+"\",\"devpassword\":\""+devicePwd+"\",\"status\":\""+devstatus+"\"}";
				msg1.what = CommonMap.SEARCH_SUCCESS;
				handler.sendMessage(msg1);
				break;
			}
		}
	}
	
	//广播线程
	private class ConfigThread extends Thread{
		//时区列表，匹配到的下标随配置数据发送
		private String[] timezones = new String[] { "GMT+0000", "GMT+0100", "GMT+0200", 
				"GMT+0300", "GMT+0400", "GMT+0430", "GMT+0500", "GMT+0530", 
				"GMT+0545", "GMT+0600", "GMT+0630", "GMT+0700",
				"GMT+0800", "GMT+0845", "GMT+0900","GMT+0930", 
				"GMT+1000", "GMT+1100",	"GMT+1130", "GMT+1200", 
				"GMT+1300", "GMT+1400", "GMT-0100", "GMT-0200", 
				"GMT-0300", "GMT-0400", "GMT-0430", "GMT-0500", 
				"GMT-0600", "GMT-0700","GMT-0800","GMT-0900", 
				"GMT-0930", "GMT-1000", "GMT-1100"};
		/**
		 * Only the length of each packet matters, since every payload is all zeros; a zero entry
		 * ends the list early, and the 50 ms pause spaces out the rounds.
		 */
		private void sendMsg(int[] bytes,InetAddress broadcastAddr)
				throws Exception {
			for (int i : bytes) {
				if (i == 0) {
					break;
				}
				byte[] b = new byte[i];
				DatagramPacket datapacket = new DatagramPacket(b, i,
						broadcastAddr, 15000);
				udpSocket.send(datapacket);
			}
			sleep(50);
		}
		public void run() {
			try {
				String gateway = DataUtil.getGateWay(context);
				InetAddress broadcastAddr = InetAddress.getByName(gateway);
				JniC jnic = new JniC();
				Calendar cal = Calendar.getInstance(Locale.getDefault());
		        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
		        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
				// The offset is in milliseconds and includes DST; e.g. +5:30 is 19800000, giving
				// tzH 5 and tzM 30, which makes "GMT+0530" and index 7.
				int tzH = (zoneOffset + dstOffset) / (60 * 60 * 1000);
				int tzM = ((zoneOffset + dstOffset) / 1000 % 3600) / 60;
				String flag = "-";
				if (tzH>=0) {
					flag = "+";
				}
				String tzHString = ""+Math.abs(tzH);
				if (Math.abs(tzH)<10) {
					tzHString = "0"+Math.abs(tzH);
				}
				String tzMString = ""+Math.abs(tzM);
				if (Math.abs(tzM) < 10) {
					tzMString = "0"+Math.abs(tzM);
				}
				String timezone = "GMT"+flag+""+tzHString+""+tzMString;
				//未匹配到时为列表长度
				int timezoneIndex = timezones.length;
				for (int j = 0; j < timezones.length; j++) {
					if (timezone.equals(timezones[j])) {
						timezoneIndex = j;
						break;
					}
				}
				// The BSSID is read again each round, so a change of network between rounds is
				// picked up.
				while(!isStop){
					String bssid = getWifiMac(context);
					int[] lengths = jnic.PackageConfigData(bssid, wifipwd, timezoneIndex);
					sendMsg(lengths, broadcastAddr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
