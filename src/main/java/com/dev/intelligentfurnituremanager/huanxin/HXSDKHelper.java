package com.dev.intelligentfurnituremanager.huanxin;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信帮助类：the app's one entry to the Easemob chat SDK for leaving the chat server.
 */
public class HXSDKHelper {
	private static HXSDKHelper instance = null;

	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
		}
		return instance;
	}

	/**
	 * 环信退出，结果交给callback
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
