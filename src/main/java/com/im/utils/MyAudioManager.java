/*
 * Records microphone audio to AMR-NB files in one directory through a single shared instance.
 * prepareAudio creates a new uniquely named file, starts recording and notifies the listener, and
 * getVoiceLevel samples the loudness while recording runs. release stops recording and keeps the
 * file for getCurrentPath, while cancel stops it and deletes the file. destory drops the instance,
 * so a later getInstance can take a new directory.
 */
package com.im.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音(amr格式)，录音文件保存在 getInstance 传入的目录下
 */
public class MyAudioManager {
	private static MyAudioManager mInstance;
	private MediaRecorder mMediaRecorder;
	private String mDir;
	private String mCurrentFilePath;
	private boolean isPrepared;
	private AudioStateChangeListener mListener;

	/**
	 * 录音准备好的回调
	 */
	public interface AudioStateChangeListener {
		void wellPrepared();
	}

	private MyAudioManager(String dir) {
		mDir = dir;
	}

	/**
	 * The dir argument only counts on the first call; later calls get the existing instance with
	 * its original directory until destory runs.
	 */
	public static MyAudioManager getInstance(String dir) {
		if (mInstance == null) {
			synchronized (MyAudioManager.class) {
				if (mInstance == null) {
					mInstance = new MyAudioManager(dir);
				}
			}
		}
		return mInstance;
	}

	public void setOnAudioStateChangeListener(AudioStateChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 开始录音，成功返回true
	 */
	public boolean prepareAudio() {
		try {
			isPrepared = false;
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A random UUID name gives each recording its own file, so an earlier one is never
			// overwritten.
			File file = new File(dir, UUID.randomUUID().toString() + ".amr");
			mCurrentFilePath = file.getAbsolutePath();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setOutputFile(mCurrentFilePath);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// isPrepared is set only after start succeeds, so getVoiceLevel returns 1 until
			// recording is running.
			isPrepared = true;
			if (mListener != null) {
				mListener.wellPrepared();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The failed recorder is released and cleared, so a later release has nothing to stop.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			return false;
		}
	}

	/**
	 * 音量等级 1..maxLevel
	 */
	public int getVoiceLevel(int maxLevel) {
		if (isPrepared && mMediaRecorder != null) {
			try {
				// Maps the amplitude 0..32767 onto 1..maxLevel. With maxLevel 7, an amplitude of
				// 16384 gives 7 * 16384 / 32768 + 1 = 4, and silence gives 1.
				return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {
			}
		}
		return 1;
	}

	/**
	 * 结束录音，保留文件
	 */
	public void release() {
		isPrepared = false;
		if (mMediaRecorder != null) {
			try {
				// stop throws when the recording produced no data, e.g. when it ended at once; the
				// catch lets the recorder still be released.
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 取消录音，删除文件
	 */
	public void cancel() {
		release();
		// The path is cleared after deleting, so getCurrentPath returns null for a cancelled
		// recording.
		if (mCurrentFilePath != null) {
			File file = new File(mCurrentFilePath);
			file.delete();
			mCurrentFilePath = null;
		}
	}

	public String getCurrentPath() {
		return mCurrentFilePath;
	}

	/**
	 * 释放录音并销毁实例
	 */
	public static void destory() {
		if (mInstance != null) {
			mInstance.release();
			mInstance.mListener = null;
			mInstance = null;
		}
	}
}
