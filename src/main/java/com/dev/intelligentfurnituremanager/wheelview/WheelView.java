/*
 * Draws a vertical wheel of adapter views around a centre slot and turns drags and flings into a
 * current-item index. Touch goes through the GestureDetector: onScroll feeds pixel deltas to
 * doScroll, while onFling and justify start the Scroller and post the animator, which feeds
 * doScroll every 16 ms. doScroll keeps scrollingOffset under one item height by turning whole
 * heights into setCurrentItem calls, so onDraw only shifts the rows by the leftover. Every settle
 * ends in justify and then finishScrolling, which pairs each scrolling-started notice with one
 * scrolling-finished notice.
 */
package com.dev.intelligentfurnituremanager.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 竖直滚轮: 显示 visibleItems 项, 中间一项为当前项, 各项的 View 来自 WheelViewAdapter
 * 拖动或快速滑动后停在某一项上; 当前项改变时通知 OnWheelChangedListener,
 * 滚动开始和停止时通知 OnWheelScrollListener
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;
	/**
	 * Tallest measured item so far; it only grows until setViewAdapter resets it to 0, and 0
	 * disables both drawing and touch handling.
	 */
	private int itemHeight;
	// 当前项相对中心的偏移 (像素), 向下为正
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until finishScrolling, so listeners hear one start and one
	 * finish per gesture.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Set while the snapping scroll runs, so the animator finishes instead of justifying again
	 * when the Scroller stops.
	 */
	private boolean isJustifying;
	/**
	 * Scroller position already applied; it is reset to 0 before each fling or snap because both
	 * start the Scroller at 0.
	 */
	private int lastScrollY;
	private int lastTouchY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint linePaint = new Paint();
	// 各下标已取得的项
	private SparseArray<View> itemViews = new SparseArray<View>();
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling or snap in progress and clears isJustifying, so the
			// stopped animator cannot report the scroll as finished.
			scroller.forceFinished(true);
			removeCallbacks(animator);
			isJustifying = false;
			lastTouchY = (int) e.getY();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// 按手指的总位移走, 不累积取整误差
			int y = (int) e2.getY();
			doScroll(y - lastTouchY);
			lastTouchY = y;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// Only the vertical velocity is used, with effectively unbounded limits; the
			// non-cyclic ends are enforced by doScroll returning false.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			post(animator);
			return true;
		}
	};

	// 每 16 ms 按 scroller 走一步; 快速滑动结束后对齐到最近的一项, 对齐结束后通知滚动停止
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			// doScroll returns false at a non-cyclic end, which cuts the fling short so the snap
			// starts at once.
			if (delta != 0 && !doScroll(delta)) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postDelayed(this, 16);
			} else if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设为当前项; 没有适配器或下标不在 0..项数-1 内时不变
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Any direct set drops a partial scroll, even when the index stays the same.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Each index asks the adapter once and keeps its view until a new adapter is set; no view is
	 * reused for another index.
	 */
	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, null);
			itemViews.put(index, view);
		}
		return view;
	}

	private boolean hasItems() {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (hasItems()) {
			View view = getItemView(currentItem);
			// Width comes from the current item measured without limits; the height asked for is
			// item height times visibleItems, e.g. 40 px × 5 = 200 px.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = view.getMeasuredWidth();
			itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!hasItems() || itemHeight == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int center = getHeight() / 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		// One extra row beyond each edge is drawn so an item sliding in during a scroll shows: for
		// 5 visible items, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				// Wraps negative indices too: with 5 items, index -1 gives (-1 % 5 + 5) % 5 = 4.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View view = getItemView(index);
			// 字号被调大的项放不下时加高每项
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (view.getMeasuredHeight() > itemHeight) {
				itemHeight = view.getMeasuredHeight();
				requestLayout();
			}
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// With height 200 and itemHeight 40, row 0 spans 80 to 120, exactly between the two
			// divider lines drawn below.
			canvas.translate(0, center - itemHeight / 2 + i * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!hasItems() || itemHeight == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a parent from taking over the vertical drag once it has started here.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// An up the detector does not report as handled, as after a drag that ends without a
		// fling, snaps here; after a fling the animator snaps once it stops.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * 移动 delta 像素, 每过一项高度换一次当前项; 不循环时到头为止, 返回 false
	 */
	private boolean doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the remainder keeps the drag direction: with
		// itemHeight 40 and current 3, offset +50 gives steps 1, item 2, rest 10; offset -50 gives
		// steps -1, item 4, rest -10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		int rest = scrollingOffset - steps * itemHeight;
		boolean inside = true;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0 || pos == 0 && rest > 0) {
			pos = 0;
			rest = 0;
			inside = false;
		} else if (pos >= count || pos == count - 1 && rest < 0) {
			pos = count - 1;
			rest = 0;
			inside = false;
		}
		// setCurrentItem zeroes scrollingOffset, so the remainder must be stored after it.
		setCurrentItem(pos);
		scrollingOffset = rest;
		invalidate();
		return inside;
	}

	/**
	 * 滚到离中心最近的一项
	 */
	private void justify() {
		int delta = -scrollingOffset;
		// Snaps to the nearer row: with itemHeight 40, offset 10 scrolls back by -10, while offset
		// 25 scrolls on by 15 to 40, which doScroll turns into the previous item with offset 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			delta = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, 300);
		post(animator);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
