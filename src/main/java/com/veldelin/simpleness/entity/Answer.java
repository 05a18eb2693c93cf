/*
 * One user's answer to one question: the chosen answer strings, whether it is right, and whether
 * to show the analysis.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 用户对一道题的作答
 */
public class Answer {
	public ArrayList<String> answer;
	public boolean isRight;
	public boolean isShowAnalysis;
}
