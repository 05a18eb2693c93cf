package com.veldelin.simpleness.communication;

import java.util.List;

/**
 * 私信详情
 */
public class LetterDetailEntity {
    private boolean success;
    private int id;
    private String title;
    private String senderName;
    private String receiverName;
    private String message;
    private List<LetterDetailList> entityList;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LetterDetailList> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<LetterDetailList> entityList) {
        this.entityList = entityList;
    }

    public static class LetterDetailList {
        private String content;
        private long posttime;
        private String screenName;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getPosttime() {
            return posttime;
        }

        public void setPosttime(long posttime) {
            this.posttime = posttime;
        }

        public String getScreenName() {
            return screenName;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }
    }
}
