/*
 * Carries login response values in public fields that callers read and write directly.
 */
package com.veldelin.simpleness.entity;

/**
 * 登录信息实体类
 */
public class LoginResult {

	public String message;
	public int sS;
	public boolean iI;//实名验证
	public boolean iP;//绑定手机号
	public boolean success;
	public String alertMessage;
	public String username;
	public String screenName;
	public int id;

	@Override
	public String toString() {
		return "message =" + message + ",sS =" + sS + ",iI =" + iI + ",iP ="
				+ iP + ",success =" + success + ",alertMessage =" + alertMessage
				+ ",username =" + username + ",screenName =" + screenName + ",id =" + id;
	}
}
