/*
 * Only nested static types. Detail holds one news row's title, publish time, photo and highlight
 * flag.
 */
package com.veldelin.simpleness.entity;

/**
 * 新闻资讯列表(Gson)
 */
public class NewsINforList {
	public static class OrgPostDTOs {
		public static class Detail {
			public boolean hasPhoto;
			public String photoUrl;
			public boolean markRed;
			public String titleName;
			public String publishTime;
		}
	}
}
