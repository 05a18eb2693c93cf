/*
 * Serializable model of one question. The answer pages below read it back from their Bundle
 * arguments with getSerializable. For a plain question they read content, score, answerSlotList
 * and analysis from here. For a combined question they take only the parent stem from content, and
 * the stem, slots, score and analysis come from childQuestion. AnswerSlot, ChildQuestion and the
 * slot list must be serializable too, or Java serialization of a Subject fails.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷中的一道题(复合题拆为多个)
 */
public class Subject implements Serializable {
	/**
	 * Fixed version keeps Java serialization from computing one from the class shape, so
	 * compatible field changes do not break copies serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String content;
	private String audioUrl;
	private int rank;
	private int examTopicId;
	private boolean collected;
	/**
	 * Kept as text and shown as given in the page header, e.g. "5" appears as （5分）.
	 */
	private String score;
	private String type;
	private int examTopicQuestionId;
	private boolean right;
	private String analysis;
	private String videoUrl;
	/**
	 * Answer slots of a non-combined question: ChoiceFragment uses only the first slot, while
	 * BlankFragment copies the whole list into its adapter.
	 */
	private List<AnswerSlot> answerSlotList;
	private AnswerSlot answerSlot; // 类型6: 本题对应的空
	private ChildQuestion childQuestion; // 类型7: 本题对应的子题
	private boolean frist; // 是复合题的第一小题
	private boolean last; // 是复合题的最后一小题

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getExamTopicId() {
		return examTopicId;
	}

	public void setExamTopicId(int examTopicId) {
		this.examTopicId = examTopicId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public List<AnswerSlot> getAnswerSlotList() {
		return answerSlotList;
	}

	public void setAnswerSlotList(List<AnswerSlot> answerSlotList) {
		this.answerSlotList = answerSlotList;
	}

	public AnswerSlot getAnswerSlot() {
		return answerSlot;
	}

	public void setAnswerSlot(AnswerSlot answerSlot) {
		this.answerSlot = answerSlot;
	}

	public ChildQuestion getChildQuestion() {
		return childQuestion;
	}

	public void setChildQuestion(ChildQuestion childQuestion) {
		this.childQuestion = childQuestion;
	}

	public void setFrist(boolean frist) {
		this.frist = frist;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
