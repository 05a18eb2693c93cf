/*
 * Carries one course's details between Android components as a Parcelable. writeToParcel writes a
 * fixed sequence of fields, and the Parcel constructor reads them back in exactly that sequence,
 * so the two must be edited together. Six fields are never written to the parcel: teachers,
 * childrenCourseLists, courseContentLists, faceClassInfo, shareTitle and shareAd. After a round
 * trip through a Parcel they come back null. Some getters substitute defaults instead of returning
 * the raw field: courseType falls back to an empty string, description to a placeholder text, and
 * teachers and tags to fresh empty lists.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 课程具体信息
 * 
 */
public class CourseInfo implements Parcelable {

	/**
	 * Only this constructor sets isSaleOnline to true, and every other boolean starts false.
	 * Objects rebuilt from a Parcel skip this constructor and take isSaleOnline from the parcel
	 * instead.
	 */
	public CourseInfo() {
		isSaleOnline = true;
	}

	/**
	 * A Parcel carries no field names, so each read here must match the type and position of the
	 * write in writeToParcel. One missing, extra or swapped read shifts every later value and
	 * garbles the rest of the object. Booleans travel as single bytes, and any nonzero byte reads
	 * as true.
	 */
	protected CourseInfo(Parcel in) {
		auditionLength = in.readLong();
		success = in.readByte() != 0;
		themeId = in.readLong();
		goodsSource = in.readString();
		isEnable = in.readByte() != 0;
		id = in.readString();
		courseTitle = in.readString();
		coursePhoto = in.readString();
		largeCoursePhoto = in.readString();
		courseContentCount = in.readInt();
		organizationLogo = in.readString();
		organizationName = in.readString();
		operationState = in.readString();
		isLive = in.readByte() != 0;
		message = in.readString();
		classTimeId = in.readInt();
		studentMaxNum = in.readString();
		studyNumber = in.readString();
		courseTime = in.readString();
		reademe = in.readString();
		liveType = in.readInt();
		canShare = in.readByte() != 0;
		canWatchCourse = in.readByte() != 0;
		showStudentCnt = in.readByte() != 0;
		hasExpired = in.readByte() != 0;
		isPassword = in.readByte() != 0;
		currentLiveRole = in.readString();
		owner = in.readString();
		organizationId = in.readLong();
		photoUrl = in.readString();
		createTime = in.readLong();
		courseType = in.readString();
		onlineStatus = in.readString();
		totalLength = in.readString();
		studyTimes = in.readString();
		commentCnt = in.readString();
		canRead = in.readByte() != 0;
		collected = in.readByte() != 0;
		domain = in.readString();
		price = in.readDouble();
		currentPrice = in.readDouble();
		snapshotId = in.readString();
		isExternalLink = in.readByte() != 0;
		isFree = in.readByte() != 0;
		threewinType = in.readString();
		download = in.readByte() != 0;
		contentTitle = in.readString();
		description = in.readString();
		FTopicTitle = in.readString();
		TTopicTitle = in.readString();
		STopicTitle = in.readString();
		// writeStringList on a null list makes createStringArrayList return null here, so tags can
		// still be null after unparcelling; getTags covers that case.
		tags = in.createStringArrayList();
		allow_first_show = in.readByte() != 0;
		allow_show_recommend_module = in.readByte() != 0;
		isMemberCourse = in.readByte() != 0;
		// ShareInfo's class loader is needed to instantiate the nested object; a null shareInfo
		// written by writeParcelable reads back as null.
		shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
		// This read is last because the matching write is last; it is equivalent to the != 0 form
		// used for the other booleans.
		isSaleOnline = in.readByte() == 0 ? false : true;
	}
	/**
	 * shareTitle is not part of the parcel, so it is null on any copy built by CREATOR.
	 */
	private String shareTitle;

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareAd() {
		return shareAd;
	}

	public void setShareAd(String shareAd) {
		this.shareAd = shareAd;
	}

