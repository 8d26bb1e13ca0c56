/*
 * A device-linking screen with three choices: robot, small K and infrared. The robot and small K
 * buttons open their own screens and close this one. The infrared button opens a dialog whose TV
 * and air conditioner buttons each start a worker thread. That thread reads a saved device id,
 * sends a JSON command as an encoded GET parameter, and reports a reply other than "1" through
 * mHandler as a toast. A receiver registered in onCreate and unregistered in onDestroy waits for
 * "com.dev.list" and then opens AirListActivity.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkEquipActivity extends Activity implements View.OnClickListener {
	private Button btnLinkK,btnLinkRobot,btnLinkRed;
	private TextView tvTitle;
	private ImageView ivBack;
	private static final String TAG = "LinkEquipActivity";
	/**
	 * Message codes for mHandler; each closes pd and shows a retry toast naming its device type.
	 */
	private static final int AIRFAIL = 1;
	private static final int TVFAIL = 2;
	private ArrayList<String> dataList;
	private Dialog dialogForModel;
	private View popViewForModel;
	private ProgressDialog pd;

	/**
	 * The activity is created on the main thread, so this Handler delivers there, and worker
	 * threads post these codes instead of touching dialogs or toasts themselves.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AIRFAIL:
				pd.dismiss();
				Toast.makeText(LinkEquipActivity.this, "获取空调列表失败，请重新获取", 3000).show();
				break;
			case TVFAIL:
				pd.dismiss();
				Toast.makeText(LinkEquipActivity.this, "获取电视列表失败，请重新获取", 3000).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity__link_equip);
		((LoveLinkUApplication) getApplication()).getActivityManager()
		.pushActivity(this);
		// pd must exist before any click, because the handler, the air path and onDestroy all call
		// it without a null check.
		pd=new ProgressDialog(LinkEquipActivity.this);
		pd.setMessage("正在连接。。。");
		initView();
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws, so the two must stay together.
		registerBroadcastReceiver();
	}

	private void initView() {
		btnLinkK = (Button) findViewById(R.id.btn_link_k);
		btnLinkK.setOnClickListener(this);
		btnLinkRobot = (Button) findViewById(R.id.btn_link_robot);
		btnLinkRobot.setOnClickListener(this);
		btnLinkRed=(Button) findViewById(R.id.btn_link_red);
		btnLinkRed.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText("连接设备");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}

	/**
	 * One listener serves both the screen buttons and the dialog buttons that popWindow wires to
	 * this same object, so ids from both layouts arrive here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_link_robot:// 链接机器人
			linkRobot();
			break;
		case R.id.btn_link_k:// 链接小K
			linkSmallK();
			break;
			
		case R.id.btn_link_red://连接红外
			popWindow();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.dialog_get_tv_btn:
			skipToTvList();
			break;
		case R.id.dialog_get_air_btn:
			skipToAirList();
			// pd shows while the air request runs. It closes on an AIRFAIL message, on the
			// no-device path, or in onDestroy once the list broadcast finishes the activity.
			pd.show();
			break;
		case R.id.dialog_get_model_btn_cancel:
			dialogForModel.dismiss();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Sends the infrared TV request off the main thread, because HttpUtil.doGet does network I/O.
	 * Unlike the air path it shows no progress dialog, and its catch only prints the stack trace.
	 */
	private void skipToTvList() {
		
		new Thread(new Runnable() {

            @Override
            public void run() {
               try {
                       //获得扫描的结果  
                       SharedPreferences preferences=getSharedPreferences("scanresult", MODE_PRIVATE);  
                      // A null value means no robot id has been saved yet; otherwise the stored
                      // string becomes deviceId in the request.
                      String scan=preferences.getString("scan", null); 
                      
                      if (scan==null) {
					// Toast 必须在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LinkEquipActivity.this, "请先连接机器人，之后才能连接红外", 3000).show();
						}
					});
				}else {
					// The request built below has the shape
					// {"active":[{"cmd":"6000","pos":"-1","dType":"2","tel":...}],"deviceId":scan}.
					JSONObject jo =new JSONObject();
					JSONArray ja =new JSONArray();
					JSONObject request =new JSONObject();
					
					jo.put("cmd", "6000");
					jo.put("pos", "-1");
					jo.put("dType", "2");
					jo.put("tel", LoveLinkUApplication.getInstance().getTelephone());
					ja.put(jo);
					request.put("active",ja );
					request.put("deviceId", scan);
					
					// The whole JSON is URL-encoded so braces, quotes and colons survive as the
					// jsonStr query value, for example { becomes %7B.
					String str =URLEncoder.encode(request.toString(),"UTF-8");
					String path =URLCreater.getUrl(2)+"?type=222"+"&jsonStr="+str;
					String result =HttpUtil.doGet(path);
					
					Log.i(TAG, "result1>>>"+str+"---"+path+" -"+ result);
					// A reply that is not JSON, or that has no issuccess field, throws and lands
					// in the catch below.
					JSONObject object =new JSONObject(result);
					
					//连接失败反馈
					String issuccess =object.getString("issuccess");
					Log.i("11111", issuccess);
						
					// Only the exact string "1" counts as success; on success this method does
					// nothing further.
					if (!issuccess.equals("1")) {
						mHandler.sendEmptyMessage(TVFAIL);
					}
				}
               } catch (Exception e) {
                   e.printStackTrace();
               }
            }
        }).start();
	}
	
	/**
	 * 连接机器人
	 */
	private void linkRobot() {
		Intent in = new Intent();
		in.setClass(LinkEquipActivity.this, LinkRobotActivity.class);
		startActivity(in);
		// Finishing drops this screen from the back stack, so leaving the next screen does not
		// return here.
		finish();
	}
	/**
	 * 连接小k
	 */
	private void linkSmallK() {

		Intent in = new Intent();
		in.setClass(LinkEquipActivity.this, LinkSmallKActivity.class);
		startActivity(in);
		finish();
	}
	
	/**
	 * Builds the dialog once and keeps it in dialogForModel; later calls only show it again with
	 * the same listeners.
	 */
	private void popWindow() {
		if (dialogForModel == null) {
			popViewForModel = LayoutInflater.from(this).inflate(
					R.layout.dialog_get_model_layout, null);
			popViewForModel.findViewById(R.id.dialog_get_tv_btn)
					.setOnClickListener(this);
			popViewForModel.findViewById(R.id.dialog_get_air_btn)
					.setOnClickListener(this);
			popViewForModel.findViewById(R.id.dialog_get_model_btn_cancel)
					.setOnClickListener(this);

			dialogForModel = new Dialog(this, R.style.CustomDialog);
			dialogForModel.setCanceledOnTouchOutside(true);
			dialogForModel.setContentView(popViewForModel);
			Window window = dialogForModel.getWindow();
			window.setWindowAnimations(R.style.AnimationBottonInBottomOut);// 添加动画
			WindowManager.LayoutParams wml = window.getAttributes();
			wml.width = WindowManager.LayoutParams.MATCH_PARENT;
			wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wml.gravity = Gravity.CENTER;
		}
		dialogForModel.show();
	}

	/**
	 * 扫描红外设备
	 */
	private void skipToAirList() {
		 // Builds the same request as the TV path. It also dismisses pd when no device is saved
		 // and sends AIRFAIL from the catch, so pd closes on any exception as well as on a failed
		 // reply.
		 new Thread(new Runnable() {
	 
	            @Override
	            public void run() {
	               try {
	                       //获得扫描的结果  
	                       SharedPreferences preferences=getSharedPreferences("scanresult", MODE_PRIVATE);  
	                      String scan=preferences.getString("scan", null); 
	                      
	                      if (scan==null) {
						// Toast 必须在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(LinkEquipActivity.this, "请先连接机器人，之后才能连接红外", 3000).show();
							}
						});
						// Returning here skips the request. pd is dismissed inside the posted
						// runnable because dialogs must be changed on the UI thread.
						return;
					}
							JSONObject jo =new JSONObject();
							JSONArray ja =new JSONArray();
							JSONObject request =new JSONObject();
							
							jo.put("cmd", "6000");
							jo.put("pos", "-1");
							jo.put("dType", "2");
							jo.put("tel", LoveLinkUApplication.getInstance().getTelephone());
							ja.put(jo);
							request.put("active",ja );
							request.put("deviceId", scan);
							
							String str =URLEncoder.encode(request.toString(),"UTF-8");
							String path =URLCreater.getUrl(2)+"?type=222"+"&jsonStr="+str;
							String result =HttpUtil.doGet(path);
							
							Log.i(TAG, "result1>>>"+str+"---"+path+" -"+ result);
							JSONObject object =new JSONObject(result);
							
							//连接失败反馈
							String issuccess =object.getString("issuccess");
							Log.i("11111", issuccess);
								
							if (!issuccess.equals("1")) {
								mHandler.sendEmptyMessage(AIRFAIL);
							}
					
	               } catch (Exception e) {
	                   e.printStackTrace();
	                   // Without this message an exception would leave pd showing, since the
	                   // thread itself never dismisses it.
	                   mHandler.sendEmptyMessage(AIRFAIL);
	               }
	            }
	        }).start();
	}

	/**
	 * Back always starts LoveIsLinkActivity and ends this one, instead of returning to whatever
	 * screen came before.
	 */
	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.setClass(LinkEquipActivity.this, LoveIsLinkActivity.class);
		startActivity(in);
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate and dismisses any dialog still showing, so
		// no dialog window outlives the activity.
		unregisterReceiver(mBroadcastReceiver);
		if (pd.isShowing()) {
			pd.dismiss();
		}
		if (dialogForModel!=null&&dialogForModel.isShowing()) {
			dialogForModel.dismiss();
		}
		super.onDestroy();
	}
	
	
	
	 private void registerBroadcastReceiver(){  
		 IntentFilter myIntentFilter = new IntentFilter();  
		    myIntentFilter.addAction("com.dev.list");  
		    //注册广播        
		    registerReceiver(mBroadcastReceiver, myIntentFilter); 
		    Log.e("reg", "servermain broad");
	    }  
	    /**
	     * As a field initializer it exists before onCreate runs registerBroadcastReceiver, even
	     * though it is declared below it.
	     */
	    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {   
	    	           
	    	                @Override  
	    	                public void onReceive(Context context, Intent intent) {                  
	    	                	if (intent.getAction().equals("com.dev.list")) {  
	    	                    // The list is stored in dataList only; the Intent built below
	    	                    // carries no extras to AirListActivity.
	    	                    dataList=intent.getStringArrayListExtra("dev");
	    	                    Log.i("111111111",dataList.toString() );
	    	                  
	    	                    Intent in = new Intent();
	    						in.setClass(LinkEquipActivity.this, AirListActivity.class);
	    						startActivity(in);
	    						finish();
	    	                	}
	    	                }

	    	            };

}
