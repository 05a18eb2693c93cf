/*
 * Leaf-level category entry with an id, a name and hasChild; the setters write the same public
 * fields that can be read directly.
 */
package com.veldelin.simpleness.entity;

/**
 * 三级分类(Gson)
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
