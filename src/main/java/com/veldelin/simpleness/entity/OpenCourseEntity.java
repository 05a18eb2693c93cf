/*
 * Read-only view of an opened custom-course result: isSuccess, then getResult().getList() for the
 * OpenCourse entries with their orgId and name. No setters exist, so only reflection-based filling
 * such as Gson can populate the fields.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * 开通的定制课程(Gson)
 */
public class OpenCourseEntity {
	private boolean success;
	private Result result;

	public boolean isSuccess() {
		return success;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private List<OpenCourse> list;

		public List<OpenCourse> getList() {
			return list;
		}
	}

	public static class OpenCourse {
		private int orgId;
		private String customCourseName;

		public int getOrgId() {
			return orgId;
		}

		public String getCustomCourseName() {
			return customCourseName;
		}
	}
}
