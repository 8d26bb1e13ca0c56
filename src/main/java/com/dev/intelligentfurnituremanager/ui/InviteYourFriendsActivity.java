/*
 * Lets the user invite someone to their group by phone number. A tapped number is trimmed and
 * checked against a phone pattern. On a background thread, a JSON object of group id, recipient
 * and sender telephone is URL-encoded into a GET request, and the reply's issuccess code is turned
 * into a message for mHandler. mHandler dismisses the progress dialog and shows a toast on the
 * main thread. Cancel and back both return to RightMainActivity, passing the group id as "userId".
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.GroupMember;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.ConstantValues;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 邀请好友主界面
 */
public class InviteYourFriendsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Message codes the worker thread posts to mHandler; SEND_HOST (1003) is declared a few lines
	 * below.
	 */
	private static final int SENDSUCCESS = 1000;
	private static final int SENDFAIL = 1001;
	private static final int SENDALREADY = 1002;
	private ImageView ivCancel;
	private Button btnSend;
	private EditText etPhone;
	private String jsonStr;
	private String result;
	private String phoneStr;
	private String requestTopUrl;
	private String requsetUserName;
    private String userGroupId;
	public HashMap<Integer, GroupMember> groupMap;
	private int count;
	private String path;
	public HashMap<String, GroupMember> group;
	/**
	 * Set in onCreate so other code can reach the live screen.
	 */
	public static InviteYourFriendsActivity activityInstance = null;
	/**
	 * A new dialog is made for each request and it is nulled in onDestroy; the handler treats null
	 * as the sign that a reply should be dropped.
	 */
	private ProgressDialog pd = null;
	private static final int SEND_HOST=1003;

	/**
	 * Built during activity creation, so it is bound to the main thread's looper and may touch
	 * views and show toasts.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd == null) {
				return; // the screen was destroyed while the request ran
			}
			switch (msg.what) {
			case SENDSUCCESS:
				pd.dismiss();
				Toast.makeText(InviteYourFriendsActivity.this, "邀请好友消息已发出",
						Toast.LENGTH_LONG).show();
				break;
			case SENDFAIL:
				pd.dismiss();
				Toast.makeText(InviteYourFriendsActivity.this, "请检查网络，无法邀请好友",
						Toast.LENGTH_LONG).show();
				break;
			case SENDALREADY:
				pd.dismiss();
				Toast.makeText(InviteYourFriendsActivity.this, "该好友已邀请过",
						Toast.LENGTH_LONG).show();
				break;
			case SEND_HOST:
			    pd.dismiss();
                Toast.makeText(InviteYourFriendsActivity.this, "亲，你不是群主，无法邀请好友",
                    Toast.LENGTH_LONG).show();
                break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature cannot be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_friends);
		LoveLinkUApplication app = (LoveLinkUApplication) this.getApplication();
		app.getActivityManager().pushActivity(this);
		activityInstance = this;

		// Read once here and sent back as the "userId" extra when leaving this screen.
		userGroupId = LoveLinkUApplication.getInstance().getGroupId();
		initView();
	}

	private void initView() {
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		ivCancel.setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.et_enter_phnum);

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.iv_cancel:
			intent = new Intent();
			intent.putExtra("userId", userGroupId);
			intent.setClass(InviteYourFriendsActivity.this,
					RightMainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_send:
			// Trimmed so surrounding spaces neither pass the empty check nor fail the pattern.
			phoneStr = etPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				// 电话号码为空
				Toast.makeText(InviteYourFriendsActivity.this, "手机号不能为空", 3000)
						.show();
				break;
			}
			// 验证手机号格式
			if (validatePhone(phoneStr)) {
				requestToServer();
				break;
			} else {
				Toast.makeText(InviteYourFriendsActivity.this, "手机号的格式不对，请重新填写",
						3000).show();
			}
			break;
		}
	}

	private void requestToServer() {
		pd = new ProgressDialog(this);
		// A touch outside the dialog will not close it while the request runs.
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在邀请好友...");
		pd.show();
		// 访问网络
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject();
					// The group id is read again from the application here rather than from
					// userGroupId.
					jsonObject.put("groupId",LoveLinkUApplication.getInstance().getGroupId());
					jsonObject.put("reci",phoneStr);
					jsonObject.put("sender", LoveLinkUApplication.getInstance().getTelephone());
					jsonStr = jsonObject.toString();
					// The JSON's braces, quotes and commas are encoded so the whole object travels
					// as one jsonStr query value.
					String encodedJson=URLEncoder.encode(jsonStr,"UTF-8");// 编码
					String path=URLCreater.getUrl(2)+"?type="+ConstantValues.INVITE+"&jsonStr="+encodedJson;
					result = HttpUtil.doGet(path);
					Log.i("sdkxxx", "result"+result);
					// A null reply is reported the same way as a network failure.
					if (result != null) {
						JSONObject object = new JSONObject(result);

						if (object.has("issuccess")) {
							String issuccess = object
									.getString("issuccess");
							// Code "1" means sent, "3" means already invited, "2" means the sender
							// is not the group owner, and any other value counts as failure.
							if (issuccess.equals("1")) {
								mHandler.sendEmptyMessage(SENDSUCCESS);
							} else if(issuccess.equals("3")) {
								pd.dismiss();
								mHandler.sendEmptyMessage(SENDALREADY);
							}else if(issuccess.equals("2")){
								pd.dismiss();
								mHandler.sendEmptyMessage(SEND_HOST);
							}else{
							    mHandler.sendEmptyMessage(SENDFAIL);
							}
						} else {
							mHandler.sendEmptyMessage(SENDFAIL);

						}
					} else {
						mHandler.sendEmptyMessage(SENDFAIL);

					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SENDFAIL);
				}
			}
		}).start();

	}

	/**
	 * 验证手机号正则表达式
	 * 
	 * @param phone 待验证的号码
	 * @return 格式正确时返回 true
	 */
	private boolean validatePhone(String phone) {
		boolean flag = false;
		// For example, "13812345678" matches the first branch: 13 followed by nine digits.
		// "010-12345678" matches the second branch: 0, 1, one digit, an optional dash, then eight
		// digits. The last two branches also allow a dash and one to four extension digits.
		String phoneExpression = "((^(13|15|18)[0-9]{9}$)|" +
				"(^0[1,2]{1}\\d{1}-?\\d{8}$)|" +
				"(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|" +
				"(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|" +
				"(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";
		CharSequence inputStr = phone;
		Pattern pattern = Pattern.compile(phoneExpression);
		Matcher matcher = pattern.matcher(inputStr);
		// matches() tests the whole string, not a substring.
		if (matcher.matches()) {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		// Same return path as the cancel icon, so the previous screen gets the group id back.
		Intent intent = new Intent();
		intent.putExtra("userId", userGroupId);
		intent.setClass(InviteYourFriendsActivity.this,
				RightMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that arrives after this point then finds pd null and is ignored by the handler.
		if (pd != null) {
			pd = null;
		}
	}

}
