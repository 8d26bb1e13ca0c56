package com.dev.intelligentfurnituremanager.bean;

/**
 * 滚轮上的一个文字: 内容及其坐标
 */
public class TextEntry {
	private String str;
	private int x;
	private int y;
	public String getStr() {
		return str;
	}
	public void setStr(String str) {
		this.str = str;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
}
