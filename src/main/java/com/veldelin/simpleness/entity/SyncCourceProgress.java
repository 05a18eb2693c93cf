/*
 * Serializable record of one courseware item whose study progress is synced: a numeric id, an
 * isPdf flag kept as text, a type string, a uuid and the study time as text. All five fields have
 * a getter and a setter with no checks.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 同步学习进度的课件
 */
public class SyncCourceProgress implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String isPdf;
	private String type; // nc 或 sc
	private String uuid;
	private String studyTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIsPdf() {
		return isPdf;
	}

	public void setIsPdf(String isPdf) {
		this.isPdf = isPdf;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}
}
