/*
 * Success flag and server message returned by a test-card login.
 */
package com.veldelin.simpleness.entity;

/**
 * 测试卡登录结果(Gson)
 */
public class LoginCardResult {
	public boolean success;
	public String message;
}
