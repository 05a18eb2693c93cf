/*
 * Plain favourite-item record with public fields, where itemType selects the kind of item and
 * price is held as a double.
 */
package com.veldelin.simpleness.entity;

/**
 * 收藏信息
 */
public class FavoriteInfo {
	public int id;
	public int itemId;
	public int color;
	public String itemTitle;
	public int itemType; // 1/4/5/6/7/8/9
	public String liveCourseStatus;
	public String photo;
	public int liveType;
	public double price;
	public int totalCount;
	public String liveCourseClassTime;
	public int courseContentsCount;
}
