/*
 * Serializable model of one top-level question in a Q&A thread, holding its author, text, course
 * link, permission flags and its replies. Replies are SecondLayerComment objects in a list that
 * starts empty. The expand flag is kept beside that list and is set independently of its contents.
 * Every member is a plain getter or setter, so values stay exactly as they arrive.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一级评论(提问)
 */
public class FirstLayerComment implements Serializable {
	/**
	 * Fixed serial version, so compatible field changes keep older serialized copies readable;
	 * changing this number makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String onlineQAUserName;
	private String onlineQAUserScreenName;
	private String itemType;
	private String content;
	private String source;
	private String courseTitle;
	private String photoUrl;
	private String courseType;
	private String postTime;
	/**
	 * Delete and reply permissions are stored as given and are not derived from the user id or any
	 * other field here.
	 */
	private boolean canDelete;
	private boolean canResponse;
	private int courseId;
	private int itemId;
	private int id;
	private int onlineQAUserId;
	/**
	 * Starts as an empty list, so getSecondLayerComments returns a non-null list unless
	 * setSecondLayerComments is later given null.
	 */
	private List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();
	private boolean expand; // 回复是否已展开

	public void setOnlineQAUserName(String onlineQAUserName) {
		this.onlineQAUserName = onlineQAUserName;
	}

	public String getOnlineQAUserScreenName() {
		return onlineQAUserScreenName;
	}

	public void setOnlineQAUserScreenName(String onlineQAUserScreenName) {
		this.onlineQAUserScreenName = onlineQAUserScreenName;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isCanResponse() {
		return canResponse;
	}

	public void setCanResponse(boolean canResponse) {
		this.canResponse = canResponse;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOnlineQAUserId(int onlineQAUserId) {
		this.onlineQAUserId = onlineQAUserId;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds or removes replies changes
	 * this comment's own list.
	 */
	public List<SecondLayerComment> getSecondLayerComments() {
		return secondLayerComments;
	}

	/**
	 * Replaces the list reference outright, and a null argument makes later getSecondLayerComments
	 * calls return null.
	 */
	public void setSecondLayerComments(List<SecondLayerComment> secondLayerComments) {
		this.secondLayerComments = secondLayerComments;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
