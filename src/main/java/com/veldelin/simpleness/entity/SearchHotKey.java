/*
 * Carries a success flag and a keyword list whose entries each hold one keywords string.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 热门搜索关键字(Gson)
 */
public class SearchHotKey {
	public boolean success;
	public KeywordList keywordList;

	public static class KeywordList {
		public ArrayList<Keyword> list;
	}

	public static class Keyword {
		public String keywords;
	}
}