	/**
	 * shareAd, like shareTitle, is not parcelled and is lost across a Parcel round trip.
	 */
	private String shareAd;

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances; it delegates to the
	 * protected Parcel constructor.
	 */
	public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
		@Override
		public CourseInfo createFromParcel(Parcel in) {
			return new CourseInfo(in);
		}

		@Override
		public CourseInfo[] newArray(int size) {
			return new CourseInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(auditionLength);
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeLong(themeId);
		dest.writeString(goodsSource);
		dest.writeByte((byte) (isEnable ? 1 : 0));
		dest.writeString(id);
		dest.writeString(courseTitle);
		dest.writeString(coursePhoto);
		dest.writeString(largeCoursePhoto);
		dest.writeInt(courseContentCount);
		dest.writeString(organizationLogo);
		dest.writeString(organizationName);
		dest.writeString(operationState);
		dest.writeByte((byte) (isLive ? 1 : 0));
		dest.writeString(message);
		dest.writeInt(classTimeId);
		dest.writeString(studentMaxNum);
		dest.writeString(studyNumber);
		dest.writeString(courseTime);
		dest.writeString(reademe);
		dest.writeInt(liveType);
		dest.writeByte((byte) (canShare ? 1 : 0));
		dest.writeByte((byte) (canWatchCourse ? 1 : 0));
		dest.writeByte((byte) (showStudentCnt ? 1 : 0));
		dest.writeByte((byte) (hasExpired ? 1 : 0));
		dest.writeByte((byte) (isPassword ? 1 : 0));
		dest.writeString(currentLiveRole);
		dest.writeString(owner);
		dest.writeLong(organizationId);
		dest.writeString(photoUrl);
		dest.writeLong(createTime);
		dest.writeString(courseType);
		dest.writeString(onlineStatus);
		dest.writeString(totalLength);
		dest.writeString(studyTimes);
		dest.writeString(commentCnt);
		dest.writeByte((byte) (canRead ? 1 : 0));
		dest.writeByte((byte) (collected ? 1 : 0));
		dest.writeString(domain);
		dest.writeDouble(price);
		dest.writeDouble(currentPrice);
		dest.writeString(snapshotId);
		dest.writeByte((byte) (isExternalLink ? 1 : 0));
		dest.writeByte((byte) (isFree ? 1 : 0));
		dest.writeString(threewinType);
		dest.writeByte((byte) (download ? 1 : 0));
		dest.writeString(contentTitle);
		dest.writeString(description);
		dest.writeString(FTopicTitle);
		dest.writeString(TTopicTitle);
		dest.writeString(STopicTitle);
		// A null tags list is written in a form that reads back as null, not as an empty list.
		dest.writeStringList(tags);
		dest.writeByte((byte) (allow_first_show ? 1 : 0));
		dest.writeByte((byte) (allow_show_recommend_module ? 1 : 0));
		dest.writeByte((byte) (isMemberCourse ? 1 : 0));
		// flags are passed through unchanged so ShareInfo writes itself with the same flags as
		// this object.
		dest.writeParcelable(shareInfo, flags);
		// Written last; the constructor reads it last for the same reason.
		dest.writeByte((byte) (isSaleOnline ? 1 : 0));
	}

	/**
	 * This returns true for objects made with the no-arg constructor unless it is changed later.
	 * It is false only after setSaleOnline(false) or when the parcel carried a 0 byte.
	 */
	public boolean isSaleOnline() {
		return isSaleOnline;
	}

	public void setSaleOnline(boolean saleOnline) {
		isSaleOnline = saleOnline;
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled form contains no file descriptors.
		return 0;
	}

	/**
	 * 获取用户课程角色
	 * 
	 * @return
	 */
	public String getCurrentLiveRole() {
		return currentLiveRole;
	}

