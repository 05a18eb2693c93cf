/*
 * Plain public-field record for one live-stream tipping gift, with its price held as text.
 */
package com.veldelin.simpleness.entity;

/**
 * 直播打赏礼物
 */
public class Gift {
	public int id;
	public String title;
	public String price;
	public String type;
	public String url;
	public String gifUrl;
	public int num; // 赠送数量
}
