/*
 * A single-method callback interface that receives an int wheel tag and a string.
 */
package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * 界面滚轮变化监听器对应的回调接口
 */
public interface OnWheelDataChangeListener {
	public void onWheelChange(int wheelTag, String listInfo);
}
