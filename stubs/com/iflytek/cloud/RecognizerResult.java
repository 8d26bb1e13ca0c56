// Stand-in for the iFlytek speech SDK (no registry serves it): one dictation result (its JSON).
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
