/*
 * A single-method callback interface that passes one boolean flag to its implementer.
 */
package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * 离照界面右上角按钮切换按钮回调函数   	true为离照，false为直播
 */
public interface OnSurfaceFinishListener {
	public void OnSurfaceFinish(boolean isFinish);
}
