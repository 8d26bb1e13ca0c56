/*
 * Wraps android.util.Base64 for strings and byte arrays.
 */
package com.dev.intelligentfurnituremanager.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码
 */
public class Base64 {
	/** 字符串的UTF-8字节编码为Base64 */
	public static String getBase64(String str) {
		try {
			// Example: "ab" encodes to "YWI=".
			return encode(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String encode(byte[] data) {
		// NO_WRAP keeps the result on one line with no trailing newline.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
