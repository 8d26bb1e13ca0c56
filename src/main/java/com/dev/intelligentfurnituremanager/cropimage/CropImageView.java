package com.dev.intelligentfurnituremanager.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪控件: 居中显示图片, 其上有一个可移动、可从四角缩放的裁剪框
 * 固定宽高比时裁剪框保持 aspectX:aspectY
 */
public class CropImageView extends ImageView {
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int CORNER = 2;

	private Bitmap mBitmap;
	private boolean mFixAspectRatio;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;
	// 0 不显示, 1 拖动时显示, 2 一直显示 三等分辅助线
	private int mGuidelines;
	// 裁剪框 (控件坐标)
	private RectF mCropRect = new RectF();
	private int mMode = NONE;
	// 拖动的角是否在右边/下边
	private boolean mRight;
	private boolean mBottom;
	private float mLastX;
	private float mLastY;
	private float mHandleRadius;
	private Paint mBorderPaint = new Paint();
	private Paint mDimPaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mHandleRadius = 24 * getResources().getDisplayMetrics().density;
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3);
		mDimPaint.setColor(Color.argb(160, 0, 0, 0));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
		resetCropRect();
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		resetCropRect();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		resetCropRect();
	}

	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	/**
	 * 图片旋转 degrees 度 (正为顺时针), 裁剪框重置
	 */
	public void rotateImage(int degrees) {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
	}

	/**
	 * 裁剪框内的图片, 缩放为 outputX x outputY
	 */
	public Bitmap getCroppedImage(int outputX, int outputY) {
		if (mBitmap == null) {
			return null;
		}
		RectF image = getImageRect();
		float scale = mBitmap.getWidth() / image.width();
		int left = Math.max(0, Math.round((mCropRect.left - image.left) * scale));
		int top = Math.max(0, Math.round((mCropRect.top - image.top) * scale));
		int width = Math.min(mBitmap.getWidth() - left, Math.round(mCropRect.width() * scale));
		int height = Math.min(mBitmap.getHeight() - top, Math.round(mCropRect.height() * scale));
		if (mCropRect.isEmpty() || width <= 0 || height <= 0) {
			// 尚未布局时取整张图片
			left = 0;
			top = 0;
			width = mBitmap.getWidth();
			height = mBitmap.getHeight();
		}
		Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(mBitmap, left, top, width, height), outputX, outputY, true);
		// 调用者会回收返回的图片, 所以不能返回正在显示的那一张
		return cropped == mBitmap ? mBitmap.copy(mBitmap.getConfig(), false) : cropped;
	}

	/**
	 * 图片在控件中显示的区域
	 */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageMatrix().mapRect(rect);
		rect.offset(getPaddingLeft(), getPaddingTop());
		return rect;
	}

	/**
	 * 裁剪框设为图片区域内居中、占 80% 的框 (固定宽高比时取能放下的最大比例框)
	 */
	private void resetCropRect() {
		if (mBitmap == null || getWidth() == 0) {
			mCropRect.setEmpty();
			return;
		}
		RectF image = getImageRect();
		float width = image.width() * 0.8f;
		float height = image.height() * 0.8f;
		if (mFixAspectRatio && mAspectRatioX > 0 && mAspectRatioY > 0) {
			if (width * mAspectRatioY / mAspectRatioX > height) {
				width = height * mAspectRatioX / mAspectRatioY;
			} else {
				height = width * mAspectRatioY / mAspectRatioX;
			}
		}
		mCropRect.set(image.centerX() - width / 2, image.centerY() - height / 2, image.centerX() + width / 2,
				image.centerY() + height / 2);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			resetCropRect();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect.isEmpty()) {
			return;
		}
		RectF r = mCropRect;
		// 框外变暗
		canvas.drawRect(0, 0, getWidth(), r.top, mDimPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mDimPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mDimPaint);
		canvas.drawRect(r, mBorderPaint);
		if (mGuidelines == 2 || mGuidelines == 1 && mMode != NONE) {
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, mBorderPaint);
				canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, mBorderPaint);
			}
		}
		// 四角
		for (float x : new float[] { r.left, r.right }) {
			for (float y : new float[] { r.top, r.bottom }) {
				canvas.drawCircle(x, y, mHandleRadius / 3, mBorderPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCropRect.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRight = Math.abs(x - mCropRect.right) < Math.abs(x - mCropRect.left);
			mBottom = Math.abs(y - mCropRect.bottom) < Math.abs(y - mCropRect.top);
			float cornerX = mRight ? mCropRect.right : mCropRect.left;
			float cornerY = mBottom ? mCropRect.bottom : mCropRect.top;
			if (Math.hypot(x - cornerX, y - cornerY) < mHandleRadius) {
				mMode = CORNER;
			} else if (mCropRect.contains(x, y)) {
				mMode = MOVE;
			} else {
				mMode = NONE;
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MOVE) {
				RectF image = getImageRect();
				float dx = Math.max(image.left - mCropRect.left, Math.min(x - mLastX, image.right - mCropRect.right));
				float dy = Math.max(image.top - mCropRect.top, Math.min(y - mLastY, image.bottom - mCropRect.bottom));
				mCropRect.offset(dx, dy);
			} else if (mMode == CORNER) {
				resize(x, y);
			}
			break;
		default:
			mMode = NONE;
			break;
		}
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	/**
	 * 拖动一个角到 (x, y), 对角不动, 裁剪框不出图片区域
	 */
	private void resize(float x, float y) {
		RectF image = getImageRect();
		float anchorX = mRight ? mCropRect.left : mCropRect.right;
		float anchorY = mBottom ? mCropRect.top : mCropRect.bottom;
		float maxWidth = mRight ? image.right - anchorX : anchorX - image.left;
		float maxHeight = mBottom ? image.bottom - anchorY : anchorY - image.top;
		float width = Math.min(Math.max(mRight ? x - anchorX : anchorX - x, mHandleRadius * 2), maxWidth);
		float height = Math.min(Math.max(mBottom ? y - anchorY : anchorY - y, mHandleRadius * 2), maxHeight);
		if (mFixAspectRatio && mAspectRatioX > 0 && mAspectRatioY > 0) {
			height = width * mAspectRatioY / mAspectRatioX;
			if (height > maxHeight) {
				height = maxHeight;
				width = height * mAspectRatioX / mAspectRatioY;
			}
		}
		mCropRect.set(mRight ? anchorX : anchorX - width, mBottom ? anchorY : anchorY - height,
				mRight ? anchorX + width : anchorX, mBottom ? anchorY + height : anchorY);
	}
}
