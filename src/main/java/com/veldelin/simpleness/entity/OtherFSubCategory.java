/*
 * Success flag plus the second- and third-level categories, found at dtos.list as ThirdF entries.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 二三级分类列表(Gson)
 */
public class OtherFSubCategory {
	public boolean success;
	public Dtos dtos;

	public static class Dtos {
		public ArrayList<ThirdF> list;
	}
}
