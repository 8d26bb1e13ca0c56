/*
 * Hosts one list row: the content fills the row and the holder is laid out just past its right
 * edge. Scrolling the view left by up to the holder's width reveals it. LoveListView feeds touches
 * into onRequireTouchEvent, which follows the finger and on release starts mScroller towards fully
 * open or closed. mAnimator steps the scroll until mScroller finishes, and mSlideStatus is
 * reported to OnSlideListener.
 */
package com.dev.intelligentfurnituremanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dev.intelligentfurnituremanager.R;

/**
 * 可向左滑开的列表行: 内容占满行宽, 删除区 (R.id.holder) 接在内容右侧, 向左滑时露出
 * 触摸由 LoveListView 交给 onRequireTouchEvent
 */
public class SlideView extends FrameLayout {
	private static final int SLIDE_STATUS_OFF = 0;
	private static final int SLIDE_STATUS_START_SCROLL = 1;
	private static final int SLIDE_STATUS_ON = 2;

	private FrameLayout mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mLastX;
	/**
	 * Stays SLIDE_STATUS_START_SCROLL from the first move until release, so the listener hears
	 * status 1 once per drag.
	 */
	private int mSlideStatus = SLIDE_STATUS_OFF;

	public interface OnSlideListener {
		/**
		 * @param status 0: 关闭状态, 1: 开始滑动, 2: 滑动展开状态
		 */
		void onSlide(View view, int status);
	}

	// 每 16 ms 走一步, 直到 mScroller 结束
	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset turns false once the 200 ms scroll ends or is force-finished,
			// which ends the repost chain.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			}
		}
	};

	public SlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		// Forcing the scroller to finish also stops a running mAnimator; the listener is not told
		// about this jump.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mSlideStatus = SLIDE_STATUS_OFF;
	}

	/**
	 * 横向滑动: 按下记录位置, 移动时跟手, 抬起时滑过删除区一半则展开, 否则收起
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a settle animation so the finger takes over from the current offset.
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSlideStatus != SLIDE_STATUS_START_SCROLL) {
				mSlideStatus = SLIDE_STATUS_START_SCROLL;
				notifySlide();
			}
			// The offset grows as the finger moves left and is clamped to 0..holder width: holder
			// 120, scrollX 0, last x 300 and x 260 give 40.
			scrollTo(Math.max(0, Math.min(getScrollX() + mLastX - x, mHolder.getWidth())), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With holder 120, a release at scrollX 61 opens to 120 and one at 60 or less closes
			// to 0; CANCEL settles the same way as UP.
			mSlideStatus = getScrollX() > mHolder.getWidth() / 2 ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
			int destX = mSlideStatus == SLIDE_STATUS_ON ? mHolder.getWidth() : 0;
			mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
			post(mAnimator);
			// The listener gets the destination status when the animation starts, not when it
			// ends.
			notifySlide();
			break;
		default:
			break;
		}
		// Updated after every event, so each MOVE scrolls by the distance since the previous one.
		mLastX = x;
	}

	private void notifySlide() {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, mSlideStatus);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 内容占满行宽, 删除区与内容等高
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mViewContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		int height = mViewContent.getMeasuredHeight();
		// Holder width is taken straight from its layout params, so the layout has to give it a
		// fixed pixel width.
		mHolder.measure(MeasureSpec.makeMeasureSpec(mHolder.getLayoutParams().width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		mViewContent.layout(0, 0, width, bottom - top);
		// Placed at x = width, outside the row's own bounds, so it shows only while scrollX is
		// above 0.
		mHolder.layout(width, 0, width + mHolder.getMeasuredWidth(), bottom - top);
	}
}
