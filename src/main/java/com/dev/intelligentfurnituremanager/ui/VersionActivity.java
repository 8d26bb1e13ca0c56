/*
 * Shows the app's version name, read at run time from the package manager, under a title bar
 * reading "版本". The back arrow and the BACK key both open LoveLinkIsSet and finish this screen.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;

/**
 * 版本界面：显示清单里的版本名
 */
public class VersionActivity extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvCenter;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_version);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvCenter = (TextView) findViewById(R.id.tv_title_content);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		ivBack.setOnClickListener(this);
		tvCenter.setText("版本");
		try {
			// Flags 0 asks for basic package info, which includes versionName; on
			// NameNotFoundException tv_version keeps whatever text the layout gives it.
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			tvVersion.setText("当前版本：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		// Starts a new LoveLinkIsSet rather than returning to an earlier one.
		in.setClass(VersionActivity.this, LoveLinkIsSet.class);
		startActivity(in);
		finish();
	}
}
