/*
 * Response model for the live-course page of the user's courses: a page of liveInfo entries plus
 * totalCount, a success flag and a message. Each liveInfo describes one live course: its start,
 * held both as a long and as day and time strings, its organisation, its status and a canEnter
 * flag. All members are plain getters and setters with no checks, so values stay exactly as they
 * are set.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 我的课程,直播课实体类
 */
public class MyCourse_LiveInfo {
    /**
     * Stored separately from liveInfoList, so it is never recomputed from the list's size.
     */
    private int totalCount;
    private boolean success;
    private int id;
    private String message;
    /**
     * Null until setLiveInfoList is called. The getter returns this same list, so changes made by
     * callers show up here.
     */
    private ArrayList<liveInfo> liveInfoList;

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

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<liveInfo> getLiveInfoList() {
        return liveInfoList;
    }

    public void setLiveInfoList(ArrayList<liveInfo> liveInfoList) {
        this.liveInfoList = liveInfoList;
    }

    /**
     * Static nested entry type, so entries can be created without an enclosing MyCourse_LiveInfo.
     */
    public static class liveInfo {
        /**
         * The start is held as a long here and again as the startDay and startTime strings below.
         * No code keeps the three in step, so a setter updates only its own copy.
         */
        private long startDate;
        private String status;
        private String coursePhotoURL;
        /**
         * Int ids such as courseId and orgId read as 0 until their setters run.
         */
        private int courseId;
        /**
         * from, status and courseType are free strings, and no value passed to their setters is
         * checked.
         */
        private String from;
        private String orgCompanyName;
        private int orgId;
        private String startTime;
        private String subTitle;
        /**
         * Stored as given, not computed from status or start time. It defaults to false.
         */
        private boolean canEnter;
        private String courseTitle;
        private String startDay;
        private String orgAccountName;
        private String courseType;
        /**
         * Plain int stored as given, reading 0 until setColour runs.
         */
        private int colour;

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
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

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setCanEnter(boolean canEnter) {
            this.canEnter = canEnter;
        }

        public String getCourseTitle() {
            return courseTitle;
        }

        public void setCourseTitle(String courseTitle) {
            this.courseTitle = courseTitle;
        }

        public void setStartDay(String startDay) {
            this.startDay = startDay;
        }

        public void setOrgAccountName(String orgAccountName) {
            this.orgAccountName = orgAccountName;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public int getColour() {
            return colour;
        }

        public void setColour(int colour) {
            this.colour = colour;
        }
    }
}
