/*
 * Edits one entry of the love-space list held by the application. The entry is chosen by the
 * position extra, and its question and answer prefill two edit boxes. Submit captures the trimmed
 * text, warns about an empty field and, when both fields are filled, sends the change from a
 * worker thread. A successful reply updates the list item and then leaves through onBackPressed,
 * which always opens LoveIsSpaceActivity and finishes this screen.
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

/***
 * 修改爱的记录
 */
public class AlterSpaceActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "AlterSpaceActivity";
	private static final int ALTERSUCCESS = 1;
	private ImageView ivBack; 
	private TextView tvContent;
	private EditText edAlterQuest;
	private EditText edAlterAnswer;
	private Button btnSubmit;
	private String questionStr;
	private String answerStr;
	
	private int position;
	private ArrayList<MySpaceData> spaceData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_alter_love_content);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		// Falls back to 1 when the extra is missing. initView and the send thread both index
		// spaceData with it, so it must be below the list size.
		position = getIntent().getIntExtra("position", 1);//得到从传过来的数值
		spaceData = LoveLinkUApplication.getInstance().getSpaceData();//拿到里面得数据   
		Log.i(TAG, "position>>>"+position);
		initView();
	}

	private void initView() {
		tvContent = (TextView) findViewById(R.id.tv_title_content);
		tvContent.setText("修改爱的记录");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		edAlterQuest = (EditText) findViewById(R.id.et_alter_question);
		// The question field is filled from getMemName() and the answer field from getMemAnswer().
		edAlterQuest.setText(spaceData.get(position).getMemName());//把我爱的问题显示出来
		edAlterAnswer = (EditText) findViewById(R.id.et_alter_anser);
		edAlterAnswer.setText(spaceData.get(position).getMemAnswer());//把我爱的回答显示出来

		btnSubmit = (Button) findViewById(R.id.btn_submmit);
		btnSubmit.setOnClickListener(this);
		
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_submmit:// 提交数据
			questionStr = edAlterQuest.getText().toString().trim();
			answerStr = edAlterAnswer.getText().toString().trim();
			// Both boxes are read again on every tap, so the values last typed are the ones
			// checked and sent.
			etIsNull();
			sendNewDataToServer();
			break;
		}
	}

	/**
	 * 发送修改后的记录(type 33,带memId),与爱的空间的修改相同;成功后回到爱的空间
	 */
	private void sendNewDataToServer() {
		// etIsNull只提示,空的内容在这里不发送
		if (TextUtils.isEmpty(questionStr) || TextUtils.isEmpty(answerStr)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 拼接json字符串,字段与界面的对应同initView: 问题框是memName,答案框是memAnswer
					JSONObject addObject = new JSONObject();
					JSONArray addArray = new JSONArray();
					JSONObject addObject1 = new JSONObject();
					addObject1.put("telephone", LoveLinkUApplication.getInstance().getTelephone());
					addObject1.put("memName", questionStr);
					addObject1.put("memAnswer", answerStr);
					// memId ties the request to the existing record. The body takes the form
					// {arrays:[{telephone, memName, memAnswer, memId}]}.
					addObject1.put("memId", spaceData.get(position).getMemId());
					addArray.put(addObject1);
					addObject.put("arrays", addArray);
					String encodedJson = URLEncoder.encode(addObject.toString(), "UTF-8");
					String path = URLCreater.getUrl(2) + "?type=" + ConstantValues.ADDMEMORIAL + "&jsonStr=" + encodedJson;
					String resultSpace = HttpUtil.doGet(path);
					Log.i(TAG, "resultSpace  " + resultSpace);
					JSONObject jsonResultSpace = new JSONObject(resultSpace);
					// getString throws when issuccess is absent, and that or any other exception
					// is only logged. A value other than "1" sends no message either, so in all
					// these cases the screen stays open with no notice.
					if (jsonResultSpace.getString("issuccess").equals("1")) {
						// The item is changed from the worker thread before the handler runs, so
						// the list already holds the new text when LoveIsSpaceActivity opens.
						spaceData.get(position).setMemAnswer(answerStr);
						spaceData.get(position).setMemName(questionStr);
						LoveLinkUApplication.getInstance().setSpaceData(spaceData);
						mHandler.sendEmptyMessage(ALTERSUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread. On success it reuses the back navigation to return to the list
	 * screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ALTERSUCCESS) {
				onBackPressed();
			}
		}
	};
	/**
	 * 检测设定的EditText是否为空
	 */
	private void etIsNull() {
		if (TextUtils.isEmpty(questionStr)) {
			Toast.makeText(AlterSpaceActivity.this, "不能把问题修改成空", 3000).show();
		} else if (TextUtils.isEmpty(answerStr)) {
			Toast.makeText(AlterSpaceActivity.this, "不能把答案修改成空", 3000).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		Intent in = new Intent();
		in.setClass(this, LoveIsSpaceActivity.class);
		startActivity(in);
		finish();
	}
}
