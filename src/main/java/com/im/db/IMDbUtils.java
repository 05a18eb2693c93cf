/*
 * Keeps each account's recent-conversation list in step with incoming messages. handleNewMsg picks
 * a conversation key from the receive type. It then either creates a recent row with a preview and
 * count 1, or hands an existing row to handOrUpdateMessage to raise its count and rewrite the
 * preview, name and icon. Stores are IMDAO instances named by a prefix (recentlyList, groupList,
 * notification) plus the logged-in account id. Peer details come first from the in-memory cache on
 * IM, then from the DAO, and last from an HTTP request. Type 109 notices addressed to the account
 * go to one shared recent row instead, adjust the role map, save a NotificationItem and send two
 * refresh broadcasts.
 */
package com.im.db;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldelin.simpleness.http.HttpHelper;
import com.im.IM;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.bean.NotificationItem;
import com.im.http.UrlHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMDbUtils {
	// 根据消息处理最近联系人
	public static void handleNewMsg(MsgBean msg) {
		// Both checks must pass before any store is opened, because every store name below is
		// built from userInfo.accountId.
		if (IM.getInstance().getAppContext() == null || !IM.getInstance().getAppContext().isLogin()) {
			// 未登录时不处理消息
			return;
		}
		// The store name is the prefix plus the account id, so account 42 uses recentlyList42;
		// both chat branches read and write this one instance.
		IMDAO imdao = IMDAO.getInstance("recentlyList" + IM.getInstance().getAppContext().userInfo.accountId);
		String recvId = msg.getRecvId();
		String senderId = String.valueOf(msg.getSenderId());
		int msgType = msg.getMsgType();
		int recvType = msg.getRecvType();
		boolean exist = false;
		// The local clock is used, not the message's own time, so existing chat rows are stamped
		// with arrival time; the notice path below uses msg.getMsgTime() instead.
		long msgTime = System.currentTimeMillis();
		// recvType 0：群聊 1：单聊；msgType 109：通知
		if (recvType == 0) {
			// Group-addressed 109 messages do nothing here; only a 109 whose recvId equals this
			// account's id is handled, by the block after the if/else.
			if (msgType != 109) {
				exist = imdao.queryRecentlyItemExist(recvId);
				if (exist) {
					// 数据库存在该数据
					GroupItem item = imdao.queryRecentlyItem(recvId);
					// The stored count is read here and passed as msgCount + 1;
					// handOrUpdateMessage writes that value as given and adds nothing itself.
					int msgCount = item.msgCount;
					handOrUpdateMessage(imdao, IM.getInstance().getAppContext().userInfo.accountId,
							recvType, msgType, recvId, msgCount + 1, true, msgTime, msg, 1);
				} else {
					// 数据库不存在该数据
					GroupItem item = new GroupItem();
					String gId = msg.getRecvId();
					item.id = gId;
					// The sender's icon is only a fallback: if the joined-group store has this
					// group, its name, member name, description and icon replace it.
					item.iconUrl = msg.getSenderIcon();
					IMDAO listimdao = IMDAO.getInstance("groupList" + IM.getInstance().getAppContext().userInfo.accountId);
					GroupItem recentlyItem = listimdao.queryGroupListItem(gId);
					if (recentlyItem != null) {
						item.name = recentlyItem.name;
						item.groupMemberName = recentlyItem.groupMemberName;
						item.description = recentlyItem.description;
						item.iconUrl = recentlyItem.iconUrl;
					}
					item.msgCount = 1;
					String senderName = msg.getSenderName();
					// Turning null into an empty string keeps the word null out of the preview; a
					// text "hi" with no sender name becomes ":hi".
					if (TextUtils.isEmpty(senderName)) {
						senderName = "";
					}
					// 根据消息类型添加消息显示量
					if (msgType == 105) {
						item.msgContent = senderName + ":" + "[课程]";
					} else if ((msgType == 106)) {
						// For type 106, tT equal to 1 picks the practice label and any other value
						// picks the exam label.
						if (msg.tT == 1) {
							item.msgContent = senderName + ":" + "[练习]";
						} else {
							item.msgContent = senderName + ":" + "[考试]";
						}
					} else if (msgType == 101) {
						item.msgContent = senderName + ":" + msg.getContent();
					} else if (msgType == 102) {
						item.msgContent = senderName + ":[语音]";
					} else if (msgType == 104) {
						item.msgContent = senderName + ":[图片]";
					} else if (msgType == 109) {
						item.msgContent = msg.getContent();
					} else if (msgType == 108) {
						item.msgContent = senderName + ":[作业]";
					} else if (msgType == 107) {
						item.msgContent = senderName + ":[公告]";
					}
					item.time = System.currentTimeMillis();
					item.setTop = 0;
					item.setDisturb = 0;
					// The second argument differs by path: 1 for a new group row, 2 for a new
					// private row and 3 for the shared notice row.
					imdao.addRecentlyGroupItem(item, 1);
				}
			}
		} else if (recvType == 1) {
			if (msgType != 109) {
				// 单聊会话以对方的 id 为准
				String personId;
				// Outgoing messages carry our own id as sender, so the peer is recvId; account 7
				// sending to 9 and 9 sending to 7 both land on row 9.
				if (msg.getSenderId() == IM.getInstance().getAppContext().userInfo.accountId) {
					personId = recvId;
				} else {
					personId = senderId;
				}
				exist = imdao.queryRecentlyItemExist(personId);
				if (exist) {
					// 数据库存在该数据
					GroupItem item = imdao.queryRecentlyItem(personId);
					int msgCount = item.msgCount;
					handOrUpdateMessage(imdao, IM.getInstance().getAppContext().userInfo.accountId,
							recvType, msgType, personId, msgCount + 1, true, msgTime, msg, 1);
				} else {
					GroupItem item = new GroupItem();
					item.id = personId;
					// personId must parse as an int. Lookup goes cache, then the DAO user table,
					// then the message's sender name, then the unknown label. The cache is not
					// filled here, and the icon stays unset in the last two cases.
					ChatUsersInfoBean chatUserInfoBean = IM.getInstance().mChatUsersInfoArray.get(Integer.parseInt(personId));
					if (chatUserInfoBean == null) {
						chatUserInfoBean = imdao.queryUserInfo(Integer.parseInt(personId));
						if (chatUserInfoBean != null) {
							item.iconUrl = chatUserInfoBean.userIcon;
							item.name = chatUserInfoBean.userName;
						} else {
							String senderName = msg.getSenderName();
							if (TextUtils.isEmpty(senderName)) {
								item.name = "未知";
							} else {
								item.name = msg.getSenderName();
							}
						}
					} else {
						item.iconUrl = chatUserInfoBean.userIcon;
						item.name = chatUserInfoBean.userName;
					}
					item.msgCount = 1;
					// Private previews carry only the label or text, with no sender prefix.
					if (msgType == 105) {
						item.msgContent = "[课程]";
					} else if ((msgType == 106)) {
						if (msg.tT == 1) {
							item.msgContent = "[练习]";
						} else {
							item.msgContent = "[考试]";
						}
					} else if (msgType == 101) {
						item.msgContent = msg.getContent();
					} else if (msgType == 102) {
						item.msgContent = "[语音]";
					} else if (msgType == 104) {
						item.msgContent = "[图片]";
					} else if (msgType == 108) {
						item.msgContent = "[作业]";
					} else if (msgType == 107) {
						item.msgContent = "[公告]";
					}
					item.time = System.currentTimeMillis();
					item.setTop = 0;
					item.setDisturb = 0;
					imdao.addRecentlyGroupItem(item, 2);
				}
			}
		}
		// Runs after the branches above. Only a 109 whose recvId equals this account's id as a
		// string gets here, and senderId is looked up as a group id to find the group name.
		if (("" + IM.getInstance().getAppContext().userInfo.accountId).equals(msg.getRecvId()) && msgType == 109) {
			// 在群组通知会话处显示一次此会话数据
			IMDAO listimdao = IMDAO.getInstance("groupList" + IM.getInstance().getAppContext().userInfo.accountId);
			GroupItem nameItem = listimdao.queryGroupListItem("" + msg.getSenderId());

			String content = "";
			int type = msg.getNoticeType();
			int notitype = 1;

			// noticeType 0 moves a mapped role from 3 to 4, and noticeType 1 moves it from 4 back
			// to 3; other roles and keys missing from the map are left alone.
			HashMap<String, Integer> map = IM.getInstance().roleMap;
			String key = String.valueOf(msg.getSenderId());
			if (map.containsKey(key)) {
				int role = map.get(key);
				if (type == 0) {
					if (role == 3) {
						IM.getInstance().roleMap.put("" + msg.getSenderId(), 4);
					}
				} else if (type == 1) {
					if (role == 4) {
						IM.getInstance().roleMap.put("" + msg.getSenderId(), 3);
					}
				}
			}

			// Every notice shares one recent row keyed by this fixed id string, the same key
			// addToNotification uses, so counts add up on a single entry.
			exist = imdao.queryRecentlyItemExist("9223372036854775807");
			if (exist) {
				// 数据库存在该数据
				if (type == 0) {
					content = "您已成为本学习群管理员";
					notitype = 1;
				} else if (type == 1) {
					content = "您已被取消本学习群管理员身份";
					notitype = 1;
				} else if (type == 2) {
					content = msg.getContent();
					notitype = 2;
				}
				GroupItem item = imdao.queryRecentlyItem("9223372036854775807");
				int msgCount = item.msgCount;
				// An unknown notice type leaves content empty, so the old preview is kept while
				// the count still rises.
				if (!TextUtils.isEmpty(content)) {
					imdao.updateRecentlyGroupListMsgmsgContent("9223372036854775807", content, 1);
				}
				// This row's time comes from the message's own timestamp, unlike the chat rows.
				imdao.updateRecentlyGroupListMsgCount("9223372036854775807", msgCount + 1, true, msg.getMsgTime());

			} else {
				// 数据库不存在该数据
				GroupItem item = new GroupItem();
				item.id = "9223372036854775807";
				if (nameItem != null && !TextUtils.isEmpty(nameItem.name)) {
					item.name = nameItem.name;
				} else {
					// A single space, not an empty string, is stored when no group name is known.
					item.name = " ";
				}
				// 在群组通知处显示一次通知数据
				if (type == 0) {
					content = "您已成为本学习群管理员";
					item.msgContent = "您已成为本学习群管理员";
					notitype = 1;
				} else if (type == 1) {
					content = "您已被取消本学习群管理员身份";
					item.msgContent = "您已被取消本学习群管理员身份";
					notitype = 1;
				} else if (type == 2) {
					content = msg.getContent();
					item.msgContent = msg.getContent();
					notitype = 2;
				}
				item.msgCount = 1;
				imdao.addRecentlyGroupItem(item, 3);
			}
			// Broadcasts are sent only on this notice path; the chat branches above send none.
			refreshRecentlyData();
			sendRefreshMyJoinBroadCast();
			long sec = System.currentTimeMillis();
			String name = "";
			if (nameItem != null && !TextUtils.isEmpty(nameItem.name)) {
				name = nameItem.name;
			}
			// The record holds the group name or an empty string, the notice text, the handler's
			// name, the local time, and notitype 1 for role changes or 2 for type 2. An unknown
			// type gives empty text with notitype 1.
			NotificationItem notiItem = new NotificationItem(name,
					content, "处理人：" + msg.getSenderName(), sec, notitype, msg.getSenderIcon());
			IMDAO notificationImdao = IMDAO.getInstance("notification" + IM.getInstance().getAppContext().userInfo.accountId);
			notificationImdao.saveNotificationItem(notiItem);
		}
	}

	private static void refreshRecentlyData() {
		// Both broadcasts are intents with only an action set; receivers registered for that
		// action decide what to reload.
		Intent intentref = new Intent();
		intentref.setAction("com.veldelin.netSchool.refreshRecentlyData");
		IM.getInstance().getAppContext().sendBroadcast(intentref);
	}

	// 发送当前加入群更新广播
	private static void sendRefreshMyJoinBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.refreshMyJoin");
		IM.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * 根据消息类型处理最近联系人的消息显示
	 * */
	public static void handOrUpdateMessage(IMDAO imdao, int accountId, int recvType, int msgType, final String groupId, int msgCount,
			boolean updateTime, long msgTime, MsgBean msg, int msgState) {
		// This normalized name is used only for group prefixes; the raw sender name is what gets
		// stored as a private row's name below.
		String senderName = msg.getSenderName();
		if (TextUtils.isEmpty(senderName)) {
			senderName = "";
		}
		// Count and time are written first, whatever the type, so a message type with no preview
		// branch below still raises the count.
		imdao.updateRecentlyGroupListMsgCount(groupId, msgCount, updateTime, msgTime);
		if (recvType == 1) {
			// A private row is named after the sender even when the sender is this account; the
			// last step overwrites the name with the peer's details once they are found.
			imdao.updateRecentlyGroupListMsgName(groupId, msg.getSenderName());
		}

		// 根据消息类型更新不同的最新消息内容
		if (msgType == 105) {
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, senderName + ":" + "[课程]", msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, "[课程]", msgState);
			}
		} else if ((msgType == 106)) {
			String tip = "";
			if (msg.tT == 1) {
				tip = "[练习]";
			} else {
				tip = "[考试]";
			}
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, senderName + ":" + tip, msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, tip, msgState);
			}
		} else if (msgType == 101) {
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, senderName + ":" + msg.getContent(), msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, msg.getContent(), msgState);
			}
		} else if (msgType == 102) {
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, senderName + ":[语音]", msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, "[语音]", msgState);
			}
		} else if (msgType == 104) {
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, senderName + ":[图片]", msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, "[图片]", msgState);
			}
		} else if (msgType == 109) {
			// Notices show their raw content for both receive types, with no sender prefix.
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, msg.getContent(),
						msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, msg.getContent(), msgState);
			}
		} else if (msgType == 108) {
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, senderName + ":" + "[作业]", msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, "[作业]", msgState);
			}
		} else if (msgType == 107) {
			if (recvType == 0) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, senderName + ":" + "[公告]", msgState);
			} else if (recvType == 1) {
				imdao.updateRecentlyGroupListMsgmsgContent(groupId, "[公告]", msgState);
			}
		}
		// 更新名称和头像
		if (recvType == 1) {
			// For private rows groupId holds the peer's user id and must parse as an int. A cache
			// hit writes straight to the row, a DAO hit also fills the cache, and a miss on both
			// starts a background fetch.
			ChatUsersInfoBean chatUserInfoBean = IM.getInstance().mChatUsersInfoArray
					.get(Integer.parseInt(groupId));
			if (chatUserInfoBean == null) {
				chatUserInfoBean = imdao.queryUserInfo(Integer.parseInt(groupId));
				if (chatUserInfoBean == null) {
					// doInBackground runs the GET off the main thread, and onPostExecute parses on
					// the main thread; until then the row keeps the name written above.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							return HttpHelper.doCookieGet(IM.getInstance().getAppContext(),UrlHelper.getCurrentUser("", ""+groupId));
						}
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							// An empty response changes nothing, and a JSON error is only printed.
							// Missing fields become empty strings through optString, and those are
							// still cached and stored.
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject obj = new JSONObject(result);
									ChatUsersInfoBean userInfo = new ChatUsersInfoBean();
									userInfo.userId = Integer.parseInt(groupId);
									userInfo.userName = obj.optString("screenName");
									userInfo.userIcon = obj.optString("photoUrl");
									IM.getInstance().mChatUsersInfoArray.put(Integer.parseInt(groupId), userInfo);
									imdao.addChatUserInfo(userInfo);
									imdao.updateRecentlyGroupListNameAndPhoto(groupId, userInfo.userIcon, userInfo.userName);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}.execute();
				} else {
					IM.getInstance().mChatUsersInfoArray.put(Integer.parseInt(groupId), chatUserInfoBean);
					imdao.updateRecentlyGroupListNameAndPhoto(groupId, chatUserInfoBean.userIcon, chatUserInfoBean.userName);
				}
			}else{
				imdao.updateRecentlyGroupListNameAndPhoto(groupId, chatUserInfoBean.userIcon, chatUserInfoBean.userName);
			}
		} else if (recvType == 0) {
			// Group rows take name and icon from the joined-group store only when it has the
			// group; otherwise the row keeps its current values.
			IMDAO listimdao = IMDAO.getInstance("groupList" + accountId);
			boolean exist = listimdao.queryGroupListItemExist(groupId);
			if (exist) {
				GroupItem groupItem = listimdao.queryGroupListItem(groupId);
				imdao.updateRecentlyGroupListNameAndPhoto(groupId, groupItem.iconUrl, groupItem.name);
			}
		}
	}

	/**
	 * @param type
	 *            1公告 2作业
	 */
	private static void addToNotification(IMDAO imdao, int accountId, MsgBean msg, int type) {
		// Type 1 sets the announcement text with notitype 3, and type 2 sets the homework text
		// with notitype 4; any other type keeps empty text and notitype 3.
		String content = "";
		String name = "";
		int notitype = 3;
		if (type == 1) {// 公告
			content = "有新公告";
			name = "发布公告：";
			notitype = 3;
		} else if (type == 2) {// 作业
			content = "有新作业";
			name = "发布作业：";
			notitype = 4;
		}
		long msgTime = msg.getMsgTime();
		IMDAO listimdao = IMDAO.getInstance("groupList" + accountId);
		// As in handleNewMsg, the sender id is looked up as a group id so the notice can be named.
		GroupItem nameItem = listimdao.queryGroupListItem("" + msg.getSenderId());

		boolean exist = imdao.queryRecentlyItemExist("9223372036854775807");
		if (exist) {
			// 数据库存在该数据
			if (nameItem != null) {
				// A known group's name goes in front, so a group named Math with type 2 gives the
				// preview Math有新作业.
				content = nameItem.name + content;
			}

			GroupItem item = imdao.queryRecentlyItem("9223372036854775807");
			int msgCount = item.msgCount;
			if (!TextUtils.isEmpty(content)) {
				imdao.updateRecentlyGroupListMsgmsgContent("9223372036854775807", content, 1);
			}
			// The shared row is stamped with the message's own time, as on the 109 path.
			imdao.updateRecentlyGroupListMsgCount("9223372036854775807", msgCount + 1, true, msgTime);

		} else {
			// 数据库不存在该数据
			GroupItem item = new GroupItem();
			item.id = "9223372036854775807";
			if (nameItem != null) {
				item.name = nameItem.name;
				item.msgContent = nameItem.name + content;
			} else {
				item.msgContent = content;
			}
			item.msgCount = 1;
			imdao.addRecentlyGroupItem(item, 3);
		}
		long sec = System.currentTimeMillis();
		// The record joins the action label with the message content, and falls back to an empty
		// group name when the group is unknown.
		NotificationItem notiItem = new NotificationItem(nameItem != null ? nameItem.name : "", name + msg.getContent(), "处理人：" + msg.getSenderName(), sec, notitype,
				msg.getSenderIcon());
		IMDAO notificationImdao = IMDAO.getInstance("notification" + accountId);
		notificationImdao.saveNotificationItem(notiItem);
	}
}
