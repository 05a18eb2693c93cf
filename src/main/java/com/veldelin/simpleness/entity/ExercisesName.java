/*
 * Plain data holder for one exam list entry. Its fields are public and read or written directly,
 * and it has no behaviour of its own.
 */
package com.veldelin.simpleness.entity;

/**
 * 考试列表项
 */
public class ExercisesName {
	public String examPaperId;
	public String examPaperName;
	public String isNew;
	public int examRecordId;
	public int paperStatus;
	public String submitTime;
	public String openTime;
	public String examStatus;
	public String orgName;
	public String distTime;
	public String fromType;
	public String pictureUrl;
}
