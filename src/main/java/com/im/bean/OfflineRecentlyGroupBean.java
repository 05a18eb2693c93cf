/*
 * Maps one group's offline message count and latest message, with the group id in rcvId.
 */
package com.im.bean;

/**
 * msg/messageCountAndInfo 的返回结果：某个群的离线消息条数及最后一条消息
 */
public class OfflineRecentlyGroupBean {
	public boolean success;
	public MessageNotice message_notice;

	public class MessageNotice {
		public String message;// 最后一条消息
		public String rcvId;// 群ID
		public int messageCount;// 离线消息条数
	}
}
