/*
 * Holds static helpers: a connectivity check and a formatter for millisecond durations.
 */
package com.dev.intelligentfurnituremanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 公共方法
 */
public class PubFun {

	/**
	 * 当前是否有可用的网络连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null active network info means no connection.
		return info != null && info.isConnected();
	}

	/**
	 * 毫秒数转为时长文字, 如 5400000 -> "1小时30分钟", 0 -> "0秒"
	 */
	public static String formatDuring(long mss) {
		// Example: 90,061,000 ms gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 90061 %
		// 60 = 1 second, written as "1天1小时1分钟1秒"; the int divisors stay in range, a day being
		// 86,400,000 ms.
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss / (1000 * 60 * 60)) % 24;
		long minutes = (mss / (1000 * 60)) % 60;
		long seconds = (mss / 1000) % 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (minutes > 0) {
			sb.append(minutes).append("分钟");
		}
		// Zero units are skipped; seconds are written when nonzero or when nothing else was, so
		// 500 ms gives "0秒" and -5000 ms gives "-5秒".
		if (seconds > 0 || sb.length() == 0) {
			sb.append(seconds).append("秒");
		}
		return sb.toString();
	}
}
