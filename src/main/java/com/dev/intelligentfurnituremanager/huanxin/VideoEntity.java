/*
 * Plain holder for one video's file path, id, duration, title and size.
 */
package com.dev.intelligentfurnituremanager.huanxin;

public class VideoEntity {
	public String filePath;
	public int ID;
	public int duration;
	public String title;
	public int size;
	
}
