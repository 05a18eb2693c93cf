/*
 * Public-field profile of the logged-in account; only orgId also has a getter, and it returns the
 * field unchanged.
 */
package com.veldelin.simpleness.entity;

/**
 * 登录用户信息
 */
public class UserInfo {
	public int accountId;
	public String username;
	public String screenName;
	public String photoUrl;
	public int sex;
	public boolean isMember; // 是否会员
	public String memberDeadline; // 会员到期时间
	public boolean isDescendantUserWithAuth;
	public boolean isSuperOrganizationManager;
	public String orgId;
	public int orgNumbers; // 加入的网校数量

	public String getOrgId() {
		return orgId;
	}
}
