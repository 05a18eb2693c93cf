/*
 * Maps the first-level category response into a success flag and a list of Category.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * 课程一级分类列表的返回结果
 */
public class FirstFloor {
	public boolean success;
	public Result result;

	public class Result {
		public ArrayList<Category> list;
	}
}
