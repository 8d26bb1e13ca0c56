/*
 * Runs the phone-number login screen. A click checks the network and the input, shows a progress
 * dialog and starts czLogin on a worker thread, which calls the login service, rewrites the local
 * SQLite tables from the reply and then posts LOGIN or LOGINFAIL to mHandler on the UI thread.
 * LOGIN starts the avatar download if needed and then the chat-server login in hxLogin. On chat
 * success, the credentials are saved, updateCommand refreshes the word list in the background, and
 * MainActivity replaces this screen. The fields username, userpass, userImageUrl and isCached are
 * filled by the worker thread and read later by the handler and the callbacks.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.NetUtil;
import com.dev.intelligentfurnituremanager.util.SharePreferencesUtil;
import com.dev.intelligentfurnituremanager.view.RoundImageView;
import com.dev.intelligentfurnituremanager.util.ConstantValues;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private Button btnLogin;// 登录按钮
	private Button btnRegister;// 注册按钮
	/**
	 * Set true when a login starts and false when the progress dialog is cancelled; both
	 * chat-login callbacks return early when it is false, so cancelling the dialog stops the move
	 * to MainActivity and the error toast.
	 */
	private boolean progressShow;
	private EditText userName;
	private EditText passWord;
	private RoundImageView rvHeading;
	private SQLiteDatabase db;
	private Bitmap userBt;
	private EAHelper mOpenHelper;
	private String urlTop;
	/**
	 * Written by the czLogin worker before it posts LOGIN, so the handler sees the final value and
	 * skips the download when the avatar file already exists locally.
	 */
	private boolean isCached = false;
	// 环信
	public static final int REQUEST_CODE_SETNICK = 1;
	private ProgressDialog pd = null;
	private String username = null;
	private String userpass = null;
	public static final int LOGINSUCCESS = 102;
	public static final int LOGIN = 103;
	public static final int LOGINFAIL = 104;
	public static final int ADDIMG = 105;
	/**
	 * Avatar file name from the server's "topUrl"; it names both the remote file under "/temp/"
	 * and the local file under dongsys/head.
	 */
	private String userImageUrl;
	/**
	 * Created during construction on the main thread without an explicit Looper, so messages
	 * posted from worker threads are handled on the UI thread, where touching views and the dialog
	 * is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				try {
					// cachePic only starts a thread and returns, so hxLogin runs at once without
					// waiting for the download.
					if (!isCached) {
						cachePic();
					}
					hxLogin();
				} catch (Exception e) {
					// A failure after a successful server login clears both fields, while
					// LOGINFAIL below keeps the phone number and clears only the password.
					userName.getText().clear();
					passWord.getText().clear();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(LoginActivity.this, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case LOGINFAIL:
				passWord.getText().clear();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(LoginActivity.this, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		
		// Must run before init, which shows userBt in the avatar view; the file name comes from
		// the "pic" preference that czLogin saved at the last successful login.
		getPicFromFile();// 从本地文件中取出头像
		mOpenHelper = new EAHelper(LoginActivity.this);
		db = mOpenHelper.getWritableDatabase();
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// The dialog cannot be closed by touching outside it, so the cancel path is the one that
		// clears progressShow.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage("正在登陆...");
		init();
		listener();

	}

	/**
	 * Loads the avatar saved by cachePic. Nothing is decoded when the preference is missing or
	 * empty, when the path resolves outside dongsys/head, or when the file does not exist, and
	 * userBt then stays null.
	 */
	private void getPicFromFile() {
		SharedPreferences sp = getSharedPreferences("picresult", MODE_PRIVATE);
		urlTop = sp.getString("pic", null);
		Log.i("sdkxxx", "urlTop" + urlTop);
		if (urlTop != null && !urlTop.equals("")) {
			String path = Environment.getExternalStorageDirectory()
					+ "/dongsys/head/" + urlTop;
			Log.i("sdkxxx", "path" + path);
			File imgFile = new File(path);
			if (isInHeadFolder(imgFile) && imgFile.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(imgFile.getAbsolutePath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				userBt = BitmapFactory.decodeStream(fis);
			}
		}
	}

	/**
	 * Binds the views and pre-fills the phone and password fields from the values saved after the
	 * last successful chat login; a hint is shown instead only when the saved value is null.
	 */
	private void init() {
		btnRegister = (Button) findViewById(R.id.regesiter);
		btnLogin = (Button) findViewById(R.id.login);
		userName = (EditText) findViewById(R.id.userName);
		passWord = (EditText) findViewById(R.id.passWord);
		rvHeading = (RoundImageView) findViewById(R.id.headimg);
		if (userBt != null) {
			rvHeading.setImageBitmap(userBt);
		}
		if (SharePreferencesUtil.getSharePreferences(LoginActivity.this)
				.getUserName() != null) {
			userName.setText(SharePreferencesUtil
					.getSharePreferences(LoginActivity.this).getUserName());
		} else {
			userName.setHint(" 请输入手机号");
		}
		if (SharePreferencesUtil.getSharePreferences(LoginActivity.this)
				.getPassword() != null) {

			passWord.setText(SharePreferencesUtil
					.getSharePreferences(LoginActivity.this).getPassword());
		} else {
			passWord.setHint(" 请输入密码");
		}

	}

	private void listener() {
		// Login runs only when the device has a connection and validate passes; the dialog is
		// shown and progressShow set before the worker starts, so the callbacks see the flag as
		// true.
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("11111", "login");
				if (!NetUtil.isNetWorkConnected(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, "未连接网络", Toast.LENGTH_SHORT).show();

				} else {
					username = userName.getText().toString().trim();
					userpass = passWord.getText().toString().trim();
					if (validate(username, userpass)) {
						pd.show();
						progressShow = true;
						czLogin();
					}
				}
			}
		});
		// Opens the registration screen and finishes this one, so coming back from registration
		// does not return to this instance.
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(LoginActivity.this, RegistActivity.class);
				startActivity(it);
				finish();
			}
		});
	}

	/**
	 * Checks in a fixed order and shows only the first problem: empty phone, then empty password,
	 * then phone format. Input made only of spaces counts as empty.
	 */
	private boolean validate(String username, String password) {
		boolean flag = false;
		if (username != null && !username.trim().equals("")) {
			if (password != null && !password.trim().equals("")) {
				if (!isMobile(username)) {
					Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
				} else {
					flag = true;
				}
			} else {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * Accepts exactly 11 digits made of a 3-digit prefix plus 8 more digits. For example,
	 * "13812345678" matches through "13[0-9]", while "15412345678" and "18112345678" fail because
	 * 154 and 181 are excluded from their groups.
	 */
	public boolean isMobile(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0,5-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * The request sends the phone number and password as URL-encoded JSON in the query string.
	 * Only an "issuccess" value of "1" counts as success; a missing key, any other value, a
	 * network error or unparsable JSON all end in LOGINFAIL.
	 */
	private void czLogin() {
		Thread th = new Thread(new Runnable() {
			// Fields of the Runnable that collect values from the reply between the parsing steps
			// and the insert into customer.
			String name;
			String jsonStr;
			String str;
			String path;
			String uId;
			String loveDy;
			String loveMusic;
			String loveBook;
			String email;
			String ow;
			String telephone;
			String inteSum;
			String deviceId;
			String nameStr;

			@Override
			public void run() {

				try {
					JSONObject jo = new JSONObject();
					jo.put("telephone", username);
					jo.put("passwd", userpass);
					jsonStr = jo.toString();
					str = URLEncoder.encode(jsonStr, "UTF-8");

					path = URLCreater.getUrl(2) + "?type=" + ConstantValues.LOGINTYPE + "&jsonStr="
							+ str;

					String result = HttpUtil.doGet(path);
					Log.i("sdkxxx", "result" + result);
					JSONObject jp = new JSONObject(result);

					if (jp.has("issuccess")) {
						String issuccess = jp.getString("issuccess");
						if (issuccess.equals("1")) {

							// The customer table is emptied on every successful login, so it holds
							// only the row inserted at the end of this block.
							db.execSQL("DELETE FROM customer");

							if (jp.has("topUrl")) {
								userImageUrl = jp.getString("topUrl");
								isCached = isCacheBoolean(userImageUrl);
								Log.i("sdkxxx", "userImageUrl" + userImageUrl);
								Log.i("sdkxxx", "isCached" + isCached);
								SharedPreferences sp = getSharedPreferences(
										"picresult", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("pic", userImageUrl);
								editor.commit();
							}
							if (jp.has("name")) {
								name = jp.getString("name");
								Log.i("sdkxxx", name);
								LoveLinkUApplication.getInstance().setUserNick(
										name);
							}
							if (jp.has("inteSum")) {
								inteSum = jp.getString("inteSum");
							}
							if (jp.has("groupId")) {
								String groupId = jp.getString("groupId");
								Log.i("sdkxxx", groupId + "");
								LoveLinkUApplication.getInstance().setGroupId(
										groupId);

							}

							if (jp.has("ow")) {
								ow = jp.getString("ow");
							}

							if (jp.has("uId")) {
								uId = jp.getString("uId");
								Log.i("sdkxxx", "uId" + uId);
								LoveLinkUApplication.getInstance().setuId(uId);
							}

							// These four profile fields fall back to the placeholder text when the
							// reply lacks them. uId, ow, inteSum, telephone and deviceId have no
							// fallback and stay null, and ContentValues stores them as NULL.
							if (jp.has("loveDy")) {
								loveDy = jp.getString("loveDy");
							} else {
								loveDy = "未填写";
							}

							if (jp.has("loveMusic")) {
								loveMusic = jp.getString("loveMusic");
							} else {
								loveMusic = "未填写";
							}
							if (jp.has("loveBook")) {
								loveBook = jp.getString("loveBook");

							} else {
								loveBook = "未填写";
							}
							if (jp.has("email")) {
								email = jp.getString("email");
							} else {
								email = "未填写";
							}
							if (jp.has("telephone")) {
								telephone = jp.getString("telephone");
							}
							if (jp.has("deviceId")) {
								deviceId = jp.getString("deviceId");
							}

							// invitelist and grounp are cleared only when their arrays are present
							// in the reply; if a key is missing, the rows from an earlier login
							// stay.
							if (jp.has("senderArray")) {
								db.execSQL("DELETE FROM invitelist");
								String senderArray = jp
										.getString("senderArray");

								JSONArray sender_Array = new JSONArray(
										senderArray);
								if (sender_Array.length() > 0) {
									for (int i = 0; i < sender_Array.length(); i++) {
										ContentValues cv = new ContentValues();
										JSONObject invite = sender_Array
												.getJSONObject(i);
										String sender = invite.getString("sender");
										String telephone = invite
												.getString("telephone");
										String groupId = invite
												.getString("groupId");
										Log.i("sdkxxx", "sender:" + sender
												+ ";" + "telephone:" + telephone);

										cv.put("sender", sender);
										cv.put("telephone", telephone);
										cv.put("groupId", groupId);

										db.insert("invitelist", null, cv);

									}
								}

							}

							// An element that lacks any of the four keys throws, which jumps to
							// the catch and sends LOGINFAIL, leaving the grounp rows inserted so
							// far.
							if (jp.has("userArray")) {
								db.execSQL("DELETE FROM grounp");
								JSONArray child = jp.getJSONArray("userArray");
								if (child.length() > 0) {
									for (int i = 0; i < child.length(); i++) {
										JSONObject user = (JSONObject) child
												.get(i);
										String menNam = user
												.getString("userName");
										String menTel = user
												.getString("telephone");
										String menTop = user
												.getString("topUrl");
										String meninteSum = user
												.getString("inteSum");
										// A positional insert with no column names, so the table's
										// column order must be userName, telephone, topUrl,
										// inteSum.
										db.execSQL(
												"INSERT INTO grounp VALUES (?,?,?,?)",
												new Object[] { menNam, menTel,
														menTop, meninteSum });
									}
								}
							}

							// Example: a reply holding only {"issuccess":"1","name":"A"} gives a
							// customer row with the four placeholder fields, NULL everywhere else,
							// and the user nick set to "A".
							ContentValues content = new ContentValues();
							content.put("inteSum", inteSum);
							content.put("uId", uId);
							content.put("topUrl", userImageUrl);
							content.put("loveDy", loveDy);
							content.put("ow", ow);
							content.put("loveMusic", loveMusic);
							content.put("email", email);
							content.put("loveBook", loveBook);
							content.put("telephone", telephone);
							content.put("deviceId", deviceId);
							Log.i("sdkxxx", "inteSum:" + inteSum + "uId:"
									+ uId + ";topUrl:" + userImageUrl
									+ ";loveDy:" + loveDy + ";ow:" + ow
									+ ";loveMusic:" + loveMusic + ";email:"
									+ email + ";loveBook:" + loveBook
									+ ";telephone:" + telephone + ";deviceId:"
									+ deviceId

							);
							db.insert("customer", null, content);
							// Posted only after every database write above has finished, so the
							// code after LOGIN sees a complete customer row.
							mHandler.sendEmptyMessage(LOGIN);
						} else {
							// 用户名或密码错误
							mHandler.sendEmptyMessage(LOGINFAIL);

						}
					} else {
						mHandler.sendEmptyMessage(LOGINFAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGINFAIL);
				}
			}
		});
		th.start();

	}

	/**
	 * True only when the avatar file exists under dongsys/head and its resolved path stays inside
	 * that folder; a null name gives a path ending in "null", which normally does not exist.
	 */
	private boolean isCacheBoolean(String userImageUrl) {
		boolean isCache = false;
		String path = Environment.getExternalStorageDirectory()
				+ "/dongsys/head/" + userImageUrl;
		File imgFile = new File(path);
		if (isInHeadFolder(imgFile) && imgFile.exists()) {
			isCache = true;
		}
		return isCache;
	}

	/**
	 * Compares canonical paths, so a name with ".." segments that resolves outside dongsys/head
	 * returns false. The separator is appended so that a sibling folder such as "headX" does not
	 * pass the prefix test, and an IOException while resolving counts as outside.
	 */
	private boolean isInHeadFolder(File file) {
		try {
			String base = new File(Environment.getExternalStorageDirectory(),
					"dongsys/head").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads the avatar and writes it to dongsys/head on its own thread. Nothing else waits for
	 * it, and every failure is only printed.
	 */
	private void cachePic() {

		Log.i("sdkxxx", "正在执行中");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses the same base URL as the login request, with "/temp/" and the server-given
				// file name appended.
				String picPath = URLCreater.getUrl(2) + "/temp/"
						+ userImageUrl;
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet getRequest = new HttpGet(picPath);
					HttpResponse response = client.execute(getRequest);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						Log.i("sdkxxx", "请求成功");
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							InputStream is = null;
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							try {
								is = entity.getContent();
								byte[] buf = new byte[1024];
								int readBytes = -1;
								while ((readBytes = is.read(buf)) != -1) {
									baos.write(buf, 0, readBytes);
								}
							} finally {
								if (baos != null) {
									baos.close();
								}
								if (is != null) {
									is.close();
								}
							}
							// Closing a ByteArrayOutputStream has no effect on its contents, so
							// toByteArray still returns all the bytes read.
							byte[] imageArray = baos.toByteArray();
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									imageArray, 0, imageArray.length);
							String localPath = Environment
									.getExternalStorageDirectory()
									+ "/dongsys/head";
							String path = localPath + "/" + userImageUrl;
							Log.i("localPath", "localPath" + localPath);
							Log.i("sdkxxx", "path" + "请求成功" + path);
							File f = new File(path);
							// The path check runs before mkdirs, so no directory is created for a
							// name that resolves outside dongsys/head.
							if (!isInHeadFolder(f)) {
								return;
							}
							f.getParentFile().mkdirs();
							FileOutputStream out = null;
							try {
								out = new FileOutputStream(f);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							// The image is decoded and re-encoded as JPEG at quality 100 rather
							// than saved byte for byte, so the stored file is always JPEG whatever
							// the server sent.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									out);
							try {
								out.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Logs into the chat server with the account name "lovelink" plus the phone number and the
	 * same password, and continues the login flow from its callbacks.
	 */
	private void hxLogin() {
		Log.i("sdkxxx", "开始执行登入环信服务器");
		EMChatManager.getInstance().login("lovelink"+username, userpass, new EMCallBack() {// 回调
			@Override
			public void onSuccess() {
				// Checked again here because the user may have cancelled the dialog while the chat
				// login was running.
				if (!progressShow) {
					return;
				}
				// 登陆成功，保存用户名密码
				try {

					LoveLinkUApplication.getInstance().setTelephone(username);
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), "登入失败",
									Toast.LENGTH_LONG).show();

						}
					});
					return;
				}

				pd.dismiss();

				// The phone number and password are saved only after both the server login and the
				// chat login succeed; init reads them back on the next start.
				SharePreferencesUtil.getSharePreferences(LoginActivity.this)
						.saveUserName(username);
				SharePreferencesUtil.getSharePreferences(LoginActivity.this)
						.savePassword(userpass);

				// Started before this activity finishes; its thread opens its own database
				// connection, so the close in onDestroy does not affect it.
				updateCommand();

				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				if (!progressShow) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(),
								"登入失败:" + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	// 获取更新指令
	private void updateCommand() {
		// Sends the uId stored on the application to the update command and replaces the wordList
		// table with the returned "wordList" array; each row is inserted with or without "en"
		// depending on whether the element has that key.
		new Thread(new Runnable() {

			JSONObject joUpdate;
			String jsonUpdate;
			String updateStr;
			String updatePath;
			String updateResult;
			JSONObject jpUpdate;

			// 本页面关闭时会关掉db,这个线程用自己的连接
			SQLiteDatabase db = new EAHelper(getApplicationContext()).getWritableDatabase();

			@Override
			public void run() {
				joUpdate = new JSONObject();
				try {
					joUpdate.put("userId",
							LoveLinkUApplication.getInstance().getuId());
					jsonUpdate = joUpdate.toString();
					updateStr = URLEncoder.encode(jsonUpdate, "UTF-8");
					updatePath = URLCreater.getUrl(2) + "?type=" + ConstantValues.UPDATECOMMOND
							+ "&jsonStr=" + updateStr;

					updateResult = HttpUtil.doGet(updatePath);
					Log.i("sdkxxx", "updateResult" + updateResult);
					jpUpdate = new JSONObject(updateResult);

					// The table is emptied before parsing, so an error partway through leaves only
					// the rows inserted so far.
					if (jpUpdate.has("wordList")) {
						db.execSQL("DELETE FROM wordList");
						Log.i("sdkxxx", "111111111111");
						String cmList = jpUpdate.getString("wordList");
						JSONArray ja = new JSONArray(cmList);
						if (ja.length() > 0) {
							Log.i("sdkxxx", "2222222222");
							for (int i = 0; i < ja.length(); i++) {
								Log.i("sdkxxx", "333333333333");
								ContentValues cv = new ContentValues();
								JSONObject jpSingleCommand = ja
										.getJSONObject(i);
								// "status" arrives as a string and is parsed as an int; a
								// non-numeric value throws, ends the loop through the catch, and
								// the connection is still closed below.
								int status = Integer.valueOf(jpSingleCommand
										.getString("status"));
								String word = jpSingleCommand.getString("word");
								String kId = jpSingleCommand.getString("kId");

								Log.i("sdkxxx", status + "");
								Log.i("sdkxxx", word);
								Log.i("sdkxxx", kId);
								if (jpSingleCommand.has("en")) {
									String en = jpSingleCommand.getString("en");
									cv.put("status", status);
									cv.put("word", word);
									cv.put("kId", kId);
									cv.put("en", en);

									long row = db.insert("wordList", null, cv);

									Log.i("sdkxxx", "row" + row);

								} else {
									cv.put("status", status);
									cv.put("word", word);
									cv.put("kId", kId);
									long row = db.insert("wordList", null, cv);

									Log.i("sdkxxx", "row" + row);

								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try block so this thread's connection is closed on both success
				// and failure.
				db.close();
			}
		}).start();
	}

	/**
	 * A first press of Back (repeat count 0) ends the whole process instead of finishing the
	 * activity. For every other key the method returns false and skips the superclass handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			System.exit(0);
		}
		return false;
	}

	/**
	 * Closes the helper and this activity's connection and sets them to null, so a second call
	 * does nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;// 关闭数据库
		}
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
