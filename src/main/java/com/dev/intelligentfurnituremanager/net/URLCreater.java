package com.dev.intelligentfurnituremanager.net;

/**
 * 服务器地址:由一个设置得出,默认是程序给出的地址;系统属性 lovelink.server 或 setServer 可改为别的服务器
 */
public class URLCreater {
	private static String server = System.getProperty("lovelink.server", "http://203.0.113.10:8081");
	/** UDP广播地址,系统属性 lovelink.broadcast 或 setBroadcastAddress 可改 */
	private static String broadcastAddress = System.getProperty("lovelink.broadcast", "255.255.255.255");

	public static String getServer() {
		return server;
	}

	public static void setServer(String address) {
		server = address;
	}

	public static String getBroadcastAddress() {
		return broadcastAddress;
	}

	public static void setBroadcastAddress(String address) {
		broadcastAddress = address;
	}

	/**
	 * @param index 1:用户接口 2:主接口(加"/temp/"为文件存储) 3:文件上传
	 */
	public static String getUrl(int index) {
		switch (index) {
		case 1:
			return server + "/love_link/user";
		case 3:
			return server + "/love_link/upload";
		default:
			return server + "/love_link";
		}
	}
}
