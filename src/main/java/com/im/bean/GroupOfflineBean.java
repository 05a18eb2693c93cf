/*
 * Maps one group's offline messages through getters. Each entry carries a JSON body, a receiver id
 * and a nested send time.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * msg/groupOfflineMessage 的返回结果：某个群的离线消息
 */
public class GroupOfflineBean {
	private boolean success;
	private MessageGroupEntity message_group;

	public MessageGroupEntity getMessage_group() {
		return message_group;
	}

	public static class MessageGroupEntity {
		private ArrayList<MsgGroupEntity> list;

		public ArrayList<MsgGroupEntity> getList() {
			return list;
		}

		public static class MsgGroupEntity {
			private String body;// 消息内容(MsgBean的JSON)
			private String rcvId;// 接收ID
			private TimeEntity time;// 发送时间

			public String getBody() {
				return body;
			}

			public String getRcvId() {
				return rcvId;
			}

			public TimeEntity getTime() {
				return time;
			}
		}
	}

	/**
	 * Shared time wrapper holding epoch milliseconds. PersonalOfflineBean reuses it for its own
	 * entries.
	 */
	public static class TimeEntity {
		private long time;// 毫秒

		public long getTime() {
			return time;
		}
	}
}
