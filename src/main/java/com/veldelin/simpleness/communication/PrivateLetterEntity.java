package com.veldelin.simpleness.communication;

import java.util.List;

/**
 * 私信列表
 */
public class PrivateLetterEntity {
    private boolean success;
    private int totalCount;
    private int unreadMessageCount;
    private String message;
    private List<LetterInfo> letterInfoList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LetterInfo> getLetterInfoList() {
        return letterInfoList;
    }

    public void setLetterInfoList(List<LetterInfo> letterInfoList) {
        this.letterInfoList = letterInfoList;
    }

    public static class LetterInfo {
        private long id;
        private String title;
        private String accountName;
        private String status; // read 已读
        private String photoUrl;
        private String info;
        private long posttime;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public long getPosttime() {
            return posttime;
        }

        public void setPosttime(long posttime) {
            this.posttime = posttime;
        }
    }
}
