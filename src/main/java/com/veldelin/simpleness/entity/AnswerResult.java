/*
 * An exam result: total and scored as strings, a marked flag, a record id and statistics for each
 * question type.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 考试结果
 */
public class AnswerResult {
	public String totalScore;
	public String scored;
	public boolean isMarked;
	public int recordId;
	public List<QuestionTypeStatistics> questionTypeStatisticses;
}
