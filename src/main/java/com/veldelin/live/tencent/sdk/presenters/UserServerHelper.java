/*
 * A process-wide singleton whose room list starts empty and is never filled here. getRoomListData
 * hands out that same list object on every call, so all callers share one instance.
 */
package com.veldelin.live.tencent.sdk.presenters;

import com.veldelin.live.tencent.sdk.model.LiveRoomInfo;

import java.util.ArrayList;

/**
 * 功能：直播室列表。本应用没有直播室列表服务器，列表始终为空，getRoomList 返回错误信息。
 */

public class UserServerHelper {
    private static UserServerHelper instance = new UserServerHelper();

    private ArrayList<LiveRoomInfo> roomList = new ArrayList<>();

    public static UserServerHelper getInstance() {
        return instance;
    }

    /**
     * 请求结果：错误码(0为成功)和错误信息
     */
    public static class RequestBackInfo {
        private int errorCode;
        private String errorInfo;

        public RequestBackInfo(int errorCode, String errorInfo) {
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
        }
    }

    public RequestBackInfo getRoomList() {
        // Always returns error code -1, never 0, so a caller that waits for success never receives
        // it.
        return new RequestBackInfo(-1, "没有直播室列表服务");
    }

    public ArrayList<LiveRoomInfo> getRoomListData() {
        return roomList;
    }
}
