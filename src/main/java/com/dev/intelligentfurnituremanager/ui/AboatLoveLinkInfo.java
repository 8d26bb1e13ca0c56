/*
 * Shows a fixed, HTML-formatted description under a title bar on a screen with no window title.
 * The back image and the system back key take the same path: both open LoveLinkIsSet and finish
 * this activity.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.intelligentfurnituremanager.R;

public class AboatLoveLinkInfo extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvCenter;
	private TextView tvShow;
	private String infoStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window.FEATURE_NO_TITLE must be requested before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_lovelink);
		// initView must run before initData, because initData calls methods on the views that
		// initView looks up; the other order would throw a NullPointerException.
		initView();
		initData();
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvCenter = (TextView) findViewById(R.id.tv_title_content);
		tvShow = (TextView) findViewById(R.id.tv_about_lovelink_info);
		
	}
	
	private void initData() {
		ivBack.setOnClickListener(this);
		tvCenter.setText("关于lovelinku");
		infoStr = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示例企业以爱链优声控小机器人的研发为支点,创新研发整体化声控智能家居服务,"
				+ "并经营高雅挚爱社区、社交电商等服务,以满足用户私人化精神、情感体验，促进与挚爱和家人的情感链接.<br>"
				+ "  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;爱链优绝不单做机器人，我们要让每一户用户都成为“精神贵族”，完成智能家具变革的同时，体会到“高雅和爱”，"
				+ "<br> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--因为，爱链接你我   ，只要有我，爱就在你身旁。";
		// Html.fromHtml turns the &nbsp; runs into paragraph indents and <br> into line breaks.
		tvShow.setText(Html.fromHtml(infoStr));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// This starts a fresh LoveLinkIsSet rather than popping back to whatever came before, and
		// finish removes this screen from the stack.
		Intent in = new Intent();
		in.setClass(AboatLoveLinkInfo.this, LoveLinkIsSet.class);
		startActivity(in);
		finish();
	}

}
