/*
 * Maps a subcategory response into a success flag and a list of ThirdF.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * 课程下级分类的返回结果
 */
public class OtherFSubCategory {
	public boolean success;
	public Dtos dtos;

	public class Dtos {
		public ArrayList<ThirdF> list;
	}
}
