package device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 机器人的替身(stand-in for the robot, a device that can't be had here): 在热点上时它在 127.0.0.1 的
 * UDP 5188 上等手机发来的家里Wi-Fi {"SSID","PSW","IP"},读出名称和密码后离开这个端口(去连家里的网),
 * 再向手机的 IP:5188 回答自己的MAC,直到手机那边的端口收下为止(最多约30秒)。
 */
public class Robot {
	public static final int PORT = 5188;
	private final String mac;
	private final DatagramSocket socket;
	private volatile String ssid, password;

	/** 开始在 127.0.0.1:5188 上听 */
	public Robot(String mac) throws IOException {
		this.mac = mac;
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
		Thread t = new Thread(this::run, "robot " + mac);
		t.setDaemon(true);
		t.start();
	}

	/** 收到的Wi-Fi名称,还没收到时为null */
	public String getSsid() {
		return ssid;
	}

	public String getPassword() {
		return password;
	}

	/** 不再听 */
	public void close() {
		socket.close();
	}

	private void run() {
		try {
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			socket.receive(p);
			socket.close();
			String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			password = field(text, "PSW");
			ssid = field(text, "SSID");
			answer(field(text, "IP"));
		} catch (IOException e) {
			// 已关闭
		}
	}

	private void answer(String ip) throws IOException {
		byte[] out = mac.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket s = new DatagramSocket()) {
			s.connect(new InetSocketAddress(ip, PORT));
			s.setSoTimeout(300);
			for (int i = 0; i < 100; i++) {
				try {
					s.send(new DatagramPacket(out, out.length));
					s.receive(new DatagramPacket(new byte[1], 1));
				} catch (PortUnreachableException e) { // 手机还没在听
					sleep();
				} catch (SocketTimeoutException e) { // 没有被拒,手机收下了
					return;
				}
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** JSON里一个字符串字段的值,没有时为null */
	private static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find()) {
			return null;
		}
		Matcher e = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))").matcher(m.group(1));
		StringBuffer b = new StringBuffer();
		while (e.find()) {
			String c = e.group(1) != null ? String.valueOf((char) Integer.parseInt(e.group(1), 16)) : e.group(2);
			e.appendReplacement(b, Matcher.quoteReplacement(c));
		}
		return e.appendTail(b).toString();
	}
}
