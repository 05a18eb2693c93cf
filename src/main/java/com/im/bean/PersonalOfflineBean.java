/*
 * Maps one sender's offline messages through read-only getters. Each entry holds a JSON body, the
 * sender id and a send time.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * msg/offlineMessage 的返回结果：某个人发来的离线消息
 */
public class PersonalOfflineBean {
	private boolean success;
	private DtoEntity dto;

	public boolean isSuccess() {
		return success;
	}

	public DtoEntity getDto() {
		return dto;
	}

	public static class DtoEntity {
		private ArrayList<PersonalOfflineEntity> list;

		public ArrayList<PersonalOfflineEntity> getList() {
			return list;
		}

		public static class PersonalOfflineEntity {
			private String body;// 消息内容(MsgBean的JSON)
			private String senderId;// 发送人ID
			/**
			 * Reuses GroupOfflineBean's time wrapper, so both offline responses share one
			 * millisecond time type.
			 */
			private GroupOfflineBean.TimeEntity time;// 发送时间

			public String getBody() {
				return body;
			}

			public String getSenderId() {
				return senderId;
			}

			public GroupOfflineBean.TimeEntity getTime() {
				return time;
			}
		}
	}
}
