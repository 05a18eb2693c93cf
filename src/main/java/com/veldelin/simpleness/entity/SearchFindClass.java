/*
 * Holds a result made of a list of groups, each group a list of class entries with an id, title,
 * photo URL and category id and name.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 找班级: 猜你喜欢与分类(Gson)
 */
public class SearchFindClass {
	public Result result;

	public static class Result {
		public ArrayList<Total> list;

		public static class Total {
			public ArrayList<SubFindClass> list;

			public static class SubFindClass {
				public String id;
				public String title;
				public String photoUrl;
				public String categoryId;
				public String categoryName;
			}
		}
	}
}
