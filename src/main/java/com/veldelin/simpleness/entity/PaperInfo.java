/*
 * Describes one exam paper and its results, and carries it between Android components as a
 * Parcelable. Most members are plain getter and setter pairs, but four getters shape what they
 * return. The introduction getter substitutes a placeholder for empty text, and three list getters
 * hand back a new empty list in place of null. writeToParcel and the Parcel constructor must keep
 * the same field order. They cover the 36 primitive and String fields but none of the four List
 * fields, so lists do not survive a parcel round trip. The nested ExamTopic and ExamTopicDTOs
 * types are plain holders for list entries.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PaperInfo implements Parcelable {
    private String domain;
    private int examRecordId;
    private int viewType;
    private boolean isFavorites;
    private int submittedExamRecordId;
    private boolean success;
    /**
     * Distinct from id; each is parcelled on its own, at positions that differ from the order
     * declared here.
     */
    private int paperId;
    /**
     * Both score fields are int, and nothing here limits score to totalScore.
     */
    private int totalScore;
    private int score;
    private String introduce;
    private boolean isSold;
    private String type;
    /**
     * None of the four List fields, this one included, is written by writeToParcel, so after
     * unparcelling they are null.
     */
    private List<ExamTopic> examTopicList;
    private List<Integer> topicTypesList;
    /**
     * Kept separate from questionCount; nothing here keeps the two equal.
     */
    private int totalQuesitonCount;
    private boolean isOnline;
    private int id;
    private String name;
    private String examReview;
    private int questionTypeCount;
    private boolean beUsed;
    private boolean hasTest;
    private boolean hasSubjective;
    private boolean hasCard;
    private List<ExamTopicDTOs> examTopicDTOsList;

    /**
     * Separate int codes with no named values here; each reads 0 when unset.
     */
    private int status;
    private boolean isAgency;
    private int examStatus;
    private String orgName;
    /**
     * A long, unlike the other ids, and parcelled with writeLong and readLong; switching it to int
     * requires changing both sides.
     */
    private long orgId;
    private String logoUrl;
    private double price;
    private List<String> tagList;
    /**
     * A single String, not a list; it is parcelled with writeString.
     */
    private String examReviewDTOs; // 试题简介
    private int subjectId;
    private int questionCount;
    private String shortName; // 考试类别
    private String photoUrl;
    private int chargeType;

    private int totalTime; // 考试时长

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getExamRecordId() {
        return examRecordId;
    }

    public void setExamRecordId(int examRecordId) {
        this.examRecordId = examRecordId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isFavorites() {
        return isFavorites;
    }

    public void setFavorites(boolean favorites) {
        isFavorites = favorites;
    }

    public int getSubmittedExamRecordId() {
        return submittedExamRecordId;
    }

    public void setSubmittedExamRecordId(int submittedExamRecordId) {
        this.submittedExamRecordId = submittedExamRecordId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getIntroduce() {
        // TextUtils.isEmpty runs first and covers null, so the equals call never sees a null
        // reference. For introduce equal to "null" or "" it returns the placeholder, and for
        // "Intro" it returns "Intro". The raw value, not the placeholder, is what writeToParcel
        // stores.
        return !TextUtils.isEmpty(introduce) && !introduce.equals("null") ? introduce : "暂无简介";
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public boolean isSold() {
        return isSold;
    }

    public void setSold(boolean sold) {
        isSold = sold;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ExamTopic> getExamTopicList() {
        // Returns a fresh empty ArrayList when the field is null but does not store it, so items
        // added to that list are not kept on this object. A non-null field is returned as the same
        // reference, which callers can modify.
        return examTopicList == null ? new ArrayList<ExamTopic>() : examTopicList;
    }

    public void setExamTopicList(List<ExamTopic> examTopicList) {
        this.examTopicList = examTopicList;
    }

    public List<Integer> getTopicTypesList() {
        // Returns the field as is, null included, unlike the list getters that substitute an empty
        // list.
        return topicTypesList;
    }

    public void setTopicTypesList(List<Integer> topicTypesList) {
        this.topicTypesList = topicTypesList;
    }

    public int getTotalQuesitonCount() {
        return totalQuesitonCount;
    }

    public void setTotalQuesitonCount(int totalQuesitonCount) {
        this.totalQuesitonCount = totalQuesitonCount;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExamReview() {
        return examReview;
    }

    public void setExamReview(String examReview) {
        this.examReview = examReview;
    }

    public int getQuestionTypeCount() {
        return questionTypeCount;
    }

    public void setQuestionTypeCount(int questionTypeCount) {
        this.questionTypeCount = questionTypeCount;
    }

    public boolean isBeUsed() {
        return beUsed;
    }

    public void setBeUsed(boolean beUsed) {
        this.beUsed = beUsed;
    }

    public boolean isHasTest() {
        return hasTest;
    }

    public void setHasTest(boolean hasTest) {
        this.hasTest = hasTest;
    }

    public boolean isHasSubjective() {
        return hasSubjective;
    }

    public void setHasSubjective(boolean hasSubjective) {
        this.hasSubjective = hasSubjective;
    }

    public boolean isHasCard() {
        return hasCard;
    }

    public void setHasCard(boolean hasCard) {
        this.hasCard = hasCard;
    }

    public List<ExamTopicDTOs> getExamTopicDTOsList() {
        // Same null handling as getExamTopicList: a new empty list on each call while the field is
        // unset, never stored back.
        return examTopicDTOsList == null ? new ArrayList<ExamTopicDTOs>() : examTopicDTOsList;
    }

    public void setExamTopicDTOsList(List<ExamTopicDTOs> examTopicDTOsList) {
        this.examTopicDTOsList = examTopicDTOsList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAgency() {
        return isAgency;
    }

    public void setAgency(boolean agency) {
        isAgency = agency;
    }

    public int getExamStatus() {
        return this.examStatus;
    }

    public void setExamStatus(int examStatus) {
        this.examStatus = examStatus;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<String> getTagList() {
        // Same null handling as the other list getters; tagList is not parcelled, so it reads
        // empty after unparcelling.
        return tagList == null ? new ArrayList<String>() : this.tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getExamReviewDTOs() {
        return examReviewDTOs;
    }

    public void setExamReviewDTOs(String examReviewDTOs) {
        this.examReviewDTOs = examReviewDTOs;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Element type of examTopicList. It does not implement Parcelable, so it could not be written
     * with writeTypedList as it stands, and nothing checks that examPaperId matches the enclosing
     * paper's id or that ranks are unique.
     */
    public static class ExamTopic {
        private int id;
        private int examPaperId;
        private String name;
        private int type;
        private int totalScore;
        private int rank;
        private int questionCount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getExamPaperId() {
            return examPaperId;
        }

        public void setExamPaperId(int examPaperId) {
            this.examPaperId = examPaperId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(int questionCount) {
            this.questionCount = questionCount;
        }
    }

    /**
     * Element type of examTopicDTOsList; questionDTOs is held as one String rather than a list,
     * and this class does no parsing of it.
     */
    public static class ExamTopicDTOs {
        private int id;
        private String name;
        private int rank;
        private String questionDTOs;
        private int totalScore;
        private int questionTotalCnt;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getQuestionTotalCnt() {
            return questionTotalCnt;
        }

        public void setQuestionTotalCnt(int questionTotalCnt) {
            this.questionTotalCnt = questionTotalCnt;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public String getQuestionDTOs() {
            return questionDTOs;
        }

        public void setQuestionDTOs(String questionDTOs) {
            this.questionDTOs = questionDTOs;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Leaves every field at its Java default: 0 for numbers, false for booleans and null for
     * Strings and lists.
     */
    public PaperInfo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. The Parcel constructor reads the same 36 values
        // in exactly this sequence, so adding, removing or reordering a field means changing both
        // methods identically.
        dest.writeString(this.domain);
        dest.writeInt(this.examRecordId);
        dest.writeInt(this.viewType);
        // Booleans go out as one byte, 1 for true and 0 for false, and are read back as true for
        // any nonzero byte.
        dest.writeByte(this.isFavorites ? (byte) 1 : (byte) 0);
        dest.writeInt(this.submittedExamRecordId);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        // id is written seventh and paperId fifteenth, not in declaration order; the reader
        // follows this sequence, not the field list.
        dest.writeInt(this.id);
        dest.writeInt(this.totalScore);
        dest.writeInt(this.score);
        dest.writeString(this.introduce);
        dest.writeByte(this.isSold ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
        dest.writeInt(this.totalQuesitonCount);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.paperId);
        dest.writeString(this.name);
        dest.writeString(this.examReview);
        dest.writeInt(this.questionTypeCount);
        dest.writeByte(this.beUsed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasTest ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasSubjective ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasCard ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeByte(this.isAgency ? (byte) 1 : (byte) 0);
        dest.writeInt(this.examStatus);
        dest.writeString(this.orgName);
        dest.writeLong(this.orgId);
        dest.writeString(this.logoUrl);
        dest.writeDouble(this.price);
        dest.writeString(this.examReviewDTOs);
        dest.writeInt(this.subjectId);
        dest.writeInt(this.questionCount);
        dest.writeString(this.shortName);
        dest.writeString(this.photoUrl);
        dest.writeInt(this.chargeType);
        dest.writeInt(this.totalTime);
    }

    /**
     * Protected, so outside this package and its subclasses it is reached through CREATOR. It
     * mirrors writeToParcel with one read per write, and a mismatch shifts every later value into
     * the wrong field.
     */
    protected PaperInfo(Parcel in) {
        this.domain = in.readString();
        this.examRecordId = in.readInt();
        this.viewType = in.readInt();
        this.isFavorites = in.readByte() != 0;
        this.submittedExamRecordId = in.readInt();
        this.success = in.readByte() != 0;
        this.id = in.readInt();
        this.totalScore = in.readInt();
        this.score = in.readInt();
        this.introduce = in.readString();
        this.isSold = in.readByte() != 0;
        this.type = in.readString();
        this.totalQuesitonCount = in.readInt();
        this.isOnline = in.readByte() != 0;
        this.paperId = in.readInt();
        this.name = in.readString();
        this.examReview = in.readString();
        this.questionTypeCount = in.readInt();
        this.beUsed = in.readByte() != 0;
        this.hasTest = in.readByte() != 0;
        this.hasSubjective = in.readByte() != 0;
        this.hasCard = in.readByte() != 0;
        this.status = in.readInt();
        this.isAgency = in.readByte() != 0;
        this.examStatus = in.readInt();
        this.orgName = in.readString();
        this.orgId = in.readLong();
        this.logoUrl = in.readString();
        this.price = in.readDouble();
        this.examReviewDTOs = in.readString();
        this.subjectId = in.readInt();
        this.questionCount = in.readInt();
        this.shortName = in.readString();
        this.photoUrl = in.readString();
        this.chargeType = in.readInt();
        this.totalTime = in.readInt();
    }

    /**
     * Required by the Parcelable contract; createFromParcel defers to the Parcel constructor, and
     * newArray only allocates a typed array of nulls.
     */
    public static final Creator<PaperInfo> CREATOR = new Creator<PaperInfo>() {
        @Override
        public PaperInfo createFromParcel(Parcel source) {
            return new PaperInfo(source);
        }

        @Override
        public PaperInfo[] newArray(int size) {
            return new PaperInfo[size];
        }
    };
}
