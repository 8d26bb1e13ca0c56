/*
 * Runs an account screen that shows the user's avatar, the group members and any pending
 * invitations, and lets the user change the avatar or remove a member. At start it loads the
 * cached avatar from external storage, using the name saved in the "picresult" preferences. It
 * also reads the grounp and invitelist tables into parallel lists that back two ListViews.
 * Changing the avatar goes through several steps: a dialog offers camera or gallery, the image is
 * cropped by CropImageActivity, the result is written to a PNG and uploaded on a worker thread,
 * and the profile update request is sent afterwards. Removing a member runs a server call on a
 * worker thread. Worker threads report back only through mHandler messages, and whichUser is the
 * member index shared between the dialog, the worker thread and the handler.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.AgreeFriendsAdapter;
import com.dev.intelligentfurnituremanager.adapter.GroupMemberAdapter;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.cropimage.CropImageActivity;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.net.UploadUtil;
import com.dev.intelligentfurnituremanager.view.RoundImageView;
import com.dev.intelligentfurnituremanager.util.ConstantValues;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ManagerAccountsInfoActivity extends Activity implements
		OnClickListener {
	private ImageView ivBack;
	private TextView tvCenter;
	private RoundImageView rvUser;
	private ListView lvFriends;
	private TextView tvAlterInfo;
	private Dialog dialogForPic;
	private Dialog dialogForDel;
	/**
	 * Parallel to groupUrl and groupTels: index i in all three lists describes the same grounp
	 * row, so any removal must use the same index in each list.
	 */
	private ArrayList<String> groupMem;
	private ArrayList<String> groupUrl;
	private ArrayList<String> groupTels;
	/**
	 * Parallel invitation lists read from invitelist (sender, telephone, groupId) and handed
	 * together to AgreeFriendsAdapter.
	 */
	private ArrayList<String> user_nick_array;
	private ArrayList<String> user_tel_array;
	private ArrayList<String> user_groupid_array;
	private View popViewForPic;
	private View popViewForDel;
	private Uri photoUri;
	private String path;
	private File file;
	/**
	 * Camera output file chosen before the camera starts; onActivityResult reads it back because
	 * the camera writes there instead of returning the image in the intent.
	 */
	private File tempFile;
	private String tempPath;
	/**
	 * Cropped bitmap: written to imgFile for upload, rewritten under the server name in
	 * savePicToFile, and shown once the profile update succeeds.
	 */
	private Bitmap photo;
	private Bitmap bitmapPic;
	/**
	 * Timestamped PNG that is uploaded; it is deleted once the upload succeeds.
	 */
	private File imgFile;
	/**
	 * Name returned by the upload. It is set on the worker thread and read on the main thread only
	 * after PICSUCCESS is handled, where it serves as the local file name and the value sent in
	 * the update request.
	 */
	private String topUrl;
	/**
	 * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 11098;
	private static final int PHOTO_REQUEST_GALLERY = 11099;
	private static final int REQUEST_CODE_FOR_START_CROP = 11000;
	/**
	 * Message codes sent from the worker threads to mHandler.
	 */
	private static final int PICSUCCESS = 0xCA;
	private static final int PICFAIL = 0xCB;
	private static final int INTERSUCCESS = 0xCC;
	private static final int SENDSUCCESS = 0xCD;
	private static final int SENDFAIL = 0xCE;
	private static final int NODEL = 0xCF;
	private static final int DELSUCCESS = 0xD0;
	private static final int DELFAIL = 0xD1;

	/**
	 * Progress dialog opened in setPicToView; it stays open through both network steps and is
	 * closed by PICFAIL, SENDFAIL or SENDSUCCESS.
	 */
	private ProgressDialog dialog;
	private GroupMemberAdapter groupAdapter;
	private ListView lvInvite;

	/**
	 * Position of the last tapped member, set before the delete dialog opens and used by the
	 * dialog text, delFriends, delFriendsFromDb and the list removals.
	 */
	private int whichUser = 0;
	private SQLiteDatabase db;
	private EAHelper mOPenHelper;

	/**
	 * Created while the activity is constructed on the main thread, so every message handled here
	 * runs on the UI thread, where views and adapters may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The order matters: drop the uploaded temp file, then store photo under the name
			// topUrl so getPicFromFile finds it next launch, then send the profile update that
			// ends with SENDSUCCESS or SENDFAIL.
			case PICSUCCESS:
				imgFile.delete();
				savePicToFile();
				alterInfo();
				break;
			case PICFAIL:
				dialog.dismiss();
				break;
			case SENDFAIL:
				dialog.dismiss();
				Toast.makeText(ManagerAccountsInfoActivity.this,
						"上传图片失败，请重新上传", 3000).show();
				break;
			case SENDSUCCESS:
				dialog.dismiss();
				rvUser.setImageBitmap(photo);
				Toast.makeText(ManagerAccountsInfoActivity.this, "上传图片成功",
						3000).show();
				break;
			// 删除好友消息
			case NODEL:
				dialogForDel.dismiss();
				Toast.makeText(ManagerAccountsInfoActivity.this,
						"只有群主才能删除好友，亲", 3000).show();
				break;
			// delFriendsFromDb must run before the removals because it reads
			// groupMem.get(whichUser); after removal that index points at the next member.
			case DELSUCCESS:
				dialogForDel.dismiss();
				delFriendsFromDb();
				groupMem.remove(whichUser);
				groupUrl.remove(whichUser);
				groupTels.remove(whichUser);
				groupAdapter.notifyDataSetChanged();
				break;
			case DELFAIL:
				dialogForDel.dismiss();
				Toast.makeText(ManagerAccountsInfoActivity.this,
						"删除失败，请重新操作", 3000).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Sends {uId, topUrl} as a GET request with type ALTERUSER. An empty reply or any exception
	 * gives SENDFAIL, issuccess "1" gives SENDSUCCESS, any other issuccess gives SENDFAIL, and a
	 * reply without issuccess sends no message.
	 */
	private void alterInfo() {
		Log.i("sdkxxx", "我在执行这个线程,哈哈哈");
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					
					JSONObject jo = new JSONObject();
					jo.put("uId", LoveLinkUApplication.getInstance().getuId());
					jo.put("topUrl", topUrl);

					// The JSON has braces and quotes, which must be percent-encoded to sit inside
					// the jsonStr query value, e.g. { becomes %7B and " becomes %22.
					String str = URLEncoder.encode(jo.toString(), "UTF-8");
					String path = URLCreater.getUrl(1) + "?type=" + ConstantValues.ALTERUSER
							+ "&jsonStr=" + str;
					String result = HttpUtil.doGet(path);
					Log.i("sdkxxx", "result" + result);
					if (TextUtils.isEmpty(result)) {
						mHandler.sendEmptyMessage(SENDFAIL);
					} else {
						JSONObject jo1 = new JSONObject(
								result);
						if (jo1.has("issuccess")) {
							if (jo1.getString("issuccess").equals("1")) {
								mHandler.sendEmptyMessage(SENDSUCCESS);
							} else {
								mHandler.sendEmptyMessage(SENDFAIL);
							}
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
					mHandler.sendEmptyMessage(SENDFAIL);
				}
			}
		}).start();
	}

	/**
	 * Writes photo as a full-quality PNG to dongsys/head/<topUrl>, the same path pattern
	 * getPicFromFile reads, overwriting any earlier file. Errors are only printed.
	 */
	private void savePicToFile() {
		String imgPath = Environment.getExternalStorageDirectory()
				+ "/dongsys/head/" + topUrl;
		File imgSave = new File(imgPath);
		if (!imgSave.exists()) {
			try {
				imgSave.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream stream;
		try {
			stream = new FileOutputStream(imgSave);
			photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * getPicFromFile and getDataFromDb fill the fields first, because initData binds bitmapPic and
	 * the lists to the views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manager_accounts);
		getPicFromFile();
		getDataFromDb();
		initView();
		initData();
	}

	/**
	 * Keeps the writable database in db for delFriendsFromDb; it is closed in onDestroy. All six
	 * lists are created even when a table is empty, so the adapters get empty lists rather than
	 * null.
	 */
	private void getDataFromDb() {
		mOPenHelper = new EAHelper(ManagerAccountsInfoActivity.this);
		db = mOPenHelper.getWritableDatabase();
		groupMem = new ArrayList<String>();
		groupUrl = new ArrayList<String>();
		groupTels = new ArrayList<String>();
		user_nick_array = new ArrayList<String>();
		user_tel_array = new ArrayList<String>();
		user_groupid_array = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select * from grounp", null);
		if (cursor.getCount() != 0) {
			// A new cursor starts before the first row, so moveToNext visits every row and stops
			// after the last.
			while (cursor.moveToNext()) {
				String userName = cursor.getString(cursor
						.getColumnIndex("userName"));
				String topUrl = cursor.getString(cursor
						.getColumnIndex("topUrl"));
				String telephone = cursor.getString(cursor
						.getColumnIndex("telephone"));
				groupMem.add(userName);
				groupUrl.add(topUrl);
				groupTels.add(telephone);
			}
		}

		// The cursor variable is reused for the invitation query.
		cursor = db.rawQuery("select * from invitelist", null);
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				String sender = cursor.getString(cursor.getColumnIndex("sender"));
				String telephone = cursor.getString(cursor
						.getColumnIndex("telephone"));
				String groupId = cursor.getString(cursor
						.getColumnIndex("groupId"));
				Log.i("sdkxxx", "sender:"+sender+",telephone:"+telephone+"groupId:"+groupId);
				user_nick_array.add(sender);
				user_tel_array.add(telephone);
				user_groupid_array.add(groupId);
			}
		}

		cursor.close();

	}

	/**
	 * Loads the cached avatar named by the "pic" preference. With no saved value, the string
	 * concatenation puts the text null at the end of the path. When no file exists, bitmapPic
	 * stays null and initData keeps the layout's default image.
	 */
	private void getPicFromFile() {
		SharedPreferences sp = getSharedPreferences("picresult", MODE_PRIVATE);
		String urlTop = sp.getString("pic", null);
		Log.i("sdkxxx", "在执行从文件里获取pic" + urlTop);
		String path = Environment.getExternalStorageDirectory()
				+ "/dongsys/head/" + urlTop;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bitmapPic = BitmapFactory.decodeStream(fis);
		}
	}

	private void initView() {

		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvCenter = (TextView) findViewById(R.id.tv_title_content);
		rvUser = (RoundImageView) findViewById(R.id.riv_img);
		lvFriends = (ListView) findViewById(R.id.lv_groud_friends);
		tvAlterInfo = (TextView) findViewById(R.id.tv_alter_info);
		lvInvite = (ListView) findViewById(R.id.lv_invite_friends);

	}

	private void initData() {

		if (bitmapPic != null) {
			rvUser.setImageBitmap(bitmapPic);
		}
		ivBack.setOnClickListener(this);
		tvCenter.setText("帐号管理");
		rvUser.setOnClickListener(this);
		tvAlterInfo.setOnClickListener(this);
		// getDataFromDb has always created groupMem by this point, so the member list and its tap
		// handler are always set up.
		if (groupMem != null) {
			groupAdapter = new GroupMemberAdapter(this, groupMem, groupUrl);
			lvFriends.setAdapter(groupAdapter);
			lvFriends.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Stored before the dialog opens, so the confirm button acts on this exact
					// member.
					whichUser = position;
					dialogForDelFriends();
				}

			});
		}

		// The invitation list gets an adapter only when there is at least one invitation.
		if (user_nick_array != null && user_nick_array.size() > 0) {
			AgreeFriendsAdapter agreeAdapter = new AgreeFriendsAdapter(this,
					user_nick_array, user_tel_array, user_groupid_array);
			lvInvite.setAdapter(agreeAdapter);
		}
	}

	/**
	 * 显示删除好友对话框
	 */
	private void dialogForDelFriends() {
		// The dialog is built once and reused; its buttons route to onClick. Only the text is
		// refreshed on each call, because whichUser changes between taps.
		if (dialogForDel == null) {
			popViewForDel = LayoutInflater.from(this).inflate(
					R.layout.dialog_for_del_friends, null);
			popViewForDel.findViewById(R.id.btn_myinfo_sure)
					.setOnClickListener(this);
			popViewForDel.findViewById(R.id.btn_myinfo_cancel)
					.setOnClickListener(this);
			dialogForDel = new Dialog(this, R.style.CustomDialog);
			dialogForDel.setCanceledOnTouchOutside(true);
			dialogForDel.setContentView(popViewForDel);
			Window window = dialogForDel.getWindow();
			window.setWindowAnimations(R.style.AnimationBottonInBottomOut);
			LayoutParams wml = window.getAttributes();
			wml.width = LayoutParams.WRAP_CONTENT;
			wml.height = LayoutParams.WRAP_CONTENT;
			wml.gravity = Gravity.CENTER;
		}
		TextView tvText = (TextView) popViewForDel
				.findViewById(R.id.tv_delete_text);
		tvText.setText("是否删除（" + groupMem.get(whichUser) + "）这个群友？");
		dialogForDel.show();
	}

	/**
	 * Single dispatcher, by view id, for the activity's views and for the buttons of both dialogs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.riv_img:
			showDialogForPic();
			break;
		case R.id.tv_alter_info:
			Intent in = new Intent();
			in.setClass(this, AlterInfoActivity.class);
			startActivity(in);
			// Finishing here replaces this screen with the edit screen instead of keeping it
			// underneath.
			finish();
			break;
		case R.id.btn_myinfo_sure:
			delFriends();
			break;
		case R.id.btn_myinfo_cancel:
			dialogForDel.dismiss();
			break;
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

		}
	}

	/**
	 * Sends groupId, the member's telephone as userId and the current user's telephone, with type
	 * GROUPREMOVE. issuccess "2" maps to NODEL, "1" to DELSUCCESS and "0" to DELFAIL. Any other
	 * value, a missing key or an exception sends nothing, and the confirm dialog stays open.
	 */
	private void delFriends() {

		new Thread(new Runnable() {
			String path;
			String str;
			String result;
			JSONObject jo;

			@Override
			public void run() {
				jo = new JSONObject();
				try {
					jo.put("groupId", LoveLinkUApplication.getInstance()
							.getGroupId());
					jo.put("userId", groupTels.get(whichUser));
					jo.put("telephone", LoveLinkUApplication.getInstance()
							.getTelephone());
					Log.i("sdkxxx", "groupId:"
							+ LoveLinkUApplication.getInstance().getGroupId()
							+ "userId:" + groupTels.get(whichUser)
							+ ";telephone"
							+ LoveLinkUApplication.getInstance().getTelephone());
					str = URLEncoder.encode(jo.toString(), "UTF-8");
					path = URLCreater.getUrl(1) + "?type=" + ConstantValues.GROUPREMOVE + "&jsonStr="
							+ str;
					result = HttpUtil.doGet(path);
					Log.i("sdkxxx", "result" + result);
					JSONObject jo1 = new JSONObject(result);
					if (jo1.has("issuccess")) {
						String issuccess = jo1.getString("issuccess");
						// issuccess为2说明只有群主才能删除好友
						if (issuccess.equals("2")) {
							mHandler.sendEmptyMessage(NODEL);
						}

						if (issuccess.equals("1")) {
							mHandler.sendEmptyMessage(DELSUCCESS);
						}

						if (issuccess.equals("0")) {
							mHandler.sendEmptyMessage(DELFAIL);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Back always opens LoveLinkIsSet and finishes this screen, rather than returning to whatever
	 * screen came before.
	 */
	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.setClass(this, LoveLinkIsSet.class);
		startActivity(in);
		finish();
	}

	/**
	 * Built once: full width, not closable by an outside touch, with its three buttons handled in
	 * onClick.
	 */
	private void showDialogForPic() {
		if (dialogForPic == null) {
			popViewForPic = LayoutInflater.from(this).inflate(
					R.layout.dialog_get_pic_layout, null);
			popViewForPic.findViewById(R.id.dialog_get_pic_btn_start_camera)
					.setOnClickListener(this);
			popViewForPic.findViewById(R.id.dialog_get_pic_btn_select)
					.setOnClickListener(this);
			popViewForPic.findViewById(R.id.dialog_get_pic_btn_cancel)
					.setOnClickListener(this);
			dialogForPic = new Dialog(this, R.style.CustomDialog);
			dialogForPic.setCanceledOnTouchOutside(false);
			dialogForPic.setContentView(popViewForPic);
			Window window = dialogForPic.getWindow();
			window.setWindowAnimations(R.style.AnimationBottonInBottomOut);
			LayoutParams wml = window.getAttributes();
			wml.width = LayoutParams.MATCH_PARENT;
			wml.height = LayoutParams.WRAP_CONTENT;
			wml.gravity = Gravity.CENTER;
		}
		dialogForPic.show();
	}

	/**
	 * Requires mounted external storage. The file is named by a timestamp under DCIM/Camera, and
	 * hh is the 12-hour field, so a file with the same name may already exist and is deleted
	 * first.
	 */
	private void startCamera() {
		try {
			// 启动系统相机，保存拍照图片。
			String status = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(status)) {
				File dataDir = Environment.getExternalStorageDirectory();
				File myDir = new File(dataDir, "/DCIM/Camera");
				myDir.mkdirs();
				String mDirectoryName = dataDir.toString() + "/DCIM/Camera";
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd-hhmmss", Locale.SIMPLIFIED_CHINESE);
				tempFile = new File(mDirectoryName, sdf.format(new Date())
						+ ".jpg");
				if (tempFile.isFile()) {
					tempFile.delete();
				}
				Uri imageFile = Uri.fromFile(tempFile);
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);// 相机Intent
				// With EXTRA_OUTPUT the camera writes the full image to tempFile, which is why the
				// result handler reads tempFile and not the returned data.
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
	 * 选择照片
	 */
	private void selectPicture() {
		try {
			Log.i("sdkxxx", "在执行selectPicture");
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent,
					ManagerAccountsInfoActivity.PHOTO_REQUEST_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片文件查看程序启动失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Camera and gallery results both become a file path passed to startPicCut; the crop result
	 * goes to setPicToView. Every missing result shows a failure toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
				photoUri = data.getData();
				tempPath = photoUri.getPath();
				Log.i("sdkxxx", "photoUri" + tempPath.toString());
				if (tempPath == null) {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				} else {
					if (!(tempPath.endsWith(".jpg")
							|| tempPath.endsWith(".png")
							|| tempPath.endsWith(".jpeg") || tempPath
								.startsWith("/mnt/"))) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(photoUri, proj,
								null, null, null);
						if (actualimagecursor == null) {
							Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
							return;
						} else {
							int actual_image_column_index = actualimagecursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							if (!actualimagecursor.moveToFirst()) {
								Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
								return;
							}
							tempPath = actualimagecursor
									.getString(actual_image_column_index);
						}
					}
					startPicCut(tempPath);
				}
			}
		} else if (requestCode == REQUEST_CODE_FOR_START_CROP) {

			if (data == null) {
				Toast.makeText(this, "传递失败", Toast.LENGTH_SHORT).show();

			} else if (data != null) {
				Log.i("sdkxxx", "执行了requestCode");
				setPicToView(data);
			}
		}
	}

	/**
	 * Asks CropImageActivity for a 1:1 crop of imgPath; the crop result comes back under
	 * REQUEST_CODE_FOR_START_CROP with an "out_image_path" extra.
	 */
	public void startPicCut(String imgPath) {

		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("input_image_path", imgPath);
		intent.putExtra("out_image_path", "");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", LoveLinkUApplication.SCREEN_HEIGHT);
		intent.putExtra("outputY", LoveLinkUApplication.SCREEN_WIDTH);
		intent.putExtra("scale", true);
		startActivityForResult(intent, REQUEST_CODE_FOR_START_CROP);
	}

	/**
	 * Loads the cropped file, saves it as a timestamped PNG and uploads it on a worker thread. A
	 * non-null upload result is saved as the "pic" preference and reported with PICSUCCESS; null
	 * gives PICFAIL.
	 */
	private void setPicToView(Intent picData) {
		Log.i("sdkxxx", "执行了setPicToView");
		Bundle bundle = picData.getExtras();
		if (bundle != null) {
			String photopath = (String) bundle
					.get("out_image_path");
			photo = loadImage(photopath);
			Log.i("sdkxxx", "photo" + photo);
			if (photo != null) {
				dialog = ProgressDialog.show(this, "", "正在设置头像", true, false);
				String pathStr = Environment.getExternalStorageDirectory()
						+ "/dongsys/head/"
						+ new SimpleDateFormat("yyyy-MM-dd-hhmmss",
								Locale.SIMPLIFIED_CHINESE).format(new Date())
						+ ".png";

				Log.i("sdkxxx", "我得到图片的路径pathStr:" + pathStr);
				imgFile = new File(pathStr);
				// Creates dongsys/head, which savePicToFile also writes into later.
				imgFile.getParentFile().mkdirs();
				FileOutputStream stream;
				try {
					stream = new FileOutputStream(imgFile);
					photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.flush();
					stream.close();
				} catch (Exception e1) {

					e1.printStackTrace();
				}
			} else {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i("sdkxxx", "保存用户图像的路径是>>>>>" + imgFile.toString());
			new Thread(new Runnable() {
				@Override
				public void run() {
					topUrl = UploadUtil.uploadFile(imgFile,
							URLCreater.getUrl(3));
					Log.i("sdkxxx", "topUrl" + topUrl);
					if (topUrl != null) {
						Log.i("sdkxxx", "topUrl" + topUrl);
						SharedPreferences sp = getSharedPreferences("picresult",
								MODE_PRIVATE);
						Editor editor = sp.edit();
						// clear removes every other key in this preferences file, leaving "pic" as
						// the only entry.
						editor.clear();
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
	 * 加载图片，避免OOM
	 * 
	 * @param ipath 图片路径
	 * @return 加载失败时返回null
	 */
	public Bitmap loadImage(final String ipath) {
		Bitmap result = null;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.RGB_565;// 表示16位位图 565代表对应三原色占的位数
		op.inPurgeable = true;
		op.inInputShareable = true;
		BufferedInputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(ipath));
			result = BitmapFactory.decodeStream(stream, null, op);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		}

		return result;

	}

	/**
	 * Releases the helper and the database opened in getDataFromDb.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOPenHelper != null) {
			mOPenHelper.close();
			mOPenHelper = null;
		}

		if (db != null && db.isOpen()) {

			db.close();
			db = null;
		}

	}

	/**
	 * The name is passed as a bound argument, and every grounp row with that userName is deleted,
	 * while only one entry is removed from the lists.
	 */
	private void delFriendsFromDb() {

		db.execSQL("delete from grounp where userName=?",
				new Object[] { groupMem.get(whichUser) });
		
	}

}
