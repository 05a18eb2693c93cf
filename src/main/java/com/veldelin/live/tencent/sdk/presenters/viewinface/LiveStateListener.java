/*
 * Callbacks through which LiveHelper reports entering, quitting and disconnection of a live room.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

/**
 * 功能：直播状态接口(用户实现观看直播)
 */

public interface LiveStateListener {
    void onQuitRoomSuccess();

    void onEnterRoomSuccess();

    void onEnterRoomFailed(int code, String desc);

    void onRoomDisconnect(int errCode, String errMsg);
}
