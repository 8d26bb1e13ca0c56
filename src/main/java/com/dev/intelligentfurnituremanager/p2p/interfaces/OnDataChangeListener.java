package com.dev.intelligentfurnituremanager.p2p.interfaces;

import java.util.List;

/**
 * 数据发生改变和连接状态发生变化都会触发此监听器
 */
public interface OnDataChangeListener {
	/**
	 * 当数据发生变化，触发此监听器
	 * 
	 * @param dataList
	 */
	public void onDataChange(List<String> dataList);

	/**
	 * 当连接断开时触发此监听器
	 * 
	 * @param isDisconnected
	 */
	public void onConnectChange(boolean isDisconnected);
}
