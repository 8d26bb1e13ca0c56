/*
 * Plays one video streamed over the network under a title bar. The stream address is built once in
 * onCreate from the file name extra, playback starts at once, and MediaController supplies the
 * seek and pause controls. The back arrow and the BACK key both stop playback and open
 * LoveIsSpaceActivity.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.net.URLCreater;

/**
 * 视频播放界面。title and fileName come from LoveIsSpaceActivity; the video is streamed from
 * the server's file store.
 */
public class MovePlayActivity extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private VideoView vvMove;
	private String titleStr;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_move_play);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		titleStr = getIntent().getStringExtra("title");
		fileName = getIntent().getStringExtra("fileName");

		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		vvMove = (VideoView) findViewById(R.id.vv_move);
		ivBack.setOnClickListener(this);
		tvTitle.setText(titleStr);
		vvMove.setMediaController(new MediaController(this));
		// The address is URLCreater.getUrl(2) + "/temp/" + fileName; with fileName "a.mp4" it ends
		// in "/temp/a.mp4".
		vvMove.setVideoURI(Uri.parse(URLCreater.getUrl(2) + "/temp/" + fileName));
		vvMove.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back arrow goes through onBackPressed, so both exits stop playback the same way.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Streaming stops before leaving; a new LoveIsSpaceActivity is started rather than
		// returning to an earlier one, then this one finishes.
		vvMove.stopPlayback();
		Intent in = new Intent();
		in.setClass(MovePlayActivity.this, LoveIsSpaceActivity.class);
		startActivity(in);
		finish();
	}
}
