/*
 * Profile-completion field with a key, name, value and an optional image. status is a string.
 */
package com.veldelin.simpleness.entity;

/**
 * 完善资料项
 */
public class PerfectInfo implements java.io.Serializable {
	public String status; // 1 必填, 2 非必填
	public String name;
	public String value;
	public String key;
	public boolean imageType;
	public String imageUrl;
}
