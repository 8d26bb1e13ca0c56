// Stand-in for the iFlytek speech SDK (no registry serves it): the dictation recognizer.
// A speech service is not rebuilt and the stand-in can't hear: what it "hears" is the text a
// test's own call gives to hear(String); stopListening answers it in the service's dictation JSON
// ({"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}), or with a "no speech" error when none was given.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	private static String heard;
	private RecognizerListener listener;

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null) {
			initListener.onInit(ErrorCode.SUCCESS);
		}
		return recognizer;
	}

	/** 仅供测试：下一次听写"听到"的文字 */
	public static void hear(String text) {
		heard = text;
	}

	/** 参数对不能听的替身没有作用 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * Nothing is recorded and no result comes until stopListening is called, unlike the iFlytek
	 * SDK, which records from the microphone and can end the session by itself after silence.
	 */
	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		listener.onBeginOfSpeech();
		return ErrorCode.SUCCESS;
	}

	/** 结束录音：有听到的文字时回调听写结果，否则回调没有说话的错误 */
	public void stopListening() {
		RecognizerListener l = listener;
		if (l == null) {
			return;
		}
		listener = null;
		String text = heard;
		heard = null;
		l.onEndOfSpeech();
		if (text != null && text.length() > 0) {
			l.onResult(new RecognizerResult(dictation(text)), true);
		} else {
			l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA));
		}
	}

	public void cancel() {
		listener = null;
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	private static String dictation(String text) {
		try {
			JSONObject cw = new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text)));
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(cw)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
