/*
 * Plain record of a class: title, progress, type, id and photo in public fields.
 */
package com.veldelin.simpleness.entity;

/**
 * 班级(定制航行班)信息
 */
public class CustomerCourseInfo {
	public String courseTitle;
	public int studyProgress;
	public String courseType;
	public int courseId;
	public String coursePhoto;
}
