/*
 * Bundles a course-test result id with three question groups, single choice, multiple choice and
 * judgement, each a separately named list. Every field is only written, through setters.
 */
package com.veldelin.simpleness.exercise;

/**
 * 课程测试试卷
 */
public class TestPaper {
	private String resultId;
	private SingleExercisesContent singleList;
	private MultipleExercisesContent multipleList;
	private JudgeExercisesContent judgeList;

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public void setSingleList(SingleExercisesContent singleList) {
		this.singleList = singleList;
	}

	public void setMultipleList(MultipleExercisesContent multipleList) {
		this.multipleList = multipleList;
	}

	public void setJudgeList(JudgeExercisesContent judgeList) {
		this.judgeList = judgeList;
	}
}
