/*
 * Serializable value object for one reply: its text, poster names, photo, post time, its own id,
 * the id it responds to and a canDelete flag. Only content, screenName, id and canDelete have
 * getters here; userName, photoUrl, postTime and respondentId are only set.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 二级评论(回复)
 */
public class SecondLayerComment implements Serializable {
	/**
	 * Fixed at 1 so Java serialization does not derive a version from the class shape; changing
	 * the fields without changing this can break reading copies serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String content;
	private String screenName;
	private String userName;
	private String photoUrl;
	private String postTime;
	private int id;
	private int respondentId;
	private boolean canDelete;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRespondentId(int respondentId) {
		this.respondentId = respondentId;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
}
