/*
 * Base activity that notifies the EaseMob chat manager each time a subclass screen resumes.
 */
package com.dev.intelligentfurnituremanager.huanxin;

import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends  FragmentActivity{

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
	
	
}
