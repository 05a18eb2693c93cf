/*
 * Per-type exam tallies. The score sums are boxed Doubles, so they may be null.
 */
package com.veldelin.simpleness.entity;

/**
 * 考试结果中每种题型的统计
 */
public class QuestionTypeStatistics {
	public String questionTypeName;
	public int totalQuestionNum;
	public int questionTypeId;
	public Double sumCorrectScore;
	public Double sumScore;
	public int correctQuestionNum;
}
