/*
 * Reads an asset text file into a list of non-blank lines.
 */
package com.dev.intelligentfurnituremanager.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 读取 assets 下名为 name 的词表, 每行一个词(空行跳过); 文件不存在时返回空列表
	 */
	public static List<String> getEmojiFile(Context context, String name) {
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line "  abc " is kept as "abc"; a line of only spaces is dropped.
				if (!line.trim().equals("")) {
					list.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
