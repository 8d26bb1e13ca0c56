/*
 * Drives the left-menu screens end to end under Robolectric against AppHost's local server, with
 * MediaRecorder shadowed by Mic. Each test starts from menu, which logs a new user in, adds plugs
 * on the server with the same type 5 call the app sends, and flings to LiftMainActivity; tile then
 * opens one screen. Checks read three sources: the screen's widgets, the app's SQLite tables
 * through EAHelper, and the server through call. Every synthetic touch is followed by idling the
 * main looper, so work the gesture posted has run before the next assertion.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Chronometer;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.AppStaticData;
import com.dev.intelligentfurnituremanager.bean.MessageBean;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.ui.AirListActivity;
import com.dev.intelligentfurnituremanager.ui.ControlEquilActivity;
import com.dev.intelligentfurnituremanager.ui.LiftMainActivity;
import com.dev.intelligentfurnituremanager.ui.LinkEquipActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsGiftActivty;
import com.dev.intelligentfurnituremanager.ui.LoveIsLifeActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsLinkActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsShareActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsSpaceActivity;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.igexin.sdk.PushManager;

/** The left menu, the device list, the voice recorder, the add-device hub and the web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicesTest.Mic.class)
public class DevicesTest {
	/** The microphone (stand-in for the device): the recorder creates its output file and records into it. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Lets the shadow check its state first, then writes a few bytes to the output path, so
		 * the recording file exists as soon as the recorder is prepared. A write failure is
		 * rethrown as IllegalStateException, because prepare declares no IOException.
		 */
		@Implementation
		protected void prepare() {
			super.prepare();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static LoveLinkUApplication app() {
		return LoveLinkUApplication.getInstance();
	}

	/** A GET to the server as the app sends it: getUrl(2)?type=T&jsonStr=JSON. */
	private static JSONObject call(int type, String... kv) throws Exception {
		JSONObject jo = new JSONObject();
		// kv is read as key, value pairs, so it must hold an even number of strings.
		for (int i = 0; i < kv.length; i += 2) {
			jo.put(kv[i], kv[i + 1]);
		}
		// The JSON is URL-encoded so Chinese text, braces and quotes survive the query string; the
		// server's reply must be a JSON object.
		return new JSONObject(HttpUtil.doGet(URLCreater.getUrl(2) + "?type=" + type + "&jsonStr="
				+ URLEncoder.encode(jo.toString(), "UTF-8")));
	}

	private static List<String> rows(String sql, String... args) {
		// Opens a new readable database for each query and closes it afterwards. Returns the first
		// column of every row as a string, in cursor order.
		SQLiteDatabase db = new EAHelper(app()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		List<String> l = new ArrayList<String>();
		while (c.moveToNext()) {
			l.add(c.getString(0));
		}
		c.close();
		db.close();
		return l;
	}

	/** A touch on the view: down at xs[0], moves, up at the last x, all at height y. */
	private static void touch(View v, float y, float... xs) {
		// All events share the down time t, and event i is stamped t + 10·i. For xs {50, 150,
		// 250}: down at 50 (t), move at 150 (t+10), up at 250 (t+20). Two xs give a down and an up
		// with no move; a single x sends only a DOWN.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, xs[i], y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the middle of the view. */
	private static void press(View v, int action) {
		// Sends one event of the given action at the view's centre. Callers send DOWN and UP
		// separately so they can assert in between.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** From the start: a new user logs in, owns plugs with these names (added as the small-K screen adds them) and flings to the left menu. */
	private static LiftMainActivity menu(String... names) throws Exception {
		MainActivity main = AppHost.loginNewUser();
		// A swipe from x 50 to 250 at height 300 opens the left menu.
		touch(main.getWindow().getDecorView(), 300, 50, 150, 250);
		LiftMainActivity lift = AppHost.next(main, LiftMainActivity.class);
		// Waits until the app has stored its device list locally, so the names below can be looked
		// up.
		AppHost.waitFor(() -> rows("select deviceId from equiplist").size() > 0);
		for (String n : names) {
			// get(0) throws if the name is not in equiplist, so every name passed must already be
			// there.
			String id = rows("select deviceId from equiplist where deviceName=?", n).get(0);
			// The mac is built from the name's hashCode, so each plug gets its own. elicName
			// carries the equiplist device id. The server must answer issuccess "1".
			assertEquals("1", call(5, "uId", app().getuId(), "mac", "mac" + n.hashCode(), "elicName", id, "type", "1",
					"devpassword", "", "status", "0").getString("issuccess"));
		}
		return lift;
	}

	/** Taps a tile of the left menu and returns the screen it opens once its data has come. */
	private static <T extends Activity> T tile(LiftMainActivity lift, int id, Class<T> type) {
		// Two equal xs make a tap: down and then up at (10, 10).
		touch(lift.findViewById(id), 10, 10, 10);
		AppHost.waitFor(lift::isFinishing);
		return AppHost.next(lift, type);
	}

	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		Adapter a = lv.getAdapter();
		// A null adapter yields an empty list. Items are either MessageBean (taken by equipTitle)
		// or String; anything else fails the cast.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			l.add(o instanceof MessageBean ? ((MessageBean) o).equipTitle : (String) o);
		}
		return l;
	}

	@Test
	public void theDeviceTileListsThePlugsAlsoWhenTheServerReportsIrDevices() throws Exception {
		LiftMainActivity lift = menu("客厅灯", "电视");
		// IR devices are added on the server for the user's phone before the tile opens. The list
		// still shows only the plugs, and the last of the three values ends up in irlist as irkey.
		AppHost.server().addIrDevice(app().getTelephone(), "1", "2", "3");
		LoveIsLinkActivity link = tile(lift, R.id.ilink, LoveIsLinkActivity.class);
		assertEquals(Arrays.asList("客厅灯", "电视"), names((ListView) link.findViewById(R.id.list)));
		assertEquals(Arrays.asList("3"), rows("select irkey from irlist where telephone=?", app().getTelephone()));
	}

	@Test
	public void deletingTwoDevicesOneAfterTheOtherDeletesExactlyThoseTwo() throws Exception {
		LoveIsLinkActivity link = tile(menu("客厅灯", "厨房灯", "卧室灯"), R.id.ilink, LoveIsLinkActivity.class);
		ListView lv = (ListView) link.findViewById(R.id.list);
		for (int i = 1; i <= 2; i++) {
			// After each deletion the old first row is gone, so child 0 is the next device: 客厅灯
			// goes, then 厨房灯, leaving 卧室灯.
			View row = lv.getChildAt(0);
			float y = row.getTop() + row.getHeight() / 2f;
			// x 250 → 200 → 100 → 60 is a leftward slide; the 300 ms idle lets the row finish
			// opening.
			touch(lv, y, 250, 200, 100, 60); // slides the first row open
			idleFor(300);
			// Taps near the right edge, where the opened row shows its delete area.
			touch(lv, y, lv.getWidth() - 20, lv.getWidth() - 20); // its delete area
			final int n = i;
			// The toast count is cumulative over the test, so deletion i waits for toast number i.
			AppHost.waitFor(() -> ShadowToast.shownToastCount() == n);
			assertEquals("删除设备成功", toast());
			idleFor(100);
		}
		assertEquals(Arrays.asList("卧室灯"), names(lv));
		// The server (type 6) must also have exactly one device left, and its devId must equal the
		// only row in the local devlist.
		JSONArray left = new JSONArray(call(6, "telephone", app().getTelephone()).getString("devList"));
		assertEquals(1, left.length());
		assertEquals(rows("select devId from devlist"), Arrays.asList(left.getJSONObject(0).getString("devId")));
	}

	@Test
	public void aRecordingIsMadeCutAtThirtySecondsPlayedAndUploaded() throws Exception {
		LoveIsLinkActivity link = tile(menu("客厅灯"), R.id.ilink, LoveIsLinkActivity.class);
		ListView lv = (ListView) link.findViewById(R.id.list);
		// Taps at the middle height of the first row.
		touch(lv, lv.getChildAt(0).getHeight() / 2f, 100, 100); // a tap on the row
		idleFor(500);
		ControlEquilActivity rec = AppHost.next(link, ControlEquilActivity.class);
		View button = rec.findViewById(R.id.btn_click_record);
		// Tapping the record button before the mode switch is on is refused with a toast.
		touch(button, 5, 5, 5);
		assertEquals("请打开录音模式开关", toast());
		rec.findViewById(R.id.iv_single_open).performClick();
		// Recording starts on DOWN, and Mic has created the output file by then.
		press(button, MotionEvent.ACTION_DOWN);
		File file = new File(Environment.getExternalStorageDirectory(), "LOVELINKU/MySound.mp3");
		assertTrue(file.exists());
		// Robolectric shows no window, so the Chronometer does not run: the test ticks it once a second as it would
		Chronometer clock = (Chronometer) rec.findViewById(R.id.timedown);
		// Two ticks leave 28 of the 30 seconds in the countdown text.
		for (int s = 0; s < 2; s++) {
			clock.getOnChronometerTickListener().onChronometerTick(clock);
		}
		assertEquals("录音时间剩余：28", clock.getText().toString());
		// Ticks 2 to 30 are 29 more, 31 in all, which passes the 30-second limit: the time-up
		// toast shows and the clock is hidden.
		for (int s = 2; s <= 30; s++) {
			clock.getOnChronometerTickListener().onChronometerTick(clock);
		}
		assertEquals("录音时间到", toast());
		assertEquals(View.GONE, clock.getVisibility());
		press(button, MotionEvent.ACTION_UP); // the release after time-up stops the recorder again
		View play = rec.findViewById(R.id.iv_play_record);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The shadow player needs media info for this path, here 1000 ms long, before it can play
		// it. The create listener captures the player the screen makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
		press(play, MotionEvent.ACTION_DOWN);
		assertTrue(player[0].isPlaying());
		// Confirming uploads the recording; after the success toast the local file is deleted and
		// the play view is hidden again.
		rec.findViewById(R.id.btn_voice_ok).performClick();
		AppHost.waitFor(() -> "上传成功".equals(toast()));
		assertFalse(file.exists());
		assertEquals(View.GONE, play.getVisibility());
	}

	@Test
	public void anIrListPushedAfterTheRequestOpensTheListWhoseBackIconReturnsToTheHub() throws Exception {
		// This flow needs no plugs.
		LoveIsLinkActivity link = tile(menu(), R.id.ilink, LoveIsLinkActivity.class);
		link.findViewById(R.id.iv_dev).performClick();
		LinkEquipActivity hub = AppHost.next(link, LinkEquipActivity.class);
		hub.findViewById(R.id.btn_link_red).performClick();
		// The dialog opened by the IR button; its air button asks for the air-conditioner list.
		View air = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_get_air_btn);
		air.performClick();
		// The first click, with no robot id saved, is refused before anything is sent.
		AppHost.waitFor(() -> "请先连接机器人，之后才能连接红外".equals(toast()));
		// the robot screen keeps the robot's id; until the server binds it to the user the request is refused
		hub.getSharedPreferences("scanresult", 0).edit().putString("scan", "R1").commit();
		air.performClick();
		// With the id saved but not yet bound, the server refuses the request.
		AppHost.waitFor(() -> "获取空调列表失败，请重新获取".equals(toast()));
		// Type 122 binds R1 to the user's phone on the server, so the third click is accepted.
		call(122, "telephone", app().getTelephone(), "deviceId", "R1");
		air.performClick();
		// The list arrives as a push after the request: a comma-separated string in
		// active[0].data. Only the middle fields become list items, as the assertion below shows.
		PushManager.getInstance().sendPassThrough(hub, "{\"active\":[{\"data\":\"6000,格力空调,美的空调,end\"}]}".getBytes());
		AppHost.waitFor(hub::isFinishing);
		AirListActivity list = AppHost.next(hub, AirListActivity.class);
		assertEquals(Arrays.asList("格力空调", "美的空调"), names((ListView) list.findViewById(R.id.lv_air_name)));
		list.findViewById(R.id.iv_back).performClick();
		// The back icon starts the hub again instead of only finishing the list.
		assertEquals(LinkEquipActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGiftAndSharePagesShowTheServersPageForTheUserAndBackLeadsHome() throws Exception {
		LoveIsGiftActivty gift = tile(menu(), R.id.logift, LoveIsGiftActivty.class);
		// The page depends only on the server and the uid; the gift and share pages load the same
		// URL.
		String page = URLCreater.getServer() + "/ChatRoom/waterfall-list.html?uid=" + app().getuId();
		assertEquals(page, shadowOf((WebView) gift.findViewById(R.id.wv_gift)).getLastLoadedUrl());
		// The server must actually serve that page.
		assertNotNull(HttpUtil.doGet(page));
		// Back from the gift page leads to the left menu, whose share tile is used next.
		gift.onBackPressed();
		LoveIsShareActivity share = tile(AppHost.next(gift, LiftMainActivity.class), R.id.loshare, LoveIsShareActivity.class);
		assertEquals(page, shadowOf((WebView) share.findViewById(R.id.wv_share)).getLastLoadedUrl());
		share.findViewById(R.id.iv_back).performClick();
		LiftMainActivity lift = AppHost.next(share, LiftMainActivity.class);
		// Back on the left menu starts MainActivity.
		lift.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(lift).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLifeAndSpaceTilesOpenOnceTheirDataHasComeAndAFlingLeftLeadsHome() throws Exception {
		LiftMainActivity lift = menu("客厅灯");
		touch(lift.findViewById(R.id.lovlife), 10, 10, 10);
		AppHost.waitFor(lift::isFinishing);
		assertEquals(LoveIsLifeActivity.class.getName(), shadowOf(lift).getNextStartedActivity().getComponent().getClassName());
		// The first life item's id must equal the only row in modeldata.
		assertEquals(rows("select id from modeldata"), Arrays.asList(app().getLifeData().getkDataList().get(0).getId()));
		// A fresh login and menu. The 250 → 50 swipe returns home, and the swipe back reopens the
		// menu for the space tile.
		lift = menu();
		touch(lift.getWindow().getDecorView(), 300, 250, 150, 50);
		MainActivity main = AppHost.next(lift, MainActivity.class);
		touch(main.getWindow().getDecorView(), 300, 50, 150, 250);
		lift = AppHost.next(main, LiftMainActivity.class);
		touch(lift.findViewById(R.id.losp), 10, 10, 10);
		AppHost.waitFor(lift::isFinishing);
		assertEquals(LoveIsSpaceActivity.class.getName(), shadowOf(lift).getNextStartedActivity().getComponent().getClassName());
		assertEquals("写给家人", app().getPoemsList().get(0).getTitle());
	}

	@Test
	public void aConnectivityChangeSetsTheStateAndTellsTheUser() throws Exception {
		Activity login = AppHost.launch();
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network that is available, set both as the Wi-Fi entry and as the
		// active network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The broadcast is delivered on the main looper, so idling lets the app's receiver set
		// isConnect and show its toast before the checks.
		login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppStaticData.isConnect);
		assertEquals("网络已恢复正常.", toast());
		// A null active network is read as disconnected.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppStaticData.isConnect);
		assertEquals("网络断开,请检查网络.", toast());
	}
}
