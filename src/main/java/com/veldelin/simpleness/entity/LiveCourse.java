/*
 * Holds the data of one live course in private fields, each read and written through a plain
 * getter and setter pair with no checks, conversion or logic between them. Nothing in the class
 * computes one field from another. Any consistency between related values, such as the capacity
 * and count fields or the free flag and the price, rests on whoever calls the setters. Fields
 * typed Boolean stay null until set, while those typed int, double or boolean start at 0, 0.0 or
 * false.
 */
package com.veldelin.simpleness.entity;

// 直播
public class LiveCourse {
    private String id; // id;
    private String title; // 直播课程标题;
    private int studentMaxNum; // 学生人数限制;
    private int studyNumber; // 已报名人数;
    /**
     * Stored on its own rather than derived, and setting studentMaxNum or studyNumber does not
     * update it. For a limit of 50 with 20 sign-ups it reads 30 only if a caller sets 30.
     */
    private int leftNumber; // 剩余名额;
    private String coursePhotoPath; // 直播课首图;
    private String courseDescription; // 直播课程描述;
    /**
     * This flag and the other Boolean flags below stay null when never set, so unboxing one into a
     * boolean without a null check throws NullPointerException.
     */
    private Boolean openForEveryone; // 是否对所有人公开;
    /**
     * Its accessors are getPassword and setPassword, so under the bean naming rules the property
     * is called password, not isPassword.
     */
    private Boolean isPassword;
    private Boolean showStudentCnt; // 是否显示学生数量;
    private int length; // 直播课时长;
    /**
     * Read through getFree and setFree; nothing ties it to coursePrice, so a course flagged free
     * can still carry a nonzero price.
     */
    private Boolean isFree; // 是否免费;
    private double coursePrice; // 价格;
    /**
     * Kept as text; no parsing or format check happens here.
     */
    private String startDate; // 直播开始时间;
    private String agencyStatus; // 代理直播;
    private boolean agencyed; // 代理直播课程;
    /**
     * Primitive boolean, so unlike the Boolean flags it reads false when never set; its accessors
     * are isLecturer and setLecturer.
     */
    private boolean isLecturer; // 是否是讲师
    /**
     * Stored as a bare int; the class defines no meaning or range for its values.
     */
    private int liveType;
    private Boolean canShare; // 当前直播课程是否能分享;
    private Boolean canWatchStudent; // 当前直播课程是否能查看学生;
    private Boolean canStatistics; // 当前直播课程是否能学情统计;
    private Boolean canIntroduceStudent; // 当前直播课程是否能介绍学生;
    private Boolean canPublishSimilarCourses; // 当前直播课程是否能发布相似课程;

    /**
     * Held as free text; no set of allowed states is enforced here.
     */
    private String liveCourseState;
    private String showTime; // show right top time;
    /**
     * Stored as an int and returned unchanged; no range or format is enforced.
     */
    private int colour;
    private String classTimeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStudentMaxNum() {
        return studentMaxNum;
    }

    public void setStudentMaxNum(int studentMaxNum) {
        this.studentMaxNum = studentMaxNum;
    }

    public int getStudyNumber() {
        return studyNumber;
    }

    public void setStudyNumber(int studyNumber) {
        this.studyNumber = studyNumber;
    }

    public int getLeftNumber() {
        return leftNumber;
    }

    public void setLeftNumber(int leftNumber) {
        this.leftNumber = leftNumber;
    }

    public String getCoursePhotoPath() {
        return coursePhotoPath;
    }

    public void setCoursePhotoPath(String coursePhotoPath) {
        this.coursePhotoPath = coursePhotoPath;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public Boolean getOpenForEveryone() {
        return openForEveryone;
    }

    public void setOpenForEveryone(Boolean openForEveryone) {
        this.openForEveryone = openForEveryone;
    }

    public Boolean getPassword() {
        return isPassword;
    }

    public void setPassword(Boolean password) {
        isPassword = password;
    }

    public Boolean getShowStudentCnt() {
        return showStudentCnt;
    }

    public void setShowStudentCnt(Boolean showStudentCnt) {
        this.showStudentCnt = showStudentCnt;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Boolean getFree() {
        return isFree;
    }

    public void setFree(Boolean free) {
        isFree = free;
    }

    public double getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(double coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getAgencyStatus() {
        return agencyStatus;
    }

    public void setAgencyStatus(String agencyStatus) {
        this.agencyStatus = agencyStatus;
    }

    public boolean isAgencyed() {
        return agencyed;
    }

    public void setAgencyed(boolean agencyed) {
        this.agencyed = agencyed;
    }

    public boolean isLecturer() {
        return isLecturer;
    }

    public void setLecturer(boolean lecturer) {
        isLecturer = lecturer;
    }

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public Boolean getCanShare() {
        return canShare;
    }

    public void setCanShare(Boolean canShare) {
        this.canShare = canShare;
    }

    public Boolean getCanWatchStudent() {
        return canWatchStudent;
    }

    public void setCanWatchStudent(Boolean canWatchStudent) {
        this.canWatchStudent = canWatchStudent;
    }

    public Boolean getCanStatistics() {
        return canStatistics;
    }

    public void setCanStatistics(Boolean canStatistics) {
        this.canStatistics = canStatistics;
    }

    public Boolean getCanIntroduceStudent() {
        return canIntroduceStudent;
    }

    public void setCanIntroduceStudent(Boolean canIntroduceStudent) {
        this.canIntroduceStudent = canIntroduceStudent;
    }

    public Boolean getCanPublishSimilarCourses() {
        return canPublishSimilarCourses;
    }

    public void setCanPublishSimilarCourses(Boolean canPublishSimilarCourses) {
        this.canPublishSimilarCourses = canPublishSimilarCourses;
    }

    public String getLiveCourseState() {
        return liveCourseState;
    }

    public void setLiveCourseState(String liveCourseState) {
        this.liveCourseState = liveCourseState;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    public String getClassTimeName() {
        return classTimeName;
    }

    public void setClassTimeName(String classTimeName) {
        this.classTimeName = classTimeName;
    }
}
