/*
 * Passes rightward horizontal drags to an OnLanchListene and leaves interception to
 * SwipeRefreshLayout. Each ACTION_MOVE more than 90 px right of the ACTION_DOWN x calls
 * landscapeMove, so one long drag can fire it many times.
 */
package com.dev.intelligentfurnituremanager.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dev.intelligentfurnituremanager.p2p.interfaces.OnLanchListene;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
	private OnLanchListene srli ;
	private float mPrev ;
	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs) ;
	}
	public void setOnLanchListener(OnLanchListene srli){
		this.srli = srli ;
	}
	private void  setLanch(){
		// Called directly, so set the listener before the first drag.
		srli.landscapeMove() ;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			mPrev = ev.getX() ;
			break ;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX() ;
			float dX = x - mPrev ;
			// 横向滑动超过90像素时通知监听者
			if(dX>90){
				setLanch();
			}
			break ;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
