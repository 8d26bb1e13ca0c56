/*
 * Shows a wheel of seven appliance names for choosing which device a voice command is for.
 * onCreate registers the activity with the application's activity manager, publishes mHandler
 * through AppStaticData.mainHandler, and then init adds a MyWheelSurfaceView to the species
 * layout. The wheel is filled with data only when its surface reports finished through
 * OnSurfaceFinish, which calls setData. Selections on the wheel arrive in onWheelChange and are
 * only logged.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.AppStaticData;
import com.dev.intelligentfurnituremanager.bean.TextEntry;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnSurfaceFinishListener;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnWheelDataChangeListener;
import com.dev.intelligentfurnituremanager.util.Trace;
import com.dev.intelligentfurnituremanager.view.MyWheelSurfaceView;

/**
 * 设置命令词为客户端
 */
public class ClientSetVoiceActivity extends Activity implements OnSurfaceFinishListener,OnWheelDataChangeListener{

	private LinearLayout speciesview;
	private final int NOTIFY_SPINNER = 1;                 //通知下拉列表中有了数据
	private final int CREAT_CHANNEL = 101;                //创建设备通道，回应消息
	private final int SEND_HISTORY = 102;                 //历史消息已发送完毕
	MyWheelSurfaceView myWheelSurfaceView;
	/**
	 * Seven labels, matching setAreaLen(7) in setData; adding or removing a label means changing
	 * that count too.
	 */
	String[] item = { "厨房灯","客厅灯","卧室灯","电  视","热水器","空  调","洗衣机"};
	public static final int BACK_2_CONNECT = 300;                  //设备与路由器的连接出现异常
	public static final int BACK_2_CONNECT_OK = 301;               //设备与路由器的连接出现异常，重连后的回调
	public static final int BACK_2_CONNECT_ERROR = 302;            //设备与路由器的连接出现异常，重连后的回调
	public static final int CHECK_PSW_PASS = 201;                  //密码验证通过
	public static final int CHECK_PSW_ERROR = 202;                 //密码验证不通过
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setvoice);
		LoveLinkUApplication myApp = (LoveLinkUApplication)getApplication();
		myApp.getActivityManager().pushActivity(this);
		// The mHandler field initializer runs before onCreate, so a non-null handler is published
		// here for other code to post messages to.
		AppStaticData.mainHandler = mHandler;             //将当前的handler交由管理类
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
    private void init(){
		speciesview = (LinearLayout)findViewById(R.id.species);
		myWheelSurfaceView = new MyWheelSurfaceView(getApplicationContext());
		myWheelSurfaceView.setOnSurfaceFinishListener(this);
		myWheelSurfaceView.setOnWheelDataChangeListener(this);
		speciesview.addView(myWheelSurfaceView);
		
	}

	/**
	 * Wraps each label in a TextEntry in the same order, so wheel index i corresponds to item[i].
	 */
	private TextEntry[] initData() {
		TextEntry[] data = new TextEntry[item.length];
		for (int i = 0; i < item.length; i++) {
			TextEntry te = new TextEntry();
			te.setStr(item[i]);
			data[i] = te;
		}
		return data;
	}

	private void setData() {
		// Sets the area count and the entries before startDraw, so the first draw already has all
		// seven labels.
		myWheelSurfaceView.setAreaLen(7);
		myWheelSurfaceView.setData(initData());
		myWheelSurfaceView.startDraw();
	}
	
	@Override
	public void OnSurfaceFinish(boolean result) {
		setData();

	}
	
	/**
	 * 在Toast提示中显示
	 * @param info
	 */
	private void makeText(String info) {
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
	}

	/**     
	 * 接收界面拉动滚轴发送的消息
	 */
	@Override
	public void onWheelChange(int index, String result) {
		Log.e("切换",index+"str"+result);
		
	}
	
	// HANDLER消息处理
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only SEND_HISTORY is handled, and only by logging; every other code, including the
			// constants declared above, falls to default and is ignored.
			switch (msg.what) {
			case SEND_HISTORY:
				Trace.e("p2pServiceManager.putNewLocalUserMessage");
				break;
			default:
				break;
			}
		}

	};
	
}
