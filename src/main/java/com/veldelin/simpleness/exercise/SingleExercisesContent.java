/*
 * Named group of single-choice questions, held as a LinkedList of ExercisesContent in the given
 * list's order; both fields are only set.
 */
package com.veldelin.simpleness.exercise;

import java.util.LinkedList;

/**
 * 单选题
 */
public class SingleExercisesContent {
	private String name;
	private LinkedList<ExercisesContent> exercisesContentList;

	public void setName(String name) {
		this.name = name;
	}

	public void setExercisesContentList(LinkedList<ExercisesContent> exercisesContentList) {
		this.exercisesContentList = exercisesContentList;
	}
}
