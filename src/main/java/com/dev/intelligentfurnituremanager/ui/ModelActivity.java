/*
 * Lets the user edit one scheduled mode: pick a start time on two hour and minute wheels, switch
 * the mode open or closed, add devices to it, and submit it to the server. onCreate opens a
 * writable SQLite database, then initData builds the mode's device names, the candidate names not
 * yet in it, and an all-false selection map, before init reads the intent extras and wires the
 * widgets. When either wheel stops scrolling, the picked time is compared with the start time
 * captured by setStartTime, and handleHourTime or handleMinTime rebuilds timeStr. The confirm icon
 * runs setModel on a worker thread, which maps each name back to device and kId values, sends the
 * mode as URL-encoded JSON in a GET request, and posts the outcome to mHandler. Back on the main
 * thread, mHandler closes the progress dialog and updates the application's shared LifeData.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.ModelAdapter;
import com.dev.intelligentfurnituremanager.adapter.MultiSelectAdapter;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.KData;
import com.dev.intelligentfurnituremanager.bean.LifeData;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.wheelview.AbstractWheelTextAdapter;
import com.dev.intelligentfurnituremanager.wheelview.OnWheelChangedListener;
import com.dev.intelligentfurnituremanager.wheelview.OnWheelScrollListener;
import com.dev.intelligentfurnituremanager.wheelview.WheelView;
import com.dev.intelligentfurnituremanager.util.ConstantValues;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the screen's icons and button and for both dialog buttons, and as
 * the item listener for the mode's device list.
 */
