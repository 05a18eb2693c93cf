/*
 * Holds one bank-detail response: a success flag, the bank's summary, and the bank's questions
 * grouped by type. Callers read everything through getters, and each group's chooseCount is the
 * only value they can change.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 题库详情(Gson)
 */
public class BankDetailBean {
	private boolean success;
	private BankInfoEntity bankInfo; // 题库信息, 含最新的完成数和错题数
	private QuestionInfoEntity questionInfo;

	public boolean isSuccess() {
		return success;
	}

	public BankInfoEntity getBankInfo() {
		return bankInfo;
	}

	public QuestionInfoEntity getQuestionInfo() {
		return questionInfo;
	}

	public static class QuestionInfoEntity {
		private ArrayList<ListEntity> list;

		public ArrayList<ListEntity> getList() {
			return list;
		}

		/**
		 * 一种题型
		 */
		public static class ListEntity {
			private int type; // 题型
			private String name;
			private int totalCount;
			private int chooseCount; // 本次选择的题数

			public int getType() {
				return type;
			}

			public String getName() {
				return name;
			}

			public int getTotalCount() {
				return totalCount;
			}

			public int getChooseCount() {
				return chooseCount;
			}

			/**
			 * Only setter in the class; the chosen count can change while totalCount stays as
			 * received.
			 */
			public void setChooseCount(int chooseCount) {
				this.chooseCount = chooseCount;
			}
		}
	}
}
