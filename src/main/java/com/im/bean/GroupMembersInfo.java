/*
 * Maps the group member list response through read-only getters: a success flag, then data, then
 * members with account, group, nickname, photo and role.
 */
package com.im.bean;

import java.util.List;

/**
 * gMember/list 的返回结果：群成员列表
 */
public class GroupMembersInfo {
	private boolean success;
	private DataBean data;

	public boolean isSuccess() {
		return success;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		/**
		 * Static nested, so it can be created without an outer instance. There are no setters, so
		 * its values come only from parsing.
		 */
		public static class ListBean {
			private int accountId;// 成员账号ID
			private String groupId;// 群ID
			private String memberName;// 群昵称
			private String photoUrl;// 头像
			private int role;// 角色 1、2-老师/群主 3-普通成员 4-学生管理员

			public int getAccountId() {
				return accountId;
			}

			public String getGroupId() {
				return groupId;
			}

			public String getMemberName() {
				return memberName;
			}

			public String getPhotoUrl() {
				return photoUrl;
			}

			public int getRole() {
				return role;
			}
		}
	}
}
