/*
 * Result of deciding whether a courseware can play: the Video to play, a status code, a playerWay
 * number and an autidition flag, each with a plain getter and setter.
 */
package com.veldelin.simpleness.entity;

/**
 * 课件播放判断的结果
 */
public class VideoResult {
	private Video video;
	private int status; // 1000 正常 1001 需登录 1002 需购买 1003 其他 1004 不支持
	private int playerWay;
	private boolean autidition; // 是否试听

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPlayerWay() {
		return playerWay;
	}

	public void setPlayerWay(int playerWay) {
		this.playerWay = playerWay;
	}

	public boolean isAutidition() {
		return autidition;
	}

	public void setAutidition(boolean autidition) {
		this.autidition = autidition;
	}
}
