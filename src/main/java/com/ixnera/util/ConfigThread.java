/*
 * Runs one device exchange on its own thread once started. It joins the Wi-Fi network "0K_SP3" and
 * opens TCP to a fixed device address on port 37092. It reads one reply, decodes it through JniC
 * and keeps the field after the first "%" as the mac. It then rejoins the network that was current
 * at construction, and posts CONFIG_FIND with the mac once that network is connected and has an
 * address. Between steps it polls the static configBack flag: when set, over() rejoins the old
 * network and posts CONFIG_STOP. Count limits and read failures go through timeout(), which also
 * rejoins and then posts CONFIG_TIMEOUT.
 */
package com.ixnera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import smartplug.JniC;

public class ConfigThread extends Thread {
	private String ssid;
	private String password;
	private String timeZone;
	private WifiAdmin wifiAdmin;
	private Context context;
	private Handler handler;
	/**
	 * Static, so one flag is seen by every instance. Setting it true makes run stop at its next
	 * check. Nothing in this class sets it back to false.
	 */
	public static boolean configBack = false;
	/**
	 * Starts as "" so that the first join loop runs at least once.
	 */
	private String currentSSID = "";
	/**
	 * The SSID read at construction. It is the network that the return phase and doNetBack
	 * reconnect to, matched against configured SSIDs wrapped in quotes.
	 */
	private String preWifiName;
	

	/**
	 * Only stores the arguments and captures the current SSID; the caller must start the thread.
	 */
	public ConfigThread(String ssid, String password, String timeZone,
			Context context, Handler handler) {
		this.ssid = ssid;
		this.password = password;
		this.timeZone = timeZone;
		this.context = context;
		this.handler = handler;
		wifiAdmin = new WifiAdmin(context);
		preWifiName = wifiAdmin.getSSID();
	}
	
	/**
	 * doNetBack blocks until the previous network is back or about 40 s have passed. Only then is
	 * CONFIG_STOP posted.
	 */
	private void over(){
		doNetBack();
		Message msg = new Message();
		msg.obj = "over";
		msg.what = CommonMap.CONFIG_STOP;
		handler.sendMessage(msg);
	}
	
	/**
	 * Like over, it posts only after doNetBack returns, but it reports CONFIG_TIMEOUT with obj
	 * "deviceTimeOut".
	 */
	private void timeout(){
		doNetBack();
		Message msgTimeOut = new Message();
		msgTimeOut.obj = "deviceTimeOut";
		msgTimeOut.what = CommonMap.CONFIG_TIMEOUT;
		handler.sendMessage(msgTimeOut);
	}

