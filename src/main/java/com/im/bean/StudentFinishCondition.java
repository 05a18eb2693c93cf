/*
 * One student's row in a homework completion list, with account, answer, avatar, name, review
 * status and whether a reminder was sent.
 */
package com.im.bean;

/**
 * 学生作业完成情况中的一行
 */
public class StudentFinishCondition {
	private int accountId;// 学生账号ID
	/**
	 * A value of 0 also means not submitted, so check it before using answerId as a real answer
	 * id.
	 */
	private int answerId;// 答案ID，未提交为0
	private String iconUrl;// 头像
	private String answerName;// 学生名称
	/**
	 * Only 3 and 4 are described here, and any other int is stored without a check.
	 */
	private int status;// 3-未批阅 4-已批阅
	private boolean remind;// 是否已提醒

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isRemind() {
		return remind;
	}

	public void setRemind(boolean remind) {
		this.remind = remind;
	}
}
