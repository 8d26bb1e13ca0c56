/*
 * Extends ListView so a row that is a SlideView can be dragged sideways while vertical drags still
 * scroll the list. On ACTION_DOWN it finds the row under the finger and passes it the down event.
 * On later moves isHorizontal locks the direction once the finger passes touch slop. A horizontal
 * gesture is intercepted and its events go to that row, while any other gesture is handled by the
 * ListView as usual.
 */
package com.dev.intelligentfurnituremanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.intelligentfurnituremanager.p2p.interfaces.OnLoveListItemClickListener;

/**
 * 设备列表: 点击一行回调 OnLoveListItemClickListener, 横向拖动交给该行的 SlideView
 */
public class LoveListView extends ListView {
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_HORIZONTAL = 1;
	private static final int DIRECTION_VERTICAL = 2;

	private OnLoveListItemClickListener mListener;
	private SlideView mFocusedItemView;
	private int mDownX;
	private int mDownY;
	private int mDirection;
	private int mTouchSlop;

	public LoveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Uses the super method so the ListView's own click listener slot holds this wrapper,
		// which passes only the position on.
		super.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onLoveListItemClick(position);
				}
			}
		});
	}

	public void setOnLoveListItemClickListener(OnLoveListItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mDirection = DIRECTION_NONE;
			// pointToPosition returns -1 when the down is not on a row; the child is then null, no
			// row is focused, and isHorizontal stays false for this gesture.
			View child = getChildAt(pointToPosition(mDownX, mDownY) - getFirstVisiblePosition());
			mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
			if (mFocusedItemView != null) {
				// The row gets the down event so it can stop its settle animation and record the
				// start x.
				mFocusedItemView.onRequireTouchEvent(ev);
			}
		} else if (isHorizontal(ev)) {
			// Intercepting takes the gesture from the children; later events reach onTouchEvent
			// below.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isHorizontal(ev)) {
			mFocusedItemView.onRequireTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 手指移出 touchSlop 时定下方向; 定为横向时取消列表自身的按下与点击
	 */
	private boolean isHorizontal(MotionEvent ev) {
		// Decided once per gesture, since mDirection is reset only on ACTION_DOWN.
		if (mDirection == DIRECTION_NONE && mFocusedItemView != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			int dx = Math.abs((int) ev.getX() - mDownX);
			int dy = Math.abs((int) ev.getY() - mDownY);
			if (dx > mTouchSlop || dy > mTouchSlop) {
				// With a slop of 16 px, dx 20 and dy 5 lock horizontal; dx 10 and dy 20, or equal
				// values, lock vertical, and the row gets no more events for this gesture.
				mDirection = dx > dy ? DIRECTION_HORIZONTAL : DIRECTION_VERTICAL;
				if (mDirection == DIRECTION_HORIZONTAL) {
					// The cancel clears the ListView's pressed row and any pending click or long
					// press, which would otherwise fire when the finger lifts.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
		}
		return mDirection == DIRECTION_HORIZONTAL;
	}
}
