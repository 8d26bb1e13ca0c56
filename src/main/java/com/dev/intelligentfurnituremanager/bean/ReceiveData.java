package com.dev.intelligentfurnituremanager.bean;

/**
 * 爱的空间中的一个文件 (type=17 fileArray 中的一项)
 * type: 1 文字, 3 视频, 4 音乐; pushCount 为数字字符串
 */
public class ReceiveData {
	private String id;
	private String type;
	private String fileName;
	private String picName;
	private String pushCount;
	private String title;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getPushCount() {
		return pushCount;
	}
	public void setPushCount(String pushCount) {
		this.pushCount = pushCount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		return "ReceiveData [id=" + id + ", type=" + type + ", fileName=" + fileName
				+ ", picName=" + picName + ", pushCount=" + pushCount + ", title=" + title + "]";
	}
}
