/*
 * Runs a UDP device search with two static singleton threads that share one socket. UdpBroadcast
 * sends a timestamped heartbeat to the subnet broadcast address every five seconds. ReceiveThread
 * decodes replies with JniC. When mac is empty, every well-formed reply is posted as
 * SEARCH_SUCCESS. When mac is set, the thread waits for that device, posts CONFIG_SUCCESS and
 * stops both threads through udp_stop.
 */
package com.ixnera.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import smartplug.JniC;

public class SearchThead {
	private Context context;
	// Static like the two threads, so threads still running from an earlier search report the
	// latest search's MAC to its handler.
	private static Handler handler;
	public static boolean udp_stop = false;
	private static UdpBroadcast udpBroadcast;
	private static ReceiveThread receiveThread;
	private static String mac;
	/**
	 * Threads already running are reused rather than duplicated, but the static handler and mac
	 * are overwritten, so the replies they receive go to the newest caller.
	 */
	public SearchThead(Context context,Handler handler,DatagramSocket udpSocket,String mac) {
		this.context = context;
		this.handler = handler;
		this.mac = mac;
		if (udpBroadcast==null) {
			udpBroadcast = new UdpBroadcast(udpSocket);
			udpBroadcast.start();
		}
		if (receiveThread==null) {
			receiveThread = new ReceiveThread(udpSocket);
			receiveThread.start();
		}
	}
	//只在未搜索到设备才走完全部流程
	private void over(){
		udpBroadcast = null;
		receiveThread = null;
		if ("".equals(mac)) {
			Message msgTimeOut = new Message();
			msgTimeOut.what = CommonMap.SEARCH_STOP;
			handler.sendMessage(msgTimeOut);
		}
	}
	//只在未搜索到设备才走完全部流程
	private void fail(){
		udpBroadcast = null;
		receiveThread = null;
		if ("".equals(mac)) {
			Message msgTimeOut = new Message();
			msgTimeOut.what = CommonMap.SEARCH_ERROR;
			handler.sendMessage(msgTimeOut);
		}
	}
	private String intToIp(int i) { 
        return (  i & 0xFF)     + "." + 
               ((i >> 8 ) & 0xFF) + "." + 
               ((i >> 16 ) & 0xFF) + "." +
               "255"; 
    } 
	//接受数据线程
	private class ReceiveThread extends Thread{
		private byte[] buf;
		private DatagramSocket udpSocket;
		public ReceiveThread(DatagramSocket udpSocket) {
			this.udpSocket = udpSocket;
		}
		public void run(){
			while (!udp_stop) {
				if (udp_stop) {
					continue;
				}
				try {
					buf = new byte[1024];
					DatagramPacket packet = new DatagramPacket(buf,buf.length);
					udpSocket.receive(packet);
					int len = packet.getLength();
					JniC jnic = new JniC();
					String backMsg = jnic.AnalyzeRecvData(buf, len);
					String[] data = backMsg.split("%");
					// Targeted mode compares the dash-separated MAC in field 1 with mac before the
					// dashes are turned into colons for the message.
					if (mac != null && !"".equals(mac)) {
						String back_mac = data.length > 1 ? data[1] : "";
						if (back_mac.equals(mac)) {
							mac = mac.replace("-", ":");
							Message msg = new Message();
							msg.obj = mac;
							msg.what = CommonMap.CONFIG_SUCCESS;
							handler.sendMessage(msg);
							udpBroadcast = null;
							receiveThread = null;
							udp_stop = true;
							// Returning skips over(), so no SEARCH_STOP follows the success
							// message, and the broadcast thread ends on udp_stop.
							return;
						}else {
							continue;
						}
					}else{
						// Discovery mode needs at least seven '%' fields, because it reads name,
						// MAC, uuid and model from positions 5, 1, 4 and 6.
						if ("".equals(mac) && data.length>6) {
							String back_name = data[5];
							String back_mac = data[1].replace("-", ":");
							String back_uuid = data[4];
							String back_model = data[6];
							Message msg1 = new Message();
							msg1.obj = "{\"name\":\""+back_name+"\",\"mac\":\""+back_mac+"\",\"uuid\":\""+back_uuid+"\",\"model\":\""+back_model+"\"}";
							msg1.what = CommonMap.SEARCH_SUCCESS;
							handler.sendMessage(msg1);
						}
					}
				} catch (IOException e) {
					// The loop keeps receiving after a failure, even though fail() has already
					// cleared the static fields.
					fail();
					continue;
				}
			}
			over();
		}
	}
	
	//广播线程
	private class UdpBroadcast extends Thread{
		private DatagramSocket udpSocket;
		public UdpBroadcast(DatagramSocket udpSocket) {
			this.udpSocket = udpSocket;
		}
		public void run() {
			// Runs until udp_stop is set by a targeted match or by outside code.
			while(!udp_stop){
				if (!udp_stop) {
					try {
						WifiAdmin wifiAdmin = new WifiAdmin(context);
						int wifiIp = wifiAdmin.getIPAddress();
						String ip = intToIp(wifiIp);
						InetAddress broadcastAddr = InetAddress.getByName(ip);
						SimpleDateFormat   fmt=new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");   
						Date   cur=new Date(System.currentTimeMillis());   
						String str=fmt.format(cur); 
						JniC jnic = new JniC();
						byte[] cmd_buf = jnic.PackageHeartData(str);
						DatagramPacket datapacket = new DatagramPacket(cmd_buf,
								cmd_buf.length, broadcastAddr,
								27431);
						udpSocket.send(datapacket);
					} catch (IOException e) {
						fail();
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						fail();
					}
				}
			}
			over();
		}
	}
}
