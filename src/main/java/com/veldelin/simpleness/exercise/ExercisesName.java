/*
 * Pairs a paper id with its name; both are only set here.
 */
package com.veldelin.simpleness.exercise;

/**
 * 练习列表项
 */
public class ExercisesName {
	private String paperid;
	private String papername;

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public void setPapername(String papername) {
		this.papername = papername;
	}
}
