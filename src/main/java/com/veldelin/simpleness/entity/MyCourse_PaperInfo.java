/*
 * Response model for the exam page of the user's courses: a page of paperInfo entries with
 * totalCount, success and message. Each paperInfo carries one paper's ids (record, bank, bank
 * distribution, paper and trade), its source and organisation, attempt counters, timing, progress
 * and several status flags. Every member is a plain getter or setter, so values stay exactly as
 * they arrive, and no rule ties one field to another.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * 我的课程,考试实体类
 */
public class MyCourse_PaperInfo {
    /**
     * Reported total, kept apart from paperInfoList and never derived from its size.
     */
    private int totalCount;
    private boolean success;
    private int id;
    private String message;
    /**
     * Null until setPaperInfoList is called. The getter hands back the stored list itself, so a
     * caller's edits change this object.
     */
    private ArrayList<paperInfo> paperInfoList;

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

    public ArrayList<paperInfo> getPaperInfoList() {
        return paperInfoList;
    }

    public void setPaperInfoList(ArrayList<paperInfo> paperInfoList) {
        this.paperInfoList = paperInfoList;
    }

    /**
     * Static nested entry type, so lists of entries can be built without an enclosing
     * MyCourse_PaperInfo.
     */
    public static class paperInfo {
        /**
         * Remaining attempts appear twice: as this int and as the string leftTimesStr. Nothing
         * here keeps the two in step or checks either against totalTimes, so a caller that updates
         * one must update the other.
         */
        private int leftTimes;
        /**
         * accountId, tradeId and orgId are plain ints that read 0 until set.
         */
        private int accountId;
        private int tradeId;
        /**
         * from and fromType are separate strings, each set on its own.
         */
        private String from;
        private int orgId;
        private String title;
        /**
         * overdue, showAnswer, hasWrongAnswer, ableContinueExam and notStart are independent
         * booleans that default to false. None is derived from the dates or the status.
         */
        private boolean overdue;
        /**
         * Status is held twice: paperStatus as an int and examStatus as a string. Each is set
         * independently, so nothing makes them agree.
         */
        private int paperStatus;
        /**
         * An entry with no record reads 0 here, because ints default to 0.
         */
        private int examRecordId;
        private String orgAccountName;
        /**
         * recordType and recordTypeZH are separate strings, and setting one does not update the
         * other.
         */
        private String recordType;
        /**
         * bankDistributeId and bankId default to 0 when not set, like every int field in this
         * entry.
         */
        private int bankDistributeId;
        private int bankId;
        private String fromType;
        /**
         * Int here, while the exam list item keeps its paper id as a string, so comparing the two
         * needs a conversion.
         */
        private int examPaperId;
        /**
         * The class start and end dates and timeLimit are strings kept as given, so no date
         * parsing or range check happens here.
         */
        private String classStartDate;
        private String timeLimit;
        private boolean showAnswer;
        /**
         * Text rather than a number, so any arithmetic on it needs parsing by the caller.
         */
        private String finishRate;
        private int totalTimes;
        private String classEndDate;
        private String examStatus;
        private String orgCompanyName;
        private String recordTypeZH;
        private boolean hasWrongAnswer;
        private String leftTimesStr;
        private String pictureUrl;
        private boolean ableContinueExam;
        /**
         * Int count that defaults to 0 and is not tied to any list of questions here.
         */
        private int totalQuestionCount;
        private boolean notStart;
        /**
         * Long that defaults to 0 until setTime runs.
         */
        private long time; // 添加时间

        public void setLeftTimes(int leftTimes) {
            this.leftTimes = leftTimes;
        }

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }

        public void setTradeId(int tradeId) {
            this.tradeId = tradeId;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isOverdue() {
            return overdue;
        }

        public void setOverdue(boolean overdue) {
            this.overdue = overdue;
        }

        public void setPaperStatus(int paperStatus) {
            this.paperStatus = paperStatus;
        }

        public int getExamRecordId() {
            return examRecordId;
        }

        public void setExamRecordId(int examRecordId) {
            this.examRecordId = examRecordId;
        }

        public void setOrgAccountName(String orgAccountName) {
            this.orgAccountName = orgAccountName;
        }

        public String getRecordType() {
            return recordType;
        }

        public void setRecordType(String recordType) {
            this.recordType = recordType;
        }

        public int getBankDistributeId() {
            return bankDistributeId;
        }

        public void setBankDistributeId(int bankDistributeId) {
            this.bankDistributeId = bankDistributeId;
        }

        public int getBankId() {
            return bankId;
        }

        public void setBankId(int bankId) {
            this.bankId = bankId;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

        public int getExamPaperId() {
            return examPaperId;
        }

        public void setExamPaperId(int examPaperId) {
            this.examPaperId = examPaperId;
        }

        public void setClassStartDate(String classStartDate) {
            this.classStartDate = classStartDate;
        }

        public void setTimeLimit(String timeLimit) {
            this.timeLimit = timeLimit;
        }

        public void setShowAnswer(boolean showAnswer) {
            this.showAnswer = showAnswer;
        }

        public String getFinishRate() {
            return finishRate;
        }

        public void setFinishRate(String finishRate) {
            this.finishRate = finishRate;
        }

        public void setTotalTimes(int totalTimes) {
            this.totalTimes = totalTimes;
        }

        public void setClassEndDate(String classEndDate) {
            this.classEndDate = classEndDate;
        }

        public String getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(String examStatus) {
            this.examStatus = examStatus;
        }

        public String getOrgCompanyName() {
            return orgCompanyName;
        }

        public void setOrgCompanyName(String orgCompanyName) {
            this.orgCompanyName = orgCompanyName;
        }

        public void setRecordTypeZH(String recordTypeZH) {
            this.recordTypeZH = recordTypeZH;
        }

        public void setHasWrongAnswer(boolean hasWrongAnswer) {
            this.hasWrongAnswer = hasWrongAnswer;
        }

        public void setLeftTimesStr(String leftTimesStr) {
            this.leftTimesStr = leftTimesStr;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public void setAbleContinueExam(boolean ableContinueExam) {
            this.ableContinueExam = ableContinueExam;
        }

        public int getTotalQuestionCount() {
            return totalQuestionCount;
        }

        public void setTotalQuestionCount(int totalQuestionCount) {
            this.totalQuestionCount = totalQuestionCount;
        }

        public boolean isNotStart() {
            return notStart;
        }

        public void setNotStart(boolean notStart) {
            this.notStart = notStart;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
