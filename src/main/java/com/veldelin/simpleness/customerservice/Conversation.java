package com.veldelin.simpleness.customerservice;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线咨询中与一个对象(网校或个人)的会话
 */
public class Conversation {

    private long id;// 对方id

    private String name;

    private String photoUrl;

    private int role;// 1 对方是个人, 2 对方是网校

    private boolean online;

    private long chattingHistoryTime;

    private int offlineMessageNum;// 未读消息数

    private List<Message> messages = new ArrayList<>();

    private boolean canLoadMore = true;// 是否还能从服务器加载更早的消息

    private boolean needLoadMsgFirst;// 打开时需要先加载最新消息

    private boolean nullConversation;// 没有找到该会话时返回的空会话

    /**
     * 复制一份会话, 消息列表也是新的列表(其中的消息对象不复制), 用于会话列表显示
     */
    public Conversation cloneNew() {
        Conversation conversation = new Conversation();
        conversation.id = id;
        conversation.name = name;
        conversation.photoUrl = photoUrl;
        conversation.role = role;
        conversation.online = online;
        conversation.chattingHistoryTime = chattingHistoryTime;
        conversation.offlineMessageNum = offlineMessageNum;
        conversation.messages = new ArrayList<>(messages);
        conversation.canLoadMore = canLoadMore;
        conversation.needLoadMsgFirst = needLoadMsgFirst;
        conversation.nullConversation = nullConversation;
        return conversation;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setChattingHistoryTime(long chattingHistoryTime) {
        this.chattingHistoryTime = chattingHistoryTime;
    }

    public int getOfflineMessageNum() {
        return offlineMessageNum;
    }

    public void setOfflineMessageNum(int offlineMessageNum) {
        this.offlineMessageNum = offlineMessageNum;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean isNeedLoadMsgFirst() {
        return needLoadMsgFirst;
    }

    public void setNeedLoadMsgFirst(boolean needLoadMsgFirst) {
        this.needLoadMsgFirst = needLoadMsgFirst;
    }

    public boolean isNullConversation() {
        return nullConversation;
    }

    public Conversation setNullConversation(boolean nullConversation) {
        this.nullConversation = nullConversation;
        return this;
    }
}
