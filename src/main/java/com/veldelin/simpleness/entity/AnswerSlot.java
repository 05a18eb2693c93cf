/*
 * Serializable bean for one answer slot of a question. It keeps the correct answer and the
 * student's answer in two forms, objective and subjective, along with the right flag, the question
 * id and type, the analysis and the options. It holds no logic of its own; each value is set and
 * read through its accessors.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 答案空
 */
public class AnswerSlot implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable as long as the stored fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private int rank;
	/**
	 * Correct objective answer; stuObjectiveAnswer beside it holds the student's answer in the
	 * same form.
	 */
	private String objectiveAnswer;
	private String stuObjectiveAnswer;
	private boolean right;
	private int questionId;
	/**
	 * Correct subjective answer; stuSubjectiveAnswer beside it holds the student's own text.
	 */
	private String subjectiveAnswer;
	private String stuSubjectiveAnswer;
	private int questionType;
	private String analysis;
	private List<Option> optionList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getObjectiveAnswer() {
		return objectiveAnswer;
	}

	public void setObjectiveAnswer(String objectiveAnswer) {
		this.objectiveAnswer = objectiveAnswer;
	}

	public String getStuObjectiveAnswer() {
		return stuObjectiveAnswer;
	}

	public void setStuObjectiveAnswer(String stuObjectiveAnswer) {
		this.stuObjectiveAnswer = stuObjectiveAnswer;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getSubjectiveAnswer() {
		return subjectiveAnswer;
	}

	public void setSubjectiveAnswer(String subjectiveAnswer) {
		this.subjectiveAnswer = subjectiveAnswer;
	}

	public String getStuSubjectiveAnswer() {
		return stuSubjectiveAnswer;
	}

	public void setStuSubjectiveAnswer(String stuSubjectiveAnswer) {
		this.stuSubjectiveAnswer = stuSubjectiveAnswer;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public List<Option> getOptionList() {
		return optionList;
	}

	/**
	 * Stores the list passed in, not a copy, so later changes to that list show through
	 * getOptionList.
	 */
	public void setOptionList(List<Option> optionList) {
		this.optionList = optionList;
	}
}
