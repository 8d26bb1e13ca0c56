/*
 * Shows the application's shared string list in a ListView through AirAdapter, under a "空调列表"
 * title on a screen with no window title. The back image and the system back key both open
 * LinkEquipActivity and finish this activity. The activity registers itself with the application's
 * activity manager.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.AirAdapter;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;

import java.util.ArrayList;

public class AirListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView ivBack;
	private ListView lv;
	private ArrayList<String> dataList;
	
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_air_conditioner);
		((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(this);
		// The list is fetched once here, before initView, because the adapter is built from it;
		// initView would otherwise hand AirAdapter a null list.
		dataList = LoveLinkUApplication.getInstance().getDataList();
		initView();
	}
	
	private void initView() {
		lv = (ListView) findViewById(R.id.lv_air_name);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText("空调列表");
		AirAdapter adapter = new AirAdapter(this, dataList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	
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
		// This launches a new LinkEquipActivity instead of returning to the previous screen, and
		// finish drops this one from the back stack.
		Intent inte = new Intent();
		inte.setClass(AirListActivity.this, LinkEquipActivity.class);
		startActivity(inte);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}


}
