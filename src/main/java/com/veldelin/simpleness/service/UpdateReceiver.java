/*
 * Forwards download-size progress broadcasts to the receiving context when that context implements
 * UpdateListener.
 */
package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
	public static final String MESSAGE_KEY = "DownloadSize";
	public static final String VOICE_UPDATE_RECEIVER = "com.veldelin.netSchool.update.receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(VOICE_UPDATE_RECEIVER)) {
			// 进度
			int size = intent.getIntExtra(MESSAGE_KEY, 0);
			UpdateProgress(context, size);
		}
	}

	private void UpdateProgress(Context context, int size) {
		// Any context that does not implement UpdateListener is ignored, so nothing happens for
		// it.
		if (context instanceof UpdateListener) {
			UpdateListener activity = (UpdateListener) context;
			activity.updateProgress(size);
		}
	}

	/**
	 * 下载监听器
	 */
	public interface UpdateListener {
		void updateProgress(int progress);
	}

}
