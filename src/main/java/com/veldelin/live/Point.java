/*
 * Holds two mutable public int coordinates, both zero until assigned.
 */
package com.veldelin.live;

/**
 * 白板笔迹上的一个坐标点（已按白板原始宽高换算）
 */
public class Point {
    public int x;
    public int y;

    public Point() {
    }
}
