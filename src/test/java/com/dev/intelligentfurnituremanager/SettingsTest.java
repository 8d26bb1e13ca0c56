/*
 * Exercises the settings and account screens against the app's server. Each test logs in, drives
 * the screens through clicks, list item clicks and handed-back activity results, then checks
 * toasts, views, the local database and the server's account record. call() is the one direct path
 * to the server: it builds the same url/type/jsonStr requests the app sends, and account() uses it
 * to fetch a user's record. Server-side set-up such as registering, inviting, joining a group or
 * setting a picture goes through these calls before the UI opens, so each test starts from a known
 * state. list() measures and lays out a ListView before its rows are read, because row views exist
 * only after layout.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.cropimage.CropImageActivity;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.net.UploadUtil;
import com.dev.intelligentfurnituremanager.ui.AboatLoveLinkInfo;
import com.dev.intelligentfurnituremanager.ui.AlterInfoActivity;
import com.dev.intelligentfurnituremanager.ui.ClientSetVoiceActivity;
import com.dev.intelligentfurnituremanager.ui.LoveLinkIsSet;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.dev.intelligentfurnituremanager.ui.ManagerAccountsInfoActivity;
import com.dev.intelligentfurnituremanager.ui.SendAdaviceToInfo;
import com.dev.intelligentfurnituremanager.ui.VersionActivity;
import com.dev.intelligentfurnituremanager.view.MyWheelSurfaceView;

/** Settings, the account screen (avatar, members, invitations), profile, feedback, about and version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final String PW = "pw123456";

	/** A request to the server as the app sends it; the answer as JSON. */
	private static JSONObject call(int url, int type, Object... kv) throws Exception {
		JSONObject q = new JSONObject();
		// kv holds key/value pairs in order. It needs an even length and String keys, or the cast
		// or kv[i + 1] throws.
		for (int i = 0; i < kv.length; i += 2) {
			q.put((String) kv[i], kv[i + 1]);
		}
		// For example, call(1, 3, "telephone", p, "passwd", PW) requests getUrl(1) +
		// "?type=3&jsonStr=" followed by the URL-encoded {"telephone":p,"passwd":PW}.
		return new JSONObject(HttpUtil.doGet(URLCreater.getUrl(url) + "?type=" + type + "&jsonStr="
				+ URLEncoder.encode(q.toString(), "UTF-8")));
	}

	private static JSONObject account(String phone) throws Exception {
		// A login request. Its answer carries the fields the tests read: groupId, uId, topUrl,
		// senderArray, userArray and the profile keys.
		return call(1, 3, "telephone", phone, "passwd", PW);
	}

	/** The owner of from's group invites reci (what InviteYourFriendsActivity sends). */
	private static void invite(String from, String reci) throws Exception {
		// The server must answer issuccess "1", so a failed invitation stops the test at this
		// point.
		assertEquals("1", call(2, 221, "sender", from, "reci", reci, "groupId", account(from).getString("groupId"))
				.getString("issuccess"));
	}

	private static MainActivity logIn(String phone) throws Exception {
		Activity login = AppHost.launch();
		AppHost.typeLogin(login, phone, PW);
		// Waits for the login screen to finish before taking the next screen from it.
		AppHost.waitFor(() -> login.isFinishing());
		return AppHost.next(login, MainActivity.class);
	}

	/**
	 * Clicks the row with a null view and its position as the id, then returns the screen that
	 * starts.
	 */
	private static <T extends Activity> T row(Activity set, int row, Class<T> type) {
		((ListView) set.findViewById(R.id.lv_settings_list)).performItemClick(null, row, row);
		return AppHost.next(set, type);
	}

	private static ManagerAccountsInfoActivity accounts(Activity home) {
		home.findViewById(R.id.iv_information).performClick();
		return AppHost.next(home, ManagerAccountsInfoActivity.class);
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so any view in the window can be read.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static File png(String name, int color) throws Exception {
		// An 8x8 PNG in external storage filled with one colour, so any pixel read back can be
		// checked against that colour.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static ListView list(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// Measured and laid out at 1080x1920 so that the list creates its row views; before this,
		// getChildAt finds no rows.
		lv.measure(1080, 1920);
		lv.layout(0, 0, 1080, 1920);
		return lv;
	}

	@Test
	public void settingsRowsAboutAndVersionShowAndGoBack() throws Exception {
		MainActivity home = AppHost.loginNewUser();
		home.findViewById(R.id.setting).performClick();
		LoveLinkIsSet set = AppHost.next(home, LoveLinkIsSet.class);
		// The settings rows in list order. The indexes used below follow it: 0 account, 1
		// feedback, 2 about, 4 version.
		String[] names = { "我的信息", "意见反馈", "关于爱融E", "爱的空间", "版本" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(list(set, R.id.lv_settings_list).getChildAt(i), R.id.tv_setting_name));
		}
		AboatLoveLinkInfo about = row(set, 2, AboatLoveLinkInfo.class);
		assertTrue(text(about, R.id.tv_about_lovelink_info).contains("爱链接你我"));
		about.findViewById(R.id.iv_back).performClick();
		// The back icon returns to settings, and row 4 of that screen opens the version screen.
		VersionActivity version = row(AppHost.next(about, LoveLinkIsSet.class), 4, VersionActivity.class);
		assertEquals("当前版本：1.0", text(version, R.id.tv_version)); // the manifest's versionName
		version.findViewById(R.id.iv_back).performClick();
		AppHost.next(version, LoveLinkIsSet.class);
	}

	@Test
	public void aNewAvatarIsCroppedUploadedAndShown() throws Exception {
		MainActivity home = AppHost.loginNewUser();
		File picked = png("picked.png", Color.RED);
		ManagerAccountsInfoActivity acc = accounts(home);
		acc.findViewById(R.id.riv_img).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_get_pic_btn_start_camera).performClick();
		Intent camera = shadowOf(acc).getNextStartedActivity();
		// A cancelled camera result carries no data.
		shadowOf(acc).receiveResult(camera, Activity.RESULT_CANCELED, null);
		AppHost.waitFor(() -> true);
		assertNull(shadowOf(acc).getNextStartedActivity()); // no photo taken: nothing to crop
		acc.findViewById(R.id.riv_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_get_pic_btn_select).performClick();
		IntentForResult gallery = shadowOf(acc).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The picked PNG comes back as a file Uri, which starts cropping.
		shadowOf(acc).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// Peeked so that the request intent is kept, because both crop results below are handed
		// back against it.
		IntentForResult cropping = shadowOf(acc).peekNextStartedActivityForResult();
		CropImageActivity crop = AppHost.next(acc, CropImageActivity.class);
		ImageView cropView = (ImageView) crop.findViewById(R.id.cropImageView);
		// The crop screen loads the picture in the background, so Save is pressed only once the
		// picture shows.
		AppHost.waitFor(() -> cropView.getDrawable() != null);
		crop.findViewById(R.id.txtSave).performClick();
		File gone = new File(Environment.getExternalStorageDirectory(), "gone.png"); // a crop whose file can't be read
		// Cleared so that the toast checked next comes from this unreadable result.
		ShadowToast.reset();
		shadowOf(acc).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent().putExtra("out_image_path", gone.getPath()));
		AppHost.waitFor(() -> true);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		// The crop screen's own result is then delivered against the same request.
		shadowOf(acc).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		AppHost.waitFor(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
		// The uploaded name, stored under "picresult"/"pic", must equal the server's topUrl, be
		// downloadable from the temp folder and be cached under dongsys/head.
		String top = acc.getSharedPreferences("picresult", 0).getString("pic", null);
		assertEquals(top, account(LoveLinkUApplication.getInstance().getTelephone()).getString("topUrl"));
		assertTrue(HttpUtil.doGet(URLCreater.getUrl(2) + "/temp/" + top) != null);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "dongsys/head/" + top).isFile());
		Bitmap shown = ((BitmapDrawable) ((ImageView) acc.findViewById(R.id.riv_img)).getDrawable()).getBitmap();
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2); // JPEG and RGB_565 on the way
		// Lossy steps shift pure red slightly, so the centre pixel is checked within a margin
		// rather than for equality.
		assertTrue(Color.red(px) > 240 && Color.green(px) < 16 && Color.blue(px) < 16);
	}

	/** Two inviters; the first is refused, the second accepted; each answer carries its own inviter. */
	@Test
	public void twoInvitationsAnsweredInTurnAndTheAcceptedGroupListsBoth() throws Exception {
		// Three new users. Inviting twice before logging in leaves two pending invitations in the
		// account record.
		String me = AppHost.register("我", PW);
		String first = AppHost.register("甲", PW);
		String second = AppHost.register("乙", PW);
		invite(first, me);
		invite(second, me);
		MainActivity home = logIn(me);
		ManagerAccountsInfoActivity acc = accounts(home);
		ListView invites = list(acc, R.id.lv_invite_friends);
		assertEquals(2, invites.getAdapter().getCount());
		// Row 0 is the first inviter's; the later check, which finds only the second inviter's
		// nick left, shows this.
		invites.getChildAt(0).findViewById(R.id.btn_refuse).performClick();
		// Polls the server rather than the UI: senderArray drops to one entry once the refusal is
		// stored. This loop has no time limit.
		while (new JSONArray(account(me).getString("senderArray")).length() != 1) {
			Thread.sleep(20); // the server has the refusal; its answer waits on the main looper
		}
		((BaseAdapter) invites.getAdapter()).notifyDataSetChanged();
		list(acc, R.id.lv_invite_friends); // the rows are bound again meanwhile
		// Only waitFor lets the queued answer update the adapter.
		AppHost.waitFor(() -> invites.getAdapter().getCount() == 1);
		list(acc, R.id.lv_invite_friends);
		assertEquals("乙", text(invites.getChildAt(0), R.id.tv_user_nick));
		// Accepting the remaining invitation empties the list and moves this user into the second
		// inviter's group.
		invites.getChildAt(0).findViewById(R.id.btn_agree).performClick();
		AppHost.waitFor(() -> invites.getAdapter().getCount() == 0);

		JSONObject mine = account(me);
		assertEquals("[]", mine.getString("senderArray"));
		assertEquals(account(second).getString("groupId"), mine.getString("groupId"));
		assertEquals(2, account(second).getJSONArray("userArray").length());
		// The local "grounp" table must now hold two telephone rows, one for each group member.
		Cursor c = new EAHelper(acc).getReadableDatabase().rawQuery("select telephone from grounp", null);
		assertEquals(2, c.getCount());
		c.close();
		acc.onBackPressed();
		// Reopening the account screen from settings must rebuild the member list with both users.
		Activity again = row(AppHost.next(acc, LoveLinkIsSet.class), 0, ManagerAccountsInfoActivity.class);
		assertEquals(2, list(again, R.id.lv_groud_friends).getAdapter().getCount());
	}

	/** A member may not remove the owner; the owner removes the member, whose picture comes from the store. */
	@Test
	public void onlyTheOwnerRemovesAMember() throws Exception {
		String owner = AppHost.register("群主", PW);
		String member = AppHost.register("成员", PW);
		invite(owner, member);
		// Type 21 on url 2 puts the member straight into the owner's group, so the member then has
		// an owner to try to remove.
		call(2, 21, "groupId", account(owner).getString("groupId"), "userId", member, "telephone", owner);
		String blue = UploadUtil.uploadFile(png("blue.png", Color.BLUE), URLCreater.getUrl(3));
		// Type 7 stores the uploaded file's name as the member's topUrl, which the owner's member
		// list must then load.
		call(1, 7, "uId", account(member).getString("uId"), "topUrl", blue);

		ManagerAccountsInfoActivity acc = accounts(logIn(member));
		// As the member, the first row is tried, and the app refuses with the toast that only the
		// owner may remove.
		list(acc, R.id.lv_groud_friends).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		AppHost.waitFor(() -> "只有群主才能删除好友，亲".equals(ShadowToast.getTextOfLatestToast()));

		acc = accounts(logIn(owner));
		ListView members = list(acc, R.id.lv_groud_friends);
		assertEquals(2, members.getAdapter().getCount());
		// The member's row is found by its item text, because the order of the two members is not
		// assumed.
		int row = "成员".equals(members.getAdapter().getItem(0)) ? 0 : 1;
		ImageView pic = (ImageView) members.getChildAt(row).findViewById(R.id.iv_user);
		// The picture arrives in the background. A pure blue pixel at (0, 0) shows the uploaded
		// image is the one displayed.
		AppHost.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE);
		members.performItemClick(null, row, row);
		assertEquals("是否删除（成员）这个群友？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_text)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		AppHost.waitFor(() -> members.getAdapter().getCount() == 1);
		assertEquals("群主", members.getAdapter().getItem(0));
		// After removal, the member's groupId no longer matches the owner's.
		assertFalse(account(member).getString("groupId").equals(account(owner).getString("groupId")));
	}

	@Test
	public void aProfileEditIsSavedOnTheServerAndLocally() throws Exception {
		MainActivity home = AppHost.loginNewUser();
		ManagerAccountsInfoActivity acc = accounts(home);
		acc.findViewById(R.id.tv_alter_info).performClick();
		AlterInfoActivity alter = AppHost.next(acc, AlterInfoActivity.class);
		// The first press switches to editing. Back while editing must ask for confirmation and
		// start nothing.
		alter.findViewById(R.id.tv_makesure).performClick();
		alter.onBackPressed();
		assertEquals("你正在修改相关信息，您确定现在退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(alter).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		int[] ids = { R.id.et_nick, R.id.et_email, R.id.et_book, R.id.et_music, R.id.et_film };
		String[] values = { "新昵称", "a@b.c", "书", "歌", "电影" };
		// Index 2, the book field, gets a single space, which must count as empty.
		for (int i = 0; i < ids.length; i++) {
			((EditText) alter.findViewById(ids[i])).setText(i == 2 ? " " : values[i]);
		}
		alter.findViewById(R.id.tv_makesure).performClick();
		assertEquals("请填写书籍", ShadowToast.getTextOfLatestToast());
		// A rejected edit leaves the latest dialog not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((EditText) alter.findViewById(R.id.et_book)).setText(values[2]);
		AppHost.pressWithNoServer(alter.findViewById(R.id.tv_makesure), "修改失败，请重新修改"); // the edit goes on
		alter.findViewById(R.id.tv_makesure).performClick();
		// The label returning to "修改" marks a finished save.
		AppHost.waitFor(() -> "修改".equals(text(alter, R.id.tv_makesure)));
		// a second edit in the same visit starts from what was saved; only the e-mail and the music change
		alter.findViewById(R.id.tv_makesure).performClick();
		// The book field keeps the saved value instead of being cleared.
		assertEquals(values[2], ((EditText) alter.findViewById(R.id.et_book)).getText().toString());
		// values is updated so the checks below expect the second edit's e-mail and music.
		values[1] = "x@y.z";
		values[3] = "第二首歌";
		((EditText) alter.findViewById(R.id.et_email)).setText(values[1]);
		((EditText) alter.findViewById(R.id.et_music)).setText(values[3]);
		alter.findViewById(R.id.tv_makesure).performClick();
		AppHost.waitFor(() -> "修改".equals(text(alter, R.id.tv_makesure)));

		assertEquals("新昵称", LoveLinkUApplication.getInstance().getUserNick());
		JSONObject server = account(LoveLinkUApplication.getInstance().getTelephone());
		Cursor c = new EAHelper(alter).getReadableDatabase().rawQuery("select * from customer", null);
		assertTrue(c.moveToFirst());
		String[] keys = { "name", "email", "loveBook", "loveMusic", "loveDy" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(values[i], server.getString(keys[i]));
			// The nick, at index 0, is checked on screen. The other four are checked against the
			// customer table's columns, which carry the same names as the server keys.
			assertEquals(values[i], i == 0 ? text(alter, R.id.tv_nick) : c.getString(c.getColumnIndex(keys[i])));
		}
		c.close();
		alter.onBackPressed();
		AppHost.next(alter, ManagerAccountsInfoActivity.class);
	}

	@Test
	public void feedbackIsSentOnceAndShownNextTime() throws Exception {
		MainActivity home = AppHost.loginNewUser();
		home.findViewById(R.id.setting).performClick();
		SendAdaviceToInfo advice = row(AppHost.next(home, LoveLinkIsSet.class), 1, SendAdaviceToInfo.class);
		advice.findViewById(R.id.btn_submit_advice).performClick();
		assertEquals("亲，请输入您的意见", ShadowToast.getTextOfLatestToast());
		((EditText) advice.findViewById(R.id.tv_enter_advice)).setText("灯太暗");
		// One send fails with no server and the next one succeeds. diffArray holding exactly one
		// entry shows that the failure stored nothing.
		AppHost.pressWithNoServer(advice.findViewById(R.id.btn_submit_advice), "发送失败");
		advice.findViewById(R.id.btn_submit_advice).performClick();
		AppHost.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("灯太暗", text(advice, R.id.tv_ques));
		// Once sent, the question is shown and submit is disabled; reopening the screen shows the
		// same.
		assertFalse(advice.findViewById(R.id.btn_submit_advice).isEnabled());
		String uId = LoveLinkUApplication.getInstance().getuId();
		assertEquals(1, new JSONArray(call(2, 18, "uId", uId).getString("diffArray")).length());
		advice.onBackPressed();
		SendAdaviceToInfo again = row(AppHost.next(advice, LoveLinkIsSet.class), 1, SendAdaviceToInfo.class);
		AppHost.waitFor(() -> "灯太暗".equals(text(again, R.id.tv_ques)));
		assertEquals("user:", text(again, R.id.tv_question));
		assertFalse(again.findViewById(R.id.btn_submit_advice).isEnabled());
	}

	/** The command-word screen (registered, nothing starts it): the wheel reports the word dragged to its centre. */
	@Test
	public void theCommandWordWheelReportsTheChosenWord() {
		ClientSetVoiceActivity voice = Robolectric.buildActivity(ClientSetVoiceActivity.class).setup().get();
		// The wheel is the first child of the species container.
		MyWheelSurfaceView wheel = (MyWheelSurfaceView) ((ViewGroup) voice.findViewById(R.id.species)).getChildAt(0);
		wheel.layout(0, 0, 600, 1020); // rows 100 apart, the centre row at 510
		wheel.surfaceCreated(wheel.getHolder()); // as the window does once the surface exists
		long t = SystemClock.uptimeMillis();
		// A drag from y 600 to y 500 moves the wheel 100 px, one row, so the next word reaches the
		// centre.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 500, 0));
		wheel.surfaceDestroyed(wheel.getHolder());
		wheel.surfaceCreated(wheel.getHolder()); // the app comes back: the wheel is filled and drawn again
		wheel.surfaceDestroyed(wheel.getHolder());
		List<String> chosen = new ArrayList<String>();
		// The wheel logs each word it reports under this tag. In order: the word on the first
		// fill, the word after the one-row drag, and the first word again after the refill.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("切换")) {
			chosen.add(l.msg);
		}
		assertEquals(Arrays.asList("4str电  视", "5str热水器", "4str电  视"), chosen);
	}
}
