/*
 * Public-field course record with study progress. coursePrice is a boxed Double, so it can be
 * null.
 */
package com.veldelin.simpleness.entity;

/**
 * 我的班级(课程)信息
 */
public class Myclass {
	public int courseId;
	public String courseTitle;
	public String coursePhotoUrl;
	public int courseContentCount;
	public int watchCourseContentCount;
	public Double coursePrice;
	public int courseSnapshotInfoId;
	public String studyProgress;
	public String courseType;
	public String dateLastStudy;
}
