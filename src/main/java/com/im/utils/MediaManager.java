/*
 * Plays voice files through one lazily created MediaPlayer shared by all callers. Each playSound
 * resets and reuses that player, and pause and resume act on it; release frees it, so the next
 * playSound builds a new one. isPause records only a pause made by pause(), so resume never
 * restarts a voice that finished or failed. checkPermission uses its own short-lived player.
 */
package com.im.utils;

import android.media.MediaPlayer;

/**
 * 语音播放(全局只有一个播放器)
 */
public class MediaManager {
	private static MediaManager mMediaManager;
	private MediaPlayer mMediaPlayer;
	// 是否被暂停(可恢复)
	private boolean isPause;

	private MediaManager() {
	}

	public static MediaManager getInstance() {
		if (mMediaManager == null) {
			mMediaManager = new MediaManager();
		}
		return mMediaManager;
	}

	/**
	 * 播放语音，播完回调 onCompletionListener
	 */
	public void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mMediaPlayer.reset();
					return false;
				}
			});
		} else {
			// Resetting stops any voice still playing, so starting one message cuts off the
			// previous one.
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			isPause = false;
		} catch (Exception e) {
			e.printStackTrace();
			isPause = false;
			mMediaPlayer.reset();
			// A file that fails to load is reported as finished at once, so the caller's playing
			// indicator is still cleared.
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * 暂停正在播放的语音
	 */
	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	/**
	 * 恢复之前暂停的语音
	 */
	public void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPause = false;
	}

	/**
	 * 检查录音文件能否播放：没有录音权限时录下的文件为空或无法解析
	 */
	public boolean checkPermission(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			// A zero duration counts as unplayable, and the finally block releases the player in
			// every case.
			return player.getDuration() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			player.release();
		}
	}
}
