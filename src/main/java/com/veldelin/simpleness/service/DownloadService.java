/*
 * Queues courseware downloads and drives a single worker thread around DownloadRunnable's shared
 * instance. On each start command while logged in, lists carried by the intent are stored through
 * DownloadDao, then one item is picked. If the DAO counts no items with status "0", an item is
 * fetched as STATUS_WAITING, provided some have status "1". Otherwise, unless Downloader reports
 * startDown, one is fetched as STATUS_DOWNLOADING. The item is handed to the runnable, and the
 * thread is started, recreated or interrupted. Progress goes out as broadcasts to the
 * UpdateProgressReceiver kept in appContext from onCreate to onDestroy.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.DownloadRunnable;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * Service of download，only used to new DownloadRunnable()
 * 
 */
public class DownloadService extends Service implements DownloadConstant {
	private static final String TAG = "DownloadService";
	public ArrayList<DownloadItem> tempList;
	private AppContext appContext;
	private DownloadDao dao;

	private boolean allPause = false;
	private boolean forcedDown = false;

	private DownloadItem downloadItem;
	private ArrayList<DownloadTask> courseList;
	private int accountId;
	private int orgId;
	private Thread thread = null;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.d(TAG, "Create Service .......");
		appContext = (AppContext) getApplication();
		dao = new DownloadDao(this);
		appContext.statuFlag = -1;
		appContext.updateReceiver = new UpdateProgressReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.netSchool.update.ui.receiver");
		intentFilter.addAction("com.veldelin.netSchool.update.receiver");
		registerReceiver(appContext.updateReceiver, intentFilter);
		if (null == thread) {
			// The thread is only constructed here; onStartCommand starts it once an item has been
			// chosen.
			thread = new Thread(DownloadRunnable.getInstance());
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (appContext.isLogin()) {
			accountId = appContext.userInfo.accountId;
			// A missing value gives -1, while a stored value that is not numeric makes parseInt
			// throw.
			orgId = Integer.parseInt(SpUtils.getInstance(appContext).get("netschoolId", "-1"));
			if (null != intent) {
				// CheckOnlineService sends this extra after a successful login; the method returns
				// before any queueing or thread handling.
				if (intent.getBooleanExtra("LoginUpdate", false)) {
					sendBroadcastToUI(6);
					appContext.judgeDownloadService(this);
					return START_STICKY;
				}
				// 获取课程列表
				if (null != intent.getSerializableExtra("courselist")) {
					courseList = (ArrayList<DownloadTask>) intent.getSerializableExtra("courselist");
				} else {
					courseList = new ArrayList<DownloadTask>();
				}
				if (null != intent.getSerializableExtra("coursewarelist")) {
					tempList = (ArrayList<DownloadItem>) intent.getSerializableExtra("coursewarelist");
				} else {
					tempList = new ArrayList<DownloadItem>();
				}
				allPause = intent.getBooleanExtra("allPause", false);
				forcedDown = intent.getBooleanExtra("forcedDown", false);

			} else {
				// A START_STICKY restart delivers a null intent. The lists are reset, while
				// allPause and forcedDown keep their previous values.
				tempList = new ArrayList<DownloadItem>();
			}
			// 把该课程先加入数据库
			if (tempList.size() > 0) {
				// Only the first item's course id is checked, and the course row is written only
				// when that course has no courseware stored yet.
				if (dao.hasCoursewareAtCourse(accountId + "","" + tempList.get(0).getCourseId())) {
					dao.addCoursewareInfo(tempList);
				} else {
					dao.addCourseInfo(courseList);
					dao.addCoursewareInfo(tempList);
				}
				// 更新列表状态
				sendBroadcastToUI(-2);
			}
			AppLog.d(TAG, "service .... " + orgId + "/" + accountId);
			// Example: with zero "0" items and three "1" items, a waiting item is fetched. With no
			// "0" items and no "1" items, the service returns early and, if allPause was set,
			// first broadcasts 2.
			if (dao.hasCoursewareInStatus(accountId + "", orgId + "", "0") <= 0) {
				if (dao.hasCoursewareInStatus(accountId + "", orgId + "", "1") <= 0) {
					if (allPause) {
						sendBroadcastToUI(2);
					}
					return START_STICKY;
				}
				if (!getOneCoursewareInfo(STATUS_WAITING, 1)) {
					return START_STICKY;
				}
			} else {
				AppLog.d(TAG, "Downloading = " + Downloader.getInstance().startDown);
				if (Downloader.getInstance().startDown) {
					AppLog.d(TAG, "RUNNABLE ...... ");
					return START_STICKY;
				}
				if (!getOneCoursewareInfo(STATUS_DOWNLOADING, 1)) {
					return START_STICKY;
				}
			}

			// Downloading goes ahead if the saved netStatus flag is set, if getNetState() returns
			// anything other than 1, or if the caller set forcedDown.
			if (SpUtils.getInstance(appContext).get("netStatus", false) || UIUtils.getNetState() != 1 || forcedDown) {
				DownloadRunnable.getInstance().updateData(this, appContext, accountId, downloadItem, dao);
				AppLog.d(TAG, "thread:State = "+thread.getState());
				// A thread in NEW is started. A TERMINATED thread cannot be restarted, so a new
				// one wraps the same runnable. A live thread is interrupted after a 5 ms sleep,
				// once updateData has already handed it the new item.
				if (thread.getState() == Thread.State.NEW) {
					if (!thread.isAlive()) {
						thread.start();
					}
				} else if (thread.getState() == Thread.State.TERMINATED) {
					thread = new Thread(DownloadRunnable.getInstance());
					thread.start();
				} else {
					try {
						Thread.sleep(5);
						thread.interrupt();
					} catch (Exception e) {
						Log.d(TAG, "sleep error...");
						e.printStackTrace();
					}
				}
			}
		} else {
			sendBroadcastToUI(6);
			appContext.statuFlag = 6;
		}
		return START_STICKY;
	}

	/**
	 * With retryCount 1, a null query result triggers exactly one retry with 0, and a second null
	 * returns false. On success, progress is broadcast with realStatus 0 and true is returned.
	 */
	private boolean getOneCoursewareInfo(int status, int retryCount) {
		boolean result = false;
		AppLog.d(TAG, "getOne:status = " + status);
		downloadItem = dao.getCourseware(accountId + "", orgId + "", status + "");
		if (null != downloadItem) {
			sendBroadcast(true, 0,downloadItem.getCoursewareId());
		} else {
			if (retryCount > 0) {
				return getOneCoursewareInfo(status, 0);
			} else {
				Log.d(TAG, "exception。。。can not find" + status + "data status");
				return result;
			}
		}
		return true;
	}

	private void sendBroadcastToUI(int realStatus) {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.update.ui.receiver");
		intent.putExtra("RealStatus", realStatus);
		sendBroadcast(intent);
	}

	public void sendBroadcast(boolean downloadComplete,int realStatus,int coursewareid) {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.update.receiver");
		// This reads the downloadItem field, so it must already be set; getOneCoursewareInfo calls
		// this only after its null check.
		intent.putExtra("TotalSize", downloadItem.getCoursewareTotal());
		intent.putExtra("DoneSize", downloadItem.getDoneSize());
		intent.putExtra("DownSpeed", 0);
		intent.putExtra("DownloadComplete", downloadComplete);
		intent.putExtra("RealStatus", realStatus);
		intent.putExtra("CoursewareId", coursewareid);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		appContext.statuFlag = 6;
		// This unregisters the receiver registered in onCreate.
		unregisterReceiver(appContext.updateReceiver);
		dao.closeDb();
		super.onDestroy();
	}

}
