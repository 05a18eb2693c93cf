/*
 * Parcelable holder for a conversation-list result: a success flag, unread message and system
 * counts, a message and a list of NoticeEntity. writeToParcel and the Parcel constructor must
 * write and read the fields in exactly the same order. If either side changes alone, every field
 * after the change is read wrongly. CREATOR is the hook Android uses to rebuild instances from a
 * Parcel.
 */
package com.veldelin.simpleness.communication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户会话列表实体bean对象
 */
public class CommunicationListEntity implements Parcelable {

    private boolean success;

    private int unReadMessageCount;

    private int unReadSystemCount;

    private String message;

    private List<NoticeEntity> notices;

    public CommunicationListEntity() {
    }

     public CommunicationListEntity(Parcel in) {
        // The boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        success = in.readByte() != 0;
        unReadMessageCount = in.readInt();
        unReadSystemCount = in.readInt();
        message = in.readString();
        // readList adds into an existing list, so a fresh one is created first; a notices list
        // written as null comes back empty.
        notices = new ArrayList<>();
        // NoticeEntity's class loader is passed so list elements of that type can be unmarshalled.
        in.readList(notices,NoticeEntity.class.getClassLoader());
    }

    public static final Creator<CommunicationListEntity> CREATOR = new Creator<CommunicationListEntity>() {
        @Override
        public CommunicationListEntity createFromParcel(Parcel in) {
            return new CommunicationListEntity(in);
        }

        @Override
        public CommunicationListEntity[] newArray(int size) {
            return new CommunicationListEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(unReadMessageCount);
        dest.writeInt(unReadSystemCount);
        dest.writeString(message);
        // Each element must be a type that Parcel.writeValue can write, or writing fails at
        // runtime.
        dest.writeList(notices);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getUnReadSystemCount() {
        return unReadSystemCount;
    }

    public void setUnReadSystemCount(int unReadSystemCount) {
        this.unReadSystemCount = unReadSystemCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<NoticeEntity> getNotices() {
        return notices;
    }

    public void setNotices(List<NoticeEntity> notices) {
        this.notices = notices;
    }
}
