/*
 * Shows the signed-in user's profile and lets the user edit and save it. initData reads the email
 * and three favourites from the local customer table, and the nick from the application object,
 * into read-only labels. The first tap on the confirm label swaps each label for a prefilled edit
 * box. The second tap validates the boxes and calls sendInfoToServer, which posts the values from
 * a worker thread and reports back through mHandler. On success the handler restores the labels,
 * updates the application's nick and the local table, and refreshes the cached fields; isAltering
 * tracks edit mode and decides how back behaves.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.Base64;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AlterInfoActivity extends Activity implements View.OnClickListener{
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvNick;
	private TextView tvEmail;
	private TextView tvBook;
	private TextView tvMusic;
	private TextView tvFilm;
	private TextView tvAlter;
	private EditText etNick;
	private EditText etEmail;
	private EditText etBook;
	private EditText etMusic;
	private EditText etFilm;
	/**
	 * True from the first tap on the confirm label until a save succeeds. A failed save leaves it
	 * true so the user can correct the values and send again.
	 */
	private boolean isAltering = false;
	private static final int ALTERSUCCESS = 1;
	private static final int ALTERFAIL = 2;
	/**
	 * Trimmed edit-box values, captured in onClick just before the worker thread starts. The
	 * thread reads them, and the success handler copies them into the labels and into storage.
	 */
	private String nickStr;
	private String emailStr;
	private String bookStr;
	private String musicStr;
	private String filmStr;
	private String phoneStr;
	private ProgressDialog pd;
	private AlertDialog dialog;
	
	private SQLiteDatabase db;
	private EAHelper mOpenHelper;//创建对象
	/**
	 * Values last read from or saved to the customer table. They prefill the edit boxes each time
	 * edit mode starts.
	 */
	private String email;
	private String loveBook;
	private String loveMusic;
	private String loveDy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_alter_user_info);
		// Created before initView and initData so it already exists when a save is sent. onClick
		// shows it, and either handler message dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在修改中，请稍等...");
		initView();
		initData();
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		
		tvNick = (TextView) findViewById(R.id.tv_nick);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvBook = (TextView) findViewById(R.id.tv_book);
		tvMusic = (TextView) findViewById(R.id.tv_music);
		tvFilm = (TextView) findViewById(R.id.tv_film);
		
		etNick = (EditText) findViewById(R.id.et_nick);
		etEmail = (EditText) findViewById(R.id.et_email);
		etBook = (EditText) findViewById(R.id.et_book);
		etMusic = (EditText) findViewById(R.id.et_music);
		etFilm = (EditText) findViewById(R.id.et_film);
		
		tvAlter = (TextView) findViewById(R.id.tv_makesure);
	}
	
	private void initData() {
		mOpenHelper = new EAHelper(this);
		db = mOpenHelper.getWritableDatabase();
		
		// Every row is visited and each one overwrites the four fields, so with several rows the
		// last row wins. With no rows the fields stay null.
		Cursor cursor = db.rawQuery("select * from customer", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				email = cursor.getString(cursor.getColumnIndex("email"));
				loveBook = cursor.getString(cursor.getColumnIndex("loveBook"));
				loveMusic = cursor.getString(cursor.getColumnIndex("loveMusic"));
				loveDy = cursor.getString(cursor.getColumnIndex("loveDy"));
			}
		}
		Log.i("sdkxxx", "email:"+email+",+loveBook:"+loveBook+",loveMusic:"+loveMusic+",loveDy:"+loveDy);
		cursor.close();
		
		tvAlter.setVisibility(View.VISIBLE);
		tvAlter.setOnClickListener(this);
		
		tvTitle.setText("用户资料");
		ivBack.setOnClickListener(this);
		
		// Unlike the other labels, the nick comes from the application object and not from the
		// table.
		tvNick.setText(LoveLinkUApplication.getInstance().getUserNick());
		tvEmail.setText(email);
		tvBook.setText(loveBook);
		tvMusic.setText(loveMusic);
		tvFilm.setText(loveDy);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_makesure: {
			// First tap enters edit mode. The label becomes the save caption, and each read-only
			// label is hidden behind an edit box holding its current value.
			if (!isAltering) {
				tvAlter.setText("保存");
				isAltering = true;
				tvNick.setVisibility(View.GONE);
				etNick.setVisibility(View.VISIBLE);
				etNick.setText(LoveLinkUApplication.getInstance().getUserNick());

				tvEmail.setVisibility(View.GONE);
				etEmail.setVisibility(View.VISIBLE);
				etEmail.setText(email);
				
				tvBook.setVisibility(View.GONE);
				etBook.setVisibility(View.VISIBLE);
				etBook.setText(loveBook);
				
				tvMusic.setVisibility(View.GONE);
				etMusic.setVisibility(View.VISIBLE);
				etMusic.setText(loveMusic);
				
				tvFilm.setVisibility(View.GONE);
				etFilm.setVisibility(View.VISIBLE);
				etFilm.setText(loveDy);
			} else {
				// Second tap checks the boxes after trimming, in the order nick, email, book,
				// music, film. Only the first empty one gets a toast and nothing is sent; for
				// example, a filled nick with a blank email shows just the email message.
				nickStr = etNick.getText().toString().trim();
				emailStr = etEmail.getText().toString().trim();
				bookStr = etBook.getText().toString().trim();
				musicStr = etMusic.getText().toString().trim();
				filmStr = etFilm.getText().toString().trim();
				
				Log.i("sdkxxx", nickStr+";"+emailStr);
				if (TextUtils.isEmpty(nickStr)) {
					Toast.makeText(AlterInfoActivity.this, "昵称不能为空", 3000)
							.show();
				} else if (TextUtils.isEmpty(emailStr)) {
					Toast.makeText(AlterInfoActivity.this, "请填写邮箱", 3000).show();
				} else if (TextUtils.isEmpty(bookStr)) {
					Toast.makeText(AlterInfoActivity.this, "请填写书籍", 3000).show();
				} else if (TextUtils.isEmpty(musicStr)) {
					Toast.makeText(AlterInfoActivity.this, "请填写你喜欢的一首歌", 3000)
							.show();
				} else if (TextUtils.isEmpty(filmStr)) {
					Toast.makeText(AlterInfoActivity.this, "请填写你喜欢的一部电影名称", 3000)
							.show();
				} else {
					// 发到服务器端
					pd.show();
					sendInfoToServer();
				}
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a JSON object holding uId, the nick passed through Base64.getBase64, and the other
	 * four values. It URL-encodes the object as UTF-8 into the jsonStr query of a type 7 GET on a
	 * new thread, and results return only as ALTERSUCCESS or ALTERFAIL messages to mHandler.
	 */
	private void sendInfoToServer() {
		new Thread(new Runnable() {
			JSONObject jo;
			String jsonStr;
			String str;
			String path;

			@Override
			public void run() {
				try {
					Log.i("sdkxxx", "111111");
					jo = new JSONObject();
					jo.put("uId", LoveLinkUApplication.getInstance().getuId());
					String nick = Base64.getBase64(nickStr);
					jo.put("name", nick);
					jo.put("email", emailStr);
					jo.put("loveBook", bookStr);
					jo.put("loveMusic", musicStr);
					jo.put("loveDy", filmStr);
					
					jsonStr = jo.toString();
					str = URLEncoder.encode(jsonStr,"UTF-8");
					path = URLCreater.getUrl(2) + "?type="
							+ 7 + "&jsonStr=" + str;
					String result = HttpUtil.doGet(path);
					JSONObject jo1 = new JSONObject(result);
					// issuccess "1" means success; any other value, no issuccess, or a failed
					// request means failure.
					if (jo1.has("issuccess") && jo1.getString("issuccess").equals("1")) {
						mHandler.sendEmptyMessage(ALTERSUCCESS);
						//修改成功  修改本地数据库中的每个数据   
					} else {
						mHandler.sendEmptyMessage(ALTERFAIL);
					}
					Log.i("sdkxxx", "result" + result);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(ALTERFAIL);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread while the activity is constructed, so its messages run there and
	 * may touch views and the database.
	 */
	Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			if (db == null) {
				return; // the screen was destroyed while the request ran
			}
			switch(msg.what){
			// Restores the read-only view, shows the values just sent and updates the nick held by
			// the application. The other four fields are written to the local row matching the
			// user's telephone, and the next edit starts from them.
			case ALTERSUCCESS:
				pd.dismiss();
				isAltering = false;
				tvAlter.setText("修改");
				etNick.setVisibility(View.GONE);
				tvNick.setVisibility(View.VISIBLE);
				etEmail.setVisibility(View.GONE);
				tvEmail.setVisibility(View.VISIBLE);
				etBook.setVisibility(View.GONE);
				tvBook.setVisibility(View.VISIBLE);
				etMusic.setVisibility(View.GONE);
				tvMusic.setVisibility(View.VISIBLE);
				etFilm.setVisibility(View.GONE);
				tvFilm.setVisibility(View.VISIBLE);
				tvNick.setText(nickStr);
				tvEmail.setText(emailStr);
				tvBook.setText(bookStr);
				tvMusic.setText(musicStr);
				tvFilm.setText(filmStr);
				LoveLinkUApplication.getInstance().setUserNick(nickStr);
				//修改数据库中资料
				ContentValues values = new ContentValues();
				values.put("email", emailStr);
				values.put("loveBook", bookStr);
				values.put("loveMusic", musicStr);
				values.put("loveDy", filmStr);
				db.update("customer", values, "telephone=?", new String[]{(LoveLinkUApplication.getInstance().getTelephone())});
				email = emailStr;
				loveBook = bookStr;
				loveMusic = musicStr;
				loveDy = filmStr;
				
				break;
			// Failure keeps edit mode and the typed values, so the user can retry without
			// retyping.
			case ALTERFAIL:
				pd.dismiss();
				Toast.makeText(AlterInfoActivity.this, "修改失败，请重新修改", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed(){
		// While editing, leaving needs confirmation because unsaved edits are dropped. Confirm
		// opens the accounts screen and finishes this one; cancel only closes the dialog and stays
		// in edit mode.
		if (isAltering) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你正在修改相关信息，您确定现在退出吗?");
			builder.setTitle("提示");

			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent in = new Intent();
							in.setClass(AlterInfoActivity.this,
									ManagerAccountsInfoActivity.class);
							startActivity(in);
							finish();
						}
					});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			dialog.show();
		} else {
			Intent in = new Intent();
			in.setClass(this, ManagerAccountsInfoActivity.class);
			startActivity(in);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing db and setting it to null is what makes the handler's null check ignore a reply
		// that arrives after the screen is gone.
		if (db != null) {
			db.close();
			db = null;
		}
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;
		}
		// The dialog is dismissed and released only if it is still showing; otherwise pd keeps its
		// reference.
		if (pd != null && pd.isShowing()) {
			   pd.dismiss();
			   pd = null;
		}
	}
	
}
