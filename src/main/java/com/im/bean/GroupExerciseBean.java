/*
 * Maps the class exam paper response into a success flag and a list of paper items.
 */
package com.im.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * exam/appExamPaper.do?action=getExampaperByClass 的返回结果：班级试卷列表
 */
public class GroupExerciseBean {
	public boolean success;
	public Result result;

	public static class Result {
		public ArrayList<GroupExerciseItem> list;

		/**
		 * Serializable, so a whole paper item can travel in an Intent. isExercise tells practice
		 * papers from exams.
		 */
		public static class GroupExerciseItem implements Serializable {
			private static final long serialVersionUID = 1L;
			public String id;// 试卷ID
			public String name;// 试卷名称
			public String photourl;// 试卷图片
			public boolean isExercise;// true-练习 false-考试
		}
	}
}
