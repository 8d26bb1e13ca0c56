/*
 * Drives the life screen end to end under Robolectric. A new user is logged in, plugs are
 * registered straight on the server, the left menu is reached by a rightward swipe on home, and
 * its life tile opens the screen whose modes and plug list are then edited. Mode editing goes
 * through ModelActivity, whose add-plug dialog, wheel time pickers and Sure button save to the
 * server and into the application's life data; the tests poll that data and then check the life
 * screen. The single-plug timer goes through SingleModelActivity and is checked through its toasts
 * and log tags. Helpers fake gestures with MotionEvents, so the order of down, move and up
 * matters.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDateTime;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.ui.LiftMainActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsLifeActivity;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.dev.intelligentfurnituremanager.ui.ModelActivity;
import com.dev.intelligentfurnituremanager.ui.SingleModelActivity;
import com.dev.intelligentfurnituremanager.wheelview.WheelView;

@RunWith(RobolectricTestRunner.class)
public class LifeTest {
	/**
	 * Counter appended to each made-up MAC, so two plugs added with the same nanosecond remainder
	 * still differ. It is static, so it keeps counting across tests.
	 */
	private static int macs;

	/**
	 * Sends one typed request with the JSON URL-encoded as jsonStr and parses the whole reply as a
	 * JSON object, so a reply that is not JSON throws.
	 */
	private static JSONObject ask(int type, JSONObject json) throws Exception {
		return new JSONObject(HttpUtil.doGet(URLCreater.getUrl(2) + "?type=" + type + "&jsonStr="
				+ URLEncoder.encode(json.toString(), "UTF-8")));
	}

	/** A finger on the view from (x0,y0) to (x1,y1), moving for ms milliseconds and then lifted where it stopped. */
	private static void drag(View v, float x0, float y0, float x1, float y1, int ms) {
		// All three events share t as their down time, which ties them into one gesture; with ms
		// 500 the move is stamped t+500 and the lift t+1000. When both points are equal the
		// gesture acts as a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * ms, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger moves a wheel up by dy pixels and lets go; the wheel settles on the nearest item. */
	private static WheelView turn(Activity a, int id, int dy) {
		WheelView wheel = (WheelView) a.findViewById(id);
		// The finger starts dy pixels below y 100 and ends at 100, so dy 100 drags from 200 up to
		// 100, while a negative dy such as -60 drags down from 40 to 100.
		drag(wheel, 10, 100 + dy, 10, 100, 500);
		// Idling the main looper for a second lets the wheel's scroll finish and settle before its
		// current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return wheel;
	}

	/** A new user with the given plugs added as the add-plug screen does (type 5), on the life screen from the left menu. */
	private static LoveIsLifeActivity openLife(String... names) throws Exception {
		MainActivity main = AppHost.loginNewUser();
		// The catalogue's devNameList is itself a JSON string, hence the second parse; each
		// requested name is matched against deviceName and the matching deviceId is sent as
		// elicName.
		JSONArray catalogue = new JSONArray(new JSONObject(HttpUtil.doGet(URLCreater.getUrl(2) + "?type=555")).getString("devNameList"));
		for (String name : names) {
			for (int i = 0; i < catalogue.length(); i++) {
				if (catalogue.getJSONObject(i).getString("deviceName").equals(name)) {
					// "ACCF23" plus a long plus an int is string concatenation, not addition, so
					// the nanoTime remainder and the counter are written one after the other.
					JSONObject plug = new JSONObject().put("uId", LoveLinkUApplication.getInstance().getuId())
							.put("mac", "ACCF23" + System.nanoTime() % 1000000 + macs++)
							.put("elicName", catalogue.getJSONObject(i).getString("deviceId")).put("type", "1")
							.put("devpassword", "").put("status", "1");
					// A name missing from the catalogue adds nothing and a name listed twice adds
					// two plugs; only each add's issuccess is checked here.
					assertEquals("1", ask(5, plug).getString("issuccess"));
				}
			}
		}
		// A drag from x 100 to x 400 on home's decor view is the rightward swipe that opens the
		// left menu.
		drag(main.getWindow().getDecorView(), 100, 300, 400, 300, 20);
		return life(AppHost.next(main, LiftMainActivity.class));
	}

	/** Taps the life tile on the left menu; returns the life screen it opens. */
	private static LoveIsLifeActivity life(LiftMainActivity left) {
		SQLiteDatabase db = new EAHelper(left).getReadableDatabase();
		// The tile is only tapped once the equiplist table has rows, so the life screen finds the
		// plugs saved locally; the database is closed before the tap.
		AppHost.waitFor(() -> DatabaseUtils.queryNumEntries(db, "equiplist") > 0);
		db.close();
		drag(left.findViewById(R.id.lovlife), 10, 10, 10, 10, 20);
		// The left menu finishes itself when the tile opens the life screen, so waiting on
		// isFinishing makes sure the start has happened.
		AppHost.waitFor(() -> left.isFinishing());
		return AppHost.next(left, LoveIsLifeActivity.class);
	}

	@Test
	public void aModeEditedWithAPlugAndATimeIsSavedAndShownActive() throws Exception {
		LoveIsLifeActivity life = openLife("客厅灯", "电视");
		Adapter plugs = ((ListView) life.findViewById(R.id.lv_electric)).getAdapter();
		assertEquals(2, plugs.getCount());
		// Concatenating the two items' strings expects the rows in the order openLife added the
		// names.
		assertEquals("客厅灯电视", "" + plugs.getItem(0) + plugs.getItem(1));
		// An unset mode tile has no background; assertActive later expects the yellow colour
		// there.
		assertNull(life.findViewById(R.id.ll_model0).getBackground());

		LoveIsLifeActivity modes = life;
		modes.findViewById(R.id.ll_model0).performClick();
		AppHost.waitFor(() -> modes.isFinishing());
		ModelActivity model = AppHost.next(modes, ModelActivity.class);
		assertEquals("早上模式", text(model, R.id.tv_title_content));
		// A new mode has no plugs chosen, so its selection list has no adapter at all rather than
		// an empty one.
		assertNull(((ListView) model.findViewById(R.id.lv_select)).getAdapter());
		model.findViewById(R.id.btn_ensure).performClick();
		AppHost.waitFor(() -> true);
		ListView choice = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_add_dev_to_list);
		// Both plugs are checked before the dialog's Sure, so a single confirmation moves two rows
		// into lv_select.
		choice.performItemClick(choice.getChildAt(0), 0, 0);
		choice.performItemClick(choice.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals(2, ((ListView) model.findViewById(R.id.lv_select)).getAdapter().getCount());
		model.findViewById(R.id.btn_ensure).performClick();
		// With both plugs already in the mode, opening the add-plug dialog again only shows a
		// toast.
		assertEquals("无设备可添加", ShadowToast.getTextOfLatestToast());

		model.findViewById(R.id.iv_open).performClick();
		WheelView hour = turn(model, R.id.wv_timeone, 100), min = turn(model, R.id.wv_timetwo, 150);
		String time = text(model, R.id.tv_setup_time);
		// The setup text is the two wheels' items zero-padded; for example items 7 and 5 show
		// "07:05".
		assertEquals(String.format("%02d:%02d", hour.getCurrentItem(), min.getCurrentItem()), time);
		AppHost.pressWithNoServer(model.findViewById(R.id.iv_makesure), "模式设置失败"); // then Sure again
		model.findViewById(R.id.iv_makesure).performClick();
		// The save is only seen through the application's life data, whose model state turns to
		// "1".
		AppHost.waitFor(() -> "1".equals(LoveLinkUApplication.getInstance().getLifeData().getModelState()));

		model.findViewById(R.id.iv_back).performClick();
		life = AppHost.next(model, LoveIsLifeActivity.class);
		assertActive(life, time);
		life.onBackPressed();
		// Going back to the left menu and in again checks that the state is shown from what was
		// saved, not only from the editor just left.
		life = life(AppHost.next(life, LiftMainActivity.class));
		assertActive(life, time);
	}

	/** The date a time picked now for the given hour is set for: today, or tomorrow for an hour earlier than now. */
	private static String dateFor(int hour) {
		LocalDateTime now = LocalDateTime.now();
		// Only an earlier hour moves to the next day: at 9:30, hour 7 gives tomorrow's date while
		// hour 9 still gives today's.
		return (hour < now.getHour() ? now.plusDays(1) : now).toLocalDate().toString();
	}

	private static int shownResId(Activity a, int id) {
		// Reports which drawable resource the image was created from, so the on/off icon can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a mode on the life screen; returns its editor. */
	private static ModelActivity mode(LoveIsLifeActivity life, int id) {
		life.findViewById(id).performClick();
		AppHost.waitFor(() -> life.isFinishing());
		return AppHost.next(life, ModelActivity.class);
	}

	/** Opens the add-plug dialog; returns its list. */
	private static ListView choice(ModelActivity model) {
		model.findViewById(R.id.btn_ensure).performClick();
		AppHost.waitFor(() -> true);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_add_dev_to_list);
	}

	@Test
	public void eachModeKeepsItsOwnPlugsAndStateAndAnEarlierHourIsTomorrow() throws Exception {
		ModelActivity morning = mode(openLife("客厅灯", "电视", "洗衣机"), R.id.ll_model0);
		// Each round opens the dialog afresh and picks its first row. Because a picked plug leaves
		// the dialog's list, the two rounds pick two different plugs, as the next assertions
		// check.
		for (int pick = 0; pick < 2; pick++) {
			ListView choice = choice(morning);
			choice.performItemClick(choice.getChildAt(0), 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		}
		Adapter picked = ((ListView) morning.findViewById(R.id.lv_select)).getAdapter();
		assertEquals(2, picked.getCount());
		assertNotEquals(picked.getItem(0), picked.getItem(1));
		ListView left = choice(morning);
		// Three plugs less the two picked leaves one row, and it comes up unchecked.
		assertEquals(1, left.getAdapter().getCount());
		assertFalse(((CheckBox) left.getChildAt(0).findViewById(R.id.cb_multi_select)).isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_cancel).performClick();

		morning.findViewById(R.id.iv_open).performClick();
		// Dragging the hour wheel down by 60 pixels picks an earlier item, which dateFor then
		// turns into the expected date.
		WheelView hour = turn(morning, R.id.wv_timeone, -60);
		turn(morning, R.id.wv_timetwo, 60);
		morning.findViewById(R.id.iv_makesure).performClick();
		AppHost.waitFor(() -> "1".equals(LoveLinkUApplication.getInstance().getLifeData().getModelState()));
		String time = LoveLinkUApplication.getInstance().getLifeData().getModelOpenTime();
		assertTrue(time, time.startsWith(dateFor(hour.getCurrentItem()) + " "));
		// The server's own copy of mode 0 is read back to check that both plugs were saved with
		// different ids.
		JSONArray saved = ask(11, new JSONObject().put("uId", LoveLinkUApplication.getInstance().getuId()).put("modelId", 0))
				.getJSONArray("devArray");
		assertEquals(2, saved.length());
		assertNotEquals(saved.getJSONObject(0).getString("id"), saved.getJSONObject(1).getString("id"));

		morning.findViewById(R.id.iv_back).performClick();
		ModelActivity again = mode(AppHost.next(morning, LoveIsLifeActivity.class), R.id.ll_model0);
		assertEquals(2, ((ListView) again.findViewById(R.id.lv_select)).getAdapter().getCount());
		again.findViewById(R.id.iv_back).performClick();
		ModelActivity night = mode(AppHost.next(again, LoveIsLifeActivity.class), R.id.ll_model2);
		// The night mode starts with no plugs and its switch showing the closed icon.
		assertNull(((ListView) night.findViewById(R.id.lv_select)).getAdapter());
		assertEquals(R.drawable.iv_close, shownResId(night, R.id.iv_open));
		ListView choice = choice(night);
		choice.performItemClick(choice.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		// Sure is pressed with a plug chosen but the switch still closed, which the test expects
		// to leave the mode inactive.
		night.findViewById(R.id.iv_makesure).performClick();
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		night.findViewById(R.id.iv_back).performClick();
		LoveIsLifeActivity life = AppHost.next(night, LoveIsLifeActivity.class);
		assertNull(life.findViewById(R.id.ll_model2).getBackground());
		assertNotEquals("开启", text(life, R.id.tv_open3));
		// The saved open time begins with the 10-character date and a space, so characters 11 to
		// 16 are its HH:mm; for example "07:05" out of "yyyy-MM-dd 07:05:00". The morning mode
		// must still show it.
		assertActive(life, time.substring(11, 16));
	}

	/** A tap on no tile leaves no spinner; with no server the link tile says so and the life tile opens what was loaded. */
	@Test
	public void theLeftMenuWithNoServerSaysSoAndStaysUsable() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		drag(main.getWindow().getDecorView(), 100, 300, 400, 300, 20);
		LiftMainActivity left = AppHost.next(main, LiftMainActivity.class);
		long t = SystemClock.uptimeMillis();
		// These events go straight to the activity's onTouchEvent at (5,5), a tap outside any
		// tile.
		left.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		left.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// Port 1 on localhost has no server, so the link tile's request fails and only a toast
		// follows, with the left menu still open.
		URLCreater.setServer("http://127.0.0.1:1");
		drag(left.findViewById(R.id.ilink), 10, 10, 10, 10, 20);
		AppHost.waitFor(() -> "服务器返回的数据为空，请检查服务器".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !left.isFinishing());
		drag(left.findViewById(R.id.lovlife), 10, 10, 10, 10, 20);
		AppHost.waitFor(() -> left.isFinishing());
		// The working server is put back before the life screen is taken.
		AppHost.server();
		AppHost.next(left, LoveIsLifeActivity.class);
	}

	private static void assertActive(LoveIsLifeActivity life, String time) {
		assertEquals(life.getResources().getColor(R.color.yellow),
				((ColorDrawable) life.findViewById(R.id.ll_model0).getBackground()).getColor());
		// The shown text must be a date of four, two and two digits, a space, the given HH:mm and
		// two digits of seconds; the text itself serves as the failure message.
		assertTrue(text(life, R.id.tv_model1), text(life, R.id.tv_model1).matches("\\d{4}-\\d\\d-\\d\\d " + time + ":\\d\\d"));
		assertEquals("开启", text(life, R.id.tv_open1));
	}

	@Test
	public void aPlugsTimerIsSubmittedOnlyAfterATimeIsPicked() throws Exception {
		LoveIsLifeActivity life = openLife("电视");
		ListView plugs = (ListView) life.findViewById(R.id.lv_electric);
		plugs.performItemClick(plugs.getChildAt(0), 0, 0);
		SingleModelActivity single = AppHost.next(life, SingleModelActivity.class);
		assertEquals("电视", text(single, R.id.tv_single_name));

		single.findViewById(R.id.btn_single_submit).performClick();
		// The sleep gives any request started by the first submit time to show a toast, so a count
		// of one proves only the warning appeared.
		Thread.sleep(300);
		AppHost.waitFor(() -> true);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请设置完模式再提交", ShadowToast.getTextOfLatestToast());
		single.findViewById(R.id.iv_single_open).performClick();
		// Tapping the switch once flips its icon to iv_close.
		assertEquals(R.drawable.iv_close, shownResId(single, R.id.iv_single_open));
		WheelView hour = turn(single, R.id.wv_timeone, -60);
		turn(single, R.id.wv_timetwo, 60);
		single.findViewById(R.id.btn_single_submit).performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("模式设置成功", ShadowToast.getTextOfLatestToast());
		// The last line logged under the status tag and the first under openDate are what the
		// submit sent.
		assertEquals(":close", ShadowLog.getLogsForTag("status").get(ShadowLog.getLogsForTag("status").size() - 1).msg);
		String sent = ShadowLog.getLogsForTag("openDate").get(0).msg;
		assertTrue(sent, sent.startsWith(dateFor(hour.getCurrentItem()) + " "));
	}
}
