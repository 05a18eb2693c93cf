package com.veldelin.simpleness.communication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知类会话(留言板、答疑、开课提醒等)的一条统计
 */
public class NoticeEntity implements Parcelable {

    private int eventId;

    private String eventInfo;

    private long time;

    private String eventType;

    private int id;

    private boolean isUsed;

    private int unReadCount;

    public NoticeEntity() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected NoticeEntity(Parcel in) {
        eventId = in.readInt();
        eventInfo = in.readString();
        time = in.readLong();
        eventType = in.readString();
        id = in.readInt();
        isUsed = in.readByte() != 0;
        unReadCount = in.readInt();
    }

    public static final Creator<NoticeEntity> CREATOR = new Creator<NoticeEntity>() {
        @Override
        public NoticeEntity createFromParcel(Parcel in) {
            return new NoticeEntity(in);
        }

        @Override
        public NoticeEntity[] newArray(int size) {
            return new NoticeEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventId);
        dest.writeString(eventInfo);
        dest.writeLong(time);
        dest.writeString(eventType);
        dest.writeInt(id);
        dest.writeByte((byte) (isUsed ? 1 : 0));
        dest.writeInt(unReadCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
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

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIsUsed() {
        return isUsed;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
