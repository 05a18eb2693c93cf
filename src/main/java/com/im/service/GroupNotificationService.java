/*
 * Turns chat messages pushed by the native chat layer into one system notification that opens
 * ChatGroupActivity for the matching group or sender. onStartCommand registers the message
 * listener and a connectivity receiver. It also prepares the intent, builder and manager that the
 * listener reuses, so the listener depends on fields set there. For each message the listener
 * rebuilds the shared intent and pending intent and reposts under a fixed id, so only the latest
 * message stays visible. onDestroy removes both registrations.
 */
package com.im.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.chatnetio;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.bean.UserInfo;
import com.im.db.IMDAO;
import com.im.ui.ChatGroupActivity;

public class GroupNotificationService extends Service {

	private Intent openintent;
	private PendingIntent pendingIntent;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager notificationManager;
	private IMDAO groupListDao;
	private int accountId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		IM.getInstance().mChatJNI.setOnCallbackNotificationListener(mOnCallbackMsg);
		openintent = new Intent(this, ChatGroupActivity.class);
		mBuilder = new NotificationCompat.Builder(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		UserInfo userInfo = IM.getInstance().userInfo;
		// With no logged-in user, accountId stays 0 and the DAO key becomes groupList0.
		if (userInfo != null) {
			accountId = userInfo.accountId;
		}
		groupListDao = IMDAO.getInstance("groupList" + accountId);

		// The receiver does nothing. Its registration pairs with the unregisterReceiver call in
		// onDestroy, which throws if nothing was registered.
		this.registerReceiver(mReceiver, mFilter);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 消息回调监听
	 */
	private chatnetio.CallbackNotificationListener mOnCallbackMsg = new chatnetio.CallbackNotificationListener() {
		@Override
		public void onCallbackMsg(MsgBean msgBean) {
			String name = null;
			String content = null;
			int img = R.drawable.group_default;
			int msgType = msgBean.getMsgType();
			int recvType = msgBean.getRecvType();
			// recvType 0: the title is the name on the group list row found by recvId, and it
			// stays null when no row is stored.
			if (recvType == 0) {
				String key = msgBean.getRecvId();
				IMDAO groupListDao = IMDAO.getInstance("groupList" + IM.getInstance().userInfo.accountId);
				GroupItem recentlyItem = groupListDao.queryGroupListItem(key);
				if (recentlyItem != null) {
					name =  recentlyItem.name;
					img = R.drawable.group_default;
				}
				// Each type code picks a bracketed label prefixed by the sender name. 101 shows
				// the message text, 109 shows the text alone with the notice icon, and any other
				// code leaves content null.
				if (msgType == 105) {
					content = msgBean.getSenderName() + ":" + "[课程]";
				} else if (msgType == 106) {
					content = msgBean.getSenderName() + ":" + "[试卷]";
				} else if(msgType == 101){
					content = msgBean.getSenderName() + ":" + msgBean.getContent();
				}else if(msgType == 102){
					content = msgBean.getSenderName() + ":" + "[语音]";
				} else if (msgType == 104) {
					content = msgBean.getSenderName() + ":" + "[图片]";
				} else if (msgType == 109) {
					content = msgBean.getContent();
					img = R.drawable.notice;
				} else if (msgType == 108) {
					content = msgBean.getSenderName() + ":" + "[作业]";
				} else if (msgType == 107) {
					content = msgBean.getSenderName() + ":" + "[公告]";
				}
			} else if (recvType == 1) {
				// recvType 1: the sender name becomes the title, and labels start with a colon but
				// carry no name. 101 and 109 show the raw text.
				name = msgBean.getSenderName();
				img = R.drawable.numbers_default; 
				if (msgType == 105) {
					content = ":" + "[课程]";
				} else if (msgType == 106) {
					content = ":" + "[试卷]";
				} else if(msgType == 101){
					content = msgBean.getContent();
				}else if(msgType == 102){
					content = ":" + "[语音]";
				} else if (msgType == 104) {
					content = ":" + "[图片]";
				} else if (msgType == 109) {
					content = msgBean.getContent();
					img = R.drawable.notice;
				} else if (msgType == 108) {
					content = ":" + "[作业]";
				} else if (msgType == 107) {
					content = ":" + "[公告]";
				}
			}
			// The same intent object serves every message, so the previous message's extras are
			// cleared first. Otherwise a recvType 1 intent would still carry the description of an
			// earlier group.
			openintent.removeExtra("gId");
			openintent.removeExtra("name");
			openintent.removeExtra("groupMemberName");
			openintent.removeExtra("description");
			openintent.removeExtra("recvType");
			// PendingIntent matching ignores extras, so with flags 0 getActivity would hand back
			// the earlier pending intent with its old extras. Cancelling it first makes the new
			// extras take effect.
			if (pendingIntent != null) {
				pendingIntent.cancel();
				pendingIntent = null;
			}
			if (recvType == 0) {
				String key = msgBean.getRecvId();
				openintent.putExtra("gId", key);
				GroupItem recentlyItem = IMDAO.getInstance("groupList" + IM.getInstance().userInfo.accountId).queryGroupListItem(key);
				if (recentlyItem != null) {
					openintent.putExtra("name", recentlyItem.name);
					openintent.putExtra("groupMemberName", recentlyItem.groupMemberName);
					openintent.putExtra("description", recentlyItem.description);
				}
				openintent.putExtra("recvType", 0);
				
			} else if (recvType == 1) {
				// The sender id becomes the gId extra, so the activity opens the conversation
				// keyed by that sender.
				String key = "" + msgBean.getSenderId();
				openintent.putExtra("gId", key);
				openintent.putExtra("name", msgBean.getSenderName());
				openintent.putExtra("recvType", 1);
			}
			pendingIntent = PendingIntent.getActivity(GroupNotificationService.this, 0, openintent, 0);
			mBuilder.setContentTitle(name).setContentText(content).setContentIntent(pendingIntent).setTicker("有新消息").setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).setSmallIcon(img);
			// The fixed id 3 makes each message replace the previous notification instead of
			// adding another.
			notificationManager.notify(3, mBuilder.build());
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started; any attempt to bind throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GroupNotificationService.this.unregisterReceiver(mReceiver);
		IM.getInstance().mChatJNI.setOnCallbackNotificationListener(null);
	}

}