	/**
	 * 将课程角色设置为用户课程角色
	 * 
	 * @param currentLiveRole
	 */
	public void setCurrentLiveRole(String currentLiveRole) {
		this.currentLiveRole = currentLiveRole;
	}

	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public boolean isHasExpired() {
		return hasExpired;
	}

	public void setHasExpired(boolean hasExpired) {
		this.hasExpired = hasExpired;
	}

	private String id;

	public String getLargeCoursePhoto() {
		return largeCoursePhoto;
	}

	public void setLargeCoursePhoto(String largeCoursePhoto) {
		this.largeCoursePhoto = largeCoursePhoto;
	}


	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public boolean getDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	private String coursePhoto;

	private String courseTitle;

	public String getCoursePhoto() {
		return coursePhoto;
	}

	public void setCoursePhoto(String coursePhoto) {
		this.coursePhoto = coursePhoto;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	/** 所有者编号 */
	private String owner;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCourseType() {
		// A null or empty courseType both come back as "", so callers can call equals on the
		// result without a null check. For example, null gives "" and "live" gives "live".
		return TextUtils.isEmpty(courseType) ? "" : courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(String totalLength) {
		this.totalLength = totalLength;
	}

	public String getStudyTimes() {
		return studyTimes;
	}

	public void setStudyTimes(String studyTimes) {
		this.studyTimes = studyTimes;
	}

	public String getCommentCnt() {
		return commentCnt;
	}

	public void setCommentCnt(String commentCnt) {
		this.commentCnt = commentCnt;
	}

	public boolean getCanRead() {
		return canRead;
	}

	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * The boxed Double is auto-unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public boolean isExternalLink() {
		return isExternalLink;
	}

	public void setExternalLink(boolean isExternalLink) {
		this.isExternalLink = isExternalLink;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public String getThreewinType() {
		return threewinType;
	}

	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}

	public List<Teacher> getTeachers() {
		// When teachers is null, a new empty list is returned on every call without being stored.
		// Adding to that list does not change this object, so use setTeachers to keep additions.
		return teachers == null ? new ArrayList<Teacher>() : teachers;
	}

	public void setTeachers(List<Teacher> teachers) {
		this.teachers = teachers;
	}

	public String getDescription() {
		// The placeholder text is returned for null, for empty, and for the literal string "null".
		// Any other value is returned as is, and the check is case-sensitive. For example, "null"
		// gives the placeholder, "NULL" gives "NULL", and "Intro" gives "Intro".
		return TextUtils.isEmpty(description) ? "暂无简介" : description.equals("null") ? "暂无简介" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFTopicTitle() {
		return FTopicTitle;
	}

	public void setFTopicTitle(String fTopicTitle) {
		FTopicTitle = fTopicTitle;
	}

	public String getSTopicTitle() {
		return STopicTitle;
	}

	public void setSTopicTitle(String sTopicTitle) {
		STopicTitle = sTopicTitle;
	}

	public String getTTopicTitle() {
		return TTopicTitle;
	}

	public void setTTopicTitle(String tTopicTitle) {
		TTopicTitle = tTopicTitle;
	}

	public List<String> getTags() {
		// As with getTeachers, a null tags field yields a fresh, unstored empty list, and items
		// added to it are discarded.
		return tags == null ? new ArrayList<String>() : tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<ChildrenCourse> getChildrenCourseLists() {
		// No default is supplied here, so this can return null, and it always does on an object
		// rebuilt from a Parcel.
		return childrenCourseLists;
	}

	public void setChildrenCourseLists(List<ChildrenCourse> childrenCourseLists) {
		this.childrenCourseLists = childrenCourseLists;
	}


	public ArrayList<CourseContent> getCourseContentLists() {
		// Also unparcelled and without a default; callers must handle null.
		return courseContentLists;
	}

	public void setCourseContentLists(ArrayList<CourseContent> courseContentLists) {
		this.courseContentLists = courseContentLists;
	}


	public boolean getCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationLogo() {
		return organizationLogo;
	}

	public void setOrganizationLogo(String organizationLogo) {
		this.organizationLogo = organizationLogo;
	}

	public int getCourseContentCount() {
		return courseContentCount;
	}

	public void setCourseContentCount(int courseContentCount) {
		this.courseContentCount = courseContentCount;
	}

	@Override
	public String toString() {
		// This covers only some of the fields and shows the raw courseType and description values,
		// not the getter defaults. Fields such as isLive, shareInfo and currentPrice do not
		// appear.
		return "CourseInfo [id=" + id + ", courseTitle=" + courseTitle + ", coursePhoto=" + coursePhoto + ", largeCoursePhoto=" + largeCoursePhoto + ", owner=" + owner
				+ ", organizationId=" + organizationId + ", photoUrl=" + photoUrl + ", createTime=" + createTime + ", courseType=" + courseType + ", totalLength=" + totalLength
				+ ", studyTimes=" + studyTimes + ", commentCnt=" + commentCnt + ", canRead=" + canRead + ", collected=" + collected + ", price=" + price + ", snapshotId="
				+ snapshotId + ", isExternalLink=" + isExternalLink + ", isFree=" + isFree + ", threewinType=" + threewinType + ", download=" + download + ", contentTitle="
				+ contentTitle + ", description=" + description + ", FTopicTitle=" + FTopicTitle + ", TTopicTitle=" + TTopicTitle + ", STopicTitle=" + STopicTitle + ", Tags=" + tags
				+ ", childrenCourseLists=" + childrenCourseLists + ", courseContentLists=" + courseContentLists + "]";
	}

	public FaceClassInfo getFaceClassInfo() {
		// faceClassInfo is not written to the parcel, so this returns null after unparcelling.
		return faceClassInfo;
	}

	public void setFaceClassInfo(FaceClassInfo faceClassInfo) {
		this.faceClassInfo = faceClassInfo;
	}

	public String getOperationState() {
		return operationState;
	}

	public void setOperationState(String operationState) {
		this.operationState = operationState;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getClassTimeId() {
		return classTimeId;
	}

	public void setClassTimeId(int classTimeId) {
		this.classTimeId = classTimeId;
	}

	public String getStudentMaxNum() {
		return studentMaxNum;
	}

	public void setStudentMaxNum(String studentMaxNum) {
		this.studentMaxNum = studentMaxNum;
	}

	public String getStudyNumber() {
		return studyNumber;
	}

	public void setStudyNumber(String studyNumber) {
		this.studyNumber = studyNumber;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getReademe() {
		return reademe;
	}

	public void setReademe(String reademe) {
		this.reademe = reademe;
	}

	public int getLiveType() {
		return liveType;
	}

	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}

	public boolean isCanShare() {
		return canShare;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public boolean isCanWatchCourse() {
		return canWatchCourse;
	}

	public void setCanWatchCourse(boolean canWatchCourse) {
		this.canWatchCourse = canWatchCourse;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean live) {
		isLive = live;
	}

	public boolean isShowStudentCnt() {
		return showStudentCnt;
	}

	public void setShowStudentCnt(boolean showStudentCnt) {
		this.showStudentCnt = showStudentCnt;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public boolean isPassword() {
		return isPassword;
	}

	public void setPassword(boolean password) {
		isPassword = password;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean enable) {
		isEnable = enable;
	}

	public long getThemeId() {
		return themeId;
	}

	public void setThemeId(long themeId) {
		this.themeId = themeId;
	}

	public String getGoodsSource() {
		return goodsSource;
	}

	public void setGoodsSource(String goodsSource) {
		this.goodsSource = goodsSource;
	}

	public long getAuditionLength() {
		return auditionLength;
	}

	public void setAuditionLength(long auditionLength) {
		this.auditionLength = auditionLength;
	}

	public boolean isAllow_first_show() {
		return allow_first_show;
	}

	public void setAllow_first_show(boolean allow_first_show) {
		this.allow_first_show = allow_first_show;
	}

	public boolean isAllow_show_recommend_module() {
		return allow_show_recommend_module;
	}

	public void setAllow_show_recommend_module(boolean allow_show_recommend_module) {
		this.allow_show_recommend_module = allow_show_recommend_module;
	}

	public boolean isMemberCourse() {
		return isMemberCourse;
	}

	public void setMemberCourse(boolean memberCourse) {
		isMemberCourse = memberCourse;
	}

	/** 课程id:模拟课程id所用 **/
	private String snapshotId;
	/** 主题id */
	private long themeId;
	/** 链接域名 */
	private String domain;
	/** 白名单:是否能看课程 */
	private boolean canRead;
	/** 模拟:是否外部链接 */
	private boolean isExternalLink;
	/** 是否收藏 */
	private boolean collected;
	/** 试听时长 */
	private long auditionLength;
	/** 机构id */
	private long organizationId;

	/** 老师 */
	private List<Teacher> teachers;
	/** 是否过期 */
	private boolean hasExpired;
	/** 当前课程角色 */
	private String currentLiveRole;

	/**
	 * Parcelled as a string right after coursePhoto.
	 */
	private String largeCoursePhoto;
	private String threewinType;
	/** 模拟:所属机构名 */
	private String organizationName;
	/** 模拟:所属机构图标 */
	private String organizationLogo;
	/** 模拟:章节数 */
	private int courseContentCount;
	/** 主学科 */
	private String FTopicTitle;
	/** 次学科 */
	private String STopicTitle;
	/** 知识点 */
	private String TTopicTitle;
	/** 标签 */
	private List<String> tags;

	/** 体验完成：分享的图片 **/
	private ShareInfo shareInfo;
	/** 模拟:课程价格：原价、现价 */
	private double price;
	/**
	 * Parcelled as a double immediately after price; the two are independent values and neither is
	 * computed from the other.
	 */
	private double currentPrice;
	/** 是否免费 */
	private boolean isFree;

	private String contentTitle;

	private String description;
	/** 机构头像 */
	private String photoUrl;
	/** 创建时间 */
	private long createTime;
	/** 课程分类 */
	private String courseType;
	/** 总课时 */
	private String totalLength;
	/** 学习 次数 */
	private String studyTimes;
	/** 点评次数 */
	private String commentCnt;
	/** 是否可以下载 */
	private boolean download;
	/** 子课程列表 */
	private List<ChildrenCourse> childrenCourseLists;
	/** 课程列表 */
	private ArrayList<CourseContent> courseContentLists;
	/** 直播课程的信息 **/
	private FaceClassInfo faceClassInfo;

	private String operationState;
	private String message;
	private int classTimeId;

	/** 上课人数 */
	private String studentMaxNum;
	/** 报名人数 */
	private String studyNumber;
	/** 上课时间 */
	private String courseTime;
	/** 简介 */
	private String reademe;
	/** 直播类型 */
	private int liveType;
	/** 是否可分享 */
	private boolean canShare;
	/** True :可以看课程 */
	private boolean canWatchCourse;
	/** True :该课程是否是否是直播课 */
	private boolean isLive;
	/** True :显示报名人数 */
	private boolean showStudentCnt;
	/** 在线状态 */
	private String onlineStatus;
	/** 是否是收费课程 */
	private boolean isSaleOnline;
	/** 是否是密码课程 */
	private boolean isPassword;
	/**
	 * Read and written as a byte in the parcel's second position, after auditionLength.
	 */
	private boolean success;
	/** True:课程上下架状态 */
	private boolean isEnable;
	/** 模拟课程 */
	private boolean allow_first_show;
	/** 模拟课程 */
	private boolean allow_show_recommend_module;
	/**
	 * Parcelled as a byte just before shareInfo.
	 */
	private boolean isMemberCourse;
	/**
	 * Parcelled as a string right after themeId.
	 */
	private String goodsSource;
}
