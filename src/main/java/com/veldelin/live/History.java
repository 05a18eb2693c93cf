/*
 * Records one whiteboard operation in one of three shapes chosen by the constructor: a pen setting
 * (isPen with a Pen), a plain whiteboard stroke (pageId with a HistoryPath), or a PPT stroke that
 * also carries pptId and sets isPPT. Implements Parcelable: the Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them (id, srcId, isPen, isPPT, pptId, pageId,
 * pen, historyPath). A new field must therefore go into both methods at the same position, or
 * every field read after it would be misaligned.
 */
package com.veldelin.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 历史操作的历史信息
 */
public class History implements Parcelable {
    /**
     * 当前历史操作id
     */

    private int id;

    /**
     * 当前历史操作对应的操作id
     */
    private long srcId;

    /**
     * PPT中的doc_idx
     */
    private long pptId;

    /**
     * True only after the PPT constructor or setIsPPT; it tells stroke records apart from
     * whiteboard ones that share pageId and historyPath.
     */
    private boolean isPPT;

    /**
     * 页数id
     */
    private int pageId;

    /**
     * 是否由pen标签操作而生成，默认为false
     */
    private boolean isPen;

    /**
     * Set only by the pen constructor; stroke records keep it null, and writeParcelable writes
     * that null.
     */
    private Pen pen;

    private HistoryPath historyPath;

    public History(int id, int pageId, HistoryPath historyPath){
        this.id = id;
        this.pageId = pageId;
        this.historyPath = historyPath;
    }

    public History(int id, long pptId, int pageId, HistoryPath historyPath){
        this.id = id;
        isPPT = true;
        this.pptId = pptId;
        this.pageId = pageId;
        this.historyPath = historyPath;
    }

    /**
     * In a pen record, pageId stays 0 and historyPath stays null.
     */
    public History(int id, Pen pen){
        this.id = id;
        isPen = true;
        this.pen = pen;
    }

    protected History(Parcel in) {
        id = in.readInt();
        srcId = in.readLong();
        // Booleans travel as single bytes; any nonzero byte reads back as true.
        isPen = in.readByte() != 0;
        isPPT = in.readByte() != 0;
        pptId = in.readLong();
        pageId = in.readInt();
        pen = in.readParcelable(Pen.class.getClassLoader());
        historyPath = in.readParcelable(HistoryPath.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(srcId);
        dest.writeByte((byte) (isPen ? 1 : 0));
        dest.writeByte((byte) (isPPT ? 1 : 0));
        dest.writeLong(pptId);
        dest.writeInt(pageId);
        dest.writeParcelable(pen, flags);
        dest.writeParcelable(historyPath, flags);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSrcId() {
        return srcId;
    }

    public void setSrcId(long srcId) {
        this.srcId = srcId;
    }

    public boolean isPPT() {
        return isPPT;
    }

    public void setIsPPT(boolean isPPT) {
        this.isPPT = isPPT;
    }

    public long getPPTId() {
        return pptId;
    }

    public void setPPTId(long pptId) {
        this.pptId = pptId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public boolean isPen() {
        return isPen;
    }

    public void setIsPen(boolean isPen) {
        this.isPen = isPen;
    }

    public Pen getPen() {
        return pen;
    }

    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public HistoryPath getHistoryPath() {
        return historyPath;
    }

    public void setHistoryPath(HistoryPath historyPath) {
        this.historyPath = historyPath;
    }

    public static final int ACTION_ADD = 1;

    public static final int ACTION_DELETE_ONE = 2;

    public static final int ACTION_DELETE_ONE_PAGE = 3;

    /**
     * These are the stype values that JsonParser.parHistory switches on: 1 for pen, 2 for
     * whiteboard stroke, 3 for PPT stroke.
     */
    public static final int TYPE_PEN = 1;

    public static final int TYPE_WB = 2;

    public static final int TYPE_PPT = 3;

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };
}
