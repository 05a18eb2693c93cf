/*
 * Read-only result: isSuccess plus getResult().getList() of BankInfoEntity. result or list is null
 * when the input lacks it.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 题库列表(Gson)
 */
public class QuestionBankEntry {
	private boolean success;
	private Result result;

	public boolean isSuccess() {
		return success;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private ArrayList<BankInfoEntity> list;

		public ArrayList<BankInfoEntity> getList() {
			return list;
		}
	}
}
