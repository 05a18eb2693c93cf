/*
 * Maps the offline message list response into a success flag and the ids of senders who have
 * offline messages.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * msg/offlineNumAndList 的返回结果：有离线消息的个人列表
 */
public class OffineRecentlyPersonalBean {
	public boolean success;
	public DtoEntity dto;

	public static class DtoEntity {
		public ArrayList<DTOListEntity> list;

		public static class DTOListEntity {
			public String senderId;// 发送人ID
		}
	}
}
