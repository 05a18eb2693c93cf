/*
 * Second-level course category whose children wrapper holds third-level entries. hasChild is
 * stored apart from children and is not derived from the list.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * 课程二级分类，children 为其三级分类
 */
public class ThirdF {
	public String id;
	public String categoryName;
	public boolean hasChild;
	public Children children;

	/**
	 * Inner, non-static class, so each Children instance is tied to an enclosing ThirdF.
	 */
	public class Children {
		public ArrayList<ThirdFDetail> list;
	}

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
