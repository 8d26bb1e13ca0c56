/*
 * Full-screen image cropper: it reads input path, output path, aspect, scale flag and output size
 * from intent extras, loads a downsampled, EXIF-rotated bitmap on a worker thread and lets the
 * user rotate and crop it. The worker reports through handler codes 0 (failure), 1 (show bitmap)
 * and 2 (apply aspect settings a second later), so views are touched only on the main thread.
 * Saving writes the crop as JPEG to the output path and returns that path with RESULT_OK.
 */
package com.dev.intelligentfurnituremanager.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CropImageActivity extends Activity {
	/**
	 * Intent extra keys that callers pass when starting this activity for a result; OUT_IMAGE_PATH
	 * also names the extra in the returned result.
	 */
	public static final String INPUT_IMAGE_PATH = "input_image_path";
	public static final String OUT_IMAGE_PATH = "out_image_path";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String SCALE = "scale";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";
	public static final String TAG = "CropImageActivity";
	private String mInputPath;
	private String mOutPath;
	private boolean mScale;
	private int mAspectX;
	private int mAspectY;
	private int mOutputX;
	private int mOutputY;
	private Bitmap mBitmap;
	private CropImageView cropImageView;
	private TextView txtDiscard;
	private TextView txtSave;
	private int mDefWidth;
	private int mDefHeight;
	private ImageView rotateLeft;
	private ImageView rotateRight;
	private ProgressDialog progressDialog;
	/**
	 * Filled in onCreate before the loading thread starts; loadImage compares image bounds against
	 * these values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Created on the main thread, so the worker only posts codes here and never touches views
	 * itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				progressDialog.dismiss();
				Toast.makeText(CropImageActivity.this, "图片加载失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				cropImageView.setImageBitmap(mBitmap);
			} else if (msg.what == 2) {
				// Code 2 arrives about one second after code 1, so the progress dialog stays up
				// until the aspect settings are applied to the shown image.
				progressDialog.dismiss();
				cropImageView.setFixedAspectRatio(mScale);
				cropImageView.setAspectRatio(mDefWidth, mDefHeight);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_crop_image);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		initView();
		// Defaults when extras are absent: fixed aspect on, a 10:10 ratio and 100x100 output.
		mScale = getIntent().getBooleanExtra(SCALE, true);
		mAspectX = getIntent().getIntExtra(ASPECT_X, 10);
		mAspectY = getIntent().getIntExtra(ASPECT_Y, 10);
		mOutputX = getIntent().getIntExtra(OUTPUT_X, 100);
		mOutputY = getIntent().getIntExtra(OUTPUT_Y, 100);
		mInputPath = getIntent().getStringExtra(INPUT_IMAGE_PATH);
		mOutPath = getIntent().getStringExtra(OUT_IMAGE_PATH);
		// Without an output path, falls back to a .jpg named by the current millisecond time in
		// the external storage root.
		if (mOutPath == null || mOutPath.equals("")) {
			mOutPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + (new Date()).getTime() + ".jpg";
		}

		/**
		 * 按宽高比计算裁剪框默认宽高
		 */
		float divisor = (float) mAspectX / mAspectY;
		// Width is fixed at 10 and height follows the ratio with truncation: 16:9 gives divisor
		// 1.777 and height 5, 10:10 gives 10, and an aspect Y of 0 gives an infinite divisor and
		// height 0.
		mDefWidth = 10;
		mDefHeight = (int) (mDefWidth / divisor);
		System.out.println("mDefWidth>>" + mDefWidth + ", mDefHeight>>"
				+ mDefHeight);
		cropImageView.setGuidelines(0);
		progressDialog.setMessage("正在加载，请稍候");
		// Shown before the thread starts, so code 0 or 2 always finds a dialog to dismiss.
		progressDialog.show();
		new Thread() {

			public void run() {
				super.run();
				// A missing or empty input path and a null decode both end in code 0, which leaves
				// the view without an image.
				if (mInputPath == null || mInputPath.equals("")) {
					handler.sendEmptyMessage(0);
				} else {
					mBitmap = loadImage(mInputPath);
					if (mBitmap == null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
						// Code 1 shows the bitmap at once; code 2 is queued one second later to
						// finish setup.
						handler.sendEmptyMessageDelayed(2, 1000);
					}
				}
			}
		}.start();
		listener();
	}

	private void initView() {
		txtDiscard = (TextView) findViewById(R.id.txtDiscard);
		txtSave = (TextView) findViewById(R.id.txtSave);
		rotateLeft = (ImageView) findViewById(R.id.rotateLeft);
		rotateRight = (ImageView) findViewById(R.id.rotateRight);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		progressDialog = new ProgressDialog(this);
	}

	private void listener() {
		txtDiscard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no input path, Save does nothing and the activity stays open.
				if (mInputPath == null || mInputPath.equals("")) {

				} else {
					saveImage();
				}
			}
		});
		rotateLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rotation is handed to the crop view in 90-degree steps; mBitmap is not touched
				// here.
				cropImageView.rotateImage(-90);
			}
		});
		rotateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.rotateImage(90);
			}
		});
	}

	private void saveImage() {
		// Asks the crop view for the cropped bitmap with the requested output width and height;
		// the result replaces the loaded bitmap in mBitmap.
		mBitmap = cropImageView.getCroppedImage(mOutputX, mOutputY);
		File file = new File(mOutPath);
		// Any existing file at the path is removed first so the new JPEG takes its place.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Compresses at JPEG quality 80 and then recycles the crop, which is not shown again
			// before finish.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			mBitmap.recycle();
			mBitmap = null;
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned with RESULT_OK even when writing threw and the exception was only
		// printed.
		Intent intent = new Intent();
		intent.putExtra(OUT_IMAGE_PATH, mOutPath);
		Log.i(TAG, "mOutPath>>>" + mOutPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Decodes the file at reduced size when it is larger than the screen, then rotates it by its
	 * EXIF orientation; any exception makes it return null.
	 */
	public Bitmap loadImage(String ipath) {
		Bitmap bitmap = null;
		// inJustDecodeBounds=true时获取图片的头部信息可提高存取速度
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(ipath, opt);
		try {
			// 图片超出屏幕宽高时按比例缩小
			if (opt.outWidth > screenWidth || opt.outHeight > screenHeight) {
				// The longer side picks the ratio, rounded to the nearest integer: a 3000x2000
				// image on a 1080-wide screen gives 3000/1080 = 2.78, plus 0.5 is 3.28, so the
				// sample size is 3; a ratio below 1.5 rounds to 1, which keeps full size.
				if (opt.outWidth > opt.outHeight) {
					float ratioWidth = (float) opt.outWidth / (float) screenWidth;
					opt.inSampleSize = (int) (ratioWidth + 0.5);
				} else {
					float ratioHeight = (float) opt.outHeight
							/ (float) screenHeight;
					opt.inSampleSize = (int) (ratioHeight + 0.5);
				}
				opt.inJustDecodeBounds = false;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(mInputPath, opt);
			} else {
				// Images that fit the screen are decoded at full size in RGB_565 at two bytes per
				// pixel; the downsampled branch keeps the default pixel config.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(mInputPath, opt);
			}

			ExifInterface exif = new ExifInterface(ipath);
			// A missing tag yields -1, which, like the flip orientations, leaves degree at 0 and
			// skips rotation.
			int orientation = exif
					.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							-1);
			int degree = 0;

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			if (degree != 0 && bitmap != null) {
				// 旋转图片
				Matrix m = new Matrix();
				m.postRotate(degree);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
				bitmap.recycle();
				// The rotated copy replaces the original, which is recycled first to free its
				// pixels.
				bitmap = rotated;
			}
		} catch (Exception e) {
			// Any failure, including an EXIF read error after a good decode, returns null, which
			// the caller turns into code 0.
			e.printStackTrace();
			return null;
		} finally {
			// Requests a garbage collection after every load attempt, whether it succeeded or
			// failed.
			System.gc();
		}
		return bitmap;
	}

}
