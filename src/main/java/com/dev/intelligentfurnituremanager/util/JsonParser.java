/*
 * Turns a speech dictation result in JSON into plain text.
 */
package com.dev.intelligentfurnituremanager.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析语音听写结果
 */
public class JsonParser {

	/**
	 * 听写结果 {"ws":[{"cw":[{"w":"词"}, ...]}, ...]} 转为文字: 每个 ws 取第一个候选词 cw[0].w
	 * 依次连接. 无法解析时返回已解析的部分
	 */
	public static String parseIatResult(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Example: ws [{cw:[{w:"你"}]},{cw:[{w:"好"},{w:"号"}]}] gives "你好"; a segment with
				// an empty cw adds nothing, and a missing w stops parsing at that point.
				if (items.length() > 0) {
					sb.append(items.getJSONObject(0).getString("w"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
