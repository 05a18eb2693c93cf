/*
 * Holds one page of course recommendations. courseRecommends is an untyped list, while hasNext,
 * courseId and the count are separate values filled in by whoever populates the object.
 * getCourseList filters courseRecommends down to its CourseRecommend elements and caches the
 * result in courseList. The nested CourseRecommend and Banner classes are plain data holders with
 * getters and setters.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class CourseRecommendEntity {
	private boolean success;
	/**
	 * Declared as a list of Object so it can hold elements of different types; only
	 * CourseRecommend instances are picked up by getCourseList.
	 */
	private ArrayList<Object> courseRecommends;
	/**
	 * This count is stored as given and never derived from courseRecommends.size(), so the two can
	 * differ.
	 */
	private int CourseRecommendDtoCount;
	private boolean hasNext;
	private long courseId;
	
	/** 动态解析使用，单体界面使用 */
	private ArrayList<CourseRecommend> courseList;
	public ArrayList<Object> getCourseRecommends() {
		return courseRecommends;
	}
	public void setCourseRecommends(ArrayList<Object> courseRecommends) {
		this.courseRecommends = courseRecommends;
	}
	public boolean isHasNext() {
		return hasNext;
	}
	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
	public long getCourseId() {
		return courseId;
	}
	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}
	
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getCourseRecommendDtoCount() {
		return CourseRecommendDtoCount;
	}
	public void setCourseRecommendDtoCount(int courseRecommendDtoCount) {
		CourseRecommendDtoCount = courseRecommendDtoCount;
	}
	
	/**
	 * The list is rebuilt on every call, keeping only CourseRecommend elements in their original
	 * order. For example, [A, "x", C] with A and C as CourseRecommend gives [A, C]. A null
	 * courseRecommends throws NullPointerException, and an empty one gives an empty list.
	 */
	public ArrayList<CourseRecommend> getCourseList() {
		// A new list is assigned on each call, so a list returned earlier is not modified by later
		// calls, but the field always points to the newest one.
		courseList = new ArrayList<>();
		for (int i = 0; i < courseRecommends.size(); i++) {
			if (courseRecommends.get(i) instanceof CourseRecommend)
				courseList.add((CourseRecommend) courseRecommends.get(i));
		}
		return courseList;
	}
	
	/**
	 * One recommended course entry. price is a double while totalPrice is a String, so the two are
	 * set and read separately and never converted into each other.
	 */
	public static class CourseRecommend{

		private String coursePhotoUrl;
		private String currency;
		private String discount;
		private int id;
		private String title;
		private double price;
		private boolean isVeldelinDomain;
		private String source;
		private int coursecontentCnt; //课件数量
		private String recommendType;//推荐类型
		private String provider;	//机构
		private String fullTitle;   //模拟课程推荐的固定字段名称
		private String courseType; //课程类型
		private int chargeType; 
		private int initStudyTimes;  //推荐人数
		private String uuid;
		private String screenName;  //名字
		private String totalPrice;  //模拟课程推荐的固定字段价格
		
		
		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public String getRecommendType() {
			return recommendType;
		}
		public void setRecommendType(String recommendType) {
			this.recommendType = recommendType;
		}
		public int getCoursecontentCnt() {
			return coursecontentCnt;
		}
		public void setCoursecontentCnt(int coursecontentCnt) {
			this.coursecontentCnt = coursecontentCnt;
		}
		public boolean isIsVeldelinDomain() {
			return isVeldelinDomain;
		}
		public void setIsVeldelinDomain(boolean isVeldelinDomain) {
			this.isVeldelinDomain = isVeldelinDomain;
		}

		public String getScreenName() {
			return screenName;
		}
		public void setScreenName(String screenName) {
			this.screenName = screenName;
		}
		public String getProvider() {
			return provider;
		}
		public void setProvider(String provider) {
			this.provider = provider;
		}

		
		public String getCoursePhotoUrl() {
			return coursePhotoUrl;
		}
		public void setCoursePhotoUrl(String coursePhotoUrl) {
			this.coursePhotoUrl = coursePhotoUrl;
		}
		public String getCurrency() {
			return currency;
		}
		public void setCurrency(String currency) {
			this.currency = currency;
		}
		public String getDiscount() {
			return discount;
		}
		public void setDiscount(String discount) {
			this.discount = discount;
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
		public double getPrice() {
			return price;
		}
		public void setPrice(double price) {
			this.price = price;
		}
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getFullTitle() {
			return fullTitle;
		}
		public void setFullTitle(String fullTitle) {
			this.fullTitle = fullTitle;
		}
		public String getCourseType() {
			return courseType;
		}
		public void setCourseType(String courseType) {
			this.courseType = courseType;
		}
		public int getChargeType() {
			return chargeType;
		}
		public void setChargeType(int chargeType) {
			this.chargeType = chargeType;
		}
		public int getInitStudyTimes() {
			return initStudyTimes;
		}
		public void setInitStudyTimes(int initStudyTimes) {
			this.initStudyTimes = initStudyTimes;
		}
		public String getTotalPrice() {
			return totalPrice;
		}
		public void setTotalPrice(String totalPrice) {
			this.totalPrice = totalPrice;
		}
	}
	
	/**
	 * Pairs an image URL with the URL it links to.
	 */
	public static class Banner{
		
		private String photoUrl;
		private String linkUrl;
		public String getLinkUrl() {
			return linkUrl;
		}
		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}
		public String getPhotoUrl() {
			return photoUrl;
		}
		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}
	}
}
