/*
 * Keeps the room number and a request count in static fields, so all code in the process reads and
 * writes one shared copy of each.
 */
package com.veldelin.live.tencent.sdk.model;

/**
 * 当前直播间信息
 */
public class CurLiveInfo {
    private static int roomNum;
    private static int currentRequestCount = 0;

    public static int getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(int roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }

    public static void setCurrentRequestCount(int currentRequestCount) {
        CurLiveInfo.currentRequestCount = currentRequestCount;
    }
}
