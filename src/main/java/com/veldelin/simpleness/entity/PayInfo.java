/*
 * Groups the values of one payment request in public mutable fields, with no methods, no
 * validation and no defaults beyond Java's.
 */
package com.veldelin.simpleness.entity;

public class PayInfo {

	public String goodName;
	/** 商品Id－课程ID或机构账号ID */
	public String goodsId;
	/** 商品类型--商品类型(1:课程,2:讲座,5:机构账号,4:课程包,15-直播课程,16-公开课...) */
	public String goodsType;
	public long themeId;
	/** 支付类型 */
	public int payGoodsType;
	/** 商品单价*/ 
	public double goodsPrice;
	/** 支付方式--空、WXMobileApp、yeePay、appStore */
	public String payMode;
	/** 商品来源—自营、议程――1、2、3*/
	public String goodsSource;
	
	public String couponId; // 优惠券ID
}
