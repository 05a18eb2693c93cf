package com.veldelin.live.tencent.sdk.model;

/**
 * 直播室列表中的一项（UserServerHelper.getRoomListData）
 */
public class LiveRoomInfo {
}
