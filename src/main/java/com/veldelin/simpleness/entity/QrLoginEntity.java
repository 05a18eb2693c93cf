/*
 * Carries a scan-login QR payload of timestamp, token and type. getToken is its single getter.
 */
package com.veldelin.simpleness.entity;

/**
 * 扫码登录二维码内容
 */
public class QrLoginEntity {
	private long timestamp;
	private String token;
	private String type;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}
}
