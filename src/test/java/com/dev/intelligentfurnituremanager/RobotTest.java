/*
 * Drives robot pairing from end to end under Robolectric. A user logs in and walks to the robot
 * screen, a QR code is "scanned" by feeding a made-up camera frame to the capture screen, and then
 * a Wi-Fi password is typed and link is pressed. Each Robot started here records the SSID and
 * password it was sent. setUp builds the ShadowWifiManager state that every test shares: it
 * decides which networks the app sees, and it records the networks the app adds and enables.
 * Because the app's work runs in the background, the tests poll ShadowLog counts and the latest
 * toast to learn when that work has moved on.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Arrays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.ui.LiftMainActivity;
import com.dev.intelligentfurnituremanager.ui.LinkEquipActivity;
import com.dev.intelligentfurnituremanager.ui.LinkRobotActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsLinkActivity;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.dev.intelligentfurnituremanager.ui.MipcaActivityCapture;
import com.dev.intelligentfurnituremanager.wifi.MyWifiApManager;
import com.dev.intelligentfurnituremanager.wifi.MyWifiManager1;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import device.Robot;

@RunWith(RobolectricTestRunner.class)
public class RobotTest {
	/**
	 * The hotspot names below are "lovelink" followed by a MAC without its colons:
	 * A0:B1:C2:D3:E4:F5 gives lovelinkA0B1C2D3E4F5. MAC2 differs only in its last byte.
	 */
	private static final String MAC = "A0:B1:C2:D3:E4:F5", MAC2 = "A0:B1:C2:D3:E4:F6";
	/**
	 * second stays null except in the first test, which starts it part way through. tearDown
	 * closes whichever robots exist.
	 */
	private Robot robot, second;
	private ShadowWifiManager wifi;

	/** The home network (an enterprise one) and the robot's hotspot are in range; the phone's address is 127.0.0.1. */
	@Before
	public void setUp() throws Exception {
		// Points the app's broadcasts at loopback, where the Robot instances run.
		URLCreater.setBroadcastAddress("127.0.0.1");
		robot = new Robot(MAC);
		wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
		// The capabilities strings set the security type: EAP marks "office" as an enterprise
		// network, and PSK marks the hotspot as a pre-shared-key one.
		wifi.setScanResults(Arrays.asList(network("office", "[WPA2-EAP-CCMP][ESS]"),
				network("lovelinkA0B1C2D3E4F5", "[WPA2-PSK-CCMP][ESS]")));
		// The connection info has only an address set, so the app reads the phone's address as
		// 127.0.0.1.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		wifi.setConnectionInfo(info);
	}

	@After
	public void tearDown() {
		robot.close();
		if (second != null) {
			second.close();
		}
	}

	@Test
	public void aScannedRobotGetsTheTypedWifiAndIsBound() throws Exception {
		LinkRobotActivity screen = openRobotScreen();
		// The assertion shows that the screen keeps only the mac value of the scanned JSON, under
		// "scanresult"/"scan".
		scan(screen, "{\"mac\":\"" + MAC + "\"}");
		assertEquals(MAC, screen.getSharedPreferences("scanresult", 0).getString("scan", null));
		((EditText) screen.findViewById(R.id.et_write_password)).setText("typed-pw");
		screen.findViewById(R.id.iv_link).performClick();
		// The robot's fields are set from another thread, so the test polls before it compares
		// them.
		AppHost.waitFor(() -> robot.getSsid() != null);
		assertEquals("office", robot.getSsid());
		assertEquals("typed-pw", robot.getPassword());
		AppHost.waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
		// the phone went back to the office network as an enterprise one
		WifiConfiguration office = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		// getLastEnabledNetwork().first is the id of the last enabled network. Looking it up shows
		// that the phone rejoined "office" with WPA_EAP, carried over from the scan result's
		// capabilities.
		assertEquals("\"office\"", office.SSID);
		assertTrue(office.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
		// success rejoins once more and sends again, to no robot; a second robot is switched on after that
		AppHost.waitFor(() -> ShadowLog.getLogsForTag("messageByte").size() == 2);
		Thread.sleep(300);
		second = new Robot(MAC2);

		// the bound robot takes the IR request
		screen.onBackPressed();
		LinkEquipActivity equip = AppHost.next(screen, LinkEquipActivity.class);
		equip.findViewById(R.id.btn_link_red).performClick();
		// The first press runs with no server and must show this failure toast. The same button is
		// then pressed again with the server back.
		AppHost.pressWithNoServer(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_get_air_btn), "获取空调列表失败，请重新获取");
		equip.findViewById(R.id.btn_link_red).performClick();
		// Counting first makes get(logged) the first new line: with 3 earlier lines, index 3 is
		// the one this press logs, and it must read "1".
		int logged = ShadowLog.getLogsForTag("11111").size();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_get_air_btn).performClick();
		AppHost.waitFor(() -> ShadowLog.getLogsForTag("11111").size() > logged);
		assertEquals("1", ShadowLog.getLogsForTag("11111").get(logged).msg);

		// a second robot in the same run, for a network with a Chinese name: it gets the whole message and is bound
		wifi.setScanResults(Arrays.asList(network("李家客厅", "[WPA2-PSK-CCMP][ESS]"), network("lovelinkA0B1C2D3E4F6", "[WPA2-PSK-CCMP][ESS]")));
		equip.findViewById(R.id.btn_link_robot).performClick();
		LinkRobotActivity again = AppHost.next(equip, LinkRobotActivity.class);
		// The same settling wait that ends openRobotScreen.
		AppHost.waitFor(() -> true);
		scan(again, "{\"mac\":\"" + MAC2 + "\"}");
		((EditText) again.findViewById(R.id.et_write_password)).setText("口令pw");
		again.findViewById(R.id.iv_link).performClick();
		// Waits on the password, the later of the two fields. The multi-byte SSID and password
		// must both arrive whole.
		AppHost.waitFor(() -> second.getPassword() != null);
		assertEquals("李家客厅", second.getSsid());
		assertEquals("口令pw", second.getPassword());
		// Polls the server with a login request until it names MAC2 as the user's robot.
		AppHost.waitFor(() -> MAC2.equals(boundRobot()));
	}

	@Test
	public void linkNeedsAScanAndAPassword() throws Exception {
		LinkRobotActivity screen = openRobotScreen();
		screen.findViewById(R.id.iv_link).performClick();
		assertEquals("请扫描之后连接", ShadowToast.getTextOfLatestToast());
		scan(screen, "{\"mac\":\"" + MAC + "\"}");
		((EditText) screen.findViewById(R.id.et_write_password)).setText("");
		screen.findViewById(R.id.iv_link).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// The pause gives any background join time to show up. The asserts then prove that neither
		// rejected press enabled a network or reached the robot.
		Thread.sleep(500);
		assertNull(wifi.getLastEnabledNetwork());
		assertNull(robot.getSsid());
	}

	/** A hotspot the phone can't add fails once; an absent one is sought until the screen goes. */
	@Test
	public void aRefusedHotspotFailsOnceAnAbsentOneIsSoughtTillTheScreenGoes() throws Exception {
		LinkRobotActivity screen = openRobotScreen();
		scan(screen, "{\"mac\":\"" + MAC + "\"}");
		// Makes the next addNetwork fail, so joining the hotspot fails before anything is sent.
		wifi.setAddNetworkFailure();
		screen.findViewById(R.id.iv_link).performClick();
		AppHost.waitFor(() -> "连接机器人失败，请重新连接".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the scan log must stop growing, so no retry loop is left running.
		assertNoMoreScans();
		// With only "office" in range the hotspot is never found, and the next press keeps
		// scanning.
		wifi.setScanResults(Arrays.asList(network("office", "[WPA2-EAP-CCMP][ESS]")));
		int scans = scans();
		screen.findViewById(R.id.iv_link).performClick();
		AppHost.waitFor(() -> scans() > scans);
		screen.onBackPressed();
		AppHost.next(screen, LinkEquipActivity.class);
		assertNoMoreScans();
	}

	/** The other joiners: a WPA2 hotspot takes its password on each call; a second connect finding nothing reports no success. */
	@Test
	public void hotspotJoinersJoinOnEachCall() throws Exception {
		Activity a = AppHost.launch();
		MyWifiApManager ap = new MyWifiApManager(a);
		for (String pw : new String[] { "hot-pw-1", "hot-pw-2" }) {
			// Each call must enable the hotspot with its own password. The wait compares the
			// enabled network's preSharedKey with the password in quotes, for example
			// "\"hot-pw-2\"" on the second pass.
			ap.createHots("lovelinkA0B1C2D3E4F5", pw);
			AppHost.waitFor(() -> wifi.getLastEnabledNetwork() != null
					&& ("\"" + pw + "\"").equals(wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).preSharedKey));
		}
		AppHost.waitFor(() -> logged("连接失败 s级错误") == 2); // both createHots threads have ended

		// Reports Wi-Fi as connected, both as the Wi-Fi network and as the active one, then
		// broadcasts the change.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on);
		shadowOf(cm).setActiveNetworkInfo(on);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MyWifiManager1 m = new MyWifiManager1(a);
		m.connect2Hots("lovelinkA0B1C2D3E4F5", "hot-pw-3", 1);
		AppHost.waitFor(() -> logged("提示连接成功") == 1);
		wifi.setScanResults(Arrays.asList(network("office", "[WPA2-EAP-CCMP][ESS]")));
		// The hotspot is gone from the scan results, so this call must log no second success
		// within the 4 seconds checked below.
		m.connect2Hots("lovelinkA0B1C2D3E4F5", "hot-pw-3", 1);
		Thread.sleep(4000);
		assertEquals(1, logged("提示连接成功"));
		wifi.setScanResults(Arrays.asList(network("lovelinkA0B1C2D3E4F5", "[WPA2-PSK-CCMP][ESS]"))); // back: the second call joins it
	}

	private static int scans() {
		// Counts lines under the tag the app logs each scanned SSID with, so a growing count means
		// scanning is still running.
		return ShadowLog.getLogsForTag("scanResults.get(i).SSID").size();
	}

	private static void assertNoMoreScans() throws InterruptedException {
		// The first pause lets a scan already under way log its lines. The count must then hold
		// still for the next 1.5 seconds.
		Thread.sleep(300);
		int scans = scans();
		Thread.sleep(1500);
		assertEquals(scans, scans());
	}

	private static long logged(String msg) {
		return ShadowLog.getLogsForTag("LoveLinkU").stream().filter(l -> msg.equals(l.msg)).count();
	}

	/** From the app's start: log in, fling to the left menu, the link tile, the add-device hub, the robot button. */
	private static LinkRobotActivity openRobotScreen() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		// A fling from x 100 to x 300 with a positive x velocity is a swipe to the right, which
		// opens the left menu.
		main.onFling(touch(MotionEvent.ACTION_DOWN, 100), touch(MotionEvent.ACTION_UP, 300), 1000, 0);
		LiftMainActivity lift = AppHost.next(main, LiftMainActivity.class);
		View tile = lift.findViewById(R.id.ilink);
		// A down and then an up at the same point make a tap. The menu finishing is the sign that
		// the tap acted.
		lift.onTouch(tile, touch(MotionEvent.ACTION_DOWN, 100));
		lift.onTouch(tile, touch(MotionEvent.ACTION_UP, 100));
		AppHost.waitFor(lift::isFinishing);
		LoveIsLinkActivity link = AppHost.next(lift, LoveIsLinkActivity.class);
		link.findViewById(R.id.iv_dev).performClick();
		LinkEquipActivity equip = AppHost.next(link, LinkEquipActivity.class);
		equip.findViewById(R.id.btn_link_robot).performClick();
		LinkRobotActivity screen = AppHost.next(equip, LinkRobotActivity.class);
		AppHost.waitFor(() -> true);
		return screen;
	}

	/** Scan: the scanner's camera sees a 640x480 NV21 frame holding a QR code of the text. */
	private static void scan(LinkRobotActivity screen, String text) throws Exception {
		screen.findViewById(R.id.iv_scan).performClick();
		// The intent is peeked, not taken, before AppHost.next, so the same request can be handed
		// back with the capture screen's result.
		Intent asked = shadowOf(screen).peekNextStartedActivity();
		MipcaActivityCapture capture = AppHost.next(screen, MipcaActivityCapture.class);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// NV21 holds 640x480 luma bytes followed by half as many chroma bytes: 307200 + 153600 =
		// 460800.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma. The loop overwrites only the luma plane, which leaves a
		// grey-scale picture.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The 400x400 code sits at x 120..519 and y 40..439, centred because (640-400)/2 =
				// 120 and (480-400)/2 = 40. Every pixel outside it is white.
				boolean dark = y >= 40 && y < 440 && x >= 120 && x < 520 && qr.get(x - 120, y - 40);
				frame[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		// Reads the capture screen's private camera field and pushes the frame through its preview
		// callback. A finishing screen proves the frame was decoded.
		shadowOf(ReflectionHelpers.<Camera>getField(capture, "camera")).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		shadowOf(screen).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** The robot the server has bound to the user, as a login answers it. */
	private static String boundRobot() {
		try {
			JSONObject jo = new JSONObject().put("telephone", LoveLinkUApplication.getInstance().getTelephone()).put("passwd", "pw123456");
			// optString does not throw on a missing deviceId, so the poll in the first test keeps
			// going.
			return new JSONObject(HttpUtil.doGet(URLCreater.getUrl(1) + "?type=3&jsonStr=" + URLEncoder.encode(jo.toString(), "UTF-8")))
					.optString("deviceId");
		} catch (Exception e) {
			// Wrapped so that the method declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	private static ScanResult network(String ssid, String capabilities) {
		// Only SSID and capabilities are set; every other field keeps its default.
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = capabilities;
		return r;
	}

	private static MotionEvent touch(int action, float x) {
		// Down time and event time are 0 and y is fixed at 100, so only the action and x vary.
		return MotionEvent.obtain(0, 0, action, x, 100, 0);
	}
}
