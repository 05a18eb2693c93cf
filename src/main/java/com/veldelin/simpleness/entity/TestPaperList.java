/*
 * Public-field record of one public paper with its price and question count.
 */
package com.veldelin.simpleness.entity;

/**
 * 公开试卷
 */
public class TestPaperList {
	public int id;
	public String name;
	public String photoUrl;
	public double price;
	public int questionCount;
}
