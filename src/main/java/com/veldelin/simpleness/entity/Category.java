/*
 * Holds one course category with its id, internal name, display name and flags for having children
 * and being online. The fields are public as well as behind accessors, so code may read them
 * directly, and hasChild and online have setters only.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 课程分类
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String categoryName;
	public String showName;
	public boolean hasChild;
	public boolean online;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
