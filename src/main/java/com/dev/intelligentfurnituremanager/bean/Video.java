package com.dev.intelligentfurnituremanager.bean;

/**
 * AbstructProvider 列表中的视频项
 */
public class Video {
}
