// Stand-in for the small K smart plug (a device, which can't be had here), JDK only.
// UDP 15000 on the host: reads the lengths of the phone's config datagrams back into the Wi-Fi's
// BSSID, password and time-zone index (the encoding of stubs/jni/CommunSmartPlug-jni.c).
// UDP 27431 on the host's /24 broadcast address (where the phone broadcasts its heartbeat):
// once configured, answers a heartbeat with "config%<mac>%<device password>%<status>#hv1".
package device;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SmartPlug {
	private final String mac;
	private final String password;
	private volatile String bssid;
	private volatile String wifiPassword;
	private volatile int timeZone = -1;
	private volatile int received;
	// 当前这一组配置数据: 应有的字节数(-1 为还没读到), 已读到的字节
	private int expect = -1;
	private ByteArrayOutputStream bytes;

	private SmartPlug(String mac, String password) {
		this.mac = mac;
		this.password = password;
	}

	/** mac 形如 aa-bb-cc-dd-ee-ff; host 为 IPv4 地址 */
	public static SmartPlug start(String host, String mac, String password) throws Exception {
		SmartPlug plug = new SmartPlug(mac, password);
		DatagramSocket config = new DatagramSocket(new InetSocketAddress(host, 15000));
		DatagramSocket heart = new DatagramSocket(new InetSocketAddress(host.replaceAll("\\d+$", "255"), 27431));
		plug.listen(config, false);
		plug.listen(heart, true);
		return plug;
	}

	public String getBssid() {
		return bssid;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public int getTimeZone() {
		return timeZone;
	}

	/** 两个端口上收到的数据报个数 */
	public int received() {
		return received;
	}

	private void listen(DatagramSocket socket, boolean isHeart) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
					received++;
					if (isHeart) {
						heartbeat(socket, p);
					} else {
						length(p.getLength());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "SmartPlug:" + socket.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	private void length(int len) {
		if (len == 1024) {
			expect = -1;
			bytes = new ByteArrayOutputStream();
		} else if (bytes != null && expect == -1 && len > 512 && len < 1024) {
			expect = len - 512;
		} else if (bytes != null && expect > bytes.size() && len <= 256) {
			bytes.write(len - 1);
		} else if (bytes != null && expect == bytes.size()) {
			byte[] d = bytes.toByteArray();
			int sum = 0;
			for (byte b : d) {
				sum += b & 0xFF;
			}
			bytes = null;
			String[] f = new String(d, 0, d.length - 1, StandardCharsets.UTF_8).split("\0", -1);
			if ((sum & 0xFF) + 1 == len && f.length == 3) {
				bssid = f[0];
				wifiPassword = f[1];
				timeZone = d[d.length - 1] & 0xFF;
			}
		} else {
			bytes = null;
		}
	}

	private void heartbeat(DatagramSocket socket, DatagramPacket p) throws Exception {
		String text = decode(p.getData(), p.getLength());
		if (text != null && text.startsWith("heart%") && bssid != null) {
			// 状态 0: 继电器断开
			byte[] reply = encode("config%" + mac + "%" + password + "%0#hv1");
			socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
		}
	}

	private static byte[] encode(String text) {
		byte[] p = text.getBytes(StandardCharsets.UTF_8);
		byte[] f = new byte[p.length + 4];
		int sum = 0;
		f[0] = 'K';
		f[1] = (byte) (p.length >> 8);
		f[2] = (byte) p.length;
		for (int i = 0; i < p.length; i++) {
			f[3 + i] = (byte) (p[i] ^ 0x5A);
			sum += p[i] & 0xFF;
		}
		f[p.length + 3] = (byte) sum;
		return f;
	}

	/** 不是这种编码的一个完整数据报时为 null */
	private static String decode(byte[] f, int len) {
		int n = len < 4 ? 0 : (f[1] & 0xFF) << 8 | (f[2] & 0xFF);
		if (len < 4 || f[0] != 'K' || n + 4 > len) {
			return null;
		}
		byte[] p = new byte[n];
		int sum = 0;
		for (int i = 0; i < n; i++) {
			p[i] = (byte) (f[3 + i] ^ 0x5A);
			sum += p[i] & 0xFF;
		}
		return (sum & 0xFF) == (f[n + 3] & 0xFF) ? new String(p, StandardCharsets.UTF_8) : null;
	}
}
