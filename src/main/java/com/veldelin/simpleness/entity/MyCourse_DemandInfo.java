/*
 * Holds one page of a my-courses query result: a success flag, a message, an id and a total count,
 * plus a list of per-course entries of the nested demandInfo type. All state lives in private
 * fields behind plain getters and setters with no logic, so no field is derived from another. The
 * list getter returns the stored reference itself. It is null until a list is set, and changes
 * made through it alter this object.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 我的课程,点播课实体类
 */

public class MyCourse_DemandInfo {
    /**
     * Nothing makes it equal to demandInfoList.size(); a caller must set both.
     */
    private int totalCount;
    private boolean success;
    private int id;
    private String message;
    /**
     * Null until setDemandInfoList is called, so callers iterating it need a null check.
     */
    private ArrayList<demandInfo> demandInfoList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<demandInfo> getDemandInfoList() {
        return demandInfoList;
    }

    public void setDemandInfoList(ArrayList<demandInfo> demandInfoList) {
        this.demandInfoList = demandInfoList;
    }

    /**
     * Static nested class, so entries can be created without an outer MyCourse_DemandInfo
     * instance; it is a plain holder whose getters return fields unchanged.
     */
    public static class demandInfo {
        private String courseTitle;
        private String courseType;
        private String coursePhotoURL;
        /**
         * Kept as text; no date parsing or expiry check happens in this class.
         */
        private String courseTimeLimit; // 有效期;
        private String lastLearn; // 最近学习;
        private int orgId; // 机构ID;
        /**
         * Several count and length values here, this one included, are Strings. Arithmetic on them
         * needs parsing first, and a non-numeric or null value makes that parse fail.
         */
        private String courseContentCnt; // 课时个数;
        private String orgCompanyName; // 机构公司名称;
        private String from; // 来源;
        /**
         * Held separately from courseId, and both are int, so each reads 0 when never set.
         */
        private int courseSnapshotInfoId; // 课程快照Id
        private int courseId; // 课程Id；
        private String classAddress; // 上课地点 用于线下课程;
        private String classTime; // 上课时间 线下课程 ;
        private String courseLength; // 课程时长(分钟);
        /**
         * Stored as text with no format or range check, so a caller cannot assume a percentage or
         * fraction form from this class alone.
         */
        private String stuProgress; // 课程学习进度;
        private String orgAccountName; // 机构账号名称;
        private String studyTimeLength; // 学习时长;
        /**
         * A bare int with no named values here; it reads 0 when never set, so 0 cannot be told
         * apart from an unset value.
         */
        private int evaluationStatus; // 评价状态;

        public String getStuProgress() {
            return stuProgress;
        }

        public void setStuProgress(String stuProgress) {
            this.stuProgress = stuProgress;
        }

        public String getCourseLength() {
            return courseLength;
        }

        public void setCourseLength(String courseLength) {
            this.courseLength = courseLength;
        }

        public String getClassTime() {
            return classTime;
        }

        public void setClassTime(String classTime) {
            this.classTime = classTime;
        }

        public String getClassAddress() {
            return classAddress;
        }

        public void setClassAddress(String classAddress) {
            this.classAddress = classAddress;
        }

        public String getCoursePhotoURL() {
            return coursePhotoURL;
        }

        public void setCoursePhotoURL(String coursePhotoURL) {
            this.coursePhotoURL = coursePhotoURL;
        }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public int getCourseSnapshotInfoId() {
            return courseSnapshotInfoId;
        }

        public void setCourseSnapshotInfoId(int courseSnapshotInfoId) {
            this.courseSnapshotInfoId = courseSnapshotInfoId;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getOrgCompanyName() {
            return orgCompanyName;
        }

        public void setOrgCompanyName(String orgCompanyName) {
            this.orgCompanyName = orgCompanyName;
        }

        public String getCourseContentCnt() {
            return courseContentCnt;
        }

        public void setCourseContentCnt(String courseContentCnt) {
            this.courseContentCnt = courseContentCnt;
        }

        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public String getLastLearn() {
            return lastLearn;
        }

        public void setLastLearn(String lastLearn) {
            this.lastLearn = lastLearn;
        }

        public String getCourseTimeLimit() {
            return courseTimeLimit;
        }

        public void setCourseTimeLimit(String courseTimeLimit) {
            this.courseTimeLimit = courseTimeLimit;
        }

        public String getCourseTitle() {
            return courseTitle;
        }

        public void setCourseTitle(String courseTitle) {
            this.courseTitle = courseTitle;
        }

        public String getOrgAccountName() {
            return orgAccountName;
        }

        public void setOrgAccountName(String orgAccountName) {
            this.orgAccountName = orgAccountName;
        }

        public String getCourseType() {
            return courseType;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public String getStudyTimeLength() {
            return studyTimeLength;
        }

        public void setStudyTimeLength(String studyTimeLength) {
            this.studyTimeLength = studyTimeLength;
        }

        public int getEvaluationStatus() {
            return evaluationStatus;
        }

        public void setEvaluationStatus(int evaluationStatus) {
            this.evaluationStatus = evaluationStatus;
        }
    }
}
