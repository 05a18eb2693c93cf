/*
 * Pen settings for one whiteboard stroke, with no setters. They pass through a Parcel as color,
 * line width and source, in that order.
 */
package com.veldelin.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 画笔：颜色序号(1-5，对应 WhiteBoardView 的 penColors)、线宽和所属操作源 src
 */
public class Pen implements Parcelable {
    private int color;
    private int lineWidth;
    /**
     * A long rather than an int, so the Parcel format uses writeLong and readLong for it.
     */
    private long src;

    public Pen(int color, int lineWidth, long src) {
        this.color = color;
        this.lineWidth = lineWidth;
        this.src = src;
    }

    /**
     * Must read int, int, long in the same order writeToParcel writes them, or the fields shift.
     */
    protected Pen(Parcel in) {
        color = in.readInt();
        lineWidth = in.readInt();
        src = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        dest.writeInt(lineWidth);
        dest.writeLong(src);
    }

    public int getColor() {
        return color;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public long getSrc() {
        return src;
    }

    public static final Creator<Pen> CREATOR = new Creator<Pen>() {
        @Override
        public Pen createFromParcel(Parcel in) {
            return new Pen(in);
        }

        @Override
        public Pen[] newArray(int size) {
            return new Pen[size];
        }
    };
}
