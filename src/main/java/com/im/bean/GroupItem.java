package com.im.bean;

import java.io.Serializable;

/**
 * Fields are public and read directly, for example setTop, setDisturb and id during the database
 * upgrade in IMDBHelper.
 */
public class GroupItem implements Serializable{

	/**
	 * Changing this makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	public String id ;//  群/好友ID
	public String name ;//  群名称/好友昵称
	public String creator ;//  创建人ID（为0表示是系统创建）
	public String creatorName ;//  创建人名称
	public CreaterTime createrTime ;//  创建时间
	
	public String icon ;//  群头像/好友头像
	public ModifyTime modifyTime ;//  最近修改时间
	
	public String description ;//  群描述
	public String label ;//  群标签(多个标签用逗号分隔)
	
	public int type ;//  类型 0-公有群，1-好友
	public Long classId;//班级ID
	public int role ;//  群成员角色 2-群主 1-普通成员
	
	public int status ;//  群员状态 0-待加入，1-已加入，2-待审核
	public String statusName ;//  群员状态名称
	public String local ;//  群聊定位
	
	public int accountUpperLimit ;//  群容纳账号人数
	public int groupMemberStatus ;//  群成员设置 1-允许群成员邀请其他用户，2-不允许群成员邀请其他用户
	public int setTop ;//  置顶 0-不置顶，1-置顶
	public int setDisturb ;//  免打扰 0-不免打扰，1-免打扰
	
	public Long time ;//  最后一次联系时间(毫秒)
	public int msgCount ;//  未读消息数
	public String msgContent ;//  最近一条消息内容
	public int msgState ;//  最后一条消息状态 0-已发送，1-已送达，2-已读
	public String iconUrl;// 头像Url
	public String groupMemberName;// 群成员昵称

	/**
	 * This is a non-static inner class, so serializing a CreaterTime also serializes its enclosing
	 * GroupItem.
	 */
	public class CreaterTime implements Serializable {
		private static final long serialVersionUID = 2L;
		public String time ;  //  日期字符串
	}

	public class ModifyTime implements Serializable {
		private static final long serialVersionUID = 3L;
		public String time ;  //  日期字符串
	}
}
