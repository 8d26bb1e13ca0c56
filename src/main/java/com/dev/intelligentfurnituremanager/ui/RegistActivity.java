/*
 * Runs the sign-up screen: it reads the form, checks it locally, and sends it on a worker thread
 * as one URL-encoded JSON string in a GET request, going to LoginActivity on success. An optional
 * avatar goes from the camera or gallery through CropImageActivity, is saved as a PNG, uploaded on
 * another thread, and the server path that comes back is kept in topUrl, which the later
 * registration request includes. Worker threads never touch views directly; they post message
 * codes to mHandler, which shows toasts, the image and dialog changes on the UI thread. If the
 * user registers before an upload succeeds, topUrl is still null.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.ResultState;
import com.dev.intelligentfurnituremanager.cropimage.CropImageActivity;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.net.UploadUtil;
import com.dev.intelligentfurnituremanager.util.Base64;
import com.dev.intelligentfurnituremanager.util.SharePreferencesUtil;
import com.dev.intelligentfurnituremanager.view.RoundImageView;
import com.dev.intelligentfurnituremanager.util.ConstantValues;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RegistActivity";
	// 用户名输入框
	private EditText userName;
	// 密码输入框
	private EditText passWord;
	// 确认密码输入框
	private EditText repassWord;
	// 头像
	private RoundImageView headimg;
	// 电子邮箱
	private EditText emil;
	// 联系电话
	private EditText phone;
	// 喜爱图书
	private EditText book;
	// 喜爱音乐
	private EditText music;
	// 喜爱影视
	private EditText movie;
	// 返回按钮
	private Button btnCancel;
	// 注册按钮
	private Button regist;

	// 用户名
	private String userNameStr;
	/**
	 * These hold the form text that getInput copies on each register tap; validate and czRegist
	 * read these copies, not the EditTexts.
	 */
	private String passWordStr;
	private String repassWordStr;
	private String emilStr;
	private String phoneStr;
	private String musicStr;
	private String movieStr;
	private String bookStr;
	/**
	 * Server path of the uploaded avatar, written by the upload thread and read by czRegist and
	 * savePicToFile; it stays null until an upload succeeds.
	 */
	private String topUrl;

	// 以下是图像上传部分
	private static final int PHOTO_REQUEST_TAKEPHOTO = 11098;// 拍照
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart;
	 * they only need to differ from one another.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 11099;// 从相册中选择
	private static final int REQUEST_CODE_FOR_START_CROP = 11000;// 裁切原始图片

	private Uri photoUri;
	private View popViewForPic; // 添加Layout
	private Dialog dialogForPic;
	/**
	 * File the camera is told to write into; if it is null when the camera returns, that result is
	 * treated as a failure.
	 */
	private File tempFile;
	private String tempPath;
	private Bitmap photo;
	private String path;
	private File file;
	/**
	 * Local PNG written by setPicToView for upload; it is deleted once the upload succeeds.
	 */
	private File imgFile;
	/**
	 * Progress dialog opened by setPicToView during upload and closed by the PICSUCCESS or PICFAIL
	 * message.
	 */
	private ProgressDialog dialog;
	private static final int SET_PICTURE = 8888;
	private static final int PICSUCCESS = 202;// 上传图片成功
	private static final int PICFAIL = 203;// 上传图片失败

	/**
	 * Set by the registration thread before it posts REGIST_RESULT_ERR, or set to null when that
	 * thread hits an exception, so the handler can pick a message.
	 */
	private ResultState resultState;
	private static final int REGIST_RESULT_ERR = 100;
	private static final int REGIST_RESULT_OK = 101;

	/**
	 * Built as a field initializer, so it is tied to the UI thread's looper and handleMessage runs
	 * there; background threads only post codes to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGIST_RESULT_OK:
				finish2Other();
				break;
			case REGIST_RESULT_ERR:
				if (resultState != null) { // 其他失败
					// A value of 1 means success and never reaches here; 0, 3 and 4 get their own
					// toasts, and any other value gets the generic one.
					switch (resultState.issuccess) {
					case 0:
						toast("注册失败！手机号存在,请重新注册！");
						break;
					case 3:
						toast("注册失败！密码错误,请重新注册！");
						break;
					case 4:
						toast("注册失败！用户名错误,请重新注册！");
						break;
					default:
						toast("注册失败！请重新注册！");
						break;
					}
				} else {
					toast("注册失败！请重新注册！");
				}
				break;
			case IS_NAME_EXIST_OK:
				toast("当前用户名已经存在，请重新输入！");
				userName.setText("");
				userName.setHint(" 请输入用户名");
				break;
			case PICSUCCESS:
				Log.i("111", "pic success");
				// The upload is done, so the local copy is removed before the bitmap still held in
				// photo is shown and stored again under its server name.
				imgFile.delete();
				Log.i("222", "pic delete");
				dialog.dismiss();
				headimg.setImageBitmap(photo);
				savePicToFile();
				break;
			case PICFAIL:
				dialog.dismiss();
				Toast.makeText(RegistActivity.this, "上传图片失败，请重新上传",
						Toast.LENGTH_LONG).show();
				break;
			case SET_PICTURE:
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				headimg.setImageBitmap(photo);
				break;
			}
		}

	};

	/**
	 * Writes photo again as a full-quality PNG into the head folder, named after topUrl; for
	 * example, a topUrl of abc.png gives path/abc.png. Any write error is only printed.
	 */
	private void savePicToFile() {
		String pathStr = path + "/" + topUrl;
		Log.i("444", topUrl);
		Log.i("555", pathStr);
		File imgSave = new File(pathStr);
		Log.i("6666", imgSave.getAbsolutePath());
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imgSave);
			photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("333", "设置成功" + imgSave.exists());
	}

	/**
	 * Hides the title bar, adds this activity to the application's activity stack, makes sure the
	 * avatar folder exists, then looks up views and sets listeners; init must run before listener
	 * because listener uses the views that init finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		// 以下是图像上传部分
				path = Environment.getExternalStorageDirectory() + "/dongsys/head";
				// The folder in path is reused as the output folder by setPicToView and
				// savePicToFile. The result of mkdirs is not checked, so a failed create only
				// shows up later as a printed write error.
				file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
		}
		init();
		listener();
	}

	public void init() {
		userName = (EditText) findViewById(R.id.userName);
		passWord = (EditText) findViewById(R.id.passWord);
		repassWord = (EditText) findViewById(R.id.repassWord);
		headimg = (RoundImageView) findViewById(R.id.headimg);
		emil = (EditText) findViewById(R.id.emil);
		phone = (EditText) findViewById(R.id.phone);
		book = (EditText) findViewById(R.id.book);
		music = (EditText) findViewById(R.id.music);
		movie = (EditText) findViewById(R.id.movie);
		btnCancel = (Button) findViewById(R.id.btnMokacn);
		regist = (Button) findViewById(R.id.regist);
	}

	private void listener() {
		headimg.setOnClickListener(this);// 上传头像
		btnCancel.setOnClickListener(this);// 取消按钮
		regist.setOnClickListener(this);// 注册按钮
	}

	/**
	 * One listener serves the form's buttons and the picture dialog's three buttons; each dialog
	 * button closes the dialog after starting its action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_get_pic_btn_start_camera:
			startCamera();
			dialogForPic.dismiss();
			break;
		case R.id.dialog_get_pic_btn_select:
			selectPicture();
			dialogForPic.dismiss();
			break;
		case R.id.dialog_get_pic_btn_cancel:
			dialogForPic.dismiss();
			break;
		case R.id.btnMokacn:// 取消
			finish2Other();
			break;
		case R.id.headimg:// 图片选择
			showDialogForPic();
			break;
		case R.id.regist:// 注册
			// getInput must run first so that validate and czRegist see the text currently in the
			// fields.
			getInput();
			boolean validate = validate();
			if (validate) {
				czRegist();
			}
			break;
		}
	}

	/**
	 * 显示获取图片UI
	 */
	private void showDialogForPic() {
		// The dialog and its view are inflated once and reused on later taps of the avatar.
		if (dialogForPic == null) {
			popViewForPic = LayoutInflater.from(RegistActivity.this).inflate(
					R.layout.dialog_get_pic_layout, null);
			popViewForPic.findViewById(R.id.dialog_get_pic_btn_start_camera)
					.setOnClickListener(this);
			popViewForPic.findViewById(R.id.dialog_get_pic_btn_select)
					.setOnClickListener(this);
			popViewForPic.findViewById(R.id.dialog_get_pic_btn_cancel)
					.setOnClickListener(this);

			dialogForPic = new Dialog(RegistActivity.this,
					R.style.CustomDialog);
			dialogForPic.setCanceledOnTouchOutside(true);
			dialogForPic.setContentView(popViewForPic);

			Window window = dialogForPic.getWindow();
			window.setWindowAnimations(R.style.AnimationBottonInBottomOut);

			WindowManager.LayoutParams wml = window.getAttributes();
			wml.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wml.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			wml.gravity = Gravity.CENTER;
		}
		dialogForPic.show();
	}

	/**
	 * 启动相机
	 */
	private void startCamera() {
		// Builds a file in DCIM/Camera named from the formatted current time plus .jpg, then
		// passes its URI as EXTRA_OUTPUT so the camera saves the full image there;
		// onActivityResult later reads the result back through tempFile.
		try {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				File dataDir = Environment.getExternalStorageDirectory();
				File myDir = new File(dataDir, "/DCIM/Camera");
				myDir.mkdirs();
				String mDirectoryName = dataDir.toString() + "/DCIM/Camera";

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd-hhmmss", Locale.SIMPLIFIED_CHINESE);
				tempFile = new File(mDirectoryName, sdf.format(new Date())
						+ ".jpg");
				// Removes an existing file with the same name, as when two shots fall in the same
				// second.
				if (tempFile.isFile()) {
					tempFile.delete();
				}

				Uri imageFile = Uri.fromFile(tempFile);

				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFile);
				startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
			} else {

				Toast.makeText(this, "no sd card", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "设备启动失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动图片查看程序，获取图片
	 */
	private void selectPicture() {
		try {
			Log.i(TAG, "在执行selectPicture");
			// Asks any app that can open image content to return one; the chosen item arrives as a
			// URI in the PHOTO_REQUEST_GALLERY result.
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片文件查看程序启动失败!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 获取图片的本地路径
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the camera and gallery branches end in startPicCut with a file path, and the crop
		// result ends in setPicToView.
		if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
			if (tempFile == null || resultCode != RESULT_OK) {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			} else {
				tempPath = tempFile.getPath();
				startPicCut(tempPath);
			}
		} else if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data == null) {

				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			} else {
				photoUri = data.getData(); // 这里开始的第二部分，获取图片的路径：
				// The URI's path is used as is when it already looks like a file path, meaning it
				// has an image extension or starts with /mnt/. Otherwise the media store is
				// queried for the DATA column; for example, a path ending in a numeric id such as
				// /external/images/media/42 takes the query branch.
				tempPath = photoUri.getPath();
				Log.i(TAG, "photoUri" + tempPath);

				if (tempPath == null) {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				} else if (tempPath.endsWith(".jpg") || tempPath.endsWith(".png")
						|| tempPath.endsWith(".jpeg")
						|| tempPath.startsWith("/mnt/")) {

				} else { // 路径不是图片文件时，从媒体库中查询真实路径
					// 这里开始的第三部分，获取图片的路径：
					String[] proj = { MediaStore.Images.Media.DATA };
					// managedQuery ties the cursor to this activity's lifecycle, so it is not
					// closed here.
					Cursor actualimagecursor = managedQuery(photoUri, proj,
							null, null, null);
					if (actualimagecursor == null) {
						Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// moveToFirst returns false when the query found no rows, so reading the
					// column would fail.
					if (!actualimagecursor.moveToFirst()) {
						Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// 最后根据索引值获取图片路径
					tempPath = actualimagecursor
							.getString(actual_image_column_index);
				}
				startPicCut(tempPath);
			}
		} else if (requestCode == REQUEST_CODE_FOR_START_CROP) {
			if (data == null) {
				Toast.makeText(this, "传递失败", Toast.LENGTH_SHORT).show();
			} else if (data != null) {
				Log.i(TAG, "执行了requestCode");
				setPicToView(data);
			}
		}
	}

	/**
	 * 进入剪切程序
	 */
	public void startPicCut(String photoPath) {
		// Requests a square crop sized from the application's screen dimensions. setPicToView
		// reads the cropped file's path back from the same out_image_path extra.
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("input_image_path", photoPath);
		intent.putExtra("out_image_path", "");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", LoveLinkUApplication.SCREEN_HEIGHT);
		intent.putExtra("outputY", LoveLinkUApplication.SCREEN_WIDTH);
		intent.putExtra("scale", true);

		this.startActivityForResult(intent, REQUEST_CODE_FOR_START_CROP);
	}

	/**
	 * 处理剪切后的图片，并显示
	 * 
	 * @param picData
	 */
	private void setPicToView(Intent picData) {
		Log.i(TAG, "执行了setPicToView");
		Bundle bundle = picData.getExtras();
		// When the crop result has no extras, nothing happens, not even a toast.
		if (bundle != null) {
			String photopath = (String) bundle.get("out_image_path");
			photo = loadImage(photopath);
			if (photo != null) {
				// The progress dialog cannot be cancelled, so it stays up until the upload thread
				// posts PICSUCCESS or PICFAIL.
				dialog = ProgressDialog.show(this, "", "正在设置头像", true, false);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd-hhmmss", Locale.SIMPLIFIED_CHINESE);
				final String pathStr = path + "/" + sdf.format(new Date())
						+ ".png";
				imgFile = new File(pathStr);
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(imgFile);
					photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i(TAG, "保存用户图像的路径是>>>>>" + imgFile.toString());
			// Uploads to URLCreater.getUrl(3). A non-null reply is stored both in topUrl and under
			// the key pic in the picresult preferences before PICSUCCESS is posted; commit writes
			// synchronously, which is acceptable off the UI thread.
			new Thread(new Runnable() {// 上传图片线程
						@Override
						public void run() {
							topUrl = UploadUtil.uploadFile(imgFile,
									URLCreater.getUrl(3));
							if (topUrl != null) {
								// 将在服务器上的图片路径存入SharedPreference
								SharedPreferences sp = getSharedPreferences(
										"picresult", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("pic", topUrl);
								editor.commit();
								mHandler.sendEmptyMessage(PICSUCCESS);
							} else {
								mHandler.sendEmptyMessage(PICFAIL);
							}
						}
					}).start();
		}
	}

	/**
	 * 从路径中获取到缩略图
	 * 
	 * @param ipath
	 * @return
	 */
	public Bitmap loadImage(String ipath) {
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000 by 1000 image takes
		// about 2 MB rather than 4 MB. The method returns null when the file cannot be read or
		// decoded.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(ipath));
			return BitmapFactory.decodeStream(fis, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	// 获取输入框内的内容
	private void getInput() {
		// 用户名
		userNameStr = userName.getText().toString().trim();
		// 密码
		passWordStr = passWord.getText().toString().trim();
		// 确认密码
		repassWordStr = repassWord.getText().toString().trim();
		// 邮箱
		emilStr = emil.getText().toString().trim();
		// 电话
		phoneStr = phone.getText().toString().trim();
		// 喜爱书籍
		bookStr = book.getText().toString().trim();
		// 喜爱电影
		movieStr = movie.getText().toString().trim();
		// 喜爱音乐
		musicStr = music.getText().toString().trim();
	}

	// 输入合法性验证
	private boolean validate() {
		// The checks run in order and stop at the first failure, each with its own toast: empty
		// name, empty password, empty confirmation, mismatch, empty email, empty phone, then bad
		// phone format. Book, music and movie may be empty. Because getInput trims the input, a
		// password made only of spaces counts as empty.
		boolean isValidate = false;
		if (userNameStr == null || userNameStr.trim().equals("")) {
			toast("用户名不能为空！");
		} else if (passWordStr == null || passWordStr.trim().equals("")) {
			toast("密码不能为空！");
		} else if (repassWordStr == null || repassWordStr.trim().equals("")) {
			toast("确认密码不能为空！");
		} else if (!repassWordStr.equals(passWordStr)) {
			toast("两次密码输入不一致！");
		}
		// 形式上确认没有问题
		else {
			if (emilStr == null || emilStr.trim().equals("")) {
				toast("邮箱不能为空！");
			} else if (phoneStr == null || phoneStr.trim().equals("")) {
				toast("电话号码不能为空！");
			} else if (isMobileNO(phoneStr) == false) {
				toast("请检查，你输入的电话格式不对");
			} else {
				isValidate = true;
			}
		}
		return isValidate;
	}

	// 注册
	private void czRegist() {
		// The JSON build, network call and parsing all run on a worker thread, and the outcome is
		// passed back to mHandler as REGIST_RESULT_OK or REGIST_RESULT_ERR.
		final ProgressDialog pd = new ProgressDialog(RegistActivity.this);
		pd.setMessage("正在注册...");
		pd.show();
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					// userNameStr is overwritten with its Base64 form. A retry still sends the
					// plain name encoded once, because getInput reloads the field on every
					// register tap.
					userNameStr = Base64.getBase64(userNameStr);
					jsonObject.put("name", userNameStr);
					jsonObject.put("passwd", passWordStr);
					jsonObject.put("telephone", phoneStr);
					jsonObject.put("email", emilStr);
					jsonObject.put("loveBook", bookStr);
					jsonObject.put("loveMusic", musicStr);
					jsonObject.put("loveDy", movieStr);
					jsonObject.put("topUrl", topUrl);
					String jsonStr = jsonObject.toString();
					// Encoding the JSON keeps its braces, quotes and spaces inside the single
					// jsonStr parameter; for example, a space becomes + and { becomes %7B.
					String encodedJson = URLEncoder.encode(jsonStr, "UTF-8");
					String url = URLCreater.getUrl(1)
							+ "?type=" + ConstantValues.REGISTERTYPE + "&jsonStr="
							+ encodedJson;
					String result = HttpUtil.doGet(url);
					Log.i("sdkxxx", result);
					resultState = new ResultState();
					JSONObject resultJson = new JSONObject(result);
					// issuccess is read as a string and then parsed; a missing or non-numeric
					// value throws, which the catch below turns into REGIST_RESULT_ERR with
					// resultState null.
					String issuccess = resultJson.getString("issuccess");
					Log.i("sdkxxx", " " + issuccess);
					resultState.setIssuccess(Integer.valueOf(issuccess));
					// On success, the phone number is stored as the saved user name together with
					// the password.
					if (resultState != null && resultState.issuccess == 1) {
						System.out.println("resultState!=null");
						SharePreferencesUtil.getSharePreferences(
								RegistActivity.this).saveUserName(phoneStr);
						SharePreferencesUtil.getSharePreferences(
								RegistActivity.this).savePassword(passWordStr);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						mHandler.sendEmptyMessage(REGIST_RESULT_OK);// 注册成功
					} else {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						mHandler.sendEmptyMessage(REGIST_RESULT_ERR);// 注册失败
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Setting this to null makes the handler show the generic failure toast
					// instead of one picked by code.
					resultState = null;
					mHandler.sendEmptyMessage(REGIST_RESULT_ERR);// 注册失败
				}

			}

		});
		th.start();

	}

	/**
	 * 验证输入的手机号码
	 * 
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits that start with 13, 14 or 17 plus any digit, 15 plus any digit
		// except 4, or 180 or 185 to 189. For example, 13812345678 passes, while 15412345678 and
		// the 10-digit 1381234567 fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0,5-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * mHandler handles IS_NAME_EXIST_OK by showing a name-taken toast and clearing the name field.
	 */
	private static final int IS_NAME_EXIST_OK = 200;// 用户存在
	private static final int IS_NAME_EXIST_NO = 201;// 用户不存在

	private void toast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back sends the task to the background, opens LoginActivity and closes this screen; returning
	 * true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			finish2Other();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancel, back and a successful registration all leave through here, so this screen never
	 * remains under LoginActivity.
	 */
	private void finish2Other() {
		Intent it = new Intent();
		it.setClass(RegistActivity.this, LoginActivity.class);
		startActivity(it);
		finish();
	}
}
