package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.MessageBean;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.ui.LiftMainActivity;
import com.dev.intelligentfurnituremanager.ui.LinkEquipActivity;
import com.dev.intelligentfurnituremanager.ui.LinkSmallKActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsLinkActivity;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.dev.intelligentfurnituremanager.wheelview.WheelView;
import com.iflytek.cloud.SpeechRecognizer;
import com.ixnera.util.CommonMap;
import com.ixnera.util.ConfigThread;
import com.ixnera.util.IXNERAConfigThread;
import com.ixnera.util.SearchThead;

import device.SmartPlug;
import smartplug.JniC;

/** The small K plug: provisioned over UDP through the native library, named, registered. */
@RunWith(RobolectricTestRunner.class)
public class SmallKTest {
	/**
	 * The BSSID of "home". wifi() puts it in both the connection info and the scan result, and the
	 * plug must receive it.
	 */
	private static final String BSSID = "0a:1b:2c:3d:4e:5f";
	/**
	 * The plug's MAC in dash form. Searches report it with colons instead.
	 */
	private static final String MAC = "ac-cf-23-00-00-01";
	private static SmartPlug plug;

	@BeforeClass
	public static void startPlug() throws Exception {
		// The null check keeps a second start from creating another plug.
		if (plug == null) {
			plug = SmartPlug.start("127.0.0.1", MAC, "kp2468");
		}
	}

