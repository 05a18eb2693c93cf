/*
 * Holds one first-level course category from the server, with its id, display name and flags for
 * having subcategories and being online.
 */
package com.im.bean;

/**
 * 课程一级分类
 */
public class Category {
	public String id;
	public String categoryName;
	public boolean hasChild;// 是否有下级分类
	public boolean isOnline;// 是否上线

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
