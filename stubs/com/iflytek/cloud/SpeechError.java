// Stand-in for the iFlytek speech SDK (no registry serves it): a recognition error.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private final int errorCode;

	public SpeechError(int errorCode) {
		super(errorCode == ErrorCode.MSP_ERROR_NO_DATA ? "没有检测到语音" : "识别出错");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** 错误描述，withCode为true时带上错误码 */
	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + ".(错误码:" + errorCode + ")" : getMessage();
	}
}
