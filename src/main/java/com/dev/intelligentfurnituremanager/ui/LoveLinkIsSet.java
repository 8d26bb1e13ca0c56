/*
 * Settings screen whose ListView rows open account info, feedback, about, the space screen and the
 * version screen; each jump finishes this activity. Both the back arrow and the system back key
 * open MainActivity. Row 3 first loads the space data through LoveIsSpaceActivity.getDataForSpace
 * and starts the space screen only when that load's message arrives.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.SettingAdapter;

/**
 * 设置界面
 */
public class LoveLinkIsSet extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView lvSettings;
	private SettingAdapter adapter;
	private ImageView ivBack;
	private TextView tvCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
	
		initView();
		//数据显示
		initData();
	}
	private void initView() {
		lvSettings = (ListView) findViewById(R.id.lv_settings_list);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvCenter = (TextView) findViewById(R.id.tv_title_content);
	}
	/**
	 * 绑定数据
	 */
	private void initData() {
		tvCenter.setText("设置");
		//绑定自定义的数据适配器
		adapter = new SettingAdapter(this);
		// The row order comes from SettingAdapter and must match the position checks in
		// onItemClick.
		lvSettings.setAdapter(adapter);
		//listview监听器
		lvSettings.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);
	}
	/**
	 * 返回主界面--即将要显示的界面
	 */
	public void onBackPressed() {
		Intent in = new Intent();
		in.setClass(this, MainActivity.class);
		startActivity(in);
		finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	//设置列表项点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are matched to fixed screens, and a tap on any position past 4 does nothing.
		if (position == 0) {//我的信息
			Intent in = new Intent();
			in.setClass(this, ManagerAccountsInfoActivity.class);
			startActivity(in);
			finish();
		} else if (position == 1) {  //意见反馈
			Intent in = new Intent();
			in.setClass(this, SendAdaviceToInfo.class);
			startActivity(in);
			finish();
		} else if (position == 2) {  //关于爱融E
			Intent in = new Intent();
			in.setClass(this,AboatLoveLinkInfo.class );
			startActivity(in);
			finish();
		}else if (position == 3) {  //爱的空间: 与左侧菜单一样, 空间的数据到了再打开
			// This Handler is created on the UI thread, so the launch runs there. If the load
			// fails no message arrives, so the tap opens nothing and this screen stays.
			LoveIsSpaceActivity.getDataForSpace(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Intent in = new Intent();
					in.setClass(LoveLinkIsSet.this, LoveIsSpaceActivity.class);
					startActivity(in);
					finish();
				}
			}, 0);
		}
		else if (position == 4) {//版本
			Intent in = new Intent();
			in.setClass(this, VersionActivity.class);
			startActivity(in);
			finish();
		}
	}
}
