/*
 * Records a short voice clip while a button is held, lets the user play it back, and uploads it.
 * The open/close image toggles isOpen. With it on, ACTION_DOWN inside the button starts the
 * SoundMeter, a 30-second countdown Chronometer and a 300 ms amplitude poll that picks one of
 * seven microphone images. ACTION_UP stops all three and, if a recording had started, enables
 * playback of the file under LOVELINKU on external storage. The confirm button uploads that file
 * on a worker thread. A reply ending in "mp3" is sent to mHandler, which hides playback and
 * deletes the file; any other outcome shows a failure toast on the UI thread.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.net.UploadUtil;
import com.dev.intelligentfurnituremanager.util.SoundMeter;

import java.io.File;
import java.io.IOException;

public class ControlEquilActivity extends Activity implements OnClickListener {
	private ImageView ivBack, ivOpen, ivRecording, ivPlay;
	private Button btnVoice, btnSure;
	private TextView tvTitle;
	private boolean isOpen = false;
	private Drawable[] micImages;
	private SoundMeter mSensor;
	private ImageView ivPress;
	/**
	 * 1 means idle and 2 means ACTION_DOWN started a recording; ACTION_UP reads it to decide
	 * whether playback should be set up.
	 */
	private int flag = 1;
	/**
	 * Milliseconds between amplitude polls in mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;
	private long startVoiceT, endVoiceT;
	private Chronometer timedown;
	// 录音剩余时间
	private long timeLeftInS = 0;
	// 录音总时间
	private long timeTotalInS = 0;
	private String voiceName;// 录音文件名称变量
	private File file;
	private String result;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_control_model);
		initView();
		initData();
	}

	private static final int UPLOADSUCCESS = 8888;

	/**
	 * Created on the UI thread, so UPLOADSUCCESS is handled there even though it is sent from the
	 * upload thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPLOADSUCCESS:
				ivPlay.setVisibility(View.GONE);
				// Deleting the uploaded file means soundUse and sendRecordToServer will not find
				// it again until a new recording is made.
				file.delete();
				Toast.makeText(ControlEquilActivity.this, "上传成功", 3000).show();

				break;

			default:
				break;
			}
		}
	};

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText("语音命令");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		btnVoice = (Button) findViewById(R.id.btn_click_record);
		ivRecording = (ImageView) findViewById(R.id.iv_recording);
		ivPress = (ImageView) findViewById(R.id.iv_record);
		timedown = (Chronometer) findViewById(R.id.timedown);
		ivPlay = (ImageView) findViewById(R.id.iv_play_record);
		btnSure = (Button) findViewById(R.id.btn_voice_ok);
		btnSure.setOnClickListener(this);
		ivOpen = (ImageView) findViewById(R.id.iv_single_open);
		// isOpen starts false, so the closed image is shown first.
		if (isOpen == true) {
			ivOpen.setImageResource(R.drawable.iv_open);
		} else if (isOpen == false) {
			ivOpen.setImageResource(R.drawable.iv_close);
		}

		ivOpen.setOnClickListener(this);
		mSensor = new SoundMeter();
	}

	private void initData() {
		// Seven frames; updateDisplay indexes them 0 to 6 by amplitude.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_14) };

		// 以下为录音按钮的监听事件
		voiceName = "MySound.mp3";// 在这设置文件存放名称
		btnVoice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (isOpen == true) {
						btnVoice.setText("松开 结束");

						// 触摸坐标相对按钮自身, 所以与按钮的宽高比较
						int btnHeight = btnVoice.getHeight();
						int btnWidth = btnVoice.getWidth();
						// Checking flag keeps a second ACTION_DOWN from starting another recording
						// while one is running.
						if (flag == 1) {
							Log.i("sdkxxx", "我在进行录音");
							if (!Environment.getExternalStorageDirectory()
									.exists()) {
								Toast.makeText(ControlEquilActivity.this,
										"No SDCard", Toast.LENGTH_LONG).show();

							} else {
								System.out.println("2");
								System.out.println(event.getY() + "..."
										+ btnHeight + "...." + ""
										+ event.getX() + "...." + btnWidth);
								if (event.getY() < btnHeight
										&& event.getX() < btnWidth) {// 判断手势按下的位置是否是语音录制按钮的范围内
									System.out.println("3");
									ivRecording.setVisibility(View.VISIBLE);
									ivPress.setVisibility(View.GONE);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {

										}
									}, POLL_INTERVAL);
									startVoiceT = SystemClock
											.currentThreadTimeMillis();
									start(voiceName);
									timedown.setVisibility(View.VISIBLE);
									// With 30, timeLeftInS counts 30 to 0 over thirty ticks, and
									// the tick after that stops recording.
									initTimer(30);
									timedown.start();
									flag = 2;
								}
							}
						}
					} else {
						Toast.makeText(ControlEquilActivity.this, "请打开录音模式开关",
								Toast.LENGTH_LONG).show();
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isOpen == true) {
						btnVoice.setText("按住 说话");
						timedown.stop();
						if (flag == 2) {// 这里防止下抬动作干扰
							ivRecording.setVisibility(View.GONE);
							ivPress.setVisibility(View.VISIBLE);
							timedown.setVisibility(View.GONE);
							stop();
							flag = 1;
							soundUse(voiceName);

						} else {
							// Reached when ACTION_UP arrives without a started recording, for
							// example when the press landed outside the button bounds or no
							// storage was found; the elapsed seconds are only printed.
							ivRecording.setVisibility(View.GONE);
							stop();
							endVoiceT = SystemClock.currentThreadTimeMillis();
							flag = 1;
							int time = (int) ((endVoiceT - startVoiceT) / 1000);
							System.out.println(time);
						}
					}
				}
				// Returning false leaves the event to the button's own touch handling.
				return false;
			}
		});

		// Runs at creation, so the play button appears when a recording from an earlier session is
		// still on storage.
		soundUse(voiceName);// 试听播放

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent in = new Intent();
			// Back opens LoveIsLinkActivity and finishes this activity.
			in.setClass(ControlEquilActivity.this, LoveIsLinkActivity.class);
			startActivity(in);
			this.finish();
			break;
		case R.id.iv_single_open:
			if (isOpen == true) {
				ivOpen.setImageResource(R.drawable.iv_close);
				isOpen = false;
			} else if (isOpen == false) {
				ivOpen.setImageResource(R.drawable.iv_open);
				isOpen = true;
			}
			break;
		case R.id.btn_voice_ok:
			Log.i("1111", "已经执行了");
			sendRecordToServer();
			break;

		default:
			break;
		}
	}

	/**
	 * mPollTask reposts itself every POLL_INTERVAL, so the poll keeps running until stop removes
	 * it.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * 
	 * 初始化计时器
	 * 
	 * 
	 * 
	 * @param sec
	 * 
	 *            录音时长
	 * 
	 */

	private void initTimer(long sec) {

		this.timeTotalInS = sec;

		this.timeLeftInS = sec;

		timedown.setOnChronometerTickListener(new OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer ch) {

				// Each Chronometer tick lowers timeLeftInS by one; at 0 the recording, timer and
				// indicator are stopped even if the finger is still down.
				if (timeLeftInS <= 0) {

					Toast.makeText(ControlEquilActivity.this, "录音时间到",
							Toast.LENGTH_SHORT).show();

					timedown.stop();

					stop();
					ivRecording.setVisibility(View.GONE);
					timedown.setVisibility(View.GONE);
				} else {

					timeLeftInS--;

					refreshTimeLeft();// 每1000毫秒自动周转time的值
				}
			}
		});
	}

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {

			double amp = mSensor.getAmplitude();

			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Removing the callbacks before stopping the sensor keeps mPollTask from reading the amplitude
	 * of a stopped SoundMeter.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();

	}

	private void refreshTimeLeft() {
		timedown.setText("录音时间剩余：" + timeLeftInS);

	}

	private void soundUse(String file) {

		// The path is built from voiceName, the same path sendRecordToServer uploads from.
		final String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/LOVELINKU/" + voiceName;
		final File audioFile = new File(path);
		if (audioFile.exists()) {

			ivPlay.setVisibility(View.VISIBLE);
			ivPlay.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Each press creates a new MediaPlayer and plays the whole file; any of the
					// caught exceptions is printed and nothing plays.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						player = new MediaPlayer();
						try {
							player.setDataSource(path);
							player.prepare();
							player.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Returning true consumes every touch on the play image.
					return true;
				}

			});

		}
	}

	private void updateDisplay(double signalEMA) {
		// The cast truncates, so 5.8 becomes 5 and shows micImages[2]; values of 12 or more, and
		// any negative value, show micImages[6].
		switch ((int) signalEMA) {
		case 0:
		case 1:
			ivRecording.setImageDrawable(micImages[0]);
			break;
		case 2:
		case 3:
			ivRecording.setImageDrawable(micImages[1]);
			break;
		case 4:
		case 5:
			ivRecording.setImageDrawable(micImages[2]);
			break;
		case 6:
		case 7:
			ivRecording.setImageDrawable(micImages[3]);
			break;
		case 8:
		case 9:
			ivRecording.setImageDrawable(micImages[4]);
			break;
		case 10:
		case 11:
			ivRecording.setImageDrawable(micImages[5]);
			break;

		default:
			ivRecording.setImageDrawable(micImages[6]);
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the player from the last playback press, and nulls it so a later onStop does
		// not touch a released player.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
	/*
	 * 此方法会开启子线程
	 */

	private void sendRecordToServer() {
		Log.i("sdkxxx", "我已经进入了");
		final String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/LOVELINKU/" + voiceName;
		file = new File(path);
		if (file.exists()) {
			Log.i("sdkxxx", file.getAbsolutePath());

			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i("sdkxxx", "你好你好你好");
					// The upload runs on this thread because a network call is not allowed on the
					// main thread; result stays null when uploadFile returns null.
					result = UploadUtil.uploadFile(file,
							URLCreater.getUrl(3));
					Log.i("sdkxxx", "result" + result);
					if (result != null) {
						Log.i("sdkxxx",
								result.substring(result.indexOf(".") + 1));
						// The text after the first dot decides success: "abc.mp3" gives "mp3" and
						// succeeds. With no dot, indexOf is -1 and the whole string is compared,
						// so a reply of exactly "mp3" also succeeds.
						if (result.substring(result.indexOf(".") + 1).equals(
								"mp3")) {
							mHandler.sendEmptyMessage(UPLOADSUCCESS);
						} else {
							showUploadFailed();
						}
					} else {
						showUploadFailed();
					}
				}
			}).start();
		} else {
			// No thread is started when the file is missing, so only this toast appears.
			Toast.makeText(ControlEquilActivity.this, "没找到录音文件，无法上传，请重试",
					Toast.LENGTH_LONG).show();
		}
	}

	// Toast 只能在主线程中显示
	private void showUploadFailed() {
		// Called from the upload thread, so the toast is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ControlEquilActivity.this,
						"上传失败，请重新上传", Toast.LENGTH_LONG).show();
			}
		});
	}

}
