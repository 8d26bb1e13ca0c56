/*
 * Main screen of the app, which turns held-down speech into device commands sent to the server. At
 * creation it registers itself with the application's activity manager, installs a logging crash
 * handler, wires the views and creates the speech recognizer. It also starts the push SDK, and
 * when the push client id differs from the one saved in the "send" preferences, it reports the id
 * to the server. Holding the mic button records speech, and the final recognized text is matched
 * against command words from the local wordList table. A match is sent to the server on a worker
 * thread, and worker threads report back through mHandler, which updates the UI on the main
 * thread.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.BingoWord;
import com.dev.intelligentfurnituremanager.util.JsonParser;
import com.dev.intelligentfurnituremanager.util.PubFun;
import com.dev.intelligentfurnituremanager.view.BadgeView;
import com.dev.intelligentfurnituremanager.util.ConstantValues;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.igexin.sdk.PushManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as its own gesture listener: onTouchEvent passes every touch to detector, which calls
 * back onFling and the other gesture methods below.
 */
public class MainActivity extends Activity implements OnGestureListener {
	private GestureDetector detector;
	private ImageView speechbt;
	private ImageView ivInfo;
	private ImageView ivSetting;
	private BadgeView badge;
	
	//按钮属性
	private Button btnSend;
	
	//文本属性
	private TextView mResultTextView;
	private TextView recResultTextview;
	private TextView usernameTextview;
	private TextView tvRec;
	private TextView respondTextView;
	
	//用户属性
	private String userGroupId;
	
	/**
	 * Set from the "TIME" value of a RECOGNIZER_OK message and multiplied by 1000 before it is
	 * formatted for display.
	 */
	private long alerttime;
	private Long recTime;

	private String recResultStr;
	

	//表示音频是否有效的开关
	private boolean hasRec;
	/**
	 * Becomes true on RECOGNIZER_OK and false again on UPLOAD_STATE_OK.
	 */
	private boolean canUpload;

	/**
	 * Time of the last accepted back press. It starts at 0, so the first back press takes the
	 * toast branch of onKeyDown.
	 */
	private long mExitTime;

	/**
	 * Created in initSpeech, configured by setParam before each listening session, and cancelled
	 * and destroyed in onDestroy.
	 */
	private SpeechRecognizer mIat;
	// 引擎类型
	private String mEngineType = "cloud";
	
	
	/**
	 * A single Toast reused by showTip, so a new tip replaces the text already showing instead of
	 * queuing another toast.
	 */
	private Toast mToast;

	
	/****************增加的消息和标志**************/
	private final int RECOGNIZER_OK=100;
	/**
	 * Message codes for mHandler. Each value is distinct, so the switch in handleMessage picks
	 * exactly one branch per message.
	 */
	private final int RECOGNIZER_ERR=101;
	private final int RECOGNIZER_SHORT=102;
	private final int UPLOAD_STATE_OK=103;
	private final int UPLOAD_STATE_ERR=104;
	private final int SAVECID=105;
	private final static int COMMAND_SUCCESS=106;
	private final static int COMMAND_FAIL=107;
	
	private ProgressDialog pd=null;
	
	
	private  static String TAG=MainActivity.class.getSimpleName();
	/**
	 * The id sent with cid to the server: the current cid when none was saved, or the previously
	 * saved id when it has changed.
	 */
	private String commonCid;
	private  String cid;
	private boolean isOpen;
	private boolean progressShow;
	/**
	 * Guards the mic button so that one press starts only one listening session. ACTION_DOWN
	 * clears it and ACTION_UP sets it again.
	 */
	private boolean isDown=true;
	// 语音识别结果
	private StringBuilder sb=new StringBuilder();

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置窗体无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, because window features can no
		// longer be requested once content is set.
		super.onCreate(savedInstanceState);
		// 设置窗口布局
		setContentView(R.layout.activity_center);
		// 设置控制类将此窗体推入栈中
		((LoveLinkUApplication)getApplication()).getActivityManager().pushActivity(this);
		// 获取组参数
		userGroupId = LoveLinkUApplication.getInstance().getGroupId();
		Log.i(TAG, "userGroupId>>>>>"+userGroupId);
		// 捕捉滑动事件监听器
        detector = new GestureDetector(this);
        // Installed before the views and SDKs are set up, so a crash during their setup is already
        // logged.
        suppressException();
        // 初始化组件
        init();
        // 讯飞语音识别初始化
        initSpeech();
        // 获取CID
       
