/*
 * Opens the camera while the screen is in the foreground, shows its preview on sv_preview and
 * tries to read a QR code from every preview frame. onResume opens the camera and registers this
 * activity for frames. surfaceCreated binds the preview to the surface and starts it. onPause
 * undoes both, so the camera is held only between resume and pause, and a successful decode
 * finishes the activity.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描界面。Each camera preview frame (NV21) is decoded with zxing; the first QR code found
 * is returned as RESULT_OK with its text under "result". BACK cancels.
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceView svPreview;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((LoveLinkUApplication) getApplication()).getActivityManager()
				.pushActivity(this);
		svPreview = (SurfaceView) findViewById(R.id.sv_preview);
		svPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the default back-facing camera; onPause releases it, so every resume takes a fresh
		// handle.
		camera = Camera.open();
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The frame callback is cleared before release so no frame is delivered for a released
			// camera; setting camera to null makes a later surfaceCreated return early.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 预览要等surface建好之后才能开始
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Covers the surface being created while no camera is held.
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Decodes one preview frame at the camera's preview size. A frame without a readable QR code
	 * is skipped and the next one is tried.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The buffer is NV21 at the current preview size; PlanarYUVLuminanceSource reads only its
		// first width*height bytes, the luminance plane, cropped to the whole frame with no
		// mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// QRCodeReader signals both "no code" and "code failed to decode" with ReaderException
			// subclasses, so one catch covers both.
			Result result = new QRCodeReader().decode(new BinaryBitmap(
					new HybridBinarizer(source)));
			Intent in = new Intent();
			in.putExtra("result", result.getText());
			setResult(RESULT_OK, in);
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
