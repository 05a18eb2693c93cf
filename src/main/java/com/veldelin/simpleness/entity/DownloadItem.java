/*
 * Records one downloaded courseware file for an account and course: its title, byte counts,
 * status, error code, local path, type, and allowed and used view counts. doneSize against
 * coursewareTotal gives progress, and downloadStatu gives the state. It is Serializable, so a
 * record can be stored or passed as a byte stream.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 下载的课件
 */
public class DownloadItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int accountid;
	private int courseId;
	private int coursewareId;
	private String coursewareTitle;
	/**
	 * A percentage can be derived as doneSize * 100 / coursewareTotal, e.g. 512 of 2048 gives 25;
	 * check for 0 first, since integer division by zero throws ArithmeticException.
	 */
	private long coursewareTotal;
	private long doneSize;
	private int downloadStatu; // 0 下载中 1 等待 2 暂停 3 失败 4 完成 5 无网络
	private int errorCode;
	private String filePath;
	private int coursewareType; // 1 pdf
	private int authorizeNumber; // -1 不限次数
	private int haveSeenNumber;
	private long seeTime;
	private String uuid;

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

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getCoursewareTitle() {
		return coursewareTitle;
	}

	public void setCoursewareTitle(String coursewareTitle) {
		this.coursewareTitle = coursewareTitle;
	}

	public long getCoursewareTotal() {
		return coursewareTotal;
	}

	public void setCoursewareTotal(long coursewareTotal) {
		this.coursewareTotal = coursewareTotal;
	}

	public long getDoneSize() {
		return doneSize;
	}

	public void setDoneSize(long doneSize) {
		this.doneSize = doneSize;
	}

	public int getDownloadStatu() {
		return downloadStatu;
	}

	public void setDownloadStatu(int downloadStatu) {
		this.downloadStatu = downloadStatu;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getCoursewareType() {
		return coursewareType;
	}

	public void setCoursewareType(int coursewareType) {
		this.coursewareType = coursewareType;
	}

	/**
	 * Check for -1 before comparing with haveSeenNumber; otherwise -1 would read as no views left,
	 * e.g. a haveSeenNumber of 0 is already greater than -1.
	 */
	public int getAuthorizeNumber() {
		return authorizeNumber;
	}

	public void setAuthorizeNumber(int authorizeNumber) {
		this.authorizeNumber = authorizeNumber;
	}

	public int getHaveSeenNumber() {
		return haveSeenNumber;
	}

	public void setHaveSeenNumber(int haveSeenNumber) {
		this.haveSeenNumber = haveSeenNumber;
	}

	public long getSeeTime() {
		return seeTime;
	}

	public void setSeeTime(long seeTime) {
		this.seeTime = seeTime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
