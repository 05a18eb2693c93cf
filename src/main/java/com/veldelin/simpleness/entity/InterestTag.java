/*
 * Read-only result: isSuccess reports the outcome and getTagList().getList() yields the tag
 * strings. Either of these is null when the input lacks it.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 兴趣标签(Gson)
 */
public class InterestTag {
	private boolean success;
	private TagList tagList;

	public boolean isSuccess() {
		return success;
	}

	public TagList getTagList() {
		return tagList;
	}

	public static class TagList {
		private List<String> list;

		public List<String> getList() {
			return list;
		}
	}
}
