/*
 * Serializable answer option with an id, display text, a rank and a slot id. rank is an int that
 * defaults to 0 until set, and nothing here checks the order or uniqueness of ranks among options.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 选项
 */
public class Option implements Serializable {
	/**
	 * Fixed serial version, so serialized options stay readable across compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private int rank;
	private int answerSoltId;

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setAnswerSoltId(int answerSoltId) {
		this.answerSoltId = answerSoltId;
	}
}
