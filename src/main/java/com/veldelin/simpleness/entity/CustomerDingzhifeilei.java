/*
 * Holds one custom category plus its child categories in dingzhifenleis. hasChildren is a separate
 * flag set by the caller, so it may disagree with whether the list is null or empty. The fields
 * are public and also have setters.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 定制分类(招生信息), 带下级分类
 */
public class CustomerDingzhifeilei {
	public String categoryId;
	public String categoryName;
	public String showName;
	public boolean hasChildren;
	public ArrayList<Dingzhifenlei> dingzhifenleis;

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

	public ArrayList<Dingzhifenlei> getDingzhifenleis() {
		return dingzhifenleis;
	}

	public void setDingzhifenleis(ArrayList<Dingzhifenlei> dingzhifenleis) {
		this.dingzhifenleis = dingzhifenleis;
	}
}
