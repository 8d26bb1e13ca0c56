/*
 * Shows the sharing screen: a fixed title, a back icon and a WebView that loads the server's
 * waterfall-list.html page for the current user id. The back icon and the system back key both
 * start LiftMainActivity and finish this activity.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.net.URLCreater;

/**
 * 爱的分享
 */
public class LoveIsShareActivity extends Activity  {

	/** 顶部标题 */
	private TextView tvTitle;
	/** 返回 */
	private ImageView ivBack;
	/** 用户晒出的礼物 */
	private WebView wvGift;

	/** 头部内容 */
	private String titleContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_love_share);
		LoveLinkUApplication app = (LoveLinkUApplication)getApplication();
		// Registers this screen with the application's activity manager before the views are set
		// up.
		app.getActivityManager().pushActivity(this);
		initView();
	
	}
	
	/**
	 * 设置查看去填充项
	 */
	private void initView() {
		
		// 设置头部标题内容
		tvTitle = (TextView)findViewById(R.id.tv_title_content);
		tvTitle.setText("爱的分享");
	
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//返回功能 返回事件
				Intent in = new Intent();
				in.setClass(LoveIsShareActivity.this, LiftMainActivity.class);
				startActivity(in);		
				finish();	
			}
		});
		
		wvGift = (WebView)findViewById(R.id.wv_share);
        wvGift.getSettings().setJavaScriptEnabled(true);
        wvGift.setWebViewClient(new webHelpClient());
        // The page address is the server base from URLCreater plus the uid from the application
        // singleton. It is the same page the gift screen loads, shown here in the wv_share view.
        wvGift.loadUrl(URLCreater.getServer() + "/ChatRoom/waterfall-list.html?uid="
                + LoveLinkUApplication.getInstance().getuId());
	}

	
	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.setClass(LoveIsShareActivity.this, LiftMainActivity.class);
		startActivity(in);		
		finish();
	}
	/**
	 * Returning true after calling loadUrl keeps every link the page follows inside this WebView.
	 */
	class webHelpClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {              
            view.loadUrl(url);  
            return true;  
        }                   
  
    }
}
