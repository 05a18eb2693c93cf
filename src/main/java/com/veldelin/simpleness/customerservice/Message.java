package com.veldelin.simpleness.customerservice;

/**
 * 在线咨询的一条聊天消息
 * type: 500/502/601/603 自己发出的文本/图片/课程/试卷, 对方发出的再加1000, 701 系统消息, 1024 加载更多
 * sendState: 10002/10003/10004
 */
public class Message {

    private long id;// 消息时间戳ts, 作为消息id

    private String accountId;// 对方的id

    private int type;

    private String content;

    private String pictureUrl;

    private String pictureLocalPath;

    private int sendState;

    private long sendTime;

    private long orgId;

    private String courseId;// 推荐课程或试卷的id

    private String coursePhotoUrl;

    private String courseTitle;

    private String coursePrice;

    private boolean loadMoreFail;// 加载更多失败

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureLocalPath() {
        return pictureLocalPath;
    }

    public void setPictureLocalPath(String pictureLocalPath) {
        this.pictureLocalPath = pictureLocalPath;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCoursePhotoUrl() {
        return coursePhotoUrl;
    }

    public void setCoursePhotoUrl(String coursePhotoUrl) {
        this.coursePhotoUrl = coursePhotoUrl;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(String coursePrice) {
        this.coursePrice = coursePrice;
    }

    public boolean isLoadMoreFail() {
        return loadMoreFail;
    }

    public void setLoadMoreFail(boolean loadMoreFail) {
        this.loadMoreFail = loadMoreFail;
    }
}
