/*
 * Checks under Robolectric that the activity AppHost.launch returns is a LoginActivity running in
 * LoveLinkUApplication, and that its phone-number and password fields and its login and register
 * buttons carry the expected Chinese hint and label texts.
 */
package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.ui.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theLauncherShowsTheLoginScreen() throws Exception {
		Activity start = AppHost.launch();
		assertTrue(start instanceof LoginActivity);
		assertTrue(start.getApplication() instanceof LoveLinkUApplication);
		// assertEquals compares the whole string, so the leading space in both hints must also be
		// present in the layout text.
		assertEquals(" 请输入手机号", ((EditText) start.findViewById(R.id.userName)).getHint().toString());
		assertEquals(" 请输入密码", ((EditText) start.findViewById(R.id.passWord)).getHint().toString());
		assertEquals("登录", ((Button) start.findViewById(R.id.login)).getText().toString());
		assertEquals("注册", ((Button) start.findViewById(R.id.regesiter)).getText().toString());
	}
}
