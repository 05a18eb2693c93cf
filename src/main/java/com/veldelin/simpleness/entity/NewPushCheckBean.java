/*
 * Holds the two flags from a check for new pushes, haveNew and success, both false until set.
 */
package com.veldelin.simpleness.entity;

/**
 * 是否有新推送
 */
public class NewPushCheckBean {
	private boolean haveNew;
	private boolean success;

	public boolean isHaveNew() {
		return haveNew;
	}

	public void setHaveNew(boolean haveNew) {
		this.haveNew = haveNew;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
