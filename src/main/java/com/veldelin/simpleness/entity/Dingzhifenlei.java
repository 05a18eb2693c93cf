/*
 * One custom category with an id, internal and display names, and a hasChildren flag; unlike
 * CustomerDingzhifeilei, it holds no list of children.
 */
package com.veldelin.simpleness.entity;

/**
 * 定制分类
 */
public class Dingzhifenlei {
	public String categoryId;
	public String categoryName;
	public String showName;
	public boolean hasChildren;

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
}
