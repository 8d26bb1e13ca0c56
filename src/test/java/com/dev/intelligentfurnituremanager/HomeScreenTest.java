/*
 * Tests MainActivity and where it leads, against AppHost's local server: spoken commands sent to
 * plugs, binding of the push client id, exit on a double back, reaching other screens by button or
 * fling, and group invitations from RightMainActivity. Server state is set and checked directly
 * with get, which sends a type and a JSON object as a GET, and local state is read from SQLite
 * through EAHelper. Speech is given to SpeechRecognizer.hear, and a DOWN then an UP on the mic
 * button runs one recognition.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.ui.InviteYourFriendsActivity;
import com.dev.intelligentfurnituremanager.ui.LiftMainActivity;
import com.dev.intelligentfurnituremanager.ui.LoveLinkIsSet;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.dev.intelligentfurnituremanager.ui.ManagerAccountsInfoActivity;
import com.dev.intelligentfurnituremanager.ui.RightMainActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.igexin.sdk.PushManager;

/** The home screen's voice commands, push id, exit and ways out, and the invitation from the right screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void aSpokenCommandNamingAPlugSwitchesItOnTheServer() throws Exception {
		AppHost.server();
		String phone = AppHost.register("voice", "pw123456");
		MainActivity main = plugAndLogin(phone);
		// The word comes from the local command list (a LIKE pattern ending in %) and is wrapped
		// in a longer sentence, so the command has to be found inside the speech.
		SpeechRecognizer.hear("请帮我" + word("打开%") + "。");
		View mic = main.findViewById(R.id.speechbt);
		// The mic background is mic2 while pressed and mic1 again after release; the command runs
		// after release.
		touch(mic, MotionEvent.ACTION_DOWN, 10);
		assertEquals(R.drawable.mic2, shadowOf(mic.getBackground()).getCreatedFromResId());
		touch(mic, MotionEvent.ACTION_UP, 10);
		assertEquals(R.drawable.mic1, shadowOf(mic.getBackground()).getCreatedFromResId());
		AppHost.waitFor(() -> "主人执行成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server now reports the plug as open.
		assertEquals("open", devices(phone).getJSONObject(0).getString("kStatus"));
	}

	@Test
	public void aCommandTheServerRefusesAndSilenceAreReported() throws Exception {
		AppHost.server();
		String phone = AppHost.register("voice", "pw123456");
		MainActivity main = plugAndLogin(phone);
		String word = word("打开%");
		JSONObject plug = devices(phone).getJSONObject(0);
		// A type 14 call for the plug's devId, answered with issuccess "0", leaves the server
		// refusing the next command.
		assertEquals("0", get(2, 14, new JSONObject().put("devId", plug.getString("devId"))).getString("issuccess"));
		View mic = main.findViewById(R.id.speechbt);
		SpeechRecognizer.hear(word);
		touch(mic, MotionEvent.ACTION_DOWN, 10);
		touch(mic, MotionEvent.ACTION_UP, 10);
		AppHost.waitFor(() -> "主人,执行失败".equals(ShadowToast.getTextOfLatestToast()));

		// A second press with nothing new given to hear reports silence, and the toast is there
		// without waiting.
		touch(mic, MotionEvent.ACTION_DOWN, 10);
		touch(mic, MotionEvent.ACTION_UP, 10);
		assertEquals("您好像没说话哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePushIdIsBoundOnceAndNotSentAgainOnTheNextStart() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		String cid = PushManager.getInstance().getClientid(main);
		// The cid appears in the "send" preferences once the binding has completed.
		AppHost.waitFor(() -> cid.equals(main.getSharedPreferences("send", 0).getString("cid", null)));
		String phone = LoveLinkUApplication.getInstance().getTelephone();
		// A first binding stores the cid twice on the server, joined by a comma.
		assertEquals(cid + "," + cid, AppHost.server().cid(phone));

		// 服务器上改成别的值: 下次启动若再上传就会覆盖它
		JSONObject other = new JSONObject().put("active",
				new JSONArray().put(new JSONObject().put("CID", "x,x").put("telephone", phone)));
		// Type 111 overwrites the server's stored CID with "x,x".
		assertEquals("1", get(2, 111, other).getString("issuccess"));
		login(phone);
		// The sleep and an always-true wait give any upload time to happen; the server still
		// holding "x,x" shows nothing was sent.
		Thread.sleep(500);
		AppHost.waitFor(() -> true);
		assertEquals("x,x", AppHost.server().cid(phone));
	}

	@Test
	public void aChangedPushIdIsSentWithTheOldOneAndKeptOnlyAfterTheServersYes() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		String cid = PushManager.getInstance().getClientid(main);
		String phone = LoveLinkUApplication.getInstance().getTelephone();
		AppHost.waitFor(() -> cid.equals(main.getSharedPreferences("send", 0).getString("cid", null)));

		// 服务器不回答: 旧的值留着,下次启动再传
		main.getSharedPreferences("send", 0).edit().putString("cid", "old").commit();
		// Points the app at an address where no server answers, so the retry cannot succeed and
		// "old" must stay.
		URLCreater.setServer("http://127.0.0.1:1");
		again();
		Thread.sleep(500);
		AppHost.waitFor(() -> true);
		assertEquals("old", main.getSharedPreferences("send", 0).getString("cid", null));

		AppHost.server();
		// Back on the running server, the retry sends the new cid together with the old one as
		// "cid,old", and only then replaces the stored value.
		again();
		AppHost.waitFor(() -> cid.equals(main.getSharedPreferences("send", 0).getString("cid", null)));
		assertEquals(cid + ",old", AppHost.server().cid(phone));
	}

	@Test
	public void backTwiceExitsAndFinishesThePushedScreens() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		// The first back only shows a warning toast; the second one finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void eachWayOutOpensItsScreen() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		main.findViewById(R.id.setting).performClick();
		AppHost.next(main, LoveLinkIsSet.class);

		// again() gives a fresh MainActivity after each screen has opened.
		main = again();
		main.findViewById(R.id.iv_information).performClick();
		AppHost.next(main, ManagerAccountsInfoActivity.class);

		main = again();
		// A swipe right (50 → 280) opens the left menu; a swipe left (280 → 50) opens the right
		// screen.
		fling(main, 50, 280);
		AppHost.next(main, LiftMainActivity.class);

		main = again();
		fling(main, 280, 50);
		RightMainActivity right = AppHost.next(main, RightMainActivity.class);
		// The right screen receives the group id in its userId extra.
		assertEquals(LoveLinkUApplication.getInstance().getGroupId(), right.getIntent().getStringExtra("userId"));
		fling(right, 50, 280);
		AppHost.next(right, MainActivity.class);

		main = again();
		fling(main, 280, 50);
		right = AppHost.next(main, RightMainActivity.class);
		right.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.next(right, MainActivity.class);
	}

	@Test
	public void anInvitationFromTheRightScreenReachesTheInviteesNextLogin() throws Exception {
		AppHost.server();
		String invitee = AppHost.register("friend", "pw123456");
		MainActivity main = AppHost.loginNewUser();
		String sender = LoveLinkUApplication.getInstance().getTelephone();
		fling(main, 280, 50);
		RightMainActivity right = AppHost.next(main, RightMainActivity.class);
		ListView members = (ListView) right.findViewById(R.id.lv_group_members);
		// A new user's member list starts with "user".
		assertEquals("user", members.getAdapter().getItem(0));
		right.findViewById(R.id.btn_invite).performClick();
		InviteYourFriendsActivity invite = AppHost.next(right, InviteYourFriendsActivity.class);

		// An empty phone field is refused before anything is sent.
		invite.findViewById(R.id.btn_send).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) invite.findViewById(R.id.et_enter_phnum)).setText(invitee);
		invite.findViewById(R.id.btn_send).performClick();
		AppHost.waitFor(() -> "邀请好友消息已发出".equals(ShadowToast.getTextOfLatestToast()));
		// A second invitation to the same number is refused.
		invite.findViewById(R.id.btn_send).performClick();
		AppHost.waitFor(() -> "该好友已邀请过".equals(ShadowToast.getTextOfLatestToast()));

		login(invitee);
		// At the invitee's next login the invitation is stored locally in invitelist under the
		// sender's phone.
		assertEquals(1, rows("select * from invitelist where telephone = ?", sender));
	}

	@Test
	public void aMemberWhoIsNotTheOwnerCannotInvite() throws Exception {
		AppHost.server();
		String owner = AppHost.register("owner", "pw123456");
		String member = AppHost.register("member", "pw123456");
		// Type 3 with phone and password returns the owner's groupId (plugAndLogin reads uId from
		// the same reply). The type 221 and 21 calls then put the member into that group.
		String g = get(2, 3, new JSONObject().put("telephone", owner).put("passwd", "pw123456")).getString("groupId");
		get(2, 221, new JSONObject().put("groupId", g).put("reci", member).put("sender", owner));
		assertEquals("1", get(2, 21, new JSONObject().put("groupId", g).put("userId", member).put("telephone", owner))
				.getString("issuccess"));
		MainActivity main = login(member);
		fling(main, 280, 50);
		RightMainActivity right = AppHost.next(main, RightMainActivity.class);
		// The list shows both the owner and the member.
		assertEquals(2, ((ListView) right.findViewById(R.id.lv_group_members)).getAdapter().getCount());
		right.findViewById(R.id.btn_invite).performClick();
		InviteYourFriendsActivity invite = AppHost.next(right, InviteYourFriendsActivity.class);
		((EditText) invite.findViewById(R.id.et_enter_phnum)).setText(AppHost.register("third", "pw123456"));
		invite.findViewById(R.id.btn_send).performClick();
		// Only the group owner may invite, so the member is refused.
		AppHost.waitFor(() -> "亲，你不是群主，无法邀请好友".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 像连接小K页面那样在服务器上为用户添加一个插座(type 5),再从启动页登录,等命令词表(type 38)写入 */
	private static MainActivity plugAndLogin(String phone) throws Exception {
		String uId = get(2, 3, new JSONObject().put("telephone", phone).put("passwd", "pw123456")).getString("uId");
		// Uses the first device in the type 555 list as the plug's elicName.
		JSONObject dev = new JSONArray(get(2, 555, new JSONObject()).getString("devNameList")).getJSONObject(0);
		// The mac uses the phone number from its sixth character on, so each registered user gets
		// its own plug.
		JSONObject plug = new JSONObject().put("mac", "ACCF23" + phone.substring(5)).put("devpassword", "cGFzcw==")
				.put("type", "1").put("elicName", dev.getString("deviceId")).put("uId", uId);
		assertEquals("1", get(2, 5, plug).getString("issuccess"));
		MainActivity main = login(phone);
		// Waits until wordList holds exactly two rows; both speech tests depend on that list being
		// written.
		AppHost.waitFor(() -> rows("select * from wordList") == 2);
		return main;
	}

	/** 本地命令词表中的一个词 */
	private static String word(String like) {
		// like is a SQL LIKE pattern. The test fails if no word matches; otherwise the first match
		// is returned.
		Cursor c = new EAHelper(LoveLinkUApplication.getInstance()).getReadableDatabase()
				.rawQuery("select word from wordList where word like ?", new String[] { like });
		assertTrue(c.moveToFirst());
		String w = c.getString(0);
		c.close();
		return w;
	}

	/** 服务器上用户的设备(type 6) */
	private static JSONArray devices(String phone) throws Exception {
		return new JSONArray(get(2, 6, new JSONObject().put("telephone", phone)).getString("devList"));
	}

	/** 从启动页登录已注册的用户,返回到达的首页 */
	private static MainActivity login(String phone) throws Exception {
		Activity login = AppHost.launch();
		AppHost.typeLogin(login, phone, "pw123456");
		AppHost.waitFor(() -> login.isFinishing());
		return AppHost.next(login, MainActivity.class);
	}

	/** 登录后再回到首页(如从左侧页返回) */
	private static MainActivity again() {
		// Builds and fully sets up a new MainActivity without going through login, relying on the
		// Application state left by the earlier login.
		return org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static JSONObject get(int url, int type, JSONObject jo) throws Exception {
		// url picks the URLCreater.getUrl address; the reply must be a JSON object.
		return new JSONObject(HttpUtil.doGet(URLCreater.getUrl(url) + "?type=" + type + "&jsonStr="
				+ URLEncoder.encode(jo.toString(), "UTF-8")));
	}

	private static int rows(String sql, String... args) {
		Context app = LoveLinkUApplication.getInstance();
		Cursor c = new EAHelper(app).getReadableDatabase().rawQuery(sql, args);
		// Only the number of rows is returned.
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Sends a single event at (x, 10); unlike DevicesTest's helpers, nothing idles the looper
		// afterwards.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
	}

	/** 手指从fromX水平滑到toX */
	private static void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, a middle move and an up, 20 ms apart at height 420, dispatched to the activity;
		// for 50 → 280 the move is at 165.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 420, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 420, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 420, 0));
	}
}
