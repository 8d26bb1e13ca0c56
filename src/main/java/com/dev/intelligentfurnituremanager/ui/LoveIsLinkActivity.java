/*
 * Lists the devices stored in the local devlist table and lets the user open device control or add
 * a device. getDataFromDb must run before initView, because initView reads the name list and the
 * open database that getDataFromDb fills. For each devlist name, matching equiplist rows give the
 * titles shown in a LoveListView through LinkAdapter, which also receives the devId list and the
 * database. The database stays open while the adapter may use it and is closed only in onDestroy.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.LinkAdapter;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.LinkData;
import com.dev.intelligentfurnituremanager.bean.MessageBean;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnLoveListItemClickListener;
import com.dev.intelligentfurnituremanager.view.LoveListView;

import java.util.ArrayList;

/**
 * 爱的链接
 */
public class LoveIsLinkActivity extends Activity implements View.OnClickListener,OnLoveListItemClickListener{

	/** 顶部图片 */
	private ImageView ivAddDev;
	/** 顶部标题 */
	private TextView tvTitle;
	private LoveListView lvEquipment;
	private ArrayList<LinkData> linkList;
	private ImageView ivBack;
	/**
	 * Opened in getDataFromDb, handed to LinkAdapter and closed in onDestroy.
	 */
	private SQLiteDatabase db;
	private ArrayList<String> devIdList;
	private ArrayList<String> devListName;
	private LinkAdapter mAdapter;
	private EAHelper helper;
	
	//控制的kId的集合
	private ArrayList<String> devKId;
	
	private int type;
	private ArrayList<String> macAllList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lovelink);
		((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(this);
		
		getDataFromDb();
		initView();
	}
	/**
	 * 从表中获取到相应的karray数据
	 */
	private void getDataFromDb() {
		// The three lists are filled in step, so index i of each refers to the same devlist row.
		devListName = new ArrayList<String>();
		devIdList = new ArrayList<String>();
		devKId = new ArrayList<String>();
		helper = new EAHelper(LoveIsLinkActivity.this);
		db  = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from devlist", null);
		if (cursor.getColumnCount()!= 0) {
			while (cursor.moveToNext()) {
				Log.i("9999", "9999");
				String elicName = cursor.getString(cursor.getColumnIndex("elicName"));
				Log.i("8888", elicName);
				devListName.add(elicName);
				
				// 没有devId的行也占一个位置, 与设备名一一对应
				String devId = cursor.getString(cursor.getColumnIndex("devId"));
				devIdList.add(devId);
				
				String kId = cursor.getString(cursor.getColumnIndex("kId"));
				devKId.add(kId);
			}
		}
		cursor.close();
	}

	/**
	 * 初始化组件内容
	 */
	private void initView() {
		
		// 设置头部标题内容
		//标题字段 头部的标题内容
		tvTitle = (TextView)findViewById(R.id.tv_title_content);
		tvTitle.setText("爱的链接");
		
		// 爱的链接页面
		//添加设备的图片
		ivAddDev = (ImageView)findViewById(R.id.iv_dev);
		ivAddDev.setOnClickListener(this);
		//返回的图片
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		// 设备集合
		lvEquipment = (LoveListView)findViewById(R.id.list);
		// With no devlist rows, no adapter or item listener is set and the list stays empty.
		if (devListName.size()>0) {
			mAdapter = new LinkAdapter(LoveIsLinkActivity.this, devIdList,db);
			ArrayList<MessageBean> mMessageList = new ArrayList<MessageBean>();
			for (int i = 0; i < devListName.size(); i++) {
				
				MessageBean item = new MessageBean();
				// The lookup matches equiplist.deviceId against the elicName value read from
				// devlist. One MessageBean is added per matching row, and a name with no match
				// adds no item.
				Cursor cursor = db.rawQuery("select * from equiplist where deviceId= ?",
						new String[] {devListName.get(i)});
				if (cursor.getCount() != 0) {
					Log.i("cursor", "cursor");
					while (cursor.moveToNext()) {
						// 获取内容， name 对应表格的列属性
						String deviceName = cursor.getString(cursor
								.getColumnIndex("deviceName"));
						item.equipTitle = deviceName;
						mMessageList.add(item);
					}
				}
				cursor.close();
			}
			mAdapter.setmMessageItems(mMessageList);
			lvEquipment.setAdapter(mAdapter);
			lvEquipment.setOnLoveListItemClickListener(this);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		// The add icon opens LinkEquipActivity and finishes this screen; the back icon goes
		// through onBackPressed, which starts LiftMainActivity.
		case R.id.iv_dev:
			Intent intent = new Intent();
			intent.setClass(LoveIsLinkActivity.this, LinkEquipActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.setClass(LoveIsLinkActivity.this, LiftMainActivity.class);
		startActivity(in);		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db!=null) {
			db.close();
		}
	}

	/**
	 * item的点击事件
	 */
	@Override
	public void onLoveListItemClick(int position) {
		// The position is not used: every item opens the same ControlEquilActivity, and this
		// screen finishes.
		Intent in = new Intent();
		in.setClass(LoveIsLinkActivity.this, ControlEquilActivity.class);
		startActivity(in);
		finish();
	}
	
}
