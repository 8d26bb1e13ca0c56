package com.dev.intelligentfurnituremanager.bean;

/**
 * 滚轮上的一个横向区域: bounds = {上边界, 下边界}, 以及该区域的字体大小
 */
public class BorderEntry {
	private int[] bounds;
	private int textSize;
	public int[] getBounds() {
		return bounds;
	}
	public void setBounds(int[] bounds) {
		this.bounds = bounds;
	}
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
