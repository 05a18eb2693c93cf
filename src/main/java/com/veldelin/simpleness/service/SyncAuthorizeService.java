/*
 * Keeps offline course authorization counts in step with the server and decides locally whether a
 * downloaded courseware may be watched. While the network is up, a Timer runs AuthorityTimerTask
 * at once and then every SYNC_CYCLE. Each run, if a user is logged in, it posts the locally
 * counted views and stores the server's remaining counts. It then resets the local counters and
 * broadcasts a UI refresh. onStartCommand and NetworkReceiver share timerTask so only one task is
 * scheduled, and the receiver cancels it when connectivity drops. offlineClaspAuthorized is a
 * separate static check that charges at most one view per cycle.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.UIUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncAuthorizeService extends Service {

	/**
	 * Two hours in milliseconds (60*60*2*1000 = 7,200,000), used both as the timer period and as
	 * the minimum gap between charged offline views.
	 */
	public static final int SYNC_CYCLE = 60 * 60 * 2 * 1000;// 同步授权周期

	/**
	 * One Timer for the service's whole life; once onDestroy cancels it, it can no longer schedule
	 * tasks.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Non-null only while a sync task is scheduled; the null checks on it keep a second task from
	 * being scheduled on the same Timer.
	 */
	private AuthorityTimerTask timerTask;

	private DownloadDao dao;
	private AppContext appContext;
	private NetworkReceiver networkReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
		dao = new DownloadDao(this);
		networkReceiver = new NetworkReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Listening for connectivity changes lets sync start when the network returns and stop
		// when it drops, without a new start command.
		registerReceiver(networkReceiver, localIntentFilter);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (UIUtils.isNetworkAvailable()) {
			if (timerTask == null) {
				timerTask = new AuthorityTimerTask();
				// A delay of 0 runs the first sync immediately, then every SYNC_CYCLE.
				mTimer.schedule(timerTask, 0, SYNC_CYCLE);
			}
		}
		return START_STICKY;
	}


	private class AuthorityTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread; when nobody is logged in the run does nothing, but the
			// task keeps firing each cycle.
			if (appContext.isLogin()) {
				updateAuthority(appContext.userInfo.accountId);
			}
		}
	}


	/**
	 * 从服务端更新课程的剩余授权次数
	 */
	private void updateAuthority(int userId) {
		try {
			// Only this account's courseware that has authorization is sent; an empty or null list
			// means no request and no broadcast.
			ArrayList<DownloadItem> downList = dao
					.getHaveAuthCoursewareList("" + userId);
			if (null != downList && downList.size() > 0) {
				String json = buildJson(userId, downList);
				// The JSON array is URL-encoded into the query string, and the post body itself is
				// null.
				String url = UrlHelper.batchDeductCourseAuthorityURL
						+ "&authoritiesToDeduct="
						+ URLEncoder.encode(json, "utf-8");
				String result = HttpHelper.doCookiePost(appContext, url, null);
				JSONObject jsonObject = new JSONObject(result);
				// Expects {"deductOperList":{"list":[...]}}; a missing key throws and ends in the
				// catch below.
				JSONArray jsonArray = jsonObject
						.getJSONObject("deductOperList").getJSONArray("list");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json2 = (JSONObject) jsonArray.opt(i);
						String coursewareId = json2
								.optString("courseContentId");
						// -2 marks a missing timesLeft, so entries without it or without a content
						// id are skipped, while any other value the server sends is stored.
						int remain = json2.optInt("timesLeft", -2);
						if (!TextUtils.isEmpty(coursewareId) && remain != -2) {
							dao.updateTimesLeft("" + userId, coursewareId,
									remain);
							// Once the server has deducted the views, the local counter goes back
							// to 0 so the same views are not sent again next cycle.
							dao.updateHaveSeenNumber("" + userId, coursewareId,
									0);
						}
					}
					// 发送广播更新ui
					sendBroadcastToUI(-1);
				}
			}
		} catch (Exception e) {
			// Network, parse and database failures are only logged; the next cycle sends whatever
			// counters are still stored.
			e.printStackTrace();
		}
	}

	/**
	 * 组成json字符串
	 */
	private String buildJson(int userId, ArrayList<DownloadItem> downList)
			throws Exception {
		JSONArray json = new JSONArray();
		for (DownloadItem downloadItem : downList) {
			JSONObject object = new JSONObject();
			// Course type "sc" is sent as a snapshot with courseSnapshotId; any other type is sent
			// with courseId, and both carry the content id and views to deduct.
			if (dao.getCourseType(userId + "", downloadItem.getCourseId() + "")
					.equals("sc")) {
				object.put("isSnapshot", true);
				object.put("courseSnapshotId", downloadItem.getCourseId());
				object.put("courseContentId", downloadItem.getCoursewareId());
				object.put("timesToDeduct", downloadItem.getHaveSeenNumber());
			} else {
				object.put("isSnapshot", false);
				object.put("courseId", downloadItem.getCourseId());
				object.put("courseContentId", downloadItem.getCoursewareId());
				object.put("timesToDeduct", downloadItem.getHaveSeenNumber());
			}
			json.put(object);
		}
		return json.toString();
	}

	/**
	 * 计算是否可观看离线课件
	 */
	public static boolean offlineClaspAuthorized(
			DownloadDao dao, DownloadItem lessionItem) {
		// An authorize number of -1 skips all counting, so the result stays true.
		boolean authorized = true;
		// 开始计数
		if (lessionItem.getAuthorizeNumber() != -1) {
			// At most one view is charged per cycle: last seen 3 hours ago, 5 allowed, 2 seen
			// gives 3 seen with seeTime now; 5 of 5 seen gives false. Within two hours, playback
			// stays authorized without charge.
			if (System.currentTimeMillis() - lessionItem.getSeeTime() >= SYNC_CYCLE) {
				if (lessionItem.getAuthorizeNumber()
						- lessionItem.getHaveSeenNumber() > 0) {// 还有剩余授权次数
					lessionItem.setHaveSeenNumber(lessionItem
							.getHaveSeenNumber() + 1);
					dao.updateHaveSeenNumber("" + lessionItem.getAccountid(),
							"" + lessionItem.getCoursewareId(),
							lessionItem.getHaveSeenNumber());
					lessionItem.setSeeTime(System.currentTimeMillis());
					dao.updateSeeTime("" + lessionItem.getAccountid(), ""
							+ lessionItem.getCoursewareId(),
							lessionItem.getSeeTime());
				} else {
					authorized = false;
				}
			} else if (System.currentTimeMillis() - lessionItem.getSeeTime() < 0) {// 更改系统时间
				lessionItem.setSeeTime(System.currentTimeMillis());
				dao.updateSeeTime("" + lessionItem.getAccountid(), ""
						+ lessionItem.getCoursewareId(),
						lessionItem.getSeeTime());
			}
		}
		return authorized;
	}

	/**
	 * 发送广播更新ui
	 */
	private void sendBroadcastToUI(int realStatus) {
		Intent intent = new Intent();
		// Handled by UpdateProgressReceiver, which passes realStatus to its UI listener; the sync
		// sends -1.
		intent.setAction(UpdateProgressReceiver.VOICE_DOWNLOAD_UPDATE_UI_RECEIVER);
		intent.putExtra(UpdateProgressReceiver.MESSAGE_REAL_STATUS, realStatus);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the task and Timer are then cancelled so the
		// Timer thread stops.
		unregisterReceiver(networkReceiver);
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		mTimer.cancel();
	}

	/**
	 * 网络变化的广播
	 */
	class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (UIUtils.isNetworkAvailable()) {
					if (timerTask == null) {
						timerTask = new AuthorityTimerTask();
						mTimer.schedule(timerTask, 0, SYNC_CYCLE);
					}
				} else {
					// On loss the task is cancelled and cleared, so the next connection schedules
					// a fresh one, since a cancelled TimerTask cannot be rescheduled.
					if (timerTask != null) {
						timerTask.cancel();
						timerTask = null;
					}
				}

			}
		}
	}

}
