/*
 * Mutable holder for one offline class's schedule, place and enrolment figures, with one getter
 * and one setter per field. No setter checks or converts its value, so callers must keep the
 * counts and times consistent themselves.
 */
package com.veldelin.simpleness.entity;

/**
 * 线下课信息
 */
public class FaceClassInfo {
	/**
	 * Start and end times are kept as strings exactly as given, so nothing here parses them or
	 * checks that the end comes after the start.
	 */
	private String classStartTime;
	private String classEndTime;
	private String classStartAddress;
	private long courseNumber;
	private long classNumber;
	/**
	 * Capacity and the sign-up count are independent longs, and nothing here stops signUpNumber
	 * from exceeding classPeopleNum.
	 */
	private long classPeopleNum;
	private long signUpNumber;
	/**
	 * Defaults to false until setHasSignUp is called.
	 */
	private boolean hasSignUp;

	public String getClassStartTime() {
		return classStartTime;
	}

	public void setClassStartTime(String classStartTime) {
		this.classStartTime = classStartTime;
	}

	public String getClassEndTime() {
		return classEndTime;
	}

	public void setClassEndTime(String classEndTime) {
		this.classEndTime = classEndTime;
	}

	public String getClassStartAddress() {
		return classStartAddress;
	}

	public void setClassStartAddress(String classStartAddress) {
		this.classStartAddress = classStartAddress;
	}

	public long getCourseNumber() {
		return courseNumber;
	}

	public void setCourseNumber(long courseNumber) {
		this.courseNumber = courseNumber;
	}

	public long getClassNumber() {
		return classNumber;
	}

	public void setClassNumber(long classNumber) {
		this.classNumber = classNumber;
	}

	public long getClassPeopleNum() {
		return classPeopleNum;
	}

	public void setClassPeopleNum(long classPeopleNum) {
		this.classPeopleNum = classPeopleNum;
	}

	public long getSignUpNumber() {
		return signUpNumber;
	}

	public void setSignUpNumber(long signUpNumber) {
		this.signUpNumber = signUpNumber;
	}

	public boolean isHasSignUp() {
		return hasSignUp;
	}

	public void setHasSignUp(boolean hasSignUp) {
		this.hasSignUp = hasSignUp;
	}
}
