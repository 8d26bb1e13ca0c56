/*
 * Records microphone audio to a file on external storage and reports loudness while recording.
 * mRecorder is non-null only between a successful start and stop. A repeated start, stop and
 * getAmplitude all rely on that.
 */
package com.dev.intelligentfurnituremanager.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音并读取音量: start(name) 录到 <外部存储>/LOVELINKU/name
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "LOVELINKU");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then output format, then encoder and output
		// file, then prepare and start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// On failure the recorder is released and cleared so a later start can try again.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音; 未开始或已停止时不做任何事
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间过短时 stop 会抛出异常, 文件无效
				e.printStackTrace();
			}
			// Release runs even when stop threw, so the recorder is freed in both cases.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 上次读取以来的最大音量, 换算为 0~12; 未录音时为 0
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude ranges 0..32767 and is scaled to 0..12: 16384 gives about 6.0.
			return mRecorder.getMaxAmplitude() * 12.0 / 32767;
		}
		return 0;
	}
}
