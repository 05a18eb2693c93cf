package com.veldelin.simpleness.entity;

/**
 * 类描述：课程的界面中的菜单封装
 */
public class CourseMenuInfo {
	/**
	 * Each position defaults to 0 and searchWord to null until set.
	 */
	public int sourcePosition; //来源
	public int pricePosition;  //价格
	public int typePosition;    //直播类型
	public int termPosition;    //更新时间
	public int progressPosition;   //正在直播
	public int sortPosition;		//课程排序
	public String searchWord;       //关键字
	
}