	@Override
	public void run() {
		wifiAdmin.startScan();
		int number = 0;
		// Without a configuration list from WifiAdmin, run goes straight to over, so the caller
		// gets CONFIG_STOP.
		if (wifiAdmin.getConfiguration() != null) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd-HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			sDateFormat.format(date);
			JniC jnic = new JniC();
			
			WifiConfiguration configSP = wifiAdmin.CreateWifiInfo("0K_SP3",
					"", 1, 0);
			wifiAdmin.addNetwork(configSP);
			
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Polls every 2 s until "0K_SP3" is joined. configBack stops it, and 16 polls (about
			// 32 s, as in the wait for "0K_SP3" below) give timeout.
			int join_num = 0;
			while (!currentSSID.equals("0K_SP3")) {

				if(configBack){
					over();
					return;
				}
				if (join_num == 16) {
					timeout();
					return;
				}
				// A new WifiAdmin is built for each poll. The SSID is read before the 2 s sleep,
				// so even a match costs one more sleep before the loop ends.
				WifiAdmin currentWifiAdmin = new WifiAdmin(context);

				currentSSID = currentWifiAdmin.getSSID();

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {e.printStackTrace();}
				join_num++;

			}
			

			if(configBack){
				over();
				return;
			
			}
			
			// Waits about 2 s after joining, checking configBack halfway through and again at the
			// end.
			try {
				Thread.sleep(1000);
				if(configBack){
					over();
					return;
				
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(configBack){
				over();
				return;
			
			}
			// Each pass waits for the link, then either runs the device exchange and leaves
			// through the break after it, or counts one second in the else branch. number carries
			// over between passes.
			while (true) {

				NetworkInfo.State NetState = null;

				int rep_num = 0;
				
				if(configBack){
					over();
					return;
				
				}
                // Any state other than null or disconnected (for example connecting) ends this
                // wait. The check comes before the sleep, so timeout fires after 21 one-second
                // sleeps. While still disconnected, the "0K_SP3" configuration is added again on
                // every pass.
                while(NetState==null||"disconnected".equals(NetState.toString())||"DISCONNECTED".equals(NetState.toString())){
                    
                	if(configBack){
        				over();
        				return;
        			}
                    if (rep_num>20) {
						timeout();
						return;
					} else {
						try {
							Thread.sleep(1000);
							rep_num++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
                    NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetState = info.getState();
                    if (NetState==null||"disconnected".equals(NetState.toString())||"DISCONNECTED".equals(NetState.toString())) {
                    	wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3",
            					"", 1, 1));
					}
                }

				wifiAdmin.updateWifi();
				
				String spNetname = wifiAdmin.getSSID();
				// There is no sleep and no count limit here. Only a non-empty SSID or configBack
				// ends this loop.
				while (spNetname == null || spNetname.equals("")) {
					if(configBack){
						over();
						return;
					
					}
					wifiAdmin.updateWifi();
					spNetname = wifiAdmin.getSSID();

				}

				// Anything but CONNECTED to "0K_SP3" falls to the else branch. There each 1 s wait
				// bumps number, every 4th count (4, 8, ...) re-adds the network, and the 32nd
				// count calls timeout and leaves the outer loop.
				if (NetworkInfo.State.CONNECTED == NetState
						&& spNetname.equals("0K_SP3")) {

					wifiAdmin.updateWifi();

					String localip = intToIp(wifiAdmin.getIPAddress());
					// Waits, again without sleeping, until the phone has a non-zero address on the
					// device network.
					while (localip.equals("0.0.0.0") || localip == null) {
						if(configBack){
							over();
							return;
						
						}
						wifiAdmin.updateWifi();
						localip = intToIp(wifiAdmin.getIPAddress());
					}

					Socket socket = null;
					boolean connected = false;
					int connect_num = 0;
					// Each attempt uses a 5 s connect timeout and a 1 s pause, even after success,
					// so five failures take about 30 s. After the fifth failure the loop ends with
					// an unconnected socket. getInputStream then throws and the catch below calls
					// timeout.
					while (!connected) {

						try {
							socket = new Socket();
							socket.setSoTimeout(5000);

							String myip = DataUtil.intToIp(wifiAdmin
									.getIPAddress());

							InetAddress dev_addr = null;

							// A local address in 192.168.145.x selects DEVICEIP_GENERATION_2; any
							// other address selects DEVICEIP_GENERATION_1.
							if (myip.startsWith("192.168.145")) {
								dev_addr = InetAddress
										.getByName(CommonMap.DEVICEIP_GENERATION_2);
							} else {
								dev_addr = InetAddress
										.getByName(CommonMap.DEVICEIP_GENERATION_1);
							}

							SocketAddress sockAddr = new InetSocketAddress(
									dev_addr, 37092);
							socket.connect(sockAddr, 5000);
							connected = true;
						} catch (IOException e) {
							e.printStackTrace();
							connect_num++;
							if (connect_num == 5)
								connected = true;
						}

						try {
							Thread.sleep(1000);
							if(configBack){
								over();
								return;
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					}

					String sbuf = "";
					String mac = "";
					try {
						InputStream inputStream = socket.getInputStream();
						socket.getOutputStream();

						byte[] buf = new byte[512];
						// A single read of at most 512 bytes; len is -1 if the device closes
						// first. A reply that decodes to "a%b%c" gives mac "b". A reply with no
						// "%" makes [1] throw, and any exception here ends in timeout.
						int len = inputStream.read(buf);
						sbuf = jnic.AnalyzeRecvData(buf, len);
                        mac = sbuf.split("%")[1];
					} catch (Exception e) {
						e.printStackTrace();
						timeout();
						return;
					}

					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// WifiConfiguration.SSID holds the name in quotes, hence the wrapped
					// comparison. If no entry matches, index 0 is used, so the first configured
					// network is joined.
					int wifiIndex = 0;
					for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
						WifiConfiguration wcg = wifiAdmin.getConfiguration().get(i);
						String wcgssid = wcg.SSID;
						if (wcgssid.equals("\"" + preWifiName + "\"")) {
							wifiIndex = i;
							break;
						}
					}

					wifiAdmin.connectConfiguration(wifiIndex);

					connManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);

					// Resets the shared counter so that the return phase gets its own 20 counts.
					number = 0;

                    if(configBack){
        				over();
        				return;
        			
        			}
					try {
						Thread.sleep(1000);
						if(configBack){
							over();
							return;
						
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					
					while (true) {
						
						if(configBack){
							over();
							return;
						
						}
						NetworkInfo.State net_State = null;
						
						int reply_num = 0;
						// Any non-null state ends this wait, including disconnected, unlike the
						// first wait. It calls timeout after 21 one-second sleeps.
						while (net_State == null) {
							if(configBack){
                				over();
                				return;
                			
                			}
							if (reply_num > 20) {
								timeout();
								return;
							} else {
								try {
									Thread.sleep(1000);
									reply_num++;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							NetworkInfo infoNet = connManager
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							net_State = infoNet.getState();
						}

						wifiAdmin.updateWifi();

						String netname = wifiAdmin.getSSID();
						while (NetworkInfo.State.CONNECTED == net_State && (netname == null || netname.equals(""))) {
							if(configBack){
								over();
								return;
							
							}
							wifiAdmin.updateWifi();
							netname = wifiAdmin.getSSID();
						}

						// Success needs CONNECTED on preWifiName and a non-zero address. With an
						// empty mac, run returns without posting anything.
						if (NetworkInfo.State.CONNECTED == net_State
								&& preWifiName.equals(netname)) {

							wifiAdmin.updateWifi();

							String localip1 = intToIp(wifiAdmin.getIPAddress());
							while (localip1.equals("0.0.0.0")
									|| localip1 == null) {
								if(configBack){
									over();
									return;
								
								}
								wifiAdmin.updateWifi();
								localip1 = intToIp(wifiAdmin.getIPAddress());
						
							}
						
							if (mac != null && !"".equals(mac)) {
								Message msg = new Message();
								msg.obj = mac;
								msg.what = CommonMap.CONFIG_FIND;
								handler.sendMessage(msg);

							}
							return;
							
						} else {
							try {
								if(configBack){
									over();
									return;
								
								}
							
								// The connect is re-issued at counts 3, 6, ... 18, and count 20
								// calls timeout. The break then reaches the break after this loop,
								// which ends run.
								Thread.sleep(1000);
								number = number + 1;
								if (number == 20) {
									timeout();
									break;									
								} else if (number % 3 == 0) {
									wifiAdmin.connectConfiguration(wifiIndex);
								}

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					break;
				} else {
					try {
						if(configBack){
							over();
							return;
						
						}
						Thread.sleep(1000);
						number = number + 1;
						if (number == 32) {
							timeout();
							break;
						
						} else if (number % 4 == 0) {
							WifiConfiguration configNew = wifiAdmin
									.CreateWifiInfo("0K_SP3", "", 1, 0);
							wifiAdmin.addNetwork(configNew);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}

		} else {
			over();
			return;
		}

	}

	private String intToIp(int ip) {
		return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
				+ (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
	}
	
	/**
	 * No configBack check. Returns once the previous SSID is connected with a non-zero address, or
	 * after 20 checks without it (about 40 s). The connect is re-issued every third check.
	 */
	private void doNetBack(){
		// Uses the same quoted-SSID lookup as run, so with no match it falls back to the first
		// configured network.
		int wifiIndex = 0;
		for (int i = 0; i < wifiAdmin.getConfiguration().size(); i++) {
			WifiConfiguration wcg = wifiAdmin.getConfiguration().get(i);
			String wcgssid = wcg.SSID;
			if (wcgssid.equals("\"" + preWifiName + "\"")) {
				wifiIndex = i;
				break;
			}
		}

		wifiAdmin.connectConfiguration(wifiIndex);

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		int number = 0;
	
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while (true) {
			
		
			NetworkInfo.State net_State = null;
			
			// Unlike run's waits, this one has no count limit and ends only when a non-null state
			// is read.
			while (net_State == null) {
			
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NetworkInfo infoNet = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				net_State = infoNet.getState();
			}

			wifiAdmin.updateWifi();

			String netname = wifiAdmin.getSSID();
			// This wait and the address wait below spin without sleeping or any limit.
			while (NetworkInfo.State.CONNECTED == net_State && (netname == null || netname.equals(""))) {
				
				wifiAdmin.updateWifi();
				netname = wifiAdmin.getSSID();
			}

			if (NetworkInfo.State.CONNECTED == net_State
					&& preWifiName.equals(netname)) {

				wifiAdmin.updateWifi();

				String localip1 = intToIp(wifiAdmin.getIPAddress());
				while (localip1.equals("0.0.0.0")
						|| localip1 == null) {
					
					wifiAdmin.updateWifi();
					localip1 = intToIp(wifiAdmin.getIPAddress());
				}
				
				break;
			} else {
				try {
					Thread.sleep(1000);
					number = number + 1;
					if (number == 20) {
						break;
					} else if (number % 3 == 0) {
						wifiAdmin.connectConfiguration(wifiIndex);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
