/*
 * Streams one audio file with MediaPlayer and toggles play and pause from btn_play. onCreate sets
 * the data source and calls prepareAsync. The prepared listener marks the player ready and starts
 * it, and onClick switches between pause and start only after that. onDestroy releases the player;
 * the back arrow and the BACK key both open LoveIsSpaceActivity and finish this one.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.net.URLCreater;

/**
 * 音乐播放界面。title and fileName come from LoveIsSpaceActivity; the music is streamed from
 * the server's file store and btn_play pauses and resumes it.
 */
public class MusicPlayActivity extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvMusicTitle;
	private Button btnPlay;
	private String titleStr;
	private String fileName;
	private MediaPlayer player;
	// start() is only valid once the player is prepared
	private boolean prepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_music_play);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		titleStr = getIntent().getStringExtra("title");
		fileName = getIntent().getStringExtra("fileName");

		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvMusicTitle = (TextView) findViewById(R.id.tv_music_title);
		btnPlay = (Button) findViewById(R.id.btn_play);
		ivBack.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		tvTitle.setText("音乐");
		tvMusicTitle.setText(titleStr);

		player = new MediaPlayer();
		// Runs when preparation finishes; playback starts automatically, so the button label
		// switches to the pause text here.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.start();
				btnPlay.setText("暂停");
			}
		});
		// If the source or preparation throws, the exception is only printed; prepared stays false
		// and btn_play does nothing.
		try {
			player.setDataSource(URLCreater.getUrl(2) + "/temp/" + fileName);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_play:
			// Clicks before preparation are ignored, since pause or start on an unprepared
			// MediaPlayer is an illegal state.
			if (!prepared) {
				break;
			}
			// The label always names the next action: while playing it reads "暂停", while paused
			// "播放".
			if (player.isPlaying()) {
				player.pause();
				btnPlay.setText("播放");
			} else {
				player.start();
				btnPlay.setText("暂停");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.setClass(MusicPlayActivity.this, LoveIsSpaceActivity.class);
		startActivity(in);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the native player whether or not preparation finished; the finish call in
		// onBackPressed leads here.
		player.release();
	}
}
