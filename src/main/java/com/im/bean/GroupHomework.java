/*
 * One row of a homework list that mixes date header rows and homework rows, told apart by type.
 * Fields that a row's type does not use keep their default values.
 */
package com.im.bean;

/**
 * 作业列表中的一行：type 0 为日期标题行，type 1 为作业行
 */
public class GroupHomework {
	/**
	 * Compare getType against these constants. A new instance starts with type 0, which is a date
	 * row, until setType is called.
	 */
	public static final int TYPE_TIME = 0;
	public static final int TYPE_HOMEWORK = 1;

	private int type;// 行类型
	private int id;// 作业ID
	private String title;// 作业标题
	/**
	 * 老师端：1-草稿 2-已发布 3-有未批阅的作业；学生端：1-待批阅 2-待提交 3-已批阅已查看 4-已批阅未查看
	 */
	private int status;
	private long time;// 日期(毫秒)，日期行显示用
	/**
	 * A value of 0 means the homework is published at once, and that is also the default on a new
	 * instance.
	 */
	private long publishTime;// 定时发布时间(毫秒)，0为立即发布

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
}
