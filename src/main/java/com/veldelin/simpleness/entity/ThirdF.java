/*
 * One category with an id, a name and hasChild, whose child categories sit as ThirdFDetail entries
 * in the list of a Children wrapper. The setters only assign the public fields.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 二级分类, children 为三级分类(Gson)
 */
public class ThirdF {
	public String id;
	public String categoryName;
	public boolean hasChild;
	public Children children;

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public static class Children {
		public ArrayList<ThirdFDetail> list;
	}
}
