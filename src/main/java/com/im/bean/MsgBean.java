/*
 * Holds one chat message and moves it between Android components as a Parcelable. Gson maps most
 * fields to short JSON keys through @SerializedName, while writeToParcel and the Parcel
 * constructor copy every field in one fixed order. msgType takes one of the type codes declared at
 * the top. Apart from that, the class only has getters, setters and a toString that prints every
 * field.
 */
package com.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 消息bean
 */
public class MsgBean implements Parcelable {

    /**
     * Codes stored in msgType: group message kinds run from 101 to 109, and drafts use 200.
     */
    public static final int MESSAGE_TYPE_DRAFT = 200;           //草稿箱消息
    public static final int MESSAGE_TYPE_TEXT = 101;            //文本消息
    public static final int MESSAGE_TYPE_AUDIO = 102;           //音频消息
    public static final int MESSAGE_TYPE_VIDEO = 103;           //视频消息
    public static final int MESSAGE_TYPE_PIC = 104;             //图片消息
    public static final int MESSAGE_TYPE_COURSE = 105;          //课程消息
    public static final int MESSAGE_TYPE_TEST = 106;            //考试消息
    public static final int MESSAGE_TYPE_NOTICE = 107;          //通知消息
    public static final int MESSAGE_TYPE_HOMEWORK = 108;        //作业消息
    public static final int MESSAGE_TYPE_REMIND = 109;          //日程提醒消息

    /**
     *1对1消息
     */
    public static final int MESSAGE_1V1_TEXT = 112;            //文本消息
    /**
     * Each one-to-one code is its group counterpart plus 11, e.g. MESSAGE_TYPE_TEXT 101 becomes
     * MESSAGE_1V1_TEXT 112 and MESSAGE_TYPE_REMIND 109 becomes MESSAGE_1V1_REMIND 120.
     */
    public static final int MESSAGE_1V1_AUDIO = 113;           //音频消息
    public static final int MESSAGE_1V1_VIDEO = 114;           //视频消息
    public static final int MESSAGE_1V1_PIC = 115;             //图片消息
    public static final int MESSAGE_1V1_COURSE = 116;          //课程消息
    public static final int MESSAGE_1V1_TEST = 117;            //考试消息
    public static final int MESSAGE_1V1_NOTICE = 118;          //通知消息
    public static final int MESSAGE_1V1_HOMEWORK = 119;        //作业消息
    public static final int MESSAGE_1V1_REMIND = 120;          //日程提醒消息

