/*
 * Collects a question and an answer, checks that neither is empty after trimming, then uploads
 * them on a worker thread as URL-encoded JSON in a GET query. If the server reports success, a
 * matching MySpaceData is appended to the application-wide space list. The handler, running on the
 * UI thread, then returns to LoveIsSpaceActivity; on failure it shows a toast. The activity also
 * registers itself with the application's activity manager when it is created.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.MySpaceData;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.ConstantValues;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddQuestionActivity extends Activity implements View.OnClickListener {
	
	/**
	 * These are the message codes the upload thread posts to mHandler; they must match the cases
	 * in handleMessage.
	 */
	private  final static int ADDSUCCESS = 1;
	private  final static int ADDFAIL = 2;
	private  final static String TAG = "AddQuestionActivity";

	private ImageView ivBack;
	private TextView tvTitle;
	
	private Button btnSend;
	private EditText etRaise; //填写怎么向腾爱提问的
	private EditText etAnswer;//填写腾爱应该回答的问题
	/**
	 * questionStr and answerStr are written in onClick before validate runs, and the worker thread
	 * reads them later, so both must be set before submitToServer is called.
	 */
	private String questionStr;
	private String answerStr;
	private ArrayList<MySpaceData> spaceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addquestion);
		((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(this);
		initView();

	}

	private void initView() {
		
		etRaise = (EditText) findViewById(R.id.et_write_question);
		etAnswer = (EditText) findViewById(R.id.et_anser_question);
		btnSend = (Button) findViewById(R.id.btn_submmit);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle  = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText("添加爱的记录");
		btnSend.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				
		case R.id.iv_back://返回上一个界面
			onBackPressed();
			break;
		case R.id.btn_submmit://点击提交
			 // Trimming makes whitespace-only input such as "   " become "", so validate rejects
			 // it.
			 questionStr = etRaise.getText().toString().trim();
			 answerStr = etAnswer.getText().toString().trim();
			 Log.i(TAG, questionStr);
			 Log.i(TAG, answerStr);
			if (validate()) {
				submitToServer();
			}
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * 判断填写的提问和回答是否正确
	 */
	private boolean validate() {
		
		// The question is checked first, so if both fields are empty the user is only prompted for
		// the question.
		if (TextUtils.isEmpty(questionStr)) {
			Toast.makeText(this, "请输入你要写入的问题", 3000).show();
			return false;
		}
		if (TextUtils.isEmpty(answerStr)) {
			Toast.makeText(this, "请输入你要写入的答案", 3000).show();
			return false;
		}
		return true;
	
	}

	
	/**
	 * 点击返回键，直接退出到上一个界面
	 */
	@Override
	public void onBackPressed() {
		// This starts a new LoveIsSpaceActivity and finishes this screen, the same navigation as a
		// successful add.
		Intent in = new Intent();
		in.setClass(AddQuestionActivity.this, LoveIsSpaceActivity.class);
		startActivity(in);
		finish();
	}
	
	/**
	 * This handler is created on the UI thread, so startActivity and finish run there even though
	 * the upload thread posts the message. ADDSUCCESS goes back to the space; ADDFAIL says so.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDSUCCESS:
				Intent in = new Intent();
				in.setClass(AddQuestionActivity.this, LoveIsSpaceActivity.class);
				startActivity(in);
				finish();
				
				break;
			case ADDFAIL:
				Toast.makeText(AddQuestionActivity.this, "添加爱的纪念册失败，请重新添加", 3000).show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 所有数据填写完毕，向服务器发送
	 */
	private void submitToServer() {
		// Network I/O runs off the UI thread because Android throws NetworkOnMainThreadException
		// for network calls on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// This builds
					// {"arrays":[{"telephone":…,"memName":question,"memAnswer":answer,"memId":…}]}.
					// memId is copied from the first cached space entry, so an empty space list
					// throws here, and the catch block below reports it as a failed add.
					JSONObject addObject = new JSONObject();
					JSONArray addArray = new JSONArray();
					JSONObject addObject1= new JSONObject();
					addObject1.put("telephone", LoveLinkUApplication.getInstance().getTelephone());
					addObject1.put("memName", questionStr);
					addObject1.put("memAnswer", answerStr);
					addObject1.put("memId",LoveLinkUApplication.getInstance().getSpaceData().get(0).getMemId());
					addArray.put(addObject1);
					addObject.put("arrays", addArray);
					// Encoding lets the JSON's braces, quotes and Chinese text travel as a single
					// query value: for example, '{' becomes %7B and a space becomes '+'.
					String encodedJson = URLEncoder.encode(addObject.toString(),"UTF-8");
					
					// The request URL is the base from URLCreater.getUrl(2), followed by the
					// ADDMEMORIAL type and the encoded JSON in the jsonStr parameter.
					String path = URLCreater.getUrl(2)
							+ "?type=" + ConstantValues.ADDMEMORIAL + "&jsonStr=" + encodedJson;
					Log.i(TAG, "space  " + path);
					String resultSpace = HttpUtil.doGet(path);
					Log.i(TAG, "resultSpace  " + resultSpace);
					JSONObject backObject = new JSONObject(resultSpace);
					// getString throws if the reply has no "issuccess" key, and the catch block
					// turns that into ADDFAIL.
					String issuccess = backObject.getString("issuccess");
					// Only "1" updates the cache and navigates. "0" says the add failed.
					if (issuccess.equals("1")) {
						// The new entry repeats the values just sent, and it is written back
						// through setSpaceData so the application's cached list includes it.
						spaceData =  LoveLinkUApplication.getInstance().getSpaceData();
						MySpaceData mySpace = new MySpaceData();
						mySpace.setMemAnswer(answerStr);
						mySpace.setMemName(questionStr);
						mySpace.setMemId(LoveLinkUApplication.getInstance().getSpaceData().get(0).getMemId());
						mySpace.setTelephone(LoveLinkUApplication.getInstance().getTelephone());
						spaceData.add(mySpace);
						LoveLinkUApplication.getInstance().setSpaceData(spaceData);
						mHandler.sendEmptyMessage(ADDSUCCESS);
					}
					else if (issuccess.equals("0")) {
						mHandler.sendEmptyMessage(ADDFAIL);
				}
				
				}catch (Exception e) {
					// Network, JSON or missing-key failures say the add failed; the user stays on
					// this screen.
					e.printStackTrace();
					mHandler.sendEmptyMessage(ADDFAIL);
				}
				  
			}
			}).start();
		}
		
	}