	@Test
	public void aPlugIsProvisionedNamedListedAndSwitchedByVoice() throws Exception {
		LinkSmallKActivity k = openSmallK("127.0.0.1").get();
		Spinner spinner = k.findViewById(R.id.spinner);
		// The spinner lists the scanned networks in scan-result order.
		assertEquals(Arrays.asList("home", "neighbour"), Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1)));
		Dialog naming = link(k, "s3cret-pw");
		assertEquals(BSSID, plug.getBssid());
		assertEquals("s3cret-pw", plug.getWifiPassword());
		// Sure on the item the wheel opens on, without scrolling
		naming.findViewById(R.id.btn_sure).performClick();
		AppHost.waitFor(() -> shadowOf(k).peekNextStartedActivity() != null);
		LoveIsLinkActivity list = AppHost.next(k, LoveIsLinkActivity.class);
		// Naming after the wheel's first item adds one open command word and one close command
		// word to wordList.
		assertEquals(Arrays.asList("打开客厅灯", "关闭客厅灯"), words());
		assertEquals("客厅灯", ((MessageBean) ((ListView) list.findViewById(R.id.list)).getAdapter().getItem(0)).equipTitle);
		JSONObject dev = devices().getJSONObject(0);
		assertEquals(MAC, dev.getString("mac"));
		assertEquals("3", dev.getString("type"));
		assertEquals("a3AyNDY4", dev.getString("devpassword")); // Base64 of the plug's password
		Cursor row = new EAHelper(list).getReadableDatabase().rawQuery("select mac, type, devpassword from devlist", null);
		assertTrue(row.moveToFirst()); // the local row holds what was uploaded
		assertEquals(Arrays.asList(MAC, "3", "a3AyNDY4"), Arrays.asList(row.getString(0), row.getString(1), row.getString(2)));
		row.close();

		// Back from the list reaches the left menu, and a back key there reaches the home screen
		// with the mic.
		list.onBackPressed();
		LiftMainActivity left = AppHost.next(list, LiftMainActivity.class);
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivity main = AppHost.next(left, MainActivity.class);
		View mic = main.findViewById(R.id.speechbt);
		touch(mic, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// The phrase is heard while the mic is held, between its down and up events.
		SpeechRecognizer.hear("打开客厅灯");
		touch(mic, MotionEvent.ACTION_UP, 5, 5, 10);
		AppHost.waitFor(() -> "主人执行成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's kStatus confirms that the voice command switched the plug.
		assertEquals("open", devices().getJSONObject(0).getString("kStatus"));
	}

	@Test
	public void scrollingTheWheelNamesThePlugAfterTheItemItSettlesOn() throws Exception {
		LinkSmallKActivity k = openSmallK("127.0.0.1").get();
		WheelView wheel = link(k, "s3cret-pw").findViewById(R.id.wv_show);
		assertEquals(0, wheel.getCurrentItem());
		// drag up until the next item is current, hold still, let go
		int y = 100;
		// Starting at y 100, each move goes 2 px up and is stamped 100 - y ms after the down, so y
		// 98 comes at 2 ms. The loop stops at the first move that changes the item.
		touch(wheel, MotionEvent.ACTION_DOWN, 5, y, 0);
		while (wheel.getCurrentItem() == 0) {
			y -= 2;
			touch(wheel, MotionEvent.ACTION_MOVE, 5, y, 100 - y);
		}
		// A move at the same place 1000 ms after the down leaves no speed at release, so the wheel
		// settles instead of flinging.
		touch(wheel, MotionEvent.ACTION_MOVE, 5, y, 1000);
		touch(wheel, MotionEvent.ACTION_UP, 5, y, 1100);
		// Runs 500 ms of the main looper's delayed work so the settling scroll finishes.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(1, wheel.getCurrentItem());
		Dialog naming = ShadowDialog.getLatestDialog();
		AppHost.pressWithNoServer(naming.findViewById(R.id.btn_sure), "服务器端返回的issuccess为2"); // then Sure again
		naming.findViewById(R.id.btn_sure).performClick();
		AppHost.waitFor(() -> shadowOf(k).peekNextStartedActivity() != null);
		assertEquals(Arrays.asList("打开厨房灯", "关闭厨房灯"), words());

		// the plug just added is slid open on the list it opens and deleted: the app answers, it does not crash
		ListView list = AppHost.next(k, LoveIsLinkActivity.class).findViewById(R.id.list);
		// Touches land halfway down the first row; the delete target sits 20 px from the right
		// edge.
		int row = list.getChildAt(0).getHeight() / 2, right = list.getWidth() - 20;
		// A slide to the left from x 250 to x 60 opens the row's hidden button. After 300 ms of
		// looper time, a tap at the right edge presses it.
		touch(list, MotionEvent.ACTION_DOWN, 250, row, 0);
		touch(list, MotionEvent.ACTION_MOVE, 200, row, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100, row, 20);
		touch(list, MotionEvent.ACTION_UP, 60, row, 30);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		touch(list, MotionEvent.ACTION_DOWN, right, row, 0);
		touch(list, MotionEvent.ACTION_UP, right, row, 10);
		AppHost.waitFor(() -> "删除设备失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anEmptyPasswordIsStoppedAndSendsNothing() throws Exception {
		LinkSmallKActivity k = openSmallK("127.0.0.1").get();
		// Recorded first because the shared plug may already hold datagrams from other tests.
		int before = plug.received();
		((EditText) k.findViewById(R.id.et_write_password)).setText("  ");
		k.findViewById(R.id.btn_link).performClick();
		assertEquals("请输入该wifi所需的密码", ShadowToast.getTextOfLatestToast());
		// The wait lets any send arrive before the counts are compared.
		Thread.sleep(500);
		assertEquals(before, plug.received());
	}

	@Test
	public void leavingTheScreenStopsProvisioning() throws Exception {
		// the phone on another subnet: the config reaches the gateway, the heartbeat finds no plug
		ActivityController<LinkSmallKActivity> c = openSmallK("127.0.1.1");
		c.get().findViewById(R.id.btn_link).performClick();
		int before = plug.received();
		// Waits for a new datagram, so provisioning is known to be running before the screen is
		// left.
		AppHost.waitFor(() -> plug.received() > before);
		c.get().findViewById(R.id.iv_back).performClick();
		// Pausing the screen, as leaving it does, must set the static stop flag.
		c.pause();
		assertTrue(IXNERAConfigThread.isStop);
		// The first wait lets datagrams already in flight land; the count must then hold still for
		// another second.
		Thread.sleep(1500);
		int after = plug.received();
		Thread.sleep(1000);
		assertEquals(after, plug.received());
	}

	/** Set-up on the plug's own network: stopped while that network never shows, it ends with CONFIG_STOP though home is gone too. */
	@Test
	public void aStoppedSetupOnThePlugsNetworkEndsWhenNoNetworkIsInRange() throws Exception {
		wifi("127.0.0.1");
		Activity a = AppHost.launch();
		List<Integer> got = Collections.synchronizedList(new ArrayList<Integer>());
		ConfigThread t = new ConfigThread("home", "s3cret-pw", "GMT+0800", a, new Handler(Looper.getMainLooper(), m -> got.add(m.what)));
		// Swaps in an empty connection info after wifi(), so the phone is on no network while the
		// thread runs.
		shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
		t.start();
		Thread.sleep(500);
		// configBack is static. It is set here to stop the set-up and reset below, so later tests
		// do not inherit it.
		ConfigThread.configBack = true;
		long end = System.currentTimeMillis() + 60000;
		// Runs for up to 60 s, idling the main looper on each pass so that messages the thread
		// posts reach the handler.
		while (got.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		ConfigThread.configBack = false;
		assertEquals(Arrays.asList(CommonMap.CONFIG_STOP), got);
	}

	/** A search while an earlier one still runs: past a stray datagram, the plug's answer reaches the new search. */
	@Test
	public void theLatestSearchHearsThePlugPastAStrayDatagram() throws Exception {
		Activity a = AppHost.launch();
		List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
		DatagramSocket first = new DatagramSocket();
		// udp_stop is static, so it is cleared here to let both searches run.
		SearchThead.udp_stop = false;
		// The earlier search, for another MAC, holds the first socket, and its handler records
		// only "earlier".
		new SearchThead(a, new Handler(Looper.getMainLooper(), m -> got.add("earlier")), first, "ac-cf-23-00-00-99");
		new SearchThead(a, new Handler(Looper.getMainLooper(), m -> got.add(m.obj)), new DatagramSocket(), MAC);
		DatagramSocket device = new DatagramSocket();
		InetSocketAddress to = new InetSocketAddress("127.0.0.1", first.getLocalPort());
		// Both datagrams go to the first socket's port: first a 2-byte stray, then a reply packed
		// by the native library for this plug's MAC and password.
		device.send(new DatagramPacket(new byte[] { 'h', 'i' }, 2, to));
		byte[] reply = new JniC().PackageSendData("config%" + MAC + "%kp2468%0#hv1", 100);
		device.send(new DatagramPacket(reply, reply.length, to));
		device.close();
		AppHost.waitFor(() -> !got.isEmpty());
		// Only the newer search's handler may report, with the MAC in colon form:
		// ac-cf-23-00-00-01 becomes ac:cf:23:00:00:01.
		assertEquals(Arrays.asList(MAC.replace("-", ":")), got);
	}

	/** A new user logs in and goes home -> left menu -> device list -> add device -> small K. */
	private static ActivityController<LinkSmallKActivity> openSmallK(String ip) throws Exception {
		wifi(ip);
		MainActivity main = AppHost.loginNewUser();
		View home = main.getWindow().getDecorView();
		// A swipe to the right across the home window, from x 20 to x 300 at y 60, opens the left
		// menu.
		touch(home, MotionEvent.ACTION_DOWN, 20, 60, 0);
		touch(home, MotionEvent.ACTION_MOVE, 150, 60, 20);
		touch(home, MotionEvent.ACTION_UP, 300, 60, 40);
		LiftMainActivity left = AppHost.next(main, LiftMainActivity.class);
		touch(left.findViewById(R.id.ilink), MotionEvent.ACTION_DOWN, 5, 5, 0);
		touch(left.findViewById(R.id.ilink), MotionEvent.ACTION_UP, 5, 5, 10);
		// The test waits until an intent has started before taking the next screen.
		AppHost.waitFor(() -> shadowOf(left).peekNextStartedActivity() != null);
		LoveIsLinkActivity list = AppHost.next(left, LoveIsLinkActivity.class);
		list.findViewById(R.id.iv_dev).performClick();
		LinkEquipActivity equip = AppHost.next(list, LinkEquipActivity.class);
		equip.findViewById(R.id.btn_link_k).performClick();
		// Builds the small K screen from the intent the add-device screen started, and returns the
		// controller so tests can pause it.
		return Robolectric.buildActivity(LinkSmallKActivity.class, shadowOf(equip).getNextStartedActivity()).setup();
	}

	/** Types the password, presses Link and waits for the naming dialog. */
	private static Dialog link(LinkSmallKActivity k, String password) {
		((EditText) k.findViewById(R.id.et_write_password)).setText(password);
		k.findViewById(R.id.btn_link).performClick();
		// Waits for the dialog that holds the wv_show wheel, so other dialogs shown on the way are
		// passed over.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wv_show) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The phone on the Wi-Fi "home" at the given address, its gateway (and the plug) at 127.0.0.1. */
	private static void wifi(String ip) throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is on, and the connection matches the "home" scan result by SSID and BSSID.
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setSSID("home");
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the lowest byte, so 0x0100007F is 127.0.0.1.
		dhcp.gateway = 0x0100007F;
		shadowOf(wm).setDhcpInfo(dhcp);
		// Both networks use WPA2-PSK, and "home" is the stronger, at -40 against -70.
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", BSSID, "[WPA2-PSK-CCMP][ESS]", 2412, -40),
				ShadowScanResult.newInstance("neighbour", "0a:1b:2c:3d:4e:60", "[WPA2-PSK-CCMP][ESS]", 2437, -70)));
	}

	private static List<String> words() {
		List<String> words = new ArrayList<String>();
		SQLiteDatabase db = new EAHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select word from wordList", null);
		while (c.moveToNext()) {
			words.add(c.getString(0));
		}
		c.close();
		db.close();
		return words;
	}

	/** The user's devices on the server (type 6). */
	private static JSONArray devices() throws Exception {
		String q = URLEncoder.encode(new JSONObject().put("telephone", LoveLinkUApplication.getInstance().getTelephone()).toString(), "UTF-8");
		// devList holds the array as a string, so it is parsed a second time.
		return new JSONArray(new JSONObject(HttpUtil.doGet(URLCreater.getUrl(2) + "?type=6&jsonStr=" + q)).getString("devList"));
	}

	/**
	 * Shared by all gestures and written only by touch().
	 */
	private static long downTime;

	/** One touch event at (x, y) on v, t ms after the last ACTION_DOWN (gestures' times only go forward). */
	private static void touch(View v, int action, int x, int y, int t) {
		if (action == MotionEvent.ACTION_DOWN) {
			// Each gesture's down time is at least 5000 ms after the one before, even if the clock
			// has not moved: with the clock at 200 and a last down time of 5000, the next is
			// max(200, 10000) = 10000.
			downTime = Math.max(SystemClock.uptimeMillis(), downTime + 5000);
		}
		MotionEvent e = MotionEvent.obtain(downTime, downTime + t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled once dispatched, so a view must not keep it.
		e.recycle();
	}
}
