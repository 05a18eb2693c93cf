/*
 * Maps the class course list response into a success flag and a data wrapper whose list holds
 * course items.
 */
package com.im.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * org/app/course/group/list 的返回结果：班级课程列表
 */
public class CourseListBean {
	public boolean success;
	public Data data;

	public static class Data {
		public ArrayList<Item> list;

		/**
		 * Serializable, so a whole course item can be put into an Intent or Bundle. Price and
		 * lesson count arrive as strings.
		 */
		public static class Item implements Serializable {
			private static final long serialVersionUID = 1L;
			public String title;// 课程名称
			public String coursePhotoUrl;// 课程图片
			public String serviceId;// 课程ID
			public String courseType;// 课程类型 faceteach/package/presell_package...
			public String price;// 价格
			public String contentCount;// 课时数
		}
	}
}
