/*
 * Second level of the paper category tree, sitting between TestPaperCategory and the third-level
 * Category entries held in threeCategory. Its fields mirror the first level's id, showName,
 * categoryName and hasChild, and every accessor stores or returns values as given, lists by
 * reference.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 试卷二级分类
 */
public class TestPaperTwoCategory {
	private String id;
	private String showName;
	private String categoryName;
	private boolean hasChild;
	private ArrayList<Category> threeCategory;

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

	public ArrayList<Category> getThreeCategory() {
		return threeCategory;
	}

	public void setThreeCategory(ArrayList<Category> threeCategory) {
		this.threeCategory = threeCategory;
	}
}
