/*
 * Maps the group notice response into a success flag and a list of notices. Inside this file the
 * inner class List hides java.util.List.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * gNotice/list 的返回结果：群公告列表
 */
public class GroupNoticeBean {
	public boolean success;
	public List list;

	public class List {
		public ArrayList<NoticeIterm> list;

		public class NoticeIterm {
			public String id;// 公告ID
			public String title;// 标题
			public String publisherName;// 发布人
			public String content;// 内容
			public CreateTime createTime;// 发布时间

			public class CreateTime {
				/**
				 * Milliseconds kept as a string, so it must be parsed before it can build a Date.
				 */
				public String time;// 毫秒
			}
		}
	}
}
