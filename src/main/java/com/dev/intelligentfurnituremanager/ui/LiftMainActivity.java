/*
 * Shows five touchable tiles and turns taps and swipes on them into screen changes. onTouch
 * records which tile a finger lifted from and forwards every event to a GestureDetector, whose tap
 * and fling callbacks call setClick or go back to MainActivity. For tiles 1, 2 and 4, data is
 * fetched over HTTP on a worker thread, written into local SQLite tables through the shared db,
 * and a message to mHandler dismisses the progress dialog and opens the next screen. A separate
 * thread started in onCreate refreshes the equiplist table in the background.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.KData;
import com.dev.intelligentfurnituremanager.bean.LifeData;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own gesture listener and the touch listener of all five tiles, so both
 * routes end in the same callbacks.
 */
public class LiftMainActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	/**
	 * Created in onResume, so a fresh detector replaces the old one each time the activity
	 * resumes.
	 */
	private GestureDetector detector;
	private LinearLayout ilink, lovlife, logift, losp, loveshare;
	// Tile the last touch was released on (1..5), -1 when none
	private int clickItem = -1;
	private static final String TAG = "LiftMainActivity";
	/**
	 * Message codes handled by mHandler. SPACE is passed to LoveIsSpaceActivity.getDataForSpace so
	 * that loader posts it back here.
	 */
	private static final int LIFESUCCESS = 4;
	public static final int SPACE = 3;
	public static final int EQUIPSUCCESS = 2;

	private String uId;
	/**
	 * Built by getDataForLife and handed to the application object before the life screen opens.
	 */
	private LifeData lifeData;
	private ArrayList<KData> kDataList;
	private EAHelper mOpenHelper;
	/**
	 * Opened once in onCreate and shared by the main thread and every worker thread started here.
	 */
	private SQLiteDatabase db;
	private ProgressDialog pd = null;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and start activities. Each case dismisses the dialog, opens its screen and finishes
	 * this one.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EQUIPSUCCESS:
				pd.dismiss();
				Intent lovelink = new Intent();
				lovelink.setClass(LiftMainActivity.this, LoveIsLinkActivity.class);
				startActivity(lovelink);
				LiftMainActivity.this.finish();
				break;
			case LIFESUCCESS:
				pd.dismiss();
				Intent life = new Intent();
				life.setClass(LiftMainActivity.this, LoveIsLifeActivity.class);
				startActivity(life);
				LiftMainActivity.this.finish();
				break;
			case SPACE:
				pd.dismiss();
				Intent space = new Intent();
				space.setClass(LiftMainActivity.this, LoveIsSpaceActivity.class);
				startActivity(space);
				LiftMainActivity.this.finish();
				break;
			}
		}

	};
	/**
	 * Raw response from GetListThread.
	 */
	private String result;

	/**
	 * Requests the device-name list (type=555) and mirrors it into equiplist. A failed request or
	 * parse is only printed, with no message to the user.
	 */
	class GetListThread extends Thread {
		@Override
		public void run() {
			String path = URLCreater.getUrl(2) + "?type=555";
			try {
				result = HttpUtil.doGet(path);
				Log.i("sdkxxx", result);
				JSONObject json = new JSONObject(result);
				String devNameList = json.getString("devNameList");
				JSONArray ja = new JSONArray(devNameList);
				
				// Runs only after devNameList has been parsed, so a bad response keeps the old
				// rows. An empty array leaves the table empty, and a failure partway through the
				// inserts keeps the rows written so far.
				db.execSQL("DELETE FROM equiplist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject object = ja.getJSONObject(i);
					String deviceName = object.getString("deviceName");
					String deviceId = object.getString("deviceId");
					db.execSQL(
							"INSERT INTO equiplist VALUES (?,?)",
							new Object[] { deviceName, deviceId });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lift_main);
		((LoveLinkUApplication) this.getApplication()).getActivityManager().pushActivity(this);

		mOpenHelper = new EAHelper(this);
		db = mOpenHelper.getWritableDatabase();

		// Only created here. setClick shows it, and touches outside it do not cancel it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在跳转中...");
		// Runs alongside the user's taps. Nothing waits for it to finish.
		new GetListThread().start();

		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no tile consumed reach here. clickItem is not changed on this path.
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The detector reports a later fling or tap only when onDown has claimed the gesture by
		// returning true.
		return true;
	}

	protected void onResume() {
		this.detector = new GestureDetector(this);
		Log.e("GestureDetector", "GestureDetector");
		super.onResume();
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println(e1.getX());
		// A leftward swipe of more than 90 pixels goes back. For example, 400 to 250 gives 150 and
		// opens MainActivity. A shorter or rightward fling counts as a tap on clickItem.
		if (e1.getX() - e2.getX() > 90) {
			Intent it = new Intent();
			it.setClass(LiftMainActivity.this, MainActivity.class);
			startActivity(it);
			this.finish();
			// Called right after startActivity and finish, so the slide animation is used for this
			// transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			setClick();
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		setClick();
		System.out.println("单击");
		return true;
	}

	/**
	 * The dialog is shown before the switch. Cases 1, 2 and 4 load data on a background thread
	 * (case 4 through the space's own load, which settings uses too),
	 * and mHandler dismisses the dialog when the data arrives. Cases 3 and 5 open their screen
	 * directly.
	 */
	private void setClick() {
		pd.show();
		// clickItem holds the tile that onTouch set on the finger-up event that triggered this
		// call.
		switch (clickItem) {
		case 1:
			getDataForLink();
			break;
		case 2:
			getDataForLife();
			break;
		case 3:
			Intent changeToLoveGift = new Intent(LiftMainActivity.this,
					LoveIsGiftActivty.class);
			startActivity(changeToLoveGift);
			this.finish();
			break;
		case 4:
			LoveIsSpaceActivity.getDataForSpace(mHandler, SPACE);
			break;
		case 5:
			Intent changeToLoveShare = new Intent(LiftMainActivity.this,
					LoveIsShareActivity.class);
			startActivity(changeToLoveShare);
			this.finish();
			break;
		default:
			pd.dismiss(); // 没点在任何一项上
			break;
		}

	}

	/**
	 * Any action other than ACTION_UP resets clickItem to -1. A finger-up event sets the number of
	 * the tile whose listener received it. For example, down then up on lovlife gives -1 and then
	 * 2, and the tap leads setClick to load life data. An up event on any other view keeps the -1
	 * left by the earlier events.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId() == R.id.ilink) {
				this.clickItem = 1;
			} else {
				if (v.getId() == R.id.lovlife) {
					this.clickItem = 2;
				} else {
					if (v.getId() == R.id.logift) {
						this.clickItem = 3;
					} else {
						if (v.getId() == R.id.losp) {
							this.clickItem = 4;
						} else {
							if (v.getId() == R.id.loshare) {
								this.clickItem = 5;
							}
						}
					}
				}
			}
			System.out.println("ontouch " + clickItem);
			// The detector fires onSingleTapUp or onFling during this call, so clickItem must
			// already be set.
			result = detector.onTouchEvent(event);
		} else {
			this.clickItem = -1;
			System.out.println("ontouch " + clickItem);
			result = detector.onTouchEvent(event);
		}
		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press (repeat count 0) is consumed and goes to MainActivity. Repeats
		// from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent it = new Intent();
			it.setClass(LiftMainActivity.this, MainActivity.class);
			startActivity(it);
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
				System.out.println("action up");
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void init() {
		ilink = (LinearLayout) this.findViewById(R.id.ilink);
		lovlife = (LinearLayout) this.findViewById(R.id.lovlife);
		losp = (LinearLayout) this.findViewById(R.id.losp);
		logift = (LinearLayout) this.findViewById(R.id.logift);
		loveshare = (LinearLayout) this.findViewById(R.id.loshare);
		// Listeners can be attached only after the views have been looked up above.
		listener();
	}

	private void listener() {
		ilink.setOnTouchListener(this);
		lovlife.setOnTouchListener(this);
		logift.setOnTouchListener(this);
		losp.setOnTouchListener(this);
		loveshare.setOnTouchListener(this);
	}

	/**
	 * synchronized covers only starting the thread. The request and database writes run
	 * unsynchronized on the new thread. The telephone number is sent as JSON with type=6, and
	 * devList, irList and thList are mirrored into devlist, irlist and thlist.
	 */
	private synchronized void getDataForLink() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				uId = LoveLinkUApplication.getInstance().getuId();
				try {
					JSONObject jo = new JSONObject();
					jo
							.put("telephone", LoveLinkUApplication.getInstance()
									.getTelephone());
					// The JSON contains braces and quotes, so it is URL-encoded as UTF-8 before
					// going into the query string.
					String encodedJson = URLEncoder.encode(jo.toString(), "UTF-8");
					String path = URLCreater.getUrl(2) + "?type=6" + "&jsonStr="
							+ encodedJson;
					String result = HttpUtil.doGet(path);
					Log.i("sdkxxx", "点击爱的连接返回的数据:" + result);
					JSONObject root = new JSONObject(result);
					if (root.has("devList")) {
						String devList = root.getString("devList");
						JSONArray ja = new JSONArray(devList);
						// An empty devList leaves the existing devlist rows in place, because the
						// delete happens only inside this check.
						if(ja.length() > 0) {
							Log.i("4444444", "come on");
							db.execSQL("DELETE FROM devlist");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject object = ja.getJSONObject(i);
								String devId = object.getString("devId");
								Log.i("sdkxxx", "devId" + devId);
								String mac = object.getString("mac");
								String elicName = object.getString("elicName");
								String type = object.getString("type");
								String devpassword = object
										.getString("devpassword");
								String status = object.getString("status");
								String kStatus = object.getString("kStatus");
								String devYp = object.getString("devYp");
								String kId = object.getString("kId");
								// The nine values go in the table's column order. A missing key
								// makes getString throw, which ends the thread in the catch with
								// the rows inserted so far kept.
								db
										.execSQL(
												"INSERT INTO devlist VALUES (?,?,?,?,?,?,?,?,?)",
												new Object[] { devId, mac,
														elicName, type,
														devpassword, status,
														kStatus, devYp, kId });
							}
						}
					}
					if (root.has("irList")) {
						String irList = root.getString("irList");
						Log.i("sdkxxx", "irList" + irList);
						JSONArray ja = new JSONArray(irList);
						// As with devList, an empty irList keeps the old irlist rows.
						if(ja.length() > 0) {
							db.execSQL("DELETE FROM irlist");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject object = ja.getJSONObject(i);
								String irtype = object.getString("irtype");
								String irrow = object.getString("irrow");
								String irkey = object.getString("irkey");
								String status = object.getString("status");
								String devicegroupId = object
										.getString("devicegroupId");
								String telephone = object
										.getString("telephone");
								db
										.execSQL(
												"INSERT INTO irlist VALUES (?,?,?,?,?,?)",
												new Object[] { irtype, irrow,
														irkey, status,
														devicegroupId,
														telephone });
							}
						}
					}
					if (root.has("thList")) {
						// Unlike the two lists above, thlist is cleared whenever the key is
						// present, even if its array is empty.
						db.execSQL("DELETE FROM thlist");
						String thList = root.getString("thList");
						Log.i("sdkxxx", "thList" + thList);
						JSONArray ja = new JSONArray(thList);
						if(ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject object = ja.getJSONObject(i);
								String status = object.getString("status");
								String devicegroupId = object
										.getString("devicegroupId");
								String word = object.getString("word");
								db.execSQL("INSERT INTO thlist VALUES (?,?,?)",
										new Object[] { status, devicegroupId,
												word });
							}
						}
					}
					// Sent whenever parsing finishes, even if none of the three keys was present.
					// An exception anywhere above skips it: no screen change happens, the dialog
					// goes and the failure is shown.
					mHandler.sendEmptyMessage(EQUIPSUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					showEmpty();
				}

			}
		}).start();
	}

	/**
	 * The user id is sent as JSON with type=10. The model open time and state go into a LifeData,
	 * and the devArray devices go into both kDataList and the modeldata table.
	 */
	private synchronized void getDataForLife() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject();
					jo.put("uId", LoveLinkUApplication.getInstance().getuId());
					String encodedJson = URLEncoder.encode(jo.toString(),
							"UTF-8");
					String path = URLCreater.getUrl(2) + "?type=10" + "&jsonStr="
							+ encodedJson;
					String rs = HttpUtil.doGet(path);
					Log.i("sdkxxx", "点击爱的生活：" + rs);
					if (TextUtils.isEmpty(rs)) {
						showEmpty();
					} else {
						lifeData = new LifeData();
						JSONObject resultJson = new JSONObject(rs);
						// A missing key leaves the matching LifeData field unset instead of
						// failing.
						if (resultJson.has("modelOpenTime")) {
							String modelOpenTime = resultJson.getString("modelOpenTime");
							lifeData.setModelOpenTime(modelOpenTime);
						}
						if (resultJson.has("modelState")) {
							String modelState = resultJson.getString("modelState");
							lifeData.setModelState(modelState);
						}
						if (resultJson.has("devArray")) {
							// modeldata is cleared whenever devArray is present. kDataList is
							// attached to lifeData only when the array has at least one device.
							kDataList = new ArrayList<KData>();
							JSONArray ja = resultJson.getJSONArray("devArray");
							db.execSQL("DELETE FROM modeldata");
							if (ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									KData kData = new KData();
									JSONObject devJson = ja.getJSONObject(i);
									String id = devJson.getString("id");
									Log.i("id", "id" + id);
									kData.setId(id);
									String status = devJson.getString("status");
									Log.i("status", "status" + status);
									kData.setStatus(status);
									String kId = devJson.getString("kId");
									Log.i("kid", "kid" + kId);
									kData.setkId(kId);
									String elicName = devJson.getString("elicName");
									Log.i("elicName", "elicName" + elicName);
									kData.setElicName(elicName);
									kDataList.add(kData);

									ContentValues cv = new ContentValues();
									cv.put("id", id);
									cv.put("status", status);
									cv.put("kId", kId);
									cv.put("elicName", elicName);
									// SQLiteDatabase.insert reports failure by returning -1, not
									// by throwing, so a failed row does not stop the loop.
									db.insert("modeldata", null, cv);
								}
								lifeData.setkDataList(kDataList);
							}
						}
					}
					// Runs after both branches. After an empty response, lifeData keeps its
					// earlier value (null if never set), and LIFESUCCESS is still sent.
					LoveLinkUApplication.getInstance().setLifeData(lifeData);
					mHandler.sendEmptyMessage(LIFESUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					showEmpty();
				}
			}
		}).start();
	}

	/**
	 * 从工作线程调用: 在主线程关掉加载框并提示服务器没有给出数据 (Toast 只能在主线程中显示)
	 */
	private void showEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
				Toast.makeText(LiftMainActivity.this,
						"服务器返回的数据为空，请检查服务器", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed is reported as a leaked window, so
		// it is dismissed here.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (mOpenHelper != null) {
			// The helper is closed first, then the database handle it returned.
			mOpenHelper.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
