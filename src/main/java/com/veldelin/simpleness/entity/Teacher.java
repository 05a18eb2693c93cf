/*
 * Plain bean for a lecturer: photo path, name and description, each with a getter and setter that
 * store and return the value unchanged.
 */
package com.veldelin.simpleness.entity;

/**
 * 讲师
 */
public class Teacher {
	private String teacherPhotoPath;
	private String name;
	private String description;

	public String getTeacherPhotoPath() {
		return teacherPhotoPath;
	}

	public void setTeacherPhotoPath(String teacherPhotoPath) {
		this.teacherPhotoPath = teacherPhotoPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