public class ModelActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageView ivMakeSure;
	private WheelView wvHour;
	private WheelView wvMin;
	private ImageView ivOpen,ivBack;
	private Button btnAddModel;
	private ListView lvSelect,lvSelectDev;
	private TextView tvTitle,tvTime;
	private ModelAdapter.Holder holder;
	
	/**
	 * Each list holds two-digit strings whose index equals their value, so "07" sits at index 7.
	 */
	private ArrayList<String> arry_hours=new ArrayList<String>();  
	private ArrayList<String> arry_mins=new ArrayList<String>();
	private CalendarTextAdapter mHourAdapter,mMinAdapter;

	/**
	 * The selected wheel entry is drawn at maxTextSize and every other visible entry at
	 * minTextSize.
	 */
	private int maxTextSize = 30 ;
	private int minTextSize = 16 ;
	private int curHour,curMin;
	private String currentHour,currentMin;
	/**
	 * Start time captured once by setStartTime; the wheel picks are always compared against these
	 * values, not against the clock at scroll time.
	 */
	private int hour,min,day,second,month,year;
	/**
	 * timeStr uses the form yyyy-MM-dd HH:mm:ss and is sent as modelOpenDate.
	 */
	private String timeFormat,timeStr;
	private int [] timeInt;
	private String selectHour,selectMin;
	/**
	 * status holds "open" or "close" and is sent as modelStatus; label is the raw "isOpen" extra.
	 */
	private String status,label;
	private boolean isOpen;
	/**
	 * Each holds the sign of picked minus start value: -1, 0 or 1.
	 */
	private int lableHour,lableMin;
	/**
	 * A single flag for the whole list, so every row click flips it whichever row was clicked.
	 */
	private Boolean isStatus = true;
	private String model,modelDate;
	private int modelId;
	private Dialog dialogForAddDev;
	
	private LifeData lifeData;
	private ArrayList<KData> kDataList;

	private EAHelper mEAHelper ;
	private SQLiteDatabase db ;
	/**
	 * devNameList holds the names already in the mode; selectDevList holds the known names not yet
	 * in it, which the add dialog offers.
	 */
	private ArrayList<String> devIdList,devNameList,selectDevList;
	private ArrayList<String> devAllIdList,devAllNameList;
	private MultiSelectAdapter multiAdapter;
	private ModelAdapter modelAdapter;
	/**
	 * selectData collects names ticked in the dialog until it is confirmed; isSelected maps each
	 * candidate index to false and is handed to MultiSelectAdapter.
	 */
	private ArrayList<String> selectData;
	private HashMap<Integer, Boolean> isSelected;
	private View viewForAddDev;
	private ArrayList<String> multiData;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_model);
		((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(this);
		
		mEAHelper  = new EAHelper(this);
		// The connection stays open until onDestroy and is also queried from setModel's worker
		// thread.
		db = mEAHelper.getWritableDatabase();
				
		pd = new ProgressDialog(this);
		pd.setMessage("正在设置，请稍等...");
		
		// initData has to come first, because init decides from devNameList's size whether to
		// attach an adapter to the list.
		initData();
		init();
	}
	
	private void init() {
		// Must run before anything below reads hour, min or the other start fields.
		setStartTime();
		model = getIntent().getStringExtra("model");
		// modelId defaults to 0 when the "size" extra is absent. It is sent as modelId and stored
		// as the mode state.
		modelId = getIntent().getIntExtra("size", 0);
		label = getIntent().getStringExtra("isOpen");
		modelDate = getIntent().getStringExtra("modelDate");
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText(model);
		ivMakeSure = (ImageView) findViewById(R.id.iv_makesure);
		ivMakeSure.setOnClickListener(this);
		btnAddModel = (Button) findViewById(R.id.btn_ensure);
		btnAddModel.setOnClickListener(this);
		lvSelect = (ListView) findViewById(R.id.lv_select);
		if (devNameList.size()>0) {
			modelAdapter = new ModelAdapter(this,devNameList);
			lvSelect.setAdapter(modelAdapter);
			lvSelect.setOnItemClickListener(this);
		}
		
		tvTime = (TextView) findViewById(R.id.tv_setup_time);
		// This first display is unpadded, for example 9:5; once a scroll finishes, the display is
		// padded to 09:05.
		tvTime.setText(hour+":"+min);
		// Until a wheel is scrolled, the mode is sent with the start time itself, seconds
		// included.
		timeStr = year+"-"+addZero(month)+"-"+addZero(day)+" "+addZero(hour)+":"+addZero(min)+":"+addZero(second);
		ivOpen = (ImageView) findViewById(R.id.iv_open);
		// Only "1" starts the mode as open; any other value starts it as closed.
		if (label.equals("1")) {
			ivOpen.setImageResource(R.drawable.iv_open);
			isOpen = true;
			status = "open";
		}else {
			ivOpen.setImageResource(R.drawable.iv_close);
			isOpen = false;
			status = "close";
		}
		ivOpen.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		wvHour = (WheelView) findViewById(R.id.wv_timeone);
		wvMin = (WheelView) findViewById(R.id.wv_timetwo);
		
		
		
		// Because index equals value, setCurrentItem(hour) lands on the current hour.
		initHours(24);
		mHourAdapter = new CalendarTextAdapter(this, arry_hours, hour, maxTextSize, minTextSize);
		wvHour.setViewAdapter(mHourAdapter);
		wvHour.setCurrentItem(hour);		
		wvHour.setCyclic(true);//是否可循环滑动
				
		initMins(60);
		mMinAdapter = new CalendarTextAdapter(this, arry_mins, min, maxTextSize, minTextSize);
		wvMin.setViewAdapter(mMinAdapter);
		wvMin.setCurrentItem(min);
		wvMin.setCyclic(true);
		
	    wvHour.setVisibleItems(5);
	    wvMin.setVisibleItems(5);
	    
		// This listener only updates the selection and text size; timeStr is recomputed only when
		// scrolling finishes.
		wvHour.addChangingListener(new OnWheelChangedListener() {
						
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectHour = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(selectHour, mHourAdapter);
			}
		}); 
		
		// One shared listener serves both wheels, and it reads both wheels, so stopping either
		// refreshes the whole time.
		wvHour.addScrollingListener(scrollListener);
		
		wvMin.addChangingListener(new OnWheelChangedListener() {
				
			    @Override
			    public void onChanged(WheelView wheel, int oldValue, int newValue) {
					selectMin = (String) mMinAdapter.getItemText(wheel.getCurrentItem());
					setTextviewSize(selectMin, mMinAdapter);
			    }
		    });
		
		wvMin.addScrollingListener(scrollListener);
	}

	private void initData() {
		getDataFromDb();
		getDevAllList();
		getSelectList();
	}

	/**
	 * Reads device ids from modellist.elicName and turns each into names through
	 * equiplist.deviceId; only names are kept, so setModel later maps them back by name.
	 */
	private void getDataFromDb() {
		isSelected = new HashMap<Integer, Boolean>();
		selectData = new ArrayList<String>();
		
		Log.i("sdkxxx", "进入数据库获取数据");
		devIdList = new ArrayList<String>();
		devNameList = new ArrayList<String>();
		selectDevList = new ArrayList<String>();
		
		Cursor cursorDevId = db.rawQuery("select * from modellist", null);
		if (cursorDevId.getCount()!=0) {
			while (cursorDevId.moveToNext()) {
				String elicName = cursorDevId.getString(cursorDevId.getColumnIndex("elicName"));
				devIdList.add(elicName);
			}
		} 
		cursorDevId.close();
		if (!devIdList.isEmpty()) {
			for (int i = 0; i < devIdList.size(); i++) {
				
				// An id with no equiplist row adds nothing; an id with several rows adds each of
				// their names.
				Cursor cursorDevName = db.rawQuery("select * from equiplist where deviceId= ?", new String[]{devIdList.get(i)});
				if (cursorDevName.getCount()!=0) {
					
					while (cursorDevName.moveToNext()) {
						String deviceName = cursorDevName.getString(cursorDevName.getColumnIndex("deviceName"));
						devNameList.add(deviceName);
					}
					
				}
				cursorDevName.close();
			}
			
		}
		
		
	}

	/**
	 * Example with a start time of 14:30: picking 13:00 gives lableHour -1, so the mode is set for
	 * tomorrow at 13:00. Picking 16:05 gives 1, so today at 16:05. Picking 14:20 gives 0 and
	 * lableMin 0, so today at 15:20.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				selectMin = (String) mMinAdapter.getItemText(wvMin.getCurrentItem());
				Log.i("sdkxxx", "selectMin"+selectMin);
				selectHour = (String) mHourAdapter.getItemText(wvHour.getCurrentItem());
				setTextviewSize(selectMin, mMinAdapter);
				setTextviewSize(selectHour, mHourAdapter);
				// Integer.valueOf accepts the zero-padded text, so "07" becomes 7.
				curHour = Integer.valueOf(selectHour);
				curMin = Integer.valueOf(selectMin);
				tvTime.setText(addZero(curHour)+":"+addZero(curMin));
				int hourLable = curHour-hour;
				int minLable = curMin-min;
				if(hourLable>0){
					lableHour = 1;
				}else if(hourLable==0){
					lableHour = 0;
				}else if(hourLable<0){
					lableHour = -1;
				}
				
				// lableMin is 1 only for a later minute; otherwise it is set from the hour
				// comparison, so with equal hours it becomes 0, and with a later hour it keeps its
				// old value, which handleHourTime then ignores.
				if(minLable>0){
					lableMin = 1;
				}else if(hourLable==0){
					lableMin = 0;
				}else if (hourLable<0) {
					lableMin = -1;
				}
				handleHourTime();	
			}
	 }; 
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			// Going back explicitly starts LoveIsLifeActivity, then finishes this screen.
			Intent in = new Intent();
			in.setClass(this, LoveIsLifeActivity.class);
			startActivity(in);
			finish();
			break;
		case R.id.iv_makesure:
			// The dialog stays up until mHandler receives either MODELSUCCESS or MODELFAIL.
			pd.show();
			Log.i("sdkxxx", "正在设置中。。。");
			setModel();
			break;
		case R.id.iv_open:
			// Toggling only changes what the next confirm sends; nothing is saved here.
			if (isOpen) {
				ivOpen.setImageResource(R.drawable.iv_close);
				isOpen = false;
				status = "close";
			}else{
				ivOpen.setImageResource(R.drawable.iv_open);
				isOpen = true;
				status = "open";
			}
			
			break;
		case R.id.btn_ensure:
			// When every known device is already in the mode, there is nothing to offer, so a
			// toast appears instead of the dialog.
			if (selectDevList.size()>0) {
				showDialogForAddDev();
			}else {
				Toast.makeText(this, "无设备可添加", Toast.LENGTH_LONG).show();
			}
			
			break;
		// Checked names move from selectDevList into devNameList; the next pick starts with none ticked.
		case R.id.btn_myinfo_sure:
			
			if(selectData.size()>0){
				Log.i("sdkxxx", "selectData.size()"+selectData.size());
				for(int i = 0;i<selectData.size();i++){
					devNameList.add(selectData.get(i));
					if (selectData.contains(selectData.get(i))) {
						selectDevList.remove(selectData.get(i));
					}
				}
				// modelAdapter is null when devNameList was empty during init, which skipped creating
				// it.
				if(modelAdapter==null){
					modelAdapter = new ModelAdapter(this, devNameList);
					lvSelect.setAdapter(modelAdapter);
					lvSelect.setOnItemClickListener(this);
				}else{
					modelAdapter.notifyDataSetChanged();	
				}
				selectData.clear();
				isSelected.clear();
				// multiAdapter exists here, because the dialog is only built and shown while
				// candidates exist.
				multiAdapter.notifyDataSetChanged();
			}
			dialogForAddDev.dismiss();
			break;
		case R.id.btn_myinfo_cancel:
			// Cancel drops the pending picks and leaves devNameList and selectDevList unchanged.
			if (selectData.size()>0) {
				selectData.clear();
			}
			dialogForAddDev.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Example: all names [A, B, C] with [B] already in the mode give candidates [A, C] and
	 * isSelected {0: false, 1: false}. With no known devices, both stay empty.
	 */
	private void getSelectList() {
		if (devAllNameList.size()>0) {
			Log.i("sdkxxx", "devAllNameList"+devAllNameList.size());
			if (devNameList.size()>0) {
				for(int i = 0;i<devNameList.size();i++){
					if (devAllNameList.contains(devNameList.get(i))) {
						// remove drops only the first matching entry, so a name listed twice in
						// devAllNameList still remains once.
						devAllNameList.remove(devNameList.get(i));
					}
				}
				selectDevList.addAll(devAllNameList);
				for (int i = 0; i < selectDevList.size(); i++) {
					isSelected.put(i, false);
				}
			}else {
				selectDevList.addAll(devAllNameList);
				for (int i = 0; i < selectDevList.size(); i++) {
					isSelected.put(i, false);
				}
		    }
			
			
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed before its helper; both fields are nulled after closing.
		if (db!=null) {
			db.close();
			db = null;
		}
		if (mEAHelper!=null) {
			mEAHelper.close();
			mEAHelper = null;
		}
		
	}

	/**
	 * Formats the current time as yyyyMMddHHmmss and slices fixed positions; for example, a string
	 * ending in 143005 gives hour 14, min 30 and second 5.
	 */
	private void setStartTime() {
		Date date = new Date();
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		timeFormat = df.format(date);
		timeInt = new int[6];
		year = Integer.valueOf(timeFormat.substring(0, 4));
		month = Integer.valueOf(timeFormat.substring(4, 6));
		day = Integer.valueOf(timeFormat.substring(6, 8));
		hour = Integer.valueOf(timeFormat.substring(8, 10));
		min = Integer.valueOf(timeFormat.substring(10, 12));
		second = Integer.valueOf(timeFormat.substring(12, 14));
		
	}

	/**
	 * Takes each device id (getElicName) from the application's shared LifeData and resolves it to
	 * names through equiplist, in the same way getDataFromDb does for the mode's own ids.
	 */
	private void getDevAllList() {
		lifeData = LoveLinkUApplication.getInstance().getLifeData();
		kDataList = lifeData.getkDataList();
		
		devAllIdList = new ArrayList<String>();
		devAllNameList = new ArrayList<String>();
		
		if(kDataList!=null){
			for (int k = 0; k < kDataList.size(); k++) {
				devAllIdList.add(kDataList.get(k).getElicName());
				Log.i("sdkxxx", "devAllIdList"+devAllIdList.toString());
			}
			
			if (!devAllIdList.isEmpty()) {
				for (int i = 0; i < devAllIdList.size(); i++) {
					
					Cursor cursorAllDevName = db.rawQuery("select * from equiplist where deviceId= ?", new String[] {devAllIdList.get(i)});
					if (cursorAllDevName.getCount()!=0) {
						
						while (cursorAllDevName.moveToNext()) {
							String deviceName = cursorAllDevName.getString(cursorAllDevName.getColumnIndex("deviceName"));
							devAllNameList.add(deviceName);
						}
					}
					cursorAllDevName.close();
					
				}
				
			}
		}
		
	}

	/**
	 * Appends "00" up to the last value below hours, padding 0 to 9 with a leading zero; it
	 * appends without clearing, so call it only once.
	 */
	public void initHours(int hours){
		for(int i=0;i<hours;i++){
			if(i<=9){
				arry_hours.add("0"+i);
			}else{
				arry_hours.add(i+"");
			}	
		}
	 } 
	
	    public void initMins(int mins){
		for(int i=0;i<mins;i++){
			if(i<=9){
				arry_mins.add("0"+i);
			}else{
				arry_mins.add(i+"");
			}	
		}
          } 
	
	    /**
		* 根据当前选中项设置各textview的字体大小
		* @param currentItemText
		* @param adapter 
		*/
	public void setTextviewSize(String currentItemText, CalendarTextAdapter adapter) {
		// Only the views the adapter has handed out are resized; an entry whose text equals the
		// selection is enlarged.
		ArrayList<View> arrayList =adapter.getTextViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);
			String currentText = textView.getText().toString();
			if (currentItemText.equals(currentText)) {
				textView.setTextSize(maxTextSize);
			} else {
				textView.setTextSize(minTextSize);
			}
		}
	}
	
	
	/**
	 * The dialog and its list are built on the first call and then reused; its two buttons route
	 * through onClick.
	 */
	private void showDialogForAddDev() {
		
		if(dialogForAddDev==null){
			viewForAddDev = LayoutInflater.from(ModelActivity.this).inflate(R.layout.dialog_for_select_dev, null);
			viewForAddDev.findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
			viewForAddDev.findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
			lvSelectDev = (ListView) viewForAddDev.findViewById(R.id.lv_add_dev_to_list);
			if (selectDevList.size()>0) {
				// The adapter shares the isSelected map and selectDevList, so changes made in
				// onClick show up after notifyDataSetChanged.
				multiAdapter = new MultiSelectAdapter(ModelActivity.this, selectDevList, isSelected);
				lvSelectDev.setAdapter(multiAdapter);
				
				lvSelectDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// The tick is toggled on the row's own checkbox, and selectData gains or
						// loses that row's name to match.
						MultiSelectAdapter.ViewHolder holder = (MultiSelectAdapter.ViewHolder) view.getTag();
						holder.cb.toggle();
						if (holder.cb.isChecked()) {
							
							selectData.add(selectDevList.get(position));
						}else{
							if (selectData.contains(selectDevList.get(position))) {
								selectData.remove(selectDevList.get(position));
							}
						}
						
					}
					
				});
				
			}
			
			
			// Touching outside dismisses the dialog without going through the cancel branch.
			dialogForAddDev = new Dialog(ModelActivity.this, R.style.CustomDialog);
			dialogForAddDev.setCanceledOnTouchOutside(true);   
			dialogForAddDev.setContentView(viewForAddDev);
			Window window = dialogForAddDev.getWindow();
			window.setWindowAnimations(R.style.AnimationBottonInBottomOut);
			WindowManager.LayoutParams wml = window.getAttributes(); 
			wml.width = WindowManager.LayoutParams.MATCH_PARENT;
			wml.height = WindowManager.LayoutParams.WRAP_CONTENT;     
			wml.gravity = Gravity.CENTER;
		}
		dialogForAddDev.show();
		
	}

	/**
	 * Wheel adapter backed by a string list; the displayed text is read from the layout's
	 * tempValue view.
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		 ArrayList<String> list;
	        
	     protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
	            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
	            this.list = list;
	            setItemTextResource(R.id.tempValue);
	     }
	        
	        @Override
	        public View getItem(int index, View cachedView, ViewGroup parent) {
	            return super.getItem(index, cachedView, parent);
	     }
	        
	        @Override
	        public int getItemsCount() {
	            return list.size();
	        }
	        
	        @Override
	        protected CharSequence getItemText(int index) {
	            // The returned text is what the scroll listener parses into curHour and curMin.
	            return list.get(index)+"";
	        }
	        
	    }

	/**
	 * Flips the clicked row's label between "关闭" and "开启" using the shared isStatus flag; nothing
	 * here changes what setModel sends.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		holder = (ModelAdapter.Holder) view.getTag();
		if(isStatus){
			holder.tvModelOpen.setText("关闭");
			isStatus = false;
		}else {
			holder.tvModelOpen.setText("开启");
			isStatus = true;
		}
		
	}
	
	/**
	 * Runs on a new thread because it makes database queries and a network request; the result
	 * reaches the UI only through mHandler.
	 */
	private void setModel() {
		new Thread(new Runnable() {
			JSONArray ja;
			JSONObject jo;
			String devId,kId;			
			
			@Override
			public void run() {
				jo = new JSONObject();
				ja = new JSONArray();
				
				try {
					jo.put("modelId", String.valueOf(modelId));
					jo.put("modelStatus", status);
					jo.put("modelOpenDate", timeStr);
					for (int i=0;i<devNameList.size();i++) {
						devId = null;
						kId = null;
						// A name is resolved to the first equiplist row with that deviceName; a
						// missing row leaves devId null.
						Cursor cursor = db.rawQuery("select * from equiplist where deviceName=?", new String[] {devNameList.get(i)});
						if (cursor.moveToFirst()) {
							devId = cursor.getString(cursor.getColumnIndex("deviceId"));
						}
						cursor.close();
						// The kId is then taken from the first modeldata row whose elicName equals
						// the device id.
						cursor = db.rawQuery("select * from modeldata where elicName=?", new String[] {devId});
						if (cursor.moveToFirst()) {
							kId = cursor.getString(cursor.getColumnIndex("kId"));
						}
						Log.i("sdkxxx","kId"+kId);
						cursor.close();
						JSONObject devJson = new JSONObject();
						devJson.put("devId", devId);
						devJson.put("kId", kId);
						// Every device entry is sent with status "open", whatever the mode's own
						// status is.
						devJson.put("status", "open");
						ja.put(devJson);	
					}
					jo.put("devArray", ja);
					// The JSON is URL-encoded as UTF-8 because it travels as the jsonStr query
					// parameter.
					String encodedJson = URLEncoder.encode(jo.toString(), "UTF-8");
					String path = URLCreater.getUrl(2)+"?type="+ConstantValues.MODELADD+"&jsonStr="+encodedJson;
					String rs = HttpUtil.doGet(path);
					Log.i("sdkxxx", "rs"+rs);
					
					// "1" maps to MODELSUCCESS; any other value, a reply without "issuccess" or a
					// failed request maps to MODELFAIL.
					JSONObject resultJson = new JSONObject(rs);
					if (resultJson.has("issuccess")) {
						if (resultJson.getString("issuccess").equals("1")) {
							mHandler.sendEmptyMessage(MODELSUCCESS);
						}else {
							mHandler.sendEmptyMessage(MODELFAIL);
						}
					} else {
						mHandler.sendEmptyMessage(MODELFAIL);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MODELFAIL);
				}
				
			}
		}).start();
		
	}
	
	private static final int MODELSUCCESS = 1;
	private static final int MODELFAIL = 2;
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs where pd and
	 * the UI may be touched. On MODELSUCCESS a mode saved open becomes the active one in the
	 * shared LifeData, with timeStr; the active mode saved closed is no longer active. MODELFAIL
	 * says the save failed.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODELSUCCESS:
				pd.dismiss();
				if (isOpen) {
					lifeData.setModelOpenTime(timeStr);
					lifeData.setModelState(String.valueOf(modelId));
				} else if (String.valueOf(modelId).equals(lifeData.getModelState())) {
					lifeData.setModelState("");
				}
				LoveLinkUApplication.getInstance().setLifeData(lifeData);
				break;
			case MODELFAIL:
				pd.dismiss();
				Toast.makeText(ModelActivity.this, "模式设置失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	/**
	 * Pads single digits: 5 becomes "05" and 12 stays "12".
	 */
	private String addZero(int number) {
		String numberStr = null;
		if (number>9) {
			numberStr = String.valueOf(number);
		}else {
			numberStr = "0"+number;
		}
		return numberStr;
	}
	
	/**
	 * lableHour 1 keeps today with the picked time. 0 leaves the choice to the minute comparison.
	 * -1 treats an earlier hour as tomorrow: the day after the start date.
	 */
	private void handleHourTime() {
		switch (lableHour) {
		case -1:
			// Calendar months are zero-based, hence month - 1; the calendar is lenient, so day + 1
			// past the month's end rolls into the next month.
			Date tomorrow = new GregorianCalendar(year, month - 1, day + 1).getTime();
			// The seconds are taken from the start time, not from the wheels.
			timeStr = new SimpleDateFormat("yyyy-MM-dd ").format(tomorrow)+addZero(curHour)+":"+addZero(curMin)+":"+addZero(second);
		    Log.i("sdkxxx","timeStr"+timeStr);
			break;
		
		case 0:
			handleMinTime();
			break;
			
		case 1:
			timeStr = year+"-"+addZero(month)+"-"+addZero(day)+" "+addZero(curHour)+":"+addZero(curMin)+":"+addZero(second);
			Log.i("sdkxxx","timeStr"+timeStr);
			break;
		}
		
	}
	
	/**
	 * Reached only when the picked hour equals the current one. lableMin 1 keeps the picked time,
	 * while -1 and 0 both move curHour forward by one before formatting; hour 24 is the next day's 00.
	 */
	private void handleMinTime(){
		switch (lableMin) {
		
		case -1:
			curHour+=1;
			// curHour is changed in place; a lenient GregorianCalendar turns hour 24 into the next
			// day's 00.
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new GregorianCalendar(year, month - 1, day, curHour, curMin, second).getTime());
		    Log.i("sdkxxx","timeStr"+timeStr);
			break;
			
		case 0:
			curHour+=1;
			timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new GregorianCalendar(year, month - 1, day, curHour, curMin, second).getTime());
			Log.i("sdkxxx","timeStr"+timeStr);
			break;
			
		case 1:
			// Same-day time built from the start date and the picked hour and minute.
			timeStr = year+"-"+addZero(month)+"-"+addZero(day)+" "+addZero(curHour)+":"+addZero(curMin)+":"+addZero(second);
			Log.i("sdkxxx","timeStr"+timeStr);
			break;
			
		}
		
	}

}
