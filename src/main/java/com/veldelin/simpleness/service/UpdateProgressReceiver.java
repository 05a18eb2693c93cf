/*
 * Receives download broadcasts and fans them out to listeners set by whoever registers the
 * receiver. Progress broadcasts carry sizes, speed, a completion flag, a real status and a
 * courseware id. When such a broadcast is marked complete, the download database is updated first,
 * then the progress listener is called. UI broadcasts only hand a real status to the UI listener.
 * A completed download can restart DownloadService to continue remaining downloads, unless the
 * network state is 1 and the netStatus preference is false.
 */
package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

public class UpdateProgressReceiver extends BroadcastReceiver implements
		DownloadConstant {
	private static final String TAG = "UpdateProgressReceiver";
	/**
	 * Same action string as UpdateReceiver.VOICE_UPDATE_RECEIVER, so one broadcast with it reaches
	 * both receivers when both are registered.
	 */
	public static final String VOICE_DOWNLOAD_UPDATE_RECEIVER = "com.veldelin.netSchool.update.receiver";
	public static final String VOICE_DOWNLOAD_UPDATE_UI_RECEIVER = "com.veldelin.netSchool.update.ui.receiver";

	public static final String MESSAGE_TOTAL = "TotalSize";
	public static final String MESSAGE_DONE = "DoneSize";
	public static final String MESSAGE_SPEED = "DownSpeed";
	public static final String MESSAGE_IS_COMPLETE = "DownloadComplete";
	public static final String MESSAGE_REAL_STATUS = "RealStatus";
	public static final String MESSAGE_COURSEWAREID = "CoursewareId";

	private UpdateProgressListener mUpdateProgressListener;
	private UpdateUIListener mUpdateUIListener;

	private AppContext appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Set on every broadcast because updateStatus reads it.
		appContext = (AppContext) context.getApplicationContext();
		if (TextUtils.equals(action, VOICE_DOWNLOAD_UPDATE_RECEIVER)) {
			// 下载进度
			long totalSize = intent.getLongExtra(MESSAGE_TOTAL, 0);
			long doneSize = intent.getLongExtra(MESSAGE_DONE, 0);
			int downSpeed = intent.getIntExtra(MESSAGE_SPEED, 0);
			boolean isComplete = intent.getBooleanExtra(MESSAGE_IS_COMPLETE,
					false);
			int realStatus = intent.getIntExtra(MESSAGE_REAL_STATUS, 0);
			// Missing extras default to 0, which updateStatus handles as the initial state; the
			// switch compiling means no REAL_STATUS constant equals 0.
			int coursewareId = intent.getIntExtra(MESSAGE_COURSEWAREID, 0);
			// 更新一下状态
			if (isComplete) {
				// The database is written only for broadcasts flagged complete; other progress
				// broadcasts go to the listener alone.
				updateStatus(context, realStatus, coursewareId, doneSize);
			}
			UpdateProgress(context, totalSize, doneSize, downSpeed, isComplete,
					realStatus, coursewareId);
		} else if (TextUtils.equals(action, VOICE_DOWNLOAD_UPDATE_UI_RECEIVER)) {
			// 更新ui
			int realStatus = intent.getIntExtra(MESSAGE_REAL_STATUS, 0);
			UpdateUI(context, realStatus);
		}
	}

	private void updateStatus(Context context, int realStatus, int coursewareId,
			long doneSize) {
		// Nothing is written without a logged-in user and userInfo, since every row is keyed by
		// account id and courseware id.
		if (appContext.isLogin()) {
			DownloadDao dao = new DownloadDao(context);
			// 整理数据库
			if (appContext.userInfo != null) {
				long userid = appContext.userInfo.accountId;
				AppLog.d(TAG, "update status ... " + realStatus);
				switch (realStatus) {
				case 0:
					// 初始状态
					dao.updateStatus("" + userid, "" + coursewareId,
							STATUS_DOWNLOADING);
					break;
				case REAL_STATUS_ERROR:
					// 暂停、错误
					dao.updateStatus("" + userid, "" + coursewareId,
							STATUS_FAIL);
					dao.updateDoneSize("" + userid, "" + coursewareId, doneSize);
					dao.updateErrorCode("" + userid, "" + coursewareId,
							appContext.errorCode);
					break;
				case REAL_STATUS_COMPLETE:
					// 下载完成
					dao.updateStatus("" + userid, "" + coursewareId,
							STATUS_COMPLETE);
					// Network state 1 with netStatus false returns here, so no further download
					// starts; the complete status is already saved.
					if (UIUtils.getNetState() == 1
							&& !SpUtils.getInstance(appContext).get(
									"netStatus", false)) {
						return;
					}
					// 如果还有没下载好的继续下载
					Intent downService = new Intent(appContext,
							DownloadService.class);
					appContext.startService(downService);
					break;
				case REAL_STATUS_NO_NETWORK:
					// 下载失败
					dao.updateDoneSize("" + userid, "" + coursewareId, doneSize);
					// A lost network leaves the row downloading with its progress rather than
					// failed, and resets errorCode to -1.
					dao.updateStatus("" + userid, "" + coursewareId,
							STATUS_DOWNLOADING);
					appContext.errorCode = -1;
					break;
				case REAL_STATUS_DOWNLOADING:
					// 下载中
					dao.updateDoneSize("" + userid, "" + coursewareId, doneSize);
					break;
				default:
					break;
				}

			}
		}
	}

	private void UpdateProgress(Context context, long totalSize, long doneSize,
			int downSpeed, boolean isComplete, int realStatus, int coursewareId) {
		// With no listener set, progress is dropped after the database step.
		if (mUpdateProgressListener != null) {
			mUpdateProgressListener.updateProgress(totalSize, doneSize,
					downSpeed, isComplete, realStatus, coursewareId);
		}
	}

	/**
	 * 下载进度更新监听器
	 */
	public void setDownloadProgressListener(UpdateProgressListener listener) {
		this.mUpdateProgressListener = listener;
	}

	/**
	 * 下载进度更新监听器
	 */
	public interface UpdateProgressListener {
		void updateProgress(long totalSize, long doneSize, int downSpeed,
				boolean isComplete, int realStatus, int coursewareId);
	}

	private void UpdateUI(Context context, int realStatus) {
		// With no listener set, the UI broadcast has no effect.
		if (mUpdateUIListener != null) {
			mUpdateUIListener.updateUI(realStatus);
		}
	}

	/**
	 * 下载状态更新监听器
	 */
	public void setDownloadUIListener(UpdateUIListener listener) {
		this.mUpdateUIListener = listener;
	}

	/**
	 * 状态更新监听器
	 */
	public interface UpdateUIListener {
		void updateUI(int realStatus);
	}

}
