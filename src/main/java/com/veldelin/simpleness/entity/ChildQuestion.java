/*
 * Models one sub-question inside a composite question: its content, type, score, analysis, media
 * links, position and answer slots. parentQuestionId ties it back to the question that contains
 * it, and right records whether it was answered correctly. It is Serializable, so the elements of
 * answerList must be Serializable too when an instance is serialized.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 综合题的子题
 */
public class ChildQuestion implements Serializable {
	private static final long serialVersionUID = 1L;

	private int parentQuestionId;
	private boolean collected;
	/**
	 * Score is kept as text rather than a number.
	 */
	private String score;
	private String analysis;
	private String videoUrl;
	private String type;
	private String content;
	private int id;
	private String audioUrl;
	private int examTopicId;
	private int rank;
	private int examTopicQuestionId;
	/**
	 * Defaults to false, so a sub-question that was never marked counts as not right.
	 */
	private boolean right;
	/**
	 * Null until setAnswerList is called; the setter keeps the given list object, so later changes
	 * to that list show through here.
	 */
	private List<AnswerSlot> answerList;

	public void setParentQuestionId(int parentQuestionId) {
		this.parentQuestionId = parentQuestionId;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setExamTopicId(int examTopicId) {
		this.examTopicId = examTopicId;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setExamTopicQuestionId(int examTopicQuestionId) {
		this.examTopicQuestionId = examTopicQuestionId;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public List<AnswerSlot> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<AnswerSlot> answerList) {
		this.answerList = answerList;
	}
}
