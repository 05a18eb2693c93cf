/*
 * Records one downloaded course for an account: courseId and realCourseId, the title, a local
 * photo path, a type code and a free flag. The two ids are set independently and never derived
 * from each other here.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 下载的课程
 */
public class DownloadTask implements Serializable {
	private static final long serialVersionUID = 1L;

	private int accountid;
	private int courseId;
	private int realCourseId;
	private String courseTitle;
	private String coursePhotoPath;
	private String courseType; // nc 或 sc
	private boolean free;

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getRealCourseId() {
		return realCourseId;
	}

	public void setRealCourseId(int realCourseId) {
		this.realCourseId = realCourseId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCoursePhotoPath() {
		return coursePhotoPath;
	}

	public void setCoursePhotoPath(String coursePhotoPath) {
		this.coursePhotoPath = coursePhotoPath;
	}

	/**
	 * Plain string codes; compare them with equals, not ==, since strings that come from storage
	 * or parsing are separate objects.
	 */
	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}
}
