/*
 * Receives a room list result, the server reply info and the LiveRoomInfo entries to show;
 * LiveRecyclerViewHelper calls it on the main thread.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

import com.veldelin.live.tencent.sdk.model.LiveRoomInfo;
import com.veldelin.live.tencent.sdk.presenters.UserServerHelper;

import java.util.ArrayList;

/**
 * 功能：处理返回的直播室列表
 */

public interface OnShowRoomListListener {
    void showRoomList(UserServerHelper.RequestBackInfo backInfo, ArrayList<LiveRoomInfo> listRoominfo);
}
