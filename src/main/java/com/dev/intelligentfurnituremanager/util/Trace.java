/*
 * Writes error-level log lines under a fixed tag or a given one; a null message is logged as
 * "null".
 */
package com.dev.intelligentfurnituremanager.util;

import android.util.Log;

/**
 * 日志
 */
public class Trace {
	private static final String TAG = "LoveLinkU";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
