/*
 * Describes one large section of an exam paper: its id, name, type, score strings and the counts
 * of questions and child questions in it. It is Serializable, so a paper's sections can be passed
 * or stored as a byte stream along with the ExamPaper that lists them.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 试卷大题
 */
public class BigQuestions implements Serializable {
	/**
	 * Fixed stream version id, so serialized copies stay readable while the class shape remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Scores are kept as text, so convert them before doing any arithmetic.
	 */
	private String totalScore;
	private int rank;
	private int quesitonCount;
	private int childQuesitonCount;
	private String lessChooseScore;
	private String description;
	private String name;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setQuesitonCount(int quesitonCount) {
		this.quesitonCount = quesitonCount;
	}

	public void setChildQuesitonCount(int childQuesitonCount) {
		this.childQuesitonCount = childQuesitonCount;
	}

	public void setLessChooseScore(String lessChooseScore) {
		this.lessChooseScore = lessChooseScore;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