        Log.d("GetuiSdkDemo", "initializing sdk...");
        PushManager.getInstance().initialize(this.getApplicationContext());
        cid=PushManager.getInstance().getClientid(this);
        Log.i(TAG, "cid>>>"+cid);
        SharedPreferences preferences=getSharedPreferences("send", MODE_PRIVATE);
        String savedCid=preferences.getString("cid", null);
        Log.i(TAG, "savedCid>>>"+savedCid);
        // Reports to the server when no id was saved yet (sent as "cid,cid") or when the saved id
        // differs from the current one (sent as "cid,saved"). When the ids are equal, nothing is
        // sent.
        if(savedCid==null){
        	commonCid=cid;
        	update();
        } else{
        	if(!cid.equals(savedCid)){
        		commonCid=savedCid;
        		update();
        	}
        		
        }
        
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	
	
	
	private void suppressException(){
		//获取线程
		final UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
			Writer result=new StringWriter();//创建一个字符串写入器
			PrintWriter printWriter=new PrintWriter(result);
			ex.printStackTrace(printWriter);
			String stacktrace=result.toString();
			
			Log.e("stacktrace", stacktrace);
			//记录后交给原来的处理器
			if (system != null) {
				system.uncaughtException(thread, ex);
			}
			}
		});
	}
