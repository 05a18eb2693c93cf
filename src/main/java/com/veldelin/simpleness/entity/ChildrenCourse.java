/*
 * Holds one second-level course entry: id, title, description, photo URL, a snapshot id and how
 * many courses it contains. Every field has a getter and setter and no logic, so each value is
 * exactly what was last set.
 */
package com.veldelin.simpleness.entity;

/**
 * 二级课程
 */
public class ChildrenCourse {
	private String id;
	private String courseTitle;
	private String description;
	private String photoUrl;
	private String snapShotId;
	/**
	 * Count of courses under this entry; 0 when never set.
	 */
	private int courseCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSnapShotId() {
		return snapShotId;
	}

	public void setSnapShotId(String snapShotId) {
		this.snapShotId = snapShotId;
	}

	public int getCourseCount() {
		return courseCount;
	}

	public void setCourseCount(int courseCount) {
		this.courseCount = courseCount;
	}
}
