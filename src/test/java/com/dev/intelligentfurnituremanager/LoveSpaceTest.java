/*
 * Tests the love space screen against the server. Its expandable list shows the server's media in
 * groups of video, music and text, each row opening a player or reader, and its record list holds
 * question-and-answer records added or altered through dialogs. Every test logs in a new user and
 * reaches the screen either by a rightward swipe to the left menu and a tap on the space tile, or
 * through settings. Results are checked both on screen and straight on the server with typed
 * requests. Failures are provoked by pointing URLCreater at a dead port, then AppHost.server() is
 * called before the retry.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.ui.AlterSpaceActivity;
import com.dev.intelligentfurnituremanager.ui.CharacterActivity;
import com.dev.intelligentfurnituremanager.ui.LiftMainActivity;
import com.dev.intelligentfurnituremanager.ui.LoveIsSpaceActivity;
import com.dev.intelligentfurnituremanager.ui.LoveLinkIsSet;
import com.dev.intelligentfurnituremanager.ui.MainActivity;
import com.dev.intelligentfurnituremanager.ui.MovePlayActivity;
import com.dev.intelligentfurnituremanager.ui.MusicPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class LoveSpaceTest {
	@Test
	public void theSpaceListsTheServersMediaAndEachOpensAndPlays() throws Exception {
		LoveIsSpaceActivity space = openSpace(AppHost.loginNewUser());
		// Group 0's first row is the video.
		View row = row(space, 0);
		assertEquals("家庭视频", text(row, R.id.tv_child_content));
		assertEquals("已推送(0)", text(row, R.id.tv_child_send));
		View pic = row.findViewById(R.id.iv_child_logo);
		AppHost.waitFor(() -> width(pic) == 16); // the picture from the server's store
		click(space, 0, row);
		MovePlayActivity video = AppHost.next(space, MovePlayActivity.class);
		assertEquals("家庭视频", text(video.getWindow().getDecorView(), R.id.tv_title_content));
		ShadowVideoView vv = shadowOf((VideoView) video.findViewById(R.id.vv_move));
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
		// Fetching the URI handed to the VideoView shows it points at the server's video.
		assertEquals("video", HttpUtil.doGet(vv.getVideoURIString()));

		video.onBackPressed();
		space = AppHost.next(video, LoveIsSpaceActivity.class);
		// The song URL is built from the application's first mp3 entry under the store path.
		String song = store(LoveLinkUApplication.getInstance().getMp3List().get(0).getFileName());
		assertEquals("music", HttpUtil.doGet(song));
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; here the song is given a 60000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		row = row(space, 1);
		assertEquals("晚安曲", text(row, R.id.tv_child_content));
		click(space, 1, row);
		MusicPlayActivity music = AppHost.next(space, MusicPlayActivity.class);
		TextView play = (TextView) music.findViewById(R.id.btn_play);
		// The play button's text changes once playback has started, and one tap toggles it back.
		AppHost.waitFor(() -> play.getText().toString().equals("暂停"));
		assertEquals("晚安曲", text(music.getWindow().getDecorView(), R.id.tv_music_title));
		play.performClick();
		assertEquals("播放", play.getText().toString());

		music.onBackPressed();
		space = AppHost.next(music, LoveIsSpaceActivity.class);
		row = row(space, 2);
		assertEquals("写给家人", text(row, R.id.tv_child_content));
		click(space, 2, row);
		CharacterActivity character = AppHost.next(space, CharacterActivity.class);
		assertEquals("写给家人", text(character.getWindow().getDecorView(), R.id.tv_acticle_title));
	}

	@Test
	public void aTextShowsItsPictureAndBodyAndPushingItRaisesThePoints() throws Exception {
		LoveIsSpaceActivity space = openSpace(AppHost.loginNewUser());
		click(space, 2, row(space, 2));
		CharacterActivity character = AppHost.next(space, CharacterActivity.class);
		TextView body = (TextView) character.findViewById(R.id.tv_character);
		AppHost.waitFor(() -> body.getText().toString().contains("回家的路上,灯已经亮了。"));
		// The body is rendered from markup, so no paragraph tags may be left in the text.
		assertTrue(!body.getText().toString().contains("<p>"));
		AppHost.waitFor(() -> width(character.findViewById(R.id.iv_character)) == 16);
		character.findViewById(R.id.tv_makesure).performClick();
		AppHost.waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
		// inteSum is read from the local customer table by the user's telephone; one push makes it
		// 1.
		Cursor c = new EAHelper(character).getReadableDatabase().rawQuery("SELECT inteSum FROM customer WHERE telephone=?",
				new String[] { LoveLinkUApplication.getInstance().getTelephone() });
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void aRecordAddedAndThenAlteredIsChangedOnTheServer() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		LoveIsSpaceActivity space = openSpace(main);
		space.findViewById(R.id.tv_add_info).performClick();
		URLCreater.setServer("http://127.0.0.1:1"); // no answer: the failure is shown, the dialog stays
		// send returns the same dialog, so after the failed send it can be sent again unchanged.
		Dialog d = send(ShadowDialog.getLatestDialog(), "第一次见面在哪里", "公园");
		AppHost.waitFor(() -> "添加爱的纪念册失败，请重新添加".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());
		AppHost.server();
		send(d, "第一次见面在哪里", "公园");
		AppHost.waitFor(() -> !d.isShowing());
		// After the dialog closes, the record list holds the one record, and the server has it
		// too.
		assertEquals(1, ((ListView) space.findViewById(R.id.lv_info)).getCount());
		assertEquals("公园", records().getJSONObject(0).getString("memAnswer"));

		// back to the left menu and in again: the record comes from the server
		space.onBackPressed();
		space = space(AppHost.next(space, LiftMainActivity.class));
		ListView lv = (ListView) space.findViewById(R.id.lv_info);
		// The row is drawn through the adapter with no convert view, since no layout pass has made
		// child views.
		assertEquals("公园", text(lv.getAdapter().getView(0, null, lv), R.id.tv_memAnswer));
		// A null view is enough: the click listener opens the alter dialog filled with the
		// record's question.
		lv.performItemClick(null, 0, 0);
		Dialog d2 = ShadowDialog.getLatestDialog();
		assertEquals("第一次见面在哪里", ((EditText) d2.findViewById(R.id.et_alter_mem_name)).getText().toString());
		// An empty answer is refused with a toast before anything is sent.
		send(d2, "第一次见面在哪里", "");
		assertEquals("答案不能为空", ShadowToast.getTextOfLatestToast());
		URLCreater.setServer("http://127.0.0.1:1");
		send(d2, "第一次见面在哪里", "海边");
		AppHost.waitFor(() -> "更改爱的纪念册失败，请重新修改".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.server();
		lv.performItemClick(null, 0, 0);
		Dialog d3 = send(ShadowDialog.getLatestDialog(), "第一次见面在哪里", "海边");
		AppHost.waitFor(() -> !d3.isShowing());
		JSONArray r = records();
		// A count of one afterwards shows the change replaced the record instead of adding a
		// second one.
		assertEquals(1, r.length());
		assertEquals("海边", r.getJSONObject(0).getString("memAnswer"));
	}

	@Test
	public void anEmptyQuestionOrAnswerSendsNothing() throws Exception {
		LoveIsSpaceActivity space = openSpace(AppHost.loginNewUser());
		space.findViewById(R.id.tv_add_info).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		send(d, " ", "公园");
		assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());
		send(d, "在哪里", "");
		assertEquals("答案不能为空", ShadowToast.getTextOfLatestToast());
		// The sleep leaves time for any stray request to land before the server's list is checked
		// to be empty.
		Thread.sleep(300);
		assertEquals(0, records().length());
	}

	@Test
	public void alterSpaceSavesTheRecordAndGoesBack() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		JSONObject rec = new JSONObject().put("telephone", LoveLinkUApplication.getInstance().getTelephone())
				.put("memName", "名字").put("memAnswer", "回答");
		// Type 33 stores the records in arrays straight on the server; the raw reply is only
		// searched for issuccess "1".
		assertTrue(get(33, new JSONObject().put("arrays", new JSONArray().put(rec))).contains("\"issuccess\":\"1\""));
		LoveIsSpaceActivity space = openSpace(main);
		// The editor is built directly with position 0, so it edits the first entry the space
		// loaded.
		AlterSpaceActivity alter = Robolectric.buildActivity(AlterSpaceActivity.class,
				new Intent(space, AlterSpaceActivity.class).putExtra("position", 0)).setup().get();
		EditText quest = (EditText) alter.findViewById(R.id.et_alter_question);
		EditText answer = (EditText) alter.findViewById(R.id.et_alter_anser);
		assertEquals("名字", quest.getText().toString());
		assertEquals("回答", answer.getText().toString());
		quest.setText("");
		alter.findViewById(R.id.btn_submmit).performClick();
		assertEquals("不能把问题修改成空", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the refused submit and an idle main looper, no new activity may have been started.
		assertNull(shadowOf(alter).getNextStartedActivity());
		quest.setText("名字");
		answer.setText("新回答");
		alter.findViewById(R.id.btn_submmit).performClick();
		AppHost.waitFor(() -> alter.isFinishing());
		AppHost.next(alter, LoveIsSpaceActivity.class);
		JSONObject r = records().getJSONObject(0);
		assertEquals("新回答", r.getString("memAnswer"));
		assertEquals("名字", r.getString("memName"));
		// The change must show both on the server and in the application's space data.
		assertEquals("新回答", LoveLinkUApplication.getInstance().getSpaceData().get(0).getMemAnswer());
	}

	@Test
	public void settingsRowThreeOpensTheSpaceWithTheServersMediaAndTheUsersRecords() throws Exception {
		MainActivity main = AppHost.loginNewUser();
		JSONObject rec = new JSONObject().put("telephone", LoveLinkUApplication.getInstance().getTelephone())
				.put("memName", "名字").put("memAnswer", "回答");
		assertTrue(get(33, new JSONObject().put("arrays", new JSONArray().put(rec))).contains("\"issuccess\":\"1\""));
		main.findViewById(R.id.setting).performClick();
		LoveLinkIsSet set = AppHost.next(main, LoveLinkIsSet.class);
		((ListView) set.findViewById(R.id.lv_settings_list)).performItemClick(null, 3, 3);
		AppHost.waitFor(set::isFinishing);
		LoveIsSpaceActivity space = AppHost.next(set, LoveIsSpaceActivity.class);
		assertEquals("爱的空间", text(space.getWindow().getDecorView(), R.id.tv_title_content));
		android.widget.ExpandableListAdapter media = ((ExpandableListView) space.findViewById(R.id.elv_list)).getExpandableListAdapter();
		int shown = 0;
		// Children are summed over all groups and compared with the length of fileArray, from the
		// same kind of reply that records() reads memList from.
		for (int g = 0; g < media.getGroupCount(); g++) {
			shown += media.getChildrenCount(g);
		}
		String phone = LoveLinkUApplication.getInstance().getTelephone();
		assertEquals(new JSONObject(get(17, new JSONObject().put("telephone", phone))).getJSONArray("fileArray").length(), shown);
		assertEquals(1, ((ListView) space.findViewById(R.id.lv_info)).getAdapter().getCount());
	}

	/** From home: swipe right to the left menu, then its space tile. */
	private static LoveIsSpaceActivity openSpace(MainActivity main) {
		// Three events at 0, 20 and 40 ms move the finger right from x 100 through 250 to 400, the
		// swipe that opens the left menu.
		View home = main.getWindow().getDecorView();
		touch(home, MotionEvent.ACTION_DOWN, 100, 300, 0);
		touch(home, MotionEvent.ACTION_MOVE, 250, 300, 20);
		touch(home, MotionEvent.ACTION_UP, 400, 300, 40);
		return space(AppHost.next(main, LiftMainActivity.class));
	}

	private static LoveIsSpaceActivity space(LiftMainActivity left) {
		touch(left.findViewById(R.id.losp), MotionEvent.ACTION_DOWN, 5, 5, 0);
		touch(left.findViewById(R.id.losp), MotionEvent.ACTION_UP, 5, 5, 10);
		// The tap's result is awaited as a started activity rather than as the menu finishing.
		AppHost.waitFor(() -> shadowOf(left).peekNextStartedActivity() != null);
		return AppHost.next(left, LoveIsSpaceActivity.class);
	}

	/** Expands the group and returns its first row as the adapter draws it. */
	private static View row(Activity space, int group) {
		ExpandableListView elv = (ExpandableListView) space.findViewById(R.id.elv_list);
		// The group is expanded first, so its child has a flat list position for click.
		elv.expandGroup(group);
		// Child 0 is drawn with isLastChild true and no convert view.
		return elv.getExpandableListAdapter().getChildView(group, 0, true, null, elv);
	}

	private static void click(Activity space, int group, View row) {
		ExpandableListView elv = (ExpandableListView) space.findViewById(R.id.elv_list);
		// performItemClick needs a flat position, so the packed position of the group's child 0 is
		// mapped through the expanded list; the id passed is 0.
		elv.performItemClick(row, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
	}

	/** Fills the add/alter dialog and presses its OK. */
	private static Dialog send(Dialog d, String question, String answer) {
		((EditText) d.findViewById(R.id.et_alter_mem_name)).setText(question);
		((EditText) d.findViewById(R.id.et_alter_anser)).setText(answer);
		d.findViewById(R.id.btn_myinfo_sure).performClick();
		return d;
	}

	/** The user's records on the server (type 17). */
	private static JSONArray records() throws Exception {
		String phone = LoveLinkUApplication.getInstance().getTelephone();
		// Parses memList from the type 17 reply for the current user's telephone.
		return new JSONObject(get(17, new JSONObject().put("telephone", phone))).getJSONArray("memList");
	}

	/**
	 * Same request shape as elsewhere: the type goes in the query and the JSON is URL-encoded as
	 * jsonStr; the reply is returned raw.
	 */
	private static String get(int type, JSONObject jo) throws Exception {
		return HttpUtil.doGet(URLCreater.getUrl(2) + "?type=" + type + "&jsonStr=" + URLEncoder.encode(jo.toString(), "UTF-8"));
	}

	private static String store(String name) {
		// Files are fetched from the temp path under the same base URL.
		return URLCreater.getUrl(2) + "/temp/" + name;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int width(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// Any drawable that is not a bitmap, including none, gives -1, so a wait for 16 only ends
		// once a 16-pixel-wide bitmap is shown.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/**
	 * Down time of the current gesture. It is set on each ACTION_DOWN and shared by the events
	 * that follow, so a gesture must begin with a down.
	 */
	private static long downTime;

	private static void touch(View v, int action, int x, int y, int t) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		// t is the offset in ms from the down; the event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(downTime, downTime + t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
