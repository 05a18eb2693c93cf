/*
 * Holds one course-test question's score, content, analysis, answer and options, with setters
 * only. optionContent is a LinkedHashMap, so iterating it gives the options in the order they were
 * put, unlike a plain HashMap.
 */
package com.veldelin.simpleness.exercise;

import java.util.LinkedHashMap;

/**
 * 课程测试中的一道题
 */
public class ExercisesContent {
	private String score;
	private String questionContent;
	private String analysis;
	private LinkedHashMap<String, String> optionContent; // 选项 rank -> 内容
	private String answer;

	public void setScore(String score) {
		this.score = score;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setOptionContent(LinkedHashMap<String, String> optionContent) {
		this.optionContent = optionContent;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
