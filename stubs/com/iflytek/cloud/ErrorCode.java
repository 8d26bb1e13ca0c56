// Stand-in for the iFlytek speech SDK (no registry serves it): its error codes.
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;
	// 没有检测到语音
	public static final int MSP_ERROR_NO_DATA = 10118;
}
