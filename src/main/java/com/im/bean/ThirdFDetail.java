/*
 * Third-level course category with an id, a display name and a child flag, set through public
 * fields or setters.
 */
package com.im.bean;

/**
 * 课程三级分类
 */
public class ThirdFDetail {
	public String id;
	public String categoryName;
	public boolean hasChild;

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
