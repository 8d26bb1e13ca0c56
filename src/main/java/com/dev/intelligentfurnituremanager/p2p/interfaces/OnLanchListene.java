/*
 * A single-method callback interface with no arguments and no return value.
 */
package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * 当界面处于横屏状态点击list的一个item，若此时item下拉处于surfaceview之下，则自动将屏幕布局切换到离照界面
 */
public interface OnLanchListene {
	public void landscapeMove();
}
