/*
 * Connects a smart plug to a chosen Wi-Fi network, then registers it with a server and the local
 * database. onCreate reads device names from equiplist and scans Wi-Fi networks into a spinner.
 * The link button hands the selected SSID and the password to IxneraUtil's provisioning. On
 * success, the returned JSON, with devpassword Base64-encoded, is kept in macInfo, and a dialog
 * with a name wheel opens. Its confirm button resolves the chosen name to a deviceId and starts
 * ThreadMac, which uploads the JSON, stores returned word rows and posts a result message.
 * mHandler handles that message on the main thread: on success it writes a devlist row and moves
 * to LoveIsLinkActivity.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.Base64;
import com.dev.intelligentfurnituremanager.wheelview.AbstractWheelTextAdapter;
import com.dev.intelligentfurnituremanager.wheelview.OnWheelChangedListener;
import com.dev.intelligentfurnituremanager.wheelview.OnWheelScrollListener;
import com.dev.intelligentfurnituremanager.wheelview.WheelView;
import com.dev.intelligentfurnituremanager.wifi.WifiConnect;
import com.ixnera.kalilib.IProvisionCallback;
import com.ixnera.kalilib.IxneraUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkSmallKActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AutoWifiLinkActivity";

	private WifiConnect wc;
	/**
	 * Wi-Fi names shown in the spinner. initData fills it, or initView gives it one placeholder
	 * entry when initData left it null.
	 */
	private ArrayList<String> list;
	private Spinner spinner;
	/**
	 * SSID last picked in the spinner; startProvision receives it as the target network.
	 */
	private String selectedWifi;

	private Button btnLink;
	private EditText etWifiPass;
	private String wifiPass;
	private IxneraUtil ku;
	
	private ProgressDialog pd;
	private Dialog dialog;
	/**
	 * Provisioning result JSON with devpassword Base64-encoded. It stays null until a provisioning
	 * success, and kInfoToServer uploads nothing while it is empty.
	 */
	private String macInfo;
	private TextView tvTitle;
	private ImageView ivBack;
	private SQLiteDatabase db;
	
	private WheelView wvDevName;
	private ArrayList<String> devNameList;
	/**
	 * Name the wheel tries to show first; getDevNameItem looks it up, and the wheel's change
	 * listener overwrites it.
	 */
	private String strDevName = "客厅灯";
	private DevNameTextAdapter devNameAdapter;
	private String devName;
	private String currentText;
	/**
	 * Device type code that ThreadMac derives from the provisioning JSON and addKDataToDb later
	 * stores.
	 */
	private String type;
	/**
	 * deviceId looked up from equiplist by the wheel's current name; it is uploaded as elicName
	 * and stored in devlist.
	 */
	private String devId;
	/**
	 * Message codes ThreadMac posts to mHandler to report the upload result.
	 */
	private static final int MACSUCCESS = 1;
	private static final int MACFAIL = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, so these two calls cannot be
		// swapped.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_link_k);
		((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(this);
        // Must run before popWindow, which builds the name wheel only when this call filled
        // devNameList.
        getDataFromDb();
		wc = new WifiConnect(this);
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载中。。。");
		// initData must run before initView, because initView builds the spinner from the list
		// that initData fills.
		initData();
		initView();
	}


	//获取数据库信息
	private void getDataFromDb() {
		EAHelper helper = new EAHelper(this);
		db = helper.getWritableDatabase();
		// Reads every equiplist row; only the deviceName column is kept, in cursor order, and that
		// order becomes the wheel's order.
		Cursor cursor = db.rawQuery("select * from equiplist",null);
		// devNameList stays null for an empty table. popWindow then skips the wheel setup.
		if (cursor.getCount() != 0) {
			devNameList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				//获取所有电器列表
				Log.i("sdkxxx", "电器列表");
				String deviceName = cursor.getString(cursor
						.getColumnIndex("deviceName"));
				Log.i("sdkxxx", deviceName);
				devNameList.add(deviceName);
			}
		}
		cursor.close();
	}
	
	

	private void initView() {
		if (list == null) {
			list = new ArrayList<String>();
			list.add("获取不到附近的wifi");
		}
		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, R.id.list_textViewId, list);
		spinner.setAdapter(adapter);
		spinner.setPrompt("请选择wifi网络");
		spinner.setOnItemSelectedListener(new SpinnerListener());
		
		btnLink = (Button) findViewById(R.id.btn_link);
		btnLink.setOnClickListener(this);
		etWifiPass = (EditText) findViewById(R.id.et_write_password);
		etWifiPass.setText("lovelinku18");
		wifiPass = etWifiPass.getText().toString().trim();
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText("爱链K");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}
	
	

	private void initData() {
		// Both branches scan and read the list the same way. The false branch first calls
		// openWifi.
		boolean isOpenWifi = wc.OpenWifi();
		Log.i(TAG, "isOpenWifi" + String.valueOf(isOpenWifi));
		if (isOpenWifi == true) {
			wc.startScan();
			list = wc.getWifiList();
		} else {
			wc.openWifi();
			wc.startScan();
			list = wc.getWifiList();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes explicitly to LinkEquipActivity and finishes this screen, rather than
		// returning to whatever screen was below.
		Intent intent = new Intent();
		intent.setClass(this, LinkEquipActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.btn_sure:
			// The progress dialog stays up while the upload runs, and mHandler dismisses it on
			// either result.
			pd.show();
			// When several rows share the name, the last row's deviceId wins. When no row matches,
			// or there is no list to pick from, devId keeps its earlier value.
			Cursor cursor = db.rawQuery("select * from equiplist where deviceName=?", new String[]{currentText == null ? "" : currentText});
			if (cursor.getColumnCount() != 0) {
				while (cursor.moveToNext()) {
					devId = cursor.getString(cursor.getColumnIndex("deviceId"));
				}
			}
			cursor.close();
			kInfoToServer();
			break;
			
		case R.id.btn_link:
			// Shows the progress dialog only if it is not already up. The empty-password branch or
			// the provisioning callbacks dismiss it.
			if (pd != null && pd.isShowing() == false) {
				pd.show();
			}
			System.out.println("dianji");
			wifiPass = etWifiPass.getText().toString().trim();
			// 判断EditText中输入内容是否为空
			if (TextUtils.isEmpty(wifiPass)) {
				pd.dismiss();
				Toast.makeText(this, "请输入该wifi所需的密码", Toast.LENGTH_LONG).show();
				return;
			} else {
				// 连接小K插座
				linkXiaoK();
			}
			break;
		}
	}

	private void linkXiaoK() {
		// A new IxneraUtil with its own callback is built on each click. ku keeps the latest one
		// so onPause can stop it.
		ku = new IxneraUtil(getApplicationContext(), new IProvisionCallback() {

			@Override
			public void success(String data) {
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(data);
						if (jo.has("devpassword")) {
							String devPass = jo.getString("devpassword");
							if (devPass != null) {
								// Only devpassword is re-encoded: its bytes in the platform
								// default charset are Base64-encoded and put back under the same
								// key, so macInfo carries the encoded form.
								String devPassEncode = Base64.encode(devPass.getBytes());
								jo.put("devpassword", devPassEncode);
								System.out.println(devPassEncode);
								macInfo = jo.toString();
								Log.i("77777", macInfo);
								//取消加载
								if (pd != null && pd.isShowing() == true) {
									pd.dismiss();
								}
								// The naming dialog opens only after macInfo is set, because its
								// confirm button uploads macInfo.
								popWindow();
								System.out.println("success");
							} else {
								Log.i("88888", data);
								Toast.makeText(getApplication(), "小K插座返回的数据出错:"+data,
										Toast.LENGTH_LONG).show();
							}							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					//取消加载
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(getApplication(), "小K联网返回数据为空",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void fail(String arg0) {
				//取消加载
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				System.out.println("error");
				Toast.makeText(getApplicationContext(),
						"连接失败", Toast.LENGTH_LONG).show();
			}
		});
		// Starts provisioning with the spinner's SSID and the trimmed password from the field.
		ku.startProvision(selectedWifi, wifiPass, this);
		System.out.println("start");
	}

	class SpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v,
				int position, long id) {
			// Trimmed text of the picked row; with no scan results this is the placeholder entry.
			selectedWifi = adapterView.getItemAtPosition(position).toString()
					.trim();
			Log.i("99999", String.valueOf(selectedWifi));
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			Log.i("88888", "onNothingSelected");

		}

	}

	private void popWindow() {
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog_item, null);
		// This wheel is a local view from the dialog layout, separate from the wvDevName field.
		WheelView wvDevName = (WheelView) textEntryView.findViewById(R.id.wv_show);
		Button btnSendK = (Button) textEntryView.findViewById(R.id.btn_sure);
		// The confirm button shares the activity's onClick, which reaches it through the btn_sure
		// case.
		btnSendK.setOnClickListener(this);
		// Without device names the dialog still opens, but the wheel gets no adapter and
		// currentText keeps its earlier value.
		if (devNameList != null) {
			devNameAdapter = new DevNameTextAdapter(this, devNameList, getDevNameItem(strDevName),24,18);
			wvDevName.setVisibleItems(5);
			wvDevName.setViewAdapter(devNameAdapter);
			wvDevName.setCurrentItem(getDevNameItem(strDevName));
			currentText = (String) devNameAdapter.getItemText(wvDevName.getCurrentItem());
			wvDevName.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					ArrayList<String> curriteArray = new ArrayList<String>();
					String curriteItem = (String) devNameAdapter
							.getItemText(wheel.getCurrentItem());
					curriteArray.add(curriteItem);
					int itemsCount = devNameAdapter.getItemsCount();
					// Every change records the new name in strDevName and enlarges its text, so
					// the highlight follows the wheel while it moves.
					strDevName = curriteItem;
					setTextviewSize(curriteItem, devNameAdapter);
				}
			});
			wvDevName.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// currentText starts as the item shown when the dialog opens and changes here,
					// when a scroll finishes. The btn_sure handler looks up the device row by it.
					currentText = (String) devNameAdapter.getItemText(wheel
							.getCurrentItem());
					Log.i("sdkxxx", "wheel.getCurrentItem()" + wheel.getCurrentItem());
					setTextviewSize(currentText, devNameAdapter);
				}
			});
		}
		// Touches outside do not close the dialog, so it closes only when mHandler handles
		// MACSUCCESS.
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(textEntryView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimationBottonInBottomOut); // 添加动画
		WindowManager.LayoutParams wml = window.getAttributes();
		wml.width = WindowManager.LayoutParams.FILL_PARENT;
		wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wml.gravity = Gravity.CENTER;
		dialog.show();
	}
	
	

	private void kInfoToServer() {
		// Uploads only when provisioning has produced macInfo; otherwise it shows a toast.
		if (TextUtils.isEmpty(macInfo)) {
			Toast.makeText(this, "请检查小K是否连接正确", 3000).show();
		} else {
			ThreadMac threadMac = new ThreadMac(macInfo, devName);
			threadMac.start();
		}
	}

	/**
	 * Does the HTTP upload and the wordList inserts on a background thread, and reports back only
	 * through mHandler messages.
	 */
	class ThreadMac extends Thread {

		private String macInfo;
		private String devName;

		public ThreadMac(String macInfo, String devName) {
			this.macInfo = macInfo;
			this.devName = devName;
		}

		@Override
		public void run() {
			// 把详细信息put小K的mac地址等
			try {
				JSONObject jo = new JSONObject(macInfo);
				// Maps the plug's type string to a numeric code: mini_w to 3, plug_1 to 1, plug_2
				// to 2, mini_b to 4. An empty value posts MACFAIL, and any other value is sent
				// unchanged.
				if (jo.has("type")) {
					type = jo.getString("type");
					if (TextUtils.isEmpty(type)) {
						mHandler.sendEmptyMessage(MACFAIL);
					} else if (type.equals("mini_w")) {
						type = "3";
					} else if (type.equals("plug_1")) {
						type = "1";
					} else if (type.equals("plug_2")) {
						type = "2";
					} else if (type.equals("mini_b")) {
						type = "4";
					}
				}
				// The payload is the provisioning JSON plus the mapped type, devId under elicName,
				// and the app's user id.
				jo.put("type", type);
				jo.put("elicName", devId);
				jo.put("uId", LoveLinkUApplication.getInstance()
						.getuId());
				Log.i("2222", jo.toString());
				// URL-encodes the whole JSON as one query value; for example, {"type":"1"} becomes
				// %7B%22type%22%3A%221%22%7D, so its quotes and braces survive in the query
				// string.
				String str = URLEncoder.encode(jo.toString(), "UTF-8");
				String path = URLCreater.getUrl(2)
						+ "?type=5" + "&jsonStr=" + str;
				String result = HttpUtil.doGet(path);
				Log.i("sdkxxx", "result"+result);
				// A result that is not JSON throws into the catch below, which posts MACFAIL.
				jo = new JSONObject(result);
				if (jo.has("issuccess")) {
					String issuccess = jo.getString("issuccess");
					// "1" counts as success and "2" as failure. Any other value posts no message; a
					// failed request posts MACFAIL.
					if (issuccess.equals("1")) {
						if (jo.has("userid")) {
							String userId = jo.getString("userid");
						  LoveLinkUApplication.getInstance().setUserId(userId);
						}
						// The wrodList field holds a string that is itself JSON with the array
						// under the same key, so it is parsed twice.
						if (jo.has("wrodList")) {
							String wrodList = jo.getString("wrodList");
							JSONObject joWord = new JSONObject(wrodList);
							if (joWord.has("wrodList")) {
								Log.i("sdkxxx", "11111");
								JSONArray jaWord = joWord.getJSONArray("wrodList");
								if (jaWord.length() > 0) {
									for (int i =0 ; i<jaWord.length();i++) {
										Log.i("sdkxxx", "1111111");
										ContentValues cv = new ContentValues();
										JSONObject joWordStr = jaWord.getJSONObject(i);
										String statu = joWordStr.getString("status");
										// A non-numeric status throws NumberFormatException into
										// the catch, which posts MACFAIL; rows inserted before
										// that point stay in wordList.
										int status = Integer.valueOf(statu);
										String word = joWordStr.getString("word");
										String kId = joWordStr.getString("kId");
										Log.i("sdkxxx", kId);
										// The en field is optional; rows without it are inserted
										// with status, word and kId only.
										if (joWordStr.has("en")) {
											String en = joWordStr.getString("en");
											Log.i("sdkxxx", "222222");
											cv.put("status", status);
											cv.put("word", word);
											cv.put("kId", kId);
											cv.put("en", en);
											long row = db.insert("wordList", null, cv);
											Log.i("sdkxxx", "row"+row);
										}else {
											Log.i("sdkxxx", "3333333333");
											cv.put("status", status);
											cv.put("word", word);
											cv.put("kId", kId);
											long row = db.insert("wordList", null, cv);
											Log.i("sdkxxx", "row"+row);
										}
									}
								}
							}
						}
						//绑定数据到数据库
						mHandler.sendEmptyMessage(MACSUCCESS);
					}else if (issuccess.equals("2")) {
						mHandler.sendEmptyMessage(MACFAIL);
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MACFAIL);
			}
		}
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages from
	 * ThreadMac are handled on the main thread, where the views can be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MACSUCCESS:
				//把设备信息加入到数据库
				addKDataToDb();
				dialog.dismiss();
				pd.dismiss();
				Intent in = new Intent();
				in.setClass(LinkSmallKActivity.this, LoveIsLinkActivity.class);
				startActivity(in);
				finish();
				break;

			case MACFAIL:
				pd.dismiss();
				// MACFAIL covers every failure path, not only a server reply of 2.
				Toast.makeText(LinkSmallKActivity.this, "服务器端返回的issuccess为2", 3000).show();
        		
				break;
			}
		}
	};
     
	/**
	 * Stops provisioning when the screen leaves the foreground, so a later success callback does
	 * not arrive for a hidden screen.
	 */
	protected void onPause() {
		super.onPause();
		if (ku != null) {
			ku.stopProvision(this);
		}
	};

	/**
	 * Closes the database opened in getDataFromDb; ThreadMac and the dialog use that same handle.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	};

	// 获取设备名在列表中的位置
	public int getDevNameItem(String devName) {
		// Returns the index of the first entry equal to devName, or devNameList.size() when there is
		// none. For example, with ["A","B"] and "C" it returns 2. Callers must ensure devNameList is
		// non-null.
		int devNameIndex = 0;
		int size = devNameList.size();
		for (int i = 0; i < size; i++) {
			if (devName.equals(devNameList.get(i))) {
				break;
			}
			devNameIndex++;
		}
		return devNameIndex;
	}
	
	/**
	 * Sets text style
	 * @param currentItemText
	 * @param adapter
	 */
	public void setTextviewSize(String currentItemText,DevNameTextAdapter adapter) {
		// Only the text views the adapter currently holds are resized: 24 for those whose text
		// equals currentItemText, 14 for the rest. For example, with views A, B and C and B
		// selected, B becomes 24 and A and C become 14.
		ArrayList<View> arrayList = adapter.getTextViews();
		int size = arrayList.size();
		Log.i("sdkxxx", "size"+size);
		String currentText;
		for (int i = 0; i < size; i++) {
			Log.i("sdkxxx", "arrayList.size()"+arrayList.size());
			TextView textView = (TextView) arrayList.get(i);
			currentText = textView.getText().toString();
			if (currentItemText.equals(currentText)) {
				textView.setTextSize(24);
			} else {
				textView.setTextSize(14);
			}
		}
	}
	
	/**
	 * Device name adapter
	 */
	private class DevNameTextAdapter extends AbstractWheelTextAdapter {
		// Device names
		ArrayList<String> list;

		/**
		 * Constructor
		 */
		protected DevNameTextAdapter(Context context,ArrayList<String> list, int currentItem,int maxsize, int minsize) {
			// Passes currentItem and the two sizes to the wheel base adapter; each row's text is
			// drawn into the tempValue view of the item layout.
			super(context,R.layout.item_birth_year, 0, currentItem,
					maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			Log.i("sdkxxx", list.size()+"");
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// String concatenation makes a null entry show as "null".
			return list.get(index) + "";
		}
	}
    private void addKDataToDb() {
    	// The nine slots bind in order to the nine listed columns: what was uploaded fills mac,
    	// elicName, type, devpassword and status.
    	Object[] os = new Object[9];
    	// devId fills the elicName slot; slots 0, 6, 7 and 8 are never set and bind as SQL NULL.
    	os[2] = devId;
    	try {
    		// A JSON error here is only printed: the slots after the failing read stay null and
    		// the insert still runs.
    		JSONObject jo = new JSONObject(macInfo);
    		os[1] = jo.getString("mac");
    		os[3] = type;
    		os[4] = jo.getString("devpassword");
    		os[5] = jo.optString("status");
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	db.execSQL("insert into devlist(devId, mac,elicName,type,devpassword,status,kStatus,devYp,kId) values(?,?,?,?,?,?,?,?,?)",os);
		// Closes the shared handle after this final write; the screen finishes right after.
		db.close();
	}
}
