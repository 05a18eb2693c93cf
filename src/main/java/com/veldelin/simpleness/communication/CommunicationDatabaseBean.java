/*
 * Holds one row of the communication table: a conversation id and type together with its top,
 * do-not-disturb and delete flags. There is no logic; each accessor passes its value through
 * unchanged.
 */
package com.veldelin.simpleness.communication;

/**
 * communication表中的一行: 置顶、免打扰、删除状态
 */
public class CommunicationDatabaseBean {
    private long itemId;
    private int type; // 300 群组 301 客服 302 通知
    /**
     * Stored as an int flag; this class checks no range.
     */
    private int isTop;
    private int isDisturb;
    private int isDelete;

    /**
     * Paired with type to identify which conversation the flags belong to.
     */
    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
}
