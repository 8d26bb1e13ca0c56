/*
 * Shows one text article and lets the user push it to their group. onCreate opens the local
 * database, reads the title, fileName and textId extras, shows a progress dialog and starts a
 * worker that fetches the article body. It then prepares the image options and binds the views,
 * loading the picture from the server's temp path. mHandler, created on the main thread, renders
 * the fetched HTML, dismisses the dialog and shows push result toasts. Tapping the confirm label
 * runs sendInfoTo, which posts the push and, on success, stores the returned inteSum in the
 * customer row.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.ConstantValues;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CharacterActivity extends Activity implements View.OnClickListener{
	
	private ImageView ivBack;
	private ImageView ivShowImg;
	private TextView tvTitle;
	private TextView tvSend;
	private TextView tvActicleTitle;
	private TextView tvContent;
	private ProgressDialog pd;
	private String titleStr;
	private String fileName;
	private String textId;
	private DisplayImageOptions options;
	private String content;
	/**
	 * Message codes that the two worker threads send to mHandler.
	 */
	private static final int GETSUCCESS = 111;
	private static final int SENDSUCCESS = 666;
	private static final int SENDFAIL = 888;
	private SQLiteDatabase db; 
	private EAHelper mOpenHelper;//创建对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_character);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		mOpenHelper = new EAHelper(this);
    	db = mOpenHelper.getWritableDatabase();
		titleStr = getIntent().getStringExtra("title");
		fileName = getIntent().getStringExtra("fileName");
		textId = getIntent().getStringExtra("textId");
		
		Log.i("sdkxxx",titleStr);
		Log.i("sdkxxx",fileName);
		Log.i("sdkxxx",textId);
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在加载中，请稍等");
		pd.show();
		// Starting the fetch before init works because mHandler handles GETSUCCESS on the main
		// thread only after onCreate returns, by which point init has set tvContent. loadPic must
		// run before init, since init passes options to the image loader.
		sendDataThread();
		loadPic();
		init();
	}
	private void loadPic() {
		// The same loading image serves as the placeholder, the empty-URI image and the failure
		// image. Loaded images are cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.iv_loading_img)
		.showImageForEmptyUri(R.drawable.iv_loading_img)
		.showImageOnFail(R.drawable.iv_loading_img).cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
	//获取文字内容
	private void sendDataThread() {
		new Thread(new Runnable() {
			JSONObject jo;
			String path;
			String encodedJson;
			String resultSpace;
			@Override
			public void run() {
				try {
					// The body is {textId, type "1"}, URL-encoded as UTF-8 into jsonStr and sent
					// as request type 26.
					jo = new JSONObject();
					jo.put("textId", textId);
					jo.put("type", "1");
					encodedJson = URLEncoder.encode(jo.toString(), "UTF-8");
					path = URLCreater
							.getUrl(2)
							+ "?type="
							+ 26
							+ "&jsonStr=" + encodedJson;
					resultSpace = HttpUtil.doGet(path);
					Log.i("sdkxxx", "resultSpace"+resultSpace);
						// GETSUCCESS is sent only for a non-null reply that has a content key.
						// Otherwise, or on any exception, no message is sent and the progress
						// dialog stays showing.
						if (resultSpace != null) {
							JSONObject jo = new JSONObject(resultSpace);
							if (jo.has("content")) {
								content = jo.getString("content");
								mHandler.sendEmptyMessage(GETSUCCESS);
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
		Handler mHandler=new Handler(){
			
			@Override
			public void handleMessage(Message msg){

				switch(msg.what){
				case GETSUCCESS:
					// content holds HTML from the server, so it is rendered through Html.fromHtml
					// rather than shown as plain text.
					tvContent.setText(Html.fromHtml(content));
					pd.dismiss();
					break;
				case SENDSUCCESS:
					Toast.makeText(CharacterActivity.this, "推送成功", Toast.LENGTH_SHORT).show();
					break;
				case SENDFAIL:
					Toast.makeText(CharacterActivity.this, "推送失败", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		};

	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvActicleTitle = (TextView) findViewById(R.id.tv_acticle_title);
		tvTitle.setText("文字");
		tvActicleTitle.setText(titleStr);
		
		tvSend = (TextView) findViewById(R.id.tv_makesure);
		
		ivShowImg = (ImageView) findViewById(R.id.iv_character);
		tvContent = (TextView) findViewById(R.id.tv_character);
		ivBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		// fileName is appended to the server's file store path to build the image URL.
		ImageLoader.getInstance().displayImage(URLCreater.getUrl(2) + "/temp/"+fileName, ivShowImg, options); 
		
	}
	
	/**
	 * Back always opens LoveIsSpaceActivity and finishes this screen.
	 */
	@Override
	public void onBackPressed(){
		
		Intent in = new Intent();
		in.setClass(CharacterActivity.this,
				LoveIsSpaceActivity.class);
		startActivity(in);
		finish();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_makesure:
			sendInfoTo();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends groupid, title, fileId (the textId), type "1", telephone and userName as a SENDINFO
	 * request. If issuccess is "1" and inteSum is present, the customer row is updated and
	 * SENDSUCCESS follows; "1" without inteSum sends nothing. Any other issuccess value sends
	 * SENDFAIL, while a missing issuccess key or any exception is only logged.
	 */
	private void sendInfoTo() {
		
		new Thread(new Runnable() {
			String path;
			String encodedJson;
			String resultSend;

			@Override
			public void run() {
				try {

					JSONObject jsonObejct = new JSONObject();
					jsonObejct.put("groupid", LoveLinkUApplication.getInstance()
							.getGroupId());
					jsonObejct.put("title", titleStr);
					jsonObejct.put("fileId", textId);
					jsonObejct.put("type", "1");
					jsonObejct.put("telephone", LoveLinkUApplication
							.getInstance().getTelephone());
					jsonObejct.put("userName", LoveLinkUApplication.getInstance()
							.getUserNick());

					encodedJson = URLEncoder.encode(jsonObejct.toString(),
							"UTF-8");

					path = URLCreater.getUrl(2) + "?type="
							+ ConstantValues.SENDINFO + "&jsonStr=" + encodedJson;

					resultSend = HttpUtil.doGet(path);

					Log.i("sdkxxx", "推送返回的内容：" + resultSend);
					JSONObject jp = new JSONObject(resultSend);
					if (jp.has("issuccess")) {
						if (jp.getString("issuccess").equals("1")) {
							if (jp.has("inteSum")) {
								String inteSum = jp.getString("inteSum");
								ContentValues values = new ContentValues();
					    		// inteSum arrives as a string and is stored as an integer; for
					    		// example, "25" becomes 25. A non-numeric value throws here, so
					    		// neither toast appears.
					    		values.put("inteSum", Integer.valueOf(inteSum));
					    		db.update("customer", values, "telephone=?", new String[]{(LoveLinkUApplication.getInstance().getTelephone())});
								mHandler.sendEmptyMessage(SENDSUCCESS);
							}
						} else {
							mHandler.sendEmptyMessage(SENDFAIL);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}
