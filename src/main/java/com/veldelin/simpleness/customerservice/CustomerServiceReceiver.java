/*
 * Reacts to the app broadcasts that drive the customer-service chat. On login it runs
 * GetChatHistoryTask in the background. The task loads the conversation list over HTTP, notifies
 * listeners and, when asked, registers the net-state and message listeners before opening the chat
 * client connection. On logout it closes the client and resets state. Incoming and offline
 * messages raise a vibration or a system notification, and that notification's click and dismiss
 * PendingIntents come back to this same receiver. The static fields id, msgCount and isManyPeople
 * carry notification state between those broadcasts, and clearNotification resets all three
 * together.
 */
package com.veldelin.simpleness.customerservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.NotificationUtils;
import com.im.http.UrlHelper;
import com.im.utils.SpUtils;
import com.im.utils.VibratorUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CustomerServiceReceiver extends BroadcastReceiver {

	/**
	 * These are the actions of the PendingIntents built by getDefaultIntent and getDismissIntent,
	 * plus the offline-message action. onReceive matches them as plain strings, so the senders
	 * must use exactly the same text.
	 */
	private final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED_ACTION";
	private final String NOTIFICATION_CLICK_ACTION = "NOTIFICATION_CLICK_ACTION";
	private final String NOTIFICATION_OFFLINE = "NOTIFICATION_OFFLINE";
	/**
	 * These callback names are passed to the chat client's open call, and netStateMethod also tags
	 * the log line in the net-state listener.
	 */
	private static final String netStateMethod = "onNetStateChange";
	private static final String receiveDataMethod = "onReceiveMsg";

	/**
	 * Wall-clock time of the last STATE_DISCONNECTED. It stays zero until the first drop, and a
	 * later STATE_CONNECTED uses it to tell a short reconnect from a long one.
	 */
	private long disconnectTime;
	private AppContext appContext;
	/**
	 * The last started history task is kept so executeGetChatHistoryTask can cancel it while it is
	 * still running.
	 */
	private GetChatHistoryTask getChatHistoryTask;
	/**
	 * Number handed to NotificationUtils.sendNotification. Each send passes the current value and
	 * then adds one, and clearNotification sets it back to 1.
	 */
	private static int msgCount = 1;
	// 只有一个人聊天则保存senderid，有多个人则为-1
	private static long id = 0;
	// 原生未读消息有多条人
	private static boolean isManyPeople = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is cached here because the listeners and the background task
		// reach it only through this field.
		if (appContext == null) {
			appContext = (AppContext) context.getApplicationContext();
		}
		String action = intent.getAction();
		switch (action) {
		// Login loads the conversation list and also connects the chat client.
		case "com.veldelin.netSchool.login":
			executeGetChatHistoryTask(true);
			break;
		case "com.veldelin.netSchool.exitlogin":
			// Logout closes the connection and marks the client uninitialized so screens wait
			// again. It also drops the cached customer-service data and the notification.
			CustomServiceChatClient.getInstance().close();
			CustomServiceChatClient.getInstance()
					.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED);
			CustomerService.clear();
			clearNotification(context);
			break;
		case NOTIFICATION_DELETED_ACTION:
			clearNotification(context);
			break;

		case NOTIFICATION_CLICK_ACTION:
			// Notification click. The target depends on three things: whether isOnTop returns a
			// MainActivity, whether the app process is in the foreground, and whether the unread
			// messages come from one sender (isManyPeople false and id not -1). One sender opens
			// CustomServiceActivity for otherPartyId; several lead to MainActivity's communication
			// tab.
			long otherPartyId = intent.getLongExtra("otherPartyId", 0);
			Activity activity = ExitAppUtils.getInstance().isOnTop(
					MainActivity.class);
			if (activity != null) {
				if (isTopActivity(activity.getPackageName())) {
					if (isManyPeople || id == -1) {
						// 有多个人聊天或者id为-1，不能直接跳到聊天界面
						if (((MainActivity) activity).position_change != 2) {
							((MainActivity) activity).clickCommunicateTab();
						}
					} else {
						Intent intent_chat = new Intent(appContext,
								CustomServiceActivity.class);
						intent_chat.putExtra("otherPartyId", otherPartyId);
						// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
						// application context, not from an activity.
						intent_chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent_chat);
					}
				} else { // 应用在前台但不在顶层
					// 只有一个人聊天，且id不为-1
					if (!isManyPeople && id != -1) {
						Intent intent_chat = new Intent(appContext,
								CustomServiceActivity.class);
						intent_chat.putExtra("otherPartyId", otherPartyId);
						intent_chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent_chat);
					} else {
						Intent intentMain = new Intent(appContext,
								MainActivity.class);
						// With several senders pending, MainActivity is started with the
						// jumpcommunicate extra instead of a direct chat.
						intentMain.putExtra("jumpcommunicate", true);
						intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intentMain);
					}
				}
			} else {
				Activity topActivity = ExitAppUtils.getInstance()
						.getTopActivity();
				if (topActivity != null) {
					if (isTopActivity(topActivity.getPackageName())) {
						if (!isManyPeople && id != -1) {// 前台只有一条未读消息
							Intent intent_chat = new Intent(appContext,
									CustomServiceActivity.class);
							intent_chat.putExtra("otherPartyId", otherPartyId);
							intent_chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent_chat);
						} else {
							// When no MainActivity was found but the process is in the foreground,
							// clearAllActivityExceptMain returns the remaining main activity and
							// its communication tab is selected. A null result does nothing.
							Activity mainActivity = ExitAppUtils.getInstance()
									.clearAllActivityExceptMain();
							if (mainActivity != null) {
								((MainActivity) mainActivity)
										.clickCommunicateTab();
							}
						}
					} else { // 应用在后台
						// 只有一个人聊天，且id不为-1
						if (!isManyPeople && id != -1) {
							Intent intent_chat = new Intent(appContext,
									CustomServiceActivity.class);
							intent_chat.putExtra("otherPartyId", otherPartyId);
							intent_chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent_chat);
						} else {
							Intent intentMain = new Intent(appContext,
									MainActivity.class);
							intentMain.putExtra("jumpcommunicate", true);
							intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intentMain);
						}
					}
				} else { // 应用无界面
					// With no tracked activity at all, the same choice is made between a direct
					// chat and MainActivity's communication tab.
					if (!isManyPeople && id != -1) {
						Intent intent_chat = new Intent(appContext,
								CustomServiceActivity.class);
						intent_chat.putExtra("otherPartyId", otherPartyId);
						intent_chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent_chat);
					} else {
						Intent intentMain = new Intent(appContext,
								MainActivity.class);
						intentMain.putExtra("jumpcommunicate", true);
						intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intentMain);
					}
				}
			}
			// Whatever was opened, the notification is cancelled and sender tracking is reset, so
			// the next message starts a fresh count.
			clearNotification(context);
			break;

		case NOTIFICATION_OFFLINE:
			// For offline messages, the sender flag and unread count come from the broadcast
			// extras and replace the stored values.
			isManyPeople = intent.getBooleanExtra("isManyPeople", false);
			msgCount = intent.getIntExtra("offLineMsgNum", 0);
			long partyId = intent.getLongExtra("otherPartyId", 0);
			// If the chat screen is alive, only vibration and ringtone are used. Otherwise a
			// notification is posted with the count and msgCount is then incremented:
			// offLineMsgNum 3 posts with 3 and leaves msgCount at 4.
			if (ExitAppUtils.getInstance().isCustomServiceActivityAlive()) {
				VibratorUtil.vibrate(appContext, 300);
				VibratorUtil.soundRing(appContext);
			} else {
				NotificationUtils.sendNotification(appContext,
						getDefaultIntent(partyId), msgCount++,
						getDismissIntent());
			}
			break;

		}
	}

	/**
	 * Runs on a background thread and takes a single Boolean. True opens the chat connection after
	 * loading the list; false only reloads the list and reports the client as initialized.
	 */
	private class GetChatHistoryTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			boolean needConnectServer = (boolean) params[0];
			// Marks the client as initializing before the request, so screens such as
			// MessageCenterActivity show their loading state and wait for the INITIALIZED
			// broadcast.
			CustomerService.getInstance().setSuccess(false);
			CustomServiceChatClient
					.getInstance()
					.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING);
			String response = HttpHelper.doCookieGet(appContext,
					UrlHelper.getOnlineConsultingListUrl);

			// An empty response leaves the client uninitialized and sends no broadcasts.
			if (!TextUtils.isEmpty(response)) {
				// 先从网络获取最新会话列表
				JsonParse.getOnlineConsulting(appContext, response);
				// 发送最新会话列表更新通知
				Intent intent = new Intent(
						"NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION");
				appContext.sendBroadcast(intent);
				// 刷新数据
				appContext
						.startService(new Intent(appContext,
								RefactoringDataService.class).putExtra(
								"refatoringdata_type",
								"refatoringdata_customservice"));
				if (needConnectServer) {
					// Listeners are installed before open so that the first net-state and message
					// callbacks already find them.
					handleListener();

					try {
						int role;
						if (CustomerService.getInstance().getOrgId() > 0) {
							// 咨询老师
							role = 2;
						} else {
							// 咨询网校
							role = 1;
						}
						// The display name is screenName when non-empty, otherwise username. A
						// non-numeric port or any exception from open is caught and printed, and
						// the state then stays at initializing.
						CustomServiceChatClient.getInstance().open(
								appContext,
								CustomerService.getInstance().getCustomServiceIp(),
								Integer.parseInt(CustomerService.getInstance()
										.getCustomServicePort()),
								CustomerService.getInstance().getOrgId(),
								appContext.userInfo.accountId,
								appContext.userInfo.screenName.length() > 0 ? appContext.userInfo.screenName
										: appContext.userInfo.username, role,
								receiveDataMethod, netStateMethod);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// No connection is opened on this path. The client is marked initialized, and
					// the broadcast releases any screen waiting on it.
					CustomServiceChatClient
							.getInstance()
							.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED);
					appContext
							.sendBroadcast(new Intent(
									"NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
				}
			} else {
				CustomServiceChatClient
						.getInstance()
						.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED);
			}
			return null;
		}
	}

	private void executeGetChatHistoryTask(boolean needConnectServer) {
		// Does nothing while no user is signed in (userInfo null).
		if (appContext.userInfo != null) {
			if (getChatHistoryTask != null
					&& getChatHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(false) does not interrupt a running doInBackground; it only marks the
				// task cancelled, so the old request can still finish next to the new one.
				getChatHistoryTask.cancel(false);
			}
			getChatHistoryTask = new GetChatHistoryTask();
			getChatHistoryTask.execute(needConnectServer);
		}
	}

	/**
	 * Resets single-sender tracking and the counter, then cancels the notification with id 1.
	 */
	private void clearNotification(Context context) {
		// 清除通知时，把标志位复位
		id = 0;
		msgCount = 1;
		isManyPeople = false;

		NotificationManager manager = NotificationUtils
				.getNotificationManager(context);
		manager.cancel(1);
	}

	/**
	 * Registers both callbacks the chat client delivers: connection state changes and raw incoming
	 * message text.
	 */
	private void handleListener() {
		CustomServiceChatClient.getInstance().setOnNetStateChangeListener(
				new CustomServiceChatClient.OnNetStateChangeListener() {
					@Override
					public void onNetStateChange(int state) {
						switch (state) {
						// Every state before a finished connection reports initializing.
						case CustomServiceChatClient.STATE_INVALID:
						case CustomServiceChatClient.STATE_CONNECTING:
						case CustomServiceChatClient.STATE_HANKSHAKE:
							CustomServiceChatClient
									.getInstance()
									.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING);
							break;
						case CustomServiceChatClient.STATE_CONNECTED:
							// A reconnect more than 5000 ms after the last disconnect resyncs
							// data. Disconnected at t and connected at t+8000 reloads, while
							// t+3000 only marks the client initialized. The first connection, with
							// disconnectTime still 0, also takes the initialized branch.
							if (disconnectTime != 0
									&& System.currentTimeMillis()
											- disconnectTime > 5 * 1000) {
								if (appContext.userInfo != null) {
									// A stored per-account messageflag is first posted by
									// executeMessageFlag, which reloads the history after success.
									// With no flag, the history is reloaded directly.
									String flag = SpUtils
											.getInstance(appContext)
											.get(appContext.userInfo.accountId
													+ "messageflag", "");
									if (!flag.equals("")) {
										executeMessageFlag(flag);
									} else {
										executeGetChatHistoryTask(false);
									}
								} else {
									// Without a user the method returns here, so this state change
									// is not logged.
									return;
								}
							} else {
								CustomServiceChatClient
										.getInstance()
										.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED);
								appContext
										.sendBroadcast(new Intent(
												"NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
							}
							break;
						case CustomServiceChatClient.STATE_DISCONNECTED:
							CustomServiceChatClient
									.getInstance()
									.setInitializationState(CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED);
							// Records the drop time that the 5-second check above compares
							// against.
							disconnectTime = System.currentTimeMillis();
							break;
						}
						AppLog.d(netStateMethod, state + "");
					}
				});
		CustomServiceChatClient.getInstance().setOnReceiveMsgListener(
				new CustomServiceChatClient.OnReceiveMsgListener() {

					@Override
					public void onReceiveMsg(String content) {
						try {
							if (!TextUtils.isEmpty(content)) {
								// parseReceivedMsgContent yields the sender's id. A result of 0
								// means nothing is broadcast or shown.
								long otherPartyId = CustomerServiceJsonUtils
										.parseReceivedMsgContent(appContext,
												content);
								if (otherPartyId != 0) {
									// 收到消息发送广播刷新对话列表
									Intent intent = new Intent(
											"NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE");
									intent.putExtra("otherPartyId",
											otherPartyId);
									appContext.sendBroadcast(intent);
									
									// 根据对话是否禁用桌面提醒来做处理
									int disturb = judgeIsDisturb(otherPartyId);
									if (disturb == 0) {
										// An open chat screen gets vibration and ringtone instead
										// of a notification.
										if (ExitAppUtils.getInstance()
												.isCustomServiceActivityAlive()) {
											VibratorUtil.vibrate(appContext,
													300);
											VibratorUtil.soundRing(appContext);
										} else {
											Activity activity = ExitAppUtils
													.getInstance()
													.getTopActivity();
											if (activity != null) {
												if (isTopActivity(activity
														.getPackageName())) {
													// In the foreground, a notification is skipped only
													// when MainActivity is found and its position_change
													// is 2.
													MainActivity mainActivity = (MainActivity) ExitAppUtils
															.getInstance()
															.isOnTop(
																	MainActivity.class);
													// 如果在消息中心面不显示通知
													if (mainActivity == null
															|| mainActivity.position_change != 2) {
														NotificationUtils
																.sendNotification(
																		appContext,
																		getDefaultIntent(otherPartyId),
																		msgCount++,
																		getDismissIntent());
													}
												} else {
													// 应用在后台，发新消息通知
													NotificationUtils
															.sendNotification(
																	appContext,
																	getDefaultIntent(otherPartyId),
																	msgCount++,
																	getDismissIntent());
												}
											} else {
												// 应用无界面，发新消息通知
												NotificationUtils.sendNotification(
														appContext,
														getDefaultIntent(otherPartyId),
														msgCount++, getDismissIntent());
											}
										}
									}
								}
							}
						} catch (Exception e) {
							// Any parsing or alert failure is printed and that message is dropped.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Searches Communication's messages of type 301 for the conversation with this id and returns
	 * its isDisturb value. It returns 1 when nothing matches, so unknown senders raise no alert.
	 */
	private int judgeIsDisturb(long otherPartyId) {
		List<CommunicationMessage> list = Communication.getInstance().getCommunicationMessage();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == 301) {
				if ((list.get(i).getConversation().getId()) == otherPartyId) {
					return list.get(i).getIsDisturb();
				}
			}
		}
		return 1;
	}

	/**
	 * True when a running process named packageName has foreground importance. It compares process
	 * names with the package name, so it matches the app's default process.
	 */
	private boolean isTopActivity(String packageName) {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses.size() == 0) {
			return isTop;
		} else {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					isTop = true;
					break;
				}
			}
		}
		return isTop;
	}
	
	/**
	 * Posts the saved flag using the same role rule as the connection: 2 when the org id is above
	 * 0, otherwise 1. On a success response the flag is deleted and the history reloaded. An empty
	 * or unsuccessful response keeps the flag for the next long reconnect.
	 */
	private void executeMessageFlag(String flag) {
		int role;
		if (CustomerService.getInstance().getOrgId() > 0) {
			// 咨询老师
			role = 2;
		} else {
			// 咨询网校
			role = 1;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("role", role + "");
		params.put("updateLocations", flag);
		try {
			String response = HttpHelper.doCookiePost(appContext,
					UrlHelper.getUpdateMsgReadStateUrl, params);
			if (!TextUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				if (json.optBoolean("success", false)) {
					SpUtils.getInstance(appContext).remove(
							appContext.userInfo.accountId + "messageflag");
					executeGetChatHistoryTask(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also records the sender in isSamePerson. Request code 1 with FLAG_UPDATE_CURRENT reuses one
	 * PendingIntent and replaces its extra, so a click carries the most recent sender's id.
	 */
	private PendingIntent getDefaultIntent(long otherPartyId) {
		isSamePerson(otherPartyId);
		return PendingIntent.getBroadcast(appContext, 1, new Intent(
				NOTIFICATION_CLICK_ACTION).putExtra("otherPartyId",
				otherPartyId), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Fires when the notification is swiped away. It differs from the click intent by its action,
	 * so sharing request code 1 does not merge the two.
	 */
	private PendingIntent getDismissIntent() {
		return PendingIntent.getBroadcast(appContext, 1,
				new Intent(NOTIFICATION_DELETED_ACTION),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 判断是否同一个人发来的消息
	 */
	private void isSamePerson(long otherPartyId) {
		// An id of 0 means no sender yet, so the first one is taken. A different later sender sets
		// -1, which sticks until clearNotification: 42 then 42 keeps 42, while 42 then 57 gives
		// -1.
		if (id == 0) {
			id = otherPartyId;
		} else if (id > 0) {
			if (otherPartyId != id) {
				id = -1;
			}
		}
	}
}
