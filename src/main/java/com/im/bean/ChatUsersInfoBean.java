package com.im.bean;

/**
 * 聊天成员信息(头像和昵称的缓存)，对应表 chatuserinfo
 */
public class ChatUsersInfoBean {
	public int userId;// 用户ID
	public String userName;// 用户昵称
	public String userIcon;// 头像地址
}
