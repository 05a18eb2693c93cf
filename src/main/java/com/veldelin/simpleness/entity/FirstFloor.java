/*
 * Wraps the top-level category list one level down, under result.list.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 一级分类列表(Gson)
 */
public class FirstFloor {
	public Result result;

	public static class Result {
		public ArrayList<Category> list;
	}
}
