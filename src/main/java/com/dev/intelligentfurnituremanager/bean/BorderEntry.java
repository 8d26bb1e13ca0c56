package com.dev.intelligentfurnituremanager.bean;

/**
 * 滚轮上的一个横向区域: a = {上边界, 下边界}, 以及该区域的字体大小
 */
public class BorderEntry {
	private int[] a;
	private int textSize;
	public int[] getA() {
		return a;
	}
	public void setA(int[] a) {
		this.a = a;
	}
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
