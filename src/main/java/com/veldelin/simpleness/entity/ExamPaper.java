/*
 * Holds one exam paper for answering: status fields, timing, ids, the paper name, an optional
 * video analysis, and the paper's sections and subjects. bigQuestionList holds the sections as
 * BigQuestions, while subjectList holds Subject items separately, and this class does not link the
 * two lists. It is Serializable, so every object in those lists and in vieoAnalysis must also be
 * Serializable when the paper is serialized.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考试试卷
 */
public class ExamPaper implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	/**
	 * Start time is text, unlike the int examLength, so parse it before doing arithmetic.
	 */
	private String startTime;
	private String id;
	private boolean autoSubmit;
	private String examPaperNamId;
	private String accountId;
	private int examLength;
	private String examPaperName;
	private VideoMarqueeAnalysis vieoAnalysis;
	private List<BigQuestions> bigQuestionList;
	private List<Subject> subjectList;
	/**
	 * Set separately from the lists and not computed from bigQuestionList or subjectList.
	 */
	private int allQuestionCount;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}

	public String getExamPaperNamId() {
		return examPaperNamId;
	}

	public void setExamPaperNamId(String examPaperNamId) {
		this.examPaperNamId = examPaperNamId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getExamLength() {
		return examLength;
	}

	public void setExamLength(int examLength) {
		this.examLength = examLength;
	}

	public void setExamPaperName(String examPaperName) {
		this.examPaperName = examPaperName;
	}

	public VideoMarqueeAnalysis getVieoAnalysis() {
		return vieoAnalysis;
	}

	public void setVieoAnalysis(VideoMarqueeAnalysis vieoAnalysis) {
		this.vieoAnalysis = vieoAnalysis;
	}

	public List<BigQuestions> getBigQuestionList() {
		return bigQuestionList;
	}

	public void setBigQuestionList(List<BigQuestions> bigQuestionList) {
		this.bigQuestionList = bigQuestionList;
	}

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<Subject> subjectList) {
		this.subjectList = subjectList;
	}

	public void setAllQuestionCount(int allQuestionCount) {
		this.allQuestionCount = allQuestionCount;
	}
}
