/*
 * Keeps the client joined to a set of chat rooms and pulls offline messages whenever connectivity
 * returns. onStartCommand stores the room ids from the start intent and joins them through the
 * native chat object. It also registers a connectivity receiver and a native net-status callback,
 * and both reuse the stored roomIds. The receiver hands offline fetching to a thread pool, which
 * plays a notice and broadcasts only when something was handled, then asks RefactoringDataService
 * to refresh group data. onCreate starts TimeTaskService and onDestroy stops it, tying its
 * lifetime to this service.
 */
package com.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.IM;
import com.im.bean.OffineRecentlyPersonalBean;
import com.im.bean.OfflineRecentlyGroupBean;
import com.im.db.IMDAO;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.OfflineMsgUtils;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.VibratorUtil;

import java.util.ArrayList;

/**
 * 描述：加入房间服务.
 */
public class JoinRoomService extends Service {
	/**
	 * Room ids from the last non-null start intent, read by joinRooms, the native reconnect
	 * callback and the offline fetch; null until such an intent arrives, so the receiver does
	 * nothing before then.
	 */
	private ArrayList<String> roomIds;
	/**
	 * Guards registerReceiver so repeated start commands register the connectivity receiver only
	 * once per service instance.
	 */
	private boolean receiverRegistered;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// Fires on any connectivity change that leaves an active network connected or
				// connecting, so switching between two networks can start another offline fetch.
				if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
					if (roomIds != null) {
						if (AppContext.application.userInfo != null) {
							getOfflineData();
						}
					}
				}
			}
		}
	};

	/**
	 * 获取个人及群的离线消息，有离线消息时播放提示并发送广播
	 */
	private void getOfflineData() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override public void run() {
				// Collects the ids returned by the personal and group handlers; if both add
				// nothing, no flag, sound or broadcast follows, but the group refresh below still
				// starts.
				ArrayList<Integer> sendIdList = new ArrayList<>();
				OffineRecentlyPersonalBean personOffline = OfflineMsgUtils.getPersonOffline();
				if (personOffline != null && personOffline.dto != null) {//个人离线消息
					if (!personOffline.dto.list.isEmpty()) {
						sendIdList.addAll(OfflineMsgUtils.dealPersonMsg(personOffline.dto.list));
						AppLog.d("TAG","有个人离线");
					}
				}
				ArrayList<OfflineRecentlyGroupBean> offlineGroup = OfflineMsgUtils.getOfflineGroup(roomIds);
				if (offlineGroup != null && !offlineGroup.isEmpty()) {//群离线消息
					sendIdList.addAll(OfflineMsgUtils.dealGroupMsg(offlineGroup));
					AppLog.d("TAG","有群离线");
				}

				if (AppContext.application.isLogin() && !sendIdList.isEmpty()) {//有离线消息播放音乐
					// Flag keyed by the account id plus a fixed suffix, set to true to mark that
					// offline messages arrived for this account.
					SpUtils.getInstance(IM.getInstance().getAppContext()).
							put(AppContext.application.userInfo.accountId + "offlineGro", true);//群有离线消息
					IMDAO imdao=IMDAO.getInstance("recentlyList"+IM.getInstance().getAppContext().userInfo.accountId);
					VibratorUtil.playOfflineMsgMusic(IM.getInstance().getAppContext(), imdao, sendIdList);
					IM.getInstance().getAppContext().sendBroadcast(new Intent("com.veldelin.netSchool.offlineGro"));
				}
				//刷新群组数据
				startService(new Intent(getApplicationContext(), RefactoringDataService.class).
					putExtra("refatoringdata_type", "refatoringdata_group"));
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(this,TimeTaskService.class));

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// stopSelf only requests the stop; the rest of this method still runs, registering the
		// receiver and joining rooms.
		if (!UIUtils.isServiceRunning(this, "com.im.service.IMService")) {
			this.stopSelf();
		}
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (!receiverRegistered) {
			this.registerReceiver(mReceiver, mFilter);
			receiverRegistered = true;
		}
		if (intent != null) {
			roomIds = intent.getStringArrayListExtra("roomId");
			joinRooms(roomIds);
			IM.getInstance().mChatJNI.setOnCallbackNetStatus(new chatnetio.CallbackNetStatus() {
				@Override public void onNetStatus(int status) {
					switch (status) {
						// Status 1 from the native layer rejoins the stored rooms; every other
						// status only logs.
						case 1:
							joinRooms(roomIds);
							break;
						default:
							break;
					}
					Log.d("TAG", "回调网络");
				}
			});
		} else {
			// A null intent reaches this point when the system restarts the service after the
			// default sticky start result, and it ends the service instead of joining rooms.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Queues each id with prejoinRoom, then issues a single joinRoom for the batch; a null or
	 * empty list skips both calls. Each id must be a decimal string, e.g. "1024" queues room 1024,
	 * since Long.parseLong throws NumberFormatException otherwise.
	 */
	private void joinRooms(ArrayList<String> roomIds) {
		if (roomIds != null&&!roomIds.isEmpty()) {
			for (int i = 0; i < roomIds.size(); i++) {
				IM.getInstance().mChatJNI.prejoinRoom(Long.parseLong(roomIds.get(i)));
				Log.d("TAG", "房间id:" + Long.parseLong(roomIds.get(i)));
			}
			IM.getInstance().mChatJNI.joinRoom();
		}
		Log.d("TAG", "注册房间");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the callback listener on the native chat object, which onStartCommand set.
		IM.getInstance().mChatJNI.removeCallbackListener();
		this.unregisterReceiver(mReceiver);
		if (UIUtils.isServiceRunning(this, "com.im.service.TimeTaskService")) {
			this.stopService(new Intent(this, TimeTaskService.class));
		}
		Log.d("TAG", "关闭加入房间服务");
	}
}
