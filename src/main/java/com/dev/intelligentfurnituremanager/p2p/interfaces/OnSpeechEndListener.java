package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * 语音合成结束
 */
public interface OnSpeechEndListener {
	/**
	 * 语音合成结束后，在speechView界面调用此方法
	 */
	public void onSpeechEnd(int size);
}
