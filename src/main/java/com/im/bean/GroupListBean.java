/*
 * Maps the my-groups response into a success flag and a list of GroupItem.
 */
package com.im.bean;

import java.util.ArrayList;

/**
 * group/listMyGroups 的返回结果
 */
public class GroupListBean {
	public boolean success;
	public MyGroups myGroups;

	public class MyGroups {
		public ArrayList<GroupItem> list;// 我的群组列表
	}
}
