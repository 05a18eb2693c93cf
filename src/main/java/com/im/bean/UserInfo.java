package com.im.bean;

/**
 * 当前登录用户(IM使用)，由 mobile/getAccountInfo 的返回值经 Gson 解析得到
 */
public class UserInfo {
	public int accountId;// 账号ID
	public String screenName;// 昵称
	public String photoUrl;// 头像地址
}
