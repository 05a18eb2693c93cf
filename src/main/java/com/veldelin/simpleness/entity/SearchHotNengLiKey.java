/*
 * Carries a success flag and a keyword list whose entries each hold a single hotWord string.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 会员热门搜索关键字(Gson)
 */
public class SearchHotNengLiKey {
	public boolean success;
	public KeywordList keywordList;

	public static class KeywordList {
		public ArrayList<HotWord> list;
	}

	public static class HotWord {
		public String hotWord;
	}
}
