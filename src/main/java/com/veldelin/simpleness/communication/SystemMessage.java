package com.veldelin.simpleness.communication;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMessage {
    private boolean success;
    private int totalCount;
    private String message;
    private List<SystemMessageEntity> messageEntities = new ArrayList<SystemMessageEntity>();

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

    public void setMessage(String message) {
        this.message = message;
    }

    public List<SystemMessageEntity> getMessageEntities() {
        return messageEntities;
    }

    public void setMessageEntities(List<SystemMessageEntity> messageEntities) {
        this.messageEntities = messageEntities;
    }

    public static class SystemMessageEntity {
        private String childEventType;
        private long eventId;
        private boolean used;
        private long id;
        private String eventInfo;
        private long time;
        private String eventType;
        private String urlForApp;

        public String getChildEventType() {
            return childEventType;
        }

        public void setChildEventType(String childEventType) {
            this.childEventType = childEventType;
        }

        public long getEventId() {
            return eventId;
        }

        public void setEventId(long eventId) {
            this.eventId = eventId;
        }

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getEventInfo() {
            return eventInfo;
        }

        public void setEventInfo(String eventInfo) {
            this.eventInfo = eventInfo;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public String getUrlForApp() {
            return urlForApp;
        }

        public void setUrlForApp(String urlForApp) {
            this.urlForApp = urlForApp;
        }
    }
}
