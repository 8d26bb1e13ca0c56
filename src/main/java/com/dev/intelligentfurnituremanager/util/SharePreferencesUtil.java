/*
 * Process-wide singleton that reads and writes the user name and password in the app's default
 * SharedPreferences. Each value is cached in a field on first read; each save updates the cache
 * and commits to storage. The static Context is the one from the first getSharePreferences call,
 * and later calls reuse it.
 */
package com.dev.intelligentfurnituremanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 首选项
 *
 */
public class SharePreferencesUtil {
	/**用户*/
	private static final String PRE_USER="USER";
	/**密码*/
	private static final String PRE_PWD="PWD";

	private String mUserName;
	private String mPassword;

	private static SharePreferencesUtil INSTANCE = null;
	private static Context mContext;
	public static SharePreferencesUtil getSharePreferences(Context context){
		// Only the first call stores its context; contexts passed in later calls are ignored.
		if(INSTANCE==null){
			mContext=context;
			INSTANCE=new SharePreferencesUtil();	
		}
		return INSTANCE;
	}
	
	/**
	 * 获取用户
	 * @return
     */
  	public String getUserName(){
  	   // Reads storage only while the cache is null. A missing key returns null, so storage is
  	   // checked again on each call until a value is saved.
  	   if(mUserName==null){
			 SharedPreferences setting= PreferenceManager
				   .getDefaultSharedPreferences(mContext);
   		   mUserName=setting.getString(PRE_USER, null);
		   }
   		return mUserName;
  	}
  	
  	/**
  	 * 填写用户
  	 * @param username
     */
  	public void  saveUserName(String username){
  		// The cache is set first, so getUserName sees the new value without reading storage again.
  		mUserName=username;
  		SharedPreferences setting= PreferenceManager
				.getDefaultSharedPreferences(mContext);
  		SharedPreferences.Editor editor=setting.edit();
  		editor.putString(PRE_USER, username);
  		// commit writes synchronously and blocks the caller until the write completes.
  		editor.commit();
  	}
  	
  	/**
  	 * 获取密码
  	 * @return
     */
  	public String getPassword() {
  	   if(mPassword==null){
  		   SharedPreferences setting= PreferenceManager
					.getDefaultSharedPreferences(mContext);
			mPassword=setting.getString(PRE_PWD, null);
			}
  		return mPassword;
  	}
  /**
   * 保存密码
   * @param password
     */
	public void  savePassword(String password){
		// Same pattern as saveUserName: the cache is updated, then a synchronous commit under the
		// PWD key.
		mPassword=password;
		SharedPreferences setting= PreferenceManager
				.getDefaultSharedPreferences(mContext);
 		SharedPreferences.Editor editor=setting.edit();
 		editor.putString(PRE_PWD, password);
  		editor.commit();
   	}
}
