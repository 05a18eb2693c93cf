/*
 * Wraps one list of search hits, each giving a serviceId, title, cover photo URL, course type, a
 * double price and a content count.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 搜索结果(Gson)
 */
public class SearchResultDetail {
	public AsServiceCategoryDTOs asServiceCategoryDTOs;

	public static class AsServiceCategoryDTOs {
		public ArrayList<detail> list;

		public static class detail {
			public String serviceId;
			public String title;
			public String coursePhotoUrl;
			public String courseType;
			public double price;
			public int contentCount;
		}
	}
}
