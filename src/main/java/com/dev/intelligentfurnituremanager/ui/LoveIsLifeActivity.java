/*
 * Shows the four daily modes and the devices of the mode currently saved in the application's
 * LifeData. onCreate sets up the views, then getData highlights the active mode. getData also
 * builds parallel lists of status, kId, device id, row id and device name from LifeData's kData
 * list, looking the names up in the local equiplist table. Tapping a mode asks the server for that
 * mode's devices on a background thread, rewrites the local modellist table with them and opens
 * ModelActivity. Tapping a device passes its entries from the parallel lists to
 * SingleModelActivity.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.DefindModelAdapter;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.KData;
import com.dev.intelligentfurnituremanager.bean.LifeData;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爱的生活
 */
public class LoveIsLifeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/** 顶部titIe */
	private TextView tvLifeTitle;
	/** 返回 */
	private ImageView ivLoveBack;
	/** 模式0 */	
	private LinearLayout llModel0;
	/** 模式1 */	
	private LinearLayout llModel1;
	/** 模式2 */
	private LinearLayout llModel2;
	/** 模式3 */
	private LinearLayout llModel3;
	
	private TextView tvMorning;
	private TextView tvNoon;
	private TextView tvNight;
	private TextView tvLast;
	/**
	 * Indexed by the mode number 0 to 3 used in clickModel; that index plus one is the mode's
	 * number in LifeData and in the extras sent to ModelActivity.
	 */
	private String[] modelName = {"早上模式","中午模式","晚上模式","深夜模式"};
	private ProgressDialog pd;
	
	//设备名的集合
	private ArrayList<String> devList;
	//设备的状况的集合
	private ArrayList<String> statusList;
	
	//控制的kId的集合
	private ArrayList<String> kIdList;
	//控制的devId的集合
	private ArrayList<String> devIdList;
	
	//控制的表的id 数据库的id
	private ArrayList<String> idList;
	private ArrayList<String> equipeStatus;
	//设备状态的集合
	private  ArrayList<KData> kDataList;
	
	private LifeData lifeData;
	
	private DefindModelAdapter defindModeAdapter;
	private ListView lvAddEquipment;
	/**
	 * Set from the server reply in MyThread and forwarded to ModelActivity; it keeps its previous
	 * value when a reply has no modelDate.
	 */
	private String modelDate;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lovelife);
		((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(this);
		inflater = LayoutInflater.from(LoveIsLifeActivity.this);
		pd = new ProgressDialog(LoveIsLifeActivity.this);
		pd.setMessage("正在跳转中，请稍等");
	    initView();
	    getData();
	}

	//由于数据的不同需要适配器不同的数组
	private void getData() {
		lifeData = LoveLinkUApplication.getInstance().getLifeData();
		statusList = new ArrayList<String>();
		devList = new ArrayList<String>();
		kIdList = new ArrayList<String>();
		devIdList = new ArrayList<String>();
		idList = new ArrayList<String>();
		equipeStatus = new ArrayList<String>();
		if(lifeData!=null){
			Log.i("111111", lifeData.toString());
			String modelState = lifeData.getModelState();
			if(!TextUtils.isEmpty(modelState)){
				// modelState holds a mode number from 1 to 4, so case 1 marks llModel0 and case 4
				// marks llModel3. Any other number leaves every mode unmarked, and the text must
				// be numeric for Integer.valueOf.
				switch (Integer.valueOf(modelState)) {
				case 1:
					llModel0.setBackgroundResource(R.color.yellow);
					tvMorning.setText(lifeData.getModelOpenTime());
					tvOpen1.setText("开启");
					break;
				case 2:
					llModel1.setBackgroundResource(R.color.yellow);
					tvNoon.setText(lifeData.getModelOpenTime());
					tvOpen2.setText("开启");
					break;
				case 3:
					llModel2.setBackgroundResource(R.color.yellow);
					tvNight.setText(lifeData.getModelOpenTime());
					tvOpen3.setText("开启");
					break;
				case 4:
					llModel3.setBackgroundResource(R.color.yellow);
					tvLast.setText(lifeData.getModelOpenTime());
					tvOpen4.setText("开启");
					break;
				default:
					break;
				}
			}
			// Every iteration appends exactly one entry to each of statusList, kIdList, devIdList,
			// idList and devList, so one position picks the same device in all of them, which
			// onItemClick relies on.
			kDataList = lifeData.getkDataList();
			if(kDataList!=null){
				Log.i("222222", kDataList.toString());
				for (int i = 0; i < kDataList.size(); i++) {
					//获取到状态
					String status = kDataList.get(i).getStatus();
					//状态的集合
					statusList.add(status);
					
					//获取到kId
					String kId = kDataList.get(i).getkId();
					kIdList.add(kId);
					//获取到的是devId
					String devId = kDataList.get(i).getElicName();
					// The value kept as the device id is the kData entry's elicName; it is the key
					// for the equiplist lookup below.
					devIdList.add(devId);
					
					String id = kDataList.get(i).getId();
					idList.add(id);
					//根据devId 去设备表中获取到相对应的设备名称集合
					EAHelper mOpenHelper = new EAHelper(LoveIsLifeActivity.this);
					// A helper and database are opened and closed for each device, so no
					// connection is held after the loop ends.
					SQLiteDatabase db  = mOpenHelper.getWritableDatabase();
					Cursor cursor = db.rawQuery("select * from equiplist where deviceId=?", new String[]{devIdList.get(i)});
					String deviceName = null;
					if (cursor.getColumnCount() != 0) {
						// If several rows match, the last row's deviceName wins; if none match,
						// deviceName stays null and null is still added.
						while (cursor.moveToNext()) {

							// 加入到实体类中
							deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
							Log.i("sdkxxx", "deviceName"+deviceName);
						}		
					}
					// 每个设备一个名称, 与状态、id、kId 的集合一一对应
					devList.add(deviceName);
					cursor.close();
					db.close();
				}
				// The adapter and the item click listener are set only when LifeData has a kData
				// list; otherwise the device list shows nothing.
				defindModeAdapter = new DefindModelAdapter(LoveIsLifeActivity.this, devList);
				lvAddEquipment.setAdapter(defindModeAdapter);
				lvAddEquipment.setOnItemClickListener(this);
	
			}else{
				Log.i("33333333", "kDataList为空");
			}
		}else{
			Log.i("sdkxxx", "lifeData为空");
		}
	}

	private TextView tvOpen1;
	private TextView tvOpen2;
	private TextView tvOpen3;
	private TextView tvOpen4;
	/**
	 * 初始化组件
	 */
	private void initView() {
		
		// 设置头部标题内容
		tvLifeTitle = (TextView)findViewById(R.id.tv_title_content);
		tvLifeTitle.setText("爱的生活");
		
		tvMorning = (TextView)findViewById(R.id.tv_model1);
		tvNoon = (TextView)findViewById(R.id.tv_model2);
		tvNight = (TextView)findViewById(R.id.tv_model3);
		tvLast = (TextView)findViewById(R.id.tv_model4);
		tvOpen1 = (TextView)findViewById(R.id.tv_open1);
		tvOpen2 = (TextView)findViewById(R.id.tv_open2);
		tvOpen3 = (TextView)findViewById(R.id.tv_open3);
		tvOpen4 = (TextView)findViewById(R.id.tv_open4);
		
		ivLoveBack = (ImageView)findViewById(R.id.iv_back);
		ivLoveBack.setOnClickListener(this);
		this.llModel0 = (LinearLayout)findViewById(R.id.ll_model0);
		this.llModel1 = (LinearLayout)findViewById(R.id.ll_model1);
		this.llModel2 = (LinearLayout)findViewById(R.id.ll_model2);
		this.llModel3 = (LinearLayout)findViewById(R.id.ll_model3);
		
		this.llModel0.setOnClickListener(this);
		this.llModel1.setOnClickListener(this);
		this.llModel2.setOnClickListener(this);
		this.llModel3.setOnClickListener(this);
		
		lvAddEquipment = (ListView)findViewById(R.id.lv_electric);
	}

	// 设置子组件的点击事件
	@Override
	public void onClick(View v) {
		// The progress dialog is shown before dispatch for every click, including the back icon,
		// and is dismissed by MyThread once it has a reply or by onDestroy.
		if (pd!=null && !pd.isShowing()) {
			pd.show();
		}
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_model0:
			clickModel(0);
			break;
		case R.id.ll_model1:
			clickModel(1);
			break;
		case R.id.ll_model2:
			clickModel(2);
			break;
		case R.id.ll_model3:
			clickModel(3);
			break;
		default:
			break;
		}
		
	}
	

	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.setClass(LoveIsLifeActivity.this, LiftMainActivity.class);
		startActivity(in);		
		finish();
	}
	
	/**
	 * Starts a new MyThread per tap, so the HTTP request and the database writes run off the main
	 * thread; repeated taps start separate threads.
	 */
	private void clickModel(int modelIndex) {
		new MyThread(modelIndex).start();
	}

	 class MyThread extends Thread{
		/**
		 * Mode index 0 to 3 from clickModel; sent as modelId and used to pick the mode name.
		 */
		private int num;
		public MyThread(int num){
			this.num = num;
		}
		@Override
		public void run() {
			JSONObject jo = new JSONObject();
			try {
				jo.put("uId", LoveLinkUApplication.getInstance().getuId());
				jo.put("modelId",num);
				String encodedJson = URLEncoder.encode(jo.toString(), "UTF-8");
				// Example: tapping ll_model2 sends modelId 2 inside the URL-encoded JSON in
				// jsonStr, with type 11. The argument to getUrl is fixed and does not follow the
				// mode.
				String path = URLCreater.getUrl(2) + "?type=" + 11 + "&jsonStr=" + encodedJson;
				String rs = HttpUtil.doGet(path);
				
				Log.i("sdkxxx", "rs"+rs);
				if (TextUtils.isEmpty(rs)) {
					// Toast 只能在主线程中显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(LoveIsLifeActivity.this, "服务器返回数据为空，服务器错误", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					JSONObject resultJson = new JSONObject(rs);
					if (resultJson.has("modelDate")) {
						modelDate = resultJson.getString("modelDate");
					}
					// modellist is emptied before the reply's devices are inserted, so it holds
					// only the chosen mode's devices. Each insert gives id, elicName, devOpen,
					// status and KId in the table's column order.
					EAHelper mOpenHelper = new EAHelper(LoveIsLifeActivity.this);
					SQLiteDatabase db  = mOpenHelper.getWritableDatabase();
					db.execSQL("DELETE FROM modellist");
					// The next screen opens only when the reply contains devArray; an empty array
					// still opens it, with modellist left empty.
					if (resultJson.has("devArray")) {
						JSONArray ja = resultJson.getJSONArray("devArray");
						if (ja.length()>0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject devJson = ja.getJSONObject(i);
								String id = devJson.getString("id");
								String elicName = devJson.getString("elicName");
								//开关状态
								String devOpen = devJson.getString("devOpen");
								String status = devJson.getString("status");
								String kId = devJson.getString("KId");
								db.execSQL("INSERT INTO modellist VALUES (?,?,?,?,?)",new Object[] {
										id, elicName,devOpen,status,kId });

							}
							//并未判断数据库写入数据是否成功
							pd.dismiss();
							Intent model = new Intent();
							model.putExtra("model", modelName[num]);
							//数据库的序号
							model.putExtra("size", (num+1));
							// size is the mode index plus one, and isOpen is "1" only when that
							// number equals LifeData's modelState. For num 2, size is 3 and isOpen
							// is "1" when modelState is "3".
							model.putExtra("isOpen", String.valueOf(num + 1).equals(lifeData.getModelState()) ? "1" : "0");
							model.putExtra("modelDate", modelDate);
							model.setClass(LoveIsLifeActivity.this, ModelActivity.class);
							startActivity(model);
							finish();
							
							
						}else{
							pd.dismiss();
							Intent model = new Intent();
							model.putExtra("model", modelName[num]);
							//数据库的序号
							model.putExtra("size", (num+1));
							model.putExtra("isOpen", String.valueOf(num + 1).equals(lifeData.getModelState()) ? "1" : "0");
							model.putExtra("modelDate", modelDate);
							model.setClass(LoveIsLifeActivity.this, ModelActivity.class);
							startActivity(model);
							finish();
							
						}
			}
					db.close();
			}}catch (Exception e) {
				e.printStackTrace();
		 }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the finished activity, since both
		// MyThread and onItemClick finish this screen.
		if (pd != null) {
			pd.dismiss();
		}
	}

	

	/* ***********************单独模式的管理****************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes all five parallel lists filled in getData, so the adapter's rows must
		// be in devList order.
		Intent in = new Intent();
		//设备名称
		in.putExtra("deviceName", devList.get(position));
		//状况
		in.putExtra("status", statusList.get(position));
		//devId
		in.putExtra("devId", devIdList.get(position));
		//kId
		in.putExtra("kId", kIdList.get(position));
		//数据库的id标识
		in.putExtra("id", idList.get(position));
		Log.i("id", idList.get(position));
		in.setClass(LoveIsLifeActivity.this, SingleModelActivity.class);
		startActivity(in);
		finish();
	}

	
}
