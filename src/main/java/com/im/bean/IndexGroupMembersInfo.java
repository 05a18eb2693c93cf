/*
 * Holds a group member's nickname, photo, group, account and role behind getters and setters, and
 * exposes the nickname as the field the indexable list sorts and groups by.
 */
package com.im.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 带索引的群成员，按群昵称排序
 */
public class IndexGroupMembersInfo implements IndexableEntity {
	private String memberName;
	private String photoUrl;
	private String groupId;
	private int accountId;
	private int role;

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	// 以群昵称作为索引字段
	@Override
	public String getFieldIndexBy() {
		return memberName;
	}

	@Override
	public void setFieldIndexBy(String indexField) {
		// Writes straight into memberName, so any value the library sets here also becomes the
		// nickname that getMemberName returns and the adapter displays.
		this.memberName = indexField;
	}

	/**
	 * The pinyin passed in is dropped, so nothing of it is kept on this object.
	 */
	@Override
	public void setFieldPinyinIndexBy(String pinyin) {
	}
}
