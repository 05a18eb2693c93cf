/*
 * Plain holder for one group notification row, filled through the all-fields constructor. time is
 * a boxed Long so it can be null, and NotificationListAdapter then shows an empty time.
 */
package com.im.bean;

/**
 * 群通知(设置/取消管理员等)，对应表 notification+账号
 */
public class NotificationItem {
	public String title;// 标题(群名称)
	public String content;// 内容
	public String handler;// 处理人
	public Long time;// 时间(毫秒)
	public int type;// 通知类型
	public String photoUrl;// 头像

	public NotificationItem(String title, String content, String handler, Long time, int type, String photoUrl) {
		this.title = title;
		this.content = content;
		this.handler = handler;
		this.time = time;
		this.type = type;
		this.photoUrl = photoUrl;
	}
}
