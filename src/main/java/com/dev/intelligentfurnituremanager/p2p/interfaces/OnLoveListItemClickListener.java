/*
 * A single-method callback interface that hands an int list position to its implementer.
 */
package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * 点击爱摩屋网络主页，跳转到相应主题的回调接口
 */

public interface OnLoveListItemClickListener {

	public void onLoveListItemClick(int position);

}