    // offline message bodies (Gson) carry the wire's short keys, as MsgManager.toJson writes them
    private int _id ;
    @SerializedName("sId")
    private int senderId;
    @SerializedName("sIc")
    private String senderIcon ;
    @SerializedName("sN")
    private String senderName ;
    private int msgId ;
    private String content;
    @SerializedName("tId")
    private String testId;
    @SerializedName("cId")
    private String courseId;
    @SerializedName("cIc")
    private String courseIcon;
    @SerializedName("cTy")
    private String courseType;
    @SerializedName("cP")
    private String coursePrice;
    @SerializedName("cC")
    private String courseCount;
    @SerializedName("nId")
    private String noticeId;
    @SerializedName("nT")
    private String noticeTitle;
    @SerializedName("aL")
    private String audioLength;
    @SerializedName("rId")
    private String recvId;//发送到会话的id（群/个人id ）
    @SerializedName("rT")
    private int recvType;
    /**
     * The only long field, so it is the one value written with writeLong and read with readLong;
     * every other number goes through writeInt.
     */
    @SerializedName("mTi")
    private long msgTime;
    @SerializedName("mTy")
    private int msgType;
    @SerializedName("tH")
    private int timeHomework;//timeHomework是否需要提交0  不用进行提交  1需要进行提交
    @SerializedName("nTy")
    private int noticeType;//资讯类型 0 系统 1 其他
    @SerializedName("gN")
    private String groupName;//群名称
    /**
     * Public and has no getter or setter; it is still written last to the parcel and printed in
     * toString.
     */
    public int tT;//1测试考试 0模拟考试

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(String coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public int getTimeHomework() {
        return timeHomework;
    }

    public void setTimeHomework(int timeHomework) {
        this.timeHomework = timeHomework;
    }

    public String getRecvId() {
        return recvId;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
    }

    public int getRecvType() {
        return recvType;
    }

    public void setRecvType(int recvType) {
        this.recvType = recvType;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getCourseId() {
        return courseId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseIcon() {
        return courseIcon;
    }

    public void setCourseIcon(String courseIcon) {
        this.courseIcon = courseIcon;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public void set_id(int _id){
        this._id = _id;
    }
    /**
     * _id has the same name as the autoincrement key column of the chat tables that IMDBHelper
     * creates.
     */
    public int get_id(){
        return _id;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSenderIcon() {
        return senderIcon;
    }

    public void setSenderIcon(String senderIcon) {
        this.senderIcon = senderIcon;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public String toString() {
        // Most labels reuse the JSON keys, but msgId prints as mId even though Gson uses msgId;
        // _id, content and tT print under their own names.
        return "MsgBean{" +
                "_id=" + _id +
                ", sId=" + senderId +
                ", sIc='" + senderIcon + '\'' +
                ", sN='" + senderName + '\'' +
                ", mId=" + msgId +
                ", mTy=" + msgType +
                ", content='" + content + '\'' +
                ", tId='" + testId + '\'' +
                ", cId='" + courseId + '\'' +
                ", cIc='" + courseIcon + '\'' +
                ", cTy='" + courseType + '\'' +
                ", cP='" + coursePrice + '\'' +
                ", cC='" + courseCount + '\'' +
                ", nId='" + noticeId + '\'' +
                ", nT='" + noticeTitle + '\'' +
                ", aL='" + audioLength + '\'' +
                ", rId='" + recvId + '\'' +
                ", rT=" + recvType +
                ", mTi=" + msgTime +
                ", tH=" + timeHomework +
                ", nTy=" + noticeType +
                ", gN='" + groupName + '\'' +
                ", tT=" + tT +
                '}';
    }

    /**
     * Gson can use this no-argument constructor when it builds instances from JSON.
     */
    public MsgBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so there are no special contents to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 23 values in a fixed order that the Parcel constructor reads back one by one. A
        // new field has to be added to both methods at the same position, or every later value is
        // read into the wrong field.
        dest.writeInt(this._id);
        dest.writeInt(this.senderId);
        dest.writeString(this.senderIcon);
        dest.writeString(this.senderName);
        dest.writeInt(this.msgId);
        dest.writeInt(this.msgType);
        dest.writeString(this.content);
        dest.writeString(this.testId);
        dest.writeString(this.courseId);
        dest.writeString(this.courseIcon);
        dest.writeString(this.courseType);
        dest.writeString(this.coursePrice);
        dest.writeString(this.courseCount);
        dest.writeString(this.noticeId);
        dest.writeString(this.noticeTitle);
        dest.writeString(this.audioLength);
        dest.writeString(this.recvId);
        dest.writeInt(this.recvType);
        dest.writeLong(this.msgTime);
        dest.writeInt(this.timeHomework);
        dest.writeInt(this.noticeType);
        dest.writeString(this.groupName);
        dest.writeInt(this.tT);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; readString returns null for a
     * string that was written as null.
     */
    protected MsgBean(Parcel in) {
        this._id = in.readInt();
        this.senderId = in.readInt();
        this.senderIcon = in.readString();
        this.senderName = in.readString();
        this.msgId = in.readInt();
        this.msgType = in.readInt();
        this.content = in.readString();
        this.testId = in.readString();
        this.courseId = in.readString();
        this.courseIcon = in.readString();
        this.courseType = in.readString();
        this.coursePrice = in.readString();
        this.courseCount = in.readString();
        this.noticeId = in.readString();
        this.noticeTitle = in.readString();
        this.audioLength = in.readString();
        this.recvId = in.readString();
        this.recvType = in.readInt();
        this.msgTime = in.readLong();
        this.timeHomework = in.readInt();
        this.noticeType = in.readInt();
        this.groupName = in.readString();
        this.tT = in.readInt();
    }

    /**
     * Android finds this static field by name when it rebuilds MsgBean objects from a Parcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        public MsgBean createFromParcel(Parcel source) {
            return new MsgBean(source);
        }

        public MsgBean[] newArray(int size) {
            return new MsgBean[size];
        }
    };
}
