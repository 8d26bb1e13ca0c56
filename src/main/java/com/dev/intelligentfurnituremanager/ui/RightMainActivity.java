/*
 * Shows the family group's members, read from the local grounp table, with an invite button and
 * two ways back to MainActivity. onCreate reads the group id, loads the table into two parallel
 * lists and then builds the list adapter from them. Every touch passes through the GestureDetector
 * first, so a rightward fling anywhere, even over the list, returns to MainActivity with a slide
 * animation; the BACK key does the same.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.GroupMemberAdapter;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;

import java.util.ArrayList;

/**
 * 主界面右侧的家庭群界面：列出群成员，可邀请好友。
 * MainActivity puts the group id under "userId"; BACK or a rightward fling goes back to it.
 */
public class RightMainActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	/**
	 * Fed from dispatchTouchEvent, with this activity as its listener.
	 */
	private GestureDetector detector;
	private TextView tvTitle;
	private ListView lvMembers;
	private Button btnInvite;
	private String userGroupId;
	/**
	 * groupMem and groupUrl are filled together, so index i of each belongs to the same member
	 * row.
	 */
	private ArrayList<String> groupMem;
	private ArrayList<String> groupUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_right_main);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		// The extra named userId carries the group id, not a user id.
		userGroupId = getIntent().getStringExtra("userId");
		detector = new GestureDetector(this);
		// Must run before initView, which hands these lists to the adapter.
		getDataFromDb();
		initView();
	}

	/**
	 * 从grounp表读取群成员，名字和头像按相同下标对应
	 */
	private void getDataFromDb() {
		groupMem = new ArrayList<String>();
		groupUrl = new ArrayList<String>();
		EAHelper mOpenHelper = new EAHelper(this);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// An empty table gives two empty lists and an empty member list.
		Cursor cursor = db.rawQuery("select * from grounp", null);
		while (cursor.moveToNext()) {
			groupMem.add(cursor.getString(cursor.getColumnIndex("userName")));
			groupUrl.add(cursor.getString(cursor.getColumnIndex("topUrl")));
		}
		cursor.close();
		mOpenHelper.close();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		// With a group id of 1001 the title reads "家庭群 1001"; a missing extra shows "家庭群 null".
		tvTitle.setText("家庭群 " + userGroupId);
		lvMembers = (ListView) findViewById(R.id.lv_group_members);
		lvMembers.setAdapter(new GroupMemberAdapter(this, groupMem, groupUrl));
		btnInvite = (Button) findViewById(R.id.btn_invite);
		btnInvite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite:
			Intent in = new Intent();
			in.setClass(RightMainActivity.this, InviteYourFriendsActivity.class);
			startActivity(in);
			// This screen finishes when it opens the invite screen, so getting back here means
			// starting it again.
			finish();
			break;
		default:
			break;
		}
	}

	private void backToMain() {
		Intent it = new Intent();
		it.setClass(RightMainActivity.this, MainActivity.class);
		startActivity(it);
		finish();
		// Called after startActivity and finish so the switch uses the slide-right animations
		// instead of the default.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The member list covers the screen, so every touch is shown to the detector before the
	 * views get it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		// Returns what the views did with the event, so list scrolling and clicks keep working
		// while the detector watches.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The detector's return value is discarded in dispatchTouchEvent, so this result has no
		// effect on event routing.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A drag more than 90 px to the right goes back to MainActivity.
		if (e2.getX() - e1.getX() > 90) {
			// Only horizontal distance counts: down at x=100 and up at x=200 gives 100 > 90 and
			// goes back; velocity and vertical movement are not checked.
			backToMain();
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first key-down, so holding BACK does not start
		// MainActivity repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
