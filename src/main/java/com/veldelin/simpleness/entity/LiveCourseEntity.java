/*
 * Holds a list of live courses with two status flags, finished and unfinish. The flags are set
 * independently, so nothing keeps them mutually exclusive.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 直播课程列表
 */
public class LiveCourseEntity {
	private boolean finished;
	private boolean unfinish;
	/**
	 * Null until setLiveCourses is called, then stored and returned by reference.
	 */
	private ArrayList<LiveCourse> liveCourses;

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isUnfinish() {
		return unfinish;
	}

	public void setUnfinish(boolean unfinish) {
		this.unfinish = unfinish;
	}

	public ArrayList<LiveCourse> getLiveCourses() {
		return liveCourses;
	}

	public void setLiveCourses(ArrayList<LiveCourse> liveCourses) {
		this.liveCourses = liveCourses;
	}
}
