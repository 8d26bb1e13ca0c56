// Stand-in for the Getui push SDK (no registry serves it): its PushManager.
// The client id is made once per install and kept in SharedPreferences. The push service itself
// can't be had: sendPassThrough, which only a test's own call uses, delivers a pass-through
// message to the app's receiver the way the service does (a broadcast on the app's push action
// with "action" 10001, "payload", "taskid" and "messageid").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	// 接收透传消息的广播Action（清单中PushDemoReceiver注册的Action）
	private static final String ACTION = "com.igexin.sdk.action.lovelink";
	// 透传消息
	private static final int GET_MSG_DATA = 10001;
	private static final String PREFS = "igexin_push";

	private static PushManager instance = new PushManager();
	private int taskCount;

	public static PushManager getInstance() {
		return instance;
	}

	/** 初始化：第一次时生成本次安装的clientid */
	public void initialize(Context context) {
		// Only a client id is made here and no push service is started, unlike Getui, so messages
		// arrive only through sendPassThrough.
		SharedPreferences sp = context.getSharedPreferences(PREFS, 0);
		if (sp.getString("clientid", null) == null) {
			sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** 本次安装的clientid，未初始化时为null */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS, 0).getString("clientid", null);
	}

	/** 透传消息回执：没有推送服务可回执，有taskid和messageid时返回true */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return taskid != null && messageid != null;
	}

	/** 仅供测试：像推送服务一样把一条透传消息广播给本应用的接收器 */
	public void sendPassThrough(Context context, byte[] payload) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_MSG_DATA);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", "task" + (++taskCount));
		intent.putExtra("messageid", UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}
}
