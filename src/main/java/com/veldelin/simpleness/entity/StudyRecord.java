/*
 * Public-field record of one study entry, holding text fields plus a double percent and a
 * hasPercent flag.
 */
package com.veldelin.simpleness.entity;

/**
 * 学习记录
 */
public class StudyRecord {
	public String title;
	public String coursetype;
	public String itemid;
	public String endtime;
	public String studylength;
	public String courseContentName;
	public double percent;
	public String largeCoursePhoto;
	public String courseContentCount;
	public boolean hasPercent;
}