/**
 * 传输CID与后台实现绑定
 */
	private void update() {
		//开启线程  发送至后台
				new Thread(new  Runnable() {
					// Runs off the main thread because the network call blocks. The body is
					// {"active":[{"CID":"cid,commonCid","telephone":...}]}, URL-encoded into the
					// jsonStr query parameter with type 111.
					public void run() {
					try {
						JSONObject result=new JSONObject();
						JSONArray ja=new JSONArray();
						JSONObject jo=new JSONObject();
						jo.put("CID", cid+","+commonCid);
						jo.put("telephone", LoveLinkUApplication.getInstance().getTelephone());
						ja.put(jo);
					result.put("active", ja);
					Log.i(TAG, "result.toString()>>>"+result.toString());
					String encodedJson=URLEncoder.encode(result.toString(), "UTF-8");
					String path=URLCreater.getUrl(2)+"?type="+111+"&jsonStr="+encodedJson;
					Log.i(TAG, "path>>>>"+path);
					String result1=HttpUtil.doGet(path);
					Log.i(TAG, "result1>>>"+result1);
					JSONObject js=new JSONObject(result1);
					String codeRS=js.getString("issuccess");
					// Only an "issuccess" value of "1" triggers saving the new cid. On any other
					// value or an exception, the preference is left as it was, so the next
					// onCreate reports again.
					if (codeRS.equals("1")) {
						mHandler.sendEmptyMessage(SAVECID);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				}
			}).start();
	
		
	}
	
	


	
	/**
	 * 初始化组件
	 */
	private void init() {
		ivInfo = (ImageView) findViewById(R.id.iv_information);
		speechbt = (ImageView) findViewById(R.id.speechbt);
		ivSetting = (ImageView) findViewById(R.id.setting);
		usernameTextview = (TextView) findViewById(R.id.username);
		recResultTextview = (TextView) findViewById(R.id.recResult);
		respondTextView =(TextView) findViewById(R.id.respond);
		mResultTextView=(TextView) findViewById(R.id.identif);
		tvRec = (TextView) findViewById(R.id.tv_recognition);
		btnSend =(Button) findViewById(R.id.detailUpload);

		// 设置用户名
		// 暂时先写个欢迎你
		usernameTextview.setText("欢迎您");
		// 监听语音按钮
		ButtonListener btnliListener = new ButtonListener();
		speechbt.setOnClickListener(btnliListener);
		speechbt.setOnTouchListener(btnliListener);

		// 设置角标
		badge = new BadgeView(MainActivity.this, ivInfo);
		badge.setText("0");
		badge.setBadgePosition(2);
		badge.show();
		// 增加图标的监听事件
		listener();
	}
	/****************语音识别项目初始化********************/
	private void initSpeech() {
		mToast = Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT);

		// 创建SpeechRecognizer对象，第二个参数：本地识别时传InitListener
		mIat = SpeechRecognizer.createRecognizer(MainActivity.this,
				mInitListener);
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session is cancelled before the recognizer is destroyed, so any recording in
		// progress is stopped first.
		mIat.cancel();
		mIat.destroy();
	}

	private void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * 增加监听事件
	 */
	private void listener() {
		ivInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the badge before leaving. Then this activity is finished, so returning
				// from the next screen does not come back to this instance.
				badge.toggle();
				Intent in = new Intent();
				in.setClass(MainActivity.this, ManagerAccountsInfoActivity.class);
				startActivity(in);
				finish();
			}
		});

		
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		// 设置按钮
		ivSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(MainActivity.this, LoveLinkIsSet.class);
				startActivity(in);
				finish();
			}
		});
	}
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		// Passed to createRecognizer in initSpeech. It is a field initializer, so it already
		// exists when onCreate runs. Only a non-success code produces a tip.
		@Override
		public void onInit(int code) {
			Log.d("", "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

	/**
	 * 参数设置
	 */
	@SuppressWarnings("deprecation")
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置识别引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		// 取值范围{1000～10000}
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		// 取值范围{1000～10000}
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");
		// 设置听写结果是否动态修正为“1”，不能为修正返回“0”
		mIat.setParameter(SpeechConstant.ASR_DWA, "0");
	}


	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip("开始说话");
		}

		// Error 10118 gets its own friendlier tip. Every other error shows the SDK's plain
		// description.
		public void onError(SpeechError error) {
			// 错误码：10118(您没有说话)，可能是录音机权限被禁，需要提示用户打开应用的录音权限。
			if (error.getErrorCode() == 10118) {
				showTip("您好像没说话哦");
			} else {
			showTip(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d(TAG, results.getResultString());

			// Partial results come in several callbacks and are appended to sb, which the mic
			// press clears, so text from a previous session is not mixed in.
			String text = JsonParser.parseIatResult(results.getResultString());
			if (null != text) {
				sb.append(text);
			}
			
			// Only the last callback shows the full text and runs command matching. Earlier
			// callbacks only add to sb.
			if (isLast) {
				// 最后的结果
					recResultTextview.setText(sb.toString());
				Log.i("sdkxxx", "sb" + sb.toString());
				judgeCommands(sb.toString());
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	
	
	
	class ButtonListener implements OnClickListener, OnTouchListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.speechbt:
				break;
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
			switch (v.getId()) {
			case R.id.speechbt:
				// ACTION_DOWN starts a session only while isDown is true, so repeated down events
				// during one press are ignored. The ACTION_UP check below is a separate if, and it
				// stops listening and restores the icon.
				if(event.getAction() == MotionEvent.ACTION_DOWN && isDown){
					speechbt.setBackgroundResource(R.drawable.mic2);// 按下语音识别按钮时切换图标
					recResultTextview.setText("");
					sb.delete(0, sb.length());
					// Parameters are applied again before each session, because setParam first
					// clears all recognizer parameters.
					setParam();
					int ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						showTip("听写失败,错误码：" + ret);
					} else {
						showTip("开始识别");
					}
					isDown=false;
				} if(event.getAction()==MotionEvent.ACTION_UP){
					isDown=true;
					speechbt.setBackgroundResource(R.drawable.mic1);// 松开识别按钮时切换图标
					mIat.stopListening();
				}
				break;
			default:
				break;
			
				
				
            
			
		}
		
		return true;
		}
	}
	
	
	
	private ArrayList<String> commandsList;
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			// Every message first closes the progress dialog if it is showing, whatever its code.
			if(pd!=null){
				if(pd.isShowing()){
					pd.dismiss();
					}
				}
				
			
			switch (msg.what) {
			case RECOGNIZER_OK:
				//有效语音提示
				canUpload=true;
				Bundle bundle=msg.getData();
				alerttime=bundle.getLong("TIME");
				recResultStr=bundle.getString("RESULT");
				// For example, a TIME of 45 becomes 45000 before it is passed to
				// PubFun.formatDuring.
				recResultTextview.setText("有效提醒时间为："+PubFun.formatDuring(alerttime*1000)+"之后");
				break;
			case RECOGNIZER_ERR:
				recResultTextview.setText("未识别到有效提醒时间(24小时内)");
				break;
			case RECOGNIZER_SHORT:
				recResultTextview.setText("识别到提醒时间少于30s");
				break;
			case UPLOAD_STATE_OK:
				btnSend.setClickable(false);
				mResultTextView.setText("请点击录音键后说出您的指令");
				canUpload=false;
				Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_LONG).show();
		
				break;
				case SAVECID://保存CID
					SharedPreferences preferences=getSharedPreferences("send", MODE_PRIVATE);
					Editor editor=preferences.edit();
					// Stores the current cid, so the next onCreate finds it equal and skips the
					// server report.
					editor.putString("cid", cid);
					editor.commit();
				break;
			case COMMAND_SUCCESS:
				Toast.makeText(MainActivity.this, "主人执行成功", Toast.LENGTH_SHORT).show();
				break;
			case COMMAND_FAIL:
				Toast.makeText(MainActivity.this, "主人,执行失败", Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		};
		
		
		
	};
	
	
	
	

	/**
	 * Shows pd, then classifies the time value on a worker thread: a value from 1 to 29 sends
	 * RECOGNIZER_SHORT, 0 sends RECOGNIZER_ERR, and any other value sends RECOGNIZER_OK with the
	 * result string and time in a Bundle.
	 */
	private void recognizering(final String result) {
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				BingoWord bw = new BingoWord();
				// The time is read from the text currently shown in mResultTextView, not from the
				// result argument. The argument is only passed along in the Bundle.
				long time = bw.getTime(mResultTextView.getText().toString());
				System.out.println("取得时间时长 "+time);
				if(time<30&&time>0){
					mHandler.sendEmptyMessage(RECOGNIZER_SHORT);
				}else{
					if(time==0){
						mHandler.sendEmptyMessage(RECOGNIZER_ERR);
					}else{
						Message msg=Message.obtain();
						msg.what=RECOGNIZER_OK;
						Bundle bundle=new Bundle();
						bundle.putString("RESULT", result);
						bundle.putLong("TIME", time);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// For example, a first press at 10000 ms with mExitTime at 0 shows the toast and
			// records 10000. A second press at 11500 ms is within 2000 ms, so the app exits. Key
			// repeats are excluded, so holding the key down does not count as a second press.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				LoveLinkUApplication.getInstance().exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// The distance is measured from the down event to the up event along x. Swiping left from
		// x=300 to x=180 gives 120, which is over 80, so it opens RightMainActivity with the group
		// id. A right swipe of more than 80 opens LiftMainActivity. Either way this activity
		// finishes.
		if (e1.getX() - e2.getX() > 80) {

			Intent it = new Intent();
			it.putExtra("userId", userGroupId);
			it.setClass(MainActivity.this, RightMainActivity.class);
			startActivity(it);
			MainActivity.this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else if (e1.getX() - e2.getX() < -80) {
			Intent it = new Intent();
			it.setClass(MainActivity.this, LiftMainActivity.class);
			startActivity(it);
			MainActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		// Returns true even when the swipe is too short to switch screens.
		return true;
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
	
	private ArrayList<Integer> commandStatus;
	private ArrayList<String> commandKid;
	/**
	 * 查询用户所属家具的命令词
	 */
	
	private void loadCommands() {
		Log.i("sdkxxx", "数据库获取命令词");
		// The three lists are rebuilt on every call and kept parallel. Index i holds the word,
		// status and kId of the same wordList row.
		commandsList=new ArrayList<>();
		commandStatus=new ArrayList<>();
		commandKid=new ArrayList<>();
		EAHelper mOpenHelper = new EAHelper(this);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from wordList", null);
		if(cursor.getCount()!=0){
			while(cursor.moveToNext()){
				String word=cursor.getString(cursor.getColumnIndex("word"));
				int status=cursor.getInt(cursor.getColumnIndex("status"));
				String kid=cursor.getString((cursor.getColumnIndex("kId")));
				commandsList.add(word);
				commandStatus.add(status);
				commandKid.add(kid);
				
			}
			
		}
		Log.i("sdkxxx", commandsList.toString()+commandStatus.toString()+commandKid.toString());
		// The cursor, the database and the helper are closed once the lists are filled. Only the
		// lists are used after this point.
		cursor.close();
		db.close();
		mOpenHelper.close();
	}
	/**
	 * 判断是否匹配
	 */
	private String singleKid;
	private String openOrClose;
	private int commandNum=0;
	/**
	 * Called with the final recognized text. The first command word in table order that the text
	 * contains wins, and the loop breaks after sending it. For example, the text "turn on lamp"
	 * matches a row whose word is "lamp".
	 */
	private void judgeCommands(String words){
		Log.i("sdkxxx", "在执行命令词");
		loadCommands();
		
		// With no rows, or with no contained word, nothing is sent and no message reaches
		// mHandler.
		if(!commandsList.isEmpty()){
			for (int i = 0; i < commandsList.size(); i++) {
				Log.i("sdkxxx", "在匹配中");
				String command=commandsList.get(i);
				if(words.contains(command)){
					Log.i("sdkxxx", "匹配成功");
					commandNum=commandStatus.get(i);
					singleKid=commandKid.get(i);
					Log.i("sdkxxx", "匹配到的状态"+commandNum);
					Log.i("sdkxxx", "匹配到的小K"+singleKid);
					
					
					// Status 0 maps to "open" and 1 to "close". Any other status leaves openOrClose as
					// it was from the previous match, and null before the first match.
					if(commandNum==0){
						openOrClose="open";
					}else if(commandNum==1){
						openOrClose="close";
					}
					Log.i("sdkxxx", "匹配到的状态:"+openOrClose);
					executeThread();
					break;
				}
				
			}
			
		}else{
			Log.i("sdkxxx", "数据库查询不到用户的指令");
		}
		
	}
	
	/**
	 * The worker reads singleKid and openOrClose when it runs, so they must be set before this call.
	 */
	private void executeThread() {
		Log.i("sdkxxx", "在执行线程");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends {"kId":...,"status":"open" or "close"}, URL-encoded as jsonStr with type
				// ConstantValues.MACOPE. The network call blocks, so it runs on this worker
				// thread.
				JSONObject jo=new JSONObject();
				try {
					jo.put("kId", singleKid);
					jo.put("status", openOrClose);
					Log.i("sdkxxx", "匹配到的状态:"+openOrClose);
					String encodedJson=URLEncoder.encode(jo.toString(),"UTF-8");
					String  path=URLCreater.getUrl(2)+"?type=" +ConstantValues.MACOPE+"&jsonStr=" + encodedJson;
					String rs = HttpUtil.doGet(path);
					Log.i("sdkxxx",  "rs"+rs);
					if (TextUtils.isEmpty(rs)) {
						// Toast 只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity.this, "服务器返回数据为空，服务器错误", Toast.LENGTH_SHORT)
										.show();
							}
						});
					} else {
						JSONObject jp=new JSONObject(rs);
						// A response without an "issuccess" key sends no message, so the user gets
						// no toast for it.
						if(jp.has("issuccess")){
							if(jp.getString("issuccess").equals("1")){
								Log.i("sdkxxx", "执行成功");
								mHandler.sendEmptyMessage(COMMAND_SUCCESS);
							}else{
								Log.i("sdkxxx", "执行失败");
								mHandler.sendEmptyMessage(COMMAND_FAIL);
							}
						}
					
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
