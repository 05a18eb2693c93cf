/*
 * Stores the points of one stroke and carries them through a Parcel as a count followed by x,y int
 * pairs. It also turns them into a Path scaled to the current view size.
 */
package com.veldelin.live;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一笔笔迹的坐标点。只有一个点时画成圆点，否则连成一条路径。
 */
public class HistoryPath implements Parcelable {
    private List<Point> points;

    public HistoryPath(List<Point> points) {
        this.points = points;
    }

    /**
     * Reads in the same order writeToParcel writes: the count, then x and y for each point.
     * Changing one side without the other corrupts the data.
     */
    protected HistoryPath(Parcel in) {
        int size = in.readInt();
        points = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Point point = new Point();
            point.x = in.readInt();
            point.y = in.readInt();
            points.add(point);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(points.size());
        for (Point point : points) {
            dest.writeInt(point.x);
            dest.writeInt(point.y);
        }
    }

    /**
     * Exactly one point counts as a dot. An empty list is not a dot and gives an empty Path.
     */
    public boolean isPoint() {
        return points.size() == 1;
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * 按视图当前的缩放比例生成路径，x 乘 wScale，y 乘 hScale
     */
    public Path getPath(float hScale, float wScale) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // Note the parameter order, hScale first. Example: point (100, 50) with wScale 0.5 and
            // hScale 2 maps to (50, 100).
            float x = points.get(i).x * wScale;
            float y = points.get(i).y * hScale;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        return path;
    }

    public static final Creator<HistoryPath> CREATOR = new Creator<HistoryPath>() {
        @Override
        public HistoryPath createFromParcel(Parcel in) {
            return new HistoryPath(in);
        }

        @Override
        public HistoryPath[] newArray(int size) {
            return new HistoryPath[size];
        }
    };
}
