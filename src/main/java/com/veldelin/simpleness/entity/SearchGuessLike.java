/*
 * Wraps a result holding a list of groups, each group a list of course entries keyed by serviceId,
 * with a title, photo URL and category id and name.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 找课程: 分类与猜你喜欢(Gson)
 */
public class SearchGuessLike {
	public Result result;

	public static class Result {
		public ArrayList<Total> list;

		public static class Total {
			public ArrayList<SubCategory> list;

			public static class SubCategory {
				public String serviceId;
				public String title;
				public String photoUrl;
				public String categoryId;
				public String categoryName;
			}
		}
	}
}
