/*
 * Contract for anything that can supply a list of Video items.
 */
package com.dev.intelligentfurnituremanager.bean;

import java.util.List;

public interface AbstructProvider {
	/**
	 * 获取内部视频数据源
	 */
	List<Video> getList();
}
