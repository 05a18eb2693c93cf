/*
 * A region entry linked to its parent region through parentId; every field is a string.
 */
package com.veldelin.simpleness.entity;

/**
 * 省市地区
 */
public class Address {
	public String id;
	public String createTime;
	public String parentId;
	public String name;
}
