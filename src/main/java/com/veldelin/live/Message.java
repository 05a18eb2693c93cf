/*
 * Plain holder for one live-room chat line. The text constructor fills the sender and content, the
 * gift constructor also adds a Gift, and msgType is set separately after construction.
 */
package com.veldelin.live;

import com.veldelin.simpleness.entity.Gift;

/**
 * 直播间聊天消息：文字、鲜花或礼物。identity 为发送者身份（0 系统，1 老师，2 助教，3 学生，4 自己），
 * sex 为 1 时是男。
 */
public class Message {
    private String screenName;
    private String content;
    private Gift gift;
    /**
     * Held as text exactly as given; no parsing or formatting happens here.
     */
    private String time;
    private String username;
    private int userId;
    private int sex;
    private int identity;
    /**
     * 2 表示礼物消息
     */
    private int msgType;

    /**
     * Leaves gift null and msgType at 0.
     */
    public Message(String screenName, String content, String time, String username, int userId, int sex, int identity) {
        this.screenName = screenName;
        this.content = content;
        this.time = time;
        this.username = username;
        this.userId = userId;
        this.sex = sex;
        this.identity = identity;
    }

    /**
     * Delegates to the text constructor, then sets the gift. msgType stays 0 until setMsgType is
     * called.
     */
    public Message(String screenName, String content, Gift gift, String time, String username, int userId, int sex, int identity) {
        this(screenName, content, time, username, userId, sex, identity);
        this.gift = gift;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getIdentity() {
        return identity;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getSex() {
        return sex;
    }

    public String getTime() {
        return time;
    }
}
