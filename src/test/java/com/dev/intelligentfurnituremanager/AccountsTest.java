/*
 * Drives the account screens end to end under Robolectric against the local stub server:
 * registration with a cropped avatar, refused registrations and logins, and what a login stores on
 * the device. Setup that the screens are not being tested for goes straight to the server through
 * ask and AppHost.register. Results are checked through toasts, the next started activity and the
 * app's SQLite tables read with one, and most steps wait through AppHost.waitFor because the app
 * answers from its own threads.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.cropimage.CropImageActivity;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.ui.LoginActivity;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.dev.intelligentfurnituremanager.ui.RegistActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Sends a GET with the type and the URL-encoded JSON as jsonStr to the address URLCreater
	 * gives for url, and parses the answer as JSON.
	 */
	private static JSONObject ask(int url, int type, JSONObject json) throws Exception {
		return new JSONObject(HttpUtil.doGet(URLCreater.getUrl(url) + "?type=" + type + "&jsonStr="
				+ URLEncoder.encode(json.toString(), "UTF-8")));
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * First column of the first row, or null when the query returns no rows; opens the app's own
	 * database helper on each call.
	 */
	private static String one(String sql) {
		SQLiteDatabase db = new EAHelper(LoveLinkUApplication.getInstance()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	@Test
	public void aUserRegistersWithAnAvatarThenLogsIn() throws Exception {
		Activity login = AppHost.launch();
		login.findViewById(R.id.regesiter).performClick();
		RegistActivity reg = AppHost.next(login, RegistActivity.class);

		reg.findViewById(R.id.headimg).performClick();
		// Choosing the gallery option in the picture dialog starts an activity for result, which
		// is taken on the next line.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_get_pic_btn_select).performClick();
		IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
		// A 60x40 red PNG written to external storage is handed back as the gallery's pick through
		// its file URI.
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		bm.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The pick makes the screen start cropping for result; the crop activity is then run for
		// real with that intent.
		IntentForResult cropping = shadowOf(reg).getNextStartedActivityForResult();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
		AppHost.waitFor(() -> ((android.widget.ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
		crop.findViewById(R.id.txtSave).performClick();
		shadowOf(reg).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// The screen keeps the uploaded avatar's name under picresult/pic, and the server must
		// then serve that file from /temp/.
		AppHost.waitFor(() -> reg.getSharedPreferences("picresult", 0).getString("pic", null) != null);
		String avatar = reg.getSharedPreferences("picresult", 0).getString("pic", null);
		assertTrue(avatar.endsWith(".png"));
		assertNotNull(HttpUtil.doGet(URLCreater.getUrl(2) + "/temp/" + avatar));

		// A fresh number is registered as probe and then changed by replacing 139 with 138, giving
		// a number other than the one just taken.
		String phone = AppHost.register("probe", "x").replace("139", "138");
		// Field ids are kept as strings in the table and parsed back when filling the form.
		String[][] form = { { "" + R.id.userName, "小明" }, { "" + R.id.passWord, "pw1234" }, { "" + R.id.repassWord, "pw1234" },
				{ "" + R.id.emil, "a@b.c" }, { "" + R.id.phone, phone } };
		for (String[] f : form) {
			((EditText) reg.findViewById(Integer.parseInt(f[0]))).setText(f[1]);
		}
		reg.findViewById(R.id.regist).performClick();
		AppHost.waitFor(reg::isFinishing);
		// Finishing registration reopens login with the new phone and password already filled in.
		LoginActivity again = AppHost.next(reg, LoginActivity.class);
		assertEquals(phone, text(again, R.id.userName));
		assertEquals("pw1234", text(again, R.id.passWord));

		again.findViewById(R.id.login).performClick();
		AppHost.waitFor(again::isFinishing);
		AppHost.next(again, MainActivity.class);
		// After login the local customer row holds the phone and the avatar name, and the app
		// holds the nickname from the form.
		assertEquals(phone, one("SELECT telephone FROM customer"));
		assertEquals(avatar, one("SELECT topUrl FROM customer"));
		assertEquals("小明", LoveLinkUApplication.getInstance().getUserNick());
	}

	@Test
	public void aTakenPhoneIsRefusedAtRegistration() throws Exception {
		Activity login = AppHost.launch();
		login.findViewById(R.id.regesiter).performClick();
		RegistActivity reg = AppHost.next(login, RegistActivity.class);
		String phone = AppHost.register("first", "pw1");
		String[][] form = { { "" + R.id.userName, "n" }, { "" + R.id.passWord, "p" }, { "" + R.id.repassWord, "q" },
				{ "" + R.id.emil, "a@b.c" }, { "" + R.id.phone, phone } };
		for (String[] f : form) {
			((EditText) reg.findViewById(Integer.parseInt(f[0]))).setText(f[1]);
		}
		reg.findViewById(R.id.regist).performClick();
		// Mismatched passwords are refused by the screen with a toast before any request.
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.repassWord)).setText("p");
		reg.findViewById(R.id.regist).performClick();
		// With matching passwords the server refuses the taken phone, and the screen stays open.
		AppHost.waitFor(() -> "注册失败！手机号存在,请重新注册！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!reg.isFinishing());
		((EditText) reg.findViewById(R.id.phone)).setText(phone.replace("139", "137"));
		AppHost.pressWithNoServer(reg.findViewById(R.id.regist), "注册失败！请重新注册！");
	}

	@Test
	public void aUserWithAPlugFindsItsWordsAfterLogin() throws Exception {
		AppHost.server();
		String phone = AppHost.register("owner", "pw9");
		// The uId needed to store a device comes from asking the server with the phone and
		// password.
		String uId = ask(2, 3, new JSONObject().put("telephone", phone).put("passwd", "pw9")).getString("uId");
		// The first entry of the server's device-name list supplies the deviceId and deviceName
		// used below.
		JSONObject appliance = new JSONArray(ask(2, 555, new JSONObject()).getString("devNameList")).getJSONObject(0);
		JSONObject plug = new JSONObject().put("mac", "aa-bb-cc-00-11-22").put("elicName", appliance.getString("deviceId"))
				.put("type", "1").put("devpassword", "cHc=").put("status", "0").put("uId", uId);
		// The plug is stored on the server for this user before login, so the app has to fetch it
		// at login.
		assertEquals("1", ask(2, 5, plug).getString("issuccess"));

		Activity login = AppHost.launch();
		AppHost.typeLogin(login, phone, "pw9");
		AppHost.waitFor(login::isFinishing);
		AppHost.next(login, MainActivity.class);
		String name = appliance.getString("deviceName");
		// Login must fill the local wordList with two words containing the appliance's name; the
		// LIKE pattern matches it anywhere in a word.
		AppHost.waitFor(() -> "2".equals(one("SELECT count(*) FROM wordList WHERE word LIKE '%" + name + "%'")));
	}

	@Test
	public void anAvatarNotCachedIsFetchedAtLogin() throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "a.png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pic));
		String phone = AppHost.register("pic", "pw7");
		String uId = ask(2, 3, new JSONObject().put("telephone", phone).put("passwd", "pw7")).getString("uId");
		// The uploaded file's name is set as the user's topUrl before login.
		String avatar = com.dev.intelligentfurnituremanager.net.UploadUtil.uploadFile(pic, URLCreater.getUrl(3));
		assertEquals("1", ask(1, 7, new JSONObject().put("uId", uId).put("topUrl", avatar)).getString("issuccess"));

		Activity login = AppHost.launch();
		AppHost.typeLogin(login, phone, "pw7");
		// Login has to download the avatar into dongsys/head under external storage, since it is
		// not cached there yet.
		File cached = new File(Environment.getExternalStorageDirectory(), "dongsys/head/" + avatar);
		AppHost.waitFor(cached::isFile);
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		Activity login = AppHost.launch();
		String phone = AppHost.register("nick", "right1");
		AppHost.typeLogin(login, phone, "wrong1");
		AppHost.waitFor(() -> "登录失败,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login clears the password field and starts no activity.
		assertEquals("", text(login, R.id.passWord));
		assertNull(shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.passWord)).setText("right1"); // no answer at all: the same failure
		AppHost.pressWithNoServer(login.findViewById(R.id.login), "登录失败,请重新登录");
	}

	@Test
	public void badInputIsStoppedBeforeAnyRequest() throws Exception {
		Activity login = AppHost.launch();
		// Each case pairs phone, password and the expected toast: empty phone, a malformed phone,
		// then an empty password.
		String[][] cases = { { "", "pw", "手机号不能为空" }, { "12345", "pw", "手机号格式错误" }, { "13900000000", "", "密码不能为空" } };
		for (String[] c : cases) {
			AppHost.typeLogin(login, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// No dialog is shown at all, the sign that the press stopped before any request.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}
}
