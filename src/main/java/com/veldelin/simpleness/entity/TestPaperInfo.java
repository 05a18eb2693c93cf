/*
 * Pairs the public paper list with its category tree, and the getters return the same lists held
 * in the public fields.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 公开试卷列表及其分类
 */
public class TestPaperInfo {
	public ArrayList<TestPaperList> testPaperList;
	public ArrayList<TestPaperCategory> categoryList;

	public ArrayList<TestPaperList> getTestPaperList() {
		return testPaperList;
	}
	
	public ArrayList<TestPaperCategory> getCategoryList() {
		return categoryList;
	}
}
