/*
 * Response model for papers the user bought: totalCount, success, id and a list of Paper entries.
 * Each Paper describes one paper's pricing, sale and online state, question count, timing and
 * record id, each set field by field with no checks. paperList starts as an empty ArrayList, so a
 * fresh instance can be iterated before any data is set.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我购买的试卷
 */
public class PurchasePaper {
	private int totalCount;
	private boolean success;
	private int id;
	/**
	 * Stays non-null unless setPaperList is given null. The getter returns this same list, so a
	 * caller's edits change it.
	 */
	private List<Paper> paperList = new ArrayList<Paper>();

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<Paper> getPaperList() {
		return paperList;
	}

	public void setPaperList(List<Paper> paperList) {
		this.paperList = paperList;
	}

	/**
	 * Static nested entry type, so papers can be built without an enclosing PurchasePaper.
	 */
	public static class Paper {
		private boolean canChangePrice;
		private int examCnt;
		private String introduce;
		/**
		 * sold, online, top, beUsed, hasTest, agencyPaper and canChangePrice are independent
		 * booleans defaulting to false. None is derived from another.
		 */
		private boolean sold;
		private String type;
		private int categoryPaperId;
		private int id;
		private boolean online;
		/**
		 * Stored and returned as a double exactly as set. Formatting it for display is left to
		 * callers.
		 */
		private double price;
		private int subjectId;
		private int questionCount;
		private String name;
		private boolean top;
		/**
		 * Int code stored as given; this class defines no named values for it.
		 */
		private int chargeType;
		private boolean beUsed;
		private String photoUrl;
		private String shortName;
		private boolean hasTest;
		/**
		 * Int with no unit stated in this class, defaulting to 0.
		 */
		private int totalTime;
		private boolean agencyPaper;
		/**
		 * Defaults to 0 until setRecordId runs, and it is unrelated to the id field above.
		 */
		private int recordId;

		public void setCanChangePrice(boolean canChangePrice) {
			this.canChangePrice = canChangePrice;
		}

		public void setExamCnt(int examCnt) {
			this.examCnt = examCnt;
		}

		public void setIntroduce(String introduce) {
			this.introduce = introduce;
		}

		public void setSold(boolean sold) {
			this.sold = sold;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setCategoryPaperId(int categoryPaperId) {
			this.categoryPaperId = categoryPaperId;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setSubjectId(int subjectId) {
			this.subjectId = subjectId;
		}

		public int getQuestionCount() {
			return questionCount;
		}

		public void setQuestionCount(int questionCount) {
			this.questionCount = questionCount;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTop(boolean top) {
			this.top = top;
		}

		public void setChargeType(int chargeType) {
			this.chargeType = chargeType;
		}

		public void setBeUsed(boolean beUsed) {
			this.beUsed = beUsed;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public void setShortName(String shortName) {
			this.shortName = shortName;
		}

		public void setHasTest(boolean hasTest) {
			this.hasTest = hasTest;
		}

		public void setTotalTime(int totalTime) {
			this.totalTime = totalTime;
		}

		public void setAgencyPaper(boolean agencyPaper) {
			this.agencyPaper = agencyPaper;
		}

		public int getRecordId() {
			return recordId;
		}

		public void setRecordId(int recordId) {
			this.recordId = recordId;
		}
	}
}
