/*
 * Describes one entry of a course outline, which may be a chapter, a section, a lesson with media,
 * or a live session. Several fields hold integer or string codes, with their meanings noted beside
 * them, and the class only stores them. Live-session times are second counts in long fields, while
 * classTime is free text.
 */
package com.veldelin.simpleness.entity;

/**
 * 课时(课件)信息, 也用于直播课的课次
 */
public class CourseContent {
	private int id;
	private int auditionCode; // 1 可试听
	private int chapterType; // 1 章 2 节
	private String url;
	private int examRecordId;
	private String examStatus;
	private String contentTitle;
	private int studyProgress;
	private int level;
	private boolean islesson;
	private String paperId;
	private boolean canSkipTest;
	private String paperName;
	private String falg; // 试卷是否有题
	private String threewinType;
	private int courseTestRecordId;
	private String contentType;
	private int timesLeft; // -1 不限
	private int lessonType; // -1 为章节
	private int parentId;
	private String convertStatus;
	private boolean nowAudition; // 无权限时被标记为试听的课时
	private int classTimeId;
	private long startTime; // 秒
	private long endTime; // 秒
	private String classTime;
	private int classTimes;
	private int classNum;
	private String state;

	public int getId() {
		return id;
	}

	/**
	 * Integer id of the entry; paperId is a string, so the two cannot be compared without
	 * conversion.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getAuditionCode() {
		return auditionCode;
	}

	/**
	 * A value of 1 allows audition; the code is stored as an int rather than a boolean, so other
	 * codes pass through unchanged.
	 */
	public void setAuditionCode(int auditionCode) {
		this.auditionCode = auditionCode;
	}

	public int getChapterType() {
		return chapterType;
	}

	public void setChapterType(int chapterType) {
		this.chapterType = chapterType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setExamRecordId(int examRecordId) {
		this.examRecordId = examRecordId;
	}

	public void setExamStatus(String examStatus) {
		this.examStatus = examStatus;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public int getStudyProgress() {
		return studyProgress;
	}

	public void setStudyProgress(int studyProgress) {
		this.studyProgress = studyProgress;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIslesson(boolean islesson) {
		this.islesson = islesson;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public void setCanSkipTest(boolean canSkipTest) {
		this.canSkipTest = canSkipTest;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public void setFalg(String falg) {
		this.falg = falg;
	}

	public String getThreewinType() {
		return threewinType;
	}

	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}

	public void setCourseTestRecordId(int courseTestRecordId) {
		this.courseTestRecordId = courseTestRecordId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Check for -1 before comparing with a use count, because -1 means unlimited and would
	 * otherwise read as already used up.
	 */
	public int getTimesLeft() {
		return timesLeft;
	}

	public void setTimesLeft(int timesLeft) {
		this.timesLeft = timesLeft;
	}

	/**
	 * A value of -1 marks a chapter row; chapterType separately tells a chapter (1) from a section
	 * (2).
	 */
	public int getLessonType() {
		return lessonType;
	}

	public void setLessonType(int lessonType) {
		this.lessonType = lessonType;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getConvertStatus() {
		return convertStatus;
	}

	public void setConvertStatus(String convertStatus) {
		this.convertStatus = convertStatus;
	}

	public boolean isNowAudition() {
		return nowAudition;
	}

	public void setNowAudition(boolean nowAudition) {
		this.nowAudition = nowAudition;
	}

	public int getClassTimeId() {
		return classTimeId;
	}

	public void setClassTimeId(int classTimeId) {
		this.classTimeId = classTimeId;
	}

	/**
	 * Seconds, not milliseconds: multiply by 1000 before comparing with
	 * System.currentTimeMillis(), e.g. 60 s becomes 60000 ms.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Also in seconds, so endTime minus startTime gives the session length, e.g. 5400 means 90
	 * minutes.
	 */
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getClassTime() {
		return classTime;
	}

	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}

	public int getClassTimes() {
		return classTimes;
	}

	public void setClassTimes(int classTimes) {
		this.classTimes = classTimes;
	}

	public int getClassNum() {
		return classNum;
	}

	public void setClassNum(int classNum) {
		this.classNum = classNum;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
