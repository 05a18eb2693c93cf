/*
 * First level of a three-level paper category tree. Each category has an id, a display name, a
 * category name, a hasChild flag and its list of TestPaperTwoCategory entries. Those entries in
 * turn hold third-level Category lists. The accessors pass references straight through, so a
 * caller that changes the returned list changes this object's list.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 试卷一级分类
 */
public class TestPaperCategory {
	private String id;
	private String showName;
	private String categoryName;
	/**
	 * Stored apart from twoCategoryList, and nothing here keeps the two consistent.
	 */
	private boolean hasChild;
	private ArrayList<TestPaperTwoCategory> twoCategoryList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public ArrayList<TestPaperTwoCategory> getTwoCategoryList() {
		return twoCategoryList;
	}

	public void setTwoCategoryList(ArrayList<TestPaperTwoCategory> twoCategoryList) {
		this.twoCategoryList = twoCategoryList;
	}
}
