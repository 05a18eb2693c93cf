/*
 * Holds a course's evaluation summary and its list of reviews. The outer class keeps the success
 * flag, a total count, a good-review rate as text, and counts for all, good, common and bad
 * reviews. evaluateList holds one evaluateBean per review, and each review can carry one follow-up
 * in secondDTO. The follow-up has the same scoring and reply fields as a review but no screen name
 * or photo, and no follow-up of its own, so the nesting stops at two levels.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 课程评价列表
 */
public class CourseEvaluate {
	private boolean success;
	private int scoreSet;
	/**
	 * Set separately from allEvaluationCnt and from the size of evaluateList; none of the three is
	 * checked against the others.
	 */
	private int totalCount;
	/**
	 * Kept as text and not derived from goodEvaluationCnt and allEvaluationCnt anywhere in this
	 * class, so the rate and the counts can disagree.
	 */
	private String goodRate;
	private int commonEvaluationCnt;
	private int allEvaluationCnt;
	private int badEvaluationCnt;
	private int goodEvaluationCnt;
	/**
	 * Null until set; the setter keeps the given list object, so later changes to that list show
	 * through here.
	 */
	private ArrayList<evaluateBean> evaluateList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getScoreSet() {
		return scoreSet;
	}

	public void setScoreSet(int scoreSet) {
		this.scoreSet = scoreSet;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getGoodRate() {
		return goodRate;
	}

	public void setGoodRate(String goodRate) {
		this.goodRate = goodRate;
	}

	public void setCommonEvaluationCnt(int commonEvaluationCnt) {
		this.commonEvaluationCnt = commonEvaluationCnt;
	}

	public void setAllEvaluationCnt(int allEvaluationCnt) {
		this.allEvaluationCnt = allEvaluationCnt;
	}

	public void setBadEvaluationCnt(int badEvaluationCnt) {
		this.badEvaluationCnt = badEvaluationCnt;
	}

	public void setGoodEvaluationCnt(int goodEvaluationCnt) {
		this.goodEvaluationCnt = goodEvaluationCnt;
	}

	public ArrayList<evaluateBean> getEvaluateList() {
		return evaluateList;
	}

	public void setEvaluateList(ArrayList<evaluateBean> evaluateList) {
		this.evaluateList = evaluateList;
	}

	/**
	 * One review, with its overall score, its service, content and teacher scores, the reviewer's
	 * names and photo, a reply, and an optional follow-up in secondDTO.
	 */
	public static class evaluateBean {
		/**
		 * Time kept as text, so sorting by it compares strings, not instants.
		 */
		private String tickingTime;
		private int serviceScore;
		private boolean enabled;
		private int contentScore;
		private int appraiser;
		/**
		 * Overall score, stored next to the separate service, content and teacher scores; nothing
		 * here combines them, so it is not an average of the others.
		 */
		private int score;
		private String replyContent;
		private String replyTime;
		private String content;
		private int id;
		private int orgId;
		/**
		 * accountScreenName and accountName are set and read independently of each other.
		 */
		private String accountScreenName;
		private String accountName;
		private int objType;
		private int source;
		private boolean firstEval;
		private int teacherScore;
		private int objId;
		private int replyId;
		private String courseName;
		private String accountPhotoUrl;
		/**
		 * Null unless setSecondDTO was called; the class offers no getter for it.
		 */
		private SecondDTO secondDTO;

		public String getTickingTime() {
			return tickingTime;
		}

		public void setTickingTime(String tickingTime) {
			this.tickingTime = tickingTime;
		}

		public void setServiceScore(int serviceScore) {
			this.serviceScore = serviceScore;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setContentScore(int contentScore) {
			this.contentScore = contentScore;
		}

		public void setAppraiser(int appraiser) {
			this.appraiser = appraiser;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setOrgId(int orgId) {
			this.orgId = orgId;
		}

		public String getAccountScreenName() {
			return accountScreenName;
		}

		public void setAccountScreenName(String accountScreenName) {
			this.accountScreenName = accountScreenName;
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public void setObjType(int objType) {
			this.objType = objType;
		}

		public void setSource(int source) {
			this.source = source;
		}

		public void setFirstEval(boolean firstEval) {
			this.firstEval = firstEval;
		}

		public void setTeacherScore(int teacherScore) {
			this.teacherScore = teacherScore;
		}

		public void setObjId(int objId) {
			this.objId = objId;
		}

		public void setReplyId(int replyId) {
			this.replyId = replyId;
		}

		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}

		public String getAccountPhotoUrl() {
			return accountPhotoUrl;
		}

		public void setAccountPhotoUrl(String accountPhotoUrl) {
			this.accountPhotoUrl = accountPhotoUrl;
		}

		public void setSecondDTO(SecondDTO secondDTO) {
			this.secondDTO = secondDTO;
		}

		/**
		 * 追评
		 */
		public static class SecondDTO {
			private String tickingTime;
			private int serviceScore;
			private boolean enabled;
			private int contentScore;
			private int appraiser;
			/**
			 * The follow-up's scores are separate from the first review's and are not merged into
			 * them.
			 */
			private int score;
			private String replyContent;
			private String replyTime;
			private String content;
			private int id;
			private int orgId;
			private String accountName;
			private int objType;
			private int source;
			private boolean firstEval;
			private int teacherScore;
			private int objId;
			private int replyId;
			private String courseName;

			public void setTickingTime(String tickingTime) {
				this.tickingTime = tickingTime;
			}

			public void setServiceScore(int serviceScore) {
				this.serviceScore = serviceScore;
			}

			public void setEnabled(boolean enabled) {
				this.enabled = enabled;
			}

			public void setContentScore(int contentScore) {
				this.contentScore = contentScore;
			}

			public void setAppraiser(int appraiser) {
				this.appraiser = appraiser;
			}

			public void setScore(int score) {
				this.score = score;
			}

			public void setReplyContent(String replyContent) {
				this.replyContent = replyContent;
			}

			public void setReplyTime(String replyTime) {
				this.replyTime = replyTime;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public void setId(int id) {
				this.id = id;
			}

			public void setOrgId(int orgId) {
				this.orgId = orgId;
			}

			public void setAccountName(String accountName) {
				this.accountName = accountName;
			}

			public void setObjType(int objType) {
				this.objType = objType;
			}

			public void setSource(int source) {
				this.source = source;
			}

			public void setFirstEval(boolean firstEval) {
				this.firstEval = firstEval;
			}

			public void setTeacherScore(int teacherScore) {
				this.teacherScore = teacherScore;
			}

			public void setObjId(int objId) {
				this.objId = objId;
			}

			public void setReplyId(int replyId) {
				this.replyId = replyId;
			}

			public void setCourseName(String courseName) {
				this.courseName = courseName;
			}
		}
	}
}
