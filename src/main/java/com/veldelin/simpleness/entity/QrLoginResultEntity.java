/*
 * Result of a scan login: an int code, a message and a success flag. Each is set independently, so
 * code and success need not agree.
 */
package com.veldelin.simpleness.entity;

/**
 * 扫码登录结果
 */
public class QrLoginResultEntity {
	private int code;
	private String message;
	private boolean success;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
