/*
 * One option of a choice question; isSelected tracks whether it is picked.
 */
package com.veldelin.simpleness.entity;

/**
 * 选择题选项
 */
public class ChoiceEntity {
	public String option; // 选项字母
	public String optionContent;
	public String rank;
	public boolean isSelected;
}
