/*
 * Draws this TextView as a badge inside its target's overlay. On each draw, the badge Drawable
 * measures and lays out the TextView at its natural size, offsets it to the chosen corner or the
 * centre of target, and draws it there. show and toggle add or remove that drawable from target's
 * overlay and invalidate target so the change appears. The view's own visibility serves toggle as
 * the shown flag.
 */
package com.dev.intelligentfurnituremanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 角标: 画在目标控件 (target) 的浮层上, 不改动目标所在的布局
 * 位置: 1 左上, 2 右上, 3 左下, 4 右下, 5 居中
 */
public class BadgeView extends TextView {
	private View target;
	private int badgePosition = 2;

	// 把本 TextView 画到目标控件的对应角上
	private final Drawable badge = new Drawable() {
		@Override
		public void draw(Canvas canvas) {
			BadgeView.this.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int w = BadgeView.this.getMeasuredWidth();
			int h = BadgeView.this.getMeasuredHeight();
			BadgeView.this.layout(0, 0, w, h);
			// With target 100 px wide and badge 30 px, positions 2 and 4 give x = 70, position 5
			// gives 35, and 1 and 3 give 0; any value outside 1..5 lands top-left.
			int x = badgePosition == 2 || badgePosition == 4 ? target.getWidth() - w : badgePosition == 5 ? (target.getWidth() - w) / 2 : 0;
			int y = badgePosition == 3 || badgePosition == 4 ? target.getHeight() - h : badgePosition == 5 ? (target.getHeight() - h) / 2 : 0;
			// Save and restore keep the translation from shifting other overlay drawables.
			canvas.save();
			canvas.translate(x, y);
			BadgeView.this.draw(canvas);
			canvas.restore();
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	};

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#E53935"));
		// The 20 dp minimum width and 10 dp corners make a short count draw as a rounded pill.
		bg.setCornerRadius(10 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (20 * density));
		setPadding((int) (5 * density), (int) (1 * density), (int) (5 * density), (int) (1 * density));
		// Starts hidden; show makes it visible.
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		target.getOverlay().add(badge);
		// Invalidating target redraws its overlay with the badge in it.
		target.invalidate();
	}

	/**
	 * 显示时隐藏, 隐藏时显示
	 */
	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
			target.getOverlay().remove(badge);
			target.invalidate();
		} else {
			show();
		}
	}
}
