/*
 * Response model listing rating items: a success flag, an id and itemInfo entries. Each itemInfo
 * has an id, an enabled flag, a rank, a description, a type, a key and a map from star level to
 * its text.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 评价的评分项
 */
public class Rating {
	private boolean success;
	private int id;
	/**
	 * Null until setItemInfoList is called, then stored and returned by reference.
	 */
	private ArrayList<itemInfo> itemInfoList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<itemInfo> getItemInfoList() {
		return itemInfoList;
	}

	public void setItemInfoList(ArrayList<itemInfo> itemInfoList) {
		this.itemInfoList = itemInfoList;
	}

	/**
	 * Static nested entry type, so items can be built without an enclosing Rating.
	 */
	public static class itemInfo {
		private int id;
		/**
		 * Defaults to false until setEnabled runs, and it is not consulted by any code here.
		 */
		private boolean enabled;
		private int rank;
		private String description;
		private Map<Integer, String> starInfo; // 星级 1~5 对应的说明
		private int type;
		private String key;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * Returns the stored map itself. Looking up a star level with no entry gives null for a
		 * standard map, so callers should handle that case.
		 */
		public Map<Integer, String> getStarInfo() {
			return starInfo;
		}

		public void setStarInfo(Map<Integer, String> starInfo) {
			this.starInfo = starInfo;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}
}
