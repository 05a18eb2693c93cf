/*
 * Holds an exam-detail response: a success flag, status and message, a record id, and a Result
 * with the paper's name, description, total score, length, and a question count and score for each
 * question type. Every field except recordId has only a getter; recordId is public and writable.
 */
package com.veldelin.simpleness.entity;

/**
 * 考试详情(Gson)
 */
public class ExamDetails {
	private boolean success;
	private String status;
	private String message;
	/**
	 * The only public field, so callers can read or replace it directly; it stays 0 until
	 * assigned.
	 */
	public int recordId;
	/**
	 * Null until set, so check it before reading.
	 */
	private Result result;

	public boolean isSuccess() {
		return success;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String name;
		private String description;
		/**
		 * Scores are doubles, so halves such as 2.5 are kept; nothing here checks that the
		 * per-type scores add up to totalScore.
		 */
		private double totalScore;
		private int examLength;
		private int choiceCount;
		private double choiceScore;
		private int multichoiceCount;
		private double multichoiceScore;
		private int truefalseCount;
		private double truefalseScore;
		private int blankCount;
		private double blankScore;
		private int questionanswerCount;
		private double questionanswerScore;
		private int clozeCount;
		private double clozeScore;
		private int complexCount;
		private double complexScore;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public double getTotalScore() {
			return totalScore;
		}

		public int getExamLength() {
			return examLength;
		}

		public int getChoiceCount() {
			return choiceCount;
		}

		public double getChoiceScore() {
			return choiceScore;
		}

		public int getMultichoiceCount() {
			return multichoiceCount;
		}

		public double getMultichoiceScore() {
			return multichoiceScore;
		}

		public int getTruefalseCount() {
			return truefalseCount;
		}

		public double getTruefalseScore() {
			return truefalseScore;
		}

		public int getBlankCount() {
			return blankCount;
		}

		public double getBlankScore() {
			return blankScore;
		}

		public int getQuestionanswerCount() {
			return questionanswerCount;
		}

		public double getQuestionanswerScore() {
			return questionanswerScore;
		}

		public int getClozeCount() {
			return clozeCount;
		}

		public double getClozeScore() {
			return clozeScore;
		}

		public int getComplexCount() {
			return complexCount;
		}

		public double getComplexScore() {
			return complexScore;
		}
	}
}
