package com.dev.intelligentfurnituremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Test
	public void aRegisteredUserLogsInAndReachesHome() throws Exception {
		AppHost.loginNewUser();
		String phone = LoveLinkUApplication.getInstance().getTelephone();
		SQLiteDatabase db = new EAHelper(LoveLinkUApplication.getInstance()).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM customer", null);
		assertTrue(c.moveToFirst());
		c.close();
		assertTrue(LoveLinkUApplication.getInstance().getuId() != null);
		assertTrue(phone != null);
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		Activity login = AppHost.launch();
		String phone = AppHost.register("nick", "right1");
		AppHost.typeLogin(login, phone, "wrong1");
		AppHost.waitFor(() -> "登录失败,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) login.findViewById(R.id.passWord)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
