/*
 * Nested static classes hold Detail, which gives one attachment's id and file name as strings.
 */
package com.veldelin.simpleness.entity;

/**
 * 新闻资讯详情(Gson)
 */
public class NewsInforDetail {
	public static class Post {
		public static class AttachmentDtos {
			public static class Detail {
				public String id;
				public String filename;
			}
		}
	}
}
