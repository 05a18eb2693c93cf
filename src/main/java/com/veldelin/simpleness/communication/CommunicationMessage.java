/*
 * Plain holder for one conversation entry: int flags isTop and isDisturb, an int type, and three
 * payload slots for a NoticeEntity, a GroupItem and a Conversation. The flags are ints, matching
 * the integer columns the DAO stores.
 */
package com.veldelin.simpleness.communication;

import com.veldelin.simpleness.customerservice.Conversation;
import com.im.bean.GroupItem;

public class CommunicationMessage {

    /**
     * Int flag, like the DAO's isTop column, rather than a boolean.
     */
    private int isTop;

    private int isDisturb;

    /**
     * 通知实体类
     */
    private NoticeEntity noticeEntity;

    /**
     * Kept alongside the payload slots; the code shown here does not check which slot a given type
     * fills.
     */
    private int type;

    private GroupItem groupItem;

    private Conversation conversation;

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsDisturb() {
        return isDisturb;
    }

    public void setIsDisturb(int isDisturb) {
        this.isDisturb = isDisturb;
    }

    public NoticeEntity getNoticeEntity() {
        return noticeEntity;
    }

    public void setNoticeEntity(NoticeEntity noticeEntity) {
        this.noticeEntity = noticeEntity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GroupItem getGroupItem() {
        return groupItem;
    }

    public void setGroupItem(GroupItem groupItem) {
        this.groupItem = groupItem;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
}
