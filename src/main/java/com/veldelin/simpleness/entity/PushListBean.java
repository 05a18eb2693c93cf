/*
 * Response model for a page of push messages: totalCount, a success flag and a list of PushEntity
 * items. Each PushEntity holds the message title and content, its link fields (type, URL, item id
 * and item type), a send time held both as a string and as a long, and read and delete markers
 * kept as ints. Everything is plain getters and setters with no checks.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 推送消息列表
 */
public class PushListBean {
	private int totalCount;
	private boolean success;
	/**
	 * Null until setList is called. The getter returns that same list, not a copy.
	 */
	private List<PushEntity> list;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<PushEntity> getList() {
		return list;
	}

	public void setList(List<PushEntity> list) {
		this.list = list;
	}

	public static class PushEntity {
		private String pushId;
		private String content;
		private String linkItemType;
		private String title;
		private String linkUrl;
		/**
		 * Send time is stored twice, as sendTime text and as timeLong, and nothing keeps the two
		 * in step.
		 */
		private String sendTime;
		private String linkItemId;
		private String linkType; // app 或 http
		private int accountId;
		private long timeLong;
		/**
		 * isRead and isDelete are ints rather than booleans, and both read 0 until set.
		 */
		private int isRead;
		private int isDelete;
		/**
		 * Kept apart from pushId: an int beside the string id, each set on its own.
		 */
		private int _id;

		public String getPushId() {
			return pushId;
		}

		public void setPushId(String pushId) {
			this.pushId = pushId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getLinkItemType() {
			return linkItemType;
		}

		public void setLinkItemType(String linkItemType) {
			this.linkItemType = linkItemType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public String getSendTime() {
			return sendTime;
		}

		public void setSendTime(String sendTime) {
			this.sendTime = sendTime;
		}

		public String getLinkItemId() {
			return linkItemId;
		}

		public void setLinkItemId(String linkItemId) {
			this.linkItemId = linkItemId;
		}

		public String getLinkType() {
			return linkType;
		}

		public void setLinkType(String linkType) {
			this.linkType = linkType;
		}

		public int getAccountId() {
			return accountId;
		}

		public void setAccountId(int accountId) {
			this.accountId = accountId;
		}

		public void setTimeLong(long timeLong) {
			this.timeLong = timeLong;
		}

		public int getIsRead() {
			return isRead;
		}

		public void setIsRead(int isRead) {
			this.isRead = isRead;
		}

		public int getIsDelete() {
			return isDelete;
		}

		public void setIsDelete(int isDelete) {
			this.isDelete = isDelete;
		}

		public int get_id() {
			return _id;
		}

		public void set_id(int _id) {
			this._id = _id;
		}
	}
}
